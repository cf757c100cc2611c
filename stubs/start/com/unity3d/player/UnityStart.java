// The start: under Robolectric it plays the device and Unity around UnityPlayerActivity. It
// launches the activity as a device does (an ANDROID_ID, mounted storage, "Allow" on each
// permission request), then reads the game's calls from standard input, one a line:
// "<publicMethod> <arg> <arg>..." (text arguments; a comma list for a String[] parameter), and
// calls that public method of the activity by name, as Unity's AndroidJavaObject.Call does.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lorrevik.wattpad.hooked.choices.storygame.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    private static ShadowActivity.IntentForResult answered;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(UnityStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Launches the activity with the intent as a device does. A device has an ANDROID_ID (one is
     * made unless already set), mounted external storage and the app installed with its signing
     * certificate, and its user allows what is asked.
     */
    public static ActivityController<UnityPlayerActivity> launch(Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        SecureRandom random = new SecureRandom();
        if (Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID,
                    Long.toHexString(random.nextLong()));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo app = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        if (app.signatures == null) {
            // These random bytes are no real certificate, unlike a device's signature entry, which
            // holds the APK's signing certificate.
            byte[] certificate = new byte[256];
            random.nextBytes(certificate);
            app.signatures = new Signature[] {new Signature(certificate)};
        }
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        answerPermissions(controller.get(), true);
        return controller;
    }

    /**
     * The user's answer, as the system's permission dialog gives it, to the activity's newest
     * permission request if that has not been answered yet.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        if (request == null || request == answered
                || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            return;
        }
        answered = request;
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Launch and run always pass true, so every request is granted, where a device user may
        // deny it.
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        UnityPlayerActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                call(activity, words[0], Arrays.copyOfRange(words, 1, words.length));
                shadowOf(Looper.getMainLooper()).idle();
                answerPermissions(activity, true);
            }
        }
        // Let work on other threads finish and print its messages.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(Object target, String name, String[] args) throws IllegalAccessException {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Each argument arrives as text, and the first public method matching name and
                // count is taken, whereas Unity's Call passes typed arguments.
                values[i] = method.getParameterTypes()[i] == String[].class ? args[i].split(",") : args[i];
            }
            try {
                Object result = method.invoke(target, values);
                if (method.getReturnType() != void.class) {
                    System.out.println(result instanceof int[] ? Arrays.toString((int[]) result)
                            : result instanceof Object[] ? Arrays.toString((Object[]) result) : String.valueOf(result));
                }
            } catch (IllegalArgumentException | InvocationTargetException e) {
                System.out.println(name + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            return;
        }
        System.out.println("No such method: " + name + " with " + args.length + " arguments");
    }
}
