/*
 * A mutable record with public fields. Every constructor starts with level 0 and interior true; an
 * omitted position or mask value defaults to 0.
 */
package unnamed;

/**
 * One pixel of a painting operation: its index in the image buffer (y * width + x), the mask
 * value it had or gets, the grow round (level) that reached it, and whether all its neighbours
 * passed the colour test (interior).
 */
public class MagicPaintRequest {
    public int position;
    public int maskValue;
    public int level;
    public boolean interior;

    public MagicPaintRequest() {
        this(0, 0);
    }

    public MagicPaintRequest(int position) {
        this(position, 0);
    }

    public MagicPaintRequest(int position, int maskValue) {
        this.position = position;
        this.maskValue = maskValue;
        this.level = 0;
        this.interior = true;
    }
}
