/*
 * Shows the feedback screen. The top bar gets a title and a back button that finishes the
 * activity. The submit text view shows a thanks toast and finishes the activity too. Views come
 * from getView, which caches each findViewById result in a map created on first use.
 */
package com.im.conver.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
   /**
    * Maps view ids to views that were found once; getView builds it lazily.
    */
   private HashMap viewCache;

   @Override
   protected int getLayoutId() {
      return R.layout.activity_feedback;
   }

   @Override
   protected void initViews() {
      ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).setTitle("给点建议");
      ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).addLeftBackImageButton()
              .setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            FeedbackActivity.this.finish();
         }
      });
      TextView submitView = (TextView)this.getView(ViewIds.tv_submit);
      // Tapping submit shows the toast and closes the screen in one step.
      submitView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // A long toast, so the thanks stays visible after finish().
            Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
            FeedbackActivity.this.finish();
         }
      });
   }

   // Looks up a view by id once and caches it.
   public View getView(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(viewId);
      // A null lookup is cached as null and searched again on the next call.
      if (view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }
}
