/*
 * Wraps the application's default SharedPreferences with static getters and setters. Each setter
 * opens an editor and calls commit(), so the write is synchronous and its success flag is
 * returned.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

public class PrefsHelper
{
    /**
     * Loaded once when the class is first used, so the application context must already be
     * available at that point.
     */
    public static final SharedPreferences PREFS =  PreferenceManager.getDefaultSharedPreferences(ColorcatchApplication.getAppContext());

    public static boolean contains(String pKey)
    {

        return PREFS.contains(pKey);
    }

    public static boolean putBoolean(String pKey, boolean pValue)
    {
        return PREFS.edit().putBoolean(pKey, pValue).commit();
    }

    public static boolean getBoolean(String pKey, boolean pDefValue)
    {

        // Missing keys return the default without a lookup; a key stored under another type makes
        // getBoolean throw ClassCastException.
        return contains(pKey) ? PREFS.getBoolean(pKey, pDefValue) : pDefValue;
    }

    public static String getString(String pKey, String pDefValue)
    {

        return contains(pKey) ? PREFS.getString(pKey, pDefValue) : pDefValue;
    }

    public static boolean putString(String pKey, String pValue)
    {
        return PREFS.edit().putString(pKey, pValue).commit();

    }

    public static boolean putInt(String pKey, int pValue)
    {
        Diagnostics.logIf(false, Log.DEBUG, "PrefsUtils", "We save value " + pValue + " for key " + pKey);
        return PREFS.edit().putInt(pKey, pValue).commit();

    }

    public static int getInt(String pKey, int pDefValue)
    {

        if(contains(pKey))
        {
            int ret = PREFS.getInt(pKey, pDefValue);
            Diagnostics.logIf(false, Log.DEBUG, "PrefsUtils", "SharedPreferences contains key " + pKey + " - int value = " + ret);
            return ret;
        }
        else
        {
            Diagnostics.logIf(false, Log.DEBUG, "PrefsUtils", "SharedPreferences does not contain key " + pKey + " - def value = " + pDefValue);
            return pDefValue;
        }
    }

    /**
     * Like the setters, returns commit()'s result, which is true when the removal was written.
     */
    public static boolean remove(String key)
    {
        return PREFS.edit().remove(key).commit();
    }
}
