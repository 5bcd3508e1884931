/*
 * Loads one page of exam search results for a query and language and merges it into an
 * ExamSearchViewModel. doInBackground returns a cached answer while its exp time lies ahead, an
 * error answer when the task was created offline, or a fresh network reply that it stores in the
 * disk cache with a new exp. onPostExecute clears the pending request entry and drops the answer
 * if the model's language or current key has moved on. Otherwise it appends new unique records to
 * the cached ItemList, publishes them, and may ask the model for another page.
 */
package app.grades;

import android.net.Uri;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.CacheHolder;
import app.net.ApiResponse;
import app.net.JsonBase;
import app.quiz.ItemList;
import app.quiz.TextBundle;
import app.search.ExamSearchViewModel;
import app.util.AppUtil;
import app.util.StringUtils;

public final class SearchLoadTask extends BackgroundTask {
    public static final int STATUS_OK = 0;

    public final String query;
    public final String language;
    public final int startOffset;
    public final int pageSize;
    public final ExamSearchViewModel cache;
    /**
     * offline is sampled once in the constructor, so a task created without a connection answers
     * with an error even if the network returns before the task runs.
     */
    public final boolean offline;

    public SearchLoadTask(String query, String language, int index, ExamSearchViewModel cache) {
        this.query = query;
        this.language = language;
        this.startOffset = index;
        // The page size is fixed at 10 and feeds the ksl parameter, the cache key and the
        // full-page test.
        this.pageSize = 10;
        this.cache = cache;
        this.offline = !AppUtil.isOnline();
    }

    @Override
    public final Object doInBackground(Object arg) {
        String cacheKey;
        // The query sent over the network comes from the normalized argument, while cacheKey() and
        // onPostExecute use the query field.
        String query = StringUtils.normalize((String) arg);
        ApiResponse response = null;
        DiskLruCache cacheObj;
        // CacheHolder.cache is read under the class lock, and a null cache skips the lookup
        // entirely.
        synchronized (CacheHolder.class) {
            cacheObj = CacheHolder.cache;
        }
        if (cacheObj != null) {
            cacheKey = cacheKey();
            try {
                DiskLruCache.Value snapshot = cacheObj.get(cacheKey);
                if (snapshot != null) {
                    InputStream input = new FileInputStream(snapshot.getFile(0));
                    Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
                    try {
                        StringWriter writer = new StringWriter();
                        char[] buffer = new char[1024];
                        while (true) {
                            int read = reader.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            writer.write(buffer, 0, read);
                        }
                        String json = writer.toString();
                        // A cached answer is used only until its "exp" time
                        if (json != null) {
                            ApiResponse cached = ApiResponse.parse(json);
                            // exp is compared in whole seconds since the epoch, the same unit it
                            // is written in below. For example, exp 5000 read at second 4999 is
                            // used, but read at second 5000 it is not.
                            if (cached.has("exp") && cached.getLongSafe("exp") > new Date().getTime() / 1000) {
                                response = cached;
                            }
                        }
                    } finally {
                        reader.close();
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
        // A null response here, whether from a miss, an expired entry or an ignored read failure,
        // leads to the offline answer or a network request.
        if (response != null) {
            String msg = this.cacheKey();
        } else if (this.offline) {
            // An offline task never reaches the network or the cache write below.
            response = new ApiResponse();
            response.putInt("error", 1);
            response.putInt("error_code", 8007);
        } else {
            // The request asks for pageSize results starting at startOffset, in the task's
            // language. For example, offset 20 gives kso=20 and ksl=10.
            Uri.Builder builder = Uri.parse("https://www.mobiletests.example/tq/mob/search").buildUpon();
            builder.appendQueryParameter("hl", this.language);
            int offset = this.startOffset;
            builder.appendQueryParameter("kso", Integer.toString(offset));
            int size = this.pageSize;
            builder.appendQueryParameter("ksl", Integer.toString(size));
            builder.appendQueryParameter("q", query);
            String url = builder.toString();
            StringBuilder text = new StringBuilder();
            boolean error = false;
            HttpURLConnection conn = null;
            try {
                URL u = new URL(url);
                conn = AppUtil.openConnection(u);
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    text.append(line);
                    text.append("\n");
                }
            } catch (Exception e) {
                // A failed read keeps whatever text had arrived, and the flag only stops that
                // answer from being cached.
                error = true;
            } finally {
                // Releases the connection and its stream, whether or not it was read to the end.
                if (conn != null) conn.disconnect();
            }
            String content = text.toString();
            String trimmed = content.trim();
            response = ApiResponse.parse(trimmed);
            // Failed, erroneous or empty replies are returned without being cached, and so is
            // every reply when the cache can't be opened.
            if (error || response.hasError() || trimmed.isEmpty()) {
                return response;
            }
            DiskLruCache openedCache = CacheHolder.openCache();
            if (openedCache == null) {
                return response;
            }
            // ttl is in seconds and defaults to 604800, which is seven days. For example, ttl 3600
            // written at second 1000 stores exp 4600.
            int ttl = response.optInt("ttl", 604800);
            response.putLong("exp", (new Date().getTime() / 1000) + ttl);
            cacheKey = cacheKey();
            try {
                DiskLruCache.Editor editor = openedCache.edit(cacheKey());
                String jsonString = response.toString();
                // A failed write aborts the edit, so a partial answer is never read back.
                try {
                    OutputStream os = new FileOutputStream(editor.getFile(0));
                    try (OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                        writer.write(jsonString);
                    }
                    editor.commit();
                } finally {
                    editor.abortUnlessCommitted();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return response;
    }

    @Override
    public final void onPostExecute(Object arg) {
        ApiResponse response = (ApiResponse) arg;
        if (response == null) {
            return;
        }
        // A successful answer without a krs array is tagged with error_code 8006 before the checks
        // below.
        if (!response.hasError() && !response.has("krs")) {
            response.putInt("error_code", 8006);
        }
        ExamSearchViewModel model = this.cache;
        // The pending entry is removed before any early return, so it is cleared whether the
        // answer is used, rejected or an error.
        model.pendingRequests.remove(ExamSearchViewModel.buildPendingKey(this.language, this.query, this.startOffset));
        if (response.hasError()) {
            response.getErrorMessage();
            return;
        }
        // The answer is discarded when the model has switched language or no longer treats this
        // language and query key as current.
        if (!this.language.equals(model.language)) {
            return;
        }
        String key = ExamSearchViewModel.buildCacheKey(this.language, this.query);
        if (!model.isCurrent(key)) {
            return;
        }
        ConcurrentHashMap resultMap = model.resultCache;
        ItemList cached = (ItemList) resultMap.get(key);
        ItemList itemCache = cached == null ? new ItemList() : cached;
        // Titles already cached are collected into a set, so a record whose ccd is already present
        // is skipped. This keeps overlapping pages from duplicating entries.
        HashSet codes = new HashSet();
        for (Object item : itemCache) {
            codes.add(((TextBundle) item).title);
        }
        JSONArray jsonArray = response.getArray("krs");
        int resultCount = jsonArray.length();
        int pageSize = this.pageSize;
        // A full page means more results may follow
        boolean fullPage = resultCount >= pageSize;
        boolean foundNew = false;
        for (int i = 0; i < resultCount; i++) {
            JsonBase rec;
            if (jsonArray.length() <= i) {
                rec = new JsonBase();
            } else {
                // An entry that is not a JSON object, or that fails to copy, becomes an empty
                // record.
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj == null) {
                    rec = new JsonBase();
                } else {
                    try {
                        rec = new JsonBase(obj);
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                        rec = new JsonBase();
                    }
                }
            }
            TextBundle bundle = new TextBundle();
            String ccd = rec.getStringSafe("ccd");
            bundle.title = ccd;
            String tnm = rec.getStringSafe("tnm");
            bundle.body = StringUtils.decode(tnm);
            String kse = rec.getStringSafe("kse");
            bundle.caption = StringUtils.decode(kse);
            // A record is added only when it has a non-empty decoded body, a ccd accepted by
            // StringUtils.isValidKey, and a ccd not already in the cached list.
            if (StringUtils.isNotEmpty(bundle.body) && StringUtils.isValidKey(ccd) && !codes.contains(ccd)) {
                itemCache.add(bundle);
                foundNew = true;
            }
        }
        // A full page without any new entry asks for the next page
        int loadNext = !foundNew && fullPage ? 1 : 0;
        int startOffset = this.startOffset;
        int newEnd = startOffset + this.pageSize;
        // nextOffset only grows. Example: offset 20 with page size 10 raises it to 30 unless it is
        // already higher.
        if (newEnd > itemCache.nextOffset) {
            itemCache.nextOffset = newEnd;
        }
        // hasMore reflects only the latest page, so a short page clears it even if an earlier page
        // had set it.
        itemCache.hasMore = fullPage;
        // The list is saved under its key before the query check, so a page for a query the model
        // has since left is still merged but not published.
        resultMap.put(key, itemCache);
        if (!this.query.equals(model.query)) {
            return;
        }
        int size = itemCache.size();
        model.results.setValue(itemCache);
        Set keys = resultMap.keySet();
        // Keys that are no longer current are pruned after publishing. ConcurrentHashMap allows
        // removal while its key set is being iterated.
        for (Object k : keys) {
            String strKey = (String) k;
            if (!model.isCurrent(strKey)) {
                resultMap.remove(strKey);
            }
        }
        if (loadNext == 0) {
            return;
        } else {
            model.loadMore();
        }
    }

    /**
     * Joins language, offset, page size and query with dashes, as in "en-20-10-cats", then
     * hex-encodes the bytes in the platform default charset. Each byte becomes two HEX_DIGITS
     * characters, high nibble first, so those 13 bytes give a 26-character lowercase name. On any
     * exception the raw joined key is returned.
     */
    public final String cacheKey() {
        String lang = this.language;
        int offset = this.startOffset;
        int size = this.pageSize;
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(lang);
        keyBuilder.append("-");
        keyBuilder.append(offset);
        keyBuilder.append("-");
        keyBuilder.append(size);
        keyBuilder.append("-");
        keyBuilder.append(this.query);
        String key = keyBuilder.toString();
        // Hex-encode the key so it is usable as a cache entry name
        try {
            byte[] bytes = key.getBytes(Charset.defaultCharset());
            char[] hex = new char[bytes.length * 2];
            int i;
            for (i = 0; i < bytes.length; ++i) {
                int pos = i * 2;
                // Masking with 255 turns a negative byte into its 0..255 value, so both nibble
                // indexes fall in 0..15.
                int value = bytes[i] & 255;
                char[] digits = StringUtils.HEX_DIGITS;
                hex[pos] = digits[value >>> 4];
                hex[pos + 1] = digits[value & 15];
            }
            return new String(hex).toLowerCase();
        }
        catch(Exception ignored) {
        }
        return key;
    }
}
