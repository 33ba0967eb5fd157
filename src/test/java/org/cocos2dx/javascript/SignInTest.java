/*
 * Drives sign-in the way the script side does. Each test calls static AuthWrapper or KakaoLogin
 * methods and reads each reply from the scripts the engine receives. A ScriptReader returns the
 * next unread script that has a given prefix. Success replies carry the user as JSON. Failures
 * carry null, a message and a code, and an empty onAuthResult() means no user is signed in.
 * email() gives every account a new address, and sign-ins that go through a picker need the main
 * looper idled and an activity result delivered before they reply.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Sign-in through AuthWrapper and KakaoLogin, as the script side calls them; results come back as scripts. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Includes the opening parenthesis, so AUTH + ")" is the whole script of an empty result.
     */
    private static final String AUTH = "callbacks.AuthWrapper.onAuthResult(";
    private AppActivity activity;
    /**
     * JUnit creates a new test instance for each test, so read positions never carry over between
     * tests.
     */
    private final EngineTestSupport.ScriptReader scriptReader = new EngineTestSupport.ScriptReader();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The next script, after those already read, that starts with the prefix. */
    private String next(String prefix) throws InterruptedException {
        return scriptReader.next(prefix);
    }

    /** The last argument of the next such script, as JSON. */
    private JSONObject json(String prefix) throws Exception {
        String script = next(prefix);
        // Cuts from the first '{' to the last ')', which drops any leading null or code. For
        // example, 'onLogin(null,{...})' gives '{...}'.
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf(')')));
    }

    private static String email() {
        // nanoTime differs on each call, so two calls to email() give two different accounts.
        return "u" + System.nanoTime() + "@example.com";
    }

    private JSONObject emailUser(String email, String password) throws Exception {
        // The email account is made by linking onto an anonymous user, so both replies must carry
        // the same uid.
        AuthWrapper.signInAnonymously();
        JSONObject anonymous = json(AUTH);
        assertTrue(anonymous.getBoolean("anonymous"));
        // An anonymous user has no provider entries yet.
        assertEquals(0, anonymous.getJSONArray("providerData").length());
        AuthWrapper.linkWithEmailPassword(email, password);
        JSONObject user = json(AUTH);
        assertEquals(anonymous.getString("uid"), user.getString("uid"));
        return user;
    }

    @Test
    public void emailPasswordSignInAndItsErrorCodes() throws Exception {
        String email = email();
        JSONObject user = emailUser(email, "secret1");
        assertFalse(user.getBoolean("anonymous"));
        assertFalse(user.getBoolean("emailVerified"));
        // The top-level providerID is 'firebase', while the linked provider shows in providerData
        // as 'password'.
        assertEquals("firebase", user.getString("providerID"));
        assertEquals(email, user.getString("email"));
        assertTrue(user.isNull("displayName"));
        JSONObject provider = user.getJSONArray("providerData").getJSONObject(0);
        assertEquals("password", provider.getString("providerID"));
        assertEquals(email, provider.getString("email"));

        AuthWrapper.signOut();
        AuthWrapper.getCurrentUser();
        // After signOut, getCurrentUser replies with no arguments.
        assertEquals(AUTH + ")", next(AUTH));
        AuthWrapper.signInWithEmailPassword(email, "wrong-password");
        // A failure puts null where the user would be, then a quoted message, then the error code
        // string.
        assertTrue(next(AUTH).matches("callbacks\\.AuthWrapper\\.onAuthResult\\(null,\".+\",\"ERROR_WRONG_PASSWORD\"\\)"));
        AuthWrapper.signInWithEmailPassword("no" + email, "secret1");
        // An unknown address fails with the numeric code 100002 rather than a string code.
        assertTrue(next(AUTH).endsWith(",100002)"));
        AuthWrapper.signInWithEmailPassword(email, "secret1");
        assertEquals(user.getString("uid"), json(AUTH).getString("uid"));
        AuthWrapper.reauthenticateWithEmailPassword(email, "secret1");
        assertEquals(user.getString("uid"), json(AUTH).getString("uid"));
        // Unlinking the only provider leaves providerData empty.
        AuthWrapper.unlinkProvider("password");
        assertEquals(0, json(AUTH).getJSONArray("providerData").length());
    }

    @Test
    public void accountMailsUpdatesTokensAndDeletion() throws Exception {
        String email = email();
        String other = email();
        emailUser(email, "secret1");
        AuthWrapper.fetchSignInMethodsForEmail(email);
        // An address with only a password account lists just "password".
        assertEquals("callbacks.AuthWrapper.onFetchSignInMethodsForEmail([\"password\"])", next("callbacks.AuthWrapper.onFetch"));
        AuthWrapper.sendPasswordResetWithEmail(email);
        assertEquals("callbacks.AuthWrapper.onPasswordResetEmailSent()", next("callbacks.AuthWrapper.onPassword"));
        AuthWrapper.sendPasswordResetWithEmail(other);
        // The second address has no account yet, so the reset mail fails.
        assertTrue(next("callbacks.AuthWrapper.onPassword").matches(".*\\(\"[^\"]+\",\"ERROR_USER_NOT_FOUND\"\\)"));
        AuthWrapper.sendVerificationEmail();
        assertEquals("callbacks.AuthWrapper.onVerificationEmailSent()", next("callbacks.AuthWrapper.onVerification"));
        AuthWrapper.updateEmail("not-an-email");
        assertTrue(next("callbacks.AuthWrapper.onUpdateEmailResult").endsWith("\",\"ERROR_INVALID_EMAIL\")"));
        // After the email change and the password update, signing in needs the second address and
        // the new password.
        AuthWrapper.updateEmail(other);
        assertEquals("callbacks.AuthWrapper.onUpdateEmailResult()", next("callbacks.AuthWrapper.onUpdateEmail"));
        AuthWrapper.updatePassword("secret2");
        assertEquals("callbacks.AuthWrapper.onUpdatePasswordResult()", next("callbacks.AuthWrapper.onUpdatePassword"));
        AuthWrapper.signInWithEmailPassword(other, "secret2");
        assertEquals(other, json(AUTH).getString("email"));

        // Without forcing, a second request returns the same token. Forcing a refresh returns a
        // different one.
        AuthWrapper.getIDTokenForcingRefresh(false);
        String token = next("callbacks.AuthWrapper.onIDToken");
        AuthWrapper.getIDTokenForcingRefresh(false);
        assertEquals(token, next("callbacks.AuthWrapper.onIDToken"));
        AuthWrapper.getIDTokenForcingRefresh(true);
        assertNotEquals(token, next("callbacks.AuthWrapper.onIDToken"));
        AuthWrapper.getFcmToken();
        // Checks only the shape of each reply: one quoted argument of at least 20 characters.
        assertTrue(next("callbacks.AuthWrapper.onFcmToken").matches(".*\\(\"[^\"]{20,}\"\\)"));
        AuthWrapper.getInstallationID();
        assertTrue(next("callbacks.AuthWrapper.onInstallationID").matches(".*\\(\"[^\"]{20,}\"\\)"));

        AuthWrapper.deleteAccount();
        assertEquals("callbacks.AuthWrapper.onDeleteAccountResult()", next("callbacks.AuthWrapper.onDelete"));
        // Once the account is deleted, no user is current, and its credentials then fail with
        // 100002.
        AuthWrapper.getCurrentUser();
        assertEquals(AUTH + ")", next(AUTH));
        AuthWrapper.signInWithEmailPassword(other, "secret2");
        assertTrue(next(AUTH).endsWith(",100002)"));
    }

    /**
     * Idles so the picker activity starts, then returns a result with request code 2. A canceled
     * pick passes no data.
     */
    private void pickOffered(int resultCode) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        activity.onActivityResult(2, resultCode, resultCode == Activity.RESULT_OK ? picker : null);
    }

    @Test
    public void googleOneTapSignInLinkAndReauth() throws Exception {
        AuthWrapper.signInWithGoogle(false);
        // Before any account is added to the device, the sign-in fails with code 1710.
        assertTrue(next(AUTH).endsWith(",1710)"));

        String gmail = "g" + System.nanoTime() + "@gmail.com";
        // An account of type com.google gives the picker something to offer.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(gmail, "com.google"));
        AuthWrapper.signInWithGoogle(false);
        pickOffered(Activity.RESULT_OK);
        JSONObject user = json(AUTH);
        assertEquals(gmail, user.getString("email"));
        assertEquals("google.com", user.getJSONArray("providerData").getJSONObject(0).getString("providerID"));

        AuthWrapper.signInWithEmailPassword(gmail, "secret1");
        // The address now belongs to a user linked to google.com. Email sign-in fails with code
        // 100003 and a message ending in that provider ID.
        assertTrue(next(AUTH).endsWith(" - google.com\",100003)"));
        AuthWrapper.signInWithGoogle(true);
        // With true, no picker result is delivered here, yet the reply is the same user.
        assertEquals(user.getString("uid"), json(AUTH).getString("uid"));
        AuthWrapper.reauthWithGoogle();
        pickOffered(Activity.RESULT_CANCELED);
        // A canceled pick fails the reauthentication with code 17058.
        assertTrue(next(AUTH).endsWith(",17058)"));
        AuthWrapper.reauthWithGoogle();
        pickOffered(Activity.RESULT_OK);
        assertEquals(user.getString("uid"), json(AUTH).getString("uid"));

        // A new anonymous user tries to link the account already attached to the earlier user, so
        // the link fails as already in use.
        AuthWrapper.signInAnonymously();
        json(AUTH);
        AuthWrapper.linkWithGoogle();
        pickOffered(Activity.RESULT_OK);
        assertTrue(next(AUTH).endsWith(",\"ERROR_CREDENTIAL_ALREADY_IN_USE\")"));
    }

    @Test
    public void appleAndCustomTokenSignIn() throws Exception {
        AuthWrapper.signInWithApple(false);
        JSONObject apple = json(AUTH);
        JSONArray providers = apple.getJSONArray("providerData");
        // apple.com is checked as the last providerData entry, so other entries may come before
        // it.
        assertEquals("apple.com", providers.getJSONObject(providers.length() - 1).getString("providerID"));
        AuthWrapper.signInWithApple(true);
        assertEquals(apple.getString("uid"), json(AUTH).getString("uid"));
        AuthWrapper.reauthWithApple();
        assertEquals(apple.getString("uid"), json(AUTH).getString("uid"));
        AuthWrapper.unlinkProvider("apple.com");
        // The unlink reply is read and dropped so the next read is the anonymous sign-in's reply.
        json(AUTH);
        AuthWrapper.signInAnonymously();
        String uid = json(AUTH).getString("uid");
        AuthWrapper.linkWithApple();
        JSONObject linked = json(AUTH);
        assertEquals(uid, linked.getString("uid"));
        assertEquals("apple.com", linked.getJSONArray("providerData").getJSONObject(0).getString("providerID"));

        String serverUid = "server-" + System.nanoTime();
        // The token has three dot-separated parts. Its middle part is URL-safe Base64 JSON
        // carrying the uid, which the reply must echo.
        String payload = Base64.encodeToString(("{\"uid\":\"" + serverUid + "\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        AuthWrapper.signInWithCustomToken("e30." + payload + ".signature");
        assertEquals(serverUid, json(AUTH).getString("uid"));
        // A string without that three-part form fails with ERROR_INVALID_CUSTOM_TOKEN.
        AuthWrapper.signInWithCustomToken("not-a-token");
        assertTrue(next(AUTH).endsWith(",\"ERROR_INVALID_CUSTOM_TOKEN\")"));
    }

    @Test
    public void kakaoLoginTokenAndLogout() throws Exception {
        // Until a package named com.kakao.talk is installed, login(false) fails with a message.
        assertFalse(KakaoLogin.isKakaoTalkLoginAvailable());
        KakaoLogin.login(false);
        assertEquals("callbacks.KakaoLogin.onLogin(\"KakaoTalk is not installed\")", next("callbacks.KakaoLogin.onLogin"));
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // Installing a package with that name is enough to make login available.
        shadowOf(activity.getPackageManager()).installPackage(talk);
        assertTrue(KakaoLogin.isKakaoTalkLoginAvailable());
        KakaoLogin.login(false);
        // The prefix includes 'null,', so only a successful reply matches.
        JSONObject token = json("callbacks.KakaoLogin.onLogin(null,");
        assertFalse(token.getString("accessToken").isEmpty());
        assertFalse(token.isNull("refreshTokenExpiresAt"));

        KakaoLogin.checkToken();
        assertEquals("callbacks.KakaoLogin.onCheckToken(null,true)", next("callbacks.KakaoLogin.onCheckToken"));
        KakaoLogin.getAccessTokenInfo();
        assertTrue(json("callbacks.KakaoLogin.onAccessTokenInfo").getLong("expiresIn") > 0);
        // After logout, checkToken reports false and getAccessTokenInfo fails with TokenNotFound.
        KakaoLogin.logout();
        assertEquals("callbacks.KakaoLogin.onLogout()", next("callbacks.KakaoLogin.onLogout"));
        KakaoLogin.checkToken();
        assertEquals("callbacks.KakaoLogin.onCheckToken(null,false)", next("callbacks.KakaoLogin.onCheckToken"));
        KakaoLogin.getAccessTokenInfo();
        assertTrue(next("callbacks.KakaoLogin.onAccessTokenInfo").matches(".*\\(\"TokenNotFound[^\"]*\"\\)"));
    }

    @Test
    public void kakaoProfileScopesAndUnlink() throws Exception {
        KakaoLogin.login(true);
        next("callbacks.KakaoLogin.onLogin(null,");
        KakaoLogin.getUserInfo();
        JSONObject account = json("callbacks.KakaoLogin.onUserInfo").getJSONObject("account");
        // Before the extra scopes are granted, email needs agreement and gender is null.
        assertTrue(account.getBoolean("emailNeedsAgreement"));
        assertTrue(account.isNull("gender"));
        String nickname = account.getJSONObject("profile").getString("nickname");

        // Asking for these three scopes fills in email, gender and age range, while the nickname
        // stays the same.
        KakaoLogin.loginWithNewScopes("account_email,gender,age_range");
        next("callbacks.KakaoLogin.onLoginWithNewScopes(null,");
        KakaoLogin.updateProfile("{\"level\": 3}");
        assertEquals("callbacks.KakaoLogin.onUpdateProfile()", next("callbacks.KakaoLogin.onUpdateProfile"));
        // Text that is not JSON fails with one quoted message.
        KakaoLogin.updateProfile("not json");
        assertTrue(next("callbacks.KakaoLogin.onUpdateProfile").matches(".*\\(\"[^\"]+\"\\)"));
        KakaoLogin.getUserInfo();
        JSONObject user = json("callbacks.KakaoLogin.onUserInfo");
        account = user.getJSONObject("account");
        assertTrue(account.getString("email").contains("@"));
        assertTrue(account.getString("gender").matches("female|male"));
        assertTrue(account.getString("ageRange").contains("~"));
        assertEquals(nickname, account.getJSONObject("profile").getString("nickname"));
        // getString returns the stored number 3 as "3".
        assertEquals("3", user.getJSONObject("properties").getString("level"));
        assertTrue(user.getLong("connectedAt") > 0);

        KakaoLogin.revokeScopes("gender");
        // Revoking gender returns the full scope list, which must equal the list getScopeInfo
        // reports.
        JSONArray scopes = json("callbacks.KakaoLogin.onRevokeScopes").getJSONArray("scopes");
        KakaoLogin.getScopeInfo();
        assertEquals(scopes.toString(), json("callbacks.KakaoLogin.onScopeInfo").getJSONArray("scopes").toString());
        for (int i = 0; i < scopes.length(); i++) {
            String id = scopes.getJSONObject(i).getString("id");
            // Every scope except gender and birthday is agreed. The scope id serves as the
            // assertion message.
            assertEquals(id, !id.equals("gender") && !id.equals("birthday"), scopes.getJSONObject(i).getBoolean("agreed"));
        }

        KakaoLogin.unlink();
        // After unlink no token remains, so checkToken reports false.
        assertEquals("callbacks.KakaoLogin.onUnlink()", next("callbacks.KakaoLogin.onUnlink"));
        KakaoLogin.checkToken();
        assertEquals("callbacks.KakaoLogin.onCheckToken(null,false)", next("callbacks.KakaoLogin.onCheckToken"));
    }
}
