/*
 * Checks the gate shown on export from the compress and transform screens, the transform screen's
 * banner and its dislike list, the login and vip steps in vip mode, and the loop ad shown when a
 * tool screen opens. Each tool screen is opened through the app's own starter, so the app builds
 * the intent that carries the picture. The test then builds the activity from that intent. setUp
 * puts every test in the same state: ads reset with vip mode off, ad SDK initialised, user logged
 * out, and a small red JPEG on hand. Every controller built is kept and torn down after the test.
 */
package com.im.conver;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.im.conver.activity.CompressActivity;
import com.im.conver.activity.MainActivity;
import com.im.conver.activity.TransformActivity;
import com.im.conver.ad.AdConfig;
import com.im.conver.ad.AdSdkHelper;
import com.im.conver.ad.DialogCloseEvent;
import com.im.conver.loginAndVip.model.User;
import com.im.conver.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {

    /**
     * Holds every controller a test builds so closeScreens can end them all, in the order they
     * were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private String picture;

    @Before
    public void setUp() throws Exception {
        // Vip mode off; tests that need other ad rules set AdConfig fields after this.
        TestSupport.resetAds(false);
        AdSdkHelper.init(new TTAdSdk.InitCallback() {
            public void success() {}
            public void fail(int code, String msg) {}
        });
        // Both init callbacks are empty, so success is found by polling the SDK itself.
        TestSupport.waitFor(TTAdSdk::isInitSuccess);
        // Every test starts logged out, which the first step of vipModeAsksLoginThenVip needs.
        UserManager.getInstance().logout();
        picture = TestSupport.picture("gate.jpg", 40, 30, Color.RED, Bitmap.CompressFormat.JPEG);
    }

    @After
    public void closeScreens() {
        screens.forEach(c -> c.pause().stop().destroy());
    }

    private <T extends Activity> T open(Class<T> type) {
        // Any type other than TransformActivity goes through CompressActivity's starter, so only
        // these two types are accepted.
        if (type == TransformActivity.class) {
            TransformActivity.launcher.start(RuntimeEnvironment.getApplication(), picture);
        } else {
            CompressActivity.starter.start(RuntimeEnvironment.getApplication(), picture);
        }
        // The starter's intent is taken from the recorded starts and built into the activity, so
        // it carries exactly what the app put in it.
        ActivityController<T> c = Robolectric.buildActivity(type, TestSupport.nextStarted()).setup();
        screens.add(c);
        return c.get();
    }

    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case. Only the
        // first match is clicked; with no match, get(0) throws. LaunchTest uses this too.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void export(Activity screen) {
        // The right-hand text of the top bar is the export button on both tool screens.
        screen.findViewById(R.id.top_bar_right_text).performClick();
    }

    private static View dialog() {
        // Throws if no dialog has been shown yet in this test.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void gateSkipOrWatchThenProceedAndBannerDislike() {
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        CompressActivity compress = open(CompressActivity.class);
        export(compress);
        // The first export brings up the gate; 跳过 lets the export go on, and the screen finishes.
        tap(dialog(), "跳过");
        TestSupport.waitFor(compress::isFinishing);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        CompressActivity again = open(CompressActivity.class);
        export(again);
        // The second export finishes with no tap, so no gate is shown right after one was skipped.
        TestSupport.waitFor(again::isFinishing);

        TransformActivity transform = open(TransformActivity.class);
        FrameLayout banner = transform.findViewById(R.id.fl_banner);
        // The banner is added later, so the test waits for fl_banner to hold exactly one child.
        TestSupport.waitFor(() -> banner.getChildCount() == 1);
        tap(banner, "×");
        ((ListView) dialog().findViewById(R.id.lv_dislike_custom)).performItemClick(null, 0, 0);
        assertEquals(0, banner.getChildCount());

        export(transform);
        View gate = dialog();
        // 看广告 replaces the gate with another dialog. The screen does not finish until that dialog
        // is closed with 关闭.
        tap(gate, "看广告");
        TestSupport.waitFor(() -> dialog() != gate);
        assertFalse(transform.isFinishing());
        tap(dialog(), "关闭");
        TestSupport.waitFor(transform::isFinishing);
    }

    @Test
    public void vipModeAsksLoginThenVip() {
        AdConfig.vipMode = true;
        TransformActivity transform = open(TransformActivity.class);
        export(transform);
        // Logged out, export opens registration instead of exporting. Each nextStarted removes the
        // start it reads, so each step sees only its own.
        assertEquals(".loginAndVip.ui.RegisterActivity", TestSupport.nextStarted().getComponent().getShortClassName());
        UserManager.getInstance().login(new User("1", "u", "u"));
        export(transform);
        assertEquals(".loginAndVip.ui.VipActivity", TestSupport.nextStarted().getComponent().getShortClassName());
        // With both login and vip in place, the same button exports and the screen finishes.
        UserManager.getInstance().setVip(true);
        export(transform);
        TestSupport.waitFor(transform::isFinishing);
        assertEquals("导出成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loopAdOnFirstOpenThenEveryLimitPlusOne() {
        // Mode 1 turns the loop ad on. With a limit of 2 the ad shows on the first open and then
        // on every third, which gives 1001001 over seven opens.
        AdConfig.adMode = 1;
        AdConfig.videoLoopLimit = 2;
        String ads = "";
        for (int i = 1; i <= 7; i++) {
            int shown = ShadowDialog.getShownDialogs().size();
            open(CompressActivity.class);
            // Adds, as a digit, how many dialogs this open showed.
            ads += ShadowDialog.getShownDialogs().size() - shown;
        }
        assertEquals("1001001", ads);
    }

    /** Hears the loop ad's end, as the screen that asked for it does. */
    public static class LoopAdEnds {
        /**
         * Number of DialogCloseEvent posts received on the default bus.
         */
        int count;

        @Subscribe
        public void onEnd(DialogCloseEvent event) {
            count++;
        }
    }

    @Test
    public void loopAdEndsWhenClosedOrWhenItFails() {
        AdConfig.adMode = 1;
        LoopAdEnds ends = new LoopAdEnds();
        EventBus.getDefault().register(ends);
        open(CompressActivity.class);
        // Nothing is posted while the ad is still showing.
        assertEquals(0, ends.count);
        tap(dialog(), "关闭");
        TestSupport.waitFor(() -> ends.count == 1);
        // With the loop count back at 0 the next open asks for the ad again. With the full-video
        // id cleared that ad cannot load, yet the end event still arrives.
        AdConfig.videoLoopCount = 0;
        AdConfig.setFullVideoId("");
        open(CompressActivity.class);
        TestSupport.waitFor(() -> ends.count == 2);
        // Unregistered so the subscriber does not stay on the shared default bus for later tests.
        EventBus.getDefault().unregister(ends);
    }
}
