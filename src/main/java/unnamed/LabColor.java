/*
 * A mutable Lab value that converts to and from a three-element array in L, a, b order. It also
 * gives a display string and a debugging string.
 */
package unnamed;

import android.content.res.Resources;

/**
 * A CIELAB colour: lightness 0..100, a (green to red) and b (blue to yellow).
 */
public class LabColor {
    public double lightness;
    public double a;
    public double b;

    public LabColor() {
    }

    public LabColor(double lightness, double a, double b) {
        this.lightness = lightness;
        this.a = a;
        this.b = b;
    }

    /**
     * Reads only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public LabColor(double[] values) {
        this(values[0], values[1], values[2]);
    }

    public double[] toArray() {
        return new double[]{lightness, a, b};
    }

    public String format(Resources res) {
        // Uses the configuration's locale, so the decimal separator follows the user's language,
        // for example "L 53.2" or "L 53,2".
        return String.format(res.getConfiguration().locale, "L %.1f a %.1f b %.1f", lightness, a, b);
    }

    @Override
    public String toString() {
        return "Lab(" + lightness + ", " + a + ", " + b + ")";
    }
}
