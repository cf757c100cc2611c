package com.lorrevik.wattpad.hooked.choices.storygame;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class GoogleSignInHelper {

    public void signIn() {
        // Every method here throws NullPointerException at once, so callers must not use it.
        throw null;
    }

    public void signOut() {
        throw null;
    }

    public void handleSignInResult(Task<GoogleSignInAccount> task) {
        throw null;
    }
}
