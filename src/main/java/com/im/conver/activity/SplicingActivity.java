/*
 * Shows the picked pictures stacked in one column and, from the top bar's save button, joins them
 * into one long JPEG through ImageSaveUtils.saveSpliced. initViews reads the MediaModel list from
 * the intent, keeps each path in paths in list order and loads each picture into its own view.
 * onProceed later saves those same paths on a worker thread and reports back on the main thread,
 * closing the screen only on success.
 */
package com.im.conver.activity;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.entity.MediaModel;
import com.im.conver.util.ImageSaveUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Shows the picked pictures one under another and saves them joined into one long picture. Start
 * it through starter, which passes the list as the "Picture" extra.
 */
public final class SplicingActivity extends AdActivity {

    /**
     * Other screens open this one through starter, so the extra key always matches the one
     * initViews reads.
     */
    public static final SplicingStarter starter = new SplicingStarter();

    /**
     * Filled once in initViews in the intent's order, which becomes the top-to-bottom order of the
     * saved picture.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splicing;
    }

    @Override
    protected void initViews() {
        // A missing or empty list closes the screen before any view is set up.
        ArrayList<MediaModel> pictures = getIntent().getParcelableArrayListExtra("Picture");
        if (pictures == null || pictures.isEmpty()) {
            finish();
            return;
        }
        QMUITopBarLayout topBar = findViewById(ViewIds.top_bar);
        topBar.setTitle("图片拼接");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // The button goes through AdActivity's requireAdOrProceed rather than saving directly.
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(v -> requireAdOrProceed());

        // Each picture fills the width at its own aspect ratio, as in the saved picture.
        LinearLayout list = findViewById(ViewIds.ll_splicing);
        for (MediaModel picture : pictures) {
            paths.add(picture.getPath());
            ImageView imageView = new ImageView(activityContext);
            imageView.setAdjustViewBounds(true);
            list.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Glide loads each path asynchronously, so pictures may appear in any order, but each
            // keeps its fixed slot.
            Glide.with(activityContext).load(picture.getPath()).into(imageView);
        }
        showBanner((FrameLayout) findViewById(ViewIds.banner_container));
    }

    @Override
    protected void onProceed() {
        // Posted to the top bar so the progress dialog is shown from the main thread's queue.
        findViewById(ViewIds.top_bar).post(() -> {
            showProgressNotCancelable("正在保存");
            // Decoding and drawing every picture can take long, so the save runs off the main
            // thread while the non-cancelable dialog is shown.
            new Thread(() -> {
                String saved = ImageSaveUtils.saveSpliced(paths);
                // The dialog, the toasts and finish must run on the main thread.
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    // A failed save keeps the screen open.
                    if (saved == null) {
                        showFailToast(findViewById(ViewIds.top_bar), "保存失败");
                        return;
                    }
                    Toast.makeText(SplicingActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }).start();
        });
    }

    public static final class SplicingStarter {
        private SplicingStarter() {
        }

        /**
         * With a null context nothing is started.
         */
        public void start(Context context, ArrayList<MediaModel> pictures) {
            if (context != null) {
                // Anko turns the pair into an intent extra named "Picture", the key initViews
                // reads with getParcelableArrayListExtra.
                AnkoInternals.internalStartActivity(context, SplicingActivity.class,
                        new Pair[]{TuplesKt.to("Picture", pictures)});
            }
        }
    }
}
