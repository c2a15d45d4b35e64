package unnamed;

/**
 * Stand-in for the Play services Tasks failure runnable: hands the failed task's exception to the
 * CompletionTask's listener, under its lock, unless the listener has been cleared.
 */
public final class TaskRunnable implements Runnable {
    public final CompletionTask owner;
    public final Task task;

    public TaskRunnable(CompletionTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.setException(task.getException());
            }
        }
    }
}
