package com.hw.photomovie.model;

import android.content.Context;

/**
 * Stand-in for PhotoMovie's SimplePhotoData (com.github.yellowcath:PhotoMovie, not served by the
 * registry): a photo read from a local file path.
 */
public class SimplePhotoData extends PhotoData {

    public SimplePhotoData(Context context, String uri, int state) {
        super(context, uri, state);
    }
}
