package app.data;

import android.database.Cursor;

/** Reads the current row of a cursor by column index or name; NULL or a missing column gives the default. */
public final class CursorReader {
    public final Cursor cursor;

    public CursorReader(int kind, Cursor cursor) {
        this.cursor = cursor;
    }

    public final int getInt(int column, int value) {
        return column < 0 || cursor.isNull(column) ? value : cursor.getInt(column);
    }

    public final int getInt(String name, int value) {
        return getInt(name == null ? -1 : cursor.getColumnIndex(name), value);
    }

    public final String getString(int column) {
        return column < 0 || cursor.isNull(column) ? "" : cursor.getString(column);
    }

    public final String getString(String name) {
        return getString(name == null ? -1 : cursor.getColumnIndex(name));
    }

    public final int readInt(int column, int value) {
        return getInt(column, value);
    }

    public final String readString(int column) {
        return getString(column);
    }
}
