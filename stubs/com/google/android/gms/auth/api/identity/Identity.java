// Stand-in for Google Identity's entry point (a sign-in service, not rebuilt here): gives the One
// Tap client.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public class Identity {
    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }
}
