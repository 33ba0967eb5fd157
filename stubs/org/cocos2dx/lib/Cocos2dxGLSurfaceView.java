// Stand-in for the Cocos2d-x engine's GL view (the renderer is a host and is not rebuilt here): a plain view that takes key events and asks the keyboard mapper for the mapped key.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public interface KeyboardMapperCallback {
        int getMappedKey(int keyCode);
    }

    private static Cocos2dxGLSurfaceView sInstance;
    private KeyboardMapperCallback keyboardMapperCallback;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void setKeyboardMapperCallback(KeyboardMapperCallback callback) {
        keyboardMapperCallback = callback;
    }

    /** The key the engine receives: the mapped one when the mapper gives one, else the key itself. */
    public int engineKeyCode(int keyCode) {
        int mapped = keyboardMapperCallback == null ? 0 : keyboardMapperCallback.getMappedKey(keyCode);
        return mapped != 0 ? mapped : keyCode;
    }

    /** The device's vibrator is not here: the view prints each haptic feedback it is asked for. */
    @Override
    public boolean performHapticFeedback(int feedbackConstant, int flags) {
        Log.i("Cocos2dxGLSurfaceView", "haptic " + feedbackConstant + " flags " + flags);
        return super.performHapticFeedback(feedbackConstant, flags);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("Cocos2dxGLSurfaceView", "engine key " + engineKeyCode(keyCode));
        return true;
    }
}
