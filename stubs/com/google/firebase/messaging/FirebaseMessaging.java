// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here): this install's
// registration token, made on first request.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "").substring(0, 22) + ":APA91b"
                    + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }
}
