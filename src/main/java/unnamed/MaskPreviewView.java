/*
 * Holds the latest capture bitmap and a point within it; setPreview also sets the zoom, while
 * updatePreview only swaps the bitmap and point. The view owns each bitmap it is given: the
 * previous one is recycled when replaced, and the current one when the view leaves its window.
 * onDraw clips to a circle, centres the point and scales around it, then draws the outline and
 * cross.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * The painting screen's magnifier bubble: a round view showing the captured painting around a
 * point (the finger's), enlarged by a scale, with a cross on the point.
 */
public class MaskPreviewView extends View {

    public Bitmap preview;
    /**
     * Values are copied out of the caller's array, so later changes to that array don't move the
     * preview.
     */
    public float[] position = new float[2];
    public float scale = 2.0F;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Path clip = new Path();
    public RectF rect = new RectF();

    public MaskPreviewView(Context context) {
        super(context);
    }

    /**
     * @param bitmap   the capture of the painting view
     * @param position the point to show, in the capture's pixels
     * @param scale    the enlargement
     */
    public void setPreview(Bitmap bitmap, float[] position, float scale) {
        this.scale = scale;
        updatePreview(bitmap, position);
    }

    public void updatePreview(Bitmap bitmap, float[] position) {
        // Passing the same bitmap again must not recycle it, because it is about to be drawn.
        if (preview != null && preview != bitmap && !preview.isRecycled()) {
            preview.recycle();
        }
        preview = bitmap;
        this.position[0] = position[0];
        this.position[1] = position[1];
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (preview != null && !preview.isRecycled()) {
            preview.recycle();
        }
        preview = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is zero, so radius is 0 and nothing is drawn.
        float radius = Math.min(w, h) / 2.0F;
        if (radius <= 0) {
            return;
        }
        canvas.save();
        clip.reset();
        clip.addCircle(w / 2.0F, h / 2.0F, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawColor(android.graphics.Color.WHITE);
        if (preview != null && !preview.isRecycled()) {
            // The order matters: move the origin to the centre, scale, then shift by the point, so
            // the point lands on the centre. For example, with scale 2, point (100,50) and an
            // 80x80 view, pixel (100,50) draws at (40,40) and pixel (110,50) at (60,40).
            canvas.translate(w / 2.0F, h / 2.0F);
            canvas.scale(scale, scale);
            canvas.translate(-position[0], -position[1]);
            canvas.drawBitmap(preview, 0, 0, paint);
        }
        // Restoring drops the clip and the transform, so the outline and cross are drawn in view
        // coordinates.
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F);
        paint.setColor(android.graphics.Color.DKGRAY);
        // The oval is inset by 1 pixel so the 2-pixel stroke isn't cut off at the view edge.
        rect.set(1, 1, w - 1, h - 1);
        canvas.drawOval(rect, paint);
        float cross = radius / 6.0F;
        canvas.drawLine(w / 2.0F - cross, h / 2.0F, w / 2.0F + cross, h / 2.0F, paint);
        canvas.drawLine(w / 2.0F, h / 2.0F - cross, w / 2.0F, h / 2.0F + cross, paint);
        // The shared paint is set back to FILL, so the next bitmap draw doesn't use the stroke
        // style.
        paint.setStyle(Paint.Style.FILL);
    }
}
