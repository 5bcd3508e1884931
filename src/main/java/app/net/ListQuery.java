/*
 * Builds the query string for one data request. Callers fill public fields and maps, and call
 * addFilter for row selections; toString() then writes everything as encoded URI query parameters.
 * The parameters are ktn (the table names), dbn, auth and login values, per-table selections, id
 * lists and auth, and finally the common and extra parameters.
 */
package app.net;

import android.net.Uri;

import app.db.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's query for the server's updater: the tables asked for, each with the column and id
 * that select its rows, and the log-in or auth that allows it. toString() gives the query string.
 */
public final class ListQuery {
    /** Auth token of the request. */
    public String auth;
    /** Log-in e-mail and password hash. */
    public String login;
    public String passwordHash;
    /** Whole tables asked for. */
    public final HashSet tables = new HashSet();
    /** Extra parameters, sent as they are. */
    public final HashMap extraParams = new HashMap();
    /** Explicit row ids per table. */
    public final HashMap rowIds = new HashMap();
    public String classAuth;
    /** Auth per table, where it differs from the request's. */
    public final HashMap tableAuth = new HashMap();
    public int dbn;
    /**
     * Insertion-ordered, so in ktn the filtered tables come first, in the order they were added.
     */
    public final LinkedHashMap<String, String> filters = new LinkedHashMap<>();

    /** Asks for the rows of the table whose column holds the id, in database dbn. */
    public final void addFilter(Filter table, int dbn, int id, String column) {
        // There is one dbn for the whole query, so the last addFilter call sets it for every
        // filtered table.
        this.dbn = dbn;
        // The value is "column:id". For example, addFilter(tps, 1, 42, "cid") gives tps=cid:42. A
        // second call for the same table replaces the first.
        filters.put(table.table, column + ":" + id);
    }

    /** Parameters that every request to the server carries. */
    public static HashMap commonParams() {
        HashMap params = new HashMap();
        // Sent on every request built by toString(), unless extraParams supplies its own "ver".
        params.put("ver", "630");
        return params;
    }

    @Override
    public final String toString() {
        ArrayList<String> tableNames = new ArrayList<>(filters.keySet());
        for (Object t : tables) {
            // Whole tables follow the filtered ones and are skipped if already listed. HashSet
            // order is unspecified, so their order can vary.
            if (!tableNames.contains(t)) tableNames.add((String) t);
        }
        Uri.Builder query = new Uri.Builder().appendQueryParameter("ktn", String.join(",", tableNames));
        // dbn is sent only when at least one filter exists.
        if (!filters.isEmpty()) query.appendQueryParameter("dbn", Integer.toString(dbn));
        if (auth != null) query.appendQueryParameter("aut", auth);
        for (Map.Entry<String, String> e : filters.entrySet()) {
            query.appendQueryParameter(e.getKey(), e.getValue());
        }
        for (Object e : rowIds.entrySet()) {
            Map.Entry ids = (Map.Entry) e;
            // Each rowIds value must be an ArrayList, and it is written comma-joined. For example,
            // tre with [1, 2, 3] gives tre_i=1,2,3.
            query.appendQueryParameter(ids.getKey() + "_i", android.text.TextUtils.join(",", (ArrayList) ids.getValue()));
        }
        if (login != null) query.appendQueryParameter("lgn", login);
        if (passwordHash != null) query.appendQueryParameter("pmd", passwordHash);
        if (classAuth != null) query.appendQueryParameter("kca", classAuth);
        for (Object e : tableAuth.entrySet()) {
            // Per-table auth goes out as name_a; the values must be Strings, or the cast throws.
            query.appendQueryParameter(((Map.Entry) e).getKey() + "_a", (String) ((Map.Entry) e).getValue());
        }
        HashMap params = new HashMap(commonParams());
        // extraParams is applied after commonParams, so an extra key with the same name replaces
        // the common value.
        params.putAll(extraParams);
        for (Object e : params.entrySet()) {
            query.appendQueryParameter((String) ((Map.Entry) e).getKey(), String.valueOf(((Map.Entry) e).getValue()));
        }
        // Uri.Builder percent-encodes each name and value, and getEncodedQuery returns the text
        // without a leading "?".
        return query.build().getEncodedQuery();
    }
}
