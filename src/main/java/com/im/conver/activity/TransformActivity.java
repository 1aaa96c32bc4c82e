/*
 * Shows a picture whose path arrives in the "Picture" intent extra and exports a copy in the
 * format chosen in a radio group. The top bar's export button refuses a format that the file's
 * extension already has. Otherwise it calls requireLoginAndVip from AdActivity, which leads to
 * onProceed once the user may continue, and onProceed then runs exportImage. The radio group
 * listener keeps compressFormat in step with the checked button, while exportImage reads the
 * buttons again to pick the file extension. All view lookups go through findView, which caches
 * them by id.
 */
package com.im.conver.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.im.conver.App;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.util.AdSdkUtils;
import com.im.conver.util.ImageSaveUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class TransformActivity extends AdActivity {

    public static final Launcher launcher = new Launcher();

    /**
     * 图片导出的格式
     */
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Source path from the intent; both the export check and ImageSaveUtils.save read it.
     */
    private String picturePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transform;
    }

    @Override
    protected void initViews() {
        picturePath = getIntent().getStringExtra("Picture");
        // A missing extra becomes empty, so the one length check below closes the screen in both
        // cases.
        if (picturePath == null) {
            picturePath = "";
        }
        if (picturePath.length() == 0) {
            finish();
            return;
        }
        ((QMUITopBarLayout) findView(ViewIds.top_bar)).setTitle("图片格式转换");
        ((QMUITopBarLayout) findView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        ((QMUITopBarLayout) findView(ViewIds.top_bar)).addRightTextButton("导出", R.id.top_bar_right_text)
                .setOnClickListener(v -> {
                    // Extensions are compared without regard to case and only at the end of the
                    // path, so "a.png" counts as PNG, and for JPG both ".jpg" and ".jpeg" endings
                    // match.
                    if (((RadioButton) findView(ViewIds.rb_transform_png)).isChecked() &&
                            StringsKt.endsWith(picturePath, "PNG", true)) {
                        showFailToast(findView(ViewIds.top_bar), "原图是PNG格式，不需要转换");
                    } else if (((RadioButton) findView(ViewIds.rb_transform_jpg)).isChecked() &&
                            (StringsKt.endsWith(picturePath, "JPG", true) ||
                                    StringsKt.endsWith(picturePath, "JPEG", true))) {
                        showFailToast(findView(ViewIds.top_bar), "原图是JPG格式，不需要转换");
                    } else if (((RadioButton) findView(ViewIds.rb_transform_webp)).isChecked() &&
                            StringsKt.endsWith(picturePath, "webp", true)) {
                        showFailToast(findView(ViewIds.top_bar), "原图是WEBP格式，不需要转换");
                    } else {
                        // Only an actual change of format reaches the login, VIP or ad gate; the
                        // export itself waits for onProceed.
                        requireLoginAndVip();
                    }
                });
        // 图片信息
        Glide.with(activityContext)
                .load(picturePath)
                .into((PhotoView) findView(ViewIds.photo_view));
        ((RadioGroup) findView(ViewIds.rg_transform)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any other id leaves compressFormat unchanged.
            switch (checkedId) {
                case R.id.rb_transform_png:
                    compressFormat = Bitmap.CompressFormat.PNG;
                    break;
                case R.id.rb_transform_jpg:
                    compressFormat = Bitmap.CompressFormat.JPEG;
                    break;
                case R.id.rb_transform_webp:
                    compressFormat = Bitmap.CompressFormat.WEBP;
                    break;
            }
        });
        // Depending on AdConfig.adMode, showBanner may also start an interstitial.
        showBanner((FrameLayout) findView(ViewIds.fl_banner));
    }

    @Override
    protected void onProceed() {
        ((QMUITopBarLayout) findView(ViewIds.top_bar)).post(() -> {
            // Posting through the top bar defers the export until the current callback, such as
            // the ad-close event handler, has returned.
            exportImage();
        });
    }

    /**
     * 导出图片
     */
    private void exportImage() {
        showProgressNotCancelable("正在导出");
        // The save runs on a worker thread; the progress dialog, toasts and finish go back through
        // runOnUiThread.
        new Thread(() -> {
            // 输出路径
            String savePath = App.getContext().getSaveDir() + "/" + AdSdkUtils.generateFileName();
            // The extension follows the checked button, e.g. JPG gives saveDir/<generated
            // name>.jpg; if none is checked no extension is appended.
            if (((RadioButton) findView(ViewIds.rb_transform_png)).isChecked()) {
                savePath += ".png";
            } else if (((RadioButton) findView(ViewIds.rb_transform_jpg)).isChecked()) {
                savePath += ".jpg";
            } else if (((RadioButton) findView(ViewIds.rb_transform_webp)).isChecked()) {
                savePath += ".webp";
            }
            // Only a null result is treated as failure.
            String saved = ImageSaveUtils.save(picturePath, savePath, compressFormat);
            // A failed save keeps the screen open.
            runOnUiThread(() -> {
                dismissProgressDialog();
                if (saved == null) {
                    showFailToast(findView(ViewIds.top_bar), "导出失败");
                    return;
                }
                Toast toast = Toast.makeText(TransformActivity.this, "导出成功~", Toast.LENGTH_SHORT);
                toast.show();
                finish();
            });
        }).start();
    }

    /**
     * Lazily created map from view id to the View found for it.
     */
    private HashMap viewCache;

    public View findView(final int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View result = (View) viewCache.get(id);
        // A null lookup is stored but reads as a miss next time, so unresolved ids are searched
        // again on every call.
        if (result == null) {
            result = findViewById(id);
            viewCache.put(id, result);
        }
        return result;
    }

    public static final class Launcher {

        public final void start(Context context, String picture) {
            Context it = context;
            // A null context does nothing; otherwise the path travels under the "Picture" key that
            // initViews reads back.
            if (context != null) {
                AnkoInternals.internalStartActivity(it, TransformActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }

        }

        /**
         * Private, so the static launcher field is the only instance.
         */
        private Launcher() {
        }
    }
}
