/*
 * Passes a list of rows to a callback when run, so a result built on a worker thread can be
 * delivered by posting this object to a handler; every mode value makes the same onResult call.
 */
package app.grades;

public final class ListCallbackRunner implements Runnable {
    public final int mode;
    public final Callback callback;
    public final CursorRowList rows;
    public ListCallbackRunner(Callback callback, CursorRowList rows, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.rows = rows;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                callback.onResult(rows);
                break;
            case 1:
                callback.onResult(rows);
                break;
            default:
                callback.onResult(rows);
                break;
        }
    }
}
