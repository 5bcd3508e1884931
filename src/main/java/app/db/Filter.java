/*
 * Describes one local table built from a comma-separated key list and "name TYPE" column strings.
 * It derives the plain column names, the key items and the id column, and then produces SQL text.
 * The query helpers return fragments such as qualified names, COALESCE defaults, equality tests
 * and LEFT JOIN ... USING clauses, which callers concatenate into statements. createSql makes the
 * key columns NOT NULL and a composite PRIMARY KEY.
 */
package app.db;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Describes one local table: its name, columns and key. The SQL helpers give plain, qualified,
 * defaulted and joined column text for queries over several tables.
 */
public class Filter {
    /**
     * table, tableName and transaction all hold the same name passed to the constructor.
     */
    public final String table;
    public final String tableName;
    /** Every column, as "name TYPE" in columnTypes and as plain names in fields. */
    public final ArrayList<String> fields;
    public final String[] columnTypes;
    /** The key columns, which a reply's item must carry before its rows are stored. */
    public final ArrayList<FilterItem> items;
    public final ArrayList<String> questionSources;
    /** The row id column, plain and qualified, and the name a reply gives to this table. */
    public final String column;
    public final String keyColumn;
    public final String idColumn;
    public final String transaction;

    public Filter(String table, String keys, String... columns) {
        this.table = table;
        this.tableName = table;
        this.transaction = table;
        this.columnTypes = columns;
        this.fields = new ArrayList<>();
        for (String c : columns) {
            // Keeps the text before the first space, so "tid INTEGER" gives "tid".
            fields.add(c.split(" ")[0]);
        }
        this.items = new ArrayList<>();
        // Keys are split on commas without trimming, so "dbn,tid" must contain no spaces to match
        // the column names.
        for (String k : keys.split(",")) {
            items.add(new FilterItem(k));
        }
        // The last key becomes the id column. For "dbn,tid" on table tis, column is "tid" and
        // idColumn is "tis.tid".
        this.column = items.get(items.size() - 1).key;
        this.keyColumn = column;
        this.idColumn = qualify(column);
        // Holds the same key names as plain strings; createSql reads this list for NOT NULL and
        // PRIMARY KEY.
        this.questionSources = new ArrayList<>(Arrays.asList(keys.split(",")));
    }

    /**
     * Returns the name unchanged; columnName and findColumn do the same.
     */
    public final String column(String name) {
        return name;
    }

    public final String columnName(String name) {
        return column(name);
    }

    public final String findColumn(String name) {
        return column(name);
    }

    public final String qualify(String name) {
        // For table tre, "gid" becomes "tre.gid". qualified, qualifiedColumn and wrap all return
        // this.
        return table + "." + name;
    }

    public final String qualified(String name) {
        return qualify(name);
    }

    public final String qualifiedColumn(String name) {
        return qualify(name);
    }

    public final String wrap(String name) {
        return qualify(name);
    }

    /** The column, or the default where a left join found no row. */
    public final String columnOr(String name, String value) {
        // value is inserted as raw SQL, so text defaults need quotes from the caller. For example,
        // columnOr("grd", "0") on tre gives "COALESCE(tre.grd, 0)".
        return "COALESCE(" + qualify(name) + ", " + value + ")";
    }

    public final String columnOrDefault(String name, String value) {
        return columnOr(name, value);
    }

    public final String equalTo(Integer value, String name) {
        // For example, equalTo(5, "cid") on tps gives "tps.cid = 5".
        return qualify(name) + " = " + value;
    }

    public final String join(String... names) {
        // The leading space lets the result be appended straight after a FROM clause. For example,
        // join("dbn", "sid") on tpt gives " LEFT JOIN tpt USING (dbn, sid)".
        return " LEFT JOIN " + table + " USING (" + String.join(", ", names) + ")";
    }

    public final String joinOn(String name) {
        return join(name);
    }

    public final String[] columnNames() {
        return fields.toArray(new String[0]);
    }

    public final String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        for (String c : columnTypes) {
            // A column is NOT NULL only when its name is one of the keys.
            sql.append(c).append(questionSources.contains(c.split(" ")[0]) ? " NOT NULL, " : ", ");
        }
        // For tat this yields "CREATE TABLE tat (dbn INTEGER NOT NULL, sid INTEGER NOT NULL, act
        // INTEGER, PRIMARY KEY (dbn, sid))".
        return sql.append("PRIMARY KEY (").append(String.join(", ", questionSources)).append("))").toString();
    }
}
