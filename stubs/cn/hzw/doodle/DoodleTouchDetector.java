/*
 * Stand-in for Doodle's DoodleTouchDetector (com.github.1993hzw:Doodle, not served by the
 * registry): turns a DoodleView's touches into one scroll per finger down, move and up.
 */
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;

public class DoodleTouchDetector {

    private final DoodleOnTouchGestureListener listener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Only scrolls are reported here; unlike the library's detector, pinch-zoom and taps are not
     * recognised.
     */
    boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScroll(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onScrollEnd(event);
                break;
            default:
                break;
        }
        return true;
    }
}
