/*
 * SQLiteOpenHelper whose create and upgrade steps are driven by the tables list. Each element is a
 * Filter that supplies its table name and its CREATE TABLE text.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** Creates the tables that the subclass lists; a new version drops and creates them again. */
public abstract class DatabaseHelperBase extends SQLiteOpenHelper {
    /**
     * Raw list that a subclass must fill with Filter objects before the database is first opened.
     * onCreate and onUpgrade iterate it and cast every element, so a null list or a non-Filter
     * element throws.
     */
    public ArrayList tables;

    public DatabaseHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Object t : tables) {
            db.execSQL(((Filter) t).createSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Object t : tables) {
            // IF EXISTS lets a table added in a newer version be dropped without error before
            // onCreate builds it. Upgrading keeps no rows.
            db.execSQL("DROP TABLE IF EXISTS " + ((Filter) t).table);
        }
        onCreate(db);
    }
}
