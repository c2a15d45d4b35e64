/*
 * Turns a chosen picture into a new, saved photo of the current project and makes it the current
 * photo with its bitmaps already in memory. onPreExecute shows the progress HUD and doInBackground
 * does all the file and database work off the UI thread. onPostExecute hides the HUD and, only on
 * success, calls onProgressUpdate(1). The activity is held weakly, so a closed screen is skipped
 * rather than kept alive. A failure is logged and only hides the HUD, with no message to the user.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.BitmapUtils;
import unnamed.Diagnostics;
import unnamed.FileUtils;

/**
 * Makes a new photo of the current project from a picture: the picture is stored in the files
 * directory as "<imageURL>.png" with its thumbnail, an empty mask (white: nothing painted) as
 * "<imageURL>_mask.png", the photo gets its palette and a mask colour sample made from it, and it
 * is saved and becomes the current photo. The activity is then told with onProgressUpdate(1).
 * A photo picked in the app's own gallery (a source Uri is given) takes the palette listed for it
 * (ColorSample.fromPhoto); any other photo, or one with no listed colours, starts with the default
 * photo colour.
 */
public class CreatePhotoForPaintingTask extends AsyncTask<Bitmap, Void, Boolean> {

    public WeakReference<BaseActivity> activityRef;
    public Uri source;

    public CreatePhotoForPaintingTask(BaseActivity activity, Uri source) {
        this.activityRef = new WeakReference<>(activity);
        this.source = source;
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Boolean doInBackground(Bitmap... params) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Project project = app.currentProject;
        // Without a picture or a current project there is nothing to attach the photo to, so the
        // task fails before creating anything.
        if (params == null || params.length == 0 || params[0] == null || project == null) {
            return false;
        }
        try {
            Bitmap picture = params[0];
            // A picture that is already mutable ARGB_8888 is used as it is; any other picture is
            // copied into one. Later painting therefore gets a mutable bitmap in a known format.
            Bitmap image = picture.getConfig() == Bitmap.Config.ARGB_8888 && picture.isMutable()
                    ? picture : picture.copy(Bitmap.Config.ARGB_8888, true);

            Photo photo = Photo.createForProject(project);
            photo.setProject(project);

            ColorSample palette = source != null ? ColorSample.fromPhoto(photo, source) : ColorSample.createDefault();
            // The check covers both paths: a palette from the gallery with nothing at position 1,
            // and the plain default palette. Either way the palette ends up as a fresh default
            // plus the default photo colour.
            if (palette.getColorByPosition(1) == null) {
                palette = ColorSample.createDefault();
                palette.addDefaultPhotoColor();
            }
            photo.setColorSample(palette);
            // The mask sample starts from ColorSample.duplicate of the palette, so both samples
            // begin with the same colours.
            photo.setMaskColorSample(ColorSample.duplicate(palette));

            // The mask has exactly the image's size, which keeps one mask pixel per image pixel.
            Bitmap mask = BitmapUtils.createBitmap(image.getWidth(), image.getHeight());
            FileUtils.savePhoto(image, photo.getImageURL(), true);
            FileUtils.saveBitmap(mask, photo.getImageURL() + "_mask.png", false);

            // Both files are written before the photo is attached to the DAO session. An exception
            // while saving therefore leaves no database entry behind.
            photo.attach(app.daoSession);
            project.resetPhotos();

            // The bitmaps are set on the photo here. LoadWorkingPhotoTask then finds them non-null
            // and not recycled, and does not decode the files again.
            photo.image = image;
            photo.mask = mask;
            app.currentPhoto = photo;
            return true;
        } catch (Exception e) {
            Diagnostics.log(Log.ERROR, "CreatePhotoForPaintingTask", "Unable to create the photo", e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            if (result) {
                activity.onProgressUpdate(1);
            }
        }
    }
}
