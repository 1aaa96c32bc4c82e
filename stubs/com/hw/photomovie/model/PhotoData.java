/*
 * Stand-in for PhotoMovie's PhotoData (com.github.yellowcath:PhotoMovie, not served by the
 * registry): one photo of a movie, read from its file path and kept once read.
 */
package com.hw.photomovie.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class PhotoData {

    /** Photos are read down to at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    private final String uri;
    private Bitmap bitmap;

    public PhotoData(Context context, String uri, int state) {
        this.uri = uri;
    }

    /**
     * Reads the photo if not read yet; false when the file is no picture.
     */
    public synchronized boolean prepareData() {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(uri, options);
        }
        return bitmap != null;
    }

    /**
     * The photo once prepareData has read it, else null.
     */
    public synchronized Bitmap getCachedBitmap() {
        return bitmap;
    }
}
