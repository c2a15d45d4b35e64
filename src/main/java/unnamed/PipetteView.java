/*
 * All mapping goes through imageToParentMatrix, which combines an ImageView's image matrix and
 * padding with the offset between the target and this view's parent in the window.
 * imageToViewPosition maps forwards with it and getPositionInImage inverts it. cropAtPosition then
 * rescales that point from drawable size to bitmap size and cuts a CROP_SIZE square around it.
 * Touches move the view with setX and setY, and onDraw draws the ring and stem in white, or red
 * when static, with a thin black edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The nano image pipette: a ring with a stem below it, laid over the captured image (the target
 * view). While it is dragged the finger holds the stem's foot, at the bottom centre of the view,
 * and the ring's centre, 4/13 of the height from the top, is the picked point; a static pipette
 * only marks a point. Positions are converted between the target's image pixels and the
 * coordinates of the layout that holds this view.
 */
public class PipetteView extends View {

    /** Where the picked point sits, as a part of the view's height from the top. */
    public static final float POINT_Y = 4.0F / 13.0F;
    /** Size of the square that cropAtPosition averages, in image pixels. */
    public static final int CROP_SIZE = 5;

    /**
     * With no target, imageToParentMatrix is the identity.
     */
    public View targetView;
    public boolean isStatic;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PipetteView(Context context) {
        super(context);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
        invalidate();
    }

    /**
     * Before layout getWidth is 0, so the width from the layout params is used; MATCH_PARENT or
     * WRAP_CONTENT, both negative, become 0.
     */
    public int viewWidth() {
        if (getWidth() > 0 || getLayoutParams() == null) {
            return getWidth();
        }
        return Math.max(0, getLayoutParams().width);
    }

    public int viewHeight() {
        if (getHeight() > 0 || getLayoutParams() == null) {
            return getHeight();
        }
        return Math.max(0, getLayoutParams().height);
    }

    /**
     * Maps from the target view's image pixels to the coordinates of this view's parent: the
     * target's offset in the parent and the image matrix of an ImageView.
     */
    public Matrix imageToParentMatrix() {
        Matrix matrix = new Matrix();
        if (targetView == null) {
            return matrix;
        }
        // The image matrix maps drawable pixels into the view's content area, so the padding is
        // added after it to reach the view's own coordinates.
        if (targetView instanceof ImageView) {
            ImageView imageView = (ImageView) targetView;
            matrix.set(imageView.getImageMatrix());
            matrix.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
        }
        int[] target = new int[2];
        targetView.getLocationInWindow(target);
        int[] parent = new int[2];
        // If the parent is not a View, its location stays (0, 0) and the offset is in window
        // coordinates.
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationInWindow(parent);
        }
        // Example: a target at window (0, 100) and a parent at (0, 40) add (0, 60).
        matrix.postTranslate(target[0] - parent[0], target[1] - parent[1]);
        return matrix;
    }

    /**
     * @return the view position (x, y) at which the bottom centre of this view lies on the image
     * point: a pipette held there by the finger, or, moved down by 9/13 of its height, a pipette
     * whose ring marks the point
     */
    public float[] imageToViewPosition(float x, float y) {
        float[] point = {x, y};
        imageToParentMatrix().mapPoints(point);
        // Example: an image point that maps to parent (200, 300), with a 60x130 view, gives (170,
        // 170). Adding 90, which is 9/13 of 130, gives y = 260, and the ring centre at 260 + 40
        // then lies on 300.
        return new float[]{point[0] - viewWidth() / 2.0F, point[1] - viewHeight()};
    }

    /**
     * @return the image point under the ring's centre
     */
    public float[] getPositionInImage() {
        // Ring centre in parent coordinates: a view at (170, 260) sized 60x130 gives (200, 300).
        float[] point = {getX() + viewWidth() / 2.0F, getY() + viewHeight() * POINT_Y};
        Matrix inverse = new Matrix();
        // When the matrix cannot be inverted, for instance an image scaled to zero, invert returns
        // false and leaves inverse as the identity, so the point stays in parent coordinates.
        imageToParentMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    /**
     * @return the square of the image under the ring's centre, or null when the point is off the
     * image
     */
    public Bitmap cropAtPosition(Bitmap image) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        float[] pos = getPositionInImage();
        int width = image.getWidth();
        int height = image.getHeight();
        // the image view may show the bitmap scaled from its drawable's size
        if (targetView instanceof ImageView) {
            Drawable drawable = ((ImageView) targetView).getDrawable();
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                // Example: a drawable 1000 pixels wide shown from a bitmap 2000 pixels wide turns
                // x = 150 into 300.
                pos[0] = pos[0] * width / drawable.getIntrinsicWidth();
                pos[1] = pos[1] * height / drawable.getIntrinsicHeight();
            }
        }
        // The casts truncate toward zero, so a point such as -0.5 becomes 0 and still counts as on
        // the image.
        int cx = (int) pos[0];
        int cy = (int) pos[1];
        if (cx < 0 || cy < 0 || cx >= width || cy >= height) {
            return null;
        }
        // The square is clamped at the borders and shrinks there: cx = 1 gives left 0 and right 4,
        // a width of 4, and cx = width - 1 gives a width of 3. It is never empty because cx and cy
        // are already inside the image.
        int left = Math.max(0, cx - CROP_SIZE / 2);
        int top = Math.max(0, cy - CROP_SIZE / 2);
        int right = Math.min(width, cx + CROP_SIZE / 2 + 1);
        int bottom = Math.min(height, cy + CROP_SIZE / 2 + 1);
        return Bitmap.createBitmap(image, left, top, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A static pipette returns false, so touches pass on to the views below it.
        if (isStatic) {
            return false;
        }
        // the event comes in the coordinates of the parent layout; the finger holds the stem's foot
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The finger position becomes the bottom centre of the view, the same placement
                // that imageToViewPosition computes.
                setX(event.getX() - viewWidth() / 2.0F);
                setY(event.getY() - viewHeight());
                invalidate();
                return true;
            // Other actions, such as cancel, are consumed without moving the pipette.
            default:
                return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2.0F;
        float cy = h * POINT_Y;
        // The radius is 90% of the smaller of half the width and the ring centre's height. A
        // 60x130 view gives min(30, 40) * 0.9 = 27 and a stroke of max(2, 5.4) = 5.4.
        float radius = Math.min(w / 2.0F, cy) * 0.9F;
        float stroke = Math.max(2.0F, radius / 5.0F);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(isStatic ? android.graphics.Color.RED : android.graphics.Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        // The stem runs from the ring's bottom to the view's bottom edge, the point the finger
        // holds.
        canvas.drawLine(cx, cy + radius, cx, h, paint);
        paint.setStrokeWidth(1.0F);
        paint.setColor(android.graphics.Color.BLACK);
        // The 1-pixel black circle traces the ring's outer edge, and the point marks the picked
        // pixel.
        canvas.drawCircle(cx, cy, radius + stroke / 2.0F, paint);
        canvas.drawPoint(cx, cy, paint);
    }
}
