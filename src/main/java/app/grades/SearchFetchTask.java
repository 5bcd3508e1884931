/*
 * Posts form data to a remote endpoint on a background thread and turns the reply into a Result
 * handed to a RequestCallback. The constructor packs all RequestPayload objects into one JSON
 * array sent as the "kup" field, which writeFormField may gzip and send as "kuz" instead. In
 * streaming mode each reply line is parsed on its own, stored through storeInCache and reported as
 * progress, while other text is collected and parsed once at the end. The shared gzipEnabled flag
 * is cleared by storeInCache on error 9013 and then affects every later upload.
 */
package app.grades;

import android.database.SQLException;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

import app.db.Filter;
import app.db.QuizDatabase;
import app.net.ApiResponse;
import app.net.JsonBase;
import app.net.RequestPayload;
import app.net.ResultItem;
import app.net.RequestCallback;
import app.util.AppUtil;
import app.util.StringUtils;

public final class SearchFetchTask extends BackgroundTask {
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    // Cleared once the server answers with error 9013; uploads are then sent uncompressed
    public static final AtomicBoolean gzipEnabled = new AtomicBoolean(true);

    public final boolean storeResults;
    public final RequestCallback listener;
    public final boolean streaming;
    public final List params;

    /**
     * Both streaming and storeResults take the incremental flag. A null or empty list leaves
     * params empty, so doInBackground sends no body. Otherwise each payload becomes an object with
     * ktn, kut, kcl and kcw, and a put that throws JSONException leaves out only that key.
     */
    public SearchFetchTask(RequestCallback cb, List list, boolean incremental) {
        this.listener = cb;
        this.streaming = incremental;
        this.storeResults = incremental;
        if (list == null || list.isEmpty()) {
            this.params = Arrays.asList();
        } else {
            int n = list.size();
            RequestPayload[] arr = (RequestPayload[]) list.toArray(new RequestPayload[n]);
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < n; i++) {
                RequestPayload payload = arr[i];
                JsonBase jb = new JsonBase();
                jb.putString("ktn", payload.label);
                jb.putString("kut", payload.key);
                try {
                    jb.put("kcl", payload.criteria);
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
                try {
                    jb.put("kcw", payload.extras);
                } catch (JSONException e2) {
                    e2.getLocalizedMessage();
                }
                jsonArr.put(jb);
            }
            this.params = Arrays.asList(
                    new ObjectPair("kup", jsonArr.toString())
            );
        }
    }

    /**
     * Returns null for text that is neither a JSON object nor a bare "kwc" array entry. A trailing
     * comma is stripped first, so a streamed element such as {"a":1}, parses as {"a":1}. The "["
     * must come before the "]", as in "kwc":[1,2].
     */
    public static ApiResponse parseResultLine(String line) {
        String trimmed = StringUtils.normalize(line).trim();
        if (trimmed.endsWith(",")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        if (trimmed.isEmpty() || !trimmed.startsWith("{") || !trimmed.endsWith("}")) {
            // A bare "kwc" array entry is wrapped into an object before parsing
            if (!trimmed.startsWith("\"kwc\":") || !trimmed.contains("[") || !trimmed.contains("]") || trimmed.indexOf("[") >= trimmed.indexOf("]")) {
                return null;
            }
            String wrapped = "{" + trimmed + "}";
            return ApiResponse.parse(wrapped);
        }
        return ApiResponse.parse(trimmed);
    }

    /**
     * Each field is written as key=value followed by "&", so the body ends with a trailing "&".
     * Only the "kup" field is ever compressed, and only while gzipEnabled is set.
     */
    public static void writeFormField(BufferedWriter writer, String key, String value) throws IOException {
        if (key.equals("kup") && gzipEnabled.get()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(value.length());
            String encoded = "";
            try {
                GZIPOutputStream gz = new GZIPOutputStream(bos);
                gz.write(value.getBytes(UTF8));
                gz.close();
                byte[] compressed = bos.toByteArray();
                bos.close();
                encoded = Base64.encodeToString(compressed, Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (IOException e) {
                // ignored, encoded stays ""
            }
            // Send the compressed form only when it is clearly shorter
            if (StringUtils.isNotEmpty(encoded) && encoded.length() + 128 < value.length()) {
                // For example, a 1000-character value whose encoding is 600 characters is sent as
                // kuz, since 728 < 1000. An encoding of 900 characters gives 1028, so the plain
                // kup form is used.
                writer.write(URLEncoder.encode("kuz", UTF8.name()) + "=" + encoded + "&");
                return;
            }
        }
        writer.write(
                URLEncoder.encode(key, UTF8.name()) + "=" +
                        URLEncoder.encode(value, UTF8.name()) + "&"
        );
    }

    @Override
    public final Object doInBackground(Object arg) {
        String urlPath = (String) arg;
        List reqParams = this.params;
        String url = "https://www.mobiletests.example/tq/mob/" + urlPath;
        StringBuilder remaining = new StringBuilder();
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = AppUtil.openConnection(u);
            // Only a non-empty params list makes this a POST with a form body. Otherwise the
            // connection keeps HttpURLConnection's default GET.
            if (!reqParams.isEmpty()) {
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF8));
                for (Object obj : reqParams) {
                    ObjectPair p = (ObjectPair) obj;
                    String k = (String) p.first;
                    String v = (String) p.second;
                    writeFormField(writer, k, v);
                }
                writer.flush();
                writer.close();
                os.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            float lastProgress = 0.0f;
            float progress = 0.0f;
            long lastTime = 0L;
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Outside streaming mode every line goes into remaining, so the whole body is
                // parsed once after the loop.
                ApiResponse response = this.streaming ? parseResultLine(line) : null;
                if (response == null) {
                    remaining.append(line + "\n");
                } else {
                    result.readResponse(response);
                    storeInCache(response);
                    progress = (float) response.optDouble("kpr", 0.0d);
                    long now = UpdateRecorder.now();
                    // Report progress only after enough time or progress has passed
                    if (now - lastTime >= 250.0f || progress - lastProgress >= 0.2f) {
                        // The value is copied to a local because a lambda may only capture
                        // effectively final variables and progress keeps changing. It is posted
                        // through mainHandler rather than called on this worker thread.
                        float reported = progress;
                        lastTime = now;
                        lastProgress = progress;
                        mainHandler.post(() -> onProgress(reported));
                    }
                }
            }
            // Progress still above the last reported value means the latest update was held back
            // by throttling, so it is sent now.
            if (progress > lastProgress) {
                float finalProgress = progress;
                mainHandler.post(() -> onProgress(finalProgress));
            }
            // When no streamed line produced a response, the collected text is parsed as one
            // reply. parseResultLine may return null here, and storeInCache ignores a null
            // response.
            if (result.response == null && remaining.length() > 0) {
                ApiResponse resp = parseResultLine(remaining.toString());
                result.readResponse(resp);
                storeInCache(resp);
                return result;
            }
            return result;
        } catch (Exception e) {
            result.exception = e;
            Log.getStackTraceString(e);
            e.getMessage();
            return result;
        } finally {
            // Releases the connection and its streams, after a reply or a failure.
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public final void onPostExecute(Object arg) {
        Result result = (Result) arg;
        // With a null listener the result is dropped.
        if (this.listener != null) {
            this.listener.onResult(result);
        }
    }

    @Override
    public final void onProgress(float f) {
        Float progress = f;
        this.listener.onProgress(progress);
    }

    /**
     * Runs for every parsed reply, so gzip is switched off even when storeResults is false. Items
     * are written only when storeResults is set and the item resolves to a Filter.
     */
    public final void storeInCache(ApiResponse response) {
        if (response != null && response.getErrorCode() == 9013 && gzipEnabled.get()) {
            gzipEnabled.set(false);
        }
        if (response == null || !this.storeResults) {
            return;
        }
        for (Object obj : response.items) {
            ResultItem item = (ResultItem) obj;
            Filter filter;
            if (item != null && (filter = item.findFilter()) != null) {
                QuizDatabase db = QuizDatabase.getInstance();
                // When the item carries kft, the rows selected by its where clause are deleted
                // first while holding the database lock. An empty clause deletes nothing, and an
                // SQLException is dropped so insertion still proceeds.
                if (item.json.has("kft")) {
                    synchronized (db) {
                        String w = item.buildWhere(filter);
                        if (w.length() > 0) {
                            try {
                                db.database.delete(filter.table, w, new String[0]);
                            } catch (SQLException e) {
                                e.getMessage();
                            }
                        }
                    }
                }
                // Insertion does not depend on the delete: an item that matches its filter is
                // inserted whether or not kft was present.
                if (item.matches(filter)) {
                    db.insertJsonRows(filter, item);
                }
            }
        }
    }
}
