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
    public String b;
    /** Log-in e-mail and password hash. */
    public String c;
    public String d;
    /** Whole tables asked for. */
    public final HashSet e_3 = new HashSet();
    /** Extra parameters, sent as they are. */
    public final HashMap f = new HashMap();
    /** Explicit row ids per table. */
    public final HashMap h = new HashMap();
    public String classAuth;
    /** Auth per table, where it differs from the request's. */
    public final HashMap tableAuth = new HashMap();
    public int dbn;
    public final LinkedHashMap<String, String> filters = new LinkedHashMap<>();

    /** Asks for the rows of the table whose column holds the id, in database dbn. */
    public final void a(Filter table, int dbn, int id, String column) {
        this.dbn = dbn;
        filters.put(table.table, column + ":" + id);
    }

    /** Parameters that every request to the server carries. */
    public static HashMap b() {
        HashMap params = new HashMap();
        params.put("ver", "630");
        return params;
    }

    @Override
    public final String toString() {
        ArrayList<String> tables = new ArrayList<>(filters.keySet());
        for (Object t : e_3) {
            if (!tables.contains(t)) tables.add((String) t);
        }
        Uri.Builder query = new Uri.Builder().appendQueryParameter("ktn", String.join(",", tables));
        if (!filters.isEmpty()) query.appendQueryParameter("dbn", Integer.toString(dbn));
        if (b != null) query.appendQueryParameter("aut", b);
        for (Map.Entry<String, String> e : filters.entrySet()) {
            query.appendQueryParameter(e.getKey(), e.getValue());
        }
        for (Object e : h.entrySet()) {
            Map.Entry ids = (Map.Entry) e;
            query.appendQueryParameter(ids.getKey() + "_i", android.text.TextUtils.join(",", (ArrayList) ids.getValue()));
        }
        if (c != null) query.appendQueryParameter("lgn", c);
        if (d != null) query.appendQueryParameter("pmd", d);
        if (classAuth != null) query.appendQueryParameter("kca", classAuth);
        for (Object e : tableAuth.entrySet()) {
            query.appendQueryParameter(((Map.Entry) e).getKey() + "_a", (String) ((Map.Entry) e).getValue());
        }
        HashMap params = new HashMap(b());
        params.putAll(f);
        for (Object e : params.entrySet()) {
            query.appendQueryParameter((String) ((Map.Entry) e).getKey(), String.valueOf(((Map.Entry) e).getValue()));
        }
        return query.build().getEncodedQuery();
    }
}
