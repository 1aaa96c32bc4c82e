/*
 * Stand-in for Doodle's IDoodleListener (com.github.1993hzw:Doodle, not served by the registry).
 */
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    /**
     * DoodleView.save() hands over the drawn picture; callback refreshes the view.
     */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /**
     * The view has its size and can be drawn on.
     */
    void onReady(IDoodle doodle);
}
