/*
 * Stand-in for Doodle's IDoodle (com.github.1993hzw:Doodle, not served by the registry): the
 * doodle board as its listeners and colours see it.
 */
package cn.hzw.doodle.core;

import android.graphics.Bitmap;

public interface IDoodle {

    /**
     * The picture being drawn on, as it was before any stroke.
     */
    Bitmap getBitmap();
}
