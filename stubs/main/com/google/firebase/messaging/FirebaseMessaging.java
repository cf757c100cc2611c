// Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessaging), which cannot
// start here: its token is made on this machine, at random, and stays the same for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final String token;

    private FirebaseMessaging() {
        byte[] bytes = new byte[96];
        new SecureRandom().nextBytes(bytes);
        token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Completes at once with a local token; Firebase asks its servers for one.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
