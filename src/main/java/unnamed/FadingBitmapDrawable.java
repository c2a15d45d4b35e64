/*
 * Draws a Picasso-loaded bitmap that fades in over its previous drawable during the first 200 ms,
 * unless it came from the memory cache. draw() computes the fade fraction from the uptime clock,
 * painting the placeholder underneath and the bitmap at a scaled alpha. Alpha, bounds and color
 * filter changes go to both the placeholder and the bitmap. In debug mode a corner triangle shows
 * the load source.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public final class FadingBitmapDrawable extends BitmapDrawable {
	private static final int FADE_DURATION = 200; //ms
	public static final Paint DEBUG_PAINT = new Paint();

	public final Picasso.LoadedFrom loadedFrom;
	public final boolean debug;
	public final float density;

	public long startTimeMillis;
	public boolean animating;
	public Drawable placeholder;
	public int alpha = 0xFF;

	public FadingBitmapDrawable(Context context, Bitmap bitmap, Drawable placeholder, Picasso.LoadedFrom loadedFrom,
			boolean noFadeIn, boolean debug) {
		super(context.getResources(), bitmap);

		this.debug = debug;
		this.density = context.getResources().getDisplayMetrics().density;

		this.loadedFrom = loadedFrom;

		// Only a fading drawable keeps the placeholder; otherwise animating stays false and draw()
		// paints the bitmap directly.
		boolean fade = loadedFrom != Picasso.LoadedFrom.MEMORY && !noFadeIn;
		if (fade) {
			this.placeholder = placeholder;
			animating = true;
			startTimeMillis = SystemClock.uptimeMillis();
		}
	}

	public static void setFadeInImage(ImageView imageView, Context context, Bitmap bitmap, Picasso.LoadedFrom loadedFrom,
			boolean noFade, boolean debugging) {
		final Drawable first = imageView.getDrawable();
		// Stops an animated previous drawable before it becomes the placeholder under the fade.
		if (first instanceof Animatable) {
			((Animatable) first).stop();
		}
		Drawable d = new FadingBitmapDrawable(context, bitmap, first, loadedFrom, noFade, debugging);
		imageView.setImageDrawable(d);
	}

	public static void setAnimatedDrawable(ImageView imageView, Drawable d)
	{
		imageView.setImageDrawable(d);
		if (imageView.getDrawable() instanceof Animatable)
		{
			((Animatable) imageView.getDrawable()).start();
		}
	}

	@Override public void draw(Canvas canvas) {
		if (!animating) {
			super.draw(canvas);
		} else {
			// Fraction of the fade elapsed: after 100 ms it is 100 / 200 = 0.5, so with alpha 255
			// the bitmap is drawn at 127.
			float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / (float) FADE_DURATION;
			if (normalized >= 1f) {
				// Once the fade finishes the placeholder is released and later frames take the
				// plain path.
				animating = false;
				placeholder = null;
				super.draw(canvas);
			} else {
				if (placeholder != null) {
					placeholder.draw(canvas);
				}

				super.setAlpha((int) (alpha * normalized));
				super.draw(canvas);
				// Restores the stored alpha so the scaled value applies to this frame only.
				super.setAlpha(alpha);
			}
		}

		if (debug) {
			drawDebugOutline(canvas);
		}
	}

	@Override public void onBoundsChange(Rect bounds) {
		if (placeholder != null) {
			placeholder.setBounds(bounds);
		}
		super.onBoundsChange(bounds);
	}

	@Override public void setAlpha(int alpha) {
		this.alpha = alpha;
		if (placeholder != null) {
			placeholder.setAlpha(alpha);
		}
		super.setAlpha(alpha);
	}

	@Override public void setColorFilter(ColorFilter cf) {
		if (placeholder != null) {
			placeholder.setColorFilter(cf);
		}
		super.setColorFilter(cf);
	}

	public final void drawDebugOutline(Canvas canvas) {
		DEBUG_PAINT.setColor(0xFFFFFFFF);
		// The white 16 dp triangle is drawn first, then a 15 dp colored one on top, leaving a thin
		// white border.
		canvas.drawPath(createTrianglePath(0, 0, (int) (16 * density)), DEBUG_PAINT);
		// Green marks memory, blue disk, red any other source.
		DEBUG_PAINT.setColor(loadedFrom == Picasso.LoadedFrom.MEMORY ? 0xFF00FF00 : loadedFrom == Picasso.LoadedFrom.DISK ? 0xFF0000FF : 0xFFFF0000);
		canvas.drawPath(createTrianglePath(0, 0, (int) (15 * density)), DEBUG_PAINT);
	}

	public static Path createTrianglePath(int x, int y, int width) {
		Path path = new Path();
		path.moveTo(x, y);
		path.lineTo(x + width, y);
		path.lineTo(x, y + width);
		return path;
	}
}
