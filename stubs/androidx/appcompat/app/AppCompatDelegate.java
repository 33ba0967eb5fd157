// Stand-in for AndroidX AppCompat's AppCompatDelegate (not served here): it applies the night mode to its activity's configuration.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    public static final int MODE_NIGHT_AUTO_BATTERY = 3;
    public static final int MODE_NIGHT_UNSPECIFIED = -100;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    private final Activity activity;
    private int localNightMode = MODE_NIGHT_UNSPECIFIED;

    private AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Creates the delegate of an activity; the callback is not used. */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new AppCompatDelegate(activity);
    }

    public static void setDefaultNightMode(int mode) {
        // This stub only stores the mode. AppCompat also applies a changed default to delegates
        // that are already active.
        defaultNightMode = mode;
    }

    /** Sets this delegate's own night mode, which wins over the default. */
    public void setLocalNightMode(int mode) {
        localNightMode = mode;
    }

    /** Applies the night mode to the activity's configuration. */
    public void applyDayNight() {
        int mode = localNightMode != MODE_NIGHT_UNSPECIFIED ? localNightMode : defaultNightMode;
        int night;
        if (mode == MODE_NIGHT_YES) {
            night = Configuration.UI_MODE_NIGHT_YES;
        } else if (mode == MODE_NIGHT_NO) {
            night = Configuration.UI_MODE_NIGHT_NO;
        } else if (mode == MODE_NIGHT_AUTO_BATTERY) {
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
        // This stub always calls onConfigurationChanged. AppCompat recreates the activity instead
        // when the activity does not handle uiMode changes itself.
        activity.onConfigurationChanged(config);
    }
}
