/*
 * A plain record: the type is fixed at construction, and the pixel list starts empty for the
 * caller to fill with MagicPaintRequest entries.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One step of the painting history of a photo (Photo.actions): the pixels it changed, each with
 * the mask value it had. type 0 paints, type 1 erases.
 */
public class Action {
    public int type;
    public ArrayList<MagicPaintRequest> pixels;

    public Action(int type) {
        this.type = type;
        this.pixels = new ArrayList<MagicPaintRequest>();
    }
}
