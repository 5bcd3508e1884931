/*
 * Error screen for lost connectivity, supplying a wifi-off icon and a no-network message.
 */
package org.dorralia.tqmobclient;

public class NetworkLostActivity extends ErrorMessageActivity {

    @Override
    public final int getErrorIcon() {
        return R.drawable.ic_signal_wifi_off_black_48dp;
    }

    @Override
    public final String getErrorMessage() {
        return getText(R.string.message_no_network_connectivity).toString();
    }

}
