// Stand-in for Firebase Messaging (not served here): one made-up registration token for this install.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = "stub-fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<String> getToken() { return Tasks.forResult(token); }
}
