/*
 * A horizontal drag control that shows one of eight wheel bitmaps as an animation frame and tracks
 * an integer value limited by minValue and maxValue. On a single-pointer move past a threshold
 * based on the view width, it steps the frame in the drag direction and changes the value by a
 * fifth of the horizontal distance. An OnChangeValueListener, if set, hears about the start of a
 * drag, each value change and the end. Events with two or more pointers are ignored.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colordesign.R;

import java.util.ArrayList;

public class WheelSliderView extends View {
	public ArrayList<Bitmap> wheelBitmaps;
	public Paint paint;
	
	public Rect srcRect;
	public Rect dstRect;
	
	public int frameWidth;
	/**
	 * Index into wheelBitmaps, kept in 0..7.
	 */
	public int frameIndex;
	
	/**
	 * Starts at 0, because initialize sets only defaultValue; applyDefaultValue or setDefaultValue
	 * must run to start from 50.
	 */
	public int value;
	public int defaultValue;
	public int minValue;
	public int maxValue;
	
	/**
	 * Moved only when the value threshold is crossed, so small moves add up against the same
	 * baseline.
	 */
	public Point lastTouchPoint;
	
	public OnChangeValueListener changeListener;
	
	public int dragSensitivity;
	
	public WheelSliderView(Context context) {
		super(context);
		initialize();
	}
	
	public WheelSliderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public final void initialize() {
		wheelBitmaps = new ArrayList<Bitmap>(8);
		//Let's hardcode this
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_1));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_2));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_3));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_4));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_5));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_6));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_7));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_8));
		
		frameIndex = 0;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		// Every frame is drawn with the first bitmap's bounds as its source.
		srcRect = new Rect(0, 0, wheelBitmaps.get(0).getWidth(), wheelBitmaps.get(0).getHeight());
		// getWidth is still 0 here, so dstRect stays empty until onSizeChanged replaces it.
		dstRect = new Rect(0, 0, getWidth(), getHeight());
		frameWidth = wheelBitmaps.get(0).getWidth();
		lastTouchPoint = new Point();
		
		defaultValue = 50;
		minValue = 1;
		maxValue = 100;
	}
	
	public void applyDefaultValue() {
		value = defaultValue;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(wheelBitmaps.get(frameIndex), srcRect, dstRect, paint);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		dstRect = new Rect(0, 0, getWidth(), getHeight());
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		int action = event.getAction();
		
		if (pointerCount < 2) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastTouchPoint.x = (int)event.getX();
					lastTouchPoint.y = (int)event.getY();
					
					// Integer division: a 300-pixel view with 100-pixel frames gives 6, and a view
					// narrower than a frame gives 0.
					dragSensitivity = (getWidth() / frameWidth) * 2;
					
					if (changeListener != null) changeListener.onValueChangeStart(value);
					
					break;
				case MotionEvent.ACTION_MOVE:
					Point currentTouchPoint = new Point((int)event.getX(), (int)event.getY());
					int dx = currentTouchPoint.x - lastTouchPoint.x;
					
					// Advance the wheel animation frame in the drag direction
					if (dx > dragSensitivity) {
						// Forward steps advance by dx/2 modulo 8, e.g. frame 3 with dx 7 gives 6.
						// If the step wraps back onto the same frame, as with dx 16, the frame
						// moves back one, except at frame 0.
						int newIndex = (int)(frameIndex + (dx / (double)2)) % 8;
						
						if (frameIndex == newIndex) {
							frameIndex = (Math.max(frameIndex-1, 0)) % 8;
						} else {
							frameIndex = newIndex;
						}
						
						invalidate();
					} else if (dx < -dragSensitivity) {
						// Backward steps wrap negative indices: frame 1 with dx -9 gives -3, which
						// becomes (8 - 3) % 8 = 5.
						int newIndex = frameIndex + (int)(dx / (double)2);
						if (newIndex > -1) {
							frameIndex = newIndex;
						} else {
							frameIndex = (8 - (-newIndex % 8)) % 8;
						}
						
						invalidate();
					}
					
					//TODO Maybe adjust sensitivity
					if (dx > dragSensitivity+1) {
						int newValue = Math.min(value + (int)(dx / (double)5), maxValue);
						if (value != newValue) {
							value = newValue;
							if (changeListener != null) changeListener.onValueChanged(value);
						}
						lastTouchPoint = currentTouchPoint;
					} else if (dx < -dragSensitivity-1) {
						int newValue = Math.max(value + (int)(dx / (double)5), minValue);
						if (value != newValue) {
							value = newValue;
							if (changeListener != null) changeListener.onValueChanged(value);
						}
						lastTouchPoint = currentTouchPoint;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (changeListener != null) changeListener.onValueChangeEnd(value);
					
					break;
				default:
					//Do nothing
			}
		}
		
		return true;
	}
	
	/**
	 * The current value is not clamped here; new limits apply from the next drag step.
	 */
	public void setMinValue(int min) {
		this.minValue = min;
	}
	
	public void setMaxValue(int max) {
		this.maxValue = max;
	}
	
	/**
	 * Applies the new default to value at once, without notifying the listener.
	 */
	public void setDefaultValue(int value) {
		this.defaultValue = value;
		applyDefaultValue();
	}
	
	public void setOnChangeValueListener(OnChangeValueListener listener) {
		this.changeListener = listener;
	}
	
	public static interface OnChangeValueListener {
		public void onValueChanged(int value);
		public void onValueChangeStart(int value);
		public void onValueChangeEnd(int value);
	}
}
