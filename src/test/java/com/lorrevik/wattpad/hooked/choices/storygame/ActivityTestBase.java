/*
 * Shared setup for the activity tests. Before each test, standard output is swapped for an
 * in-memory buffer. After it, the launched activity goes through pause, stop and destroy, and then
 * the output is restored. Subclasses launch through launch(), which keeps the controller so finish
 * can tear it down, and they read Unity messages back with sent.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches UnityPlayerActivity through the start, as the device does, and reads what it sends to
 * Unity from standard output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream stdout;
    ActivityController<UnityPlayerActivity> controller;

    @Before
    public void captureOutput() {
        stdout = System.out;
        // Autoflush makes every println visible to output() at once.
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void finish() {
        if (controller != null) {
            // The activity is destroyed before stdout is restored, so anything printed during
            // teardown still lands in this test's buffer.
            controller.pause().stop().destroy();
        }
        System.setOut(stdout);
    }

    UnityPlayerActivity launch(Intent intent) {
        controller = UnityStart.launch(intent);
        return controller.get();
    }

    UnityPlayerActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All that was printed so far. */
    String output() {
        return output.toString();
    }

    /** The first lines of the messages sent to the method of Unity's NativeReceiver, in order. */
    List<String> sent(String method) {
        String prefix = "UnitySendMessage NativeReceiver " + method + " ";
        List<String> messages = new ArrayList<>();
        // For example, with method PayCloseOrder the line "UnitySendMessage NativeReceiver
        // PayCloseOrder ORD-1_###_gem_100_###_notClose" gives "ORD-1_###_gem_100_###_notClose";
        // later lines of a multi-line message do not match.
        for (String line : output().split("\n")) {
            if (line.startsWith(prefix)) {
                messages.add(line.substring(prefix.length()));
            }
        }
        return messages;
    }
}
