/*
 * Stand-in for PhotoMovie's PhotoMovie (com.github.yellowcath:PhotoMovie, not served by the
 * registry): each photo is shown for SHOW_TIME ms, then moves over to the next one in
 * TRANSITION_TIME ms in the way its PhotoMovieType says. T (the library's canvas type) is unused.
 */
package com.hw.photomovie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovie<T> {

    public static final int SHOW_TIME = 1000;
    public static final int TRANSITION_TIME = 500;
    public static final int PHOTO_TIME = SHOW_TIME + TRANSITION_TIME;

    private final PhotoSource photoSource;
    private final PhotoMovieFactory.PhotoMovieType type;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    PhotoMovie(PhotoSource photoSource, PhotoMovieFactory.PhotoMovieType type) {
        this.photoSource = photoSource;
        this.type = type;
    }

    public PhotoSource getPhotoSource() {
        return photoSource;
    }

    /**
     * Length in ms: PHOTO_TIME per photo (the last one is shown for all of it).
     */
    public int getDuration() {
        return photoSource.size() * PHOTO_TIME;
    }

    /**
     * Draws the movie at elapsedTime into a width x height area: the current photo fitted to the
     * centre on black, or during a transition the current and the next photo.
     */
    public void drawFrame(Canvas canvas, int elapsedTime, int width, int height) {
        int count = photoSource.size();
        int index = Math.min(elapsedTime / PHOTO_TIME, count - 1);
        int inPhoto = elapsedTime - index * PHOTO_TIME;
        Bitmap from = photoSource.get(index).getCachedBitmap();
        canvas.drawColor(Color.BLACK);
        if (inPhoto < SHOW_TIME || index == count - 1) {
            drawPhoto(canvas, from, width, height, 0, 0, 1f, 255);
            return;
        }
        float t = Math.min(1f, (inPhoto - SHOW_TIME) / (float) TRANSITION_TIME);
        Bitmap to = photoSource.get(index + 1).getCachedBitmap();
        switch (type) {
            case HORIZONTAL_TRANS:
                // The current photo slides out to the left, the next comes in from the right.
                drawPhoto(canvas, from, width, height, -t * width, 0, 1f, 255);
                drawPhoto(canvas, to, width, height, (1 - t) * width, 0, 1f, 255);
                break;
            case VERTICAL_TRANS:
                // The current photo slides up, the next comes in from the bottom.
                drawPhoto(canvas, from, width, height, 0, -t * height, 1f, 255);
                drawPhoto(canvas, to, width, height, 0, (1 - t) * height, 1f, 255);
                break;
            case GRADIENT:
                // Cross-fade.
                drawPhoto(canvas, from, width, height, 0, 0, 1f, 255);
                drawPhoto(canvas, to, width, height, 0, 0, 1f, (int) (t * 255));
                break;
            case SCALE:
                // The next photo grows from the centre over the current one.
                drawPhoto(canvas, from, width, height, 0, 0, 1f, 255);
                drawPhoto(canvas, to, width, height, 0, 0, t, 255);
                break;
            case SCALE_TRANS:
                // The current photo shrinks away, showing the next one behind it.
                drawPhoto(canvas, to, width, height, 0, 0, 1f, 255);
                drawPhoto(canvas, from, width, height, 0, 0, 1 - t, 255);
                break;
            case WINDOW:
                // The next photo shows through a window opening from the centre.
                drawPhoto(canvas, from, width, height, 0, 0, 1f, 255);
                canvas.save();
                canvas.clipRect((1 - t) * width / 2, (1 - t) * height / 2,
                        (1 + t) * width / 2, (1 + t) * height / 2);
                drawPhoto(canvas, to, width, height, 0, 0, 1f, 255);
                canvas.restore();
                break;
            default:
                // THAW: the next photo is uncovered from the top down.
                drawPhoto(canvas, from, width, height, 0, 0, 1f, 255);
                canvas.save();
                canvas.clipRect(0, 0, width, t * height);
                drawPhoto(canvas, to, width, height, 0, 0, 1f, 255);
                canvas.restore();
                break;
        }
    }

    private void drawPhoto(Canvas canvas, Bitmap bitmap, int width, int height,
                           float dx, float dy, float scale, int alpha) {
        if (bitmap == null || scale <= 0) {
            return;
        }
        float fit = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * fit;
        float h = bitmap.getHeight() * fit;
        RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(scale, scale, width / 2f, height / 2f);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, null, dst, paint);
        canvas.restore();
    }
}
