// Stand-in for Google One Tap's client (a sign-in service, not rebuilt here).
// The picker it offers is an intent carrying the first Google account on the device; the activity
// result that comes back with that intent is the pick, and a missing one is a cancel. The
// credential is an ID token for that account, made for the request's server client id.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SignInClient {
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_CLIENT_ID = "client_id";
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        BeginSignInRequest.GoogleIdTokenRequestOptions options = request.googleIdTokenRequestOptions;
        if (options == null || !options.supported || TextUtils.isEmpty(options.serverClientId)) {
            return Tasks.forException(new ApiException(CommonStatusCodes.DEVELOPER_ERROR, "No server client id."));
        }
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Tasks.forException(new ApiException(CommonStatusCodes.CANCELED, "Cannot find a matching credential."));
        }
        // The real client draws an account picker. This picker intent already carries the first
        // Google account and the client id, and the activity result hands them back.
        Intent picker = new Intent("com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN")
                .putExtra(EXTRA_ACCOUNT, accounts[0].name)
                .putExtra(EXTRA_CLIENT_ID, options.serverClientId);
        return Tasks.forResult(new BeginSignInResult(
                PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            throw new ApiException(CommonStatusCodes.CANCELED, "Cancelled by user.");
        }
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", data.getStringExtra(EXTRA_CLIENT_ID))
                    .put("sub", Long.toString(UUID.nameUUIDFromBytes(email.getBytes()).getMostSignificantBits() & Long.MAX_VALUE))
                    .put("email", email)
                    .put("email_verified", true)
                    .put("iat", System.currentTimeMillis() / 1000)
                    .put("jti", UUID.randomUUID().toString());
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            // The header names RS256, but the third part is a random UUID rather than a signature,
            // unlike Google-issued tokens. The sub comes from a hash of the email, so it stays the
            // same for one address.
            return new SignInCredential(Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(), flags) + "." + UUID.randomUUID());
        } catch (JSONException e) {
            throw new ApiException(CommonStatusCodes.INTERNAL_ERROR, e.getMessage());
        }
    }
}

