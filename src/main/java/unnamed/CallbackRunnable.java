/*
 * Delivers a stored task result to the owner's listener. It checks for the listener and calls it
 * while holding the owner's lock, so the listener cannot change between the check and the call.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final ResultOwner owner;
    public final TaskResult result;

    public CallbackRunnable(ResultOwner owner, TaskResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (ResultOwner.getLock(this.owner)) {
            if (ResultOwner.getListener(this.owner) != null) {
                ResultOwner.getListener(this.owner).onResult(this.result.getResult());
            }
        }
    }
}
