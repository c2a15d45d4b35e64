/*
 * Draws a touch colour picker in one of two modes chosen by a layout attribute: a hue and
 * lightness plane taken from one of eleven prebuilt bitmaps, picked by the current saturation, or
 * the application's current photo scaled into the view. A touch sets viewPoint, and in photo mode
 * also imagePoint through the inverse of the fit matrix. getPickedColor turns that position into a
 * Lab colour, the listener is told, and invalidate repaints the background plus a crosshair or
 * magnifier marker. Photo mode reads ColorcatchApplication.getInstance().currentBitmap, and
 * onSizeChanged and updateMatrix keep the matrix in step with the view size.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colordesign.R;

import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.ColorSampleRenderer;
import unnamed.ColorUtils;
import unnamed.Diagnostics;
import unnamed.ColorMath;
import unnamed.HslColor;
import unnamed.LabColor;
import unnamed.RgbColor;
import unnamed.Styleable;

public class ColorPickerView extends View {

	/**
	 * Callback pair: onColorPicked fires on each accepted touch, onReady fires once per matrix
	 * update after the photo is first drawn.
	 */
	public interface OnColorPickerListener {
		public void onColorPicked(LabColor pickedColor);
		public void onReady();
	}

	public Paint paint;
	public Rect srcRect;
	public Rect dstRect;
	public Point viewPoint;
	public Point imagePoint;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Set by onSizeChanged so the next onDraw rebuilds dstRect for the new size.
	 */
	public boolean dirty;
	/**
	 * Expected in 0 to 1; onDraw maps it to a cache slot in bands of 0.1, and getPickedColor uses
	 * it directly as HSL saturation.
	 */
	public double saturation;
	public OnColorPickerListener listener;
	public BitmapFactory.Options decodeOptions;
	/**
	 * Eleven slots, one per saturation band, indexed 0 for the most saturated down to 10 for the
	 * least.
	 */
	public ArrayList<Bitmap>  bitmapCache;

	public float pointerGap; 
	public float strokeWidth;
	public float pointerLength;
	public float bottomBarHeight;
	public float bottomMargin;
	public boolean isPhotoPicker = false;

	public ColorPickerView(Context context) { 
		this(context, null);
	}

	/**
	 * Recycled bitmaps stay in the cache list, so the view is not meant to draw again after this
	 * call.
	 */
	public void clear() {
		Diagnostics.log(Log.VERBOSE,"ColorPickerView", "We clear color Photo picker view context");
		if (listener != null) {
			listener = null;
		}
		
		BitmapUtils.recycleAll(bitmapCache);
		
		Bitmap bitmaps[] = {loopBitmap, loopBitmapRotated};
		BitmapUtils.recycleAll(bitmaps);
	}
	
	public ColorPickerView(Context context, AttributeSet attrs) { 
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
		setup();
	}
	
	public final void readAttributes(Context context, AttributeSet attrs, int defStyle){
		TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.ColorPickerView, defStyle, 0);
		isPhotoPicker = attributes.getBoolean(0, isPhotoPicker);
	}

	/**
	 * Runs from the constructor after readAttributes, because the photo-picker branch below
	 * depends on isPhotoPicker.
	 */
	public final void setup() {
		dirty = false;
				
		decodeOptions = new Options();
		decodeOptions.inJustDecodeBounds = true;
		decodeOptions.inScaled = false;
		decodeOptions.inSampleSize = 1;
		
		// Only the bounds are decoded here, so the cache starts out empty
		bitmapCache = new ArrayList<Bitmap>(11) ;
		// With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight but returns no
		// bitmap, so every slot added below holds null and onDraw loads each one on first use.
		Bitmap tmpHSL = BitmapFactory.decodeResource(getResources(), R.drawable.hsl_space0, decodeOptions); 
		
		for (int k=0; k<11; k++) {
			bitmapCache.add(tmpHSL);
		}
		
		// The same options object is reused by loadHslBitmap, so it must decode full pixels from
		// here on; inScaled false keeps native pixel size so srcRect matches every HSL bitmap.
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inScaled = false;

		saturation = 0.5;
		// One source rectangle is shared by all eleven bitmaps, so they are assumed to have the
		// size of hsl_space0.
		srcRect = new Rect(0, 0, decodeOptions.outWidth, decodeOptions.outHeight);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		// Negative coordinates mean no pick yet; onDraw skips the marker while viewPoint.x is
		// below zero.
		viewPoint = new Point(-1000, -1000);
		imagePoint = new Point(-1000, -1000);

		if(isPhotoPicker){
			Matrix rotation = new Matrix();
			if (getResources().getBoolean(R.bool.is_tablet)) {
				loopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loop_photopicker_tab);
			} else {
				loopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loop_photopicker);
			}
			// Rotates 90 degrees about the centre of the magnifier image; the rotated copy is used
			// when the marker must point the other way.
			rotation.setRotate(90, loopBitmap.getWidth()/2, loopBitmap.getHeight()/2);
			
			loopBitmapRotated = Bitmap.createBitmap(loopBitmap, 0, 0, loopBitmap.getHeight(), loopBitmap.getWidth(), rotation, true);
		}

		pointerGap = ColorMath.dpToPx(1);
		strokeWidth = ColorMath.dpToPx(2);
		pointerLength = ColorMath.dpToPx(8);
		bottomBarHeight = ColorMath.dpToPx(20);
		bottomMargin = ColorMath.dpToPx(22);
	}

	public Bitmap loopBitmap;
	public Bitmap loopBitmapRotated;

	public Matrix matrix;

	public boolean needsCallback = true;
	
	public boolean debugLogging = false;

	/**
	 * Rebuilds the image-to-view transform from the current bitmap and view size, so it needs
	 * currentBitmap set and viewWidth and viewHeight already known.
	 */
	public void updateMatrix() {
		matrix = new Matrix();
		matrix.reset();

		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		if(debugLogging){Diagnostics.log(Log.VERBOSE,"ColorPickerView", 
			String.format("Image Width:%f Height:%f  View Width:%f Height:%f", (float)app.currentBitmap.getWidth(), 
					(float)app.currentBitmap.getHeight(), (float)viewWidth, (float)viewHeight));}
		
		//Define source and target rectangles
        RectF drawableRect = new RectF(0, 0, app.currentBitmap.getWidth(), app.currentBitmap.getHeight());
        
        //Get margins
        float leftMargin = ColorMath.dpToPx(40);
        // These margins are locals, separate from the bottomMargin field used by the HSL plane.
        float rightMargin = ColorMath.dpToPx(40);
        float topMargin = ColorMath.dpToPx(10);
        float bottomMargin = ColorMath.dpToPx(10);
        
        RectF viewRect = new RectF(leftMargin, topMargin, viewWidth - rightMargin, viewHeight - bottomMargin);
        // CENTER keeps the photo's aspect ratio and centres it inside the margin box, so a wide
        // photo leaves blank bands above and below.
        matrix.setRectToRect(drawableRect, viewRect, ScaleToFit.CENTER);
        
        // Lets the next successful draw report onReady again.
        needsCallback = true;
	}

	/**
	 * Returns null in plane mode when nothing is picked yet.
	 */
	public LabColor getPickedColor () {
		LabColor result = null;
		if (viewPoint.x >= 0 && !isPhotoPicker) {
			HslColor tmpColor = new HslColor();
			// Maps x linearly to hue: with viewWidth 362 the divisor is 360, so x 180 gives hue
			// 180.
			tmpColor.hue = 360.0 * viewPoint.x / (double) (viewWidth - 2); 
			// Lightness runs from 1 at the top to 0 at the bottom of the plane: with viewHeight
			// 500 and bottomMargin 22 pixels the divisor is 476, so y 238 gives 0.5.
			tmpColor.lightness = - (viewPoint.y / (double) (viewHeight - 2 - bottomMargin) - 1.0);
			tmpColor.saturation = saturation; 
			result = ColorUtils.rgbToLab(ColorUtils.hslToRgb(tmpColor));
		} else if (isPhotoPicker) {
			// Photo mode reads the pixel at imagePoint, which onTouchEvent sets only after
			// checking it lies inside the bitmap.
			Bitmap currentBitmap = ColorcatchApplication.getInstance().currentBitmap;
			int colorInt = currentBitmap.getPixel(imagePoint.x, imagePoint.y);
			RgbColor color = new RgbColor((colorInt));
			result = ColorUtils.rgbToLab(color);
		}
		return result;
	}

	public double getSaturation() {
		return saturation;
	}

	@Override
	public void onDraw(Canvas canvas) {		
		if(!isPhotoPicker){
			// dstRect excludes the bottom margin, which holds the picked-colour bar.
			if (dstRect == null || dirty) {
				dstRect = new Rect(0, 0, viewWidth, viewHeight - (int) bottomMargin); 
				dirty = false;
			}

			// Bitmaps are decoded lazily and kept in a cache
			//'saturation' goes from 0 to 1. And our bitmaps cover the whole HSV spectrum for different values of saturation
			if (saturation > 0.95) {
				if (bitmapCache.get(0) == null) bitmapCache.set(0, loadHslBitmap(R.drawable.hsl_space0, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(0), srcRect, dstRect, paint);
			} else if (saturation > 0.85) {
				if (bitmapCache.get(1) == null) bitmapCache.set(1, loadHslBitmap(R.drawable.hsl_space1, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(1), srcRect, dstRect, paint);
			} 
			else if (saturation > 0.75) {
				if (bitmapCache.get(2) == null) bitmapCache.set(2, loadHslBitmap(R.drawable.hsl_space2, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(2), srcRect, dstRect, paint);
			} else if (saturation > 0.65) {
				if (bitmapCache.get(3) == null) bitmapCache.set(3, loadHslBitmap(R.drawable.hsl_space3, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(3), srcRect, dstRect, paint);
			} else if (saturation > 0.55) {
				if (bitmapCache.get(4) == null) bitmapCache.set(4, loadHslBitmap(R.drawable.hsl_space4, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(4), srcRect, dstRect, paint);
			} else if (saturation > 0.45) {
				if (bitmapCache.get(5) == null) bitmapCache.set(5, loadHslBitmap(R.drawable.hsl_space5, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(5), srcRect, dstRect, paint);
			} else if (saturation > 0.35) {
				if (bitmapCache.get(6) == null) bitmapCache.set(6, loadHslBitmap(R.drawable.hsl_space6, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(6), srcRect, dstRect, paint);
			} else if (saturation > 0.25) {
				if (bitmapCache.get(7) == null) bitmapCache.set(7, loadHslBitmap(R.drawable.hsl_space7, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(7), srcRect, dstRect, paint);
			} else if (saturation > 0.15) {
				if (bitmapCache.get(8) == null) bitmapCache.set(8, loadHslBitmap(R.drawable.hsl_space8, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(8), srcRect, dstRect, paint);
			}
			else if (saturation > 0.05) {
				if (bitmapCache.get(9) == null) bitmapCache.set(9, loadHslBitmap(R.drawable.hsl_space9, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(9), srcRect, dstRect, paint);
			} else {
				if (bitmapCache.get(10) == null) bitmapCache.set(10, loadHslBitmap(R.drawable.hsl_space10, decodeOptions));
				canvas.drawBitmap(bitmapCache.get(10), srcRect, dstRect, paint);
			}
		}
		else if(isPhotoPicker){
			//check if matrix exists
			if (matrix == null) {
				updateMatrix();
			}
			
			final ColorcatchApplication app = ColorcatchApplication.getInstance();
			// A recycled photo cannot be drawn, so nothing is painted and onReady is held back.
			if(!app.currentBitmap.isRecycled()){
				canvas.drawBitmap(app.currentBitmap, matrix, paint);
				//call back if attached
				if(listener != null && needsCallback){
					listener.onReady();
				    needsCallback = false;
				}
			}
		}

		if (viewPoint.x >= 0) {
			// Goes through Lab and back to RGB so the marker matches exactly what the listener
			// received.
			RgbColor pickedColor = ColorUtils.labToRgb(getPickedColor());
			paint.setColor(pickedColor.toColorInt());
			if(!isPhotoPicker){
				//Fill the bottom bar with the picked color
				canvas.drawRect(0, viewHeight - bottomBarHeight, viewWidth, viewHeight, paint);

				// The crosshair uses a colour chosen for contrast with the picked colour so it
				// stays visible on the plane.
				paint.setColor(ColorSampleRenderer.getLuminanceContrastColor(pickedColor));
				paint.setStrokeWidth(strokeWidth);
				// Four arms from pointerGap to pointerLength leave a small hole at the touch point
				// so the sampled colour is not covered.
				canvas.drawLine(viewPoint.x - pointerLength, viewPoint.y, viewPoint.x - pointerGap, viewPoint.y, paint);
				canvas.drawLine(viewPoint.x + pointerGap, viewPoint.y, viewPoint.x + pointerLength, viewPoint.y, paint);
				canvas.drawLine(viewPoint.x, viewPoint.y - pointerLength, viewPoint.x, viewPoint.y - pointerGap, paint);
				canvas.drawLine(viewPoint.x, viewPoint.y + pointerGap, viewPoint.x, viewPoint.y + pointerLength, paint);
			}else if(isPhotoPicker){
				if (debugLogging) {
					Diagnostics.log(Log.VERBOSE, "ColorPickerView", "Draw pointer at viewPickerPostion : " + viewPoint.x + "x" + viewPoint.y);
					Diagnostics.log(Log.VERBOSE, "ColorPickerView", "Draw pointer at imagePickerPosition : " + imagePoint.x + "x" + imagePoint.y);
				}

				if(loopBitmap!= null){
					final int loopWidth = loopBitmap.getWidth();
					final int loopHeight = loopBitmap.getHeight();
					//Get the current bitmap
					final Bitmap currentBitmap = ColorcatchApplication.getInstance().currentBitmap;
					// In the top quarter of the photo the magnifier hangs below the pointer; lower
					// down the rotated image sits above it, so the marker stays on screen.
					if(imagePoint.y < currentBitmap.getHeight()/4){
						// The filled circle uses the picked colour set above and shows the sample
						// inside the magnifier ring.
						canvas.drawCircle(viewPoint.x - 0.6f * loopWidth + 1, viewPoint.y + 0.6f * loopWidth + 1, ((loopWidth/3) + 1) , paint);
						canvas.drawBitmap(loopBitmap, viewPoint.x - loopWidth, viewPoint.y, paint);
					}else{
						canvas.drawCircle(viewPoint.x - 0.6f * loopWidth +1, viewPoint.y - 0.6f * loopWidth +1, ((loopWidth/3) + 1) , paint);
						canvas.drawBitmap(loopBitmapRotated, viewPoint.x - loopWidth, viewPoint.y - loopHeight, paint);
					}
				}else{
					if(debugLogging) Diagnostics.log(Log.ERROR,TAG, "Can't draw the loopBimtap - it is null");
				}
			}
		}else{ //viewPoint.x < 0 = pick not taken yet
			if(debugLogging) Diagnostics.log(Log.DEBUG,TAG, "viewPicker position x is less than 0 - picker is not visible");
		}
	}

	final static String TAG = "ColorPickerView";
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// MeasureSpec.getSize keeps only the size bits of the value it is given.
		viewWidth = MeasureSpec.getSize(w);
		viewHeight = MeasureSpec.getSize(h);
		
		//Check if it is a image color picker
		if(isPhotoPicker){
			if(ColorcatchApplication.getInstance().currentBitmap != null){
				// A resize invalidates any previous photo pick, so the marker is hidden until the
				// next touch.
				viewPoint.x = -1;
				viewPoint.y = -1;
				updateMatrix(); //we need to resize the image bitmap
			}
		}
		
		dirty = true;
		if(debugLogging) Diagnostics.log(Log.VERBOSE,"ColorPickerView", "ColorPickerView onSizeChanged dimensions = " + viewWidth + "x" + viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		if(debugLogging) Diagnostics.log(Log.VERBOSE,"ColorPickerView", "Touch event occured - isPhotoPicker is " + isPhotoPicker);
		final int pCount = event.getPointerCount();
		final int action = event.getAction();
		
		// Only single-finger down, move and up events are handled; others are still consumed
		// because the method returns true.
		if (pCount < 2 &&
				(action == MotionEvent.ACTION_DOWN ||
				action == MotionEvent.ACTION_MOVE ||
				action == MotionEvent.ACTION_UP)) {
			
			if(this.isPhotoPicker && matrix != null){
				// The touch point is shifted 20dp left and 40dp up before mapping, so the marker
				// and sample sit offset from the finger.
				final int expansion = ColorMath.dpToPx(20);

            	final int landscapeOffsetY = ColorMath.dpToPx(40);
            	final float[] pointsTouched = { event.getX() - expansion, event.getY() - landscapeOffsetY };
            
            	Matrix inverted = new Matrix();
            
            	// If the matrix cannot be inverted the points stay in view coordinates and are
            	// checked against the bitmap size as they are.
            	if(matrix.invert(inverted)){
            		inverted.mapPoints(pointsTouched);
            	}

				// Touches that map outside the photo are ignored, leaving the previous pick in
				// place.
				if(pointsTouched[0] >= 0
						&& pointsTouched[1] >= 0
						&& pointsTouched[0] < ColorcatchApplication.getInstance().currentBitmap.getWidth()
						&& pointsTouched[1] < ColorcatchApplication.getInstance().currentBitmap.getHeight() ){
					viewPoint.x = (int) event.getX() - expansion;

					if(viewPoint.x < 0 && viewPoint.x > -1) viewPoint.x = 0;

					viewPoint.y = (int) event.getY() - landscapeOffsetY;

					if(viewPoint.y < 0 && viewPoint.y > -1) viewPoint.y = 0;

					// calculate position on image
					
					imagePoint.x = (int) pointsTouched[0];
					imagePoint.y = (int) pointsTouched[1];
					
					if(listener != null){
						listener.onColorPicked(getPickedColor());
					}
					
					if(debugLogging){
						Diagnostics.log(Log.VERBOSE,TAG, "onTouch event : Draw pointer at viewPickerPostion : " + viewPoint.x + "x" + viewPoint.y);
						Diagnostics.log(Log.VERBOSE,TAG, "onTouch event : Draw pointer at imagePickerPosition : " + imagePoint.x + "x" + imagePoint.y);
					}
				}
			}else{
				// Clamps the pick to the plane: with pointerGap 1 pixel and viewWidth 362, x stays
				// between 1 and 361, and y stays above the bottom margin.
				viewPoint.x = Math.min(Math.max((int) event.getX(), (int) pointerGap), (int) (viewWidth - pointerGap));
				viewPoint.y = Math.min(Math.max((int) event.getY(), (int) pointerGap), (int) (viewHeight - pointerGap - bottomMargin));

				if (listener != null) {
					listener.onColorPicked(getPickedColor());
				} 
			}

			invalidate();
		}
		return true;
	}

	public void setOnColorPickerListener (OnColorPickerListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the drawn band and later picks change; the listener is not notified here.
	 */
	public void setSaturation (double saturation) {
		this.saturation = saturation;
		invalidate();
	}

	public void setSwatchColor (SwatchColor swatchColor) {
		if (!isPhotoPicker) {
			HslColor hslColor = swatchColor.getHsl();

			// This reverses the mapping in getPickedColor, using the height above
			// bottomMargin.
			viewPoint.x = (int) ((viewWidth - 2) * hslColor.hue / 360.0);
			// With viewWidth 362, a swatch of hue 90 puts x at 90.
			viewPoint.y = (int) ((viewHeight - 2 - bottomMargin) * (1.0 - hslColor.lightness));

			// Taking the swatch's saturation also selects which cached plane onDraw shows.
			saturation = hslColor.saturation;
		}
		invalidate();
	}

	/**
	 * Reuses the shared decode options set up in setup, so the bitmap keeps its native size.
	 */
	public final Bitmap loadHslBitmap(int hsl, Options options) {
		return BitmapFactory.decodeResource(getResources(), hsl, options); 
	}
}
