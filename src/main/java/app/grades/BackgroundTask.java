/*
 * Subclasses supply doInBackground and onPostExecute, and execute wraps the task and its parameter
 * in an AsyncTaskRunnable and submits it to a shared thread pool. A Handler bound to the main
 * looper is kept alongside it.
 */
package app.grades;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {
    /**
     * This one cached pool is shared by every task of every subclass, so idle threads are reused
     * and new ones are created on demand.
     */
    public static final ExecutorService executor =
            Executors.newCachedThreadPool();

    public static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    public abstract void onPostExecute(Object result);

    public abstract Object doInBackground(Object parameter);

    public void onProgress(float progr) {}

    public final void execute(Object bkgrWorkParam) {
        AsyncTaskRunnable task = new AsyncTaskRunnable(this, bkgrWorkParam, 0);
        executor.execute(task);
    }
}
