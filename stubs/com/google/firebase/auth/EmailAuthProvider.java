// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): e-mail and password credentials.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(PROVIDER_ID, email.trim().toLowerCase(), email, password);
    }
}
