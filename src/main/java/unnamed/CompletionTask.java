package unnamed;

import java.util.concurrent.Executor;

/**
 * Hands a task that has failed, and was not canceled, to the listener on the given executor,
 * unless the listener has been cleared.
 */
public final class CompletionTask<TResult> implements OnCompleteListener<TResult> {
    public final Executor executor;
    public final Object lock = new Object();
    public TaskCompletionSource listener;

    public CompletionTask(Executor executor, TaskCompletionSource tcs) {
        this.executor = executor;
        listener = tcs;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Only tasks that failed, and were not canceled, are handed on.
        if (!task.isSuccessful() && !task.isCanceled()) {
            // Only the null check on listener is made under the lock; the executor is called after
            // the lock is released.
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }
            executor.execute(new TaskRunnable(this, task));
        }
    }
}
