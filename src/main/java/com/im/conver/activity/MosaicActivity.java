/*
 * Lets the user paint a mosaic over one picture and save the result. initViews reads the picture
 * path from the intent and closes the screen when it is missing. Otherwise it loads the bitmap
 * with Glide, and only when that bitmap arrives does initDoodleView create the DoodleView, so
 * every handler that touches doodleView checks it for null first. The seek bar and the radio group
 * share mosaicSize and eraserSize while switching between the mosaic pen and the eraser. Saving
 * goes through requireAdOrProceed, then onProceed, then the doodle view's save, and ends in
 * onSaved, which writes the bitmap on a background thread.
 */
package com.im.conver.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodlePath;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.util.ImageSaveUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 马赛克界面
 */
public final class MosaicActivity extends AdActivity {

    /**
     * 照片的路径
     */
    private String picturePath;

    /**
     * Shared launcher instance; the private constructor of MosaicLauncher makes this the only one.
     */
    public static final MosaicLauncher launcher = new MosaicLauncher();

    /**
     * Stays null until Glide delivers the bitmap and initDoodleView runs, which is why each use is
     * guarded.
     */
    private DoodleView doodleView;
    /**
     * Gesture listener bound to doodleView; it is wrapped in a DoodleTouchDetector to become the
     * view's default touch handling.
     */
    private DoodleOnTouchGestureListener touchDetector;
    /**
     * Created lazily on the first getCachedView call.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Each tool keeps its own size, so switching tools restores it. The seek bar shows size minus
     * 10: progress 0 means size 10, and size 35 shows as progress 25.
     */
    private int mosaicSize = 10;
    private int eraserSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mosaic;
    }

    /**
     * 加载布局
     */
    @Override
    protected void initViews() {
        // A missing extra becomes the empty string, so the single length check below handles both
        // the absent and the empty path by closing the screen.
        picturePath = getIntent().getStringExtra("Picture") == null ? "" : getIntent().getStringExtra("Picture");
        if (picturePath.length() == 0) {
            finish();
            return;
        }

        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).setTitle("图片马赛克");
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(v -> finish());

        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(v -> requireAdOrProceed());

        // The doodle view is built only in onResourceReady, so the screen has no drawing surface
        // until the picture has loaded.
        Glide.with(this)
                .asBitmap()
                .load(picturePath)
                .into(new CustomTarget<Bitmap>() {
                    // The loaded bitmap is handed straight to the doodle view and this target
                    // keeps no reference of its own, so there is nothing to release here.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        initDoodleView(resource);
                    }
                });
        ((SeekBar) getCachedView(ViewIds.sb_mosaic)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The size is applied only when the thumb is released. The checked radio button
            // decides which tool's size changes: progress 25 with mosaic checked sets mosaicSize
            // to 35 and applies it if the view exists.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (((RadioButton) getCachedView(ViewIds.rb_moasic)).isChecked()) {
                    mosaicSize = ((SeekBar) getCachedView(ViewIds.sb_mosaic)).getProgress() + 10;
                    if (doodleView != null) {
                        doodleView.setSize(mosaicSize);
                    }
                } else {
                    eraserSize = ((SeekBar) getCachedView(ViewIds.sb_mosaic)).getProgress() + 10;
                    if (doodleView != null) {
                        doodleView.setSize(eraserSize);
                    }
                }
            }
        });
        ((RadioGroup) getCachedView(ViewIds.rg_waterstyle)).setOnCheckedChangeListener((group, checkedId) -> {
            // 处理RadioButton的点击事件
            switch (checkedId) {
                // Restores the mosaic pen and its own size, then moves the seek bar to match. A
                // setProgress call from code does not fire onStopTrackingTouch, so it does not
                // overwrite either size.
                case R.id.rb_moasic:
                    if (doodleView != null) {
                        doodleView.setPen(DoodlePen.MOSAIC);
                    }
                    if (doodleView != null) {
                        doodleView.setSize(mosaicSize);
                    }
                    ((SeekBar) getCachedView(ViewIds.sb_mosaic)).setProgress(mosaicSize - 10);
                    break;
                // Same as the mosaic case, but for the eraser and eraserSize.
                case R.id.rb_moasic_e:
                    if (doodleView != null) {
                        doodleView.setPen(DoodlePen.ERASER);
                    }
                    if (doodleView != null) {
                        doodleView.setSize(eraserSize);
                    }
                    ((SeekBar) getCachedView(ViewIds.sb_mosaic)).setProgress(eraserSize - 10);
                    break;
            }
        });
        showBanner(((FrameLayout) getCachedView(ViewIds.banner_container)));
    }

    /**
     * Runs once the ad step lets the save go ahead. Posting to the top bar queues the save on the
     * main thread, and the null check skips saving when the picture never loaded.
     */
    @Override
    protected void onProceed() {
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).post(() -> {
            if (doodleView != null) {
                doodleView.save();
            }
        });
    }

    /**
     * Wraps the loaded bitmap in a DoodleView and adds it to the container. The listener's onReady
     * sets the starting tool, and onSaved receives the edited bitmap when save is called.
     */
    private void initDoodleView(Bitmap bitmap) {
        doodleView = new DoodleView(activityContext, bitmap, new IDoodleListener() {
            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable runnable) {
                System.out.println("onSaved");
                showProgress("正在保存");

                // Writing the file happens off the main thread. The result comes back through
                // runOnUiThread because the dialog, toasts and finish must run on the main thread.
                new Thread(() -> {
                    // A null result is treated as a failed save by the check below.
                    String saved = ImageSaveUtils.saveBitmap(activityContext, bitmap);

                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        // A failed save keeps the screen open.
                        if (saved == null) {
                            showFailToast(getCachedView(ViewIds.top_bar), "保存失败");
                            return;
                        }
                        Toast.makeText(MosaicActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }).start();
            }

            @Override
            public void onReady(IDoodle doodle) {
                System.out.println("onReady");
                // Sets up drawing mode with the mosaic pen, freehand strokes and the current
                // mosaicSize. The mosaic color is built from the view by getMosaicColor with 20 as
                // its argument.
                if (doodleView != null) {
                    doodleView.setEditMode(false);

                    doodleView.setPen(DoodlePen.MOSAIC);
                    doodleView.setShape(DoodleShape.HAND_WRITE);
                    doodleView.setColor(DoodlePath.getMosaicColor(doodleView, 20));
                    doodleView.setSize(mosaicSize);
                }
            }
        });
        // The gesture listener gets a null second argument and is then set as the doodle view's
        // default touch detector.
        touchDetector = new DoodleOnTouchGestureListener(doodleView, null);
        if (doodleView != null) {
            doodleView.setDefaultTouchDetector(new DoodleTouchDetector(activityContext, touchDetector));
        }
        ((FrameLayout) getCachedView(ViewIds.doodle_container)).addView(doodleView);
    }

    /**
     * Finds a view once and remembers it by id. A null result is stored too, but get then returns
     * null again, so findViewById is simply repeated on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class MosaicLauncher {
        private MosaicLauncher() {
        }

        /**
         * Puts the path under the "Picture" extra that initViews reads; a null context starts
         * nothing.
         */
        public void launch(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, MosaicActivity.class,
                        new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }
}
