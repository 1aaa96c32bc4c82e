/*
 * Stand-in for PhotoMovie's PhotoMovieFactory (com.github.yellowcath:PhotoMovie, not served by the
 * registry): builds a movie of the photos with one transition type between them.
 */
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovieFactory {

    /**
     * How one photo gives way to the next; PhotoMovie.drawFrame draws each.
     */
    public enum PhotoMovieType {
        THAW, SCALE, SCALE_TRANS, WINDOW, HORIZONTAL_TRANS, VERTICAL_TRANS, GRADIENT
    }

    public static PhotoMovie generatePhotoMovie(PhotoSource photoSource, PhotoMovieType type) {
        return new PhotoMovie(photoSource, type);
    }
}
