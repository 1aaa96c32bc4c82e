package com.im.conver.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.ad.AdConfig;
import com.im.conver.ad.AdManager;
import com.im.conver.R;
import com.im.conver.entity.MediaModel;
import com.im.conver.entity.PickerMediaResult;
import com.im.conver.loginAndVip.ui.MineActivity;
import com.im.conver.view.PickerMediaContract;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * Home screen: each tool button opens the media picker, and the picker result opens that tool's
 * screen.
 */
public final class MainActivity extends AdActivity {

    /**
     * Supplies activityContext to the result callback when it starts the tool screens.
     */
    public static final Context getAppContext(MainActivity activity) {
        return activity.activityContext;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {

        // Fades in as the launcher finishes with no exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setupButtons();
        setupBanner();

    }

    private final void setupButtons() {
        (((QMUIAlphaImageButton) this.findCachedView(ViewIds.mineButton))).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
            }
         });
            // One launcher serves every button; the request code in the picker parameters selects
            // the tool screen. Registration must happen before the activity reaches STARTED.
            final ActivityResultLauncher launcher = this.registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResult>() {
            public final void onActivityResult(PickerMediaResult it) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // A cancelled or empty pick does nothing.
                if (it.isPicker()) {

                    // Codes 1, 6, 8 and 9 take the whole selection; the others use only the first
                    // item's path, so they expect at least one item.
                    switch(it.getRequestCode()) {
                    case 1:
                        PdfActivity.PdfLauncher launcher = PdfActivity.launcher;
                        Context pdfContext = MainActivity.getAppContext(MainActivity.this);

                        Intrinsics.checkNotNullExpressionValue(it.getResultData(), "it.resultData");
                        launcher.launch(pdfContext, it.getResultData());
                        break;
                    case 2:
                        TransformActivity.Launcher transformLauncher = TransformActivity.launcher;
                        Context transformContext = MainActivity.getAppContext(MainActivity.this);
                        Object transformItem = it.getResultData().get(0);
                        Intrinsics.checkNotNullExpressionValue(transformItem, "it.resultData[0]");
                        String transformPath = ((MediaModel)transformItem).getPath();
                        Intrinsics.checkNotNullExpressionValue(transformPath, "it.resultData[0].path");
                        transformLauncher.start(transformContext, transformPath);
                        break;
                    case 3:
                        CompressActivity.Starter compressStarter = CompressActivity.starter;
                        Context compressContext = MainActivity.getAppContext(MainActivity.this);
                        Object compressItem = it.getResultData().get(0);
                        Intrinsics.checkNotNullExpressionValue(compressItem, "it.resultData[0]");
                        String compressPath = ((MediaModel)compressItem).getPath();
                        Intrinsics.checkNotNullExpressionValue(compressPath, "it.resultData[0].path");
                        compressStarter.start(compressContext, compressPath);
                        break;
                    case 4:
                        MosaicActivity.MosaicLauncher mosaicLauncher = MosaicActivity.launcher;
                        Context mosaicContext = MainActivity.getAppContext(MainActivity.this);
                        Object mosaicItem = it.getResultData().get(0);
                        Intrinsics.checkNotNullExpressionValue(mosaicItem, "it.resultData[0]");
                        String mosaicPath = ((MediaModel)mosaicItem).getPath();
                        Intrinsics.checkNotNullExpressionValue(mosaicPath, "it.resultData[0].path");
                        mosaicLauncher.launch(mosaicContext, mosaicPath);
                        break;
                    case 5:
                        BrushActivity.Companion brushCompanion = BrushActivity.Companion;
                        Context brushContext = MainActivity.getAppContext(MainActivity.this);
                        Object brushItem = it.getResultData().get(0);
                        Intrinsics.checkNotNullExpressionValue(brushItem, "it.resultData[0]");
                        String brushPath = ((MediaModel)brushItem).getPath();
                        Intrinsics.checkNotNullExpressionValue(brushPath, "it.resultData[0].path");
                        brushCompanion.start(brushContext, brushPath);
                        break;
                    case 6:
                        SplicingActivity.SplicingStarter splicingStarter = SplicingActivity.starter;
                        Context splicingContext = MainActivity.getAppContext(MainActivity.this);
                        Intrinsics.checkNotNullExpressionValue(it.getResultData(), "it.resultData");
                        splicingStarter.start(splicingContext, it.getResultData());
                        break;
                    case 7:
                        CropActivity.Starter cropStarter = CropActivity.starter;
                        Context cropContext = MainActivity.getAppContext(MainActivity.this);
                        Object cropItem = it.getResultData().get(0);
                        Intrinsics.checkNotNullExpressionValue(cropItem, "it.resultData[0]");
                        String cropPath = ((MediaModel)cropItem).getPath();
                        Intrinsics.checkNotNullExpressionValue(cropPath, "it.resultData[0].path");
                        cropStarter.start(cropContext, cropPath);
                        break;
                    case 8:
                        ToVideoActivity.Companion toVideoCompanion = ToVideoActivity.Companion;
                        Context toVideoContext = MainActivity.getAppContext(MainActivity.this);
                        Intrinsics.checkNotNullExpressionValue(it.getResultData(), "it.resultData");
                        toVideoCompanion.start(toVideoContext, it.getResultData());
                        break;
                    case 9:
                        ToGifActivity.Launcher toGifLauncher = ToGifActivity.Companion;
                        Context toGifContext = MainActivity.getAppContext(MainActivity.this);
                        Intrinsics.checkNotNullExpressionValue(it.getResultData(), "it.resultData");
                        toGifLauncher.start(toGifContext, it.getResultData());
                        break;
                    default:
                        break;
                    }
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResul…}\n            }\n        }");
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

    /**
     * In vipMode no full-screen video, banner or resume ad is set up.
     */
    private final void setupBanner() {
        if (AdConfig.vipMode) {
            return;
        }
        AdManager adManager = AdManager.getInstance();

        adManager.withActivity(this);
        adManager.loadFullVideo(false);
        AdManager adManager2 = AdManager.getInstance();

        adManager2.withActivity(this);
        adManager2.showBannerAd((FrameLayout)this.findCachedView(ViewIds.bannerContainer));
        this.showResumeAd();
    }

    private HashMap viewCache;

    /**
     * Caches views by id. A null lookup is also stored, but reads as a miss, so that id is looked
     * up again each call.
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
