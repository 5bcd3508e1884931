/*
 * A single SQLite helper that registers ten table descriptors and opens one writable handle when
 * it is built. Its helpers turn cursor rows into string maps, integer lists, strings or single
 * values, and its writers upsert JSON result rows and action records. Most instance methods are
 * synchronized on the shared instance from getInstance, so they take turns on that one handle. The
 * query helpers catch SQLException and fall back to an empty map or list, zero, or null. The
 * static queryEntry, querySessionInfo and cursorToMap take a database or cursor directly, so they
 * work without the instance.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.dorralia.tqmobclient.TQApplication;

import app.net.ResultItem;
import app.net.TagList;
import app.quiz.ProblemItem;
import app.quiz.Section;

public final class QuizDatabase extends DatabaseHelperBase {
    /**
     * Created on first use by getInstance and reused after that.
     */
    public static QuizDatabase instance;
    /**
     * Shared zero-length argument array for raw queries that have no placeholders.
     */
    public static final String[] EMPTY_ARGS = new String[0];
    /**
     * Opened once in the constructor, and used by every instance query and write.
     */
    public final SQLiteDatabase database;

    /**
     * The file name and schema version 10 go to the base helper, and the ten descriptors are
     * registered in this order before the writable handle is opened below.
     */
    public QuizDatabase(Context context) {
        super(context, "DorraLiaMobileClient.db", null,
                10);
        ArrayList list = new ArrayList<>();
        this.tables = list;
        list.add(TableFilter.baseTable());
        list.add(TableFilter.entryTable());
        list.add(TableFilter.recordTable());
        list.add(TableFilter.detailTable());
        list.add(TableFilter.sectionTable());
        list.add(TableFilter.sessionTable());
        list.add(TableFilter.resultTable());
        list.add(TableFilter.assignmentTable());
        list.add(TableFilter.historyTable());
        list.add(TableFilter.extraTable());

        database = this.getWritableDatabase();
    }

    /**
     * Synchronized on the class, so callers that arrive at the same time on first use still get a
     * single helper built from the application context.
     */
    public static synchronized QuizDatabase getInstance() {
        QuizDatabase db = instance;
        if (db == null) {
            db = new QuizDatabase(TQApplication.appContext);
            instance = db;
        }
        return db;
    }

    public static HashMap<String, String> queryEntry(final SQLiteDatabase db, final int eid) {
        TableFilter t = TableFilter.entryTable();
        // eid is an int, so putting it straight into the WHERE clause needs no quoting. Only the
        // first matching row is read, and no row or an SQL error gives an empty map.
        try (Cursor c = db.query(t.tableName, t.columnNames(), t.column("eid") + " = " + Integer.toString(eid), null, null, null, null)) {
            return cursorToMap(c, true);
        } catch (SQLException ex) {
            ex.getMessage();
            return new HashMap<>();
        }
    }

    /**
     * Filters on both dbn and sid and returns only six columns as strings. The first matching row
     * is used, and no match or an SQL error gives an empty map.
     */
    public static HashMap<String, String> querySessionInfo(final SQLiteDatabase db, final int dbn, final int sid) {
        Filter t = TableFilter.sessionTable();
        String sql = t.column("dbn") + " = " + Integer.toString(dbn)
                + " AND " + t.column("sid") + " = " + Integer.toString(sid);
        try (Cursor c = db.query(t.tableName, new String[]{t.column("sid"), t.column("gsc"), t.column("glb"), t.column("lnm"), t.column("fnm"), t.column("aut")}, sql, null, null, null, null)) {
            return cursorToMap(c, true);
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return new HashMap<>();
    }

    // helper methods

    public static HashMap<String, String> cursorToMap(Cursor c, boolean moveToFirst) {
        // Converts only the cursor's current row into column-name to string pairs.
        String key = "";
        String value = "";
        HashMap<String, String> result = new HashMap<>();

        // Must move to first entry when using Cursor object
        if ((moveToFirst == false) || c.moveToFirst()) {
            // When moveToFirst is false, the caller must already have placed the cursor on a row.
            // When it is true, an empty cursor skips this block and gives an empty map.
            String[] colNames = c.getColumnNames();
            int colCount = c.getColumnCount();
            for (int i = 0; i < colCount; i++) {
                // Each value is turned into a string by its stored type. For example, INTEGER 7
                // becomes "7", REAL 2.5 becomes "2.5" and NULL becomes "".
                int colType = c.getType(i);
                if (colType == Cursor.FIELD_TYPE_STRING) {
                    key = colNames[i];
                    value = c.getString(i);
                } else if (colType == Cursor.FIELD_TYPE_INTEGER) {
                    key = colNames[i];
                    value = Long.toString(c.getLong(i));
                } else if (colType == Cursor.FIELD_TYPE_FLOAT) {
                    key = colNames[i];
                    value = Double.toString(c.getDouble(i));
                } else if (colType == Cursor.FIELD_TYPE_NULL) {
                    key = colNames[i];
                    value = "";
                } else {
                    // Blob columns get no key at all.
                    continue;
                }
                // If two columns share a name, the later column's value replaces the earlier one.
                result.put(key, value);
            }
        }
        return result;
    }

    // Return an empty list if task fails.
    public final synchronized ArrayList<ArrayList<Integer>> queryInts(final String sql, final String[] selectionArgs) {
        // Holds one inner list for each result row, in cursor order.
        ArrayList<ArrayList<Integer>> intList = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(sql, selectionArgs);
            try {
                final int numRows = c.getCount();
                final int numCols = c.getColumnCount();

                // one list per row, holding its integer columns
                for (int i = 0; i < numRows; i++) {
                    c.moveToPosition(i);
                    // Columns that are not integers are dropped rather than padded, so inner
                    // indexes need not match column indexes. For example, a row (5, 'x', 9) gives
                    // [5, 9], and a row with only text gives an empty list that is still added.
                    final ArrayList<Integer> intRow = new ArrayList<>(numCols);
                    for (int col = 0; col < numCols; col++) {
                        if (c.getType(col) == Cursor.FIELD_TYPE_INTEGER) intRow.add(c.getInt(col));
                    }
                    intList.add(intRow);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading throws.
                c.close();
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return intList;
    }

    /**
     * Wraps the entry map for eid in a TagList. An unknown eid gives a TagList built from an empty
     * map.
     */
    public final synchronized TagList loadRecord(final int eid) {
        HashMap<String, String> hm = queryEntry(database, eid);
        return new TagList(hm);
    }

    public final synchronized ArrayList<Section> queryAvailableItems() {
        ArrayList<Section> r = new ArrayList<>();
        Filter t = TableFilter.sectionTable();
        // The inner query collects each distinct tid that has an assignment row. The outer query
        // keeps only the sections whose tid is in that set.
        String sql = "SELECT DISTINCT tid FROM " + TableFilter.assignmentTable().tableName;
        sql = "SELECT dbn, tid, lgn, aut, top FROM " + t.tableName + " WHERE tid IN ("
                + sql + ")";
        try (Cursor c = database.rawQuery(sql, EMPTY_ARGS)) {
            if (c.moveToFirst()) {
                do {
                    // Passing false makes cursorToMap read the row the do-while loop already moved
                    // to. Sections that fail isValid are left out.
                    Section s = new Section(cursorToMap(c, false));
                    if (s.isValid()) r.add(s);
                } while (c.moveToNext());
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return r;
    }

    // Return an empty list if task fails.
    public final synchronized ArrayList<String> queryStrings(final String sql, final String[] selectionArgs) {
        ArrayList<String> stringList = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(sql, selectionArgs);
            try {
                final int numRows = c.getCount();
                final int numCols = c.getColumnCount();
                // A result with no columns gives an empty list.
                if (numCols > 0) {
                    // just use the first column
                    for (int i = 0; i < numRows; i++) {
                        // Only text values in the first column are collected. NULL or numeric
                        // cells are skipped, so the list can be shorter than the row count.
                        c.moveToPosition(i);
                        if (c.getType(0) == Cursor.FIELD_TYPE_STRING)
                            stringList.add(c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return stringList;
    }

    // Return 0 if task fails.
    public final synchronized int queryInt(final String sql, final String[] selectionArgs) {
        // Zero is both the failure value and a possible real result, such as a count of zero.
        int value = 0;
        try {
            Cursor c = database.rawQuery(sql, selectionArgs);
            // Only the first row's first column is read, and only when it is stored as INTEGER.
            // Anything else leaves 0.
            try {
                // just use the first column
                if (c.moveToFirst() && c.getType(0) == Cursor.FIELD_TYPE_INTEGER)
                    value = c.getInt(0);
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return value;
    }

    // Return null if task fails.
    public final ProblemItem queryRow(String tableName, final int dbn, final int sid) {
        // dbn and sid are bound as ? arguments, while the table name is placed into the SQL text
        // as given.
        String sql = "SELECT * FROM " + tableName + " WHERE dbn = ? AND sid = ?";
        String[] selectionArgs = new String[]{Integer.toString(dbn), Integer.toString(sid)};
        ProblemItem result = null;
        try {
            Cursor c = database.rawQuery(sql, selectionArgs);
            try {
                // This check means no match returns null instead of a ProblemItem built from an
                // empty map. With several matches, only the first row is used.
                if (c.getCount() > 0) {
                    HashMap<String, String> map = cursorToMap(c, true);
                    result = new ProblemItem(map);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return result;
    }

    public final synchronized TableSyncState queryMaxCount(Filter t, final int dbn, final int value, final String column) {
        // The judged case is the tas table filtered by tid, with both dbn and value positive. Only
        // this case adds the cid IS NULL condition below.
        boolean isJudgedDb = dbn > 0 && t.tableName.equals("tas")
                && column.equals("tid") && value > 0;
        // Outside the judged case, a zero dbn or value gives zeros without a query. Negative values
        // still run the query.
        if (!isJudgedDb && (dbn == 0 || value == 0))
            return new TableSyncState(t, 0, 0, "0");
        // The table's key column supplies both MAX and COUNT, and its stp column supplies the
        // third value, which is read as text.
        String maxSid = t.keyColumn;

        String[] selectionArgs = new String[]{Integer.toString(dbn),
                Integer.toString(value)};
        // For example, with key sid and column tid, this builds SELECT MAX(sid), COUNT(sid),
        // MAX(<stp column>) FROM <table> WHERE <dbn column> = ? AND tid = ?, and binds dbn and
        // value in that order.
        String sql = "SELECT MAX(" + maxSid + "), COUNT(" + maxSid
                + "), MAX(" + t.column("stp") + ") FROM " + t.tableName
                + " WHERE " + t.column("dbn") + " = ? AND " + column
                + " = ?";
        if (isJudgedDb) {
            sql = sql + " AND cid IS NULL";
        }
        TableSyncState result;
        try {
            Cursor c = database.rawQuery(sql, selectionArgs);
            try {
                // An aggregate query returns one row even when nothing matches, so the zero
                // fallback here applies only when the cursor has no row.
                if (c.moveToFirst())
                    result = new TableSyncState(t, c.getInt(0), c.getInt(1),
                            c.getString(2));
                else
                    result = new TableSyncState(t, 0, 0, "0");
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            // An SQL error gives the same zero state as the early return, with "0" as the stp
            // text.
            result = new TableSyncState(t, 0, 0, "0");
            ex.getMessage();
        }
        return result;
    }

    /**
     * Counts all rows in tps. An error gives 0.
     */
    public final synchronized int countCategories() {
        int result = 0;
        try {
            Cursor c = database.rawQuery("SELECT count(*) FROM tps", null);
            try {
                if (c.moveToFirst()) result = c.getInt(0);
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Maps the integer cid to the text cln for each tps row. Rows whose cells have other types are
     * skipped, and a repeated cid keeps the last name read.
     */
    public final HashMap<Integer, String> loadCategoryNames() {
        HashMap<Integer, String> n = new HashMap<>();
        String[] ccNames = new String[]{"cid", "cln"};
        try (Cursor c = database.query("tps", ccNames, null, null, null, null, null)) {
            // Stepping with moveToNext from the starting before-first position visits each row
            // once.
            while (c.moveToNext()) {
                if (c.getType(0) == Cursor.FIELD_TYPE_INTEGER
                        && c.getType(1) == Cursor.FIELD_TYPE_STRING)
                    n.put(c.getInt(0), c.getString(1));
            }
        } catch (SQLException ex) {
            ex.getMessage();
        }
        return n;
    }

    /**
     * Hands the open cursor to the consumer while the lock is held, and closes it once accept
     * returns, so the consumer must not keep it. An SQLException from the query or from inside
     * accept is swallowed.
     */
    public final synchronized void consumeQuery(CursorConsumer c, final String sql, final String... selectionArgs) {
        try (Cursor cursor = database.rawQuery(sql, selectionArgs)) {
            c.accept(cursor);
        } catch (SQLException ex) {
            ex.getMessage();
        }
    }

    // Return the number of successfully wrote rows into database.
    public final synchronized int insertJsonRows(Filter t, ResultItem item) {
        ArrayList<String> fieldNames = item.keys;
        int numFields = fieldNames.size();
        int numRows = item.array.length();
        String tableName = t.tableName;
        // Nothing is written unless the item has rows and fields, its ktn names this table, and
        // matches accepts the descriptor. Otherwise 0 is returned.
        if (numRows == 0 || numFields == 0
                || !tableName.equals(item.json.optString("ktn"))
                || !item.matches(t))
            return 0;

        item.json.optString("ktn");
        Integer.toString(numRows);

        // All row upserts share one non-exclusive transaction, so they are committed together at
        // the end.
        database.beginTransactionNonExclusive();
        // One ContentValues is reused across rows. Each row visits the same field names, so it
        // overwrites the same keys.
        ContentValues values = new ContentValues();
        int count = 0;
        for (int row = 0; row < numRows; row++) {
            for (int col = 0; col < numFields; col++) {
                String fieldName = fieldNames.get(col);
                String fieldValue = null;
                // A missing row array or a JSON null cell becomes SQL NULL. Other cells are stored
                // in their string form, so the number 12 is stored as "12".
                JSONArray dataRow = item.array.optJSONArray(row);
                if (dataRow != null && !dataRow.isNull(col))
                    fieldValue = dataRow.optString(col);

                // Ignore other fields that will not be used.
                if (t.fields.contains(fieldName)) {
                    if (fieldValue == null)
                        values.putNull(fieldName);
                    else
                        values.put(fieldName, fieldValue);
                }
            }
            String nullColumnHack = null;
            boolean success;
            try {
                final SQLiteDatabase writableDb = database;
                // replaceOrThrow removes any row that conflicts on a unique key and then inserts
                // this one. A row that fails is not counted, and the loop moves on to the next
                // row.
                long rowId = writableDb.replaceOrThrow(t.tableName,
                        nullColumnHack, values);
                success = rowId != -1;
            } catch (SQLException ex) {
                ex.getMessage();
                success = false;
            }
            count += (success ? 1 : 0);
        }

        // The transaction is marked successful even when some rows failed, so the rows that did
        // succeed are committed.
        database.setTransactionSuccessful();
        database.endTransaction();

        item.json.optString("ktn");
        // For example, 5 rows with one failed replace return 4.
        return count;
    }

    public final synchronized void insertAction(final int dbn, final int sid, final int action) {
        // Stores action code act for the dbn and sid pair in the tat table.
        ContentValues initialValues = new ContentValues();
        initialValues.put("dbn", dbn);
        initialValues.put("sid", sid);
        initialValues.put("act", action);

        Integer.toString(action);
        try {
            final SQLiteDatabase writableDb = database;
            String nullColumnHack = null;
            // Replaces any row in tat with a conflicting key; failures are swallowed.
            writableDb.replaceOrThrow("tat", nullColumnHack, initialValues);

        } catch (SQLException ex) {
            ex.getMessage();
        }
    }

}
