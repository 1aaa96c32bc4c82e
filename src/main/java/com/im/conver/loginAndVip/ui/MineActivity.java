/*
 * Shows the user's own screen: a top bar with a back button, a name label, a VIP image and a list
 * of setting rows. initViews wires the clicks and builds an IconAdapter, and the item listener
 * picks its action by row position, so the icon list order and the switch cases must match.
 * refreshUserName fills the name label at start and again whenever a UserEvent arrives through
 * EventBus. The label and the VIP image both check UserManager and send logged-out users to
 * RegisterActivity. Views are looked up through findCachedView, which keeps them in a lazily
 * created map.
 */
package com.im.conver.loginAndVip.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.im.conver.R;
import com.im.conver.ViewIds;
import com.im.conver.ad.AdSdkHelper;
import com.im.conver.activity.AboutUsActivity;
import com.im.conver.activity.FeedbackActivity;
import com.im.conver.activity.PrivacyActivity;
import com.im.conver.adapter.IconAdapter;
import com.im.conver.base.BaseActivity;
import com.im.conver.util.UserManager;
import com.im.conver.loginAndVip.model.User;
import com.im.conver.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */
public final class MineActivity extends BaseActivity {

    /**
     * Maps a view id to its View; it stays null until the first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * A logged-in user goes to UserActivity; otherwise RegisterActivity starts with false, where
     * navigateToVip passes true.
     */
    private final void navigateToUser() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, UserActivity.class, new Pair[0]);
        } else {
            RegisterActivity.start(this.activityContext, false);
        }
    }

    private final void navigateToVip() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
        } else {
            RegisterActivity.start(this.activityContext, true);
        }
    }

    /**
     * Login type "1" shows the username and any other type shows the nick name; when logged out,
     * the label shows the login/register prompt.
     */
    private final void refreshUserName() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            User user = userManager.getUser();
            if ("1".equals(user.getLoginType())) {
                TextView textView = (TextView) findCachedView(ViewIds.tv_personal);
                textView.setText(user.getUsername());
                return;
            }
            TextView textView2 = (TextView) findCachedView(ViewIds.tv_personal);
            textView2.setText(user.getNickName());
            return;
        }
        TextView textView3 = (TextView) findCachedView(ViewIds.tv_personal);
        textView3.setText("登录/注册");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_mine;
    }

    @Override
    protected void initViews() {
        // Needed so that doEventMessage receives UserEvent posts and the name label stays current.
        registerEventBus();
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.this.finish();
            }
        });
        refreshUserName();
        ((TextView) findCachedView(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.this.navigateToUser();
            }
        });
        ((ImageView) findCachedView(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.this.navigateToVip();
            }
        });

        // The list order fixes the positions: 0 personal, 1 feedback, 2 about us, 3 privacy
        // policy, 4 user agreement. Reordering rows means changing the switch below to match.
        ArrayList<Integer> iconList = CollectionsKt.arrayListOf(R.mipmap.login_mine_personal, R.mipmap.icon_set_feedback,
                R.mipmap.icon_set_about_us, R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_user_agreement);
        // The sixth row, position 5, starts with the icon for the current ad notice state.
        iconList.add(AdSdkHelper.isAdNoticeOpen() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
        final IconAdapter adapter = new IconAdapter(iconList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapterView, View view, int position) {
                int noticeOpenIcon = R.mipmap.icon_set_notice_open;
                int noticeCloseIcon = R.mipmap.icon_set_notice_close;
                switch (position) {
                    case 0:
                        MineActivity.this.navigateToUser();
                        return;
                    case 1:
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                        return;
                    case 2:
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                        return;
                    case 3:
                        // Positions 3 and 4 use the same launcher and are told apart only by the
                        // argument, 0 or 1.
                        PrivacyActivity.launcher.launch(MineActivity.this.activityContext, 0);
                        return;
                    case 4:
                        PrivacyActivity.launcher.launch(MineActivity.this.activityContext, 1);
                        return;
                    case 5:
                        // Toggle personalized recommendations and swap the item's icon
                        if (AdSdkHelper.isAdNoticeOpen()) {
                            // The state is read from AdSdkHelper on each click, not from the
                            // adapter. For example, if it is open, this branch shows the closed
                            // icon and stores false, so the next click takes the path below.
                            adapter.updateItemIcon(position, noticeCloseIcon);
                            AdSdkHelper.setAdNoticeOpen(false);
                            Toast.makeText(MineActivity.this, "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        adapter.updateItemIcon(position, noticeOpenIcon);
                        AdSdkHelper.setAdNoticeOpen(true);
                        Toast.makeText(MineActivity.this, "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                        return;
                    // Any position past 5 does nothing.
                    default:
                        return;
                }
            }
        });
        // The same view is fetched twice, and the second lookup comes from viewCache.
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activityContext));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(ViewIds.recycler_mine);
        recyclerView2.setAdapter(adapter);
    }

    /**
     * Runs on the main thread because refreshUserName writes to a TextView; any UserEvent triggers
     * a refresh, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent userEvent) {
        refreshUserName();
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls return the
     * stored view. If the lookup returns null, a null is stored and get yields null again, so the
     * next call searches again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
