/*
 * Robolectric tests of the account and information screens: the mine page's header and rows,
 * about, feedback, the bundled policy pages, register, the user page and the VIP purchase. Each
 * test builds screens through open and drives them with clicks. It then reads back one of these:
 * the next started intent (through click), a view's text, the latest toast, or the latest dialog
 * through tip. Login state sits in the UserManager singleton and the paid flag is static in
 * BillingService, so both outlive a test. setUp therefore resets the ad statics, calls refresh on
 * the user singleton and clears the paid flag before every test.
 */
package com.im.conver;

import static com.im.conver.ViewIds.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.im.conver.activity.*;
import com.im.conver.ad.AdSdkHelper;
import com.im.conver.adapter.IconAdapter;
import com.im.conver.loginAndVip.model.*;
import com.im.conver.loginAndVip.ui.*;
import com.im.conver.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.InputStream;

import service.BillingService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        TestSupport.resetAds(true);
        users().refresh();
        BillingService.setPaid(false);
    }

    private static UserManager users() {
        return UserManager.getInstance();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. A null
     * intent gives it a default launch intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view: the screen it started, with its extra. */
    private static String click(View view, String extra) {
        view.performClick();
        // getNextStartedActivity hands back the oldest unread start and removes it. The click must
        // therefore be read right away, or an earlier unread start is returned instead.
        Intent next = TestSupport.nextStarted();
        if (next == null) return null;
        // getShortClassName is relative to the package, e.g. ".activity.RegisterActivity"; the
        // greedy regex drops everything up to the last dot, leaving "RegisterActivity".
        String name = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // Bundle.get returns the boxed value, so a boolean extra prints as true or false and an
        // int as its digits: "RegisterActivity true", "PrivacyActivity 0". A key that is not there
        // prints "null".
        return extra == null ? name : name + " " + next.getExtras().get(extra);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the latest tip dialog shows the text. */
    private static boolean tip(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view in the dialog's window whose text contains the
        // string, ignoring case. If no dialog has been shown, getLatestDialog gives null and this
        // throws.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        MineActivity mine = open(MineActivity.class, null);
        // getChildAt(n) equals adapter position n here only because the list was just laid out and
        // never scrolled.
        RecyclerView rows = mine.findViewById(recycler_mine);
        // While logged out, both the header label and the vip icon open register. Only the vip
        // icon sets toVip true, and registerLogsInAndOpensVip shows that this makes register go on
        // to VipActivity.
        assertEquals("RegisterActivity false", click(mine.findViewById(tv_personal), "toVip"));
        assertEquals("RegisterActivity true", click(mine.findViewById(iv_vip), "toVip"));
        assertEquals("RegisterActivity false", click(rows.getChildAt(0), "toVip"));
        assertEquals("FeedbackActivity", click(rows.getChildAt(1), null));
        assertEquals("AboutUsActivity", click(rows.getChildAt(2), null));
        // Rows 3 and 4 pass type 0 and 1, the index privacyPagesLoadAndCallTheirFunctions uses to
        // pick the page. Row 5 is the ad toggle tested separately.
        assertEquals("PrivacyActivity 0", click(rows.getChildAt(3), "type"));
        assertEquals("PrivacyActivity 1", click(rows.getChildAt(4), "type"));
    }

    @Test
    public void labelShowsUsernameForType1ElseNickname() {
        MineActivity mine = open(MineActivity.class, null);
        // The logged-out prompt reads "log in / register".
        assertEquals("登录/注册", text(mine, tv_personal));
        users().login(new User("1", "alice", "Ally"));
        // The open screen only changes its label when a UserEvent arrives over EventBus, so each
        // login is followed by a post.
        EventBus.getDefault().post(new UserEvent());
        assertEquals("alice", text(mine, tv_personal));
        // With "1" as the first User argument the label shows the second argument; with "2" it
        // shows the third.
        users().login(new User("2", "bob", "Bobby"));
        EventBus.getDefault().post(new UserEvent());
        assertEquals("Bobby", text(mine, tv_personal));
        // Once logged in, the header leads to the user page and the vip icon straight to
        // VipActivity, neither with extras.
        assertEquals("UserActivity", click(mine.findViewById(tv_personal), null));
        assertEquals("VipActivity", click(mine.findViewById(iv_vip), null));
    }

    @Test
    public void adToggleSwitchesIconSettingAndToast() {
        MineActivity mine = open(MineActivity.class, null);
        RecyclerView rows = mine.findViewById(recycler_mine);
        IconAdapter adapter = (IconAdapter) rows.getAdapter();
        // The adapter item is the icon's resource id, boxed, so it is cast to int for the
        // comparison; position 5 is the personalised-recommendation switch.
        assertEquals(R.mipmap.icon_set_notice_open, (int) adapter.getItem(5));
        rows.getChildAt(5).performClick();
        assertEquals(R.mipmap.icon_set_notice_close, (int) adapter.getItem(5));
        assertFalse(AdSdkHelper.isAdNoticeOpen());
        // The toast reports personalised recommendation turned off; the next one reports it turned
        // on.
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(5).performClick();
        assertEquals(R.mipmap.icon_set_notice_open, (int) adapter.getItem(5));
        assertTrue(AdSdkHelper.isAdNoticeOpen());
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
        // A third click leaves the switch off. A newly built screen then shows the closed icon, so
        // the choice is kept beyond the first screen's adapter.
        rows.getChildAt(5).performClick();
        RecyclerView reopened = open(MineActivity.class, null).findViewById(recycler_mine);
        assertEquals(R.mipmap.icon_set_notice_close, (int) ((IconAdapter) reopened.getAdapter()).getItem(5));
    }

    @Test
    public void aboutShowsVersionQqAndHours() {
        AboutUsActivity about = open(AboutUsActivity.class, null);
        assertEquals("V1.6", text(about, tv_app_version));
        assertEquals("客服QQ: 800000000", text(about, tv_customer_service));
        // Version and support lines are compared whole; the service hours only as a substring of
        // the longer description.
        assertTrue(text(about, tv_service_des).contains("9:00-12:00,14:00-18:00"));
    }

    @Test
    public void feedbackThanksAndCloses() {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        // No text is entered, so the thanks toast and the finish do not depend on any input.
        feedback.findViewById(tv_submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void privacyPagesLoadAndCallTheirFunctions() throws Exception {
        String[] pages = {"privacy_policy", "user_agreement", "vip"};
        String[] lastCalls = {"setQQ('800000000')", "setQQ('800000000')", "setqq('800000000')"};
        for (int type = 0; type < 3; type++) {
            PrivacyActivity.launcher.launch(RuntimeEnvironment.getApplication(), type);
            WebView web = open(PrivacyActivity.class, TestSupport.nextStarted()).findViewById(web_view);
            ShadowWebView shadow = Shadows.shadowOf(web);
            assertEquals("file:///android_asset/" + pages[type] + ".html", shadow.getLastLoadedUrl());
            // The shadow WebView does not run page loads, so onPageFinished is called by hand; the
            // client's evaluated script is then the last JavaScript recorded.
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertEquals(lastCalls[type], shadow.getLastEvaluatedJavascript());
            // The assets are read directly to check that each page links pages.js and that the
            // script declares the called function. substring(0, 6) gives "setQQ(" or "setqq(",
            // since the vip page's function differs in case.
            try (InputStream page = web.getContext().getAssets().open(pages[type] + ".html");
                 InputStream js = web.getContext().getAssets().open("pages.js")) {
                assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<script src=\"pages.js\">"));
                assertTrue(new String(js.readAllBytes(), "UTF-8").contains("function " + lastCalls[type].substring(0, 6)));
            }
        }
    }

    @Test
    public void registerRefusesEmptyFields() {
        RegisterActivity register = open(RegisterActivity.class, null);
        View login = register.findViewById(tv_login);
        login.performClick();
        // An empty form shows the "please enter username and password" tip.
        assertTrue(tip("请输入用户名和密码"));
        ((EditText) register.findViewById(et_username)).setText("alice");
        // With only the username filled, the second tap must refuse as well: nobody is logged in
        // and the screen stays open.
        login.performClick();
        assertFalse(users().isLoggedIn());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerLogsInAndOpensVip() {
        MineActivity mine = open(MineActivity.class, null);
        // Going in through the vip icon gives the register intent with toVip true. It also keeps
        // the mine screen alive, so its label can be checked after login.
        mine.findViewById(iv_vip).performClick();
        RegisterActivity register = open(RegisterActivity.class, TestSupport.nextStarted());
        ((EditText) register.findViewById(et_username)).setText("alice");
        ((EditText) register.findViewById(et_password)).setText("secret");
        // Both fields filled: login succeeds and, because of toVip, VipActivity is started.
        assertEquals("VipActivity", click(register.findViewById(tv_login), null));
        assertEquals("alice", users().getUser().getUsername());
        // The test posts no UserEvent here, yet the open mine screen already shows the new name.
        assertEquals("alice", text(mine, tv_personal));
    }

    @Test
    public void userPageShowsStateAndLogsOut() {
        // The user logs in before any screen is opened, so both screens see the login from their
        // first frame.
        users().login(new User("1", "alice", "Ally"));
        MineActivity mine = open(MineActivity.class, null);
        UserActivity user = open(UserActivity.class, null);
        assertEquals("用户名：alice", text(user, tv_user_name));
        // A logged-in user without VIP is shown as an ordinary user.
        assertEquals("普通用户", text(user, tv_vip_state));
        user.findViewById(tv_logout).performClick();
        assertFalse(users().isLoggedIn());
        assertTrue(user.isFinishing());
        // After logout the still-open mine screen shows the prompt again, again with no event
        // posted by the test.
        assertEquals("登录/注册", text(mine, tv_personal));
    }

    @Test
    public void vipIsBoughtOnlyWhenPaid() {
        users().login(new User("1", "alice", "Ally"));
        VipActivity vip = open(VipActivity.class, null);
        // The notice link opens the vip page, type 2 of PrivacyActivity.
        assertEquals("PrivacyActivity 2", click(vip.findViewById(tv_notice), "type"));
        vip.findViewById(tv_buy).performClick();
        // With the paid flag false, buying shows the "payment not completed" tip and changes
        // neither VIP state nor the screen.
        assertTrue(tip("支付未完成"));
        assertFalse(users().isVip());
        assertFalse(vip.isFinishing());
        BillingService.setPaid(true);
        vip.findViewById(tv_buy).performClick();
        assertTrue(users().isVip());
        // The VIP state is read through a newly opened user page.
        assertEquals("VIP会员", text(open(UserActivity.class, null), tv_vip_state));
    }
}
