/*
 * Sells VIP through BillingService. When the purchase reports success, it marks the user as VIP in
 * UserManager, posts a UserEvent and closes.
 */
package com.im.conver.loginAndVip.ui;

import android.widget.Toast;

import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.activity.PrivacyActivity;
import com.im.conver.base.BaseActivity;
import com.im.conver.loginAndVip.model.UserEvent;
import com.im.conver.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;

import service.BillingService;

/**
 * 开通VIP: the offer, the buy button and the purchase notice.
 */
public class VipActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(ViewIds.top_bar);
        topBar.setTitle("开通VIP");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(ViewIds.tv_buy).setOnClickListener(v -> {
            // A false result keeps the screen open with a toast and changes nothing.
            if (!BillingService.purchaseVip()) {
                showFailToast(v, "支付未完成");
                return;
            }
            // Set before the post so subscribers see the new state.
            UserManager.getInstance().setVip(true);
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "开通成功", Toast.LENGTH_SHORT).show();
            finish();
        });
        // Opens PrivacyActivity, passing the value 2.
        findViewById(ViewIds.tv_notice).setOnClickListener(v -> PrivacyActivity.launcher.launch(this, 2));
    }
}
