/*
 * Paints a bitmap texture, repeated in both directions, as a rounded rectangle whose size is fixed
 * from a cell rectangle when the drawable is built. Alpha and colour filter changes go straight to
 * the single paint, so a tint applies to the shaded texture on the next draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Tiles a texture over a cell of the given size, with rounded corners of the given radius. A
 * colour filter set on it tints the texture (ColorSampleRenderer uses DST_OVER and MULTIPLY).
 * It is not a BitmapDrawable, so BitmapUtils.fromDrawable draws it with its filter.
 */
public class TextureDrawable extends Drawable {
    /**
     * Public and used by every draw. Its shader holds the texture, and setAlpha and setColorFilter
     * change it in place.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float cornerRadius;

    public TextureDrawable(Bitmap texture, RectF cell, float cornerRadius) {
        this.cornerRadius = cornerRadius;
        paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Bounds start at the origin, so the cell gives only its size. Rounding turns a 10.4 by
        // 20.6 cell into 10 by 21.
        setBounds(0, 0, Math.round(cell.width()), Math.round(cell.height()));
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is rebuilt from the current bounds on each draw, so a later setBounds
        // resizes the shape. The repeat shader stays anchored at the canvas origin, not at the
        // bounds.
        canvas.drawRoundRect(new RectF(getBounds()), cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the rounded corners leave transparent pixels whatever the
        // texture holds.
        return PixelFormat.TRANSLUCENT;
    }
}
