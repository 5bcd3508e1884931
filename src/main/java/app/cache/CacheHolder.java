/*
 * Keeps one shared disk cache in a static field. open() creates it under a directory, and
 * openCache() hands it out; both lock on the class.
 */
package app.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * The disk cache of public search answers, open while the search tab is shown.
 */
public final class CacheHolder {
    public static DiskLruCache cache;

    public static synchronized void open(URI directory) {
        try {
            // DiskLruCache.open takes app version 1, one value per entry and a size limit of 1L <<
            // 20 bytes (1 MiB).
            cache = DiskLruCache.open(new File(directory), 1, 1, 1L << 20);
        } catch (IOException e) {
            // A failed open leaves the field null, so callers of openCache() must handle a missing
            // cache.
            cache = null;
        }
    }

    public static synchronized DiskLruCache openCache() {
        return cache;
    }
}
