/*
 * Holds an sRGB colour as three doubles and turns it into an Android colour int, a hex string or
 * locale-formatted text. Every one of those outputs rounds each channel to the nearest integer and
 * passes it through ColorMath.clampChannel, while toArray and toString give the raw doubles.
 */
package unnamed;

import android.content.res.Resources;

/**
 * An sRGB colour with channels in 0..255, kept as doubles so that conversions lose nothing.
 */
public class RgbColor {
    public double red;
    public double green;
    public double blue;

    public RgbColor() {
    }

    public RgbColor(int color) {
        // Unpacks the channels of a packed colour int; its alpha is dropped.
        this(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
    }

    public RgbColor(double red, double green, double blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public RgbColor(double[] values) {
        // Reads only the first three entries, so an array shorter than three throws
        // ArrayIndexOutOfBoundsException.
        this(values[0], values[1], values[2]);
    }

    public double[] toArray() {
        return new double[]{red, green, blue};
    }

    public int toColorInt() {
        return android.graphics.Color.rgb(channel(red), channel(green), channel(blue));
    }

    public String toHex() {
        return String.format("#%02X%02X%02X", channel(red), channel(green), channel(blue));
    }

    public String format(Resources res) {
        return String.format(res.getConfiguration().locale, "R %d G %d B %d", channel(red), channel(green), channel(blue));
    }

    private static int channel(double value) {
        return ColorMath.clampChannel((int) Math.round(value));
    }

    @Override
    public String toString() {
        return "RGB(" + red + ", " + green + ", " + blue + ")";
    }
}
