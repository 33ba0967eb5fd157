/*
 * Builds JavaScript calls of the form callbacks.method(args) and evaluates them on the GL thread
 * of the activity given to SetActivity. SetActivity must be called first. Helpers quote single
 * strings and lists for use as arguments.
 */
package org.cocos2dx.lib;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JSCallback {
    private static Cocos2dxActivity activity;

    public static void SetActivity(Cocos2dxActivity activity) {
        JSCallback.activity = activity;
    }

    /**
     * Backslashes are doubled first, so the backslashes added for quotes and newlines are not
     * doubled again. For example, a"b becomes "a\"b".
     */
    public static String escapeString(String value) {
        // protects against backslashes, mismatched quotes as well as multi-line strings
        return "\"" + value.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\n", "\\\\n") + "\"";
    }

    public static void invokeMethod(String method, ArrayList<String> args) {
        StringBuilder js = new StringBuilder();
        js.append("callbacks." + method);
        js.append("(");
        boolean post = false;
        if (args != null) {
            for (final String arg : args) {
                if (post) {
                    js.append(",");
                }
                // Arguments are inserted verbatim. Method foo with args 1 and "x" gives
                // callbacks.foo(1,"x").
                js.append(arg);
                post = true;
            }
        }
        js.append(")");

        final String script = js.toString();
        // Evaluation happens later on the GL thread, not before this method returns.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static String toJsonArray(List<String> list) {
        // The list a, b gives ["a","b"], and an empty list gives [].
        return "[" + (list.size() > 0 ? ("\"" + TextUtils.join("\",\"", list) + "\"") : "") + "]";
    }
}
