package unnamed;

/**
 * Stand-in for the Play services Tasks OnCompleteListener: told when a task completes.
 */
public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
