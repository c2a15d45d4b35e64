package unnamed;

/**
 * Stand-in for the Play services OnConnectionFailedListener under a second name: the same
 * interface as ga.
 */
public interface ConnectionFailureHandler extends ga {
}
