// Stand-in for AndroidX AppCompat's AppCompatDelegate under the short name Helper calls (not served here): it applies the night mode to its activity's configuration.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;

public class e_2 {
    // -1: follow system, 1: night no, 2: night yes, 3: auto battery; -100: unspecified.
    private static int defaultNightMode = -1;

    private final Activity activity;
    private int localNightMode = -100;

    private e_2(Activity activity) {
        this.activity = activity;
    }

    /** Creates the delegate of an activity; the callback is not used. */
    public static e_2 i(Activity activity, Object callback) {
        return new e_2(activity);
    }

    /** Sets the default night mode. */
    public static void F(int mode) {
        defaultNightMode = mode;
    }

    /** Sets this delegate's own night mode, which wins over the default. */
    public void G(int mode) {
        localNightMode = mode;
    }

    /** Applies the night mode to the activity's configuration. */
    public void e() {
        int mode = localNightMode != -100 ? localNightMode : defaultNightMode;
        int night;
        if (mode == 2) {
            night = Configuration.UI_MODE_NIGHT_YES;
        } else if (mode == 1) {
            night = Configuration.UI_MODE_NIGHT_NO;
        } else if (mode == 3) {
            PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            night = power.isPowerSaveMode() ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        } else {
            night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        Resources resources = activity.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == night) {
            return;
        }
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        activity.onConfigurationChanged(config);
    }
}
