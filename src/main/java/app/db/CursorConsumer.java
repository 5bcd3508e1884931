/*
 * A single-method callback that hands a query's Cursor to the code that reads it.
 */
package app.db;

import android.database.Cursor;

/** Receives the cursor of a query that QuizDatabase.consumeQuery runs. */
public interface CursorConsumer {
    void accept(Cursor cursor);
}
