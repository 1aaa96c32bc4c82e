/*
 * Stand-in for Doodle's DoodlePath (com.github.1993hzw:Doodle, not served by the registry): only
 * its mosaic colour.
 */
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.hzw.doodle.core.IDoodle;

public class DoodlePath {

    /**
     * The mosaic colour of the doodle's picture: square blocks of level pixels, each block one
     * colour taken from the picture.
     */
    public static DoodleColor getMosaicColor(IDoodle doodle, int level) {
        Bitmap picture = doodle.getBitmap();
        int w = (picture.getWidth() + level - 1) / level;
        int h = (picture.getHeight() + level - 1) / level;
        Bitmap blocks = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = Math.min(x * level + level / 2, picture.getWidth() - 1);
                int py = Math.min(y * level + level / 2, picture.getHeight() - 1);
                blocks.setPixel(x, y, picture.getPixel(px, py));
            }
        }
        Matrix matrix = new Matrix();
        matrix.setScale(level, level);
        return new DoodleColor(blocks, matrix);
    }
}
