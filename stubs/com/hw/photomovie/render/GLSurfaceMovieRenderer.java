/*
 * Stand-in for PhotoMovie's GLSurfaceMovieRenderer (com.github.yellowcath:PhotoMovie, not served
 * by the registry): keeps a movie and the time to show, and draws that frame on a Canvas (no GL).
 */
package com.hw.photomovie.render;

import android.graphics.Canvas;

import com.hw.photomovie.PhotoMovie;

public class GLSurfaceMovieRenderer {

    private PhotoMovie photoMovie;
    private int elapsedTime;

    protected GLSurfaceMovieRenderer() {
    }

    /**
     * A separate renderer for recording next to the given one; it starts with no movie.
     */
    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
    }

    public void setPhotoMovie(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
        elapsedTime = 0;
    }

    public PhotoMovie getPhotoMovie() {
        return photoMovie;
    }

    /**
     * Moves to the frame at elapsedTime ms; drawFrame draws it.
     */
    public void drawMovieFrame(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void drawFrame(Canvas canvas, int width, int height) {
        if (photoMovie != null) {
            photoMovie.drawFrame(canvas, elapsedTime, width, height);
        }
    }
}
