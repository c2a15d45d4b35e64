/*
 * Creates a MediaStore row with title, description, PNG type and timestamps, then streams the
 * compressed bitmap into it through the content resolver. On any failure after the row exists, the
 * half-made row is deleted so the gallery keeps no empty entry.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Adds a bitmap to the device's image gallery (MediaStore) as a PNG file.
 */
public class ImageSaver {

    /**
     * @return the content Uri of the new image as text, or null when it could not be written
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division by
        // 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider refuses the row; there is nothing to undo
            // then.
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return uri.toString();
        } catch (Exception e) {
            Diagnostics.log(android.util.Log.ERROR, "ImageSaver", "Unable to insert image " + title, e);
            // uri is non-null only after a successful insert, so only a row made by this call is
            // removed.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }
}
