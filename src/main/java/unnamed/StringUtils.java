/*
 * Static string helpers: null and blank checks, trimming and cleaning, joining address parts, and
 * writing and reading the dates, numbers and base 64 values of the exchange files, plus a few
 * device and install details. The date pattern is read from resources through the application
 * class's context, so the date methods need the application to exist. The parse helpers return
 * null or -1 instead of throwing, so callers must treat -1 as failure even where it could be a
 * real value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;

import ezvcard.VCard;
import com.renrito.colordesign.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * String helpers: emptiness tests, formatting and parsing of the exchange files' values, address
 * building and a few device descriptions.
 */
public class StringUtils {
    // Dates of the exchange files are written in the form of R.string.exchange_date_format;
    // parseDate reads that form, and also these ones (without milliseconds, a plain day).
    private static final String[] PARSED_DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final String ASSET_URI_PATH = "/android_asset/";

    // ---- emptiness ----

    /** True when any of the values is null or empty. */
    public static boolean isEmpty(String... values) {
        // A single null array argument counts as empty. With no arguments at all, the loop finds
        // nothing and the result is false.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /** True when every value holds at least one character. */
    public static boolean isNotEmpty(String... values) {
        // Because it negates isEmpty, it is also true when called with no values.
        return !isEmpty(values);
    }

    /** True when every value holds something besides blanks (CSV fields). */
    public static boolean allPresent(String... values) {
        // Unlike isEmpty, a value of only blanks counts as missing here.
        for (String value : values) {
            if (value == null || value.trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean allNotNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean equal(String first, String second) {
        // Two nulls are equal; a null and a non-null value are not.
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isValidPassword(String password) {
        // isNotEmpty rules out null first, so trim can't throw; at least one non-blank character
        // is needed.
        return isNotEmpty(password) && password.trim().length() > 0;
    }

    // ---- cleaning ----

    /** Trims a value; null stays null. */
    public static String normalize(String value) {
        return value == null ? null : value.trim();
    }

    /** A file format such as " PNG" or ".png" as the extension "png"; null stays null. */
    public static String normalizeFormat(String format) {
        if (format == null) {
            return null;
        }
        // Lower-cased with Locale.US, so the result doesn't depend on the device language.
        String result = format.trim().toLowerCase(Locale.US);
        // Only one leading dot is removed: "..png" gives ".png".
        return result.startsWith(".") ? result.substring(1) : result;
    }

    /** Removes control characters (line breaks and tabs stay) and trims; null gives "". */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Keeps every character from the space upward, plus line feed, carriage return and
            // tab. The final trim still removes such breaks at the ends.
            if (c >= ' ' || c == '\n' || c == '\r' || c == '\t') {
                builder.append(c);
            }
        }
        return builder.toString().trim();
    }

    /** At most maxLength characters; null stays null. */
    public static String truncate(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        // maxLength must be 0 or more here, or substring throws.
        return value.substring(0, maxLength);
    }

    /** A contact name, or the name of a contact's vCard text, with its blanks collapsed. */
    public static String formatName(String name) {
        // The text is tried as vCard data first; when no card comes out, the text itself is taken
        // as the name.
        VCard card = ContactLookupFactory.parse(name).first();
        String text = card == null ? name : getContactName(card);
        // Runs of blanks, line breaks included, become one space: "  A\n  B " gives "A B".
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }

    /** The name a contact's vCard gives (formatted name, else given and family names). */
    public static String getContactName(VCard card) {
        return ContactLookup2.getName(card);
    }

    /** Joins two parts of a file name with "_", keeping only characters safe in a file name. */
    public static String combine(String first, String second) {
        // Null parts are cleaned as empty text, so the "_" separator is always present.
        return FileUtils.toSafeFileName(nullToEmpty(first)) + "_" + FileUtils.toSafeFileName(nullToEmpty(second));
    }

    // The installer's and the server's keys and URLs are handed on as they are: nothing here
    // decodes them.
    public static String convert(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static String translate(String value) {
        return value;
    }

    // ---- building text ----

    /** Appends each part that is not empty, as it is. */
    public static void append(StringBuilder builder, String... parts) {
        for (String part : parts) {
            if (isNotEmpty(part)) {
                builder.append(part);
            }
        }
    }

    /**
     * Appends the parts that are not empty, trimmed and separated by a space; ends the line when
     * endLine is set and something was added.
     */
    public static void appendAddress(StringBuilder builder, boolean endLine, String... parts) {
        boolean added = false;
        for (String part : parts) {
            // Parts are tested untrimmed. For example, "A", null and " B " give "A B", while a
            // part of only blanks still counts as added and can leave an extra space or line
            // break.
            if (isNotEmpty(part)) {
                if (added) {
                    builder.append(' ');
                }
                builder.append(part.trim());
                added = true;
            }
        }
        if (added && endLine) {
            builder.append('\n');
        }
    }

    // ---- numbers and dates ----

    private static String dateFormat() {
        // Read from resources on every call, so all formatting and parsing follow the current
        // R.string.exchange_date_format.
        return ColorcatchApplication.getAppContext().getString(R.string.exchange_date_format);
    }

    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. Locale.US
        // keeps the digits the same on every device.
        return date == null ? "" : new SimpleDateFormat(dateFormat(), Locale.US).format(date);
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatTime(Date date) {
        // Hours in 24-hour form, then minutes, each two digits, as in 14:05.
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** Reads a date written by formatDate (or without its milliseconds, or a day); null if none. */
    public static Date parseDate(String value) {
        if (isEmpty(value)) {
            return null;
        }
        // The resource pattern is tried first, then the fixed ones in order. Since parse(String)
        // accepts extra text after a match, the more detailed forms must come before the shorter
        // ones.
        String[] formats = new String[PARSED_DATE_FORMATS.length + 1];
        formats[0] = dateFormat();
        System.arraycopy(PARSED_DATE_FORMATS, 0, formats, 1, PARSED_DATE_FORMATS.length);
        for (String format : formats) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            parser.setLenient(false);
            try {
                return parser.parse(value.trim());
            } catch (ParseException e) {
                // next form
            }
        }
        return null;
    }

    public static String formatNumber(Number value) {
        // String.valueOf uses the number's own toString, so a Double 2.0 gives "2.0".
        return value == null ? "" : String.valueOf(value);
    }

    /** -1 when the text is empty or not a number. */
    public static double parseDouble(String value) {
        try {
            // A null value throws NullPointerException on trim, which is caught with the format
            // errors, so null also gives -1.
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return -1.0;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return -1f;
        }
    }

    public static int parseInt(String value) {
        try {
            // Decimals and values beyond the int range fail and give -1, the same as a real -1 in
            // the text.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static String byteToHex(byte value) {
        // Masking with 0xFF stops a negative byte from sign-extending: -1 gives "FF", not
        // "FFFFFFFF".
        return String.format("%02X", value & 0xFF);
    }

    // ---- encodings of the exchange files ----

    /** The content of a file (or of an asset, given as file:///android_asset/...) in base 64. */
    public static String encodeFile(String path) {
        try {
            // Asset uris are opened through the AssetManager with the path after the prefix;
            // anything else is read as a plain file path.
            InputStream in = path.startsWith("file://" + ASSET_URI_PATH)
                    ? ColorcatchApplication.getAppContext().getAssets().open(path.substring(("file://" + ASSET_URI_PATH).length()))
                    : new FileInputStream(new File(path));
            return Base64.encodeToString(readBytes(in), Base64.DEFAULT);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The colour infos of an exchange file: base 64 of "LAB#CIELAB#L#a#b" or "RGB#SRGB#r#g#b"
     * (SwatchColor.encodeInfos) back to text. Text that is already plain is returned as it is.
     */
    public static String parseColorInfo(String infos) {
        // Values already in plain form skip decoding, so both forms read back the same.
        if (infos == null || infos.startsWith("LAB#") || infos.startsWith("RGB#")) {
            return infos;
        }
        try {
            return new String(Base64.decode(infos, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on bad input; the text is then
            // returned unchanged.
            return infos;
        }
    }

    /** The whole stream as UTF-8 text, closed afterwards; null when it can't be read. */
    public static String readText(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new String(readBytes(in), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the stream in every case, even when copying fails, so callers hand their stream over
     * to it.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DbUtils.copyAllBytes(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- paths ----

    /** The path inside the assets of a file:///android_asset/... uri. */
    public static String getAssetPath(Uri uri) {
        String path = uri.getPath();
        int index = path.indexOf(ASSET_URI_PATH);
        // When the uri doesn't contain the asset folder, the whole path is returned.
        return index >= 0 ? path.substring(index + ASSET_URI_PATH.length()) : path;
    }

    /** Prefix that turns a path inside the assets (the in-app gallery) into a uri for the image loaders. */
    public static String getImagePathPrefix() {
        return "file://" + ASSET_URI_PATH;
    }

    /** The file path behind a file:// or content:// uri (the media store's DATA column). */
    public static String getRealPath(Context context, Uri uri) {
        // File uris carry the path themselves. For other uris the DATA column is queried, and the
        // uri's own path is the fallback when the query, the column or the value is missing.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                return cursor.getString(column);
            }
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    // ---- device and application ----

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getHardwareName(int hardwareVersion) {
        // Four hex digits with zero padding: 258 gives "0x0102".
        return String.format("0x%04X", hardwareVersion);
    }

    public static String getAppName() {
        Context context = ColorcatchApplication.getAppContext();
        ApplicationInfo info = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence, which String.valueOf turns into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** An identifier of this installation, made once and kept in the preferences. */
    public static String getInstallId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("install", Context.MODE_PRIVATE);
        String id = preferences.getString("installId", null);
        // Generated only on the first call. apply saves in the background, and this call returns
        // the new id at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installId", id).apply();
        }
        return id;
    }

    /** The serial of the paired colour sensor kept in the application state; null if none. */
    public static String getDeviceSerial(Context context) {
        ApplicationState state = ColorcatchApplication.getInstance().applicationState;
        return state == null ? null : state.getColorcatchSN();
    }

    public static String getLayoutName() {
        int size = ColorcatchApplication.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    public static String getDensityName() {
        int dpi = ColorcatchApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
        // Each bucket takes the densities up to its limit, so a 200 dpi screen, between medium 160
        // and high 240, reports hdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        // Anything above the xxhigh limit is reported as xxxhdpi.
        return "xxxhdpi";
    }

    public static boolean isLongFormat() {
        return (ColorcatchApplication.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;
    }
}
