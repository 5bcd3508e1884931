/*
 * Maps Option keys to values. getValue falls back to an option's default only when no entry
 * exists. updateDigest hands each entry's key bytes, value and the digest to that option's own
 * updater, in the map's index order. Equality and hash delegate to the map, so two Options holding
 * equal entries compare equal.
 */
package app.options;

import app.collection.IndexedArrayMap;
import app.maps.CachedHashArrayMap;

import java.security.MessageDigest;

/**
 * A set of key/value pairs mapping {@link Option}s to their values.
 */
public final class Options implements DigestKey {
    public final CachedHashArrayMap values = new CachedHashArrayMap();

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        int i = 0;
        while (true) {
            IndexedArrayMap map = values;
            // Walks indices 0 to size-1; an empty map leaves the digest untouched.
            if (i < map.size) {
                Option option = (Option) map.keyAt(i);
                Object value = values.valueAt(i);
                OptionUpdater optionUpdater = option.updater;
                if (option.keyBytes == null) {
                    // Encoded once with DigestKey.CHARSET and cached on the Option, which may be
                    // shared across many Options instances.
                    option.keyBytes = option.key.getBytes(DigestKey.CHARSET);
                }
                optionUpdater.update(option.keyBytes, value, messageDigest);
                i++;
            } else {
                return;
            }
        }
    }

    public final Object getValue(Option option) {
        Object obj;
        IndexedArrayMap map = values;
        // Checking containsKey first lets an explicitly stored null come back as null rather than
        // as the option's default.
        if (map.containsKey(option)) {
            obj = map.getOrDefault(option, null);
        } else {
            obj = option.defaultValue;
        }
        return obj;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Options) {
            return values.equals(((Options) obj).values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + values + '}';
    }
}
