/*
 * Stand-in for PhotoMovie's SimplePhotoData (com.github.yellowcath:PhotoMovie, not served by the
 * registry): a photo read from a local file path.
 */
package com.hw.photomovie.model;

import android.content.Context;

public class SimplePhotoData extends PhotoData {

    public SimplePhotoData(Context context, String uri, int state) {
        super(context, uri, state);
    }
}
