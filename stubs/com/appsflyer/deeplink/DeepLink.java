// Part of the AppsFlyer stand-in (stubs/com/appsflyer): a found deep link, given as its text.
package com.appsflyer.deeplink;

public class DeepLink {
    private final String text;

    public DeepLink(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
