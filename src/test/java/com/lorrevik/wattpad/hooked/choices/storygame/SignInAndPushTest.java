package com.lorrevik.wattpad.hooked.choices.storygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

public class SignInAndPushTest extends ActivityTestBase {

    @Test
    public void googleLoginStartsSignInAndItsAnswerIsSentToUnity() throws Exception {
        UnityPlayerActivity activity = launch();

        activity.googleLogin();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(300, signIn.requestCode);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(Integer.toString(CommonStatusCodes.INTERNAL_ERROR)),
                sent("GoogleLoginFailed"));

        // The sign-in activity's own answer: the account, in the SDK's stored form, and its status.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "1234567890")
                .put("email", "player@example.com").put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", "player").put("grantedScopes", new JSONArray()).toString());
        Intent data = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        assertEquals(Collections.singletonList("1234567890_###_player@example.com"), sent("GoogleLoginResult"));
    }

    @Test
    public void getFireBaseTokenSendsTheTokenAfterStart() {
        UnityPlayerActivity activity = launch();

        activity.getFireBaseToken();

        List<String> tokens = sent("GetFireBaseToken");
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
    }
}
