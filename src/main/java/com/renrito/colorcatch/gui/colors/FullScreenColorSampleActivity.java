/*
 * Shows the current colour sample as a bitmap stretched across the whole screen. The bitmap is
 * created in onCreate, owned by this activity and released in onDestroy. When there is no current
 * sample, the activity ends at once with RESULT_CANCELED and builds no views.
 */
package com.renrito.colorcatch.gui.colors;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.main.BaseActivity;

import unnamed.BitmapUtils;
import unnamed.ColorSampleRenderer;

/**
 * ColorcatchApplication.currentSample drawn over the whole screen; a tap or back closes it with
 * RESULT_OK.
 */
public class FullScreenColorSampleActivity extends BaseActivity {

    public ImageView sampleView;
    public Bitmap sampleBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorSample sample = ColorcatchApplication.getInstance().currentSample;
        // The return stops onCreate before any view or bitmap is created, which leaves both fields
        // null.
        if (sample == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        sampleView = new ImageView(this);
        // FIT_XY stretches the bitmap to fill the view on both axes, without keeping its aspect
        // ratio.
        sampleView.setScaleType(ImageView.ScaleType.FIT_XY);
        sampleBitmap = ColorSampleRenderer.createWideSampleBitmap(sample);
        sampleView.setImageBitmap(sampleBitmap);
        sampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(sampleView);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // sampleView is null here when onCreate ended early for lack of a sample.
        if (sampleView != null) {
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // bitmap.
            sampleView.setImageDrawable(null);
        }
        BitmapUtils.recycle(sampleBitmap);
        sampleBitmap = null;
        super.onDestroy();
    }
}
