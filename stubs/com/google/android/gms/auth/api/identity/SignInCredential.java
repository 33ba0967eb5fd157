// Stand-in for Google One Tap's credential (a sign-in service, not rebuilt here): the chosen
// account's Google ID token.
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String idToken;

    public SignInCredential(String idToken) {
        this.idToken = idToken;
    }

    public String getGoogleIdToken() {
        return idToken;
    }
}
