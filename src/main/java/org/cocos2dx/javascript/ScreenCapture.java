package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Build;

import org.cocos2dx.lib.JSCallback;

/**
 * Detect screen capture from user
 * (i.e. screenshot / screen recording).
 */
public class ScreenCapture {
    private static final String TAG = "ScreenCapture";

    static public AppActivity myActivity;

    /**
     *  Listen for screen capture events on Android API level 34+ (Android 14).
     */
    private static Activity.ScreenCaptureCallback screenCaptureCallback;

    /**
     * Builds the callback at most once and keeps it, so register and unregister pass the same
     * instance to the activity.
     */
    private static void initializeScreenCaptureCallback() {
        if (screenCaptureCallback != null) {
            return;
        }

        screenCaptureCallback = new Activity.ScreenCaptureCallback() {
            @Override
            public void onScreenCaptured() {
                // The screen has been captured via screenshot, recording, etc. Please handle
                // it in front end. Eg: showing an alert.
                JSCallback.invokeMethod("ScreenCapture.onDetected", null);
            }
        };
    }

    /**
     *  Register for screen capture events on Android API level 34+ (Android 14).
     */
    public static void registerCallback() {
        // ScreenCaptureCallback exists only from API 34; on older versions nothing is registered.
        // myActivity must be set before this is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenCapture.initializeScreenCaptureCallback();
            if (ScreenCapture.screenCaptureCallback != null) {
                // Events are delivered on the activity's main thread executor.
                myActivity.registerScreenCaptureCallback(
                        myActivity.getMainExecutor(),
                        ScreenCapture.screenCaptureCallback
                );
            }
        }
    }

    /**
     *  Unregister screen capture event listener on Android API level 34+ (Android 14).
     */
    public static void unregisterCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            myActivity.unregisterScreenCaptureCallback(ScreenCapture.screenCaptureCallback);
        }
    }

}
