package unnamed;

/**
 * Task that disconnects the client belonging to the owning callback.
 *
 */

public final class DisconnectTask implements Runnable {

    public final ReadyCallback owner;

    public DisconnectTask(final ReadyCallback client) {
        owner = client;
    }

    @Override
    public final void run() {
        // The client is looked up for the callback's owner when the task runs, not when it is
        // created.
        ClientProvider.DEFAULT.getClient(owner.connection).disconnect();

    }
}
