/*
 * Adapts an Android Handler to the Executor interface by posting each command to the handler's
 * looper.
 */
package app.util2;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Handler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (handler.post(command)) {
            return;
        }
        // post returns false when the looper is quitting. Throwing here follows the Executor
        // contract instead of silently dropping the task.
        throw new RejectedExecutionException(handler + " is shutting down");
    }
}
