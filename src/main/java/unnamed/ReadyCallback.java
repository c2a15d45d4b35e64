package unnamed;

public final class ReadyCallback implements ServiceClient.ReadyCallbacks {
    public final ApiManager.ClientConnection connection;

    public ReadyCallback(ApiManager.ClientConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onReady() {
        // Posts a DisconnectTask to the handler for connection.this$0 instead of running it
        // inline.
        ApiManager.getHandler(this.connection.this$0).post(new DisconnectTask(this));
    }
}
