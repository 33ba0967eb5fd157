// Stand-in for the native side of Cocos2dxHttpClient (the engine's native library is not here): a Robolectric shadow, registered in robolectric.properties, that prints what arrived.
package org.cocos2dx.lib;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(Cocos2dxHttpClient.class)
public class ShadowCocos2dxHttpClient {
    public static final String TAG = "Cocos2dxHttpClient";

    @Implementation
    protected static void nativeOnFailure(long requestId, String error) {
        Log.i(TAG, requestId + " failure " + error);
    }

    @Implementation
    protected static void nativeOnResponse(long requestId, int code, String header, byte[] body) {
        Log.i(TAG, requestId + " response " + code + "\n" + header + "\n\n" + new String(body, StandardCharsets.UTF_8));
    }
}
