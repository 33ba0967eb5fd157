package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

        assertTrue(activity.hasWindowFocus() || !activity.isFinishing());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, ScreenCapture.myActivity);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), activity.getGLSurfaceView());
        EngineTestSupport.drainEngineThread(activity);
    }
}
