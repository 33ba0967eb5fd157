// Part of the AppsFlyer stand-in (stubs/com/appsflyer): receives the deep-link lookup's result.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
