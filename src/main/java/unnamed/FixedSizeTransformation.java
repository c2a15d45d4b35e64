/*
 * Shrinks oversized bitmaps during loading. The resize itself is delegated to
 * BitmapUtils.scaleToFit, and this class handles the source bitmap's lifetime.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image so that its longest side is at most maxSide,
 * keeping its aspect ratio. A maxSide of 0 or less, or an image that already fits, is kept.
 */
public class FixedSizeTransformation implements Transformation {
    public final int maxSide;

    public FixedSizeTransformation(int maxSide) {
        this.maxSide = maxSide;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (maxSide <= 0 || (source.getWidth() <= maxSide && source.getHeight() <= maxSide)) {
            return source;
        }
        Bitmap result = BitmapUtils.scaleToFit(source, maxSide, maxSide);
        // scaleToFit may hand back the same bitmap; recycling it then would destroy the image
        // being returned.
        if (result != source) {
            // Picasso wants the source recycled when another bitmap is returned
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The image loader caches by this key, so each maxSide value gets its own cache entry.
        return "fixedSize(" + maxSide + ")";
    }
}
