package unnamed;

/**
 * A CIE XYZ colour scaled so that the reference white has Y = 100 (see ColorUtils.whitePoint).
 */
public class XyzColor {
    public double x;
    public double y;
    public double z;

    public XyzColor(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
