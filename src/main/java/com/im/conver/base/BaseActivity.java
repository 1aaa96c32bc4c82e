/*
 * Base screen for the app's activities. Subclasses supply getLayoutId and initViews, and they may
 * override beforeSetContentView, isImmersiveEnabled and handleOtherActivityResult. It keeps at
 * most one tip dialog and one progress dialog at a time, dismissing the old one before replacing
 * it, and offers opt-in EventBus registration. Activity results with request code 1025 go to
 * handleSystemPermissionBack, and all others go to handleOtherActivityResult.
 */
package com.im.conver.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.im.conver.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Base screen: onCreate sets the status bar, the enter animation, the layout and ButterKnife binding in a
 * fixed order; onDestroy unregisters EventBus and cancels both dialogs.
 */
public abstract class BaseActivity extends QMUIActivity {

    /**
     * 弹窗
     */
    private QMUITipDialog tipDialog, progressDialog;
    /**
     * Both this field and activityContext hold this activity; onCreate sets them before any
     * subclass hook runs.
     */
    protected BaseActivity baseActivity;
    protected Context activityContext;


    /**
     * Runs after the status bar and enter animation are set but before setContentView; it is the
     * place for any step that must come before the layout exists.
     */
    protected void beforeSetContentView() {

    }


    /**
     * 隐藏提示框
     */
    private void dismissTipDialog() {
        // Does nothing when no tip dialog exists or it is already hidden.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 返回布局id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化布局
     */
    protected abstract void initViews();



    /**
     * Chooses whether onCreate makes the status bar translucent or sets its light mode.
     */
    protected boolean isImmersiveEnabled() {
        return true;
    }
    /**
     * Subclasses must call this themselves; the isRegistered check prevents a second registration,
     * which EventBus would reject.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected void showSuccessToast(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(message);
        // Any tip still showing is dismissed before the field is overwritten, so only one tip is
        // on screen; the view's postDelayed hides the new one after 1000 ms.
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(this::dismissTipDialog, 1000);
    }

    /**
     * 显示加载进度对话框
     */
    protected void showProgress(String message) {
        // Any earlier progress dialog is dismissed before its reference is replaced.
        dismissProgressDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        progressDialog = builder.create();
        progressDialog.show();
    }

    protected void showProgressNotCancelable(String message) {
        dismissProgressDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        // create(false) builds a dialog the user cannot cancel, unlike the one from showProgress.
        progressDialog = builder.create(false);
        progressDialog.show();
    }

    /**
     * 展示提示框
     */
    @SuppressWarnings("SameParameterValue")
    protected void showFailToast(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(this::dismissTipDialog, 1000);
    }

    /**
     * 回到系统权限页面
     */
    protected void handleSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    /**
     * 退出Activity动画
     */
    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the back animations and is applied after
        // super.finish().
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }


    /**
     * 回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025) {
            // 如果是app回馈的权限相应结果，TODO 可以自己处理,被当做需返回需求点
            handleSystemPermissionBack();
        } else {
            handleOtherActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isImmersiveEnabled is read once here to choose between a translucent status bar and
        // light status bar mode.
        if (isImmersiveEnabled()) {
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        activityContext = this;
        baseActivity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        beforeSetContentView();


        // The layout must be set before ButterKnife.bind, which looks up views in it, and
        // initViews runs last so the bound fields are ready.
        setContentView(getLayoutId());
        //绑定ButterKnife
        ButterKnife.bind(this);

        initViews();
    }


    @Override
    protected void onDestroy() {
        //反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The dialogs are cancelled after super.onDestroy and their fields set to null, so later
        // dismiss calls find nothing.
        super.onDestroy();
        //清楚弹窗
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    /**
     * Does nothing by default; subclasses override it to handle any request code other than 1025.
     */
    protected void handleOtherActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
