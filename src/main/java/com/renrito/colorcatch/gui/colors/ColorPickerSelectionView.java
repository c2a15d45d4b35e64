/*
 * Draws up to four colors nearest to a given Lab color as side-by-side filled columns, each
 * labelled with its name and, depending on resources, its ΔE value and a rating icon.
 * searchClosestColors fills the shared closestColors list from the data source's swatches and
 * requests a layout. onDraw reads that list together with the data source's selected color, and
 * onTouchEvent maps a touch to a column and reports it to the listener. init must have run, and it
 * is skipped in edit mode; reset leaves closestColors null, so drawing, touching or searching
 * after reset needs a fresh init.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colordesign.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ColorDistance;
import unnamed.ColorMath;
import unnamed.ColorSampleRenderer;
import unnamed.ColorUtils;
import unnamed.Diagnostics;
import unnamed.LabColor;
import unnamed.RgbColor;
import unnamed.BitmapUtils;

public class ColorPickerSelectionView extends View {
	
	/**
	 * Receives the color under a single-finger down or move touch.
	 */
	public static interface ColorPickerListener {
		
		public void onColorSelected(SwatchColor color);
	}
	
	/**
	 * getSwatches feeds searchClosestColors, and getSelectedColor decides which column onDraw
	 * draws taller.
	 */
	public static interface ColorPickerDataSource {
		
		public List<Swatch> getSwatches();
		
		public SwatchColor getSelectedColor();
	}
	
	public ColorPickerListener listener;
	public ColorPickerDataSource dataSource;
	
	public Paint paint;
	public float textSize;
	public float bottomMargin;
	public float gap;
	
	/**
	 * Up to four entries sorted by distance, shared between searchClosestColors, onDraw and
	 * onTouchEvent.
	 */
	public List<ColorDistance> closestColors;
	
	/**
	 * Rating icons ordered from ic_rating_3 down to ic_rating_0, so index 0 serves the smallest
	 * distances; they are created only when show_color_rating is set, and onDraw reads them only
	 * under the same flag.
	 */
	public List<Bitmap> ratingBitmaps;
	
	public boolean debugLogging = false;
	
	/**
	 * Drops both callbacks and the list and recycles the rating bitmaps; the view can't draw or
	 * search again until init recreates closestColors.
	 */
	public void reset() {
		listener = null;
		dataSource = null;
		if(closestColors != null) {
			closestColors.clear();
		}
		closestColors = null;
		BitmapUtils.recycleAll(ratingBitmaps);
	}
	
	public void setColorPickerSelectionViewDataSource(ColorPickerDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setOnColorPickerSelectionViewListener(ColorPickerListener listener) {
		this.listener = listener;
	}
	
	public ColorPickerSelectionView(Context context) {
		this(context, null, 0);
	}
	
	public ColorPickerSelectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorPickerSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(isInEditMode()) {
			return;
		}
		
		init();
	}
	
	public void init() {
		
		closestColors = new ArrayList<ColorDistance>();
		
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		
		this.textSize = ColorMath.dp(12.0f);
		if(!isInEditMode() && getResources().getBoolean(R.bool.is_tablet)) {
			this.textSize = ColorMath.dp(14.0f);
		}
		// This check runs after the tablet one, so a low-density screen gets 11dp even on a
		// tablet.
		if(this.getResources().getDisplayMetrics().densityDpi <= 120) {
			this.textSize = ColorMath.dp(11.0f);
		}
		this.bottomMargin = ColorMath.dp(7.0f);
		this.gap = ColorMath.dp(3.0f);
		
		if(getResources().getBoolean(R.bool.show_color_rating)) {
			this.ratingBitmaps = new ArrayList<Bitmap>();
			this.ratingBitmaps.add(BitmapUtils.fromDrawable(ColorMath.getDrawable(R.drawable.ic_rating_3)));
			this.ratingBitmaps.add(BitmapUtils.fromDrawable(ColorMath.getDrawable(R.drawable.ic_rating_2)));
			this.ratingBitmaps.add(BitmapUtils.fromDrawable(ColorMath.getDrawable(R.drawable.ic_rating_1)));
			this.ratingBitmaps.add(BitmapUtils.fromDrawable(ColorMath.getDrawable(R.drawable.ic_rating_0)));
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(isInEditMode()) {
			return;
		}
		
		if(getVisibility() == VISIBLE && this.closestColors.size() > 0 && dataSource != null) {
			final int closes_colors_number = this.closestColors.size();
			
			// Columns are separated by 5-pixel gaps; e.g. a width of 400 with 4 colors gives (400
			// - 15) / 4 = 96.25, and column 2 starts at 2 × 96.25 + 10 = 202.5.
			double columnWidth = (double) (getWidth() - ((closes_colors_number - 1) * 5)) / (double) closes_colors_number;
			
			this.paint.setTextSize(this.textSize);
			this.paint.setStrokeWidth(0.0F);
			
			for(int i = 0; i < closes_colors_number; i++) {
				
				SwatchColor colorIter = this.closestColors.get(i).color;
				double deltaE = this.closestColors.get(i).distance;
				
				RgbColor rgbColor = colorIter.getRgb();
				double xLeft = (double) i * columnWidth + (double) (i * 5);
				this.paint.setColor(rgbColor.toColorInt());
				this.paint.setStyle(Paint.Style.FILL);
				// Paint.getFontMetrics(null) returns the recommended line spacing, which is used
				// as the height of the name strip above each fill.
				float textHeight = this.paint.getFontMetrics(null);
				float yBottom = (getHeight() - this.bottomMargin);
				
				// The selected color's fill starts right under the name and the others start a gap
				// lower, so the selected column looks taller.
				if(dataSource.getSelectedColor() != null && dataSource.getSelectedColor().equals(colorIter)) {
					canvas.drawRect((float) xLeft, textHeight, (float) (xLeft + columnWidth), yBottom, this.paint);
				} else {
					canvas.drawRect((float) xLeft, textHeight + this.gap, (float) (xLeft + columnWidth), yBottom, this.paint);
				}
				
				this.paint.setColor(-16777216);
				this.paint.setStyle(Paint.Style.STROKE);
				
				canvas.drawRect((float) xLeft, 0.0F, (float) (xLeft + columnWidth), yBottom, this.paint);
				
				final String colorName = colorIter.getName();
				
				// Names that fit are drawn as they are; longer ones are cut to 12 characters and
				// squeezed horizontally, e.g. a substring 120 px wide in 90 px of room gets a
				// scale of 0.75.
				if(this.paint.measureText(colorName) < columnWidth - gap) {
					canvas.drawText(colorName, (float) xLeft + 1, textHeight, this.paint);
				} else {
					String substring = colorName.substring(0, colorName.length() < 12 ? colorName.length() : 12);
					this.paint.setTextScaleX((float) (columnWidth - gap) / (this.paint.measureText(substring))); // fit text in it's
					// canvas view
					
					canvas.drawText(substring, (float) xLeft + 1, textHeight, this.paint);
				}
				
				// Resetting the scale keeps the delta text and the next column from being drawn
				// with this column's squeeze.
				this.paint.setTextScaleX(1.f);
				
				if(getResources().getBoolean(R.bool.show_deltaE_value)) {
					this.paint.setColor(ColorSampleRenderer.getContrastColor(colorIter));
					String deltaString = "\u0394" + "E: " + this.deltaFormat.format(deltaE);
					canvas.drawText(deltaString, (float) xLeft + 1, textHeight * 2.0f + this.gap, this.paint);
				}
				
				if(getResources().getBoolean(R.bool.show_color_rating)) {
					// (int) deltaE is capped at 3, so a distance under 1 picks ic_rating_3 and any
					// distance of 3 or more picks ic_rating_0.
					canvas.drawBitmap(ratingBitmaps.get(Math.min((int) deltaE, 3)), (float) xLeft + 1, textHeight * 2.0f + this.bottomMargin, null);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int pointerCount = event.getPointerCount();
		int action = event.getAction();
		
		if(listener != null && pointerCount < 2 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				&& closestColors.size() > 0) {

			// Hit testing uses plain width / count and ignores the 5-pixel gaps used in onDraw;
			// e.g. a width of 400 with 4 colors gives 100, so x = 250 selects column 2.
			final int columnWidth = (getWidth()) / closestColors.size();
			
			// A touch in the leftover pixels past the last whole column yields an index equal to
			// the list size, which matches no entry.
			int xTouchedIndex = (int) (event.getX() / (float) columnWidth);
			
			int xColorIndex = 0;
			for(ColorDistance colorDistance : closestColors) {
				if(xTouchedIndex == xColorIndex) {
					listener.onColorSelected(colorDistance.color);

					invalidate();
					break;
				}
				xColorIndex++;
			}
			
		}
		
		// Always consuming the event keeps the following MOVE events coming to this view.
		return true;
	}
	
	/**
	 * Formats the delta with at least two integer digits and exactly two fraction digits, e.g.
	 * 3.456 becomes 03.46.
	 */
	public DecimalFormat deltaFormat = new DecimalFormat("00.00");
	
	public void searchClosestColors(LabColor lab, boolean isNanoConnected) {
		
		if(debugLogging) Diagnostics.log(Log.VERBOSE, "ColorPickerSelectionV", "We search closest colors");
		// Does nothing while hidden, without a data source or without a Lab value, and in that
		// case leaves the previous list in place.
		if(getVisibility() != VISIBLE || dataSource == null || lab == null) {
			return;
		}
		
		List<Swatch> swatches = dataSource.getSwatches();
		
		closestColors.clear();
		
		double sortingLimit = 1000.0;
		
		LabColor comparisonReference = lab;
		
		LabColor altcomparisonReference = null;

		// While connected, colors without a usable nano Lab value are compared against this
		// round-tripped reference instead of lab.
		if(isNanoConnected) {
			// preprocessing: round-trip the selected lab color through rgb
			RgbColor rgb = ColorManager.getInstance().toRgb(lab);
			altcomparisonReference = ColorManager.getInstance().toLab(rgb);
		}
		
		for(Swatch swatch : swatches) {
			// While connected, swatches with neither nano flag are skipped entirely.
			if(!isNanoConnected || (swatch.getHasNanoColors() || swatch.getHasNanoColors2())) {

				final boolean useNano = (isNanoConnected && swatch.getHasNanoColors());
				// The alternative values are used only when lastStatus equals 2 and the swatch has
				// them, and when used they take precedence over getLab.
				final boolean useAlternativeNano = (isNanoConnected && ColorcatchApplication.getInstance().lastStatus == 2 && swatch.getHasNanoColors2());

				for(SwatchPage page : swatch.getPages()) {
					for(SwatchColor comparisonColor : page.getSwatchColors()) {
						
					    LabColor reference = comparisonReference;
                        // if "has available nanoColors" and "we want to use value" then take it.
						LabColor cielab = null;
						if (useNano || useAlternativeNano) {
							if(useAlternativeNano) {
								cielab = comparisonColor.getAltLab();
							} else {
                            	cielab = comparisonColor.getLab();
							}

	                        if (cielab == null ) {
	                            // or take cielab if no nano color
	                            cielab = comparisonColor.getLabColor();
	                            // Only this color is compared against the round-tripped reference.
	                            reference = altcomparisonReference;
                        	}
                        } else {
	                        cielab = comparisonColor.getLabColor();
                        }

						double currentDeltaE = ColorUtils.deltaE(cielab, reference);
						
						// The first color is admitted without the duplicate check, and
						// sortingLimit only changes on later insertions; while fewer than four are
						// kept, any candidate passes on size alone.
						if(closestColors.isEmpty()) {
							closestColors.add(new ColorDistance(comparisonColor, currentDeltaE));
							continue;
						}
						
						boolean skipColor = false;
						// Unless duplicates are allowed, a color that isSameAs a kept one at
						// exactly the same distance is dropped.
						if(!getResources().getBoolean(R.bool.can_have_duplicate_closest_colors)) {
							for(ColorDistance closestColor : closestColors) {
								if(closestColor.color.isSameAs(comparisonColor) && Double.compare(closestColor.distance, currentDeltaE) == 0) {
									String duplicateMessage = "Swatch colors are duplicate "
											+ closestColor.color + "\n\t -- " + comparisonColor;
									skipColor = true;
									break;
								}
							}
						}
						
						// Once four are kept, a candidate must beat the current fourth, and a tie
						// is rejected.
						if(!skipColor && (closestColors.size() < 4 || currentDeltaE < sortingLimit)) {							
							closestColors.add(new ColorDistance(comparisonColor, currentDeltaE));
							
							Collections.sort(closestColors);
							
							if(closestColors.size() > 4) {
								closestColors.remove(4);
							}
							
							// The last entry is read as the largest kept distance, which assumes
							// that ColorDistance sorts in ascending order of distance.
							sortingLimit = closestColors.get(closestColors.size() - 1).distance;
						}
					}
				}
			}
		}
		
		if(debugLogging) {
			for(ColorDistance closestColor : closestColors) {
				Diagnostics.log(Log.INFO, "ColorPickerSelectionV", "Nearest color " + closestColor.color + " - " + closestColor.distance);
			}
		}

		requestLayout();
	}
}
