/*
 * Lets the user pick a JPEG quality for one picture and save a compressed copy. Starter launches
 * it with the picture under the "Picture" extra. initViews reads the extra back, shows the image
 * with Glide, sets up the seek bar and a banner, and wires the save button to requireAdOrProceed.
 * When onProceed runs, it shows a blocking progress dialog and compresses on a worker thread using
 * the seek bar's left value. It then returns to the main thread to report the result.
 */
package com.im.conver.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.im.conver.App;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.util.AdSdkUtils;
import com.im.conver.util.ImageSaveUtils;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class CompressActivity extends AdActivity {
   /**
    * Path or URL from the "Picture" extra; it is empty when the extra is missing, and then the
    * screen closes at once.
    */
   private String picture;
   /**
    * 启动器
    */
   public static final CompressActivity.Starter starter = new CompressActivity.Starter();
   private HashMap viewCache;

   @Override
   protected int getLayoutId() {
      return R.layout.activity_compress;
   }

   @Override
   protected void initViews() {
      String pictureExtra = this.getIntent().getStringExtra("Picture");
      if (pictureExtra == null) {
         pictureExtra = "";
      }

      this.picture = pictureExtra;

      if (pictureExtra.length() == 0) {
         // Nothing else is set up on this branch, so a closing screen gets no listeners and no
         // banner.
         this.finish();
      } else {
         ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).setTitle("图片压缩");
         ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               CompressActivity.this.finish();
            }
         });
         ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).addRightTextButton("保存", R.id.top_bar_right_text)
                 .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // Save goes through requireAdOrProceed() rather than calling onProceed() directly.
               CompressActivity.this.requireAdOrProceed();
            }
         });
         RequestManager requestManager = Glide.with(this.activityContext);
         requestManager.load(this.picture).into((PhotoView)this.getView(ViewIds.photo_view));
         RangeSeekBar seekBar = (RangeSeekBar)this.getView(ViewIds.rsb_compress);
         // Pattern "0" shows the thumb value as a whole number without decimals.
         seekBar.setIndicatorTextDecimalFormat("0");
         FrameLayout adContainer = (FrameLayout)this.getView(ViewIds.ad_container);
         this.showBanner(adContainer);
      }
   }

   @Override
   protected void onProceed() {
      ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).post(new Runnable() {
         @Override
         public final void run() {
            CompressActivity.this.showProgressNotCancelable("正在保存");
            // Compress and save on a background thread.
            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  App context = App.getContext();
                  // Builds saveDir + "/" + generated name + ".jpg"; the extension matches the JPEG
                  // format chosen next.
                  String savePath = context.getSaveDir() + "/" + AdSdkUtils.generateFileName() + ".jpg";
                  Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                  RangeSeekBar seekBar = (RangeSeekBar)CompressActivity.this.getView(ViewIds.rsb_compress);
                  // Passes 1.0F, JPEG and the left thumb value of rsb_compress as the compression
                  // setting; a null result is treated below as a failed save.
                  final String saved = ImageSaveUtils.saveCompressed(picture, 1.0F, format, seekBar.getProgressLeft(), savePath);
                  // Dismissing the dialog, the toast and finish() all touch the UI, so they run
                  // back on the main thread. A failed save keeps the screen open.
                  CompressActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public final void run() {
                        CompressActivity.this.dismissProgressDialog();
                        if (saved == null) {
                           CompressActivity.this.showFailToast(CompressActivity.this.getView(ViewIds.top_bar), "保存失败");
                           return;
                        }
                        Toast.makeText(CompressActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                        CompressActivity.this.finish();
                     }
                  });
                  return Unit.INSTANCE;
               }
            });
         }
      });
   }

   // Looks up a view by id once and caches it.
   public View getView(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   public static final class Starter {
      public final void start(Context context, String picture) {
         // A null context is ignored and no screen is started.
         if (context != null) {
            // The key "Picture" must match the one initViews reads, or the new screen finishes
            // right after starting.
            AnkoInternals.internalStartActivity(context, CompressActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
         }
      }

      private Starter() {
      }
   }
}
