package unnamed;

/**
 * Stand-in for the Play services lookup of a connection's API client: DEFAULT gives the client
 * that the connection holds.
 */
public class ClientProvider {
    public static final ClientProvider DEFAULT = new ClientProvider();

    public Api.Client getClient(ApiManager.ClientConnection connection) {
        return connection.client;
    }
}
