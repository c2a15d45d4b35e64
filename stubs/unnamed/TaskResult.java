/*
 * Holds a job's outcome under one lock, completes once through finish, and passes completion to
 * listeners and to the task that execute chains.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Play services Tasks implementation (the library's task class behind Task):
 * holds the result or the exception once set, and runs the listeners waiting for completion.
 */
public class TaskResult<T> extends Task<T> {
    public final Object lock = new Object();
    public final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();
    public boolean complete;
    public boolean canceled;
    public T result;
    public Exception exception;

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public T getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            // A canceled task falls through and returns null here, where Play services throws
            // CancellationException.
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public void setResult(T value) {
        finish(value, null, false);
    }

    public void setException(Exception e) {
        finish(null, e, false);
    }

    public void cancel() {
        finish(null, null, true);
    }

    public void finish(T value, Exception e, boolean cancel) {
        List<OnCompleteListener<T>> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
            toRun = new ArrayList<OnCompleteListener<T>>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toRun) {
            listener.onComplete(this);
        }
    }

    /** Calls the listener at once when the task is complete, else when it completes. */
    public void addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        // Listeners run on the completing thread, or at once on the caller's, where Play services
        // calls them on the main thread.
        listener.onComplete(this);
    }

    @Override
    public Task execute(final Executor executor, final ResultCallback callback) {
        final TaskResult<Object> next = new TaskResult<Object>();
        addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(final Task<T> task) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Object returned;
                        try {
                            returned = callback.apply(TaskResult.this);
                        } catch (Exception e) {
                            next.setException(e);
                            return;
                        }
                        if (!(returned instanceof TaskResult)) {
                            next.setException(new NullPointerException("Continuation returned no task"));
                            return;
                        }
                        ((TaskResult<Object>) returned).addOnCompleteListener(new OnCompleteListener<Object>() {
                            @Override
                            public void onComplete(Task<Object> done) {
                                next.finish(done.isSuccessful() ? done.getResult() : null, done.getException(), done.isCanceled());
                            }
                        });
                    }
                });
            }
        });
        return next;
    }
}
