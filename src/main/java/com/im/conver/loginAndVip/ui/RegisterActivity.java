/*
 * Signs the user in with a name and password through SignInService, records the user in
 * UserManager and posts a UserEvent for subscribers. When the screen was started with toVip set,
 * it opens VipActivity before closing.
 */
package com.im.conver.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.base.BaseActivity;
import com.im.conver.loginAndVip.model.User;
import com.im.conver.loginAndVip.model.UserEvent;
import com.im.conver.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;

import service.SignInService;

/**
 * 登录/注册: name and password; with "toVip" the VIP page opens after a login.
 */
public class RegisterActivity extends BaseActivity {

    private static final String EXTRA_TO_VIP = "toVip";

    /**
     * The extra defaults to false when absent, so other intents to this screen never open the VIP
     * page.
     */
    public static void start(Context context, boolean toVip) {
        context.startActivity(new Intent(context, RegisterActivity.class).putExtra(EXTRA_TO_VIP, toVip));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(ViewIds.top_bar);
        topBar.setTitle("登录/注册");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(ViewIds.tv_login).setOnClickListener(v -> {
            // Only the name is trimmed; spaces in the password count.
            String name = ((EditText) findViewById(ViewIds.et_username)).getText().toString().trim();
            String password = ((EditText) findViewById(ViewIds.et_password)).getText().toString();
            if (name.isEmpty() || password.isEmpty()) {
                showFailToast(v, "请输入用户名和密码");
                return;
            }
            // Called directly from the click handler, so it runs on the main thread.
            if (!SignInService.signIn(name, password)) {
                showFailToast(v, "登录失败");
                return;
            }
            // Login type "1", with the name used as both username and nickname.
            UserManager.getInstance().login(new User("1", name, name));
            // Posted after login so subscribers find the new user in UserManager.
            EventBus.getDefault().post(new UserEvent());
            if (getIntent().getBooleanExtra(EXTRA_TO_VIP, false)) {
                startActivity(new Intent(this, VipActivity.class));
            }
            finish();
        });
    }
}
