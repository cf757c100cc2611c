/*
 * Robolectric tests of the activity calls the game makes into Java: save data, sharing, the store
 * page, in-app review and CDN address lookup. Each test launches UnityPlayerActivity through
 * ActivityTestBase. It then checks either the intents the activity started, through its
 * Robolectric shadow, or the messages the activity printed for Unity, read back through sent.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

public class ActivityCallsTest extends ActivityTestBase {

    @Test
    public void saveDataKeepsAllKeysInOneJsonFileAndStartsAnewOnABadOne() throws Exception {
        UnityPlayerActivity activity = launch();

        // Two saves must merge into one JSON object rather than replace each other.
        activity.saveData("coins", "120");
        activity.saveData("level", "3");

        JSONObject saved = new JSONObject(activity.loadSaveData());
        assertEquals(2, saved.length());
        assertEquals("120", saved.getString("coins"));
        assertEquals("3", saved.getString("level"));

        // Corrupting the file on disk shows that saveData drops a file it cannot parse and writes
        // a new object holding only the new key.
        File data = new File(activity.getSDPath() + "/p17_save/data.txt");
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write("not json".getBytes("UTF-8"));
        }
        activity.saveData("coins", "5");
        assertEquals("{\"coins\":\"5\"}", activity.loadSaveData());
    }

    @Test
    public void shareUrlStartsAChooserAndItsAnswerIsSent() {
        UnityPlayerActivity activity = launch();

        activity.shareUrl("https://example.com/s/1", "Invite", "Play with me");

        // getNextStartedActivityForResult consumes the intent; request code 5 is what routes the
        // chooser's answer back to the share handling.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/s/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Even a cancelled chooser produces exactly one SystemShareResult message, 1.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("1"), sent("SystemShareResult"));
    }

    @Test
    public void launchAppDetailOpensTheStorePageInTheGivenStore() {
        UnityPlayerActivity activity = launch();
        // peek does not consume, so getting the same object back shows that the empty package name
        // started nothing.
        Intent before = shadowOf(activity).peekNextStartedActivity();

        activity.launchAppDetail("", "com.android.vending");
        assertSame(before, shadowOf(activity).peekNextStartedActivity());

        activity.launchAppDetail("com.example.game", "com.android.vending");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
        // The bit test requires FLAG_ACTIVITY_NEW_TASK whatever other flags are set.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void requestCommentAsksForTheReviewFlowAndLaunchesNothingWithoutPlayStore() {
        UnityPlayerActivity activity = launch();
        Intent before = shadowOf(activity).peekNextStartedActivity();

        activity.requestComment();
        // The review request completes asynchronously, and idling the main looper lets its
        // callbacks run before the logs are read.
        idle();

        List<ShadowLog.LogItem> review = ShadowLog.getLogsForTag("PlayCore");
        // With no Play Store app here, the review library logs both the request and the failure,
        // and no activity starts.
        assertTrue(review.stream().anyMatch(log -> log.msg.contains("requestInAppReview")));
        assertTrue(review.stream().anyMatch(log -> log.msg.contains("Play Store app is either not installed")));
        assertSame(before, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void parseCdnIpSendsTheHostsAddressFromItsOwnThread() throws Exception {
        UnityPlayerActivity activity = launch();

        // The empty URL must send nothing; only the localhost URL produces a message.
        activity.parseCDNIP("");
        activity.parseCDNIP("http://localhost/cdn/a.png");

        // The lookup runs on another thread, so this polls up to 100 times, 50 ms apart, about 5
        // seconds, until a message appears.
        for (int i = 0; i < 100 && sent("GetCdnIP").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Resolving localhost here the same way keeps the expected address independent of how the
        // machine maps localhost.
        assertEquals(Collections.singletonList(InetAddress.getByName("localhost").getHostAddress()), sent("GetCdnIP"));
    }
}
