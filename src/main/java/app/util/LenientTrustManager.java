/*
 * Checks certificate chains by first rejecting empty chains and null auth types, then passing them
 * to the platform's default X509 trust manager, built from the system key store.
 */
package app.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LenientTrustManager implements X509TrustManager {
    // The platform's trust manager, backed by the system certificate store.
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        // Builds a new factory on every call, so each check loads the default trust manager again.
        // Setup errors are wrapped in CertificateException, and one is also thrown when no X509
        // manager is offered.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException();
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
        // An empty chain or missing auth type fails before any platform check runs.
        if (certificates.length == 0 || authType == null) {
            throw new CertificateException();
        }
        defaultTrustManager().checkClientTrusted(certificates, authType);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
        // Server chains follow the same rule as client chains.
        if (certificates.length == 0 || authType == null) {
            throw new CertificateException();
        }
        defaultTrustManager().checkServerTrusted(certificates, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
