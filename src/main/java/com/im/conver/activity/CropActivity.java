/*
 * Lets the user crop one picture with free or fixed-ratio frames and save the result. Starter
 * passes the picture under "Picture". initViews reads it, sets the top bar, fills a horizontal
 * list of crop presets, and posts loadPicture to the picture frame so the bitmap is fitted once
 * the frame has a size. Choosing a preset changes CropImageView's ratio settings. The save button
 * goes through requireAdOrProceed; onProceed crops and saves on a worker thread, reports back on
 * the main thread, and closes the screen only on success.
 */
package com.im.conver.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdActivity;
import com.im.conver.util.ImageSaveUtils;
import com.im.conver.view.crop.CropImageView;
import com.im.conver.view.crop.adapter.CropAdapter;
import com.im.conver.view.crop.model.CropModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class CropActivity extends AdActivity {
   /**
    * Path or URL from the "Picture" extra; an empty value makes initViews finish the screen.
    */
   private String picture;
   public static final CropActivity.Starter starter = new CropActivity.Starter();
   private HashMap viewCache;

   /**
    * Decodes the picture as a Bitmap with Glide behind a non-cancelable progress dialog; success
    * and failure both dismiss the dialog.
    */
   private final void loadPicture() {
      this.showProgressNotCancelable("");
      RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
      requestBuilder.load(this.picture);
      requestBuilder.into(new CustomTarget<Bitmap>() {
         @Override
         public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            CropActivity.this.dismissProgressDialog();
            // Width over height; for a 2000x1000 bitmap the ratio is 2.0.
            float ratio = (float)resource.getWidth() / (float)resource.getHeight();
            CropImageView cropImage = (CropImageView)CropActivity.this.getView(ViewIds.crop_image);
            ViewGroup.LayoutParams layoutParams = cropImage.getLayoutParams();
            // Fit the crop view inside the picture frame, keeping the bitmap's aspect ratio.
            if (ratio > (float)((FrameLayout)CropActivity.this.getView(ViewIds.fl_picture)).getWidth() / (float)((FrameLayout)CropActivity.this.getView(ViewIds.fl_picture)).getHeight()) {
               layoutParams.width = ((FrameLayout)CropActivity.this.getView(ViewIds.fl_picture)).getWidth();
               // The int cast drops the fraction, so the view can be up to one pixel short of the
               // exact ratio.
               layoutParams.height = (int)((float)((FrameLayout)CropActivity.this.getView(ViewIds.fl_picture)).getWidth() / ratio);
            } else {
               layoutParams.width = (int)((float)((FrameLayout)CropActivity.this.getView(ViewIds.fl_picture)).getHeight() * ratio);
               layoutParams.height = ((FrameLayout)CropActivity.this.getView(ViewIds.fl_picture)).getHeight();
            }

            cropImage = (CropImageView)CropActivity.this.getView(ViewIds.crop_image);
            cropImage.setLayoutParams(layoutParams);
            cropImage = (CropImageView)CropActivity.this.getView(ViewIds.crop_image);
            // The crop view gets the full decoded bitmap; only its layout size was scaled to the
            // frame.
            cropImage.setImageBitmap(resource);
         }

         @Override
         public void onLoadCleared(Drawable placeholder) {
         }

         @Override
         public void onLoadFailed(Drawable errorDrawable) {
            // Reports the failure with a toast on the top bar and leaves the screen open with no
            // image in the crop view.
            super.onLoadFailed(errorDrawable);
            CropActivity.this.dismissProgressDialog();
            CropActivity.this.showFailToast(CropActivity.this.getView(ViewIds.top_bar), "图片错误");
         }
      });
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_crop;
   }

   @Override
   protected void initViews() {
      String pictureExtra = this.getIntent().getStringExtra("Picture");
      if (pictureExtra == null) {
         pictureExtra = "";
      }

      this.picture = pictureExtra;

      // A missing extra was turned into "", so both a missing and an empty picture close the
      // screen here.
      if (pictureExtra.length() == 0) {
         this.finish();
      } else {
         ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).setTitle("图片裁剪");
         ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               CropActivity.this.finish();
            }
         });
         ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).addRightTextButton("保存",
                 R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               CropActivity.this.requireAdOrProceed();
            }
         });
         RecyclerView recyclerView = (RecyclerView)this.getView(ViewIds.recycler_crop);
         // Presets scroll horizontally in a single row.
         recyclerView.setLayoutManager(new LinearLayoutManager(this.activityContext,
                 LinearLayoutManager.HORIZONTAL, false));
         recyclerView = (RecyclerView)this.getView(ViewIds.recycler_crop);
         // Unchecked presets use gray #939393 and the selected one uses the primary color; the
         // listener receives the clicked CropModel.
         recyclerView.setAdapter(new CropAdapter()
                 .setDefaultColor(Color.parseColor("#939393"))
                 .setCheckColor(ContextCompat.getColor(this.activityContext, R.color.colorPrimary))
                 .setListener(new CropAdapter.Listener() {
            @Override
            public final void onItemClick(CropModel it) {
               CropImageView cropImage = (CropImageView)CropActivity.this.getView(ViewIds.crop_image);
               // Set on every click, so picking a free preset turns the lock off. The X:Y ratio is
               // only applied for fixed presets, for example 16 and 9 for a 16:9 frame.
               cropImage.setFixedAspectRatio(it.isFixAspectRatio());
               if (it.isFixAspectRatio()) {
                  cropImage = (CropImageView)CropActivity.this.getView(ViewIds.crop_image);
                  int aspectRatioX = it.getAspectRatioX();
                  int aspectRatioY = it.getAspectRatioY();
                  cropImage.setAspectRatio(aspectRatioX, aspectRatioY);
               }

            }
         }));
         ((FrameLayout)this.getView(ViewIds.fl_picture)).post(new Runnable() {
            @Override
            public final void run() {
               CropActivity.this.loadPicture();
            }
         });
         FrameLayout adContainer = (FrameLayout)this.getView(ViewIds.ad_container);
         this.showBanner(adContainer);
      }
   }

   @Override
   protected void onProceed() {
      // The parent onProceed runs first; the save is then queued on the top bar's main-thread
      // handler.
      super.onProceed();
      ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).post(new Runnable() {
         @Override
         public final void run() {
            CropActivity.this.showProgressNotCancelable("正在保存");
            // Crop and save on a background thread.
            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  // Crops the current frame selection and hands the bitmap, with the activity
                  // context, to saveCropped; null means the save failed.
                  final String saved = ImageSaveUtils.saveCropped(CropActivity.this.activityContext,
                          ((CropImageView)CropActivity.this.getView(ViewIds.crop_image)).getCroppedImage());
                  CropActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public final void run() {
                        CropActivity.this.dismissProgressDialog();
                        // A failed save keeps the screen open.
                        if (saved == null) {
                           CropActivity.this.showFailToast(CropActivity.this.getView(ViewIds.top_bar), "保存失败");
                           return;
                        }
                        Toast.makeText(CropActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                        CropActivity.this.finish();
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
         // A null context is ignored and nothing starts.
         if (context != null) {
            // The "Picture" key must match the one initViews reads.
            AnkoInternals.internalStartActivity(context, CropActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
         }
      }

      private Starter() {
      }
   }
}
