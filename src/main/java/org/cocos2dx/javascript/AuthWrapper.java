/*
 * Exposes Firebase authentication, Google One Tap and Apple sign-in, the FCM token and the
 * installation ID to JS through static methods. Each replies asynchronously with
 * JSCallback.invokeMethod on an "AuthWrapper.*" callback. initialize must run first: it sets the
 * activity, the FirebaseAuth instance, the One Tap client and the shared completion listener.
 * Every sign-in, link, reauth and unlink reports through that listener to returnUserToJS or
 * raiseError. Credential-based paths meet in authenticateWithCredential, which branches on
 * AuthType. Google flows store googleAuthType, launch One Tap, and resume when the activity
 * forwards the result to onActivityResult.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthWrapper {
    private static final String TAG = "AuthWrapper";

    private static AppActivity mActivity;

    private static SignInClient oneTapClient;
    private static final int REQ_ONE_TAP = 2;  // Can be any integer unique to the Activity.

    public static FirebaseAuth mAuth;
    /**
     * Shared by every operation that yields an AuthResult: success sends the user JSON to
     * onAuthResult, and failure goes to raiseError(Exception).
     */
    private static OnCompleteListener<AuthResult> mOnCompleteListener;

    /**
     * Reports to onAuthResult as ["null", message], plus the Firebase error code when the
     * exception carries one. The leading "null" fills the user slot that a success uses.
     */
    static void raiseError(Exception exp){
        ArrayList<String> list = new ArrayList<>();
        list.add("null");
        list.add(JSCallback.escapeString(exp.getLocalizedMessage()));
        if(exp instanceof FirebaseAuthException){
            list.add(JSCallback.escapeString(((FirebaseAuthException) exp).getErrorCode()));
        }
        JSCallback.invokeMethod("AuthWrapper.onAuthResult", list);
        Log.d(TAG, exp.getLocalizedMessage());
    }

    /**
     * Same onAuthResult shape for errors raised here, with a local numeric code such as 100001 to
     * 100003, 1710 or 17058 in place of a Firebase code.
     */
    static void raiseError(String description, int code){
        ArrayList<String> list = new ArrayList<>();
        list.add("null");
        list.add(JSCallback.escapeString(description));
        list.add(Integer.toString(code));
        JSCallback.invokeMethod("AuthWrapper.onAuthResult", list);
        Log.d(TAG, description);
    }

    /**
     * Used for the other callbacks. handleError adds the leading "null" for callbacks whose
     * success carries a value, such as tokens and IDs. Void callbacks such as
     * onDeleteAccountResult get only the message and code.
     */
    static void raiseError(String callbackMethod, Exception exp, boolean handleError){
        ArrayList<String> list = new ArrayList<>();
        if(handleError)
            list.add("null");
        list.add(JSCallback.escapeString(exp.getLocalizedMessage()));
        if(exp instanceof FirebaseAuthException){
            list.add(JSCallback.escapeString(((FirebaseAuthException) exp).getErrorCode()));
        }
        JSCallback.invokeMethod("AuthWrapper." + callbackMethod, list);
    }

    /**
     * Caches Apple and Google credentials, then branches on authType. Link attaches the credential
     * to the signed-in user. SignIn with an email proceeds only if that email already has an
     * email/password account, and SignIn without an email signs in directly. Reauth
     * reauthenticates the signed-in user. Link and Reauth need a current user.
     */
    public static void authenticateWithCredential(final AuthCredential authCredential, String email, String providerId, AuthType authType){
        if (providerId.equals("apple.com")) {
            lastAppleCredential = authCredential;
        } else if (providerId.equals(GoogleAuthProvider.PROVIDER_ID)) {
            lastGoogleCredential = authCredential;
        }
        switch (authType){
            case Link:
                // Apple linking without an email is refused with code 100001 before any Firebase
                // call.
                if (providerId.equals("apple.com") && email==null){
                    raiseError("이미 연결된 Apple 계정입니다.", 100001);
                    return;
                }

                mAuth.getCurrentUser()
                        .linkWithCredential(authCredential)
                        .addOnCompleteListener(mActivity, mOnCompleteListener);
                break;
            case SignIn:
                if(email!= null) {
                    mAuth.fetchSignInMethodsForEmail(email)
                            .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                                @Override
                                public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                                    if (task.isSuccessful()) {
                                        List<String> signInMethods = task.getResult().getSignInMethods();
                                        // Sign-in goes ahead only when the email has the password
                                        // method. Otherwise the code is 100002 when no account
                                        // uses the email, or 100003 with the registered methods
                                        // joined by commas, for example "google.com,apple.com".
                                        if (signInMethods.contains(EmailAuthProvider.PROVIDER_ID)) {
                                            // The previous session is signed out before the
                                            // credential is used, here and in the email-less
                                            // branch below.
                                            mAuth.signOut();
                                            mAuth.signInWithCredential(authCredential)
                                                    .addOnCompleteListener(mActivity, mOnCompleteListener);
                                        } else {
                                            if (signInMethods.size() == 0) {
                                                raiseError("해당 이메일로 가입된 계정이 존재하지 않습니다.", 100002);
                                            } else {
                                                raiseError("해당 이메일로 가입된 계정이 이미 존재합니다. - " + TextUtils.join(",", signInMethods), 100003);
                                            }
                                        }
                                    } else {
                                        raiseError(task.getException());
                                    }
                                }
                            });
                }
                else {
                    mAuth.signOut();
                    mAuth.signInWithCredential(authCredential)
                            .addOnCompleteListener(mActivity, mOnCompleteListener);
                }
                break;
            case Reauth:
                // Reauthentication refreshes the current user's sign-in, and the same listener
                // returns the user JSON.
                mAuth.getCurrentUser()
                        .reauthenticateAndRetrieveData(authCredential)
                        .addOnCompleteListener(mActivity, mOnCompleteListener);
                break;
        }
    }

    /**
     * Needs a signed-in user. Success calls onDeleteAccountResult with no arguments; failure
     * reports only the message and code.
     */
    public static void deleteAccount(){
        mAuth.getCurrentUser()
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            JSCallback.invokeMethod("AuthWrapper.onDeleteAccountResult", null);
                        } else {
                            raiseError("onDeleteAccountResult", task.getException(), false);
                        }
                    }
                });
    }

    public static void fetchSignInMethodsForEmail(String email) {
        mAuth.fetchSignInMethodsForEmail(email)
                .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                    @Override
                    public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                        if (task.isSuccessful()) {
                            List<String> signInMethods = task.getResult().getSignInMethods();
                            ArrayList<String> list = new ArrayList<>();
                            // The methods go to JS as one JSON array string, such as ["password"];
                            // an email with no account gives an empty array.
                            list.add(JSCallback.toJsonArray(signInMethods));

                            JSCallback.invokeMethod("AuthWrapper.onFetchSignInMethodsForEmail", list);
                        } else {
                            raiseError("onFetchSignInMethodsForEmail", task.getException(), true);
                        }
                    }
                });
    }

    /**
     * Sends the current user, or onAuthResult with no arguments when nobody is signed in.
     */
    public static void getCurrentUser() {
        FirebaseUser user = mAuth.getCurrentUser();
        returnUserToJS(user);
    }

    /**
     * Works without a signed-in user; the messaging registration token goes to onFcmToken.
     */
    public static void getFcmToken(){
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(JSCallback.escapeString(task.getResult()));

                            JSCallback.invokeMethod("AuthWrapper.onFcmToken", list);
                        } else {
                            raiseError("onFcmToken", task.getException(), true);
                        }
                    }
                });
    }

    /**
     * forceRefresh true fetches a new ID token even while the cached one is still valid. The token
     * string goes to onIDToken, and a current user is required.
     */
    public static void getIDTokenForcingRefresh(final boolean forceRefresh) {
        mAuth.getCurrentUser()
                .getIdToken(forceRefresh)
                .addOnCompleteListener(mActivity,  new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(JSCallback.escapeString(task.getResult().getToken()));

                            JSCallback.invokeMethod("AuthWrapper.onIDToken", list);
                        } else {
                            raiseError("onIDToken", task.getException(), true);
                        }
                    }
                });
    }
    public static void getInstallationID(){
        FirebaseInstallations.getInstance()
                .getId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(JSCallback.escapeString(task.getResult()));

                            JSCallback.invokeMethod("AuthWrapper.onInstallationID", list);
                        } else {
                            raiseError("onInstallationID", task.getException(), true);
                        }
                    }
                });
    }

    /**
     * Must run before any other method, since every other method dereferences the fields set here.
     */
    public static void initialize(AppActivity activity){
        mActivity = activity;
        mAuth = FirebaseAuth.getInstance();
        // Firebase-sent emails and messages follow the device language.
        mAuth.useAppLanguage();

        oneTapClient = Identity.getSignInClient(activity);

        mOnCompleteListener = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    returnUserToJS(user);
                } else {
                    raiseError(task.getException());
                }
            }
        };
    }

    static void linkWithApple() {
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        // Sets the locale parameter for the Apple provider page to ko_KR; reauthWithApple and
        // signInWithApple set the same value.
        provider.addCustomParameter("locale", "ko_KR");

        // A provider flow started earlier may still be pending, for example after the activity was
        // recreated. Its result is awaited instead of launching a second flow, and the Apple
        // reauth and sign-in methods do the same.
        Task<AuthResult> pending = mAuth.getPendingAuthResult();
        if (pending != null) {
            pending.addOnCompleteListener(mOnCompleteListener);
        } else {
            mAuth.getCurrentUser()
                    .startActivityForLinkWithProvider(mActivity, provider.build())
                    .addOnCompleteListener(mOnCompleteListener);
        }
    }

    public static void linkWithEmailPassword(final String email, final String password){
        AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);
        authenticateWithCredential(authCredential, email, EmailAuthProvider.PROVIDER_ID, AuthType.Link);
    }
    /**
     * Linking passes useFilter true, which turns off One Tap auto-select so the user picks the
     * account to attach.
     */
    static void linkWithGoogle() {
        googleAuthType = AuthType.Link;
        signInWithGoogleInternal(true);
    }
    /**
     * Must be called from the activity's onActivityResult; only the One Tap request code is
     * handled. The Google ID token becomes a Firebase credential and continues with the AuthType
     * stored before launch. The email passed is null, so SignIn takes the direct path. A missing
     * token sends nothing to JS.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    if (idToken != null) {
                        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
                        authenticateWithCredential(firebaseCredential, null, GoogleAuthProvider.PROVIDER_ID, googleAuthType);
                    }
                } catch (ApiException e) {
                    switch (e.getStatusCode()) {
                        // A dismissed picker is reported as code 17058 with a fixed message
                        // instead of the raw exception.
                        case CommonStatusCodes.CANCELED:
                            raiseError("user canceled", 17058);
                            break;
                        default:
                            raiseError(e);
                    }
                }
                break;
        }
    }
    /**
     * Filled by authenticateWithCredential and reused when signInWithApple or signInWithGoogle is
     * called with tryLastCredential.
     */
    private static AuthCredential lastAppleCredential;
    private static AuthCredential lastGoogleCredential;

    /**
     * Null becomes JSONObject.NULL so the key still appears as JSON null; JSONObject.put with a
     * plain null would remove the key.
     */
    private static void putFieldToJson(JSONObject obj, String key, Object value){
        try {
            obj.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static void reauthWithApple() {
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        provider.addCustomParameter("locale", "ko_KR");

        Task<AuthResult> pending = mAuth.getPendingAuthResult();
        if (pending != null) {
            pending.addOnCompleteListener(mOnCompleteListener);
        } else {
            mAuth.getCurrentUser()
                    .startActivityForReauthenticateWithProvider(mActivity, provider.build())
                    .addOnCompleteListener(mOnCompleteListener);
        }
    }

    static void reauthWithGoogle() {
        googleAuthType = AuthType.Reauth;
        signInWithGoogleInternal(false);
    }

    public static void reauthenticateWithEmailPassword(final String email, final String password){
        AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);
        authenticateWithCredential(authCredential, email, EmailAuthProvider.PROVIDER_ID, AuthType.Reauth);
    }

    /**
     * Builds the user JSON from the shared UserInfo fields, the anonymous and emailVerified flags,
     * and providerData with one object per linked provider. A null user sends onAuthResult with no
     * arguments.
     */
    static void returnUserToJS(FirebaseUser user) {
        if (user == null) {
            JSCallback.invokeMethod("AuthWrapper.onAuthResult", null);
            return;
        }

        JSONObject jsonObj = toJSONObject(user);
        try {
            jsonObj.put("anonymous", user.isAnonymous());
            putFieldToJson(jsonObj, "anonymous", user.isAnonymous());
            putFieldToJson(jsonObj, "emailVerified", user.isEmailVerified());
            JSONArray providers = new JSONArray();
            for (JSONObject providerJson : user.getProviderData().stream().map(AuthWrapper::toJSONObject)
                    .collect(Collectors.toList())) {
                providers.put(providerJson);
            }
            jsonObj.put("providerData", providers);

            Log.d(TAG, jsonObj.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> list = new ArrayList<>();
        list.add(jsonObj.toString());

        Log.d("FIREBASE_USER", jsonObj.toString());
        JSCallback.invokeMethod("AuthWrapper.onAuthResult", list);
    }

    /**
     * Needs no signed-in user. Success calls onPasswordResetEmailSent with no arguments.
     */
    public static void sendPasswordResetWithEmail(String email){
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            JSCallback.invokeMethod("AuthWrapper.onPasswordResetEmailSent", null);
                        } else {
                            raiseError("onPasswordResetEmailSent", task.getException(), false);
                        }
                    }
                });
    }

    /**
     * Sends to the signed-in user's address, and success calls onVerificationEmailSent with no
     * arguments.
     */
    public static void sendVerificationEmail(){
        mAuth.getCurrentUser()
                .sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            JSCallback.invokeMethod("AuthWrapper.onVerificationEmailSent", null);
                        } else {
                            raiseError("onVerificationEmailSent", task.getException(), false);
                        }
                    }
                });
    }

    /**
     * Signs out first, so any existing session is replaced by a new anonymous user.
     */
    public static void signInAnonymously(){
        mAuth.signOut();
        mAuth.signInAnonymously()
                .addOnCompleteListener(mActivity, mOnCompleteListener);
    }

    /**
     * With tryLastCredential and a cached Apple credential, it signs in again without any UI;
     * otherwise it opens the Apple provider flow.
     */
    static void signInWithApple(boolean tryLastCredential) {
        if (tryLastCredential) {
            if (lastAppleCredential != null) {
                authenticateWithCredential(lastAppleCredential, null, "apple.com", AuthType.SignIn);
                return;
            }
        }
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");

        provider.addCustomParameter("locale", "ko_KR");

        Task<AuthResult> pending = mAuth.getPendingAuthResult();
        if (pending != null) {
            pending.addOnCompleteListener(mOnCompleteListener);
        } else {
            mAuth.startActivityForSignInWithProvider(mActivity, provider.build())
                    .addOnCompleteListener(mOnCompleteListener);
        }
    }

    public static void signInWithCustomToken(String token){
        mAuth.signOut();
        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(mActivity, mOnCompleteListener);
    }

    public static void signInWithEmailPassword(final String email, final String password){
        AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);
        authenticateWithCredential(authCredential, email, EmailAuthProvider.PROVIDER_ID, AuthType.SignIn);
    }

    /**
     * Same cached-credential shortcut for Google; otherwise One Tap opens with auto-select
     * allowed.
     */
    static void signInWithGoogle(boolean tryLastCredential) {
        if (tryLastCredential) {
            if (lastGoogleCredential != null) {
                authenticateWithCredential(lastGoogleCredential, null, GoogleAuthProvider.PROVIDER_ID, AuthType.SignIn);
                return;
            }
        }
        googleAuthType = AuthType.SignIn;
        signInWithGoogleInternal(false);
    }

    /**
     * useFilter true disables auto-select, and false lets One Tap choose a single eligible account
     * automatically. On success the One Tap intent is started under REQ_ONE_TAP, and its result
     * comes back through onActivityResult.
     */
    static void signInWithGoogleInternal(boolean useFilter) {
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(mActivity.getString(R.string.default_web_client_id))
                        // Show all accounts on the device.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(!useFilter)
                .build();

        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(mActivity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            mActivity.startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                    null, 0, 0, 0);

                        } catch (IntentSender.SendIntentException e) {
                            // Reaches JS as a failed begin, code 1710 as below.
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            raiseError("Couldn't start One Tap UI", 1710);
                        }
                    }
                })
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Every begin failure reaches JS with code 1710 and this fixed text; the
                        // actual message is only logged.
                        raiseError("too many canceled requests", 1710);
                        Log.d(TAG,e.getLocalizedMessage());
                    }
                });
    }

    public static void signOut(){
        mAuth.signOut();
    }

    /**
     * Maps the fields shared by a user and its provider entries, with absent values written as
     * JSON null.
     */
    private static JSONObject toJSONObject(UserInfo userInfo) {
        JSONObject jsonObject = new JSONObject();
        putFieldToJson(jsonObject, "providerID", userInfo.getProviderId());
        putFieldToJson(jsonObject, "uid", userInfo.getUid());
        putFieldToJson(jsonObject, "displayName", userInfo.getDisplayName());
        putFieldToJson(jsonObject, "email", userInfo.getEmail());
        putFieldToJson(jsonObject, "photoURL", userInfo.getPhotoUrl());
        putFieldToJson(jsonObject, "phoneNumber", userInfo.getPhoneNumber());
        return jsonObject;
    }

    /**
     * Removes the provider from the signed-in user, and the updated user comes back through
     * onAuthResult.
     */
    static void unlinkProvider(final String providerId) {
        mAuth.getCurrentUser().unlink(providerId)
                .addOnCompleteListener(mOnCompleteListener);
    }

    /**
     * Needs a signed-in user. Success calls onUpdateEmailResult with no arguments; failure sends
     * only the message and code.
     */
    public static void updateEmail(String email){
        mAuth.getCurrentUser()
                .updateEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            JSCallback.invokeMethod("AuthWrapper.onUpdateEmailResult", null);
                        } else {
                            raiseError("onUpdateEmailResult", task.getException(), false);
                        }
                    }
                });
    }

    /**
     * Same pattern as updateEmail, reporting to onUpdatePasswordResult.
     */
    public static void updatePassword(String password){
        mAuth.getCurrentUser()
                .updatePassword(password)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            JSCallback.invokeMethod("AuthWrapper.onUpdatePasswordResult", null);
                        } else {
                            raiseError("onUpdatePasswordResult", task.getException(), false);
                        }
                    }
                });
    }

    /**
     * Set by linkWithGoogle, reauthWithGoogle and signInWithGoogle just before One Tap opens, and
     * read in onActivityResult. A second Google flow started before the first returns therefore
     * changes how the first result is used.
     */
    private static AuthType googleAuthType;
    /**
     * Selects the operation authenticateWithCredential performs; each constant carries a numeric
     * code from 1 to 3.
     */
    public enum AuthType {
        Link(1),
        SignIn(2),
        Reauth(3);

        private AuthType(int value) {
            this.value = value;
        }

        private final int value;
        /**
         * Maps 1, 2 and 3 to their constants; any other value yields Link.
         */
        private static AuthType fromInteger(int value) {
            switch(value) {
                case 1:
                    return Link;
                case 2:
                    return SignIn;
                case 3:
                    return Reauth;
            }
            return Link;
        }
    }

}
