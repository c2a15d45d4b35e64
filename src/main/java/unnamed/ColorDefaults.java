/*
 * Hands out a fresh starting colour for a new sample by delegating to Color.createDefault.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.Color;

/**
 * The colour a new colour sample starts with.
 */
public class ColorDefaults {
    public static Color create() {
        return Color.createDefault();
    }
}
