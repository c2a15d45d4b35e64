package unnamed;

/**
 * Stand-in for the Play services Tasks success-listener holder: the listener that a successful
 * task's result goes to, and the lock it is read under.
 */
public final class ResultOwner {
    public final Object lock = new Object();
    public Listener listener;

    /** The success listener (Tasks' OnSuccessListener). */
    public interface Listener {
        void onResult(Object result);
    }

    public ResultOwner(Listener listener) {
        this.listener = listener;
    }

    public static Object getLock(ResultOwner owner) {
        return owner.lock;
    }

    public static Listener getListener(ResultOwner owner) {
        return owner.listener;
    }
}
