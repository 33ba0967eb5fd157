// Stand-in for Firebase Installations (a Google service, not rebuilt here): this install's id,
// made on first request.
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private String id;

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 22);
        }
        return Tasks.forResult(id);
    }
}
