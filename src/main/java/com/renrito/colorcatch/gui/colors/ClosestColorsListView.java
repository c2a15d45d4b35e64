/*
 * Lists, in a ListView, the colors nearest to the data source's selected color, in one block per
 * active synced swatch, plus a block for the data source's extra swatch when has_pantone_swatch is
 * set. invalidateViews re-reads the counts through configure and creates the adapter once. It then
 * has the adapter rebuild its flat colors list through updateColors and addClosestColors. The
 * adapter shows a title row, then for each block a header row followed by that block's entries,
 * then a footer row; computeIndex maps list positions back into the flat list. Taps on color rows
 * reach the listener through the click handler that configure installs.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ColorDistance;
import unnamed.ColorMath;
import unnamed.ColorSampleRenderer;
import unnamed.ColorUtils;
import unnamed.FileUtils;
import unnamed.LabColor;

public class ClosestColorsListView extends ListView {
	
	/**
	 * Callbacks fired from the click handler set up in configure: onColorSelected for a tapped
	 * color row, onSelectionCleared for a tap on the footer while no colors are listed.
	 */
	public static interface ClosestColorsListener {
		
		public void onColorSelected(SwatchColor color);
		
		public void onSelectionCleared();
	}
	
	/**
	 * Supplies the swatches to search, the extra swatch used when has_pantone_swatch is set, and
	 * the color whose neighbours are listed; it must be set before invalidateViews runs, since
	 * that method calls it without a null check.
	 */
	public static interface ClosestColorsDataSource {
		
		public List<Swatch> getSwatches();
		
		public Swatch getPantoneSwatch();
		
		public Color getSelectedColor();
	}
	
	/**
	 * Row cache kept in each row's tag; title, footer and header rows fill only nameText, while
	 * color rows fill all four fields.
	 */
	public static class ViewHolder {
		
		public TextView nameText;
		public TextView deltaText;
		public ImageView swatchImage;
		public LinearLayout swatchLayout;
	}
	
	public class ClosestColorsAdapter extends BaseAdapter {
		
		/**
		 * Flat list of nearest colors, one block per searched swatch in search order, each block
		 * sorted by distance; it stays null until the first updateColors.
		 */
		public List<ColorDistance> colors;
		
		/**
		 * Example: with 2 blocks of 3 colors this gives 6 + 2 + 2 = 10 rows, with the title at 0,
		 * headers at 1 and 5, colors at 2-4 and 6-8 and the footer at 9; the layout assumes every
		 * block holds comparisonCount entries.
		 */
		@Override
		public int getCount() {
			if(colors == null || colors.isEmpty()) {
				return 2; // Title and footer only
			} else {
				return colors.size() + 2 + columnCount; // Title, footer and one header per swatch
			}
		}
		
		/**
		 * Returns null for the title, footer and header rows; every other position goes through
		 * computeIndex.
		 */
		@Override
		public Object getItem(int position) {
			if(position < 1 || position == getCount() - 1) {
				return null;
			}
			
			for(int i = 0; i < columnCount; i++) {
				// Header rows sit at 1, comparisonCount + 2, 2 × comparisonCount + 3 and so on,
				// one right before each block.
				if(position == i * (comparisonCount + 1) + 1) {
					return null;
				}
			}
			
			return colors.get(computeIndex(position));
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			if(position == 0) {
				return 0;
			}
			
			// The footer test runs before the header loop so that, with an empty list, position 1
			// counts as the footer even though it also matches the first header slot.
			if(position == getCount() - 1) {
				return 1;
			}
			
			for(int i = 0; i < columnCount; i++) {
				if(position == i * (comparisonCount + 1) + 1) {
					return 2;
				}
			}
			
			return 3;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			
			String message = "getView for closestColorsView  for position : " + position + " with getCount() = " + getCount()
					+ " with viewtype = " + type;
			
			switch(type) {
			case 0: {
				ViewHolder holder;
				View v;
				
				if(convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					
					v = inflater.inflate(R.layout.list_item_centered_description_text, parent, false);
					
					holder = new ViewHolder();
					holder.nameText = (TextView) v.findViewById(R.id.descriptionTextView);
					
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
				
				holder.nameText.setText(R.string.colorselect_closest_color_title);
				
				return v;
			}
			case 1: {
				ViewHolder holder;
				
				View v;
				
				if(convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					v = inflater.inflate(R.layout.list_item_centered_description_text, parent, false);
					
					holder = new ViewHolder();
					holder.nameText = (TextView) v.findViewById(R.id.descriptionTextView);
					holder.nameText.setVisibility(View.VISIBLE);
					
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
				
				// The footer shows a limitations note when the selected color resolves to a swatch
				// color, and otherwise the underlined prompt to pick a color.
				if(dataSource.getSelectedColor() != null && dataSource.getSelectedColor().resolveSwatchColor() != null) {
					holder.nameText.setText(R.string.colorselect_technical_limitations);
					
				} else {
					holder.nameText
							.setText(ColorMath.normalize("<font color='-16776961'><u>" + getResources().getString(R.string.colorselect_please_select_a_color)
									+ "</u></font>"));
				}
				
				return v;
			}
			case 2: {
				ViewHolder holder;
				
				View v;
				
				if(convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
					
					holder = new ViewHolder();
					holder.nameText = (TextView) v.findViewById(android.R.id.text1);
					v.setTag(holder);
					
				} else {
					
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
				
				// A header shows the swatch name of the first color in its block, found one
				// position further on; e.g. with comparisonCount 3 the header at 5 reads
				// computeIndex(6), which is index 3.
				ColorDistance colorDistance = colors.get(computeIndex(position + 1));
				holder.nameText.setText(colorDistance.color.getPage().getSwatch().getName());
				return v;
			}
			case 3: {
				ViewHolder holder;
				View v;
				
				if(convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					v = inflater.inflate(R.layout.closest_and_search_color_item, parent, false);
					
					holder = new ViewHolder();
					holder.swatchLayout = (LinearLayout) v.findViewById(R.id.swatchColorLinearLayout);
					holder.swatchImage = (ImageView) holder.swatchLayout.findViewById(R.id.swatchColorImageView);
					holder.nameText = (TextView) v.findViewById(R.id.swatchColorNameTextView);
					holder.deltaText = (TextView) v.findViewById(R.id.deltaTextView);
					
					v.setTag(holder);
					
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
				
				if(colors != null && !colors.isEmpty()) {
					
					
					ColorDistance colorDistance = colors.get(computeIndex(position));
					SwatchColor color = colorDistance.color;
					
					String image = color.getImage();
					int displayRadius = 5;
					float radius = ColorMath.dp(displayRadius);
					
					// The swatch is filled in one of three ways: the color's own image, a tinted
					// background picture when the package name contains "amefird", or a solid fill
					// of the rounded background; each branch sets the image's visibility because
					// rows are recycled.
					if(image != null && !"".equals(image)) {
						ColorcatchApplication.getInstance().imageLoader.display(FileUtils.getBasePath() + color.getImage(), holder.swatchImage,
								2, radius, false);
						holder.swatchImage.clearColorFilter();
						holder.swatchImage.setVisibility(View.VISIBLE);
						
					} else {
						
						String pkg = getContext().getPackageName();
						boolean is_csi_package = pkg.contains("amefird");
						
						if(is_csi_package) {
							String background = "";
							// The background picture is chosen by comparing the swatch's server id
							// with the amefird_csi_colorwall integer resource.
							if(color.getPage().getSwatch().getServerId() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
								background = FileUtils.getBasePath() + "background_color_csi_full.png";
							} else {
								background = FileUtils.getBasePath() + "background_color_amefird_full.png";
							}
							ColorcatchApplication.getInstance().imageLoader.display(background, holder.swatchImage, 1, radius, false);
							// MULTIPLY tints the background picture with the color's RGB, so white
							// areas take on the color and darker areas stay darker.
							holder.swatchImage.setColorFilter(android.graphics.Color.rgb(color.getRgbRed(), color.getRgbGreen(), color.getRgbBlue()), PorterDuff.Mode.MULTIPLY);
							holder.swatchImage.setVisibility(View.VISIBLE);
						} else {
							// The rounded shape background is mutated so that setColor only
							// affects this row.
							holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges);
							GradientDrawable drawable = (GradientDrawable) holder.swatchLayout.getBackground().mutate();
							drawable.setColor(android.graphics.Color.argb(255, color.getRgbRed(), color.getRgbGreen(), color.getRgbBlue()));
							holder.swatchImage.setVisibility(View.INVISIBLE);
						}
					}
					
					// The name and delta text both use a color that contrasts with the swatch, so
					// they stay readable on top of it.
					int contrastingTextColor = ColorSampleRenderer.getContrastColor(color);
					
					holder.nameText.setTextColor(contrastingTextColor);
					
					if(getResources().getBoolean(R.bool.show_deltaE_value)) {
						holder.deltaText.setTextColor(contrastingTextColor);
						holder.deltaText.setText(getResources().getString(R.string.delta_text, colorDistance.distance));
					} else {
						holder.deltaText.setVisibility(View.INVISIBLE);
					}
					
					String pkg = getContext().getPackageName();
					boolean is_csi_package = pkg.contains("amefird");
					
					// Under the same package-name test, the row label pairs the display name with
					// the brand instead of the swatch name.
					if(is_csi_package) {
						holder.nameText.setText(getResources().getString(R.string.nearest_color_name_amefird, colorDistance.color.getDisplayName(),
								colorDistance.color.getBrand()));
					} else {
						holder.nameText.setText(getResources().getString(R.string.nearest_color_name, colorDistance.color.getDisplayName(),
								colorDistance.color.getPage().getSwatch().getName()));
					}
				}
				return v;
			}
				
			default: {
				
				return convertView;
			}
			}
		}
		
		/**
		 * Title and header rows are never clickable, and the footer is clickable only when no
		 * colors are listed, which is the one case in which the click handler calls
		 * onSelectionCleared.
		 */
		@Override
		public boolean isEnabled(int position) {
			
			if(position == 0 || (position == getCount() - 1 && getCount() > 2) || getItemViewType(position) == 2) {
				return false;
			}
			
			return super.isEnabled(position);
		}
		
		/**
		 * Rebuilds the list in place for the given color; if the color resolves to no swatch color
		 * the list stays empty, so getCount falls back to just the title and footer. The block
		 * order here, active synced swatches and then the extra swatch, has to match columnCount
		 * from configure for the header positions to line up.
		 */
		public final void updateColors(Color color) {
			
			if(colors != null) {
				colors.clear();
			} else {
				colors = new ArrayList<ColorDistance>();
			}
			
			SwatchColor swatchColor = color.resolveSwatchColor();
			if(swatchColor != null) {
				// Go through each swatch that is active and selected for search (the blocks that
				// configure counts) and fetch the nearest colors
				for(Swatch swatch : dataSource.getSwatches()) {
					if(swatch.isActive() && swatch.isSynced()) {
						addClosestColors(swatchColor, swatch);
					}
				}
				
				if(getResources().getBoolean(R.bool.has_pantone_swatch)) {
					addClosestColors(swatchColor, dataSource.getPantoneSwatch());
				}
				
			}
		}
		
		/**
		 * Keeps the comparisonCount nearest colors of one swatch, skipping the reference itself,
		 * by inserting into a short sorted list whose last entry sets the cutoff. Example with
		 * comparisonCount 2 and deltas 4, 9, 6: 4 is added (limit 4), then 9 is added because the
		 * list is not full (limit 9), then 6 beats 9, so the list becomes 4, 6 and the limit drops
		 * to 6.
		 */
		public final void addClosestColors(SwatchColor swatchColor, Swatch swatch) {
			List<ColorDistance> colorDistances = new ArrayList<ColorDistance>();
			
			LabColor reference = swatchColor.getLabColor();
			
			// Placeholder cutoff: it is replaced after the first insertion, and while the list is
			// short, candidates pass on size alone.
			double limit = 1000.0;
			
			for(SwatchPage page : swatch.getPages()) {
				for(SwatchColor comparisonColor : page.getSwatchColors()) {
					if(comparisonColor.equals(swatchColor)) {
						continue;
					}
					
					double delta = ColorUtils.deltaE(comparisonColor.getLabColor(), reference);
					
					// Once the list is full, a delta equal to the current worst one is rejected,
					// so among ties the earliest color found is kept.
					if(colorDistances.size() < comparisonCount || delta < limit) {
						colorDistances.add(new ColorDistance(comparisonColor, delta));
						
						Collections.sort(colorDistances);
						
						if(colorDistances.size() > comparisonCount) {
							colorDistances.remove(comparisonCount);
						}
						
						// The last element is read as the largest kept distance, which assumes
						// that sorting puts ColorDistance in ascending order of distance.
						limit = colorDistances.get(colorDistances.size() - 1).distance;
					}
					
				}
			}
			
			colors.addAll(colorDistances);
		}
	}
	
	/**
	 * Number of colors per block; it also sets the block stride used by computeIndex and the
	 * header positions.
	 */
	public int comparisonCount;
	/**
	 * Number of blocks, and so also the number of header rows counted in getCount.
	 */
	public int columnCount;
	
	public ClosestColorsListener listener;
	public ClosestColorsDataSource dataSource;
	
	/**
	 * Besides redrawing, this is the refresh entry point: the counts are re-read before the
	 * adapter rebuilds, so getCount and the header positions agree with the new list.
	 */
	@Override
	public void invalidateViews() {
		
		Color currentColor = dataSource.getSelectedColor();
		configure(); // the books searched may have changed since the last time
		if(getAdapter() == null) {
			setAdapter(new ClosestColorsAdapter());
		}
		// With no selected color, the previous list is kept unchanged.
		if(currentColor != null) {
			((ClosestColorsAdapter) getAdapter()).updateColors(currentColor);
		}
		
		super.invalidateViews();
	}
	
	public void setClosestColorsListViewDataSource(ClosestColorsDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setOnClosestColorsListViewListener(ClosestColorsListener listener) {
		this.listener = listener;
	}
	
	public ClosestColorsListView(Context context) {
		this(context, null);
	}
	
	public ClosestColorsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * configure runs here so the counts and the click handler exist before any adapter is set.
	 */
	public ClosestColorsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		configure();
	}
	
	// Converts a list position into an index in the colors list, skipping the title row and the per-swatch headers
	public final int computeIndex(int position) {
		// Example with comparisonCount 3: position 6 becomes 4, group 1, offset 0, index 3;
		// position 4 becomes 2, group 0, offset 2, index 2.
		position -= 2;
		
		int groupIndex = position / (comparisonCount + 1);
		int groupOffset = position % (comparisonCount + 1);
		
		return groupIndex * comparisonCount + groupOffset;
		
	}
	
	/**
	 * Both counts are read at construction and again on each invalidateViews. columnCount must
	 * equal the number of column blocks added in updateColors.
	 */
	public final void configure() {
		
		comparisonCount = getResources().getInteger(R.integer.number_of_colors_for_swatch_comparison);
		
		// With exactly one swatch selected, the per-block count is fixed at 5 instead of the
		// resource value.
		if(ColorcatchApplication.getInstance().countSelectedSwatches() == 1) {
			comparisonCount = 5;
		}
		
		columnCount = ColorcatchApplication.getInstance().countSelectedSwatches();
		
		if(getResources().getBoolean(R.bool.has_pantone_swatch)) {
			columnCount++;
		}
		
		// Each call replaces the previous click handler, so repeated configure calls leave only
		// one handler installed.
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long idClicked) {
				
				if(dataSource == null || listener == null) {
					return;
				}
				
				// Title and footer taps do nothing, except a footer tap on an empty list, which
				// clears the selection.
				if(position == 0 || position == getCount() - 1) {
					if(position == getCount() - 1 && getCount() == 2) {
						listener.onSelectionCleared();
					}
					
					return;
				}
				
				ClosestColorsAdapter adapter_casted = (ClosestColorsAdapter) adapter.getAdapter();
				// Header rows are disabled through isEnabled, so any position reaching here is
				// treated as a color row.
				listener.onColorSelected(adapter_casted.colors.get(computeIndex(position)).color);
			}
		});
	}
}
