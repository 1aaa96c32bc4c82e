/*
 * Runs the launcher against a config server on port 8765 that serves JSON from a temporary
 * directory. Each test checks where the launcher goes next, the home screen or a splash ad, and
 * which ad rules AdConfig and AdActivity hold afterwards. serve writes the config and starts the
 * server only once per test; later calls just replace the file. launch resets ads, builds the
 * launcher and waits for a splash ad view or a started activity, whichever comes first. The server
 * is stopped after every test so the port is free for the next.
 */
package com.im.conver;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.im.conver.activity.LauncherActivity;
import com.im.conver.activity.MainActivity;
import com.im.conver.ad.AdActivity;
import com.im.conver.ad.AdConfig;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Made by serve, or by hand in failingServerStartsAfterTheThirdTry; either way stopServer
     * stops it.
     */
    private HttpServer server;
    private File data;
    private ActivityController<LauncherActivity> launcher;
    private Intent next;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves the config (' for ") under the app id, the key the launcher sends. */
    private void serve(String json) throws Exception {
        if (server == null) {
            data = Files.createTempDirectory("config").toFile();
            server = ConfigServer.start(8765, data.getPath());
        }
        // Quotes are swapped so the tests can write JSON in Java strings without escapes:
        // {'code':200} is served as {"code":200}.
        Files.writeString(new File(data, AdConfig.getAppId() + ".json").toPath(), json.replace('\'', '"'));
    }

    private boolean started() {
        // Also records the intent in next, so a wait condition can both test for a start and keep
        // what it found.
        return (next = TestSupport.nextStarted()) != null;
    }

    /** Null once the launcher shows a splash ad, else the screen it starts. */
    private Intent launch(boolean vipMode) {
        TestSupport.resetAds(vipMode);
        next = null;
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        FrameLayout splash = launcher.get().findViewById(R.id.splash_container);
        // Either end stops the wait: a splash ad view added to the container, or a started
        // activity recorded in next.
        TestSupport.waitFor(() -> splash.getChildCount() > 0 || started());
        return next;
    }

    @Test
    public void vipConfigGoesStraightHome() throws Exception {
        serve("{'code':200,'obj':{'status':'1'},'closeAd':1}");
        Intent next = launch(false);

        // closeAd 1 turns vip mode on and sends the launcher straight home.
        assertTrue(AdConfig.vipMode);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void adsOnShowSplashThenHomeAfterSkipOrCountdown() throws Exception {
        serve("{'code':200,'obj':{'status':'1'},'closeAd':0,'vacation':1}");
        for (boolean skip : new boolean[]{true, false}) {
            // Null, since a splash ad is showing instead of a started screen.
            assertNull(launch(false));
            FrameLayout splash = launcher.get().findViewById(R.id.splash_container);
            assertEquals(View.VISIBLE, splash.getVisibility());
            if (skip) {
                AdGateTest.tap(splash, "跳过");
                // After 跳过 the home start has already been recorded, so one call reads it.
                started();
            } else {
                // With no tap, the home screen starts once the splash countdown ends.
                TestSupport.waitFor(this::started);
            }
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Destroyed before the next round builds a new launcher.
            launcher.destroy();
        }
    }

    /** vip mode, ad mode, interval (s), popupLimit, videoLoopLimit after a launch. */
    private String rulesFor(String json) throws Exception {
        serve(json);
        launch(false);
        launcher.destroy();
        // The interval is shown in seconds, so 120 means 120000 ms.
        return AdConfig.vipMode + " " + AdConfig.adMode + " " + AdActivity.adIntervalMillis / 1000
                + " " + AdConfig.popupLimit + " " + AdConfig.videoLoopLimit;
    }

    @Test
    public void configRules() throws Exception {
        // Channel "huawei": with no closeAd (-1) its "1.6" entry decides, else closeAd
        assertEquals("true 0 120 8 8", rulesFor("{'code':200,'obj':{'status':'1','huawei':'1.6'}}"));
        assertEquals("false 0 120 8 8", rulesFor("{'code':200,'obj':{'status':'1','huawei':'1.6'},'closeAd':0}"));
        // status "0": "1.6" forces vip; mode 0, 120 s whatever the vacation
        assertEquals("true 0 120 8 8", rulesFor("{'code':200,'obj':{'status':'0','huawei':'1.6'},'closeAd':0,'vacation':2}"));
        // With status 1 and vacation 1, the meizu value 3 and baidu value 4 come out as popupLimit
        // 3 and videoLoopLimit 4, with mode 1 and a 60 s interval.
        assertEquals("false 1 60 3 4", rulesFor("{'code':200,'obj':{'status':'1','meizu':'3','baidu':'4'},'closeAd':0,'vacation':1}"));
        // Other codes: closeAd alone
        assertEquals("true 0 120 8 8", rulesFor("{'code':500,'obj':{'status':'1'},'closeAd':1,'vacation':2}"));
    }

    @Test
    public void failingServerStartsAfterTheThirdTry() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        // Every request is counted and answered 503 with no body, where a length of -1 means none.
        server.createContext("/", x -> { tries.incrementAndGet(); x.sendResponseHeaders(503, -1); x.close(); });
        server.start();

        // Launched with vip mode on, the launcher still goes home after three failed requests.
        assertEquals(MainActivity.class.getName(), launch(true).getComponent().getClassName());
        assertEquals(3, tries.get());
    }
}
