/*
 * Shows UserManager's current user and logs out on request, posting a UserEvent after the logout.
 */
package com.im.conver.loginAndVip.ui;

import android.widget.TextView;

import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.base.BaseActivity;
import com.im.conver.loginAndVip.model.User;
import com.im.conver.loginAndVip.model.UserEvent;
import com.im.conver.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人信息: the logged-in user's name and VIP state, and logging out.
 */
public class UserActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(ViewIds.top_bar);
        topBar.setTitle("个人信息");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // Read once when the screen is built; a later VIP change does not update these texts.
        User user = UserManager.getInstance().getUser();
        // With nobody logged in, the screen closes before any text is set.
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(ViewIds.tv_user_name)).setText("用户名：" + user.getUsername());
        ((TextView) findViewById(ViewIds.tv_vip_state)).setText(user.isVip() ? "VIP会员" : "普通用户");
        findViewById(ViewIds.tv_logout).setOnClickListener(v -> {
            // Logout comes before the post, so subscribers see the state after logout.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            finish();
        });
    }
}
