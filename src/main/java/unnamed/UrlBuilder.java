/*
 * Builds request URLs by appending a path and UTF-8 form-encoded query values to the base string
 * read from resources. The paths are appended directly, so the base string must end in a
 * separator.
 */
package unnamed;

import android.content.Context;

import com.renrito.colordesign.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the swatch-update server, built on R.string.swatch_update_server_url (a resource, so a
 * build points it at its own server).
 */
public class UrlBuilder {

    /** The list of the swatches this validator may have, each "id>dataDate>logoDate". */
    public static String buildUpdateCheckUrl(Context context, String validatorId) {
        return context.getString(R.string.swatch_update_server_url) + "check?validator=" + encode(validatorId);
    }

    /** One swatch's file; queuedId is the id with its U/L update flags. */
    public static String buildSwatchUrl(Context context, String queuedId, String validatorId) {
        return context.getString(R.string.swatch_update_server_url) + "swatch?id=" + encode(queuedId)
                + "&validator=" + encode(validatorId);
    }

    /**
     * Form encoding turns a space into + and reserved characters into percent escapes, so "a b&c"
     * becomes "a+b%26c". Every Java runtime must support UTF-8, so the catch returns the raw value
     * only in the impossible case.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(StringUtils.nullToEmpty(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
