/*
 * The activity hands itself to the helpers that need it, starts the analytics and link services,
 * and forwards its lifecycle, permission, activity-result and new-intent calls to them. Links
 * reach it in three ways: AppsFlyer deep links, deferred Facebook app links, and the launch or new
 * intent. Each of these is passed to AppsFlyer or DynamicLink.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.applinks.AppLinkData;

import org.cocos2dx.javascript.playerservice.PlayerBridge;
import org.cocos2dx.javascript.speechrecognition.SpeechRecognition;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.JSCallback;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSCallback.SetActivity(this);
        ScreenCapture.myActivity = this;
        HapticFeedback.init();
        mGLSurfaceView.setKeyboardMapperCallback(new KeyboardMapper());

        // Device helper
        Helper.init(this);

        // Audio
        AudioRecorder.myActivity = this;
        UserSpeechRecording.myActivity = this;
        SpeechPlayer.myActivity = this;
        TextToSpeech.myActivity = this;

        // Speech queue player
        PlayerBridge.onCreate(this);

        // Speech recognition
        SpeechRecognition.myActivity = this;

        // Ads
        AdMobHelper.myActivity = this;
        GDPRConsentHelper.init(this);

        // Sign-in
        AuthWrapper.initialize(this);
        KakaoLogin.myActivity = this;

        // Analytics and links
        AppsFlyer.SetActivity(this);
        AppsFlyer.init();
        // Only a FOUND result is passed on. Other statuses leave AppsFlyer's stored deep link as
        // it is.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
            if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
                AppsFlyer.setDeepLink(deepLinkResult.getDeepLink().toString());
            }
        });
        // The deep-link listener is subscribed before start, so it is already in place when start
        // resolves a link.
        AppsFlyerLib.getInstance().start(this);
        BrazeHelper.myActivity = this;
        FBAnalytics.myActivity = this;
        FBAnalytics.init();
        // The deferred link arrives null, or without a target URI, when there is none. Only a
        // target URI is forwarded.
        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
            if (appLinkData != null && appLinkData.getTargetUri() != null) {
                DynamicLink.onFacebookDeferredLink(appLinkData.getTargetUri().toString());
            }
        });
        GoogleAnalytics.myActivity = this;
        GoogleAnalytics.init();
        DynamicLink.myActivity = this;
        // The intent that launched the activity is checked here. Intents delivered later come
        // through onNewIntent.
        handleLinkIntent(getIntent());

        // Billing
        InAppPurchase.myActivity = this;

        // Widgets
        Widget.init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerBridge.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerBridge.onResume();
    }

    @Override
    protected void onDestroy() {
        // PlayerBridge is torn down before super.onDestroy, while the activity is still alive.
        PlayerBridge.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHandler ignores results for request codes other than its own.
        PermissionHandler.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to the running activity take the same path as the launch intent.
        handleLinkIntent(intent);
    }

    /** Dynamic links are resolved first; the app's own deep links (a widget's) are opened as they are. */
    private void handleLinkIntent(Intent intent) {
        // testIfFirebaseDynamicLink receives every intent, even one with no data. Only a URI whose
        // scheme is sayvoca also goes to handleOpenedDynamicLink.
        DynamicLink.testIfFirebaseDynamicLink(intent);
        Uri data = intent.getData();
        if (data != null && "sayvoca".equals(data.getScheme())) {
            DynamicLink.handleOpenedDynamicLink(data.toString());
        }
    }
}
