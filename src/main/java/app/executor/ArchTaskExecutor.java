package app.executor;

import app.tasks.AppUtil;

public final class ArchTaskExecutor extends AppUtil {
    public static volatile ArchTaskExecutor instance;

    public final DefaultTaskExecutor defaultExecutor = new DefaultTaskExecutor();

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        // The volatile field lets this unlocked read see only a fully built instance.
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            // Checked again under the lock so two racing threads never create two instances.
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }
}
