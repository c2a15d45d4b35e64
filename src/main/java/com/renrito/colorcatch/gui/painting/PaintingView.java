/*
 * Shows the current photo's thumbnail, refilled from the painting processor's result pixels on
 * every draw and fitted into the view by imageMatrix, which pinch and double-tap gestures then
 * scale and move. Touch events go to a GestureDetector while one pointer is down and no pinch is
 * under way, and otherwise to a ScaleGestureDetector after the single-pointer gesture is
 * cancelled. Taps and drag strokes reach a PaintingViewGestureListener in image coordinates, found
 * by mapping through the inverted matrix, along with matrix and zoom changes. A start point set
 * from outside is drawn as a circle, with a line to the latest touch.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;

import unnamed.ColorMath;

public class PaintingView extends View {
	public Paint bitmapPaint;
	
	public int imageWidth;
	public int imageHeight;
	public Matrix imageMatrix;
	public Matrix inverseMatrix;
	/**
	 * When true, onDraw refits the matrix through updateImageMatrix before drawing.
	 */
	public boolean matrixDirty;
	
	/**
	 * Zoom factor on top of the fitted matrix: pinching keeps it strictly between 1 and 16, and
	 * double tap toggles it between 1 and 4.
	 */
	public float scale = 1;
	public ScaleGestureDetector scaleDetector;
	public GestureDetector gestureDetector;
	
	/**
	 * canScroll is false during a pinch so onScroll ignores drags; scrolling is set by onScroll
	 * and cleared by the final ACTION_UP; scaling lasts from the first multi-pointer event until
	 * that up.
	 */
	public boolean canScroll;
	public boolean scrolling;
	public boolean scaling;
	
	public float startX;
	public float startY;
	/**
	 * The start point in image coordinates, filled by setStartPoint.
	 */
	public float mappedStartX;
	public float mappedStartY;
	public float touchX;
	public float touchY;
	public boolean hasStartPoint;

    public float strokeWidth;
    public Paint drawPaint;
    public Paint erasePaint;

    /**
     * Set on every down and cleared after the first scroll, so each gesture reports one draw
     * stroke and then erase strokes.
     */
    public boolean drawMode;
	
	public PaintingViewGestureListener gestureListener;
	
	public PaintingView(Context context) {
		this(context, null, 0);
	}

	public PaintingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PaintingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode()) {
			matrixDirty = false;
			
			scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
			gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
			
			canScroll = true;
			scrolling = false;
			scaling = false;
			
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setDither(true);
			
            // The image size is read once here, and updateImageMatrix fits this rectangle into the
            // view.
            imageWidth = ColorcatchApplication.getInstance().paintingProcessor.width;
            imageHeight = ColorcatchApplication.getInstance().paintingProcessor.height;
			
			imageMatrix = new Matrix();
			inverseMatrix = new Matrix();
			
			startX = -1f;
			startY = -1f;
			hasStartPoint = false;

            // Width in pixels for 2 dp; onDraw multiplies it by scale, so the overlay grows with
            // zoom.
            strokeWidth = ColorMath.dpToPx(2f);
            drawPaint = new Paint();
            drawPaint.setColor(Color.parseColor("#a50505"));
            drawPaint.setAlpha(128);
            drawPaint.setAntiAlias(true);
            drawPaint.setStrokeWidth(strokeWidth);
            erasePaint = new Paint();
            erasePaint.setColor(Color.RED);
            erasePaint.setAlpha(128);
            erasePaint.setAntiAlias(true);
            erasePaint.setStrokeWidth(strokeWidth);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		
		if (isInEditMode()) {
			return;
		} else if (app.currentPhoto == null) {
			return;
		} else if (app.currentPhoto.thumbnail == null || app.currentPhoto.thumbnail.isRecycled()) {
			return;
		} else if (app.paintingProcessor.resultPixels == null) {
			return;
		}
		
		
		// copyPixelsFromBuffer reads from the buffer's position and advances it, so without the
		// rewind a second draw would find too few bytes left.
		app.paintingProcessor.resultPixels.rewind();
		app.currentPhoto.thumbnail.copyPixelsFromBuffer(app.paintingProcessor.resultPixels);
		
		if (imageMatrix == null || matrixDirty) {
			updateImageMatrix();
		}
		
		canvas.drawBitmap(app.currentPhoto.thumbnail, imageMatrix, bitmapPaint);
		if (hasStartPoint) {
			canvas.drawCircle(startX, startY, strokeWidth*scale, drawPaint);

            // Uses erasePaint when either coordinate matches after truncation to int (a horizontal
            // or vertical line), e.g. start (10.2, 5) and touch (10.9, 40) both give x 10;
            // otherwise drawPaint. The stroke width is set again each draw because scale may have
            // changed.
            if ((int)startX == (int) touchX || (int)startY == (int)touchY) {
                erasePaint.setStrokeWidth(strokeWidth * scale);
                canvas.drawLine(startX, startY, touchX, touchY, erasePaint);
            } else {
                drawPaint.setStrokeWidth(strokeWidth * scale);
                canvas.drawLine(startX, startY, touchX, touchY, drawPaint);
            }
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		String message = "PaintingView new size = " + w + "x" + h + " -- old size was : " + oldw + "x" + oldh;
		
		// Refitting drops any pan and zoom already applied to the matrix.
		updateImageMatrix();
		invalidate();
		
		if (!isInEditMode()) {
			// gestureListener must be set before the first layout, or this call throws a
			// NullPointerException.
			gestureListener.onMatrixChanged(imageMatrix);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();

		int pointerCount = event.getPointerCount();
		int action = event.getAction();

		// Once scaling is set, the rest of the gesture goes to scaleDetector even after one finger
		// lifts, until ACTION_UP clears it.
		if (pointerCount == 1 && !scaling) {
			gestureDetector.onTouchEvent(event);
		} else {
			scaling = true;

			// Cancel any pending single-pointer gesture before scaling
			long downtime = SystemClock.uptimeMillis();
            MotionEvent cancelEvent = MotionEvent.obtain(downtime, downtime + 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            gestureDetector.onTouchEvent(cancelEvent);

			scaleDetector.onTouchEvent(event);
		}

		// getAction keeps pointer index bits for ACTION_POINTER_UP, so only the last finger
		// lifting matches here.
		if (action == MotionEvent.ACTION_UP && pointerCount < 2) {
			if (scaling) {
				scaling = false;
			}
			if (scrolling) {
				canScroll = true;
				scrolling = false;
                // onTouchUp is reported only when the gesture included a scroll.
                gestureListener.onTouchUp();
			}
		}

		return true;
	}
	
	public void setLongPressEnable(boolean enable) {
        gestureDetector.setIsLongpressEnabled(enable);
	}
	
	public void setOnPaintingViewGestureListener(PaintingViewGestureListener listener) {
		this.gestureListener = listener;
	}
	
	public float getImagePixelsPerScreenPixels() {
		// mapRadius of 1 gives the length a unit distance in the image takes on screen; a
		// 1000-pixel-wide image fitted into a 500-pixel view gives 0.5.
		return imageMatrix.mapRadius(1f);
	}
	
	/**
	 * point holds view coordinates in its first two elements; a copy is mapped because mapToImage
	 * changes its array in place.
	 */
	public void setStartPoint(float[] point) {
		hasStartPoint = true;
		startX = point[0];
		startY = point[1];

		float[] m = new float[] {startX, startY};
		mapToImage(m);
		mappedStartX = m[0];
		mappedStartY = m[1];
	}
	
	/**
	 * -1 marks the absence of a point; onDraw checks only hasStartPoint.
	 */
	public void resetLine() {
		startX = -1f;
		startY = -1f;
		hasStartPoint = false;
	}
	
	public void updateImageMatrix() {
		matrixDirty = false;
		imageMatrix.reset();
		
		String.format("Image Width:%f Height:%f  View Width:%f Height:%f", (float) imageWidth, (float) imageHeight, (float) getWidth(), (float) getHeight());
		
		RectF src = new RectF(0, 0, imageWidth, imageHeight);
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		// CENTER scales uniformly and centres: a 1000x500 image in a 400x400 view scales by 0.4 to
		// 400x200 and moves down 100.
		imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}
	
	/**
	 * Maps the points in place from view to image coordinates. If the matrix cannot be inverted,
	 * inverseMatrix stays reset to identity and the points are left unchanged. The shared
	 * inverseMatrix is returned, and later calls overwrite it.
	 */
	public Matrix mapToImage(float[] pointArray) {
		inverseMatrix.reset();
		imageMatrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(pointArray);
		return inverseMatrix;
	}
	
	public void pan(float x, float y) {
		// Pre-concatenation applies the offset before the existing mapping, so x and y are in
		// image units.
		imageMatrix.preTranslate(x, y);
		invalidate();
	}
	
	public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		public String tag = "ScaleListener";
		public float lastFocusX;
		public float lastFocusY;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();
			
			canScroll = false;
			
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The current and last focus points are mapped into image space; when both coordinates
			// moved, translating by their difference makes the image follow the fingers.
			float newScale = scale*detector.getScaleFactor();
			boolean dirty = false;
			
			float[] points = new float[]{
					detector.getFocusX(),
					detector.getFocusY(),
					lastFocusX,
					lastFocusY
			};
			
			inverseMatrix.reset();
			if(imageMatrix.invert(inverseMatrix)) {
				inverseMatrix.mapPoints(points);
			}

			if (lastFocusX != detector.getFocusX() && lastFocusY != detector.getFocusY()) {
				imageMatrix.preTranslate(points[0]-points[2], points[1]-points[3]);
				dirty = true;
			}
			
			// A step that would reach 1 or 16 is dropped rather than clamped: scale 15 with factor
			// 1.1 gives 16.5 and is ignored. The pivot is the current focus mapped with the matrix
			// as it was before this step's translation.
			if (newScale > 1 && newScale < 16 && detector.getScaleFactor() != 1) {
				scale = newScale;
				imageMatrix.preScale(detector.getScaleFactor(), detector.getScaleFactor(), points[0], points[1]);
				dirty = true;
			} 

			if (dirty) {
				invalidate();
			}
			
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();
			// Reported on every onScale call, even when the matrix was left unchanged.
			gestureListener.onMatrixChanged(imageMatrix);
			
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			canScroll = true;
			
			gestureListener.onZoomChanged(getImagePixelsPerScreenPixels());
		}
	}
	
	public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		public String tag = "TapListener";
		
		@Override
		public boolean onDown(MotionEvent e) {
			if (imageMatrix == null) {
				return true;
			}

            drawMode = true;
            gestureListener.onTouchDown();
			
			String message = "OnDown - Longpress is " + (gestureDetector.isLongpressEnabled() ? "enabled" : "disabled") + " isScrolling is " + scrolling + " - isScaling is " + scaling;
			
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (imageMatrix == null) {
				return true;
			}
			
			scrolling = false;
			
			float[] touchPoint = new float[] {
					e.getX(),
					e.getY()
			};
			
			inverseMatrix.reset();
			if (imageMatrix.invert(inverseMatrix)) {
				inverseMatrix.mapPoints(touchPoint);
			}
			
			gestureListener.onSingleTap(touchPoint[0], touchPoint[1]);
			
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (imageMatrix == null) {
				return true;
			}
			scrolling = false;
			
			float[] touchPoint = new float[] {
					e.getX(),
					e.getY()
			};
			
			inverseMatrix.reset();
			if (imageMatrix.invert(inverseMatrix)) {
				inverseMatrix.mapPoints(touchPoint);
			}
			
			// At scale 1 this zooms 4x about the tapped image point; at any other scale, such as
			// 2.5, it refits the image and resets scale to 1.
			if(scale == 1) {
				scale = scale * 4;
				imageMatrix.preScale(scale, scale, touchPoint[0], touchPoint[1]);
			} else {
				scale = 1;
				updateImageMatrix();
			}

			invalidate();
			String message = "Double tap x:" + touchPoint[0] + " y:" + touchPoint[1];
			
			gestureListener.onZoomChanged(getImagePixelsPerScreenPixels());
			
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
				String message = "onLongPress - action = " + MotionEvent.actionToString(e.getAction());
			}
			// A long press is reported only with one pointer and no scroll or pinch under way.
			if (e.getPointerCount() == 1 && !scrolling && !scaling) {
				gestureListener.onLongPress2();
			}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (imageMatrix == null)
				return true;
			
			if (!canScroll)
				return true;

			scrolling = true;
			
			// distanceX is the last x minus the current x, so e2 plus distance rebuilds the
			// previous point; m holds the previous point and then the current one, mapped in place
			// to image coordinates.
			final float[] m = new float[] {
					e2.getX()+distanceX,
					e2.getY()+distanceY,
					e2.getX(),
					e2.getY()
			};
			mapToImage(m);
			
			// The first scroll after a down event draws, later ones erase
			if (drawMode) {
                gestureListener.onDrawStroke(m[0], m[1], m[2], m[3]);
            } else {
                gestureListener.onEraseStroke(m[0], m[1], m[2], m[3]);
            }

            drawMode = false;
			
			return true;
		}
		
	}
	
	/**
	 * Receives gestures from the view; tap and stroke coordinates are in image space.
	 */
	public static interface PaintingViewGestureListener {
		public void onSingleTap(float x, float y);
		public void onLongPress2();
		public void onDrawStroke(float startX, float startY, float endX, float endY);
        public void onEraseStroke(float startX, float startY, float endX, float endY);
		public void onMatrixChanged(Matrix matrix);
		public void onZoomChanged(float zoom);
        public void onTouchUp();
        public void onTouchDown();
	}
}
