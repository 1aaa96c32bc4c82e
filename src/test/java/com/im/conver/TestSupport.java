/*
 * Static helpers used by all three test classes. resetAds runs in every setUp; picture writes the
 * input images that the tool and video screens load. waitFor lets asynchronous saves and exports
 * finish, and nextStarted hands each started intent to Robolectric.buildActivity.
 */
package com.im.conver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.im.conver.ad.AdActivity;
import com.im.conver.ad.AdConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: pictures on disk, waiting for background work, and the app's static ad
 * state put back to its defaults (Robolectric keeps statics between tests).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Puts the ad settings back to the app's defaults, with vip mode as given.
     */
    public static void resetAds(boolean vipMode) {
        AdConfig.vipMode = vipMode;
        AdConfig.adEnabled = true;
        AdConfig.adMode = 0;
        AdConfig.popupLimit = 8;
        AdConfig.popupCount = 0;
        AdConfig.videoLoopLimit = 8;
        AdConfig.videoLoopCount = 0;
        // 2 * 60 * 1000 ms is two minutes.
        AdActivity.adIntervalMillis = 2 * 60 * 1000L;
        AdActivity.lastAdTime = 0;
        AdActivity.lastActivityName = null;
        AdConfig.setAppId("YOUR_APP_ID");
        AdConfig.setPopupId("YOUR_POPUP_CODE_ID");
        AdConfig.setFullVideoId("YOUR_INTERSTITIAL_CODE_ID");
        AdConfig.setInterstitialId("YOUR_FULL_VIDEO_CODE_ID");
        AdConfig.setBannerId("YOUR_BANNER_CODE_ID");
    }

    /**
     * Writes a picture of one colour, with a black square in its top-left quarter so that order
     * and orientation can be told apart, and returns its path.
     */
    public static String picture(String name, int width, int height, int color, Bitmap.CompressFormat format)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        // For an 800x600 picture the clip is x 0..200, y 0..150, so the second drawColor blackens
        // only that block.
        canvas.clipRect(0, 0, width / 4, height / 4);
        canvas.drawColor(Color.BLACK);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored by PNG, which is lossless; JPEG still alters colours
            // slightly, hence the tests' loose colour thresholds.
            bitmap.compress(format, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Runs the main looper (advancing its clock) while giving background threads real time, until
     * the condition holds (each check counts once); fails after about 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 400 rounds of 50 ms real sleep make the roughly 20 s limit. Each round also advances the
        // looper clock by 100 ms, so posted delays pass twice as fast as real time.
        for (int i = 0; i < 400; i++) {
            // The condition is checked before any idling, so a condition already true returns
            // without running the looper.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The looper is idled on the test thread, so callbacks that background work posted to
            // the main thread run here, between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("timed out");
    }

    /**
     * The next activity the app started, or null.
     */
    public static Intent nextStarted() {
        // The returned intent is removed from the queue, so each start can be taken only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
