/*
 * Names an option by a non-empty key, with a default value used when an Options map has no entry
 * and an updater that writes the key bytes and value into a digest. Equality and hash use only the
 * key, so two options with the same key but different defaults match the same map entry.
 */
package app.options;

import android.text.TextUtils;

/**
 * A key for an option value, with a default value and an updater for digests.
 */
public final class Option {
    public static final com.google.android.material.internal.g_2 EMPTY_UPDATER = new com.google.android.material.internal.g_2();
    public final Object defaultValue;
    public final String key;
    public final OptionUpdater updater;
    /**
     * Filled lazily by Options.updateDigest and then reused; volatile so the cached bytes are
     * visible across threads.
     */
    public volatile byte[] keyBytes;

    public Option(String str, Object obj, OptionUpdater optionUpdater) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        key = str;
        defaultValue = obj;
        updater = optionUpdater;
    }

    /**
     * The parameter order is (value, key), the reverse of the constructor. Uses the shared
     * EMPTY_UPDATER.
     */
    public static Option memory(Object obj, String str) {
        return new Option(str, obj, EMPTY_UPDATER);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Option) {
            return key.equals(((Option) obj).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }

    @Override
    public final String toString() {
        return android.support.v4.media.a_2.l(new StringBuilder("Option{key='"), key, "'}");
    }
}
