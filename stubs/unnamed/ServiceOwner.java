package unnamed;

/**
 * Stand-in for the Play services measurement service that creates ActionRunnable (analytics is
 * not rebuilt): only the type is used.
 */
public class ServiceOwner {
}
