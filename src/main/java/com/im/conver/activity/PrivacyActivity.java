/*
 * Shows one of three bundled HTML pages in a web view, chosen by the integer "type" extra. Type 0
 * and type 2 each pick their own page and title, and any other value picks the third. When a page
 * finishes loading, JavaScript calls fill in the company name, the app name and a contact value
 * from AppConfig. Type 2 also gets a fixed content line and the same contact value again.
 */
package com.im.conver.activity;

import android.content.Context;
import android.view.View;

import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.base.BaseActivity;
import com.im.conver.util.AppConfig;
import com.im.conver.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 隐私政策界面
 */
public final class PrivacyActivity extends BaseActivity {

    /**
     * Shared launcher instance; the private constructor of PrivacyLauncher makes this the only
     * one.
     */
    public static final PrivacyLauncher launcher = new PrivacyLauncher();

    private HashMap<Integer, View> viewCache;

    /**
     * Static shortcut that passes the type straight to launcher.
     */
    public static void open(Context context, int type) {
        launcher.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        // The extra defaults to 0 when it is absent, which selects the first page.
        int type = getIntent().getIntExtra("type", 0);
        ((ProgressWebView) getCachedView(ViewIds.web_view)).setOnPageFinishedListener(() -> {
            ((ProgressWebView) getCachedView(ViewIds.web_view)).evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", value -> {

            });
            ((ProgressWebView) getCachedView(ViewIds.web_view)).evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", value -> {

            });
            ((ProgressWebView) getCachedView(ViewIds.web_view)).evaluateJavascript("setQQ('" + AppConfig.qq + "')", value -> {

            });
            // These two calls are sent only for the type 2 page. Like the calls above, their
            // callbacks ignore the returned value.
            if (type == 2) {
                ((ProgressWebView) getCachedView(ViewIds.web_view)).evaluateJavascript("setVipContent('" + "图片格式转换，图片转PDF，图片处理工具，无广告打扰" + "')", value -> {

                });
                ((ProgressWebView) getCachedView(ViewIds.web_view)).evaluateJavascript("setqq('" + AppConfig.qq + "')", value -> {

                });
            }
        });
        // Any type other than 0 or 2, for example 1, falls through to the last branch.
        if (type == 0) {
            ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).setTitle("隐私政策");
            ((ProgressWebView) getCachedView(ViewIds.web_view)).loadUrl("file:///android_asset/privacy_policy.html");
        } else if (type == 2) {
            ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).setTitle("购买须知");
            ((ProgressWebView) getCachedView(ViewIds.web_view)).loadUrl("file:///android_asset/vip.html");
        } else {
            ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).setTitle("用户协议");
            ((ProgressWebView) getCachedView(ViewIds.web_view)).loadUrl("file:///android_asset/user_agreement.html");
        }
    }

    /**
     * Finds a view once and remembers it by id; a stored null simply leads to another findViewById
     * on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class PrivacyLauncher {
        private PrivacyLauncher() {
        }

        /**
         * Puts the type under the "type" extra that initViews reads; a null context returns
         * without starting anything.
         */
        public void launch(Context context, int type) {
            if (context == null) return;
            AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
        }
    }
}
