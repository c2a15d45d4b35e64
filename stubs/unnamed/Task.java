package unnamed;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play services Tasks API (com.google.android.gms.tasks.Task, shrunk here): the
 * outcome of an asynchronous job. TaskResult is the one implementation.
 */
public abstract class Task<T> {

    public abstract boolean isCanceled();

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    /**
     * Runs the callback on the executor once this task completes (Tasks' continueWithTask). The
     * returned task completes as the task that the callback returns, or with the callback's
     * exception.
     */
    public abstract Task execute(Executor executor, ResultCallback callback);
}
