/*
 * Loads HTML pages from the app's assets as UTF-8 text and keeps up to ten of them in memory for
 * WebView responses. getInstance creates one process-wide instance on first use. Its constructor
 * also builds a bitmask from the preload list. Unless less than 128 MB is reported free, it then
 * reads assignment.html and practice.html on a low-priority thread to warm the cache.
 * getCachedPage and getCachedResponse serve cached text, while openAssetResponse streams an asset
 * directly without caching.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.dorralia.tqmobclient.R;
import org.dorralia.tqmobclient.TQApplication;

public final class AssetPageCache {
    /**
     * Each name's position is its bit in bitFor, so geometry at index 4 maps to 16. An int holds
     * positions 0 to 31, and Java shift distances wrap past that.
     */
    public static final String[] PAGE_NAMES = {
            "algebra",
            "arithmetic",
            "exponent",
            "fraction",
            "geometry",
            "graphs",
            "idfraction",
            "idpoints",
            "inequality",
            "measurement",
            "money",
            "multiplechoice",
            "placevalue",
            "probability",
            "reducef",
            "shapes",
            "time",
            "calculus",
            "freehand",
            "graphmodule",
            "imgmap",
            "verb",
            "periodictable",
            "convertunits",
            "numberline",
            "sets",
            "trigonometry",
            "factors",
            "scinot"
    };

    /**
     * Names absent from PAGE_NAMES, such as angles and triangle, go into loadedSet but add no bit
     * to loadedMask.
     */
    public static final String[] PRELOAD_PAGE_NAMES = {
            "algebra",
            "angles",
            "geometry",
            "graphs",
            "idfraction",
            "shapes",
            "time",
            "triangle",
            "trigonometry",
            "freehand"
    };

    public static AssetPageCache instance;
    public final HashMap pageCache;
    public final ArrayList pageNames;
    public int loadedMask;
    public final HashSet loadedSet;
    public final Context context;

    public AssetPageCache(final Context context) {
        this.context = context;
        this.pageCache = new HashMap();
        this.pageNames = new ArrayList();
        for (int i = 0; i < PAGE_NAMES.length; ++i) {
            this.pageNames.add(PAGE_NAMES[i]);
        }
        this.loadedMask = 0;
        this.loadedSet = new HashSet<>();
        for (int j = 0; j < PRELOAD_PAGE_NAMES.length; ++j) {
            this.loadedSet.add(PRELOAD_PAGE_NAMES[j]);
            this.loadedMask |= bitFor(PRELOAD_PAGE_NAMES[j]);
        }

        // Check available memory.
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        double dbAvailSize = 128.0; // used when the memory query fails
        try {
            activityManager.getMemoryInfo(memoryInfo);
            // This converts bytes to megabytes. If the query throws, the 128 default still passes
            // the check below, so preloading goes ahead.
            dbAvailSize = ((double) memoryInfo.availMem / 0x100000);
        } catch (Exception ex) {
        }
        if (dbAvailSize < 128.0) {
            return;
        }

        // Start a background task for the assignment and practice pages when enough memory is available.
        final String assetDirectory = AssetPageCache.getAssetDirectory();
        final String[] pages = new String[]{assetDirectory + "assignment.html", assetDirectory + "practice.html"};
        // The thread calls the synchronized getCachedPage on this instance, so its reads are
        // serialized with callers on other threads.
        final Thread thread = new Thread(() -> {
            for (String page : pages) getCachedPage(page);
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public static String assetUrl(final String s) {
        return "file://" + ("/android_asset/" + AssetPageCache.getAssetDirectory()) + s;
    }

    public static String appendVersion(String s) {
        final StringBuilder sb = SqlBuilder.of(s);
        // Appends 630 to the builder that SqlBuilder.of returns for s.
        final String version = Integer.toString(630);
        sb.append(version);
        return sb.toString();
    }

    public static String scriptTag(final String s) {
        return "<script src='" + s + "'></script>\n";
    }

    public final synchronized String getCachedPage(String asType) {
        // A leading slash is dropped so the name matches a relative asset path.
        if (asType.indexOf("/") == 0) {
            asType = asType.substring(1);
        }
        if (asType.indexOf("") == 0) {
            asType = asType.substring(2);
        }
        String os = "";
        if (this.pageCache.containsKey(asType)) {
            os = (String) this.pageCache.get(asType);
        }
        // Empty results, including failed reads, are never stored, so a missing asset is read
        // again on each call. Once ten pages are cached, new pages are read every time and nothing
        // is evicted.
        if (os == null || os.isEmpty()) {
            os = this.readAsset(asType);
            if (os != null && !os.isEmpty() && this.pageCache.size() < 10) {
                this.pageCache.put(asType, os);
            }
        }
        return os;
    }

    public final WebResourceResponse openAssetResponse(String asType, final String s) {
        if (asType.indexOf("/") == 0) {
            asType = asType.substring(1);
        }
        if (asType.indexOf("") == 0) {
            asType = asType.substring(2);
        }
        try {
            // Returns null when the asset cannot be opened.
            return new WebResourceResponse(s, "utf-8", this.context.getAssets().open(asType));
        } catch (Exception ignored) {
        }
        return null;
    }

    public final String readAsset(final String s) {
        final StringBuilder sb = new StringBuilder();
        try {
            // Each line is followed by a newline, so CRLF endings become plain newlines and any
            // non-empty text ends with one.
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(s), "UTF-8"));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("\n");
            }
            bufferedReader.close();
            Integer.toString(sb.toString().length());
            return sb.toString();
        } catch (Exception e) {
            e.getMessage();
            // A read failure yields an empty string, which getCachedPage and getCachedResponse
            // treat as not found.
            return "";
        }
    }

    public static synchronized AssetPageCache getInstance() {
        if (AssetPageCache.instance == null) {
            AssetPageCache.instance = new AssetPageCache(TQApplication.appContext);
        }
        return AssetPageCache.instance;
    }

    public final int bitFor(final String s) {
        final int index = this.pageNames.indexOf(s);
        int n = 0;
        if (index > -1) {
            // Unknown names give 0.
            n = 1 << index;
        }
        return n;
    }

    public static String getAssetDirectory() {
        return StringUtils.getString("", R.string.asset_directory) + "/";
    }

    public final WebResourceResponse getCachedResponse(String page, String mimeType) {
        page = this.getCachedPage(page);
        // Returns null when the page is missing or empty.
        if (page != null && !page.isEmpty()) {
            try {
                return new WebResourceResponse(mimeType, "utf-8", new ByteArrayInputStream(page.getBytes("utf-8")));
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return null;
    }
}
