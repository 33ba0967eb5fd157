// Stand-in for AndroidX Preference's PreferenceManager (not served here): hands on to the
// platform's default shared preferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
