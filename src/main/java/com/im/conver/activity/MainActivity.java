/*
 * Main tool screen. Nine tool buttons share one media picker launcher, each with its own request
 * code, and one result callback sends the picked items to the tool activity for that code. Another
 * button opens MineActivity. When vipMode is off, the screen also preloads a full-screen video,
 * shows a banner and calls showResumeAd. Views are found through findCachedView, which keeps each
 * lookup in a map.
 */
package com.im.conver.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.ad.AdConfig;
import com.im.conver.ad.AdManager;
import com.im.conver.R;
import com.im.conver.entity.PickerMediaResult;
import com.im.conver.loginAndVip.ui.MineActivity;
import com.im.conver.view.PickerMediaContract;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class MainActivity extends AdActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {

        // Applies the fade-in and fade-out transition as this screen opens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setupButtons();
        setupBanner();

    }

    private final void setupButtons() {
        (((QMUIAlphaImageButton) this.findCachedView(ViewIds.mineButton))).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Starts MineActivity with no extras.
                AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
            }
         });
            // One launcher serves every tool button. The request code that each listener sets is
            // the only thing that tells the callback which tool to open.
            final ActivityResultLauncher launcher = this.registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResult>() {
            public final void onActivityResult(PickerMediaResult it) {
                // Results where isPicker is false, such as a cancelled pick, are ignored.
                if (it.isPicker()) {

                    // Codes 1, 6, 8 and 9 receive the whole result list. Codes 2, 3, 4, 5 and 7
                    // receive only the first item's path, so those branches need at least one
                    // result. Unknown codes do nothing.
                    switch(it.getRequestCode()) {
                    case 1:
                        PdfActivity.launcher.launch(activityContext, it.getResultData());
                        break;
                    case 2:
                        TransformActivity.launcher.start(activityContext, it.getResultData().get(0).getPath());
                        break;
                    case 3:
                        CompressActivity.starter.start(activityContext, it.getResultData().get(0).getPath());
                        break;
                    case 4:
                        MosaicActivity.launcher.launch(activityContext, it.getResultData().get(0).getPath());
                        break;
                    case 5:
                        BrushActivity.Companion.start(activityContext, it.getResultData().get(0).getPath());
                        break;
                    case 6:
                        SplicingActivity.starter.start(activityContext, it.getResultData());
                        break;
                    case 7:
                        CropActivity.starter.start(activityContext, it.getResultData().get(0).getPath());
                        break;
                    case 8:
                        ToVideoActivity.Companion.start(activityContext, it.getResultData());
                        break;
                    case 9:
                        ToGifActivity.launcher.start(activityContext, it.getResultData());
                        break;
                    default:
                        break;
                    }
                }

            }
        });
          ((QMUIAlphaImageButton) this.findCachedView(ViewIds.pdfButton)).setOnClickListener(new PdfClickListener(launcher));
          ((QMUIAlphaImageButton) this.findCachedView(ViewIds.transformButton)).setOnClickListener(new TransformClickListener(launcher));
          ((QMUIAlphaImageButton) this.findCachedView(ViewIds.compressButton)).setOnClickListener(new CompressClickListener(launcher));
         ((QMUIAlphaImageButton)this.findCachedView(ViewIds.mosaicButton)).setOnClickListener(new MosaicClickListener(launcher));
        
         ((QMUIAlphaImageButton)this.findCachedView(ViewIds.brushButton)).setOnClickListener(new BrushClickListener(launcher));
         ((QMUIAlphaImageButton)this.findCachedView(ViewIds.splicingButton)).setOnClickListener(new SplicingClickListener(launcher));
        
         ((QMUIAlphaImageButton)this.findCachedView(ViewIds.cropButton)).setOnClickListener(new CropClickListener(launcher));
        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.toVideoButton)).setOnClickListener(new ToVideoClickListener(launcher));
        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.toGifButton)).setOnClickListener(new MediaToGifClickListener(launcher));
    }

    private final void setupBanner() {
        // In vipMode no banner, full-screen video or resume ad is set up.
        if (AdConfig.vipMode) {
            return;
        }
        AdManager adManager = AdManager.getInstance();

        // The manager is given this activity before loading, so the banner and video are tied to
        // this screen.
        adManager.withActivity(this);
        adManager.loadFullVideo(false);
        adManager.showBannerAd((FrameLayout)this.findCachedView(ViewIds.bannerContainer));
        this.showResumeAd();
    }

    /**
     * Created on first use and keyed by boxed view id.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view when one is stored. Otherwise it calls findViewById and stores the
     * result. A missing id stores null, and because get then returns null, that id is looked up
     * again on every call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        if ((view = (View)this.viewCache.get(i)) == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }




}
