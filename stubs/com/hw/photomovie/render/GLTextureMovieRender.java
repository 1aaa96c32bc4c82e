/*
 * Stand-in for PhotoMovie's GLTextureMovieRender (com.github.yellowcath:PhotoMovie, not served by
 * the registry): shows each frame in its GLTextureView.
 */
package com.hw.photomovie.render;

public class GLTextureMovieRender extends GLSurfaceMovieRenderer {

    private final GLTextureView textureView;

    public GLTextureMovieRender(GLTextureView textureView) {
        this.textureView = textureView;
        textureView.renderer = this;
    }

    @Override
    public void drawMovieFrame(int elapsedTime) {
        super.drawMovieFrame(elapsedTime);
        if (!textureView.paused) {
            textureView.postInvalidate();
        }
    }
}
