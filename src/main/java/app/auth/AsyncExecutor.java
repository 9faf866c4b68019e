/*
 * Submits callables to one process-wide cached thread pool, which starts threads as needed and
 * reuses idle ones; each caller gets a Future back.
 */
package app.auth;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the SDK's work off the caller's thread.
 */
public class AsyncExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
