// Stand-in for the Kakao SDK's auth client (a sign-in service, not rebuilt here): keeps this
// device's token.
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

public class AuthApiClient {
    private static final AuthApiClient instance = new AuthApiClient();
    private OAuthToken token;

    public static AuthApiClient getInstance() {
        return instance;
    }

    /** Whether a token is kept; it may have expired since. */
    public synchronized boolean hasToken() {
        return token != null;
    }

    public synchronized OAuthToken token() {
        return token;
    }

    public synchronized void store(OAuthToken token) {
        this.token = token;
    }
}
