// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): the accounts live in memory for
// the run. Each call completes at once; its task's listeners run on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static FirebaseAuth instance;

    final List<FirebaseUser> accounts = new ArrayList<>();
    private FirebaseUser currentUser;
    private String languageCode = "en";

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Mails go out in the device's language. */
    public synchronized void useAppLanguage() {
        languageCode = Locale.getDefault().toLanguageTag();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Provider flows finish within their call here, so none is ever pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> signInAnonymously() {
        // A new account is made on each call, even when an anonymous user is already signed in;
        // Firebase instead returns that signed-in anonymous user.
        return call(() -> signIn(newUser(newId(28), true)));
    }

    /** A custom token is a JWT from the game's server whose "uid" names the account. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        return call(() -> {
            // Only the uid claim is read; neither the signature nor the expiry is checked, whereas
            // the Firebase backend verifies a custom token before signing in.
            String uid = claims(token).optString("uid");
            if (uid.isEmpty()) {
                throw new FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN", "The custom token format is incorrect.");
            }
            for (FirebaseUser user : accounts) {
                if (user.getUid().equals(uid)) {
                    return signIn(user);
                }
            }
            return signIn(newUser(uid, false));
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return call(() -> signIn(resolve(credential, true)));
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signInWithCredential(provider.credential());
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return call(() -> {
            List<String> methods = new ArrayList<>();
            FirebaseUser user = byEmail(email);
            if (user != null) {
                for (UserInfo provider : user.getProviderData()) {
                    methods.add(provider.getProviderId());
                }
            }
            return new SignInMethodQueryResult(methods);
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return call(() -> {
            if (byEmail(email) == null) {
                throw userNotFound();
            }
            // No message is sent, because mail only writes a log line, whereas Firebase sends the
            // reset e-mail.
            mail("password reset", email);
            return null;
        });
    }

    synchronized <T> Task<T> call(Callable<T> operation) {
        try {
            return Tasks.forResult(operation.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    AuthResult signIn(FirebaseUser user) {
        currentUser = user;
        return new AuthResult(user);
    }

    FirebaseUser newUser(String uid, boolean anonymous) {
        FirebaseUser user = new FirebaseUser(this, uid, anonymous);
        accounts.add(user);
        return user;
    }

    FirebaseUser byEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (email.trim().equalsIgnoreCase(user.getEmail())) {
                return user;
            }
        }
        return null;
    }

    /** The account holding the credential's identity, or null (with create, a new one for a provider other than e-mail). */
    FirebaseUser resolve(AuthCredential credential, boolean create) throws FirebaseAuthException {
        if (credential.subject == null) {
            throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
        }
        FirebaseUser holder = null;
        for (FirebaseUser user : accounts) {
            if (user.holds(credential)) {
                holder = user;
            }
        }
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            if (holder == null) {
                throw userNotFound();
            }
            if (credential.password == null || !credential.password.equals(holder.password)) {
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
            }
        } else if (holder == null && create) {
            holder = newUser(newId(28), false);
            holder.addProvider(credential);
        }
        return holder;
    }

    void mail(String kind, String email) {
        Log.i("FirebaseAuth", kind + " mail (" + languageCode + ") to " + email);
    }

    static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
    }

    static String newId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return id.toString();
    }

    /** The claims of a JWT, or an empty object when it is not one. */
    static JSONObject claims(String jwt) {
        try {
            return new JSONObject(new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE)));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static String jwt(JSONObject claims) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        // The third part is random characters rather than an RS256 signature, so a verifier that
        // checks Firebase's signing keys rejects these tokens.
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes(), flags) + "." + newId(43);
    }
}
