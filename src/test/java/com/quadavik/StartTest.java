/*
 * Drives the launcher, sign-up, sign-in, main and tab screens under Robolectric against the
 * in-process Backend, which the @Before method starts for every test. Tests build state in one of
 * two ways: through Backend app calls awaited with Backend.Reply, or by adding records straight to
 * its store. They open a screen with Screens.open, click its views and let Backend.settle run
 * pending work. They then check the backend store, the current User, toasts and the next started
 * activity. Small helpers read the next intent's class name, the text of list or RecyclerView
 * rows, and the page currently hosted by an ActivityGroup.
 */
package com.quadavik;

import static com.quadavik.Screens.collect;
import static com.quadavik.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.service.User;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep1Activity;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep2Activity;
import com.quadavik.app.reg.Index2Activity;
import com.quadavik.app.reg.LoginActivity;
import com.quadavik.app.reg.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Rec;

import cn.jpush.im.android.api.JMessageClient;

/** The start: launcher, sign-up and sign-in screens, the main screen and its tab groups, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test, so each one begins with the backend started. Several tests call
     * Backend.startOwn again to reach the store or the last code it recorded.
     */
    @Before
    public void backend() throws Exception {
        Backend.startOwn();
    }

    /**
     * Pops the next started activity from the Robolectric shadow and returns its class name. It
     * returns null both when nothing was started and when the intent has no component, so tests
     * can compare against a class name or loop until null.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The text of a list screen's rows, each row's view made by its adapter as the list would. */
    private static String rows(Activity activity) {
        // Screens that do not extend AbstractListActivity are searched for RecyclerViews through
        // their whole decor view instead.
        if (!(activity instanceof com.bellatro.client.android.app.AbstractListActivity)) {
            return recyclerRows(activity.getWindow().getDecorView(), new StringBuilder());
        }
        ListView list = ((com.bellatro.client.android.app.AbstractListActivity) activity).getListView();
        StringBuilder out = new StringBuilder();
        // Starts after the header rows and stops before the footer rows, because the list's
        // adapter counts both. For example, 1 header, 3 data rows and 1 footer give a count of 5,
        // so the loop reads indices 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row view is built fresh with no view to reuse, and its text goes into the one
            // shared builder through Screens.collect.
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String recyclerRows(View view, StringBuilder out) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) view;
            android.support.v7.widget.RecyclerView.Adapter adapter = recycler.getAdapter();
            // A RecyclerView with no adapter adds nothing. The view type is asked for each
            // position, so rows with different layouts get matching holders.
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                collect(holder.itemView, out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recyclerRows(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Each recursive call returns the builder's text so far; only the outermost call's result
        // is used.
        return out.toString();
    }

    /**
     * The cast is unchecked, so the argument must be an ActivityGroup. The result is the page its
     * LocalActivityManager currently shows.
     */
    private static Activity page(Activity group) {
        return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    /** A registered, verified phone account (not signed in): its phone number. */
    private static String account(String name, String password) throws Exception {
        // A fresh phone number from the backend keeps each account apart from those made by other
        // tests.
        String phone = Backend.newPhone();
        Backend.Reply<Object> register = new Backend.Reply<Object>();
        Backend.app().register(phone, password, register);
        register.await();
        Backend.Reply<Object> improve = new Backend.Reply<Object>();
        // The completion step needs the code recorded for this phone, which is read back from the
        // backend's lastCode instead of an SMS. This makes the account verified without going
        // through any screen.
        Backend.app().improveRegisterUserInfo(phone, name, Backend.startOwn().lastCode(phone), password, improve);
        improve.await();
        return phone;
    }

    /**
     * Clears the session only when one exists, so tests that need a signed-out start all begin
     * alike, whatever an earlier test left behind.
     */
    private static void signOut() throws Exception {
        if (Backend.app().getCurrentUser().isLoggedIn()) {
            Backend.app().getCurrentUser().clearSession();
        }
    }

    @Test
    public void firstStartSignedOutGoesOnToIndex2() throws Exception {
        signOut();
        // setup() takes the activity through create, start and resume. settle(4000) then allows
        // for the welcome screen's pending work before the started activity is read.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Backend.settle(4000);
        assertEquals(Index2Activity.class.getName(), next(welcome));
    }

    @Test
    public void index2RegisterOpensTheRegisterForm() throws Exception {
        signOut();
        Index2Activity index = open(Index2Activity.class, new Intent());
        index.findViewById(R.id.reg_register).performClick();
        assertEquals(RegisterActivity.class.getName(), next(index));
    }

    @Test
    public void registerCreatesTheAccountAndAsksForTheSmsCode() throws Exception {
        signOut();
        String phone = Backend.newPhone();
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        ((TextView) register.findViewById(R.id.reg_input_account)).setText(phone);
        ((TextView) register.findViewById(R.id.reg_input_pwd)).setText("secret1");
        register.findViewById(R.id.reg_next_step).performClick();
        Backend.settle(1500);
        // Exactly one user record for the phone shows that the form registered the account once.
        assertEquals(1, Backend.startOwn().store().where("user", "account", phone).size());
        assertEquals(ImproveRegistPhoneUserInfoStep1Activity.class.getName(), next(register));
    }

    @Test
    public void smsCodeAndNameCompleteTheRegistration() throws Exception {
        signOut();
        String phone = Backend.newPhone();
        Backend.Reply<Object> register = new Backend.Reply<Object>();
        Backend.app().register(phone, "secret1", register);
        register.await();
        // as RegisterActivity leaves them for this step
        User user = Backend.app().getCurrentUser();
        user.account = phone;
        user.password = "secret1";
        user.save();
        ImproveRegistPhoneUserInfoStep1Activity step1 = open(ImproveRegistPhoneUserInfoStep1Activity.class,
                new Intent().putExtra("extra_useValidateCode", true));
        ((TextView) step1.findViewById(R.id.input_code)).setText(Backend.startOwn().lastCode(phone));
        ((TextView) step1.findViewById(R.id.input_chinese_name)).setText("王小丽");
        step1.findViewById(R.id.button_next).performClick();
        Backend.settle(1500);
        // The name typed on the screen must reach the stored user record under chineseName.
        Rec stored = Backend.startOwn().store().first("user", "account", phone);
        assertEquals("王小丽", stored.str("chineseName"));
        assertEquals(ImproveRegistPhoneUserInfoStep2Activity.class.getName(), next(step1));
    }

    @Test
    public void signingInReachesTheMainScreen() throws Exception {
        signOut();
        // The account comes back registered but not signed in, so the login screen is the only way
        // in.
        String phone = account("李志强", "secret1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.reg_input_account)).setText(phone);
        ((TextView) login.findViewById(R.id.reg_input_pwd)).setText("secret1");
        login.findViewById(R.id.button_login).performClick();
        Backend.settle(1500);
        assertEquals(MainActivity.class.getName(), next(login));
        // The current user must be the account that was typed, not one left over from an earlier
        // test.
        assertEquals(phone, Backend.app().getCurrentUser().account);
        assertTrue(Backend.app().getCurrentUser().isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheBackendsRefusal() throws Exception {
        signOut();
        String phone = account("赵文静", "secret1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.reg_input_account)).setText(phone);
        ((TextView) login.findViewById(R.id.reg_input_pwd)).setText("secret9");
        login.findViewById(R.id.button_login).performClick();
        Backend.settle(1500);
        // The toast is compared word for word with the backend's refusal as the screen shows it.
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(!Backend.app().getCurrentUser().isLoggedIn());
    }

    @Test
    public void mainScreenShowsTheAccountsTimelineAndHostsItsFiveTabs() throws Exception {
        // After Backend.signUp, the tests open screens that need an account directly, with no
        // login step.
        Backend.signUp("钱晓东", "secret1");
        Backend.Reply<Object> post = new Backend.Reply<Object>();
        Backend.app().publishDailyDynamic("本周新到一批棉麻面料", null, post);
        post.await();
        MainActivity main = open(MainActivity.class, new Intent());
        // Before any tap, the main screen already hosts the timeline page, and its rows must
        // include the post just published.
        assertEquals("com.quadavik.app.timeline.TimelineListV213Activity", page(main).getClass().getName());
        assertTrue(rows(page(main)).contains("本周新到一批棉麻面料"));
        String[] firstScreens = {"com.quadavik.app.timeline.TimelineListV213Activity", TabView2Activity.class.getName(),
                "com.quadavik.app.mywantbuy.ProductLineNewActivity", "com.quadavik.app.product.MyProductStoreActivity",
                "com.quadavik.app.me.MeActivity"};
        // each tab tapped where it is drawn: its name names the page it opens
        int[] tabs = {R.id.tabbar1, R.id.tabbar2, R.id.tabbar3, R.id.tabbar4, R.id.tabbar5};
        int[] names = {R.id.tabbar1_text, R.id.tabbar2_text, R.id.tabbar3_text, R.id.tabbar4_text, R.id.tabbar5_text};
        String[] labels = {"动态", "人脉", "我要买", "店铺", "我"};
        // Tabs are numbered 1 to 5 while the arrays start at 0. For example, tab 3 checks tabbar3,
        // its label and the page class at index 2.
        for (int tab = 1; tab <= 5; tab++) {
            // Screens.tap clicks the tab view inside the main screen. After each tap, the tab's
            // label and the hosted page class are checked together.
            Screens.tap(main, main.findViewById(tabs[tab - 1]));
            assertEquals(labels[tab - 1], ((TextView) main.findViewById(names[tab - 1])).getText().toString());
            assertEquals(firstScreens[tab - 1], page(main).getClass().getName());
        }
    }

    @Test
    public void aForcedUpdateDownloadsTheNewVersionAndCloses() throws Exception {
        Backend.signUp("周更新", "secret1");
        // the backend serves the following tests too, so the new version is taken away again
        Rec version = Backend.start().store().add("version", Rec.of("v", "99.0", "t", "新版本", "d", "修复了已知问题"));
        MainActivity main;
        try {
            main = open(MainActivity.class, new Intent());
        } finally {
            // Removing the record in finally takes it away even when opening the main screen
            // throws.
            Backend.start().store().remove("version", version.id());
        }
        // of the dialogs that offer it, the forced one cannot be put aside: its OK fetches the new version and closes the app
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only non-cancelable alert dialogs are clicked; cancelable ones that offer the update
            // are left alone.
            if (d instanceof android.app.AlertDialog && !shadowOf(d).isCancelable()) {
                ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // A short settle lets the click's work queue the download before the shadow
        // DownloadManager is read.
        Backend.settle(200);
        android.app.DownloadManager downloads = (android.app.DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The forced update must produce exactly one request, to the address in
        // R.string.link_9tong_down, and the main screen must be finishing.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(main.getString(R.string.link_9tong_down), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabView1ShowsTheIndustryNewsFirst() throws Exception {
        Backend.signUp("孔德明", "secret1");
        // The article is stored in the backend before the tab group opens, so its first page can
        // load it.
        Backend.startOwn().store().add("article", Rec.of("articleName", "纺织品出口订单回暖", "industryCode", "",
                "publishTime", System.currentTimeMillis()));
        TabView1Activity tabs = open(TabView1Activity.class, new Intent());
        // The page class is checked at once, but the rows are read only after settle has given the
        // page time to load.
        assertEquals("com.quadavik.app.timeline.IndustryNewsTimeLineActivity", page(tabs).getClass().getName());
        Backend.settle(1500);
        assertTrue(rows(page(tabs)).contains("纺织品出口订单回暖"));
    }

    @Test
    public void tabView2InTheMainScreenShowsIndustryContactsThenFriends() throws Exception {
        User friend = Backend.signUp("冯建国", "secret1");
        long friendUid = friend.uid;
        String friendPhone = friend.account;
        User me = Backend.signUp("陈雅琴", "secret1");
        long myUid = me.uid;
        String myPhone = me.account;
        Backend.Reply<Object> ask = new Backend.Reply<Object>();
        // Each side calls addFriendById for the other, signing in as the friend in between and as
        // this user again afterwards. The friend list opened later must therefore show the
        // friend's name.
        Backend.app().addFriendById("", friendUid, "你好", 0, 0, ask, null);
        ask.await();
        Backend.login(friendPhone, "secret1");
        Backend.Reply<Object> accept = new Backend.Reply<Object>();
        Backend.app().addFriendById("", myUid, "你好", 0, 0, accept, null);
        accept.await();
        Backend.login(myPhone, "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        // Selects tab 2 directly instead of tapping it; the group it hosts first shows
        // IndustryUserListActivity.
        main.onTabSelected(2, false);
        Backend.settle(1500);
        Activity tabView2 = page(main);
        assertEquals(TabView2Activity.class, tabView2.getClass());
        // page is applied twice: the main screen hosts TabView2Activity, which is itself an
        // ActivityGroup with its own current page.
        assertEquals(IndustryUserListActivity.class, page(tabView2).getClass());
        ((TabView2Activity) tabView2).onTabSelected(2, true);
        Backend.settle(1500);
        assertEquals(UserFriendsListActivity.class, page(tabView2).getClass());
        assertTrue(rows(page(tabView2)).contains("冯建国"));
    }

    @Test
    public void tabView3ShowsTheIndustryProductsFirst() throws Exception {
        Backend.signUp("褚海燕", "secret1");
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        // The product is saved through the app API, as the signed-up user and with only a name,
        // before the tab group opens.
        Backend.app().saveProduct(new org.json.JSONObject().put("productName", "精梳纯棉坯布"), "", 0, null, null, save);
        save.await();
        TabView3Activity tabs = open(TabView3Activity.class, new Intent());
        assertEquals("com.quadavik.app.mywantbuy.ProductLineNewActivity", page(tabs).getClass().getName());
        Backend.settle(1500);
        assertTrue(rows(page(tabs)).contains("精梳纯棉坯布"));
    }

    @Test
    public void tabView4ShowsMySupplyAndDemandFirst() throws Exception {
        Backend.signUp("韩立新", "secret1");
        TabView4Activity tabs = open(TabView4Activity.class, new Intent());
        // Only the first page class is checked; no data is set up for it.
        assertEquals(MySupplyDemandActivity.class, page(tabs).getClass());
    }

    /** Tab pages that no screen of the app opens, opened by the start command inside the main screen: their taps go on. */
    @Test
    public void tabPagesInTheMainScreenOpenWhatTheirTapsName() throws Exception {
        Backend.signUp("欧阳锋", "secret1");
        // Each row names the page class to open, the view id to click in it, and the activity that
        // click must start.
        Object[][] taps = {{DiscoveryHomeActivity.class, R.id.gongqiuxinxi_layout, SDRPlazaActivity.class},
                {DiscoveryHomeActivity.class, R.id.zhanhuiluntan_layout, MeetingGroundActivity.class},
                {PeopleFromLinkedInListActivity.class, R.id.empty_button, LinkedInLoginActivity.class},
                {TabView1Activity.class, R.id.publish, PublishDailyDynamicActivity.class},
                {TabView3Activity.class, R.id.product_search_bar_layout, AdvancedPeopleOrGroupOrProductSearchActivity.class}};
        for (Object[] tap : taps) {
            @SuppressWarnings("unchecked")
            Activity page = Start.open(MainActivity.class.getName(), (Class<? extends Activity>) tap[0], new Intent());
            Backend.settle(1000);
            // Each call to next removes one started intent. The loop therefore ends once the queue
            // is empty, and the check after the click sees only what the click itself started.
            while (next(page) != null) {
                // the main screen's own start-up screens
            }
            page.findViewById((Integer) tap[1]).performClick();
            assertEquals(((Class<?>) tap[2]).getName(), next(page));
        }
    }

    /** The groups tab page shows the new-group hint on the contacts group's title bar until its button was tapped 3 times. */
    @Test
    public void groupsTabHidesTheNewGroupHintAfterThreeTaps() throws Exception {
        Backend.signUp("洪七公", "secret1");
        // The host names are joined by a comma, main screen then TabView2Activity, so the page
        // sits two groups deep.
        Activity page = Start.open(MainActivity.class.getName() + "," + TabView2Activity.class.getName(),
                GroupsListActivity2.class, new Intent());
        Backend.settle(1000);
        // The hint lives on the parent group's title bar, so it is looked up from getParent and
        // not from the page.
        View hint = page.getParent().findViewById(R.id.ic_hot);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Each of the three taps is followed by dismissing the dialog it shows, so the next tap
        // starts with no dialog open.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.nav_right_text).performClick();
            // not a member: the offer to become one
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void tabView5LogoutEndsTheSessionOnTheBackend() throws Exception {
        User user = Backend.signUp("卫东升", "secret1");
        long uid = user.uid;
        TabView5Activity settings = open(TabView5Activity.class, new Intent());
        // Before logout, the messaging client's user name is the user's uid as text.
        assertEquals(String.valueOf(uid), JMessageClient.getMyInfo().getUserName());
        settings.findViewById(R.id.logout).performClick();
        // Screens.clickPositive answers the confirmation that the logout button opens.
        Screens.clickPositive();
        Backend.settle(1500);
        // No session record left for the uid shows the logout reached the backend and did not only
        // clear the local user.
        assertTrue(Backend.startOwn().store().where("session", "uid", uid).isEmpty());
        assertNull(JMessageClient.getMyInfo());
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void upgradeGuideStartButtonGoesToIndex2WhenSignedOut() throws Exception {
        signOut();
        WelcomeOldUserUpgradeGuideActivity guide = open(WelcomeOldUserUpgradeGuideActivity.class, new Intent());
        // With nobody signed in, the start button must lead to Index2Activity.
        guide.findViewById(R.id.reg_start_button).performClick();
        assertEquals(Index2Activity.class.getName(), next(guide));
    }
}
