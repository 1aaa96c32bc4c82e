/*
 * Stand-in for RangeSeekBar (com.github.Jay-Goo:RangeSeekBar, not served by the registry): a
 * single-thumb seek bar. Its range comes from the rsb_min and rsb_max attributes, rsb_steps (when
 * above 0) makes the value snap to that many equal steps; it starts at min. The attributes are
 * declared in the app's attrs.xml.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar();
    private final List<Drawable> stepsDrawables = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float min;
    private final float max;
    private final int steps;
    private final float density;
    private DecimalFormat format = new DecimalFormat("0");
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = attr(context, attrs, "rsb_min", 0);
        max = attr(context, attrs, "rsb_max", 100);
        steps = (int) attr(context, attrs, "rsb_steps", 0);
        leftSeekBar.progress = min;
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(4 * density);
    }

    private static float attr(Context context, AttributeSet attrs, String name, float defValue) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{id});
        float value = array.getFloat(0, defValue);
        array.recycle();
        return value;
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        format = new DecimalFormat(pattern);
        invalidate();
    }

    public float getProgressLeft() {
        return leftSeekBar.progress;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    /**
     * Drawables drawn evenly along the track, the first at min and the last at max.
     */
    public void setStepsDrawable(List<Integer> drawableIds) {
        stepsDrawables.clear();
        for (int id : drawableIds) {
            stepsDrawables.add(getContext().getDrawable(id));
        }
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        leftSeekBar.progress = snap(value);
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, max, false);
        }
        invalidate();
    }

    private float snap(float value) {
        value = Math.max(min, Math.min(max, value));
        if (steps > 0) {
            float step = (max - min) / steps;
            value = min + Math.round((value - min) / step) * step;
        }
        return value;
    }

    private float radius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + radius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - radius();
    }

    private float xOf(float value) {
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cy = getHeight() - getPaddingBottom() - r - 2 * density;
        float cx = xOf(leftSeekBar.progress);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(0xFF3D7EFF);
        canvas.drawLine(trackLeft(), cy, cx, cy, paint);
        int count = stepsDrawables.size();
        int half = (int) (r * 0.6f);
        for (int i = 0; i < count; i++) {
            int x = (int) (count == 1 ? trackLeft() : trackLeft() + (trackRight() - trackLeft()) * i / (count - 1));
            Drawable drawable = stepsDrawables.get(i);
            drawable.setBounds(x - half, (int) cy - half, x + half, (int) cy + half);
            drawable.draw(canvas);
        }
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, r - 2 * density, paint);
        paint.setColor(0xFF333333);
        canvas.drawText(format.format(leftSeekBar.progress), cx, cy - r - 4 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float value = snap(min + (x - trackLeft()) / (trackRight() - trackLeft()) * (max - min));
        if (value != leftSeekBar.progress) {
            leftSeekBar.progress = value;
            if (listener != null) {
                listener.onRangeChanged(this, value, max, true);
            }
            invalidate();
        }
    }
}
