/*
 * Picasso calls transform and caches its result under key(), so both the colour and the mode
 * appear in the key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that blends one solid colour into the image with a Porter-Duff mode:
 * DST_OVER puts the colour behind the image (it shows through transparent pixels), MULTIPLY tints
 * the image with it.
 */
public class ColorTintTransformation implements Transformation {
    public final int color;
    public final PorterDuff.Mode mode;

    public ColorTintTransformation(int color, PorterDuff.Mode mode) {
        this.color = color;
        this.mode = mode;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A mutable ARGB_8888 copy is needed because a Canvas only draws into a mutable bitmap.
        // The copy also has an alpha channel for DST_OVER.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color, mode);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // For example, opaque red with MULTIPLY gives "tint(ffff0000,MULTIPLY)".
        return "tint(" + Integer.toHexString(color) + "," + mode + ")";
    }
}
