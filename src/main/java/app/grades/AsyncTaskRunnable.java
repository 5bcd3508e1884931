/*
 * Runs a BackgroundTask in two steps. In mode 0 it calls doInBackground on the current thread and
 * posts a mode 1 runnable with the result to the task's main handler. That runnable then passes
 * the result to onPostExecute.
 */
package app.grades;

public final class AsyncTaskRunnable implements Runnable {
    public final int mode;
    public final BackgroundTask owner;
    public final Object payload;

    public AsyncTaskRunnable(BackgroundTask owner, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Object result = owner.doInBackground(payload);
                BackgroundTask.mainHandler.post(new AsyncTaskRunnable(owner, result, 1));
                break;
            default:
                owner.onPostExecute(payload);
        }

    }
}
