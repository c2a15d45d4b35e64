/*
 * Picasso calls transform with the loaded bitmap and caches the output under key(). The border
 * width therefore enters both the drawing and the cache key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that frames the image in a white border of the given width in pixels,
 * like a printed photo.
 */
public class BorderTransformation implements Transformation {
    public final int borderWidth;

    public BorderTransformation(int borderWidth) {
        // A negative width becomes 0, which keeps the new bitmap at least as large as the source.
        this.borderWidth = Math.max(borderWidth, 0);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A width of 10 on a 100x80 image gives a 120x100 bitmap with the image drawn at (10,10),
        // leaving 10 white pixels on each side.
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * borderWidth,
                source.getHeight() + 2 * borderWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, borderWidth, borderWidth, null);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "border(" + borderWidth + ")";
    }
}
