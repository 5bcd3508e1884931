/*
 * Holds a lock field and checks whether the calling thread is the main looper's thread.
 */
package app.executor;

import android.os.Looper;

import app.tasks.AppUtil;

import java.util.concurrent.Executors;

public final class DefaultTaskExecutor extends AppUtil {
    public Object lock;

    {
        // the created pool is not kept
        Executors.newFixedThreadPool(4, new TaskThreadFactory());
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
