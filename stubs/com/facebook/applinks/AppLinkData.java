// Stand-in for the Facebook SDK's app links (an attribution service, not here): the deferred app
// link lookup answers as for an install that came from no link (no app link data), on the main
// thread. Only a test gives it a link, by reflection.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    /** The target URL of the link that the install came from; empty: none. */
    private static String deferredTargetUrl = "";

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        AppLinkData data = deferredTargetUrl.isEmpty() ? null : new AppLinkData(Uri.parse(deferredTargetUrl));
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(data));
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
