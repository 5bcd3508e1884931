/*
 * Wraps a Cursor's current row so callers get a fallback value instead of an error or a null when
 * a column is absent or NULL. Name lookups resolve the index and then go through the index
 * overloads.
 */
package app.data;

import android.database.Cursor;

/** Reads the current row of a cursor by column index or name; NULL or a missing column gives the default. */
public final class CursorReader {
    public final Cursor cursor;

    /**
     * kind is neither stored nor read.
     */
    public CursorReader(int kind, Cursor cursor) {
        this.cursor = cursor;
    }

    public final int getInt(int column, int value) {
        // getColumnIndex gives -1 for an unknown name, so the check for a negative index covers
        // missing columns. isNull is tested before getInt, so a NULL yields the caller's default.
        return column < 0 || cursor.isNull(column) ? value : cursor.getInt(column);
    }

    public final int getInt(String name, int value) {
        return getInt(name == null ? -1 : cursor.getColumnIndex(name), value);
    }

    public final String getString(int column) {
        // The fallback here is "", not a caller-chosen default as in the numeric readers.
        return column < 0 || cursor.isNull(column) ? "" : cursor.getString(column);
    }

    public final String getString(String name) {
        return getString(name == null ? -1 : cursor.getColumnIndex(name));
    }

    public final long getLong(int column, long value) {
        return column < 0 || cursor.isNull(column) ? value : cursor.getLong(column);
    }

    /** The number in the named column as text with at most two decimals; NULL or missing gives "". */
    public final String getNumberText(String name) {
        int column = name == null ? -1 : cursor.getColumnIndex(name);
        if (column < 0 || cursor.isNull(column)) {
            return "";
        }
        // The formatter uses the device locale with grouping, and at most two decimals. For
        // example, in an English locale 3.14159 gives "3.14", 2.0 gives "2" and 1234.5 gives
        // "1,234.5".
        java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(cursor.getDouble(column));
    }

    /**
     * Same as getInt(int, int).
     */
    public final int readInt(int column, int value) {
        return getInt(column, value);
    }

    /**
     * Same as getString(int).
     */
    public final String readString(int column) {
        return getString(column);
    }
}
