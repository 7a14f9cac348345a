/*
 * Runs tasks on one shared cached thread pool, which is created on first use and then reused for
 * every later call.
 */
package app.util2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRunner {
    /**
     * volatile lets threads that skip the lock see a fully built executor once another thread has
     * assigned it.
     */
    private static volatile ExecutorService executor;

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    private static ExecutorService getExecutor() {
        Class<AsyncRunner> clazz = AsyncRunner.class;
        // The second null check inside the lock stops two callers that arrive at the same time
        // from each building a pool.
        if (executor == null) {
            synchronized (clazz) {
                if (executor == null) {
                    synchronized (clazz) {
                        executor = Executors.newCachedThreadPool();
                    }
                }
            }
        }
        return executor;
    }
}
