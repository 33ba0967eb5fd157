// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a user's or a provider's profile.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getUid();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();

    String getPhoneNumber();
}
