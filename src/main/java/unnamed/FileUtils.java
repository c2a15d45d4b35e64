/*
 * Central file helper for the app. It resolves relative paths against the files directory through
 * file(), opens bundled assets, copies streams into files, and writes PNG bitmaps with optional
 * thumbnails. Most methods report failure by returning false or null instead of throwing, so
 * callers must check the result. Directory getters create their folder on every call. Every
 * stream-to-file copy goes through the private copy method, which closes both the input and the
 * destination stream.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Files of the application: relative paths are taken inside the files directory; swatch images
 * and textures ship in the assets under swatchs/.
 */
public class FileUtils {
    private static final String ASSET_FOLDER = "swatchs/";
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Every helper that takes no Context argument reads the application-wide context through here.
     */
    private static Context context() {
        return ColorcatchApplication.getAppContext();
    }

    /** A path inside the files directory, or the path itself when it is absolute. */
    private static File file(String path) {
        // For example, "swatchs/a.png" becomes filesDir/swatchs/a.png, while "/x/a.png" is used
        // unchanged; a null path throws NullPointerException.
        return path.startsWith(File.separator) ? new File(path) : new File(context().getFilesDir(), path);
    }

    // ---- folders ----

    /** The assets' folder of swatch images and textures, for AssetManager.open. */
    public static String getAssetsFolder() {
        return ASSET_FOLDER;
    }

    /** The same folder as a uri for the image loaders and BitmapUtils. */
    public static String getBasePath() {
        return "file:///android_asset/" + ASSET_FOLDER;
    }

    /** Files exchanged with other applications (exports, camera output); shared by FileUtils.getFileProviderAuthority. */
    public static File getExchangeDirectory(Context context) {
        // mkdirs runs on every call. Its result is ignored, because it also returns false when the
        // folder already exists.
        File directory = new File(context.getFilesDir(), "exchange");
        directory.mkdirs();
        return directory;
    }

    public static File getPictureDir(Context context) {
        // External pictures storage is null when that storage isn't available; the exchange
        // directory is used instead.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = getExchangeDirectory(context);
        }
        directory.mkdirs();
        return directory;
    }

    public static File getPictureFile(Context context, String name) {
        // Only builds the File object; nothing is created on disk apart from the exchange folder.
        return new File(getExchangeDirectory(context), name);
    }

    public static File getExportDirectory() {
        // Same fallback: with no external storage, an "export" folder inside the files directory
        // is used.
        File directory = context().getExternalFilesDir(null);
        if (directory == null) {
            directory = new File(context().getFilesDir(), "export");
        }
        directory.mkdirs();
        return directory;
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static String getFileProviderAuthority() {
        // getUriForFile fails unless this string equals the authority of the FileProvider declared
        // for this package.
        return context().getPackageName() + ".fileprovider";
    }

    /** A new empty file of that name in the exchange directory, or null when it can't be made. */
    public static File createFile(Context context, String name) {
        File file = new File(getExchangeDirectory(context), name);
        try {
            // An old file of the same name is removed first, so createNewFile can succeed and the
            // caller starts from an empty file. If that delete fails, createNewFile returns false
            // and the method returns null.
            if (file.exists()) {
                file.delete();
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps letters, digits, '.', '_' and '-'; every other character becomes '_'. */
    public static String toSafeFileName(String name) {
        // For example, "my photo/é.png" becomes "my_photo__.png".
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** A file name made from a hash of the text: the same text always gives the same name. */
    public static String hashName(String text) {
        try {
            // The text is hashed as UTF-8 with SHA-1, each digest byte is appended via
            // StringUtils.byteToHex, and the result is lower-cased in the US locale so the device
            // language can't change it.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte value : digest) {
                builder.append(StringUtils.byteToHex(value));
            }
            return builder.toString().toLowerCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            // Used only when SHA-1 is unavailable; the name is then the sanitised text itself, so
            // two texts differing only in replaced characters give the same name.
            return toSafeFileName(text);
        }
    }

    // ---- files ----

    public static boolean exists(String path) {
        return file(path).exists();
    }

    /**
     * Deletes the file; a name without its ending (a photo's image URL) deletes the files of that
     * name with an ending: "a" deletes "a.png", "a_thumb.png" and "a_mask.png", not "a_2.png".
     */
    public static boolean deleteFile(String path) {
        File file = file(path);
        // The exact path is tried first, and the loop then removes the same-named files with
        // endings. The result is true when any of these deletions succeeded.
        boolean deleted = file.delete();
        // listFiles returns null when the folder is missing or can't be read; that is treated as
        // an empty folder.
        File[] files = file.getParentFile().listFiles();
        for (File named : files == null ? new File[0] : files) {
            // Pattern.quote keeps dots and other regex characters in the name literal. "ab.png"
            // doesn't match the name "a", because the name must be followed directly by '_' or
            // '.'.
            if (named.getName().matches(Pattern.quote(file.getName()) + "(_[a-z]+)?\\.[a-z]+")) {
                deleted |= named.delete();
            }
        }
        return deleted;
    }

    public static boolean copyFile(String source, String destination) {
        try {
            // The input stream is opened here and closed by copy. A missing source throws
            // FileNotFoundException, which is an IOException, so false is returned.
            copy(new FileInputStream(file(source)), file(destination));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyToCache(String source, String cacheName) {
        try {
            copy(new FileInputStream(file(source)), new File(context().getCacheDir(), cacheName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Text of a file, or of an asset of that path; null when neither can be read. */
    public static String readFileContent(String path) {
        // Assets are tried first, so when an asset and a file share the same relative path, the
        // asset's text is returned.
        InputStream in = openAsset(path);
        if (in == null) {
            try {
                in = new FileInputStream(file(path));
            } catch (IOException e) {
                return null;
            }
        }
        return StringUtils.readText(in);
    }

    public static boolean writeCsv(String content, File destination) {
        try {
            // Always writes UTF-8 rather than the platform default, and overwrites an existing
            // file.
            Writer writer = new OutputStreamWriter(new FileOutputStream(destination), Charset.forName("UTF-8"));
            try {
                writer.write(content);
            } finally {
                // close runs even if write fails; an IOException from either step makes the method
                // return false.
                writer.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes base 64 data of an exchange file into the files directory. */
    public static boolean saveData(String base64Data, String path) {
        try {
            File destination = file(path);
            // Parent folders are created first, so a nested path can be written. A malformed base
            // 64 string makes Base64.decode throw IllegalArgumentException, which is caught below.
            destination.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(destination);
            try {
                out.write(Base64.decode(base64Data, Base64.DEFAULT));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Copies the application's database to the export directory. */
    public static boolean exportDatabase() {
        // getDatabasePath returns a path even when no database exists yet; the FileInputStream
        // then fails and false is returned.
        File database = context().getDatabasePath("colorcatch-db");
        try {
            copy(new FileInputStream(database), new File(getExportDirectory(), database.getName()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Fetches a file into the files directory's swatchs/ folder under the url's last name. */
    public static boolean download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Everything after the last '/' becomes the name. For example, a url ending in
                // "/tex 1.jpg" is stored as swatchs/tex_1.jpg inside the files directory.
                String name = url.substring(url.lastIndexOf('/') + 1);
                File destination = file(ASSET_FOLDER + toSafeFileName(name));
                destination.getParentFile().mkdirs();
                copy(connection.getInputStream(), destination);
            } finally {
                // disconnect runs even when the copy fails, releasing the connection.
                connection.disconnect();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- bitmaps ----

    /**
     * Saves a bitmap as PNG (path inside the files directory); with thumbnail, also a small copy
     * beside it, named with "_thumb" before ".png".
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean thumbnail) {
        if (bitmap == null) {
            return false;
        }
        try {
            File destination = file(path);
            destination.getParentFile().mkdirs();
            writePng(bitmap, destination);
            if (thumbnail) {
                // For example, 1024x512 gives scale 256/1024 = 0.25 and a 256x128 thumbnail. An
                // image whose sides are both 256 or less keeps scale 1.
                float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                // Math.max(1, ...) stops a very thin image from scaling to a zero side, which
                // createScaledBitmap rejects.
                Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // "a.png" gives "a_thumb.png"; a path without ".png" gets "_thumb.png" added to
                // its whole name.
                writePng(small, file(path.replaceFirst("\\.png$", "") + "_thumb.png"));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, false);
    }

    /** Saves a photo as name.png (and name_thumb.png with thumbnail). */
    public static boolean savePhoto(Bitmap bitmap, String name, boolean thumbnail) {
        // The name is passed without an ending, the form deleteFile needs to remove name.png and
        // name_thumb.png together.
        return saveBitmap(bitmap, name + ".png", thumbnail);
    }

    /** Saves the photo's image into the cache directory. */
    public static boolean saveToCache(Photo photo, String cacheName) {
        // An absolute path is passed so file() keeps it in the cache directory. A null photo
        // returns false, and saveBitmap also returns false for a null image.
        return photo != null && saveBitmap(photo.image, new File(context().getCacheDir(), cacheName).getAbsolutePath(), false);
    }

    private static void writePng(Bitmap bitmap, File destination) throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    // ---- assets ----

    /** An asset's stream, or null when there is none. */
    public static InputStream openAsset(String path) {
        try {
            // AssetManager paths are relative to the assets root, for example getAssetsFolder() +
            // name.
            return context().getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean assetExists(String path) {
        InputStream in = openAsset(path);
        if (in == null) {
            return false;
        }
        try {
            // The stream was opened only to test that the asset exists, so it is closed at once.
            in.close();
        } catch (IOException e) {
            // nothing to do
        }
        return true;
    }

    public static String readAssetAsString(String path) {
        return StringUtils.readText(openAsset(path));
    }

    /** Copies the asset folder/name into the files directory; returns that folder's path. */
    public static String copyAsset(String folder, String name) {
        // For example, copyAsset("swatchs", "a.png") copies asset swatchs/a.png to
        // filesDir/swatchs/a.png and returns filesDir/swatchs. A missing asset or a failed copy
        // still returns the folder.
        File directory = new File(context().getFilesDir(), folder);
        directory.mkdirs();
        InputStream in = openAsset(folder + "/" + name);
        if (in != null) {
            try {
                copy(in, new File(directory, name));
            } catch (IOException e) {
                // the folder is returned all the same
            }
        }
        return directory.getAbsolutePath();
    }

    private static void copy(InputStream in, File destination) throws IOException {
        // The outer finally closes the input even when the destination file can't be opened.
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                DbUtils.copyAllBytes(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
