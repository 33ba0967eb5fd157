// Stand-in for Google Identity's entry point under its short name (a sign-in service, not rebuilt
// here): gives the One Tap client.
package v2;

import android.app.Activity;

public class a_2 {
    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }
}
