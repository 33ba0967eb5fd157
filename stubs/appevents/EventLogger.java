// Stand-in for the Facebook SDK's app-events logger (an analytics service, not here): records
// each event and the user id in the log.
package appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class EventLogger {
    public static final String TAG = "EventLogger";

    public static EventLogger newLogger(Context context) {
        return new EventLogger();
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "userId " + userId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + BundleText.of(parameters));
    }
}
