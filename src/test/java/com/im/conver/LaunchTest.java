package com.im.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.im.conver.activity.LauncherActivity;
import com.im.conver.activity.MainActivity;
import com.im.conver.ad.AdConfig;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void vipConfigGoesStraightHome() throws Exception {
        File data = Files.createTempDirectory("config").toFile();
        Files.write(new File(data, AdConfig.getAppId() + ".json").toPath(),
                "{\"code\":200,\"obj\":{\"status\":\"1\"},\"closeAd\":1,\"vacation\":0}".getBytes(StandardCharsets.UTF_8));
        server = ConfigServer.start(8765, data.getPath());

        TestSupport.resetAds(false);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = TestSupport.nextStarted()) != null);

        assertTrue(AdConfig.vipMode);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }
}
