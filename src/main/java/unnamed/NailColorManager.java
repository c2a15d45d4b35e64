/*
 * A single shared instance builds a new NailColorList on every call and copies into it all colours
 * of the given colour's page. Changing the returned list therefore never changes the page's own
 * list.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.SwatchColor;

/**
 * Gives the nail colour list of a swatch colour: the colours of the page it belongs to.
 */
public class NailColorManager {

    public static final NailColorManager INSTANCE = new NailColorManager();

    public static NailColorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new list, so two callers never share a result.
     */
    public NailColorList createEmptyList() {
        return new NailColorList();
    }

    /**
     * A null colour, or one without a page, gives an empty list.
     */
    public NailColorList getListFor(SwatchColor swatchColor) {
        NailColorList list = createEmptyList();
        if (swatchColor != null && swatchColor.getPage() != null) {
            list.getSwatchColors().addAll(swatchColor.getPage().getSwatchColors());
        }
        return list;
    }
}
