/*
 * A mutable value holder with public fields. The no-argument constructor leaves all three at 0;
 * the other sets them in lightness, saturation, hue order.
 */
package unnamed;

/**
 * A CIE LCh colour: lightness, saturation (the chroma, sqrt(a*a + b*b)) and hue in degrees; see
 * ColorUtils.labToLch and lchToLab.
 */
public class HslColor2 {
    public double lightness;
    public double saturation;
    public double hue;

    public HslColor2() {
    }

    public HslColor2(double lightness, double saturation, double hue) {
        this.lightness = lightness;
        this.saturation = saturation;
        this.hue = hue;
    }
}
