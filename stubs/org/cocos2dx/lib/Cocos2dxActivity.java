// Stand-in for the Cocos2d-x engine's activity (the engine is a host and is not rebuilt here): it shows the GL view and runs script-side work on one engine thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private static final ExecutorService glThread =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "GLThread"));

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }

    public static Context getContext() {
        return sContext;
    }
}
