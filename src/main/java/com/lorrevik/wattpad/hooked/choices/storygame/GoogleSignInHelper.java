/*
 * Runs Google sign-in for the Unity side. signIn launches the sign-in screen from
 * UnityPlayerActivity, and the activity hands the returned task to handleSignInResult. The outcome
 * is sent to the NativeReceiver object as either the account id and email or a failure status
 * code.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInHelper {

    private GoogleSignInClient getClient() {
        // A new client with the same options is built on every call, so signIn and signOut share
        // one configuration. UnityPlayerActivity.instance must already be set.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(UnityPlayerActivity.instance, options);
    }

    public void signIn() {
        // The result comes back to UnityPlayerActivity.onActivityResult with request code 300.
        UnityPlayerActivity.instance.startActivityForResult(getClient().getSignInIntent(), 300);
    }

    public void signOut() {
        getClient().signOut();
    }

    public void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Id and email are joined by the literal separator _###_, so id 42 arrives as
            // "42_###_" followed by the email, and the receiver must split on it.
            UnityPlayerActivity.instance.sendUnityMessage("NativeReceiver", "GoogleLoginResult",
                    account.getId() + "_###_" + account.getEmail());
        } catch (ApiException e) {
            // The ApiException status code is sent as decimal text.
            UnityPlayerActivity.instance.sendUnityMessage("NativeReceiver", "GoogleLoginFailed",
                    Integer.toString(e.getStatusCode()));
        }
    }
}
