/*
 * Lets the user pick a nail length, a skin tone and a sample color, and previews the picks on a
 * NailsImageView. onCreate builds a one-row color grid from the app's current sample and restores
 * the last saved length and tone. showNailMenu toggles the toolbar and shows one of two option
 * panels, and onOptionSelected applies the tapped option according to menuType. A grid click
 * stores the chosen position app-wide, and updateNailsColor reads it back through
 * getSelectedSwatch to tint the nails. Leaving by finishActivity or back saves both choices.
 */
package com.renrito.colorcatch.gui.colors;

import android.os.Bundle;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.views.NailsImageView;
import com.renrito.colordesign.R;

import java.util.List;

import unnamed.ColorGridAdapter;
import unnamed.PrefsHelper;

public class SkinAndNailLengthSelectActivity extends BaseActivity implements AppCompatCallback {
	public Toolbar toolbar;
	public AppCompatDelegate delegate;
	public RelativeLayout nailsLengthLayout;
	public RelativeLayout skinToneLayout;
	public NailsImageView nailsImageView;
	public ColorGridAdapter colorAdapter;
	public List<Color> colors;
	
	/**
	 * nailsLength and skinTone hold option indexes (0 to 4 in the panels built by showNailMenu);
	 * menuType picks the panel that onOptionSelected applies to: 0 for nail length, 1 for skin
	 * tone.
	 */
	public int nailsLength = 0;
	public int skinTone = 0;
	public int menuType = 0;
	
	public void finishActivity(View view) {
		// Both values go under the same keys onCreate reads, so the next launch restores them; the
		// result is always RESULT_OK.
		PrefsHelper.putInt("last_nails_length", nailsLength);
		PrefsHelper.putInt("last_skin_tone", skinTone);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back uses the same save path, so leaving by back still stores the choices and reports
		// RESULT_OK, not a cancel.
		finishActivity(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity is its own AppCompatCallback; the delegate owns the content view and the
		// support action bar set from the toolbar.
		delegate = AppCompatDelegate.create(this, this);
		delegate.onCreate(savedInstanceState);
		delegate.setContentView(R.layout.skin_and_nail_length_select);
		toolbar = (Toolbar) findViewById(R.id.overBottomToolbar);
		delegate.setSupportActionBar(toolbar);
		skinToneLayout = (RelativeLayout) findViewById(R.id.skinToneSelectLayout);
        nailsLengthLayout = (RelativeLayout) findViewById(R.id.nailsLengthSelectLayout);
		nailsImageView = (NailsImageView) findViewById(R.id.nailsImageView);
		// When the current sample gives a null list, no grid or click handling is set up.
		colors = ColorcatchApplication.getInstance().currentSample.getColors();
        updateNailsColor();
		if (colors != null) {
			GridView grid = (GridView) findViewById(R.id.colorSampleGridView);
			colorAdapter = new ColorGridAdapter(this, colors, true);
			grid.setAdapter(colorAdapter);
			// One column per color lays the grid out as a single row.
			grid.setNumColumns(colors.size());
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					String message = "We clicked on color at position " + position + " -- with id " + id;
					// lastSwatchCount is stored 1-based and app-wide: clicking position 2 stores
					// 3, which getSelectedSwatch turns back into index 2.
					ColorcatchApplication.getInstance().lastSwatchCount = position+1;
					// The adapter is refreshed so the grid redraws before the nails are recolored.
					colorAdapter.notifyDataSetChanged();
					updateNailsColor();
				}
			});
		}
		// Saved values default to 0 and are pushed into the nails view straight after being read.
		nailsLength = PrefsHelper.getInt("last_nails_length", 0);
		skinTone = PrefsHelper.getInt("last_skin_tone", 0);
		nailsImageView.setNailsSize(nailsLength);
		nailsImageView.setSkinTone(skinTone);
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {

	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {

	}

	@Override
	public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
		// Returning null leaves starting the action mode to the delegate; the two callbacks above
		// do nothing.
		return null;
	}

	public void onOptionSelected(View view)
	{
		// The tag must be a numeric string or parseInt throws NumberFormatException; its value
		// becomes the index stored for the open panel.
		int option = Integer.parseInt((String) view.getTag());
		if(menuType == 0) {
			nailsImageView.setNailsSize(option);
			nailsLength = option;
		}
		else if(menuType == 1) {
			nailsImageView.setSkinTone(option);
			skinTone = option;
		}
		hideMenu();
    }
	
	public void showNailMenu(View view)
	{
		menuType = Integer.parseInt((String) view.getTag());
		// Tapping the button of the panel already open hides the toolbar, so the button toggles;
		// && binds tighter than ||, so each visibility test pairs with its own menu type.
		if(toolbar.isShown() && ((nailsLengthLayout.isShown() && menuType == 0) || skinToneLayout.isShown() && menuType == 1))
			hideMenu();
		else
		{
			toolbar.setVisibility(View.VISIBLE);
			String message = "We clicked on showMenu with menu type "+menuType;
			if(menuType == 0) {
				skinToneLayout.setVisibility(View.GONE);
				nailsLengthLayout.setVisibility(View.VISIBLE);
				// Options are found by the resource names nailsLength0 to nailsLength4; only the
				// one equal to the current value is selected, e.g. nailsLength 2 selects
				// nailsLength2.
				for(int i =0; i < 5; i++) {
					View option = nailsLengthLayout.findViewById(getResources().getIdentifier("nailsLength"+i, "id", getPackageName()));
					option.setSelected((nailsLength == i));
				}
			}
			else if(menuType == 1) {
				nailsLengthLayout.setVisibility(View.GONE);
				skinToneLayout.setVisibility(View.VISIBLE);
				for(int i =0; i < 5; i++) {
					View option = skinToneLayout.findViewById(getResources().getIdentifier("skinTone"+i, "id", getPackageName()));
					option.setSelected((skinTone == i));
				}
			}
		}
	}

	public final SwatchColor getSelectedSwatch()
	{
		if (colors == null || colors.isEmpty())
			return null;
		else
		{
			ColorcatchApplication ca = ColorcatchApplication.getInstance();
			// The index is lastSwatchCount minus 1, because the click handler stores position + 1.
			Color color = colors.get(ca.lastSwatchCount-1);
			if (color != null)
				return color.resolveSwatchColor();
		}
		return null;
	}
	
	public final void hideMenu()
	{
		toolbar.setVisibility(View.GONE);
	}

	public final void updateNailsColor() {
		SwatchColor swatchColor = getSelectedSwatch();
		// nailsImageView is checked because onCreate calls this right after the lookup; the
		// swatch's RGB is turned into an Android color int.
		if(swatchColor != null && nailsImageView != null)
			nailsImageView.setNailsColor(swatchColor.getRgb().toColorInt());
	}
}
