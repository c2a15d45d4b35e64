/*
 * Shows the saved colour samples in a plain list and returns the one tapped to the calling screen.
 * onCreate loads the samples into the application if they are not there yet, and keeps the same
 * list object in samples. The adapter builds each row from that list by position. The click
 * listener reads the same list at the same position, so row order and result always agree.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorMath;
import unnamed.ColorSampleRenderer;

/**
 * The saved colour samples (ColorcatchApplication.myColors), each with its name and colours; the
 * one picked is returned with RESULT_OK and its id in the "colorSampleId" extra.
 */
public class FavoriteColorSamplesActivity extends BaseActivity {

    public static final String COLOR_SAMPLE_ID = "colorSampleId";

    public ListView samplesListView;
    public List<ColorSample> samples;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Loading is done once per application; after that the list already in memory is reused.
        if (app.myColors == null) {
            app.loadMyColors(this);
        }
        // If loading still leaves myColors null, an empty list is used, so the adapter shows no
        // rows instead of failing on null.
        samples = app.myColors != null ? app.myColors : new ArrayList<ColorSample>();
        samplesListView = new ListView(this);
        samplesListView.setAdapter(new SampleListAdapter());
        samplesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes samples directly, so it is the row tapped; the photo id,
                // not the position, is what is returned.
                Intent result = new Intent();
                result.putExtra(COLOR_SAMPLE_ID, samples.get(position).getId());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(samplesListView);
    }

    public class SampleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return samples.size();
        }

        @Override
        public Object getItem(int position) {
            return samples.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; the click listener does not use the id argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored, so each row's colour
            // bitmap is rendered again each time it scrolls into view.
            LinearLayout row = new LinearLayout(FavoriteColorSamplesActivity.this);
            row.setOrientation(LinearLayout.VERTICAL);
            // The same padding, from ColorMath.dpToPx(8.0F), is used on all four sides of the row.
            int padding = ColorMath.dpToPx(8.0F);
            row.setPadding(padding, padding, padding, padding);
            ColorSample sample = samples.get(position);
            TextView name = new TextView(FavoriteColorSamplesActivity.this);
            name.setText(sample.getName());
            row.addView(name);
            ImageView colors = new ImageView(FavoriteColorSamplesActivity.this);
            colors.setAdjustViewBounds(true);
            colors.setImageBitmap(ColorSampleRenderer.createSampleListBitmap(sample));
            // Full width with wrap_content height, together with setAdjustViewBounds, lets the
            // bitmap's aspect ratio decide the row height.
            row.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
