/*
 * Stand-in for Doodle's DoodleView (com.github.1993hzw:Doodle, not served by the registry): shows
 * the picture scaled to fit and draws free-hand strokes on a copy of it, in picture pixels. A
 * stroke is shown while it is drawn and painted into the copy when the finger lifts.
 */
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import cn.hzw.doodle.core.IDoodle;

@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {

    private final IDoodleListener listener;
    private final Bitmap original;
    private final Bitmap doodleBitmap;
    private final Canvas doodleCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private DoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(0xFFFF0000);
    private float size = 10;
    private boolean editMode;
    private DoodleTouchDetector touchDetector;
    private boolean ready;
    private float scale = 1;
    private float transX;
    private float transY;
    private Path strokePath;
    private Paint strokePaint;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.listener = listener;
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        doodleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        doodleCanvas = new Canvas(doodleBitmap);
    }

    @Override
    public Bitmap getBitmap() {
        return original;
    }

    public DoodlePen getPen() {
        return pen;
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    public DoodleShape getShape() {
        return shape;
    }

    /**
     * The shape is kept, but every stroke here is free-hand, unlike the library, which draws the
     * chosen shape.
     */
    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    /**
     * Stroke width in picture pixels.
     */
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * In edit mode touches do not draw.
     */
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    /**
     * Hands the drawn picture to the listener's onSaved.
     */
    public void save() {
        listener.onSaved(this, doodleBitmap, this::invalidate);
    }

    /**
     * The picture x of a touch x.
     */
    float toX(float touchX) {
        return (touchX - transX) / scale;
    }

    float toY(float touchY) {
        return (touchY - transY) / scale;
    }

    void beginStroke(float x, float y) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(size);
        if (pen == DoodlePen.ERASER) {
            strokePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            color.config(strokePaint);
        }
        strokePath = new Path();
        strokePath.moveTo(x, y);
        strokePath.lineTo(x, y);
        invalidate();
    }

    void strokeTo(float x, float y) {
        if (strokePath != null) {
            strokePath.lineTo(x, y);
            invalidate();
        }
    }

    /**
     * Strokes are painted straight into the copy, so this stub keeps no undo list, unlike the
     * library's undo().
     */
    void endStroke() {
        if (strokePath != null) {
            doodleCanvas.drawPath(strokePath, strokePaint);
            strokePath = null;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This stub only scales the picture to fit; the library's view also lets the user zoom,
        // move and rotate it.
        scale = Math.min((float) w / original.getWidth(), (float) h / original.getHeight());
        transX = (w - original.getWidth() * scale) / 2;
        transY = (h - original.getHeight() * scale) / 2;
        if (!ready && w > 0 && h > 0) {
            ready = true;
            post(() -> listener.onReady(this));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(doodleBitmap, 0, 0, bitmapPaint);
        if (strokePath != null) {
            canvas.drawPath(strokePath, strokePaint);
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
