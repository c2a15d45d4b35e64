/*
 * A plain mutable holder for three colour components; the default constructor leaves all three at
 * 0.
 */
package unnamed;

/**
 * A colour as hue (degrees), saturation and lightness (both 0..1); see ColorUtils.rgbToHsl.
 */
public class HslColor {
    public double hue;
    public double saturation;
    public double lightness;

    public HslColor() {
    }
}
