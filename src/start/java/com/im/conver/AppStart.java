/*
 * Starts the config server on port 8765 with the files under stubs/configserver/data, then drives
 * the app from the launcher intent one screen at a time. The main looper is stepped in fixed
 * slices. After each slice the loop checks for a newly shown dialog and for an activity the app
 * has started. When it finds a started activity it swaps the current controller for a new one
 * built from that intent. Every picture goes through shoot, which numbers the files with the
 * shared shot counter so they sort in the order taken. The server is stopped in a finally block
 * even if a screen throws.
 */
package com.im.conver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.im.conver.activity.LauncherActivity;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (see README), not a test: starts the config-server replacement from stubs/,
 * then runs the app in Robolectric from LauncherActivity as Android would, creating and showing
 * each activity it starts in turn, and writes a PNG of every screen and dialog it shows to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /**
     * Relative to the working directory and created at the start of the run. Existing files are
     * overwritten when a run gives the same numbers and names.
     */
    private final File screens = new File("target/screens");
    /**
     * Count of pictures written so far, as a two-digit file prefix: the first shot is
     * 01-LauncherActivity-start.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // Started before the launcher is built so it can answer from the first request.
        com.sun.net.httpserver.HttpServer server = ConfigServer.start(8765, "stubs/configserver/data");
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() runs create, start, resume and makes the window visible, so the first shot
            // sees a laid-out screen.
            ActivityController<? extends Activity> current = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
            shoot(current.get(), "start");
            Dialog lastDialog = null;
            // Runs the app for 60 steps of 250 ms of its own time (about 15 s).
            for (int step = 0; step < 60; step++) {
                // The real sleep gives other threads wall-clock time to post their work. idleFor
                // then moves the looper's own clock 250 ms forward and runs whatever falls due.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // Only the latest dialog is looked at, so a dialog shown and replaced within one
                // step gets no picture. Comparing with lastDialog keeps a dialog that stays open
                // from being shot again on every step.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                    lastDialog = dialog;
                    // The activity is shot first, then the dialog's own window, named after the
                    // activity underneath, as in MainActivity-dialog.
                    shoot(current.get(), "under-dialog");
                    shoot(dialog.getWindow().getDecorView(), current.get().getClass().getSimpleName() + "-dialog");
                }
                // getNextStartedActivity removes the intent it returns, so each start is handled
                // once, and at most one per step.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    shoot(current.get(), "end");
                    // The old screen is paused and stopped before the next is built. It is
                    // destroyed only if it called finish; otherwise it is left stopped and its
                    // controller dropped.
                    current.pause().stop();
                    if (current.get().isFinishing()) {
                        current.destroy();
                    }
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = Robolectric.buildActivity(type, next).setup();
                    shoot(current.get(), "start");
                }
            }
            shoot(current.get(), "end");
        } finally {
            server.stop(0);
        }
    }

    private void shoot(Activity activity, String state) throws IOException {
        // File names are the activity's simple class name plus the state, as in MainActivity-end.
        shoot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-" + state);
    }

    private void shoot(View view, String name) throws IOException {
        // A view not yet laid out has zero size, and createBitmap does not accept a zero width or
        // height, so no file is written and no number is used.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
