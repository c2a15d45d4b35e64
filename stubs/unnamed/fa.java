package unnamed;

/**
 * Stand-in for the Play services GoogleApiClient ConnectionCallbacks under the app's shrunk name
 * (no callback is called here).
 */
public interface fa {
}
