// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a credential from a Google ID
// token; an unreadable token gives a credential that fails with ERROR_INVALID_CREDENTIAL.
package com.google.firebase.auth;

import org.json.JSONObject;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        JSONObject claims = FirebaseAuth.claims(idToken);
        return new AuthCredential(PROVIDER_ID, claims.optString("sub", null), claims.optString("email", null), null);
    }
}
