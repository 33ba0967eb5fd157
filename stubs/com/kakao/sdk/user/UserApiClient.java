// Stand-in for the Kakao SDK's user API and the Kakao account behind it (a sign-in service, not
// rebuilt here): one account for the run, made with generated data at the first login after a
// start or an unlink; its tokens, agreed consent items and properties live in memory. Callbacks
// run on the main thread.
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.KakaoSdkError;
import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.AgeRange;
import com.kakao.sdk.user.model.BirthdayType;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.Scope;
import com.kakao.sdk.user.model.ScopeInfo;
import com.kakao.sdk.user.model.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();
    /** The app's consent items: id and name; the first two are agreed at every login and can't be revoked. */
    private static final String[][] SCOPES = {
            {"profile_nickname", "Nickname"}, {"profile_image", "Profile image"}, {"account_email", "Email"},
            {"gender", "Gender"}, {"age_range", "Age range"}, {"birthday", "Birthday"}};
    private static final long HOUR = 3600_000L;

    private final Random random = new SecureRandom();
    /**
     * A random six-digit id drawn per run, where the SDK's token info reports the id the app is
     * registered under.
     */
    private final long appId = 100000 + random.nextInt(900000);
    private final Set<String> agreed = new HashSet<>();
    private final Map<String, String> properties = new HashMap<>();
    private Long userId;
    private Date connectedAt;
    private String email;
    private Gender gender;
    private AgeRange ageRange;
    private String birthday;
    private BirthdayType birthdayType;

    public static UserApiClient getInstance() {
        return instance;
    }

    /** Whether KakaoTalk is installed. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Login through KakaoTalk. */
    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        if (!isKakaoTalkLoginAvailable(context)) {
            reply(callback, null, new KakaoSdkError("KakaoTalk is not installed", false));
        } else {
            // Grants a token at once without opening KakaoTalk or asking the user anything, unlike
            // the SDK, which hands the login to the KakaoTalk app.
            login(Collections.emptyList(), callback);
        }
    }

    /** Login with the Kakao account. */
    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        // No web login page opens here; the SDK shows Kakao's account login in a browser before a
        // token comes back.
        login(Collections.emptyList(), callback);
    }

    /** Login that asks for more consent items. */
    public void loginWithNewScopes(Context context, List<String> scopes, String nonce, Function2<OAuthToken, Throwable, Unit> callback) {
        // Context and nonce are ignored and the scopes agreed at once, where the SDK shows a
        // consent screen and puts the nonce into the ID token.
        login(scopes, callback);
    }

    /** Access token info. */
    public void accessTokenInfo(Function2<AccessTokenInfo, Throwable, Unit> callback) {
        // Expiry is worked out from the locally kept token, not asked of a server as the SDK does.
        answer(callback, () -> new AccessTokenInfo(userId, appId,
                (AuthApiClient.getInstance().token().getAccessTokenExpiresAt().getTime() - System.currentTimeMillis()) / 1000));
    }

    /** Logout: the token is dropped even when the call fails. */
    public synchronized void logout(Function1<Throwable, Unit> callback) {
        KakaoSdkError error = tokenError();
        AuthApiClient.getInstance().store(null);
        reply(callback, error);
    }

    /** The user ("me"). */
    public void me(Function2<User, Throwable, Unit> callback) {
        answer(callback, () -> {
            boolean nickname = agreed.contains("profile_nickname");
            // Image URLs are always null and the image flagged as default, while the SDK's profile
            // carries the account's image URLs.
            Profile profile = nickname || agreed.contains("profile_image")
                    ? new Profile(nickname ? properties.get("nickname") : null, null, null, true) : null;
            Account account = new Account(profile, agreed.contains("account_email") ? email : null,
                    agreed.contains("gender") ? gender : null, agreed.contains("age_range") ? ageRange : null,
                    agreed.contains("birthday") ? birthday : null, agreed.contains("birthday") ? birthdayType : null);
            return new User(userId, account, connectedAt, new HashMap<>(properties));
        });
    }

    /** Revokes consent items; the profile items can't be revoked. */
    public synchronized void revokeScopes(List<String> scopes, Function2<ScopeInfo, Throwable, Unit> callback) {
        for (String scope : scopes) {
            if (scope.startsWith("profile_") || !isScope(scope)) {
                reply(callback, null, new KakaoSdkError("KOE205: scope " + scope + " can't be revoked", false));
                return;
            }
        }
        answer(callback, () -> {
            agreed.removeAll(scopes);
            return scopeInfo(null);
        });
    }

    /** The consent items, all of them when scopes is null. */
    public void scopes(List<String> scopes, Function2<ScopeInfo, Throwable, Unit> callback) {
        answer(callback, () -> scopeInfo(scopes));
    }

    /** Unlink: the account, its consent and the token are gone. */
    public synchronized void unlink(Function1<Throwable, Unit> callback) {
        KakaoSdkError error = tokenError();
        if (error == null) {
            userId = null;
            agreed.clear();
            properties.clear();
            AuthApiClient.getInstance().store(null);
        }
        reply(callback, error);
    }

    /** Updates the user's properties. */
    public synchronized void updateProfile(Map<String, String> properties, Function1<Throwable, Unit> callback) {
        KakaoSdkError error = tokenError();
        if (error == null && properties == null) {
            error = new KakaoSdkError("properties are required", false);
        } else if (error == null) {
            this.properties.putAll(properties);
        }
        reply(callback, error);
    }

    private synchronized void login(List<String> scopes, Function2<OAuthToken, Throwable, Unit> callback) {
        for (String scope : scopes) {
            if (!isScope(scope)) {
                reply(callback, null, new KakaoSdkError("KOE205: invalid scope " + scope, false));
                return;
            }
        }
        if (userId == null) {
            userId = 1_000_000_000L + random.nextInt(Integer.MAX_VALUE);
            connectedAt = new Date();
            email = "user" + userId + "@example.com";
            gender = Gender.values()[random.nextInt(Gender.values().length)];
            ageRange = AgeRange.values()[random.nextInt(AgeRange.values().length)];
            birthday = String.format("%02d%02d", 1 + random.nextInt(12), 1 + random.nextInt(28));
            birthdayType = BirthdayType.values()[random.nextInt(BirthdayType.values().length)];
            properties.put("nickname", "user" + userId % 10000);
        }
        agreed.add("profile_nickname");
        agreed.add("profile_image");
        agreed.addAll(scopes);
        long now = System.currentTimeMillis();
        OAuthToken token = new OAuthToken(UUID.randomUUID().toString(), new Date(now + 12 * HOUR),
                UUID.randomUUID().toString(), new Date(now + 60 * 24 * HOUR));
        AuthApiClient.getInstance().store(token);
        reply(callback, token, null);
    }

    private static boolean isScope(String id) {
        for (String[] scope : SCOPES) {
            if (scope[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    private ScopeInfo scopeInfo(List<String> ids) {
        List<Scope> scopes = new ArrayList<>();
        for (String[] scope : SCOPES) {
            if (ids == null || ids.contains(scope[0])) {
                scopes.add(new Scope(scope[0], scope[1], agreed.contains(scope[0]), !scope[0].startsWith("profile_")));
            }
        }
        return new ScopeInfo(userId, scopes);
    }

    private KakaoSdkError tokenError() {
        OAuthToken token = AuthApiClient.getInstance().token();
        if (token == null) {
            return new KakaoSdkError("TokenNotFound: log in first", true);
        }
        if (token.getAccessTokenExpiresAt().getTime() < System.currentTimeMillis()) {
            return new KakaoSdkError("InvalidToken: the access token has expired", true);
        }
        return null;
    }

    private synchronized <T> void answer(Function2<T, Throwable, Unit> callback, Supplier<T> result) {
        KakaoSdkError error = tokenError();
        reply(callback, error == null ? result.get() : null, error);
    }

    private static <T> void reply(Function2<T, Throwable, Unit> callback, T result, Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(result, error));
    }

    private static void reply(Function1<Throwable, Unit> callback, Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(error));
    }
}
