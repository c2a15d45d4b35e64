package unnamed;

/**
 * Stand-in for the Play services Tasks Continuation: runs on the completed task and returns the
 * next task.
 */
public interface ResultCallback {

    Object apply(TaskResult result) throws Exception;
}
