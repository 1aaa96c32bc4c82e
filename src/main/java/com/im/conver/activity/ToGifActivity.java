/*
 * Previews the pictures passed in the "Picture" extra and exports them as one GIF. initViews reads
 * the list and fills a horizontal thumbnail strip and a large preview. It also wires the top bar,
 * the play button and the speed button. While the play button is selected, PlayHandler cycles the
 * preview on the main looper every speed milliseconds. The speed button opens ToGifSpeedActivity
 * with the current list and speed and takes a new value back through an activity-result launcher.
 * The export button stops playback and calls requireAdOrProceed, and the encoding runs in
 * onProceed on a background thread.
 */
package com.im.conver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.adapter.MediaPreviewAdapter;
import com.im.conver.entity.MediaModel;
import com.im.conver.util.MediaLoader;
import com.im.conver.util.gif.GifExporter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class ToGifActivity extends AdActivity implements MediaPreviewAdapter.OnMediaClickListener {

    /**
     * Shared entry point that callers use to open this screen with a picture list.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Built as a field initializer and bound to the main looper, so handleMessage runs on the UI
     * thread, where it may touch views.
     */
    private final PlayHandler playHandler = new PlayHandler();
    private MediaPreviewAdapter adapter;
    /**
     * Index of the picture the playback last showed. initViews and onMediaClick reset it to 0, and
     * each tick advances it before loading.
     */
    private int playPosition;
    /**
     * Milliseconds between frames. The preview delay and the export frame delay both use it, and
     * export casts it to int. It is replaced only by a result from the speed screen.
     */
    private long speed = 1000;
    /**
     * Raw map from view id to View, created on first use by findViewCached.
     */
    private HashMap viewCache;

    // Shows the pictures one after another while the play button is selected.
    private final class PlayHandler extends Handler {
        public PlayHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Uses message code 0 only, so removeMessages(0) in the play listener cancels any pending
         * tick.
         */
        public final void scheduleNext() {
            sendEmptyMessageDelayed(0, speed);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Wraps to the start: with 3 pictures the positions run 1, 2, 0, 1, and so on.
            playPosition++;
            if (playPosition >= adapter.getItemCount()) {
                playPosition = 0;
            }
            // The current drawable is the placeholder, so the preview keeps the old frame instead
            // of going blank while the next one loads.
            Glide.with(activityContext)
                    .load(adapter.getMediaList().get(playPosition).getPath())
                    .placeholder(((ImageView) findViewCached(ViewIds.iv_gif))
                            .getDrawable())
                    .into(((ImageView) findViewCached(ViewIds.iv_gif)));
            // Reschedules only while still selected; pausing also removes the queued message, so
            // the loop stops either way.
            if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
                scheduleNext();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_to_gif;
    }

    @Override
    protected void initViews() {
        // Finishing on a null or empty list keeps the get(0) calls below from failing.
        ArrayList<MediaModel> pictures = getIntent().getParcelableArrayListExtra("Picture");
        if (pictures == null || pictures.isEmpty()) {
            finish();
            return;
        }
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).setTitle("图片转GIF");
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addRightTextButton("导出", R.id.top_bar_right_text).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Pauses through the same click path, so no playback tick keeps reloading
                        // the preview during export.
                        if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
                            ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).performClick();
                        }
                        ToGifActivity.this.requireAdOrProceed();
                    }
                });
        // Later reads take the list from adapter.getMediaList() rather than from pictures.
        adapter = new MediaPreviewAdapter(activityContext, pictures);
        adapter.setClickListener(this);
        ((RecyclerView) findViewCached(ViewIds.recycler_gif)).setLayoutManager(new LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) findViewCached(ViewIds.recycler_gif)).setAdapter(adapter);
        adapter.attachToRecyclerView((RecyclerView) findViewCached(ViewIds.recycler_gif));
        // Shows the first picture statically; playPosition stays 0 until playback or a thumbnail
        // tap.
        Glide.with(activityContext)
                .load(adapter.getMediaList().get(0).getPath())
                .into(((ImageView) findViewCached(ViewIds.iv_gif)));
        ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setSelected(!((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected());
                // The state is flipped first, so "selected" here means playback has just started.
                // The first tick then comes one speed interval later, not at once.
                if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
                    playHandler.scheduleNext();
                    ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setImageResource(R.mipmap.ic_pause);
                } else {
                    playHandler.removeMessages(0);
                    ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).setImageResource(R.mipmap.ic_play);
                }
            }
        });
        // Registered during view setup because the Activity Result API requires registration
        // before the activity reaches the started state.
        final ActivityResultLauncher<Intent> speedLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public final void onActivityResult(ActivityResult result) {
                        // A missing extra keeps the current speed.
                        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                            Intent data = result.getData();
                            // The new value affects the next scheduled tick and the export; a tick
                            // already queued keeps its old delay.
                            speed = data.getLongExtra("Speed", speed);
                        }
                    }
                });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_speed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes the current speed so the speed screen opens with it and returns it
                // unchanged if no drag happens.
                speedLauncher.launch(ToGifSpeedActivity.launcher.createIntent(activityContext, adapter.getMediaList(), speed));
            }
        });
        showBanner((FrameLayout) findViewCached(ViewIds.fl_banner));
    }

    @Override
    protected void onProceed() {
        // Calls the base class first, then posts the work, so the progress dialog and thread start
        // on a later pass of the UI queue.
        super.onProceed();
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).post(new Runnable() {
            @Override
            public final void run() {
                showProgress("正在导出");
                // The kotlin.concurrent.thread arguments mean: start now, non-daemon, default
                // class loader, no name, and priority -1, which leaves the priority unset.
                ThreadsKt.thread(true, false, null, null, -1, new ExportAction());
            }

            // Encodes the pictures into a GIF off the main thread and reports the result on it.
            final class ExportAction implements Function0<Unit> {

                public final void exportGif() {
                    // The first picture's width and height set the size for every frame of the
                    // GIF.
                    MediaModel mediaModel = adapter.getMediaList().get(0);
                    final String gifPath = GifExporter.export(adapter.getMediaList(), (int) speed, mediaModel.getWidth(), mediaModel.getHeight());
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            dismissProgressDialog();
                            // A null or empty path counts as failure. The progress dialog is
                            // dismissed first in both outcomes, and a failure leaves the screen
                            // open.
                            if (gifPath == null || gifPath.length() == 0) {
                                showFailToast((QMUITopBarLayout) findViewCached(ViewIds.topbar), "导出失败，请检查图片是否异常");
                                return;
                            }
                            MediaLoader.saveFile(ToGifActivity.this, gifPath);
                            // The screen closes only after the file has been saved.
                            Toast.makeText(ToGifActivity.this, "导出成功~", Toast.LENGTH_SHORT).show();
                            ToGifActivity.this.finish();
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    exportGif();
                    return Unit.INSTANCE;
                }
            }
        });
    }

    /**
     * Each id calls findViewById only once. A null result is stored but looks the same as a miss,
     * so it is searched again on the next call.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(i, findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onMediaClick(MediaModel mediaModel) {
        // A tap shows that picture but resets the index to 0. After tapping picture 3, the next
        // tick shows picture 1, not picture 4.
        playPosition = 0;
        Glide.with(activityContext)
                .load(mediaModel.getPath())
                .into(((ImageView) findViewCached(ViewIds.iv_gif)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses performClick rather than setSelected, so the listener also removes the pending tick
        // and restores the play icon.
        if (((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).isSelected()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.qib_play)).performClick();
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * A null context does nothing. The list goes in under "Picture", the key initViews reads.
         */
        public final void start(Context context, ArrayList<MediaModel> picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, ToGifActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }
}
