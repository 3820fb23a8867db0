// Stands in for firebase-iid's FirebaseInstanceId: the device token comes from Google Play
// services and the FCM server, which can't be had, so this hands out a token made on this
// machine, the same for the whole process (kept in a system property, so every Robolectric
// class loader sees the same one).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Returns an already finished task, unlike Firebase, whose task completes only once the
        // token has been fetched.
        return Tasks.forResult(this::getToken);
    }

    public String getToken() {
        return (String) System.getProperties().computeIfAbsent("jubilee.deviceToken",
                key -> "local-" + UUID.randomUUID().toString().replace("-", ""));
    }
}
