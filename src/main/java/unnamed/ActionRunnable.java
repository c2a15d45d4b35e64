package unnamed;

/**
 * Runnable which hands a callback to its owner, between a begin and an end call on that owner.
 */
public final class ActionRunnable implements Runnable {

  public final TaskOwner owner;
  public final Runnable callback;

  /**
   * Constructor
   *
   * @param managingService     service which created this runnable, not kept
   * @param monitor             owner which will run the callback
   * @param monitoredCallback   callback to run
   */
  public ActionRunnable(final ServiceOwner managingService, final TaskOwner monitor, final Runnable monitoredCallback) {
    // The managing service is not stored.
    owner = monitor;
    callback = monitoredCallback;
  }

  @Override
  public final void run() {
    // The callback runs between begin and end; if execute throws, end is not called.
    owner.begin();
    owner.execute(callback);
    owner.end();
  }
}
