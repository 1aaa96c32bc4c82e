/*
 * Lets the user pick a rectangle of a bitmap and returns that part. layoutImage fits and centres
 * the bitmap, giving mImageRect and mScale, and resetWindow places the window. Every touch is
 * turned from view pixels into bitmap pixels. press then decides whether an edge, a corner or the
 * whole window is taken, and move or resize changes it. The window lives in the static Edge
 * coordinates, so onDraw, getCroppedImage and the touch code all share the same four values.
 * Nothing is drawn or touchable until a bitmap is set and the view has a size.
 */
package com.im.conver.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.im.conver.view.crop.cropwindow.edge.Edge;
import com.im.conver.view.crop.cropwindow.edge.EdgePair;

/**
 * Shows a bitmap fitted in the view with a crop window over it. The window is kept in bitmap
 * pixels (in Edge); the user drags an edge, a corner or the middle, and the window stays inside
 * the picture and, when fixed, at the aspect ratio.
 */
public class CropImageView extends View {
    private final float mDensity = getResources().getDisplayMetrics().density;
    /** How near an edge a touch grabs it, and the smallest window side, in view pixels. */
    private final float mTouchRadius = 24 * mDensity;
    private final float mMinSize = 40 * mDensity;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the bitmap is drawn, and view pixels per bitmap pixel. */
    private final RectF mImageRect = new RectF();
    private float mScale;
    private Bitmap mBitmap;
    private boolean mFixedAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /** The grabbed edges, or null; mMoving when the middle is dragged. */
    private EdgePair mPressed;
    private boolean mMoving;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0xAA000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * mDensity);
        mBorderPaint.setColor(0xFFFFFFFF);
        mHandlePaint.setColor(0xFFFFFFFF);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
        // The window is reset to the new bitmap, so a window left from an earlier bitmap never
        // carries over.
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        resetWindow();
    }

    public void setAspectRatio(int x, int y) {
        mAspectRatioX = x;
        mAspectRatioY = y;
        if (mFixedAspectRatio) {
            resetWindow();
        }
    }

    /**
     * The part of the original bitmap under the window, or null without a bitmap.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        // Edges may hold fractions. Left and top round to whole pixels, and width and height are
        // cut to what remains of the bitmap and kept at least 1. Example: left 1156.25 and right
        // 2843.75 give x 1156 and width round(1687.5) = 1688.
        int x = Math.round(Edge.LEFT.getCoordinate());
        int y = Math.round(Edge.TOP.getCoordinate());
        int width = Math.min(Math.round(Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()), mBitmap.getWidth() - x);
        int height = Math.min(Math.round(Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate()), mBitmap.getHeight() - y);
        return Bitmap.createBitmap(mBitmap, x, y, Math.max(width, 1), Math.max(height, 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is redone on every size change. The window
        // itself needs no change, being in bitmap pixels.
        layoutImage();
    }

    /**
     * Fits the bitmap in the view, centred.
     */
    private void layoutImage() {
        if (mBitmap == null) {
            return;
        }
        // Example: a 4000×3000 bitmap in a 1080×1920 view gives scale 0.27 and a 1080×810 rect
        // from y 555 to 1365. A view not yet laid out gives scale 0, which onTouchEvent checks.
        mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * mScale;
        float h = mBitmap.getHeight() * mScale;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        invalidate();
    }

    /**
     * Free: the whole picture. Fixed: the largest centred rectangle of the ratio.
     */
    private void resetWindow() {
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mFixedAspectRatio) {
            float ratio = ratio();
            // Example: 4000×3000 at 9:16 is wider than the ratio, so the height stays 3000 and the
            // width becomes 1687.5, starting at x 1156.25.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        Edge.LEFT.setCoordinate((mBitmap.getWidth() - w) / 2);
        Edge.TOP.setCoordinate((mBitmap.getHeight() - h) / 2);
        Edge.RIGHT.setCoordinate(Edge.LEFT.getCoordinate() + w);
        Edge.BOTTOM.setCoordinate(Edge.TOP.getCoordinate() + h);
        invalidate();
    }

    private float ratio() {
        return (float) mAspectRatioX / mAspectRatioY;
    }

    private float toViewX(Edge edge) {
        return mImageRect.left + edge.getCoordinate() * mScale;
    }

    private float toViewY(Edge edge) {
        return mImageRect.top + edge.getCoordinate() * mScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        float l = toViewX(Edge.LEFT), t = toViewY(Edge.TOP), r = toViewX(Edge.RIGHT), b = toViewY(Edge.BOTTOM);
        RectF img = mImageRect;
        // Four bands dim the picture outside the window: full width above and below it, then left
        // and right between its top and bottom, so no area is darkened twice.
        canvas.drawRect(img.left, img.top, img.right, t, mDimPaint);
        canvas.drawRect(img.left, b, img.right, img.bottom, mDimPaint);
        canvas.drawRect(img.left, t, l, b, mDimPaint);
        canvas.drawRect(r, t, img.right, b, mDimPaint);
        canvas.drawRect(l, t, r, b, mBorderPaint);
        float radius = 6 * mDensity;
        canvas.drawCircle(l, t, radius, mHandlePaint);
        canvas.drawCircle(r, t, radius, mHandlePaint);
        canvas.drawCircle(l, b, radius, mHandlePaint);
        canvas.drawCircle(r, b, radius, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mScale <= 0) {
            return false;
        }
        // Work in bitmap pixels.
        float x = (event.getX() - mImageRect.left) / mScale;
        float y = (event.getY() - mImageRect.top) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside the window means this view gets no more
                // events of that gesture.
                return press(x, y);
            case MotionEvent.ACTION_MOVE:
                if (mMoving) {
                    move(x - mLastX, y - mLastY);
                } else if (mPressed != null) {
                    resize(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            default:
                mPressed = null;
                mMoving = false;
                return true;
        }
    }

    /**
     * Grabs a corner, an edge or the middle; false when the touch is outside the window.
     */
    private boolean press(float x, float y) {
        // Touch slack in bitmap pixels. For example, 24dp at density 2 and scale 0.5 is 96 bitmap
        // pixels.
        float r = mTouchRadius / mScale;
        boolean inX = x > Edge.LEFT.getCoordinate() - r && x < Edge.RIGHT.getCoordinate() + r;
        boolean inY = y > Edge.TOP.getCoordinate() - r && y < Edge.BOTTOM.getCoordinate() + r;
        // A side edge is taken only when the touch is level with the window, and top or bottom
        // only when the touch is between the sides.
        Edge h = inY ? nearest(x, Edge.LEFT, r) : null;
        Edge v = inX ? nearest(y, Edge.TOP, r) : null;
        // A side edge, if any, goes first in the pair, with an optional top or bottom. Otherwise a
        // lone top or bottom is taken. Example: window 100..500 by 100..400 with r 50. (110, 390)
        // takes LEFT and BOTTOM, a corner. (300, 120) takes TOP alone. (300, 250) takes no edge
        // and starts a move.
        mPressed = h != null ? new EdgePair(h, v) : v != null ? new EdgePair(v, null) : null;
        mMoving = mPressed == null && inX && inY;
        mLastX = x;
        mLastY = y;
        return mPressed != null || mMoving;
    }

    /**
     * Of edge and its opposite, the one nearer p if within r, else null.
     */
    private static Edge nearest(float p, Edge edge, float r) {
        float d = Math.abs(p - edge.getCoordinate());
        float od = Math.abs(p - edge.opposite().getCoordinate());
        if (Math.min(d, od) > r) {
            return null;
        }
        return d <= od ? edge : edge.opposite();
    }

    /**
     * Moves the window, stopping at the picture's sides.
     */
    private void move(float dx, float dy) {
        // Each step is cut so the window stops flush with the picture's sides. For example, left
        // at 50 with dx -80 moves by -50 only.
        dx = clamp(dx, -Edge.LEFT.getCoordinate(), mBitmap.getWidth() - Edge.RIGHT.getCoordinate());
        dy = clamp(dy, -Edge.TOP.getCoordinate(), mBitmap.getHeight() - Edge.BOTTOM.getCoordinate());
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    private void resize(float x, float y) {
        Edge h = mPressed.primary.isVertical() ? mPressed.primary : null;
        Edge v = h == null ? mPressed.primary : mPressed.secondary;
        float min = mMinSize / mScale;
        float width = mBitmap.getWidth();
        float height = mBitmap.getHeight();
        if (!mFixedAspectRatio) {
            // The picture's sides win over the smallest size.
            if (h != null) {
                // Example: dragging LEFT to x -30 with RIGHT at 500 and min 80 ends at 0, and
                // dragging it to 460 ends at 420.
                h.setCoordinate(h == Edge.LEFT ? Math.max(Math.min(x, Edge.RIGHT.getCoordinate() - min), 0)
                        : Math.min(Math.max(x, Edge.LEFT.getCoordinate() + min), width));
            }
            if (v != null) {
                v.setCoordinate(v == Edge.TOP ? Math.max(Math.min(y, Edge.BOTTOM.getCoordinate() - min), 0)
                        : Math.min(Math.max(y, Edge.TOP.getCoordinate() + min), height));
            }
            return;
        }
        // Fixed: the opposite edge stays; the size follows the finger, limited by the picture.
        float ratio = ratio();
        // min applies to the shorter side. At 3/4 the width is at least min and the height at
        // least min × 4/3. At 16/9 the width is at least min × 16/9, so the height stays at least
        // min.
        float minWidth = min * Math.max(1, ratio);
        // The anchors are the edges across from the grabbed ones. For an axis with no grabbed edge
        // they are 0 and whatever depends on them goes unused.
        float ax = h != null ? h.opposite().getCoordinate() : 0;
        float ay = v != null ? v.opposite().getCoordinate() : 0;
        float wantW = h == Edge.LEFT ? ax - x : x - ax;
        float wantH = v == Edge.TOP ? ay - y : y - ay;
        float roomW = h == Edge.LEFT ? ax : width - ax;
        float roomH = v == Edge.TOP ? ay : height - ay;
        float w;
        if (h != null && v != null) {
            // A corner follows whichever of the finger's two directions asks for the bigger
            // window. Example: ratio 1, anchors RIGHT 500 and BOTTOM 400, finger (150, 200). wantW
            // is 350 and the limit is min(500, 400), so w 350 gives LEFT 150 and TOP 50. Because
            // clamp lets its high bound win, the picture's room beats minWidth.
            w = clamp(Math.max(wantW, wantH * ratio), minWidth, Math.min(roomW, roomH * ratio));
        } else if (h != null) {
            w = clamp(wantW, minWidth, Math.min(roomW, height * ratio));
            // With only a side edge grabbed, the height follows the width and is spread evenly
            // about the window's old middle.
            centre(Edge.TOP, w / ratio, height);
        } else {
            w = clamp(wantH * ratio, minWidth, Math.min(roomH * ratio, width));
            centre(Edge.LEFT, w, width);
        }
        if (h != null) {
            h.setCoordinate(h == Edge.LEFT ? ax - w : ax + w);
        }
        if (v != null) {
            v.setCoordinate(v == Edge.TOP ? ay - w / ratio : ay + w / ratio);
        }
    }

    /**
     * Gives start and its opposite edge the size about their middle, kept within 0..limit.
     */
    private static void centre(Edge start, float size, float limit) {
        Edge end = start.opposite();
        // Example: TOP 100 and BOTTOM 400 with size 200 give 150..350. Near a side, the start is
        // pushed back so the end stays within limit.
        float s = clamp((start.getCoordinate() + end.getCoordinate() - size) / 2, 0, limit - size);
        start.setCoordinate(s);
        end.setCoordinate(s + size);
    }

    /**
     * Keeps value within low..high; high wins when they cross.
     */
    private static float clamp(float value, float low, float high) {
        return Math.min(Math.max(value, low), high);
    }
}
