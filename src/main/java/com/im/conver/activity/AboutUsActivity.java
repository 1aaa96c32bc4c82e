/*
 * Shows a fixed about screen. The top bar gets a title and a back button that calls onBackPressed.
 * Three text views then receive the version label, the customer-service QQ from AppConfig and the
 * working-hours note. All view access goes through getView, which memoizes findViewById per id.
 */
package com.im.conver.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.base.BaseActivity;
import com.im.conver.util.AppConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
  /**
   * Created on the first getView call; maps a view id to the view found for it.
   */
  private HashMap viewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_about_us;
  }

  @Override
  @SuppressLint({"SetTextI18n"})
  protected void initViews() {
    ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).setTitle("关于我们");
    ((QMUITopBarLayout)this.getView(ViewIds.top_bar)).addLeftBackImageButton()
            .setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        AboutUsActivity.this.onBackPressed();
      }
    });
    TextView textView = (TextView)this.getView(ViewIds.tv_app_version);
    textView.setText("V1.6");
    textView = (TextView)this.getView(ViewIds.tv_customer_service);
    textView.setText("客服QQ: " + AppConfig.customerQq);
    textView = (TextView)this.getView(ViewIds.tv_service_des);
    textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
  }

  // Looks up a view by id once and caches it.
  public View getView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(viewId);
    // A missing id stores null, so later calls treat it as uncached and search again.
    if (view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }
}
