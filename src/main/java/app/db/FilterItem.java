/*
 * Holds one key column name, fixed at construction, for Filter's key list.
 */
package app.db;

/** One key column of a table. */
public final class FilterItem {
    public final String key;

    public FilterItem(String key) {
        this.key = key;
    }
}
