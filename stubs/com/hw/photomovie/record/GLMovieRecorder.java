/*
 * Stand-in for PhotoMovie's GLMovieRecorder (com.github.yellowcath:PhotoMovie, not served by the
 * registry): on a background thread it draws the renderer's movie frame by frame at the configured
 * size and encodes it as H.264 in an .mp4 with jcodec (org.jcodec:jcodec). To keep pure-Java
 * encoding short, each photo gets FRAMES_PER_PHOTO frames (fewer when there are many photos, at
 * least 2), sampled across its PHOTO_TIME so that its transition is in the movie; the frame rate
 * follows from that (at most the configured one). jcodec picks its own bitrate and key frames, and
 * no audio is recorded. Progress and the end are reported on the main thread.
 */
package com.hw.photomovie.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;

public class GLMovieRecorder {

    private static final int FRAMES_PER_PHOTO = 5;
    private static final int MAX_FRAMES = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private int frameRate;
    private String outputPath;
    private GLSurfaceMovieRenderer movieRenderer;

    public GLMovieRecorder(Context context) {
    }

    public void configOutput(int width, int height, int bitRate, int frameRate, int iFrameInterval,
                             String outputPath) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.outputPath = outputPath;
    }

    public void setDataSource(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
    }

    public void startRecord(OnRecordListener listener) {
        new Thread(() -> {
            boolean success = record(listener);
            handler.post(() -> listener.onRecordFinish(success));
        }, "GLMovieRecorder").start();
    }

    /**
     * Null: no audio is recorded, so it never fails.
     */
    public Exception getAudioRecordException() {
        return null;
    }

    private boolean record(OnRecordListener listener) {
        PhotoMovie movie = movieRenderer.getPhotoMovie();
        PhotoSource source = movie.getPhotoSource();
        int count = source.size();
        for (int i = 0; i < count; i++) {
            if (!source.get(i).prepareData()) {
                return false;
            }
        }
        int duration = movie.getDuration();
        int perPhoto = Math.max(2, Math.min(FRAMES_PER_PHOTO, MAX_FRAMES / count));
        // perPhoto frames per PHOTO_TIME ms, as frames per second, no more than frameRate.
        Rational fps = Rational.reduce(Math.min(perPhoto * 1000, frameRate * PhotoMovie.PHOTO_TIME),
                PhotoMovie.PHOTO_TIME);
        int frames = count * perPhoto;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int[] argb = new int[width * height];
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        try {
            SequenceEncoder encoder = SequenceEncoder.createWithFps(
                    NIOUtils.writableChannel(new File(outputPath)), fps);
            for (int f = 0; f < frames; f++) {
                // The middle of each of the frames' equal slices of the movie.
                int time = (int) ((f + 0.5f) * duration / frames);
                movieRenderer.drawMovieFrame(time);
                movieRenderer.drawFrame(canvas, width, height);
                frame.getPixels(argb, 0, width, 0, 0, width, height);
                // jcodec keeps 8-bit samples less 128.
                for (int i = 0, j = 0; i < argb.length; i++) {
                    int c = argb[i];
                    rgb[j++] = (byte) (((c >> 16) & 0xff) - 128);
                    rgb[j++] = (byte) (((c >> 8) & 0xff) - 128);
                    rgb[j++] = (byte) ((c & 0xff) - 128);
                }
                encoder.encodeNativeFrame(picture);
                int recorded = (f + 1) * duration / frames;
                handler.post(() -> listener.onRecordProgress(recorded, duration));
            }
            encoder.finish();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            frame.recycle();
        }
    }

    /**
     * Hears how recording goes.
     */
    public interface OnRecordListener {

        void onRecordFinish(boolean success);

        void onRecordProgress(int recordedDuration, int totalDuration);
    }
}
