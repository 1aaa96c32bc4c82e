/*
 * Stand-in for PhotoMovie's PhotoMoviePlayer (com.github.yellowcath:PhotoMovie, not served by the
 * registry): prepare reads the photos on a background thread; while playing, a main-thread timer
 * moves the movie on by FRAME_TIME ms per tick and has the renderer show that frame.
 */
package com.hw.photomovie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

public class PhotoMoviePlayer {

    private static final int FRAME_TIME = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::nextFrame;
    private GLSurfaceMovieRenderer movieRenderer;
    private PhotoMovie photoMovie;
    private OnPreparedListener onPreparedListener;
    private boolean loop;
    private boolean playing;
    private int elapsedTime;

    public PhotoMoviePlayer(Context context) {
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setDataSource(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
        elapsedTime = 0;
        movieRenderer.setPhotoMovie(photoMovie);
    }

    /**
     * Reads the movie's photos on a background thread; the listener hears of it on the main thread.
     */
    public void prepare() {
        PhotoSource source = photoMovie.getPhotoSource();
        new Thread(() -> {
            int total = source.size();
            for (int i = 0; i < total; i++) {
                if (!source.get(i).prepareData()) {
                    handler.post(() -> onPreparedListener.onError(this));
                    return;
                }
                float progress = (i + 1f) / total;
                handler.post(() -> onPreparedListener.onPreparing(this, progress));
            }
            handler.post(() -> onPreparedListener.onPrepared(this, total, total));
        }, "PhotoMoviePlayer").start();
    }

    public void start() {
        playing = true;
        handler.removeCallbacks(tick);
        movieRenderer.drawMovieFrame(elapsedTime);
        handler.postDelayed(tick, FRAME_TIME);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        elapsedTime = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void nextFrame() {
        elapsedTime += FRAME_TIME;
        if (elapsedTime >= photoMovie.getDuration()) {
            if (!loop) {
                playing = false;
                return;
            }
            elapsedTime = 0;
        }
        movieRenderer.drawMovieFrame(elapsedTime);
        handler.postDelayed(tick, FRAME_TIME);
    }

    /**
     * Hears how prepare goes.
     */
    public interface OnPreparedListener {

        void onPreparing(PhotoMoviePlayer moviePlayer, float progress);

        void onPrepared(PhotoMoviePlayer moviePlayer, int prepared, int total);

        void onError(PhotoMoviePlayer moviePlayer);
    }
}
