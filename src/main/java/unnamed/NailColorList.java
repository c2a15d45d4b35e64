/*
 * Holds a mutable list of swatch colours; the getter hands out that same list object, so callers
 * fill and read it in place.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;
import java.util.List;

/**
 * The swatch colours offered together in the nail colour grid.
 */
public class NailColorList {
    public final List<SwatchColor> swatchColors = new ArrayList<SwatchColor>();

    public List<SwatchColor> getSwatchColors() {
        return swatchColors;
    }
}
