/*
 * Builds unique file names from the clock and an in-process counter, and prepares paths so writers
 * can open them.
 */
package com.im.conver.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names and creates the files the tools export.
 */
public final class AdSdkUtils {

    /**
     * Shared by all threads; incrementAndGet gives each call its own number, even two calls in the
     * same millisecond.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private AdSdkUtils() {
    }

    /**
     * A new file name without extension, unique within this run: the time to the millisecond and
     * a running number.
     */
    public static String generateFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return "IMG_" + time + "_" + COUNTER.incrementAndGet();
    }

    /**
     * The file at path, with its folder created if missing.
     */
    public static File createFile(String path) {
        // Only the folder is created here; the file itself appears when a writer opens it.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file;
    }
}
