/*
 * Builds Intents that are ready to start: a gallery pick, an e-mail send and a share, with strings
 * taken from the application context. Files to attach are written into the exchange directory
 * through FileUtils. They are turned into content uris by toUri, and the receiving app is granted
 * read permission. The sample e-mail reuses the file e-mail and then overrides its subject and
 * adds the sample text.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colordesign.R;

import java.io.File;

/** Intents to pick a photo, to send a file or a colour sample by e-mail, and to share a sample. */
public class EmailIntentFactory {

    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** An e-mail with the file attached. */
    public static Intent createEmailIntent(File file) {
        Context context = ColorcatchApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, toUri(context, file));
        // Without this flag the receiving mail app could not open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** An e-mail with the sample's colours as text and the sample attached as XML. */
    public static Intent createEmailIntent(ColorSample colorSample) {
        Context context = ColorcatchApplication.getAppContext();
        File file = FileUtils.createFile(context, "colorsample.xml");
        Intent intent;
        // If the file can't be created, or the sample can't be saved as XML, the mail falls back
        // to plain text with no attachment.
        if (file != null && colorSample.saveToFile(file, ".xml")) {
            intent = createEmailIntent(file);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        }
        // This is set after the branch, so both kinds of intent get the sample's own name as
        // subject. It replaces the file-name subject set by createEmailIntent(File).
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + colorSample.getName());
        intent.putExtra(Intent.EXTRA_TEXT, colorSample.getColorsSummary());
        return intent;
    }

    /**
     * A share of the sample's colours with an image. target "twi" sends it to the Twitter app
     * only; any other target leaves the choice open.
     */
    public static Intent createShareIntent(ColorSample colorSample, String target, Bitmap image) {
        Context context = ColorcatchApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": " + colorSample.getColorsSummary());
        // A null image, or a failed save, leaves a text-only share; a failed save is only logged.
        if (image != null) {
            File file = FileUtils.createFile(context, "share.png");
            if (file != null && FileUtils.saveBitmap(image, file.getAbsolutePath())) {
                // The type switches to image/png only once an attachment exists, so receivers are
                // matched against an image.
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, toUri(context, file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Diagnostics.log(Log.ERROR, "EmailIntentFactory", "Unable to save share image");
            }
        }
        if ("twi".equals(target)) {
            intent.setPackage("com.twitter.android");
        }
        return intent;
    }

    /**
     * Prefers a FileProvider content uri. If getUriForFile throws, for example for a file outside
     * the provider's configured paths, it falls back to a plain file uri.
     */
    private static Uri toUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, FileUtils.getFileProviderAuthority(), file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }
}
