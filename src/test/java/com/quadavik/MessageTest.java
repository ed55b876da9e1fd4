/*
 * Robolectric tests that drive the app's messaging screens against a backend started in setUp: the
 * share-target chooser and its search, order messages, the news list, system notices, message
 * settings, reporting, and one-to-one and group chats. Each test seeds data either through the app
 * client, with each call awaited on a Backend.Reply, or straight into the Store. It then signs a
 * user in, opens an activity with Screens.open and checks the text Screens.shown reads from it,
 * the latest toast, the next started intent, or the records the store holds afterwards. Signing in
 * as another account between steps lets one test see both sides of a conversation, and
 * Backend.settle pauses follow clicks whose work finishes later.
 */
package com.quadavik;

import static com.quadavik.Screens.open;
import static com.quadavik.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.app.ChooseMyGroupOrFriendToSendListActivity;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.OrderMessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.SearchMyGroupOrFriendToSendListActivity;
import com.bellatro.client.android.jmessage.chat.app.SqtNewsMessageListActivity;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.service.User;
import com.quadavik.app.msg.MessageSettingsActivity;
import com.quadavik.app.msg.ReportUserMessageActivity;
import com.quadavik.db.ChatContactDao;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Rec;
import server.Store;

/** Messages, system notices and chat lists: the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Record store of the backend started for the current test; tests seed tables such as user,
     * friend, article and notice into it and query what the screens wrote.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test reads and writes the store of the backend started
        // for it.
        store = Backend.startOwn().store();
    }


    /**
     * Two friends of a new user (the user asked, each accepted, which leaves the user a notice each), and two groups the
     * user joined; the user is signed in. Returns the user's uid.
     */
    private long withFriendsAndGroups() throws Exception {
        // The friends sign up first and the user last, so the user is the one signed in for the
        // requests below. Only the phones are kept, because the store finds each friend's record
        // by mobilePhone.
        String[] friendPhones = {Backend.signUp("好友甲", "secret1").mobilePhone, Backend.signUp("好友乙", "secret1").mobilePhone};
        User me = Backend.signUp("本人丙", "secret1");
        long myUid = me.uid;
        String myPhone = me.mobilePhone;
        for (String phone : friendPhones) {
            Backend.Reply<Object> ask = new Backend.Reply<Object>();
            // The request goes from the signed-in user to the friend's record id. Awaiting it
            // before the next loop pass keeps the two requests from overlapping.
            Backend.app().addFriendById("", store.first("user", "mobilePhone", phone).id(), "你好", 0, 0, ask, null);
            ask.await();
        }
        for (String phone : friendPhones) {
            // Each friend signs in in turn and answers the user's request with 1, which accepts it
            // and leaves the user a notice.
            Backend.login(phone, "secret1");
            Backend.Reply<Object> accept = new Backend.Reply<Object>();
            Backend.app().replyCardExchange(myUid, 1, accept);
            accept.await();
        }
        // Back as the user, so both groups are made by the user. Their names carry the uid, which
        // keeps contains-checks from matching groups that other tests create.
        Backend.login(myPhone, "secret1");
        for (String name : new String[] {"钢铁交流群" + myUid, "钢材贸易群" + myUid}) {
            Backend.Reply<Object> made = new Backend.Reply<Object>();
            Backend.app().saveGroupIntro(new org.json.JSONObject().put("name", name).put("intro", name), made);
            made.await();
        }
        return myUid;
    }

    /** Reloads the local copy of the user's contacts, as the main screen does after sign-in. */
    private static void syncContacts() throws Exception {
        // refresh needs a Context, and a bare Activity built by Robolectric supplies one. The
        // settle afterwards gives the refresh time to finish before a screen reads the contacts.
        ChatContactDao.getInstance(Robolectric.buildActivity(Activity.class).get()).refresh();
        Backend.settle(800);
    }

    /** Clicks the first row of the screen's list whose item is of the given type. */
    private static Object clickRow(Activity activity, Class<?> type) {
        // Looks up the list by android.R.id.list, so this helper works only for screens that use
        // that id.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) {
                // getView builds a fresh row for the click because the ListView may have laid out
                // no children. Both the position and the id are passed as i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return item;
            }
        }
        // Fails the test when no row holds an item of the type, rather than returning null.
        throw new AssertionError("no row of " + type.getSimpleName());
    }

    @Test
    public void chooseTargetListsGroupsAndFriendsAndSendsToTheGroup() throws Exception {
        long me = withFriendsAndGroups();
        syncContacts();
        // The extra carries the JSON card of a shared news article. The chooser lists the user's
        // groups and friends as share targets.
        ChooseMyGroupOrFriendToSendListActivity screen = open(ChooseMyGroupOrFriendToSendListActivity.class,
                new Intent().putExtra("extra_stringCustomMsgJsonBodyWithNewsArticle",
                        "{\"cardTitle\":\"钢价上涨\",\"newsId\":1}"));
        String text = shown(screen);
        assertTrue(text, text.contains("钢铁交流群" + me) && text.contains("钢材贸易群" + me));
        assertTrue(text, text.contains("好友甲") && text.contains("好友乙"));
        com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean group = (com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean)
                clickRow(screen, com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean.class);
        // Clicking a group row opens a confirmation dialog, whose count shows the one target
        // chosen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("(1)", ((TextView) dialog.findViewById(R.id.text_count)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        // Gives the send time to complete before the toast and the finish state are checked.
        Backend.settle(300);
        assertEquals(screen.getString(R.string.text_share_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        ChatListActivity centre = open(ChatListActivity.class, new Intent());
        text = shown(centre);
        // A conversation row reads its title, then the card preview built from cardTitle. The
        // match stops after the preview, so it does not check an unread count.
        assertTrue(text, text.contains(group.mGroupName + "\n[资讯] 钢价上涨\n"));
        assertEquals(group.mGroupName, openConversation(centre, group.mGroupName).getNavigationBarHelper().titleText.getText().toString());
    }

    @Test
    public void searchFiltersGroupsAndFriendsByKeyword() throws Exception {
        long me = withFriendsAndGroups();
        syncContacts();
        ChooseMyGroupOrFriendToSendListActivity choose = open(ChooseMyGroupOrFriendToSendListActivity.class,
                new Intent().putExtra("extra_stringCustomMsgJsonBodyWithNewsArticle", "{\"cardTitle\":\"钢价\"}"));
        // Tapping the search bar starts the search screen, which is opened with that same intent
        // so its extras carry over.
        choose.findViewById(R.id.search_layout).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        SearchMyGroupOrFriendToSendListActivity search = open(SearchMyGroupOrFriendToSendListActivity.class, next);
        ((TextView) search.findViewById(R.id.input)).setText("交流");
        // Gives the keyword filter time to run after the text changes.
        Backend.settle(200);
        String text = shown(search);
        // The keyword matches only one of the two group names, so the other group must be filtered
        // out.
        assertTrue(text, text.contains("钢铁交流群" + me) && !text.contains("钢材贸易群"));
        ((TextView) search.findViewById(R.id.input)).setText("好友乙");
        Backend.settle(200);
        text = shown(search);
        assertTrue(text, text.contains("好友乙") && !text.contains("好友甲") && !text.contains("交流群"));
    }

    @Test
    public void orderMessagesListTheUsersOrdersAndOpenTheOrder() throws Exception {
        Backend.signUp("买家丁", "secret1");
        // Prices for 3 and 12 months. createVipOrder below makes one order per duration, and the
        // rows are named after these months.
        store.add("vipPrice", Rec.of("month", 3, "price", 300, "discount", 0));
        store.add("vipPrice", Rec.of("month", 12, "price", 1000, "discount", 100));
        for (int month : new int[] {3, 12}) {
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            Backend.app().createVipOrder(month, 1, r);
            r.await();
        }
        OrderMessageListActivity screen = open(OrderMessageListActivity.class, new Intent());
        String text = shown(screen);
        assertTrue(text, text.contains("会员3个月") && text.contains("会员12个月"));
        clickRow(screen, com.bellatro.client.android.adapterbean.BuySalesOrderMessageAdapterBean.class);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The order row opens the order detail screen. order_key carries the store id of the order
        // as a string, which the next line parses to find it.
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(store.get("order", Long.parseLong(next.getStringExtra("order_key"))));
    }

    @Test
    public void sqtNewsListsArticlesAndOpeningOneMarksItRead() throws Exception {
        User me = Backend.signUp("读者戊", "secret1");
        // Article names carry the reader's uid so they are unique to this test; industryId 1 and
        // websitId 2 are the values the list is fed with here.
        store.add("article", Rec.of("articleName", "钢价周报" + me.uid, "industryId", 1, "websitId", 2));
        store.add("article", Rec.of("articleName", "库存月报" + me.uid, "industryId", 1, "websitId", 2));
        SqtNewsMessageListActivity screen = open(SqtNewsMessageListActivity.class, new Intent());
        String text = shown(screen);
        assertTrue(text, text.contains("钢价周报" + me.uid) && text.contains("库存月报" + me.uid));
        clickRow(screen, com.bellatro.client.android.adapterbean.ChatSqtNewsMessageAdapterBean.class);
        // Gives the read mark time to reach the store before the sqtRead table is counted.
        Backend.settle(500);
        assertEquals(WebNewsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening one article leaves exactly one sqtRead record for this reader.
        assertEquals(1, store.where("sqtRead", "uid", me.uid).size());
    }

    @Test
    public void sysNotifyListsNoticesAndOpensTheUser() throws Exception {
        long me = withFriendsAndGroups();
        SysNotifyMessageListActivity screen = open(SysNotifyMessageListActivity.class, new Intent());
        String text = shown(screen);
        // Each acceptance from the setup helper shows up as its own notice, naming the friend who
        // accepted.
        assertTrue(text, text.contains("好友甲 接受了您的名片交换请求") && text.contains("好友乙 接受了您的名片交换请求"));
        clickRow(screen, com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean.class);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A notice about a user opens that user's profile, with the uid in extra_uid.
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        // the newest notice is first: the second friend's
        assertEquals("好友乙", store.get("user", next.getLongExtra("extra_uid", 0)).str("chineseName"));
        // After the list is opened and a notice is tapped, no notice addressed to this user is
        // left unread.
        assertTrue(store.where("notice", r -> r.num("toUid", 0) == me && !r.flag("read")).isEmpty());
    }

    @Test
    public void sysNotifyContactsNoticeOpensTheContactsScreen() throws Exception {
        User me = Backend.signUp("本人癸", "secret1");
        // Company and job are written straight into the stored user record before signing in again
        // with the account name.
        Rec user = store.get("user", me.uid);
        user.put("company", "癸记布行");
        user.put("job", "经理");
        Backend.login(me.account, "secret1");
        // A notice with viewType 3 is the kind whose tap leads to the contacts screen checked
        // below.
        store.add("notice", Rec.of("toUid", me.uid, "title", "系统通知", "content", "看看您的人脉", "viewType", 3,
                "sendTime", System.currentTimeMillis()));
        SysNotifyMessageListActivity screen = open(SysNotifyMessageListActivity.class, new Intent());
        clickRow(screen, com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean.class);
        Intent next = shadowOf(screen).getNextStartedActivity();
        TabView2Activity contacts = open(TabView2Activity.class, next);
        // The contacts screen is a tab host, and the tab it shows first must be the friends list.
        assertTrue(contacts.getLocalActivityManager().getCurrentActivity() instanceof UserFriendsListActivity);
    }

    @Test
    public void messageSettingsBlocksTheUser() throws Exception {
        // The other user signs up first, so the second sign-up leaves the user signed in. That
        // user is the one whose block is checked.
        long other = Backend.signUp("对方己", "secret1").uid;
        long me = Backend.signUp("本人庚", "secret1").uid;
        MessageSettingsActivity screen = open(MessageSettingsActivity.class,
                new Intent().putExtra("extra_longTargetUserUid", other).putExtra("extra_stringMoreMessages", "你好"));
        // The shield row blocks the target. The settle lets the request finish before the toast
        // and the block table are checked.
        screen.findViewById(R.id.shield_layout).performClick();
        Backend.settle(800);
        assertEquals(screen.getString(R.string.text_setting_ok), ShadowToast.getTextOfLatestToast());
        // Exactly one block record must exist from this user to the target.
        assertEquals(1, store.where("block", r -> r.num("uid", 0) == me && r.num("targetUid", 0) == other).size());
        screen.findViewById(R.id.report_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportUserMessageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reportNeedsAReasonThenStoresTheReport() throws Exception {
        long other = Backend.signUp("对方辛", "secret1").uid;
        long me = Backend.signUp("本人壬", "secret1").uid;
        ReportUserMessageActivity screen = open(ReportUserMessageActivity.class,
                new Intent().putExtra("extra_longTargetUserUid", other).putExtra("extra_stringMoreMessages", "买不买"));
        // Submitting with no reason chosen only shows a toast. The final count of one report shows
        // this first submit stored nothing.
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals(screen.getString(R.string.text_please_select_report_reason), ShadowToast.getTextOfLatestToast());
        ViewGroup reasons = (ViewGroup) screen.findViewById(R.id.reasons_layout);
        // Picks the second reason row, index 1, which must match index 1 of report_contact_types
        // when the report is checked.
        reasons.getChildAt(1).findViewById(R.id.item).performClick();
        ((TextView) screen.findViewById(R.id.input)).setText("多次骚扰");
        screen.findViewById(R.id.submit_btn).performClick();
        Backend.settle(800);
        List<Rec> reports = store.where("report", "uid", me);
        assertEquals(1, reports.size());
        assertEquals(other, reports.get(0).num("targetUserUid", 0));
        assertEquals(screen.getResources().getStringArray(R.array.report_contact_types)[1], reports.get(0).str("reason"));
        // The typed supplement must appear in the stored report's supplement text.
        assertTrue(reports.get(0).str("supplement").contains("多次骚扰"));
    }

    /** Two new users who are friends; the second is signed in. Returns the first one's uid. */
    private long friends(String nameB, String nameA) throws Exception {
        // The first user is signed up first and the second last, so the second stays signed in.
        // The friendship is then written in both directions.
        long b = Backend.signUp(nameB, "secret1").uid;
        long a = Backend.signUp(nameA, "secret1").uid;
        store.add("friend", Rec.of("uid", a, "friendUid", b));
        store.add("friend", Rec.of("uid", b, "friendUid", a));
        return b;
    }

    private void loginAs(long uid) throws Exception {
        // Signs in by the phone on the stored record; every test user shares the same password.
        Backend.login(store.get("user", uid).str("mobilePhone"), "secret1");
    }

    /** Opens the other user's profile and taps 发消息, which opens the chat. */
    private static MessageListActivity chatFromProfile(long otherUid) throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent().putExtra("extra_uid", otherUid));
        // The profile's send-message button must start the chat screen, which is then opened with
        // that intent.
        profile.findViewById(R.id.ln_send_message).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        return open(MessageListActivity.class, next);
    }

    /**
     * Types the text and taps send without waiting; callers settle or sign in again before looking
     * at the result.
     */
    private static void say(MessageListActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_message_input)).setText(text);
        chat.findViewById(R.id.chat_message_send).performClick();
    }

    /** Taps the message centre's row that shows this title, which opens the chat. */
    private static MessageListActivity openConversation(ChatListActivity centre, String title) throws Exception {
        ListView list = (ListView) centre.findViewById(R.id.chat_entry_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches the row title exactly, unlike the contains-checks on shown text.
            if (title.equals(((TextView) row.findViewById(R.id.chat_entry_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                return open(MessageListActivity.class, shadowOf(centre).getNextStartedActivity());
            }
        }
        throw new AssertionError("no conversation " + title);
    }

    @Test
    public void profileMessageButtonOpensTheChatThatSendsWhatTheUserTypes() throws Exception {
        long b = friends("收信人子", "发信人丑");
        MessageListActivity chat = chatFromProfile(b);
        say(chat, "你好");
        say(chat, "钢材报价多少");
        // A successful send clears the input field.
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_message_input)).getText().toString());
        // Opening the chat again from the profile must show both messages along with the other
        // user's name.
        String text = shown(chatFromProfile(b));
        assertTrue(text, text.contains("收信人子") && text.contains("你好") && text.contains("钢材报价多少"));
    }

    @Test
    public void theOtherUserFindsTheMessagesInTheMessageCentreAndAnswers() throws Exception {
        long b = friends("收信人寅", "发信人卯");
        // The user signed in by friends() is the sender, kept so the test can switch back to them
        // later.
        long a = Backend.app().getCurrentUser().uid;
        MessageListActivity chat = chatFromProfile(b);
        say(chat, "你好");
        say(chat, "钢材报价多少");
        loginAs(b);
        ChatListActivity centre = open(ChatListActivity.class, new Intent());
        String text = shown(centre);
        assertTrue(text, text.contains(centre.getString(R.string.text_system_message)));
        // The sender's row shows the last message and an unread count of 2, one for each message
        // sent.
        assertTrue(text, text.contains("发信人卯\n钢材报价多少\n2\n"));
        MessageListActivity answer = openConversation(centre, "发信人卯");
        text = shown(answer);
        assertTrue(text, text.contains("你好") && text.contains("钢材报价多少"));
        say(answer, "明天报价");
        loginAs(a);
        text = shown(open(ChatListActivity.class, new Intent()));
        // The reply gives the first user's row for the recipient an unread count of 1.
        assertTrue(text, text.contains("收信人寅\n明天报价\n1\n"));
    }

    @Test
    public void forwardingAnArticleToAFriendPutsItIntoTheirConversation() throws Exception {
        long b = friends("读者辰", "转发人巳");
        syncContacts();
        // The article's store id goes into the card JSON, so opening the card can find this record
        // and count the read.
        long article = store.add("article", Rec.of("industryId", 9401, "websitId", 2, "articleName", "钢价上涨",
                "content", "<p>钢价上涨</p>", "publishTime", "20261201")).id();
        // the card that WebNewsActivity's 转发 hands on
        ChooseMyGroupOrFriendToSendListActivity choose = open(ChooseMyGroupOrFriendToSendListActivity.class,
                new Intent().putExtra("extra_stringCustomMsgJsonBodyWithNewsArticle", "{\"cardTitle\":\"钢价上涨\",\"newsId\":"
                        + article + ",\"industryId\":9401,\"siteId\":2,\"plateId\":0}"));
        ListView list = (ListView) choose.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only rows whose user bean has the friend's uid are clicked; group rows and other
            // friends are skipped.
            if (item instanceof UserAdapterBean && ((UserAdapterBean) item).mUid == b) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Confirms the share in the dialog the row click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(choose.getString(R.string.text_share_successfully), ShadowToast.getTextOfLatestToast());
        String mine = shown(open(ChatListActivity.class, new Intent()));
        // The sender's own centre shows the conversation with the card preview, and the match
        // stops before any count.
        assertTrue(mine, mine.contains("读者辰\n[资讯] 钢价上涨\n"));
        loginAs(b);
        ChatListActivity centre = open(ChatListActivity.class, new Intent());
        String text = shown(centre);
        // The recipient sees the forward as one unread message from the sender.
        assertTrue(text, text.contains("转发人巳\n[资讯] 钢价上涨\n1\n"));
        MessageListActivity chat = openConversation(centre, "转发人巳");
        assertTrue(shown(chat).contains("[资讯] 钢价上涨"));
        // a tap on the article opens it
        ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
        // The card is the conversation's only message, so it is child 0 of the message list.
        Screens.tap(chat, messages.getChildAt(0));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), next.getComponent().getClassName());
        WebNewsActivity page = open(WebNewsActivity.class, next);
        // Opening the article through the card raises its readCount from 0 to 1.
        assertEquals(1, store.get("article", article).num("readCount", 0));
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(com.bellatro.client.android.news.R.id.web))
                .getLastLoadDataWithBaseURL().data.contains("<p>钢价上涨</p>"));
    }

    /**
     * A group its founder made and invited a friend into from its member tab: the friend finds it among the groups
     * joined, and what one shares or says in its chat reaches the other's centre, until the friend leaves the group.
     */
    @Test
    public void aGroupMessageReachesEveryMembersMessageCentre() throws Exception {
        long member = friends("群员申", "群主酉");
        long founder = Backend.app().getCurrentUser().uid;
        // The founder's uid in the name keeps the group unique to this test, so the store lookup
        // by name finds this group.
        String name = "钢铁群" + founder;
        Backend.Reply<Object> made = new Backend.Reply<Object>();
        Backend.app().saveGroupIntro(new org.json.JSONObject().put("name", name), made);
        made.await();
        // The store id is passed as an int extra.
        int groupId = (int) store.first("group", "name", name).id();
        GroupMainActivity group = open(GroupMainActivity.class, new Intent().putExtra("extra_groupId", groupId));
        // Tab 2 is the member tab. The settle lets its list load before its invite button is
        // tapped.
        group.setCurrentTab(2, false);
        Backend.settle(1500);
        // The tab's activity is fetched from the host's LocalActivityManager under its class name.
        Activity members = group.getLocalActivityManager().getActivity(GroupInnerMemberListActivity.class.getName());
        Screens.tap(group, members.findViewById(R.id.button_invite));
        InviteFriendsToMyGroupActivity host = open(InviteFriendsToMyGroupActivity.class, shadowOf(group).getNextStartedActivity());
        // Tab 2 of the invite screen lists the founder's friends.
        host.setCurrentTab(2, false);
        Backend.settle(1000);
        InnerInviteMyFriendsToMyGroupActivity tab = (InnerInviteMyFriendsToMyGroupActivity) host.getLocalActivityManager()
                .getActivity(InnerInviteMyFriendsToMyGroupActivity.class.getName());
        ListView friends = tab.getListView();
        // rowOf gives an adapter position, but getChildAt counts only visible children. For
        // example, a position of 5 with the first visible position at 3 means child 2.
        Screens.tap(host, friends.getChildAt(Screens.rowOf(friends, "群员申") - friends.getFirstVisiblePosition()));
        Screens.tap(host, tab.findViewById(R.id.invite_button));
        loginAs(member);
        GroupsListActivity list = open(GroupsListActivity.class, new Intent());
        String groups = shown(list);
        // The joined group appears under the first promo heading, with its name on the next line.
        assertTrue(groups, groups.contains(list.getResources().getStringArray(R.array.group_index_promos)[0] + "\n" + name));
        ChooseMyGroupOrFriendToSendListActivity choose = open(ChooseMyGroupOrFriendToSendListActivity.class,
                new Intent().putExtra("extra_stringCustomMsgJsonBodyWithNewsArticle", "{\"cardTitle\":\"钢价上涨\"}"));
        // The member's only group is this one, so the first group row is the group just joined.
        clickRow(choose, com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        loginAs(founder);
        ChatListActivity centre = open(ChatListActivity.class, new Intent());
        String text = shown(centre);
        // The founder sees the shared card as one unread message in the group's conversation.
        assertTrue(text, text.contains(name + "\n[资讯] 钢价上涨\n1\n"));
        say(openConversation(centre, name), "收到");
        loginAs(member);
        ChatListActivity memberCentre = open(ChatListActivity.class, new Intent());
        text = shown(memberCentre);
        // The founder's reply reaches the member's centre as one unread message.
        assertTrue(text, text.contains(name + "\n收到\n1\n"));
        // once the member has left the group, what they write into its chat is refused and reaches no one
        GroupMainActivity left = open(GroupMainActivity.class, new Intent().putExtra("extra_groupId", groupId));
        // Tab 3 holds the group intro, where the exit button is.
        left.setCurrentTab(3, false);
        Backend.settle(1000);
        Screens.tap(left, left.getLocalActivityManager().getActivity(GroupInnerIntroActivity.class.getName())
                .findViewById(R.id.button_exit));
        // Confirms leaving in the dialog the exit button opens; the settle lets the leave finish.
        Screens.clickPositive();
        Backend.settle(1000);
        // Uses the member's centre opened before leaving, since the conversation row is still
        // shown there.
        MessageListActivity chat = openConversation(memberCentre, name);
        say(chat, "我还在");
        // Writing after leaving is refused with the chat-unavailable toast.
        assertEquals(chat.getString(R.string.core_text_chat_unavailable), ShadowToast.getTextOfLatestToast());
        loginAs(founder);
        text = shown(open(ChatListActivity.class, new Intent()));
        // The founder's centre still shows the last reply and never the refused text.
        assertTrue(text, text.contains(name + "\n收到\n") && !text.contains("我还在"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        long b = friends("收信人午", "发信人未");
        MessageListActivity chat = chatFromProfile(b);
        // Input made only of spaces.
        say(chat, "   ");
        ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        // No message row is added to the sender's chat.
        assertEquals(0, list.getAdapter().getCount());
        loginAs(b);
        String text = shown(open(ChatListActivity.class, new Intent()));
        // The recipient's centre shows no conversation with the sender, since nothing was sent.
        assertTrue(text, !text.contains("发信人未"));
    }
}
