/*
 * Plays a keyboard-tap haptic pulse through the shared Cocos2dx GL surface view, ignoring the
 * user's global haptic setting; init does nothing.
 */
package org.cocos2dx.javascript;

import android.view.HapticFeedbackConstants;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HapticFeedback {
    static void init() {
    }

    static void trigger() {
        Cocos2dxGLSurfaceView.getInstance().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }
}
