// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): proof of an identity at a
// provider (its id there, its e-mail, and the password for e-mail accounts).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String subject;
    final String email;
    final String password;

    AuthCredential(String provider, String subject, String email, String password) {
        this.provider = provider;
        this.subject = subject;
        this.email = email;
        this.password = password;
    }
}
