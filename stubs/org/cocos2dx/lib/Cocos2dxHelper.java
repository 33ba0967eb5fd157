// Stand-in for the Cocos2d-x engine's helper (the engine is a host and is not rebuilt here).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /** The engine's writable folder: the app's files folder, with a trailing slash. */
    public static String getWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath() + "/";
    }
}
