/*
 * Plain data holder with public mutable fields set by the constructor. The constructor checks no
 * ranges, so values outside 0..255 pass through unchanged.
 */
package unnamed;

/**
 * The mean colour of one segment of an image (channels 0..255), the number of pixels it covers
 * and the image position it was taken at (0,0 when it stands for a whole segment).
 */
public class ColorSegment {
    public double red;
    public double green;
    public double blue;
    public double pixelCount;
    public float x;
    public float y;

    public ColorSegment(double red, double green, double blue, double pixelCount, float x, float y) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.pixelCount = pixelCount;
        this.x = x;
        this.y = y;
    }
}
