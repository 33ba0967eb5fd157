// Stand-in for AndroidX Preference's PreferenceManager (not served here): the default shared preferences, handed on to the platform, which keeps the same store.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
