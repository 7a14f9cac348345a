/*
 * Reads, writes and clears string values in one private SharedPreferences file, which is cached in
 * a static field the first time any method runs.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class ExpPreferences {
    /**
     * Set from whichever context reaches a method first; contexts passed in later calls are
     * ignored once it is set.
     */
    private static SharedPreferences preferences;

    public static void clearPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ExpPreferenceData", Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so every key is gone from storage when this returns.
        preferences.edit().clear().commit();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ExpPreferenceData", Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defaultValue);
    }

    public static void setPreference(Context context, String key, String value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ExpPreferenceData", Context.MODE_PRIVATE);
        }
        preferences.edit().putString(key, value).commit();
    }
}
