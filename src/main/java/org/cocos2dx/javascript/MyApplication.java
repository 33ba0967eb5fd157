/*
 * Keeps the application context in a static field for code that has no Context, such as
 * Notification.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
