package unnamed;

/**
 * Stand-in for android-maps-utils' geometry Point: an x and a y.
 */
public class LegacyPointBase {
    public final double x;
    public final double y;

    public LegacyPointBase(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
