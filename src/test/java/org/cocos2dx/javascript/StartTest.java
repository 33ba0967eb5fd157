package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.kakao.ad.system.AppContextProvider;

import org.cocos2dx.javascript.playerservice.PlayerBridge;
import org.cocos2dx.javascript.speechrecognition.SpeechRecognition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Set;

/**
 * The start as Android runs it: MyApplication, the host's part of an install and a process start
 * (the manifest's normal permissions granted, its content providers created), then AppActivity
 * through onResume. README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The platform's install-time (normal) permissions among those that the manifest asks for. */
    private static final Set<String> NORMAL_PERMISSIONS = Set.of(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.DETECT_SCREEN_CAPTURE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK, Manifest.permission.WAKE_LOCK);

    @Test
    @SuppressWarnings("unchecked")
    public void appStartsAndWiresTheBridges() throws Exception {
        assertTrue(MyApplication.applicationContext != null);
        Log.i("Start", "MyApplication created");
        Application app = (Application) MyApplication.applicationContext;
        PackageManager packageManager = app.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        for (String permission : packageInfo.requestedPermissions) {
            if (NORMAL_PERMISSIONS.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
                Log.i("Start", "granted at install: " + permission);
            }
        }
        for (ProviderInfo provider : packageInfo.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            Log.i("Start", "provider created: " + provider.name);
        }
        assertNotNull(AppContextProvider.getAdTracker());

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        Log.i("Start", "AppActivity resumed: " + controller.get().getLocalClassName());
        // Turning the device keeps the engine's activity and its wiring.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        assertSame(activity, controller.get());

        assertSame(activity, ScreenCapture.myActivity);
        for (Object bridge : new Object[] {Helper.myActivity, AudioRecorder.myActivity, UserSpeechRecording.myActivity,
                SpeechPlayer.myActivity, TextToSpeech.myActivity, PlayerBridge.myActivity, SpeechRecognition.myActivity,
                AdMobHelper.myActivity, ReflectionHelpers.getStaticField(GDPRConsentHelper.class, "appActivity"),
                ReflectionHelpers.getStaticField(AuthWrapper.class, "mActivity"), KakaoLogin.myActivity,
                AppsFlyer.myActivity, BrazeHelper.myActivity, FBAnalytics.myActivity, GoogleAnalytics.myActivity,
                DynamicLink.myActivity, InAppPurchase.myActivity}) {
            assertSame(activity, bridge);
        }
        assertSame(activity.getApplicationContext(), ReflectionHelpers.getStaticField(Widget.class, "applicationContext"));
        EngineTestSupport.drainEngineThread(activity);
    }
}
