// Stand-in for AndroidX Preference's PreferenceManager under the short name Helper calls: the same default shared preferences as androidx.preference.PreferenceManager.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class b_2 extends PreferenceManager {
    /** The default shared preferences. */
    public static SharedPreferences a(Context context) {
        return getDefaultSharedPreferences(context);
    }
}
