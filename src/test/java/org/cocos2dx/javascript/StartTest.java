package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.playerservice.PlayerBridge;
import org.cocos2dx.javascript.speechrecognition.SpeechRecognition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.util.Log;

/** The start: MyApplication, then AppActivity through onResume. README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndWiresTheBridges() throws Exception {
        assertTrue(MyApplication.applicationContext != null);
        Log.i("Start", "MyApplication created");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        Log.i("Start", "AppActivity resumed: " + controller.get().getLocalClassName());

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
