/*
 * Pairs a swatch colour with a precomputed distance so that a list of these pairs sorts by
 * distance.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.SwatchColor;

/**
 * A swatch colour paired with its distance to a searched colour; sorts nearest first.
 */
public class ColorDistance implements Comparable<ColorDistance> {
    public SwatchColor color;
    public double distance;

    public ColorDistance(SwatchColor color, double distance) {
        this.color = color;
        this.distance = distance;
    }

    @Override
    public int compareTo(ColorDistance other) {
        // Double.compare orders the pairs ascending and places NaN after every number.
        return Double.compare(distance, other.distance);
    }
}
