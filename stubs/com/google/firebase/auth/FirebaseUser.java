// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): an account of the in-memory
// FirebaseAuth with its linked providers; its calls act on that account.
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    private final boolean anonymous;
    private final List<Provider> providers = new ArrayList<>();
    private String email;
    private boolean emailVerified;
    private String idToken;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
    }

    @Override public String getProviderId() { return "firebase"; }
    @Override public String getUid() { return uid; }
    /**
     * The display name, photo and phone number are always null in this stub, whereas Firebase
     * returns the profile's values when they are set.
     */
    @Override public String getDisplayName() { return null; }
    @Override public String getEmail() { return email; }
    @Override public Uri getPhotoUrl() { return null; }
    @Override public String getPhoneNumber() { return null; }

    /** An anonymous account stops being anonymous once a provider is linked. */
    public boolean isAnonymous() {
        synchronized (auth) {
            return anonymous && providers.isEmpty();
        }
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public List<UserInfo> getProviderData() {
        synchronized (auth) {
            // Only linked providers are listed here; Firebase also puts an entry with the provider
            // id firebase for the user itself in this list.
            return new ArrayList<>(providers);
        }
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.call(() -> {
            if (provider(credential.provider) != null) {
                throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
            }
            if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
                checkEmail(credential.email);
                checkPassword(credential.password);
            } else if (auth.resolve(credential, false) != null) {
                throw new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
            }
            addProvider(credential);
            return new AuthResult(this);
        });
    }

    public Task<AuthResult> reauthenticateAndRetrieveData(AuthCredential credential) {
        return auth.call(() -> {
            if (auth.resolve(credential, false) != this) {
                throw new FirebaseAuthException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user.");
            }
            return new AuthResult(this);
        });
    }

    public Task<AuthResult> startActivityForLinkWithProvider(Activity activity, OAuthProvider provider) {
        return linkWithCredential(provider.credential());
    }

    public Task<AuthResult> startActivityForReauthenticateWithProvider(Activity activity, OAuthProvider provider) {
        return reauthenticateAndRetrieveData(provider.credential());
    }

    public Task<AuthResult> unlink(String providerId) {
        return auth.call(() -> {
            Provider provider = provider(providerId);
            if (provider == null) {
                throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
            }
            providers.remove(provider);
            if (providerId.equals(EmailAuthProvider.PROVIDER_ID)) {
                password = null;
            }
            return new AuthResult(this);
        });
    }

    public Task<Void> delete() {
        return auth.call(() -> {
            auth.accounts.remove(this);
            if (auth.getCurrentUser() == this) {
                auth.signOut();
            }
            return null;
        });
    }

    /** The same token until a refresh is forced. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return auth.call(() -> {
            if (!auth.accounts.contains(this)) {
                throw FirebaseAuth.userNotFound();
            }
            // An expired token is returned again here, whereas Firebase gets a new token once the
            // old one is past its expiry, even without forceRefresh.
            if (idToken == null || forceRefresh) {
                // Only sub, iat and exp are set here; a Firebase ID token also carries iss, aud,
                // auth_time and a firebase claim.
                JSONObject claims = new JSONObject().put("sub", uid).put("iat", System.currentTimeMillis() / 1000);
                idToken = FirebaseAuth.jwt(claims.put("exp", claims.getLong("iat") + 3600));
            }
            return new GetTokenResult(idToken);
        });
    }

    public Task<Void> sendEmailVerification() {
        return auth.call(() -> {
            checkEmail(email);
            // Only a log line is written and no message goes out, so emailVerified never becomes
            // true in this stub.
            auth.mail("verification", email);
            return null;
        });
    }

    public Task<Void> updateEmail(String newEmail) {
        // No recent sign-in is required here, unlike Firebase, which fails updateEmail,
        // updatePassword and delete with ERROR_REQUIRES_RECENT_LOGIN when the last sign-in is too
        // old.
        return auth.call(() -> {
            checkEmail(newEmail);
            email = newEmail;
            emailVerified = false;
            Provider provider = provider(EmailAuthProvider.PROVIDER_ID);
            if (provider != null) {
                providers.set(providers.indexOf(provider), new Provider(EmailAuthProvider.getCredential(newEmail, null)));
            }
            return null;
        });
    }

    public Task<Void> updatePassword(String newPassword) {
        return auth.call(() -> {
            checkPassword(newPassword);
            password = newPassword;
            return null;
        });
    }

    boolean holds(AuthCredential credential) {
        Provider provider = provider(credential.provider);
        return provider != null && provider.subject.equals(credential.subject);
    }

    void addProvider(AuthCredential credential) {
        providers.add(new Provider(credential));
        if (email == null) {
            email = credential.email;
        }
        if (credential.password != null) {
            password = credential.password;
        }
    }

    private Provider provider(String providerId) {
        for (Provider provider : providers) {
            if (provider.providerId.equals(providerId)) {
                return provider;
            }
        }
        return null;
    }

    private void checkEmail(String address) throws FirebaseAuthException {
        if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        FirebaseUser holder = auth.byEmail(address);
        if (holder != null && holder != this) {
            throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
    }

    private static void checkPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    /** One linked provider: the identity there and its e-mail. */
    private static class Provider implements UserInfo {
        final String providerId;
        final String subject;
        final String email;

        Provider(AuthCredential credential) {
            providerId = credential.provider;
            subject = credential.subject;
            email = credential.email;
        }

        @Override public String getProviderId() { return providerId; }
        @Override public String getUid() { return subject; }
        @Override public String getDisplayName() { return null; }
        @Override public String getEmail() { return email; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public String getPhoneNumber() { return null; }
    }
}
