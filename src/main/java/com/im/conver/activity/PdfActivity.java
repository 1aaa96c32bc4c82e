/*
 * Shows the chosen pictures as a vertical list of page previews and exports them as one PDF.
 * initViews copies the MediaModel list from the intent into mediaList, closes the screen when that
 * list is missing or empty, and gives it to PdfPageAdapter, which scales each picture to the
 * screen width. The export button goes through requireAdOrProceed. After that, onProceed wraps
 * mediaList in a list that decodes each picture only when it is read, passes it to
 * ImageSaveUtils.saveBitmapsToPdf on a background thread, and reports the result back on the main
 * thread.
 */
package com.im.conver.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.entity.MediaModel;
import com.im.conver.util.ImageSaveUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PDF
 */
public final class PdfActivity extends AdActivity {
    /**
     * Shared launcher instance; the private constructor of PdfLauncher makes this the only one.
     */
    public static final PdfLauncher launcher = new PdfLauncher();

    /**
     * Created lazily on the first getCachedView call.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    /**
     * Holds the pictures in page order; the previews and the exported PDF both read this list.
     */
    private final ArrayList<MediaModel> mediaList = new ArrayList<>();

    @Override
    protected void initViews() {
        ArrayList<MediaModel> picturePath = getIntent().getParcelableArrayListExtra("Picture");
        // A missing extra and an empty selection both close the screen, since there would be no
        // pages.
        if (picturePath == null || picturePath.isEmpty()) {
            finish();
            return;
        }
        // Clearing first leaves the list holding exactly the intent's items.
        mediaList.clear();
        mediaList.addAll(picturePath);

        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).setTitle("图片转PDF");
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addRightTextButton("导出", R.id.top_bar_right_text).setOnClickListener(v -> requireAdOrProceed());

        // The screen width in pixels becomes the width each preview image is scaled to.
        PdfPageAdapter pdfPageAdapter = new PdfPageAdapter(QMUIDisplayHelper.getScreenWidth(activityContext));
        ((RecyclerView) getCachedView(ViewIds.recycler_pdf)).setLayoutManager(new LinearLayoutManager(activityContext));
        ((RecyclerView) getCachedView(ViewIds.recycler_pdf)).setAdapter(pdfPageAdapter);
        // Hands mediaList to the adapter so the previews show in the same order as the exported
        // pages.
        pdfPageAdapter.setList(mediaList);

        showBanner(((FrameLayout) getCachedView(ViewIds.banner_container)));
    }

    @Override
    protected void onProceed() {
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).post(() -> {
            showProgress("正在导出");
            // Each image is decoded at full size only when its page is written, so one is in memory
            // at a time, all on a background thread. Pages follow mediaList order.
            // BitmapFactory.decodeFile returns null for a file it cannot decode.
            new Thread(() -> {
                List<Bitmap> list = new AbstractList<Bitmap>() {
                    @Override
                    public Bitmap get(int index) {
                        // Nothing caches the result, so reading the same index twice decodes the
                        // file twice.
                        return BitmapFactory.decodeFile(mediaList.get(index).getPath());
                    }

                    @Override
                    public int size() {
                        return mediaList.size();
                    }
                };
                // A null return is treated as a failed export below.
                String saved = ImageSaveUtils.saveBitmapsToPdf(list);

                // UI work must return to the main thread. The screen closes after the toast, and
                // stays open when the save failed.
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    if (saved == null) {
                        showFailToast(getCachedView(ViewIds.top_bar), "导出失败");
                        return;
                    }
                    Toast.makeText(PdfActivity.this, "导出成功~", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }).start();
        });
    }

    /**
     * Finds a view once and remembers it by id; a stored null simply leads to another findViewById
     * on the next call.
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

    public static final class PdfLauncher {
        private PdfLauncher() {
        }

        /**
         * The list goes under the "Picture" extra, which initViews reads with
         * getParcelableArrayListExtra; a null context starts nothing.
         */
        public void launch(Context context, ArrayList<MediaModel> picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PdfActivity.class,
                        new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }

    /**
     * Shows each MediaModel as one row of item_pdf, with an image scaled to thumbnailWidth.
     */
    private static final class PdfPageAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

        /**
         * Target preview width in pixels, taken from the screen width.
         */
        private final int thumbnailWidth;

        public PdfPageAdapter(int thumbnailWidth) {
            // Starts with no data; initViews fills it through setList.
            super(R.layout.item_pdf, null);
            this.thumbnailWidth = thumbnailWidth;
        }

        /**
         * Loads the picture with Glide and scales it to thumbnailWidth, keeping its aspect ratio.
         */
        @Override
        protected void convert(BaseViewHolder helper, MediaModel item) {
            ImageView imageView = helper.getView(R.id.iv_item);
            Glide.with(getContext())
                    .asBitmap()
                    .load(item.getPath())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            Bitmap bitmap;
                            // An image already at the target width is used as it is. Otherwise one
                            // scale factor is applied to both axes: with a width of 1080, a
                            // 2160x1440 image gets scale 0.5 and becomes 1080x720, and a 540-wide
                            // image gets scale 2.
                            if (resource.getWidth() == getThumbnailWidth()) {
                                bitmap = resource;
                            } else {
                                // 计算缩放比例
                                float scale = ((float) getThumbnailWidth() * 1.0F) / (float) resource.getWidth();
                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                // 获得图片的宽高
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                // 最关键一行，createBitmap()-缩放
                                bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                            }
                            // Sets the row's image height to the scaled bitmap's height, so the
                            // preview keeps the page's proportions.
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.height = bitmap.getHeight();
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        }

        public final int getThumbnailWidth() {
            return thumbnailWidth;
        }
    }
}
