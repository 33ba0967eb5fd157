// Stand-in for the Cocos2d-x engine's Utils (the engine is a host and is not rebuilt here): system UI flags on the engine activity's decor view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

public class Utils {
    private static View decorView() {
        return ((Activity) Cocos2dxActivity.getContext()).getWindow().getDecorView();
    }

    public static void addSystemUiVisibilityFlag(int flag) {
        View view = decorView();
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flag);
    }

    public static void removeSystemUiVisibilityFlag(int flag) {
        View view = decorView();
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flag);
    }
}
