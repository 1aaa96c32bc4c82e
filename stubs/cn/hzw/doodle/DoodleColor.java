/*
 * Stand-in for Doodle's DoodleColor (com.github.1993hzw:Doodle, not served by the registry): a
 * plain ARGB colour, or a picture drawn through a matrix (the mosaic colour).
 */
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class DoodleColor {

    private final int color;
    private final Bitmap bitmap;
    private final Matrix matrix;

    public DoodleColor(int color) {
        this.color = color;
        this.bitmap = null;
        this.matrix = null;
    }

    DoodleColor(Bitmap bitmap, Matrix matrix) {
        this.color = Color.BLACK;
        this.bitmap = bitmap;
        this.matrix = matrix;
    }

    /**
     * Sets up paint to draw in this colour.
     */
    void config(Paint paint) {
        if (bitmap == null) {
            paint.setShader(null);
            paint.setColor(color);
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setColor(Color.BLACK);
        paint.setFilterBitmap(false);
        paint.setShader(shader);
    }
}
