/*
 * Stand-in for PhotoMovie's GLTextureView (com.github.yellowcath:PhotoMovie, not served by the
 * registry): a plain View (not a TextureView, so it shows in software drawing too) that draws the
 * current frame of its GLTextureMovieRender; while paused, new frames are not shown.
 */
package com.hw.photomovie.render;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class GLTextureView extends View {

    GLTextureMovieRender renderer;
    boolean paused;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.drawFrame(canvas, getWidth(), getHeight());
        }
    }
}
