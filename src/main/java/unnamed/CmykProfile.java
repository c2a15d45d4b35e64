/*
 * Holds four ink values and formats them for display or for logs. The static helpers read the
 * profile arrays through the application context and read the stored profile index through
 * PrefsHelper.
 */
package unnamed;

import android.content.res.Resources;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

import java.util.Locale;

/**
 * A CMYK colour (each ink 0..100, as LittleCMS gives it) together with the helpers that name the
 * CMYK profile chosen in the preferences ("cmyk_profile", an index into
 * R.array.cmykAvailableProfiles).
 */
public class CmykProfile {
    public double c;
    public double m;
    public double y;
    public double k;

    public CmykProfile(double[] cmyk) {
        this(cmyk[0], cmyk[1], cmyk[2], cmyk[3]);
    }

    public CmykProfile(double c, double m, double y, double k) {
        this.c = c;
        this.m = m;
        this.y = y;
        this.k = k;
    }

    /**
     * @param withProfile appends the short name of the selected profile
     */
    public String format(Resources res, boolean withProfile) {
        // %.0f rounds each ink to a whole number, so 12.6 shows as 13.
        String text = String.format(res.getConfiguration().locale, "C %.0f M %.0f Y %.0f K %.0f", c, m, y, k);
        if (withProfile) {
            // The stored index must lie within the short-name array, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            text += " (" + res.getStringArray(R.array.cmykAvailableProfilesShortNames)[getSelectedIndex()] + ")";
        }
        return text;
    }

    public static String getProfileName(int index, int arrayResId) {
        return ColorcatchApplication.getAppContext().getResources().getStringArray(arrayResId)[index];
    }

    public static int getSelectedIndex() {
        // With no stored choice, the first profile (index 0) is used.
        return PrefsHelper.getInt("cmyk_profile", 0);
    }

    @Override
    public String toString() {
        // Locale.US keeps a point as the decimal separator whatever the device language, giving
        // text such as "CMYK(12.6, 0.0, 40.3, 5.0)".
        return String.format(Locale.US, "CMYK(%.1f, %.1f, %.1f, %.1f)", c, m, y, k);
    }
}
