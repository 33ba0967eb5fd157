/*
 * requestPermission calls back at once when every permission is already granted. Otherwise it
 * stores the callback in pending and asks the system. onRequestPermissionsResult hands the
 * combined answer to that callback and clears it. Only one callback waits at a time, so a second
 * request made before the answer takes the place of the first.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Runtime permissions through the app's activity. A request that is not granted yet asks the
 * user; AppActivity.onRequestPermissionsResult hands the answer back to the waiting callback.
 */
public class PermissionHandler {
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    static final int REQUEST_CODE = 4001;
    private static PermissionCallback pending;

    /** PERMISSION_GRANTED when every permission is granted, else PERMISSION_DENIED. */
    public static int hasPermission(String[] permissions) {
        // An empty array gives PERMISSION_GRANTED, since the loop finds nothing denied.
        Activity activity = Cocos2dxHelper.getActivity();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String[] permissions, PermissionCallback callback) {
        if (hasPermission(permissions) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        pending = callback;
        Cocos2dxHelper.getActivity().requestPermissions(permissions, REQUEST_CODE);
    }

    static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied. Otherwise every
        // entry must be granted, so {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // pending is cleared before the call, so the callback can start a new request.
        PermissionCallback callback = pending;
        pending = null;
        callback.onResult(granted);
    }
}
