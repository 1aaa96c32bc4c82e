/*
 * Keeps the running Application in a static field so helpers such as ImageSaveUtils can reach a
 * context and the save folder. It also initialises RxHttp with the config_server_url string when
 * the process starts.
 */
package com.im.conver;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

/**
 * The application: holds the running instance for code that has no context of its own.
 */
public class App extends Application {

    /**
     * Set in onCreate, so getContext returns null until the application has been created.
     */
    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RxHttp.init(getString(R.string.config_server_url));
    }

    /**
     * The folder exported files are written to, created if missing.
     */
    public String getSaveDir() {
        // Runs on every call; mkdirs does nothing when the folder already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "conver");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
