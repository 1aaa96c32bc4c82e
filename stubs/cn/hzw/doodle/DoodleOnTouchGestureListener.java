/*
 * Stand-in for Doodle's DoodleOnTouchGestureListener (com.github.1993hzw:Doodle, not served by the
 * registry): out of edit mode, a finger's scroll draws one stroke on the DoodleView, in picture
 * coordinates.
 */
package cn.hzw.doodle;

import android.view.MotionEvent;

public class DoodleOnTouchGestureListener {

    /**
     * Told of item selection; this stand-in has no selectable items, so it is never called.
     */
    public interface ISelectionListener {
    }

    private final DoodleView doodle;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        this.doodle = doodle;
    }

    /**
     * In edit mode nothing happens here, while the library instead lets the finger select and move
     * items.
     */
    void onScrollBegin(MotionEvent e) {
        if (!doodle.isEditMode()) {
            doodle.beginStroke(doodle.toX(e.getX()), doodle.toY(e.getY()));
        }
    }

    void onScroll(MotionEvent e) {
        doodle.strokeTo(doodle.toX(e.getX()), doodle.toY(e.getY()));
    }

    void onScrollEnd(MotionEvent e) {
        doodle.strokeTo(doodle.toX(e.getX()), doodle.toY(e.getY()));
        doodle.endStroke();
    }
}
