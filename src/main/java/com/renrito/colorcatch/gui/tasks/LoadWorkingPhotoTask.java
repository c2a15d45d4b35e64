/*
 * Prepares the current photo for painting on a background thread, between showing and hiding the
 * progress HUD. Bitmaps already held by the photo and not recycled are reused; only missing ones
 * are decoded from the files directory. The palette is ensured before the mask sample because the
 * mask sample is copied from it. onPostExecute always reports the outcome through
 * onPreviewChanged, including after a failure.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.BitmapUtils;
import unnamed.Diagnostics;

/**
 * Loads the current photo for painting: its image "<imageURL>.png" and its mask
 * "<imageURL>_mask.png" from the files directory, as mutable ARGB bitmaps of one size (a missing
 * mask starts white: nothing painted), and makes sure it has a palette (the default photo colour
 * when it has none) and a mask colour sample (made from the palette).
 * The activity is told with onPreviewChanged(true), or false when the image can't be read.
 */
public class LoadWorkingPhotoTask extends AsyncTask<Void, Void, Boolean> {

    public WeakReference<BaseActivity> activityRef;

    public LoadWorkingPhotoTask(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Photo photo = app.currentPhoto;
        // Without a current photo or image URL there is no file name to build, so the task fails
        // at once.
        if (photo == null || photo.getImageURL() == null) {
            return false;
        }
        try {
            // This is the absolute path without extension; ".png" and "_mask.png" are appended to
            // it below.
            String base = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + photo.getImageURL();
            BitmapFactory.Options options = BitmapUtils.createDecodeOptions();

            if (photo.image == null || photo.image.isRecycled()) {
                Bitmap image = BitmapFactory.decodeFile(base + ".png", options);
                if (image == null) {
                    // A missing or unreadable image file makes the whole load fail. The mask, by
                    // contrast, can be recreated.
                    return false;
                }
                // A decoded bitmap that is not mutable is copied to a mutable ARGB_8888 one so it
                // can be painted on.
                photo.image = image.isMutable() ? image : image.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (photo.mask == null || photo.mask.isRecycled()) {
                Bitmap mask = BitmapFactory.decodeFile(base + "_mask.png", options);
                // For example, a 500x400 mask under a 1000x800 image is scaled to 1000x800.
                // Filtering is off so no blended in-between mask values are made.
                if (mask != null && (mask.getWidth() != photo.image.getWidth() || mask.getHeight() != photo.image.getHeight())) {
                    // The painting buffers need one pixel of mask per pixel of image.
                    mask = Bitmap.createScaledBitmap(mask, photo.image.getWidth(), photo.image.getHeight(), false);
                }
                // The mask falls back to a new blank bitmap of the image's size when no mask file
                // could be read.
                photo.mask = mask != null ? (mask.isMutable() ? mask : mask.copy(Bitmap.Config.ARGB_8888, true))
                        : BitmapUtils.createBitmap(photo.image.getWidth(), photo.image.getHeight());
            }

            if (photo.getPaletteSample() == null) {
                ColorSample palette = ColorSample.createDefault();
                palette.addDefaultPhotoColor();
                photo.setColorSample(palette);
            }
            // This must follow the palette step: duplicating from a photo with no palette would
            // have nothing to copy.
            if (photo.getMaskSample() == null) {
                photo.setMaskColorSample(ColorSample.duplicate(photo.getPaletteSample()));
            }
            return true;
        } catch (Exception e) {
            Diagnostics.log(Log.ERROR, "LoadWorkingPhotoTask", "Unable to load the working photo", e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            activity.onPreviewChanged(result);
        }
    }
}
