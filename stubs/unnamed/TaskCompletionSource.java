package unnamed;

/**
 * Stand-in for the Play services Tasks TaskCompletionSource: the producer side of a task; a
 * failure handed to it fails its task.
 */
public class TaskCompletionSource<T> {
    public final TaskResult<T> task = new TaskResult<T>();

    public void setException(Exception e) {
        task.setException(e);
    }
}
