/*
 * Robolectric tests of choosePhoto: the gallery pick (request 3), the crop that follows (request
 * 4), the shrinking of the cropped image, the UploadPhoto messages and the storage permission
 * path. Native graphics mode makes Bitmap encoding and decoding real, so the sizes checked are
 * actual pixels. Answers from the gallery and crop apps are given with receiveResult on the shadow
 * activity, and files written by the test are what those apps would leave behind.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.unity3d.player.UnityStart;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest extends ActivityTestBase {

    private static ShadowActivity.IntentForResult openedGallery(UnityPlayerActivity activity) {
        // This consumes the newest started-for-result intent, so two calls check two separate
        // launches.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/jpeg", pick.intent.getType());
        assertEquals(3, pick.requestCode);
        return pick;
    }

    /** Answers the gallery with the picked image and returns the crop request that follows. */
    private static ShadowActivity.IntentForResult pickPhoto(UnityPlayerActivity activity, Uri picked) {
        activity.choosePhoto("head");
        ShadowActivity.IntentForResult pick = openedGallery(activity);
        // The picked image's URI comes back as the result's data, the way a gallery returns it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, crop.requestCode);
        return crop;
    }

    @Test
    public void pickedPhotoIsCroppedShrunkTo700AndUploadedAndAnUnreadableCropSendsFalse() throws Exception {
        UnityPlayerActivity activity = launch();
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        // The crop target is always ClipPhoto/photo0.jpg in the app's external files directory, as
        // the output URI checks below confirm.
        File cropped = new File(activity.getExternalFilesDir(""), "ClipPhoto/photo0.jpg");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A size of 1400 by 1000 means that shrinking to width 700 halves both sides, giving
            // 700 by 500.
            Bitmap.createBitmap(1400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The crop app answers OK but leaves the target empty.
        shadowOf(activity).receiveResult(pickPhoto(activity, Uri.fromFile(picked)).intent, Activity.RESULT_OK, new Intent());
        // An empty crop target cannot be decoded, so the upload reports false together with the
        // tag passed to choosePhoto.
        assertEquals(Collections.singletonList("false_###_head"), sent("UploadPhoto"));

        ShadowActivity.IntentForResult crop = pickPhoto(activity, Uri.fromFile(picked));
        String provider = "content://" + activity.getPackageName() + ".provider/";
        // Both the source and the output go through the app's own .provider authority, so the crop
        // app receives content URIs rather than file paths.
        assertTrue(crop.intent.getData().toString().startsWith(provider));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith(provider));
        assertTrue(output.toString().endsWith("/ClipPhoto/photo0.jpg"));

        // The crop app writes its crop to the target and answers OK.
        Files.copy(picked.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The cropped file was overwritten with the shrunk image: 1400 by 1000 scaled by 700/1400
        // gives 700 by 500.
        Bitmap saved = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(700, saved.getWidth());
        assertEquals(500, saved.getHeight());
        assertEquals(Arrays.asList("false_###_head", "true_###_head"), sent("UploadPhoto"));

        // A provider that answers no data column, only the image's bytes: the image is copied.
        Uri content = Uri.parse("content://com.example.photos/picker/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The shadow content resolver serves only these bytes for the URI, with no data column
        // that could give a file path.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(jpeg.toByteArray()));

        crop = pickPhoto(activity, content);
        String source = crop.intent.getData().toString();
        assertTrue(source.startsWith(provider));
        // The copy lands under ClipPhoto; its name is taken from the crop source URI rather than
        // assumed.
        File copy = new File(activity.getExternalFilesDir(""), source.substring(source.indexOf("/ClipPhoto/")));
        // A width of 300 shows that the copy holds the provider's image unchanged.
        assertEquals(300, BitmapFactory.decodeFile(copy.getPath()).getWidth());
    }

    @Test
    public void cancelledGallerySendsNothing() {
        UnityPlayerActivity activity = launch();
        activity.choosePhoto("head");

        shadowOf(activity).receiveResult(openedGallery(activity).intent, Activity.RESULT_CANCELED, null);

        // No crop was started: the newest request is still the one made at launch.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(Collections.emptyList(), sent("UploadPhoto"));
    }

    @Test
    public void storagePermissionDeniedOpensSettingsAndAllowedOpensGallery() {
        UnityPlayerActivity activity = launch();
        // Denying READ_EXTERNAL_STORAGE makes choosePhoto ask for it with request code 3, the same
        // code the gallery pick uses.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        activity.choosePhoto("head");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        UnityStart.answerPermissions(activity, false);

        // A refusal shows a toast and opens this app's settings page instead of the gallery.
        assertEquals("Please open storage read permission", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        activity.choosePhoto("head");
        // When permission is granted on the second try, the gallery opens directly.
        UnityStart.answerPermissions(activity, true);
        openedGallery(activity);
    }
}
