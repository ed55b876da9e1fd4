/*
 * Robolectric tests that open the app's group and meeting screens, act on them, and check what
 * they show, the intents they start, the toasts they raise and the rows the backend ends up with.
 * setUp takes a store from Backend.startOwn() before each test. Most tests then seed data with
 * group() or meetings(), which write some rows straight into the store and make others through app
 * service calls on behalf of whoever is signed in. Tests wait for asynchronous replies with
 * Backend.settle or Reply.await. Because Backend.login switches the user that later server calls
 * act for, the order of the login calls matters.
 */
package com.quadavik;

import static com.quadavik.Screens.clickRow;
import static com.quadavik.Screens.nextScreen;
import static com.quadavik.Screens.open;
import static com.quadavik.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.quadavik.app.meeting.MeetingCheckinUserListV213Activity;
import com.quadavik.app.meeting.MeetingListV213Activity;
import com.quadavik.app.meeting.MeetingProfileV30Activity;
import com.quadavik.event.EventFieldEditEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.Rec;
import server.Store;

/** Groups and meetings: the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupMeetingTest {

    /**
     * Rows are kept per table name. Tests write operator data into it and read it back to check
     * what the screens caused on the server side.
     */
    private Store store;
    /**
     * Set by group(). The tests that never call group() leave this field and the three fields
     * after it at zero or null.
     */
    private long founderUid;
    private String founderPhone;
    private long memberUid;
    private String memberPhone;
    /**
     * This is the id of the founder's first group. eventDetailCreatesAnEventAndAMemberJoinsIt
     * reassigns it to a second group, and groupIntent() and inviteMember() then follow the new
     * value.
     */
    private int groupId;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test reads and writes through the store returned by this
        // call.
        store = Backend.startOwn().store();
    }

    /**
     * A group (operator data) with its founder and one member the founder invited, two topics the founder
     * published, a comment of the member and two events the founder started; the founder is signed in.
     */
    private void group() throws Exception {
        // The member signs up first and the founder second. As the comments on this method and on
        // inviteMember() say, the founder is then the signed-in user for the invite, topic and
        // event calls that follow.
        User m = Backend.signUp("成员乙", "secret1");
        memberUid = m.uid;
        memberPhone = m.mobilePhone;
        User f = Backend.signUp("群主甲", "secret1");
        founderUid = f.uid;
        founderPhone = f.mobilePhone;
        // The founder's uid is added to the group names so that tests can find this run's rows by
        // exact name or by substring. For example, uid 42 gives "钢铁交流群42".
        String tag = String.valueOf(founderUid);
        Rec g = store.add("group", Rec.of("name", "钢铁交流群" + tag, "intro", "钢铁行业交流", "type", "industry",
                "founderUid", founderUid));
        // The second group has the member as founderUid and no groupMember row. The list and
        // search tests use it as a group that matches or does not match a keyword.
        store.add("group", Rec.of("name", "钢材贸易群" + tag, "intro", "钢材贸易", "type", "official", "founderUid", memberUid));
        // The id is narrowed to int because the screens read the group id as an int extra.
        groupId = (int) g.id();
        // Role 3 is the founder's role row. memberTabLetsTheFounderRemoveAMember lowers it to 1 to
        // get a refusal, and createGroupStoresTheGroupWithItsFounder expects 3 for a newly created
        // group.
        store.add("groupMember", Rec.of("groupId", groupId, "uid", founderUid, "role", 3));
        inviteMember();
        for (String t : new String[] {"话题一：钢价走势", "话题二：库存情况"}) {
            // Each call gets its own Reply and is awaited before the next one starts, so both
            // topics are stored before the events are saved.
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            Backend.app().publishGroupTopic(groupId, t, "", "", r);
            r.await();
        }
        // 7 * 86400000 ms is seven days, which dates both events in the future.
        long inAWeek = System.currentTimeMillis() + 7 * 86400000L;
        for (String e : new String[] {"年会", "聚餐"}) {
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            // The place is built as "浦东" + name + "厅", so 聚餐 gives 浦东聚餐厅, the string
            // eventsListShowsTheEventsAndOpensOne looks for.
            Backend.app().saveGroupEvent(groupId, 0, e, "上海", inAWeek, e + "说明", "浦东" + e + "厅", r);
            r.await();
        }
        Backend.login(memberPhone, "secret1");
        // This call takes a main-looper Handler instead of a Reply, so there is nothing to await.
        // settle(500) gives the comment time to reach the store before the user switches back.
        Backend.app().postGroupTopicComment((int) firstTopic().id(), -1, null, "成员的评论", founderUid, "群主甲",
                new Handler(Looper.getMainLooper()));
        Backend.settle(500);
        // Signing the founder in again makes the doc comment's promise hold for every test that
        // calls group().
        Backend.login(founderPhone, "secret1");
    }

    /** The signed-in founder invites the member into the group, as the invite screen does. */
    private void inviteMember() throws Exception {
        Backend.Reply<Object> invited = new Backend.Reply<Object>();
        // The invitee list is a JSON array that holds only the member's uid.
        Backend.app().inviteUsersToGroup(groupId, "", new org.json.JSONArray().put(memberUid), invited);
        invited.await();
    }

    private Rec firstTopic() {
        // Returns the row at index 0 of this group's topics and throws if the group has none.
        // Callers treat it as the topic that carries the member's comment.
        return store.where("groupTopic", "groupId", groupId).get(0);
    }

    /** Two meetings (operator data), one over and one to come; the founder and the member checked in to the first. */
    private List<Rec> meetings() throws Exception {
        // group() runs first so that both users exist and can check in.
        group();
        String tag = String.valueOf(founderUid);
        // The first meeting ended in 2020 and the second starts in 2099. The past-meeting screens
        // are expected to list only the first.
        Rec over = store.add("meeting", Rec.of("meetingName", "钢铁博览会" + tag, "meetingPlace", "上海展馆",
                "StartDateTime", "2020-05-01 09:00", "EndDateTime", "2020-05-03 17:00"));
        store.add("meeting", Rec.of("meetingName", "机械展" + tag, "meetingPlace", "北京展馆",
                "StartDateTime", "2099-05-01 09:00", "EndDateTime", "2099-05-03 17:00"));
        // The member checks in before the founder, so the founder is signed in when this method
        // returns. The two check-ins are the count of 2 that the profile test expects.
        for (String phone : new String[] {memberPhone, founderPhone}) {
            Backend.login(phone, "secret1");
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            Backend.app().checkinMeeting((int) over.id(), r);
            r.await();
        }
        // Filtering on the uid suffix keeps only this run's two meetings. Tests take get(0) as the
        // meeting that is over and get(1) as the one to come, relying on the order in which where
        // returns them.
        return store.where("meeting", m -> m.str("meetingName").endsWith(tag));
    }


    private Intent groupIntent() {
        // Every group screen here reads the group from this int extra.
        return new Intent().putExtra("extra_groupId", groupId);
    }

    // ---- groups

    @Test
    public void groupMainShowsTheGroupItsTopicsAndEvent() throws Exception {
        group();
        GroupMainActivity screen = open(GroupMainActivity.class, groupIntent());
        String text = shown(screen);
        // The full screen text is passed as the assertion message, so a failure shows what the
        // screen actually displayed.
        assertTrue(text, text.contains("钢铁交流群" + founderUid) && text.contains("话题一：钢价走势")
                && text.contains("话题二：库存情况") && text.contains("聚餐") && text.contains("成员乙: 成员的评论"));
    }

    @Test
    public void innerTopicListOpensTheTopicClicked() throws Exception {
        group();
        GroupInnerTopicListActivity screen = open(GroupInnerTopicListActivity.class, groupIntent());
        assertTrue(shown(screen).contains("话题二：库存情况"));
        // clickRow taps the row that shows this text. The screen then records the intent it
        // starts, and the next line reads that intent.
        clickRow(screen.getListView(), "话题一：钢价走势");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupTopicDetailAndCommentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((int) firstTopic().id(), next.getIntExtra("extra_groupTopicId", 0));
    }

    @Test
    public void memberTabLetsTheFounderRemoveAMember() throws Exception {
        group();
        GroupMainActivity main = open(GroupMainActivity.class, groupIntent());
        // Tab 2 hosts the member list. The settle gives it time to load before the child activity
        // is fetched by its class name.
        main.setCurrentTab(2, false);
        Backend.settle(1500);
        GroupInnerMemberListActivity screen = (GroupInnerMemberListActivity) main.getLocalActivityManager()
                .getActivity(GroupInnerMemberListActivity.class.getName());
        String text = shown(screen);
        assertTrue(text, text.contains("群主甲") && text.contains("成员乙"));
        // The right button is pressed before a row is picked and button_remove is used.
        screen.getNavigationBarHelper().rightButton.performClick();
        // while another device has handed the group over, the server refuses: the member comes back
        Rec founding = store.first("groupMember", "uid", founderUid);
        founding.put("role", 1);
        clickRow(screen.getListView(), "成员乙");
        screen.findViewById(R.id.button_remove).performClick();
        Backend.settle(1500);
        assertEquals("只有群主或管理员可以移除成员", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen).contains("成员乙"));
        // With role 3 restored, the same removal succeeds and leaves only the founder's
        // groupMember row, which is why the count expected is 1.
        founding.put("role", 3);
        clickRow(screen.getListView(), "成员乙");
        screen.findViewById(R.id.button_remove).performClick();
        Backend.settle(1000);
        assertEquals(1, store.where("groupMember", "groupId", groupId).size());
    }

    @Test
    public void introTabShowsTheGroupAndLetsAMemberQuit() throws Exception {
        group();
        Backend.login(memberPhone, "secret1");
        GroupMainActivity main = open(GroupMainActivity.class, groupIntent());
        // Tab 3 is the intro page. The member is signed in, so button_exit is the member leaving
        // the group. The type "industry" is expected to show as 行业群.
        main.setCurrentTab(3, false);
        Backend.settle(1000);
        Activity intro = main.getLocalActivityManager().getActivity(GroupInnerIntroActivity.class.getName());
        String text = shown(intro);
        assertTrue(text, text.contains("钢铁交流群" + founderUid) && text.contains("钢铁行业交流") && text.contains("行业群"));
        intro.findViewById(R.id.button_exit).performClick();
        // Confirms the dialog that the exit button raises. The membership row is deleted only
        // after this confirmation.
        Screens.clickPositive();
        Backend.settle(1000);
        assertEquals(null, store.first("groupMember", "uid", memberUid));
    }

    @Test
    public void topicDetailShowsCommentsAndSendsOne() throws Exception {
        group();
        Backend.login(memberPhone, "secret1");
        open(GroupMainActivity.class, groupIntent()); // the group screen learns the member's role first
        int topicId = (int) firstTopic().id();
        GroupTopicDetailAndCommentListActivity screen = open(GroupTopicDetailAndCommentListActivity.class,
                groupIntent().putExtra("extra_groupTopicId", topicId));
        String text = shown(screen);
        assertTrue(text, text.contains("话题一：钢价走势") && text.contains("成员的评论") && text.contains("群主甲"));
        // Opens the comment input. The one-character comment "好" is then rejected locally with a
        // toast, and nothing is sent.
        screen.findViewById(R.id.new_talk_button).performClick();
        ((EditText) screen.findViewById(R.id.input_comment)).setText("好");
        screen.findViewById(R.id.button_sent).performClick();
        assertEquals("输入五个字符以上精彩些~", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.input_comment)).setText("价格还会再涨吗");
        screen.findViewById(R.id.button_sent).performClick();
        Backend.settle(1000);
        // Two rows: the member's comment seeded by group() and the one just sent.
        assertEquals(2, store.where("groupComment", "topicId", topicId).size());
        assertTrue(shown(screen).contains("价格还会再涨吗"));
        // a tap on a comment answers it, and the answer is listed under that comment
        ListView comments = screen.getListView();
        // A fresh row view for the comment is built from the adapter, and tapping its content
        // makes the next comment sent an answer to it. The check below compares the answer's
        // quoteId with the quoted comment's id.
        comments.getAdapter().getView(Screens.rowOf(comments, "成员的评论"), null, comments)
                .findViewById(R.id.comment_content).performClick();
        ((EditText) screen.findViewById(R.id.input_comment)).setText("请问是哪家钢厂");
        screen.findViewById(R.id.button_sent).performClick();
        Backend.settle(1000);
        assertEquals(store.first("groupComment", "content", "成员的评论").id(),
                store.first("groupComment", "content", "请问是哪家钢厂").num("quoteId", 0));
        // sharing to Weibo draws the topic's card first
        screen.findViewById(R.id.new_share_button).performClick();
        ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_items)).getChildAt(0).performClick();
        Backend.settle(1500);
        assertTrue(screen.getAppService().getCacheFile("/share/temp_share_group_subject_image.jpg").length() > 0);
        // the e-mail share names the group
        screen.findViewById(R.id.new_share_button).performClick();
        ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_items)).getChildAt(4).performClick();
        Backend.settle(1000);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("钢铁交流群" + founderUid));
    }

    @Test
    public void publishGroupTopicStoresTheTopic() throws Exception {
        group();
        PublishGroupTopicActivity screen = open(PublishGroupTopicActivity.class, groupIntent());
        ((EditText) screen.findViewById(R.id.text)).setText("太短");
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.text)).setText("本周钢材到货充足，欢迎各位同行来询价");
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        Backend.settle(1500);
        // Three topics: the two seeded by group() plus the one just published.
        assertEquals(3, store.where("groupTopic", "groupId", groupId).size());
    }

    @Test
    public void eventsListShowsTheEventsAndOpensOne() throws Exception {
        group();
        GroupEventsListActivity screen = open(GroupEventsListActivity.class, groupIntent());
        String text = shown(screen);
        assertTrue(text, text.contains("年会") && text.contains("聚餐") && text.contains("浦东聚餐厅"));
        clickRow(screen.getListView(), "年会");
        // nextScreen returns the class name of the activity the screen started.
        assertEquals(GroupEventDetailActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void eventDetailCreatesAnEventAndAMemberJoinsIt() throws Exception {
        group();
        // the founder's second group: the event belongs to the group whose screen creates it
        Backend.Reply<Object> made = new Backend.Reply<Object>();
        // saveGroupIntro with only a name creates a second group for the signed-in founder. The
        // next line looks that group up by name and switches groupId to it.
        Backend.app().saveGroupIntro(new org.json.JSONObject().put("name", "钢铁二群"), made);
        made.await();
        groupId = (int) store.first("group", "name", "钢铁二群").id();
        inviteMember();
        // Opening the group screen first lets it learn the founder's role before the event screen
        // opens, as in topicDetailShowsCommentsAndSendsOne.
        open(GroupMainActivity.class, groupIntent());
        GroupEventDetailActivity screen = open(GroupEventDetailActivity.class,
                new Intent().putExtra("extra_createGroupEventAtGroupId", groupId));
        // Pressing save with no name only raises the toast asking for an event name.
        screen.getNavigationBarHelper().rightTextButton.performClick();
        assertEquals(screen.getString(R.string.text_tips_input_group_event_name), ShadowToast.getTextOfLatestToast());
        // The fields are filled through EventBus events numbered 1 to 3, the same events the field
        // editors post. The screen is open, so it receives them, and settle(200) lets them apply.
        EventBus.getDefault().post(new EventFieldEditEvent(1, "新品发布会"));
        EventBus.getDefault().post(new EventFieldEditEvent(2, "介绍新品"));
        EventBus.getDefault().post(new EventFieldEditEvent(3, "浦东展厅"));
        Backend.settle(200);
        synchronized (store) { // the reply comes after the screen is laid out, as on a device
            screen.getNavigationBarHelper().rightTextButton.performClick();
            Backend.settle(200);
        }
        // Once the lock is released, the reply is handled. The right button then reads text_edit,
        // and the created row must carry the second group's id rather than the first group's.
        Backend.settle(1500);
        Rec created = store.first("groupEvent", "name", "新品发布会");
        assertNotNull(created);
        assertEquals(screen.getString(R.string.text_edit), screen.getNavigationBarHelper().rightTextButton.getText().toString());
        assertEquals(groupId, created.num("groupId", 0));

        // The member, who was invited to the second group, reaches the event through that group's
        // screen and events list and then joins it.
        Backend.login(memberPhone, "secret1");
        open(GroupMainActivity.class, groupIntent());
        GroupEventsListActivity list = open(GroupEventsListActivity.class, groupIntent());
        clickRow(list.getListView(), "新品发布会");
        GroupEventDetailActivity joinScreen = open(GroupEventDetailActivity.class,
                shadowOf(list).getNextStartedActivity());
        assertTrue(shown(joinScreen).contains("介绍新品"));
        joinScreen.findViewById(R.id.button_join).performClick();
        Backend.settle(1000);
        assertEquals(2, store.where("eventMember", "eventId", created.id()).size());
    }

    @Test
    public void groupsListShowsTheGroupsAndSearches() throws Exception {
        group();
        GroupsListActivity screen = open(GroupsListActivity.class, new Intent());
        String text = shown(screen);
        assertTrue(text, text.contains("钢铁交流群" + founderUid) && text.contains("钢材贸易群" + founderUid));
        // An empty search only raises a toast. A keyword starts GroupsSearchListActivity with the
        // keyword carried in extra_keyword.
        screen.findViewById(R.id.button_search).performClick();
        assertEquals(screen.getString(R.string.text_input_search_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.input)).setText("钢材");
        screen.findViewById(R.id.button_search).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupsSearchListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("钢材", next.getStringExtra("extra_keyword"));
    }

    @Test
    public void groupsListOpensTheGroupTapped() throws Exception {
        group();
        GroupsListActivity screen = open(GroupsListActivity.class, new Intent());
        clickRow(screen.getListView(), "钢铁交流群" + founderUid);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(groupId, next.getIntExtra("extra_groupId", 0));
    }

    @Test
    public void createGroupStoresTheGroupWithItsFounder() throws Exception {
        User u = Backend.signUp("建群人", "secret1");
        long uid = u.uid;
        store.get("user", uid).put("member", 1); // only members may create groups
        Backend.login(u.mobilePhone, "secret1");
        GroupsListActivity list = open(GroupsListActivity.class, new Intent());
        // The intent kept here is returned at the end through receiveResult, as if
        // CreateGroupInfoActivity had finished with RESULT_OK, so that the list reloads and shows
        // the new group.
        list.getNavigationBarHelper().rightTextButton.performClick();
        Intent create = shadowOf(list).getNextStartedActivity();
        CreateGroupInfoActivity screen = open(CreateGroupInfoActivity.class, create);
        ((EditText) screen.findViewById(R.id.input_group_name)).setText("新建钢铁群" + uid);
        screen.getNavigationBarHelper().rightButton.performClick();
        Backend.settle(1000);
        Rec created = store.first("group", "name", "新建钢铁群" + uid);
        assertNotNull(created);
        // The creator's groupMember row must carry role 3, the founder role.
        assertEquals(3, store.first("groupMember", "groupId", created.id()).num("role", 0));
        assertTrue(screen.isFinishing());
        shadowOf(list).receiveResult(create, Activity.RESULT_OK, null);
        Backend.settle(1000);
        assertTrue(shown(list).contains("新建钢铁群" + uid));
    }

    @Test
    public void aStrangersApplicationReachesTheGroup() throws Exception {
        group();
        // Each applicant signs up and so becomes the signed-in user, then presses apply on the
        // group's topic tab.
        for (String applicant : new String[] {"申请人丙", "申请人丁"}) {
            Backend.signUp(applicant, "secret1");
            GroupMainActivity main = open(GroupMainActivity.class, groupIntent());
            Activity topics = main.getLocalActivityManager().getActivity(GroupInnerTopicListActivity.class.getName());
            topics.findViewById(R.id.button_apply).performClick();
            Backend.settle(1000);
            assertEquals(main.getString(R.string.core_text_apply_sent), ShadowToast.getTextOfLatestToast());
        }
        Backend.Reply<Object> out = new Backend.Reply<Object>();
        Backend.app().logout(out);
        out.await();
        Backend.login(founderPhone, "secret1");
        // the founder opens 群组 from the discovery page of the main screen, which has loaded the message counts
        Activity discovery = Start.open(MainActivity.class.getName(), DiscoveryHomeActivity.class, new Intent());
        Backend.settle(1000);
        // Drains every intent the main screen started on its own, so the next intent read is the
        // one from the 群组 tap.
        while (shadowOf(discovery).getNextStartedActivity() != null) {
            // the main screen's own start-up screens
        }
        discovery.findViewById(R.id.qunzu_layout).performClick();
        GroupsListActivity groups = open(GroupsListActivity.class, shadowOf(discovery).getNextStartedActivity());
        View applies = groups.getListView().getAdapter().getView(0, null, groups.getListView()); // the 入群申请 row
        // "2" is one application from each of the two applicants.
        assertEquals("2", ((TextView) applies.findViewById(R.id.text_num)).getText().toString());
        assertEquals(View.VISIBLE, applies.findViewById(R.id.text_num).getVisibility());
        applies.performClick();
        String text = shown(open(GroupApplyMemberListActivity.class, shadowOf(groups).getNextStartedActivity()));
        assertTrue(text, text.contains("申请人丙") && text.contains("申请人丁"));
    }

    @Test
    public void groupsSearchListShowsTheGroupsFound() throws Exception {
        group();
        String text = shown(open(GroupsSearchListActivity.class,
                new Intent().putExtra("extra_keyword", "贸易群" + founderUid)));
        // The keyword "贸易群" plus the uid matches only the second group's name.
        assertTrue(text, text.contains("钢材贸易群" + founderUid) && !text.contains("钢铁交流群" + founderUid));
    }

    @Test
    public void myGroupEmptyStatusShowsTheOtherMembers() throws Exception {
        group();
        MyGroupEmptyStatusActivity screen = open(MyGroupEmptyStatusActivity.class, groupIntent()
                .putExtra("extra_groupName", "钢铁交流群").putExtra("extra_groupUid", founderUid)
                .putExtra("extra_groupMemberCount", 2));
        String text = shown(screen);
        assertTrue(text, text.contains("成员乙") && text.contains("钢铁交流群"));
        screen.findViewById(R.id.button).performClick(); // 邀请好友加入
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InviteFriendsToMyGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(groupId, next.getIntExtra("extra_groupId", 0));
    }

    @Test
    public void groupsGridTabShowsTheGroups() throws Exception {
        group();
        // the tab runs inside a tab group whose title bar holds the hot icon; no screen of the app hosts it,
        // so a plain ActivityGroup with that icon does
        ActivityGroup host = Robolectric.buildActivity(ActivityGroup.class).setup().get();
        // A plain View with id ic_hot stands in for the hot icon in the host's title bar, which is
        // where the tab looks for it.
        View hot = new View(host);
        hot.setId(R.id.ic_hot);
        host.setContentView(hot);
        host.getLocalActivityManager().startActivity("groups", new Intent(host, GroupsListActivity2.class));
        Backend.settle(1500);
        String text = shown(host.getLocalActivityManager().getActivity("groups"));
        assertTrue(text, text.contains("钢铁交流群" + founderUid) && text.contains("钢材贸易群" + founderUid));
    }

    @Test
    public void inviteLocalContactsTabInvitesAContactByMobile() throws Exception {
        group();
        // the phone's address book
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER));
        contacts.setResults(new Object[][] {{1L, "王五", "13911112222"}, {2L, "赵六", "13933334444"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
        InviteFriendsToMyGroupActivity host = open(InviteFriendsToMyGroupActivity.class, groupIntent()
                .putExtra("extra_groupName", "钢铁交流群").putExtra("extra_groupState", 1));
        Activity tab = host.getLocalActivityManager().getActivity(InnerInviteLocalContactsToMyGroupActivity.class.getName());
        String text = shown(tab);
        assertTrue(text, text.contains("王五") && text.contains("赵六"));
        ListView list = ((InnerInviteLocalContactsToMyGroupActivity) tab).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View invite = row.findViewById(R.id.contact_action);
            // Rows without a contact_action view are skipped, and only 王五's invite is tapped.
            if (invite != null && ((TextView) row.findViewById(R.id.contact_name)).getText().toString().equals("王五")) {
                invite.performClick();
            }
        }
        Backend.settle(1000);
        // The invite is stored by mobile number, so exactly one groupInvite row carries 王五's
        // number.
        assertEquals(1, store.where("groupInvite", "mobile", "13911112222").size());
    }

    @Test
    public void inviteMyFriendsTabListsTheFriends() throws Exception {
        group();
        Backend.login(memberPhone, "secret1");
        Backend.Reply<Object> ask = new Backend.Reply<Object>();
        // The member asks the founder for friendship, and the founder accepts. This makes the
        // member appear in the founder's friends tab.
        Backend.app().addFriendById("", founderUid, "你好", 0, 0, ask, null);
        ask.await();
        Backend.login(founderPhone, "secret1");
        Backend.Reply<Object> accept = new Backend.Reply<Object>();
        Backend.app().replyCardExchange(memberUid, 1, accept);
        accept.await();
        InviteFriendsToMyGroupActivity host = open(InviteFriendsToMyGroupActivity.class, groupIntent()
                .putExtra("extra_groupName", "钢铁交流群").putExtra("extra_groupState", 1));
        // Tab 2 is the friends tab. settle waits for its friend list to load.
        host.setCurrentTab(2, false);
        Backend.settle(1000);
        InnerInviteMyFriendsToMyGroupActivity tab = (InnerInviteMyFriendsToMyGroupActivity) host.getLocalActivityManager()
                .getActivity(InnerInviteMyFriendsToMyGroupActivity.class.getName());
        assertTrue(shown(tab).contains("成员乙"));
        clickRow(tab.getListView(), "成员乙");
        tab.findViewById(R.id.invite_button).performClick();
        Backend.settle(1000);
        assertEquals(tab.getString(R.string.text_invite_successfully), ShadowToast.getTextOfLatestToast());
        // The adapter records the uids it has invited, and the member's uid must be among them.
        assertTrue(tab.adapter.invitedUids.contains(memberUid));
    }

    // ---- meetings

    @Test
    public void meetingGroundOpensTheHotMeetings() throws Exception {
        // A user is signed up so that the screen has a signed-in user.
        Backend.signUp("看展会", "secret1");
        MeetingGroundActivity screen = open(MeetingGroundActivity.class, new Intent());
        assertTrue(shown(screen).contains(screen.getString(R.string.text_hot_exhibition)));
        clickRow(screen.getListView(), screen.getString(R.string.text_hot_exhibition));
        assertEquals(HotMeetingListActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void hotMeetingsListTheMeetings() throws Exception {
        meetings();
        String text = shown(open(HotMeetingListActivity.class, new Intent()));
        assertTrue(text, text.contains("钢铁博览会" + founderUid) && text.contains("机械展" + founderUid));
    }

    @Test
    public void pastMeetingsListTheMeetings() throws Exception {
        meetings();
        String text = shown(open(PastMeetingListActivity.class, new Intent()));
        // Only the meeting that ended in 2020 counts as past. The 2099 meeting must be absent.
        assertTrue(text, text.contains("钢铁博览会" + founderUid) && !text.contains("机械展" + founderUid));
    }

    @Test
    public void searchMeetingFindsByName() throws Exception {
        meetings();
        SearchMeetingActivity screen = open(SearchMeetingActivity.class, new Intent());
        screen.findViewById(R.id.button_search).performClick();
        // An empty query raises a toast instead of searching.
        assertEquals(screen.getString(R.string.text_input_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.input_search)).setText("机械展" + founderUid);
        screen.findViewById(R.id.button_search).performClick();
        Backend.settle(1500);
        String text = shown(screen);
        assertTrue(text, text.contains("机械展" + founderUid) && !text.contains("钢铁博览会" + founderUid));
    }

    @Test
    public void meetingProfileShowsTheMeetingAndMarksItFavourite() throws Exception {
        Rec meeting = meetings().get(0);
        MeetingProfileActivity screen = open(MeetingProfileActivity.class,
                new Intent().putExtra("extra_meetingId", (int) meeting.id()));
        String text = shown(screen);
        assertTrue(text, text.contains("钢铁博览会" + founderUid) && text.contains("上海展馆")
                && text.contains(screen.getString(R.string.text_checkincount, 2)));
        screen.findViewById(R.id.button_join).performClick();
        Backend.settle(1000);
        // button_join marks the meeting as a favourite, which adds one meetingFavorite row for it.
        assertEquals(1, store.where("meetingFavorite", "meetingId", meeting.id()).size());
    }

    @Test
    public void myActivitiesListTheMeetingsIFavourited() throws Exception {
        // Only the meeting to come is made a favourite, so the favourites list must leave out the
        // one that is over.
        Rec meeting = meetings().get(1);
        open(MeetingProfileActivity.class, new Intent().putExtra("extra_meetingId", (int) meeting.id()))
                .findViewById(R.id.button_join).performClick();
        Backend.settle(1000);
        String text = shown(open(MyFavoriteMeetingListActivity.class, new Intent()));
        assertTrue(text, text.contains("机械展" + founderUid) && !text.contains("钢铁博览会" + founderUid));
    }

    @Test
    public void meetingCheckinUsersListTheUsers() throws Exception {
        Rec meeting = meetings().get(0);
        MeetingCheckinUserListActivity screen = open(MeetingCheckinUserListActivity.class,
                new Intent().putExtra("extra_meetingId", (int) meeting.id()));
        String text = shown(screen);
        assertTrue(text, text.contains("群主甲") && text.contains("成员乙"));
        assertTrue(screen.getNavigationBarHelper().rightButtonImage.isShown()); // the check-in icon
    }

    @Test
    public void meetingCheckinUsersV213ShowTheMeetingAndUsers() throws Exception {
        Rec meeting = meetings().get(0);
        String text = shown(open(MeetingCheckinUserListV213Activity.class,
                new Intent().putExtra("extra_meetingId", (int) meeting.id())));
        assertTrue(text, text.contains("钢铁博览会" + founderUid) && text.contains("群主甲") && text.contains("成员乙"));
    }

    @Test
    public void meetingListV213ShowsTheMeetingsOver() throws Exception {
        List<Rec> meetings = meetings();
        MeetingListV213Activity screen = open(MeetingListV213Activity.class, new Intent());
        String text = shown(screen);
        // Only the meeting that is over is listed. Tapping it opens the V30 profile with its id as
        // an int extra, which is widened to long for the comparison.
        assertTrue(text, text.contains("钢铁博览会" + founderUid) && !text.contains("机械展" + founderUid));
        clickRow(screen.getListView(), "钢铁博览会" + founderUid);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MeetingProfileV30Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(meetings.get(0).id(), next.getIntExtra("extra_meetingId", 0));
    }

    /**
     * A meeting with a place shows its place row with 查看地图 and 加入日历, and 加入日历 offers the meeting to the
     * calendar; the rows' plain Views took the height, so the place and the buttons got none.
     */
    @Test
    public void meetingProfileV30PlaceRowOffersTheCalendarAndTheMap() throws Exception {
        Rec meeting = meetings().get(1);
        MeetingProfileV30Activity screen = open(MeetingProfileV30Activity.class,
                new Intent().putExtra("extra_meetingId", (int) meeting.id()));
        // After layout, each of the three views must be shown and have a non-zero width and
        // height. The resource entry name serves as the message, so a failure names the view.
        for (int id : new int[] {R.id.textView2, R.id.btn_location, R.id.btn_date}) {
            View v = screen.findViewById(id);
            assertTrue(screen.getResources().getResourceEntryName(id), v.isShown() && v.getHeight() > 0 && v.getWidth() > 0);
        }
        assertEquals("北京展馆", ((android.widget.TextView) screen.findViewById(R.id.textView2)).getText().toString());
        screen.findViewById(R.id.btn_date).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // 加入日历 starts an ACTION_EDIT intent that carries the meeting name as "title" and its place
        // as "eventLocation".
        assertEquals(Intent.ACTION_EDIT, next.getAction());
        assertEquals("机械展" + founderUid, next.getStringExtra("title"));
        assertEquals("北京展馆", next.getStringExtra("eventLocation"));
        // 查看地图 hands the meeting's place to the system as a geo: address
        screen.findViewById(R.id.btn_location).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The map intent's data must start with "geo:" and end with the place as the q= query.
        assertTrue(next.getDataString(), next.getDataString().startsWith("geo:") && next.getDataString().endsWith("q=北京展馆"));
    }

    @Test
    public void meetingProfileV30ShowsTheMeeting() throws Exception {
        Rec meeting = meetings().get(1);
        String text = shown(open(MeetingProfileV30Activity.class,
                new Intent().putExtra("extra_meetingId", (int) meeting.id())));
        // The profile must show the meeting's name and place.
        assertTrue(text, text.contains("机械展" + founderUid) && text.contains("北京展馆"));
    }
}
