/*
 * Declares one method that takes an absolute path and a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageSaver2 {

    public void saveImage(String absolutePath, Bitmap bitmap) {
        throw null;
    }
}
