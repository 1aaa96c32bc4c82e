/*
 * Reads the display metrics of the given context to give the screen size in pixels, and turns
 * pixels into dp by dividing by the density.
 */
package com.im.conver.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for ad slots, in pixels and in dp.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getPixelWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Height of the whole display; getDpHeight takes any pixel value instead.
     */
    public static int getPixelHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * E.g. 1080 px wide at density 2.75 gives about 392.7 dp.
     */
    public static float getDpWidth(Context context) {
        return getPixelWidth(context) / metrics(context).density;
    }

    /**
     * A pixel height in dp, e.g. 2400 px at density 3 is 800 dp.
     */
    public static float getDpHeight(Context context, int px) {
        return px / metrics(context).density;
    }
}
