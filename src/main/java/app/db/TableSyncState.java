package app.db;

import java.util.HashMap;

/** What this device holds of a table's rows: the largest key, the row count and the newest stamp. */
public final class TableSyncState {
    public final Filter filter;
    public final int maxKey;
    public final int count;
    public final String maxStamp;

    public TableSyncState(Filter filter, int maxKey, int count, String maxStamp) {
        this.filter = filter;
        this.maxKey = maxKey;
        this.count = count;
        this.maxStamp = maxStamp;
    }

    /** The sync state as a query parameter, e.g. tmb_s=12:3:1700000000. */
    public final HashMap toMap() {
        HashMap params = new HashMap();
        params.put(filter.table + "_s", maxKey + ":" + count + ":" + maxStamp);
        return params;
    }
}
