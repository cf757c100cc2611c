package com.lorrevik.wattpad.hooked.choices.storygame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;

import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UnityPlayerActivityTest extends ActivityTestBase {

    @Test
    public void launchSendsScreenAdaptAndTheViewIntentsDeepLink() {
        List<Runnable> appLinkRequests = new ArrayList<>();
        FacebookSdk.setExecutor(appLinkRequests::add);

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/story/chapter-7")));

        assertEquals(Collections.singletonList("0"), sent("ScreenAdapt"));
        assertEquals(Collections.singletonList("chapter-7"), sent("SetDeepLink"));
        assertEquals(1, appLinkRequests.stream()
                .filter(request -> request.getClass().getName().startsWith("com.facebook.applinks.")).count());
    }

    @Test
    public void plainLaunchAsksForStorageAndPhonePermissionsAndSendsAnEmptyDeepLink() {
        UnityPlayerActivity activity = launch();

        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(Collections.singletonList(""), sent("SetDeepLink"));
    }

    @Test
    public void lifecycleFocusKeyAndTouchEventsReachUnity() {
        UnityPlayerActivity activity = launch();
        List<String> calls = new ArrayList<>();
        activity.unityPlayer = new UnityPlayer(activity) {
            @Override public boolean injectEvent(KeyEvent event) { calls.add("key"); return true; }
            @Override public boolean injectEvent(MotionEvent event) { calls.add("touch"); return true; }
            @Override public void windowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }
            @Override public void pause() { calls.add("pause"); }
            @Override public void resume() { calls.add("resume"); }
        };

        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertEquals(Arrays.asList("pause", "resume", "focus true", "key", "touch"), calls);
    }

    @Test
    public void deviceInfoIsSentOnceThePermissionsAreAllowed() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef0123456789abcdef");

        UnityPlayerActivity activity = launch();

        List<String> deviceInfo = sent("DeviceInfo");
        assertEquals(1, deviceInfo.size());
        JSONObject json = new JSONObject(deviceInfo.get(0));
        assertEquals("0123456789abcdef0123456789abcd", json.getString("uuid"));
        assertEquals(json.getString("uuid"), activity.mDeviceId);
        for (String key : new String[] {"screenWidth", "screenHeight", "versionName", "versionCode", "netType",
                "countryCode", "languageCode", "freeMem", "totalMem"}) {
            assertTrue(key, json.has(key));
        }
        assertTrue(json.getLong("totalMem") > 0);
        assertEquals(28, json.getString("keySign").length());
    }

    @Test
    public void onlyANonEmptyAnswerToRequestOneSendsDeviceInfo() {
        UnityPlayerActivity activity = launch();
        int sentAtStart = sent("DeviceInfo").size();

        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(sentAtStart, sent("DeviceInfo").size());

        activity.onRequestPermissionsResult(1, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {-1});
        assertEquals(sentAtStart + 1, sent("DeviceInfo").size());
    }

    @Test
    public void notchHeightIsTheCutoutOnTheDefaultBranchAndZeroForHuaweiWithoutItsApi() {
        UnityPlayerActivity activity = launch();
        // The window's root insets, as the system would report them for a notched screen.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(100, 0, 220, 90), null, null);
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets",
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertArrayEquals(new int[] {90, 120}, activity.GetNotchHeight());

        ShadowBuild.setManufacturer("HONOR");
        assertArrayEquals(new int[] {0, 0}, activity.GetNotchHeight());

        ShadowBuild.setManufacturer("oppo");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertArrayEquals(new int[] {80, 324}, activity.GetNotchHeight());
    }

    @Test
    public void deviceIdIsTheSmallerImeiOfTwoSimsOrTheOnlyOne() {
        UnityPlayerActivity activity = launch();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setImei(0, "862000000000002");
        phone.setImei(1, "862000000000001");
        assertEquals("862000000000001", UnityPlayerActivity.GetMacAddr());

        phone.setImei(1, "");
        assertEquals("862000000000002", UnityPlayerActivity.GetMacAddr());
    }

    @Test
    public void netTypeNamesTheActiveNetwork() {
        launch();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        String[] expected = {"WIFI", "3G(8)", "4G", "2G(7)"};
        int[][] networks = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, 8},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE}, {ConnectivityManager.TYPE_MOBILE, 7}};
        for (int i = 0; i < networks.length; i++) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    networks[i][0], networks[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], NetworkUtils.getNetworkType());
        }
        connectivity.setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", NetworkUtils.getNetworkType());
    }
}
