/*
 * Brings a bundled gallery photo into the app from an exchange document in the assets.
 * doInBackground opens the asset, parses the photo and writes its thumbnail. onPostExecute either
 * makes it the current photo and signals the activity, or shows a toast. Any missing argument,
 * unreadable asset or failed parse ends as a null photo and takes the toast path.
 */
package com.renrito.colorcatch.gui.tasks;

import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import org.xml.sax.InputSource;

import unnamed.BitmapUtils;
import unnamed.ExchangeXmlUtils;
import unnamed.FileUtils;

/**
 * Merges an exchange document of the assets (an in-app gallery photo with its masks and samples)
 * into the current project. Its last photo becomes the current photo and the activity gets
 * onProgressUpdate(1).
 */
public class ImportLocalGalleryPhotoTask extends AsyncTask<String, Void, Photo> {

    public WeakReference<BaseActivity> activityRef;

    public ImportLocalGalleryPhotoTask(BaseActivity activity) {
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
    public Photo doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        // params[0] is the asset path of the exchange document. A null source means the asset
        // could not be opened.
        InputSource source = ExchangeXmlUtils.openAssetSource(params[0]);
        if (source == null) {
            return null;
        }
        Photo photo = new ExchangeXmlUtils().parsePhoto(source);
        if (photo != null) {
            // the project screen's row shows "<imageURL>_thumb.png", as for a camera photo
            FileUtils.saveBitmap(BitmapUtils.loadFromFilesDir(photo.getImageURL() + ".png", 240), photo.getImageURL() + "_thumb.png");
        }
        return photo;
    }

    @Override
    public void onPostExecute(Photo photo) {
        BaseActivity activity = activityRef.get();
        // With the activity gone there is no HUD to dismiss and no screen to update, so even a
        // successful import is not made the current photo.
        if (activity == null) {
            return;
        }
        activity.dismissProgressHud();
        if (photo != null) {
            ColorcatchApplication.getInstance().currentPhoto = photo;
            activity.onProgressUpdate(1);
        } else {
            activity.showToast("Unable to import the gallery photo");
        }
    }
}
