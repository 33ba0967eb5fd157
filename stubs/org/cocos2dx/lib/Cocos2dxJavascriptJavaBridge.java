// Stand-in for the Cocos2d-x script bridge (the game's script side is not here): it prints each script that the app sends, so a run shows what the game would be told.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
