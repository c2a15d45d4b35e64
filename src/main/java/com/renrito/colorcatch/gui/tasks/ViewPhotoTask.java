/*
 * Decodes the picture behind a photo request and passes it back to the activity, between showing
 * and hiding the progress HUD. doInBackground picks the source from requestCode and from whether a
 * Uri was given. It records that Uri in the uri field so onPostExecute can return it with the
 * bitmap. Every failure ends as a null bitmap, which the activity still receives.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.BitmapUtils;

/**
 * Decodes the photo chosen for a project and hands it to the activity's onPictureSaved.
 * Request 1337: the camera picture (no Uri); 1338: a gallery image (content Uri, which may have to
 * be downloaded, so a failure is reported); 1343: an in-app gallery image, given as its asset path
 * without extension (".jpg" then ".png" are tried).
 */
public class ViewPhotoTask extends AsyncTask<Uri, Void, Bitmap> {

    public WeakReference<BaseActivity> activityRef;
    public int requestCode;
    public Uri uri;

    public ViewPhotoTask(BaseActivity activity, int requestCode) {
        this.activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Bitmap doInBackground(Uri... params) {
        // The Uri is stored in a field because onPostExecute only receives the bitmap and must
        // hand the Uri back too.
        uri = (params != null && params.length > 0) ? params[0] : null;
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }

        // Request 1343 is checked before the Uri test, so an asset request never falls into the
        // camera or content-Uri branches.
        if (requestCode == 1343) {
            if (uri == null) {
                return null;
            }
            // The bitmap is loaded at most the size from getScreenMinSize(null), passed to
            // loadAssetBitmap.
            int maxSize = ColorcatchApplication.getInstance().getScreenMinSize(null);
            String assetPath = uri.toString();
            // For the asset path "rooms/kitchen", "rooms/kitchen.jpg" is tried first, then
            // "rooms/kitchen.png". The first one that loads wins.
            for (String extension : new String[]{".jpg", ".png"}) {
                try {
                    Bitmap bitmap = BitmapUtils.loadAssetBitmap(assetPath + extension, maxSize);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (Exception e) {
                    // not an asset with this extension
                }
            }
            return null;
        } else if (uri == null) {
            return BitmapUtils.getCameraImage(activity);
        } else {
            return BitmapUtils.loadFromUri(activity, uri);
        }
    }

    @Override
    public void onPostExecute(Bitmap result) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            // The last argument is true only for 1338, the content-Uri gallery case, whose
            // failures are the ones reported.
            activity.onPictureSaved(result, uri, requestCode, requestCode == 1338);
        }
    }
}
