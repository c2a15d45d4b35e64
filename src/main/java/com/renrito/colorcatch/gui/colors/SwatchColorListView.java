/*
 * Shows a list of swatch colors, one row per color, each with a color sample and a label.
 * setSwatchColorList creates the SwatchAdapter on first use and later swaps the adapter's list and
 * refreshes it. The adapter's getView inflates or reuses a row and fills it through a ViewHolder
 * kept in the row's tag. The sample is a loaded image, a background image tinted with the color,
 * or a rounded shape filled with it, depending on whether the color has an image and whether the
 * package name contains amefird.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorSampleRenderer;
import unnamed.StringUtils;
import unnamed.FileUtils;

/**
 * List view with a convenient way to set List of SwatchColors, this view manage the redrawing properly
 */
public class SwatchColorListView extends ListView {

    /**
     * Holds a row's child views so a reused row skips the findViewById lookups; it is stored as
     * the row's tag.
     */
    public static class ViewHolder {
        public LinearLayout swatchLayout;
        public ImageView swatchImage;
        public TextView nameText;
        public TextView deltaText;
    }

    public class SwatchAdapter extends BaseAdapter {

        /**
         * The constructor replaces this empty list with the caller's own list, not a copy, so
         * clearItems empties that same list.
         */
        public List<SwatchColor> items = new ArrayList<>(0);

        public SwatchAdapter(List<SwatchColor> colorList) {
            items = colorList;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The position doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        public void clearItems() {
            items.clear();
        }

        /**
         * One view type means every reused row comes from the same layout, so casting its tag to
         * ViewHolder holds.
         */
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.closest_and_search_color_item, parent, false);
                holder = new ViewHolder();
                holder.swatchLayout = (LinearLayout) convertView.findViewById(R.id.swatchColorLinearLayout);
                holder.swatchImage = (ImageView) holder.swatchLayout.findViewById(R.id.swatchColorImageView);
                holder.nameText = (TextView) convertView.findViewById(R.id.swatchColorNameTextView);
                holder.nameText.setOnEditorActionListener(null);
                holder.deltaText = (TextView) convertView.findViewById(R.id.deltaTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SwatchColor color = items.get(position);
            // A color with an image shows that file under the base path; the filter is cleared and
            // the image made visible again because a reused row may still carry the tint or hidden
            // state set by the other branches.
            if (StringUtils.isNotEmpty(color.getImage())) {
                ColorcatchApplication.getInstance().imageLoader.display(FileUtils.getBasePath() +
                        color.getImage(), holder.swatchImage, 2, 0f, false);
                holder.swatchImage.clearColorFilter();
                holder.swatchImage.setVisibility(ImageView.VISIBLE);
            }
            else
            {
                // For package names containing amefird, the row shows a background image tinted
                // with the color by MULTIPLY; the swatch whose id equals the amefird_csi_colorwall
                // integer gets the csi image, every other swatch the amefird one.
                if(getContext().getPackageName().contains("amefird")) {
                	String bgImgPath;
					SwatchPage swatchPage = color.getPage();
                	Long swatchId = swatchPage.getSwatch().getId();
                	int csiId = getContext().getResources().getInteger(R.integer.amefird_csi_colorwall);

                	if(swatchId == csiId)
                		bgImgPath = FileUtils.getBasePath() + "background_color_csi_full.png";
                	else
                		bgImgPath = FileUtils.getBasePath() + "background_color_amefird_full.png";

                	ColorcatchApplication.getInstance().imageLoader.display(bgImgPath, holder.swatchImage, 1, 0f, false);
                	holder.swatchImage.setColorFilter(Color.rgb(color.getRgbRed(),color.getRgbGreen(),color.getRgbBlue()), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                else {
                	// Other packages fill the rounded background with the opaque color; mutate()
                	// keeps the fill from changing the drawable state shared with other rows, and
                	// INVISIBLE hides the image while it keeps its space.
                	holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges);
					((GradientDrawable) holder.swatchLayout.getBackground().mutate()).setColor(Color.argb(255, color.getRgbRed(), color.getRgbGreen(), color.getRgbBlue()));
					holder.swatchImage.setVisibility(ImageView.INVISIBLE);
				}
            }
            // The name color is chosen to contrast with the swatch color, and the delta field is
            // always hidden in this list.
            holder.nameText.setTextColor(ColorSampleRenderer.getContrastColor(color));
            holder.deltaText.setVisibility(ImageView.GONE);
            // amefird packages label a row with name and brand; others add the swatch name in
            // parentheses.
            if(getContext().getPackageName().contains("amefird"))
                holder.nameText.setText(color.getDisplayName()+" "+color.getBrand());
            else
                holder.nameText.setText(color.getDisplayName() + " (" + color.getPage().getSwatch().getName() + ")");

            return convertView;
        }
    }

    public SwatchColorListView(Context context) {
        this(context, null);
    }

    public SwatchColorListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwatchColorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Completely clear and recycle the views
     */
    public void recycleViews() {
        if (getAdapter() != null) {
            // The cast expects the adapter to have been set by setSwatchColorList.
            SwatchAdapter adapter = (SwatchAdapter) getAdapter();
            adapter.clearItems();
            adapter.notifyDataSetChanged();

            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, getChildAt(i), SwatchColorListView.this);
                if (child != null) {
                    ViewHolder holder = (ViewHolder) child.getTag();
                    ColorSampleRenderer.releaseView(holder.deltaText);
                    ColorSampleRenderer.releaseView(holder.swatchImage);
                    ColorSampleRenderer.releaseView(holder.nameText);
                    ColorSampleRenderer.releaseView(holder.swatchLayout);
                    ColorSampleRenderer.releaseView(child);
                }
            }
        }
    }

    /**
     * Sets or replace current swatch color list
     *
     * @param colorList The list of SwatchColor objects to be displayed
     */
    public void setSwatchColorList(List<SwatchColor> colorList) {
        if (getAdapter() == null) {
            setAdapter(new SwatchAdapter(colorList));
        } else {
            SwatchAdapter adapter = (SwatchAdapter) getAdapter();
            // Later calls only swap the list reference on the existing adapter and notify it;
            // invalidateViews then forces the visible rows to redraw.
            adapter.items = colorList;
            adapter.notifyDataSetChanged();
        }
        invalidateViews();
    }
}
