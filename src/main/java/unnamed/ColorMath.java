/*
 * Static helpers whose only shared state is one Random. The resource and dp helpers all read
 * through ColorcatchApplication.getAppContext().
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Random;

/**
 * Small numeric and display helpers shared by the colour code: clamping of channels, rounding of
 * Lab and RGB values, dp conversion and resource colours.
 */
public class ColorMath {
    /**
     * A single Random shared by every caller of randomIndex.
     */
    private static final Random random = new Random();

    public static double square(double value) {
        return value * value;
    }

    /**
     * For example, clamp(300, 0, 255) gives 255 and clamp(-5, 0, 255) gives 0. If min exceeds max,
     * the result is always min.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Clamps an RGB channel to 0..255. */
    public static int clampChannel(int value) {
        return clamp(value, 0, 255);
    }

    /**
     * Rounds a Lab coordinate to two decimals, clamped to 0..100 for the lightness and to
     * -128..128 for a and b.
     */
    public static double roundLab(double value, boolean isLightness) {
        // Lightness 101.234 becomes 100.0, an a or b value of -130.5 becomes -128.0, and 55.678
        // rounds to 55.68.
        double clamped = isLightness ? Math.max(0.0, Math.min(100.0, value)) : Math.max(-128.0, Math.min(128.0, value));
        return Math.round(clamped * 100.0) / 100.0;
    }

    /** Density-independent pixels to pixels. */
    public static float dp(float value) {
        // Scales by the display density from the application's resources, so 48 dp at density 2.0
        // gives 96.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                ColorcatchApplication.getAppContext().getResources().getDisplayMetrics());
    }

    /** Density-independent pixels to whole pixels. */
    public static int dpToPx(float value) {
        // Math.round rounds halves up, so 1.5 px becomes 2.
        return Math.round(dp(value));
    }

    public static int getColor(int colorResId) {
        Context context = ColorcatchApplication.getAppContext();
        // Context.getColor exists from API 23; earlier releases use the older Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorResId);
        }
        return context.getResources().getColor(colorResId);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static int getVersionCode() {
        Context context = ColorcatchApplication.getAppContext();
        try {
            // Reads the versionCode of the installed package. It returns 0 when the lookup throws
            // NameNotFoundException.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** A random index in 0..count-1. */
    public static int randomIndex(int count) {
        // nextInt throws IllegalArgumentException when count is 0 or negative, so callers must
        // pass at least one item.
        return random.nextInt(count);
    }

    /** Text with its HTML entities and tags resolved. */
    public static Spanned normalize(String html) {
        // From API 24, fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the behaviour
        // of the older one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static Drawable getDrawable(int drawableResId) {
        Context context = ColorcatchApplication.getAppContext();
        // Context.getDrawable exists from API 21; earlier releases go through Resources.
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getDrawable(drawableResId);
        }
        return context.getResources().getDrawable(drawableResId);
    }

    /** Shows or hides a menu's item when the menu holds it. */
    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Sets the visibility of an activity's view when the layout holds it. */
    public static void setViewVisibility(Activity activity, int viewId, int visibility) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
