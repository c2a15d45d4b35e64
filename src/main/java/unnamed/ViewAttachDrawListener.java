/*
 * Delays an image request until its ImageView has been laid out with a nonzero size. The listener
 * registers for attach events and, while the view is attached, listens for pre-draw passes. On the
 * first pass where both width and height are positive, it removes both listeners and resizes the
 * request to those dimensions before loading into the view. The view is held weakly, and cancel()
 * aborts the request and unhooks whatever is still registered.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ViewAttachDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

	public final WeakReference<ImageView> viewRef;
	public final ImageRequest request;
	public ImageCallback callback;

	public ViewAttachDrawListener(ImageRequest pRequest, ImageView pImageView, ImageCallback pCallback) {
		request = pRequest;
		viewRef = new WeakReference<ImageView>(pImageView);
		callback = pCallback;
		pImageView.addOnAttachStateChangeListener(this);
		if (pImageView.getWindowToken() != null) {
			// The view is already attached to a window
			// so onViewAttachedToWindow will not be called
			onViewAttachedToWindow(pImageView);
		}
	}

	public void cancel() {
		request.cancelRequest();
		callback = null;
		ImageView target = viewRef.get();
		// If the view is gone or already handled by onPreDraw, there are no listeners left to
		// remove.
		if (target == null) {
			return;
		}
		viewRef.clear();
		target.removeOnAttachStateChangeListener(this);
		ViewTreeObserver vto = target.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.removeOnPreDrawListener(this);
		}
	}

	@Override
	public boolean onPreDraw() {
		ImageView target = viewRef.get();
		if (target == null) {
			return true;
		}

		final ViewTreeObserver vto = target.getViewTreeObserver();
		if (!vto.isAlive()) {
			return true;
		}

		final int width = target.getWidth();
		final int height = target.getHeight();

		// A zero size means layout has not finished yet, so the listener stays registered and
		// tries again on the next pre-draw pass.
		if (width > 0 && height > 0) {
			target.removeOnAttachStateChangeListener(this);
			vto.removeOnPreDrawListener(this);

			// Clearing the reference makes a later cancel() stop after cancelling the request
			// instead of removing listeners a second time.
			viewRef.clear();

			request.clearFit();
			request.resize(width, height);

			request.into(target, callback);
		}

		// Returning true lets the current frame draw in every case.
		return true;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		v.getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		v.getViewTreeObserver().removeOnPreDrawListener(this);
	}
}
