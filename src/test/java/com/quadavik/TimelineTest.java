package com.quadavik;

import static com.quadavik.Screens.clickRow;
import static com.quadavik.Screens.nextScreen;
import static com.quadavik.Screens.open;
import static com.quadavik.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryPurchaseTimeLineActivity;
import com.quadavik.app.timeline.MyTimelineTopRecordListActivity;
import com.quadavik.app.timeline.SiteNewsTimeLineActivity;
import com.quadavik.app.timeline.TimelineListV213Activity;
import com.quadavik.app.timeline.TopTimelineSelectActivity;
import com.quadavik.app.timeline.UserTimelineListActivity;
import com.quadavik.app.timeline.WantSaleBeforeEditMyInfoActivity;
import com.quadavik.event.CategoryChangedEvent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Rec;

/** Timeline, trends, comments and praise: the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Set by authorWithReader and read by the tests that call it; tests that never call it leave
     * these fields unset.
     */
    private long authorUid;
    private String authorPhone;
    private long readerUid;
    private String readerPhone;
    /**
     * The author's news records, read back from the store after both posts were published.
     */
    private List<Rec> posts;

    @Before
    public void setUp() throws Exception {
        // Called before every test, so the backend is started before anyone signs up.
        Backend.startOwn();
    }

    /** An author with two posts, a reader who befriended the author and commented on each post and praised it. */
    private void authorWithReader() throws Exception {
        // The author signs up and publishes while signed in. Signing up the reader afterwards
        // leaves the reader as the current user for the friend request.
        User a = Backend.signUp("作者甲", "secret1");
        authorUid = a.uid;
        // mobilePhone is kept for the later Backend.login calls that switch between the two users.
        authorPhone = a.mobilePhone;
        publish("第一条动态");
        publish("第二条动态");
        User b = Backend.signUp("读者乙", "secret1");
        readerUid = b.uid;
        readerPhone = b.mobilePhone;
        Backend.Reply<Object> ask = new Backend.Reply<Object>();
        // The reader sends the request, then the author signs in and answers it with
        // replyCardExchange for the reader's uid and 1. The reader is then signed in again to
        // comment.
        Backend.app().addFriendById("", authorUid, "你好", 0, 0, ask, null);
        ask.await();
        Backend.login(authorPhone, "secret1");
        Backend.Reply<Object> accept = new Backend.Reply<Object>();
        Backend.app().replyCardExchange(readerUid, 1, accept);
        accept.await();
        Backend.login(readerPhone, "secret1");
        // Posts are read back by author uid, so each carries the stored id that the comments and
        // praises refer to.
        posts = Backend.start().store().where("news", "uid", authorUid);
        for (Rec p : posts) {
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            // Each comment is the post's content with a fixed prefix, so later tests can tell
            // which post a comment belongs to. The id is narrowed to int, as the call takes it.
            Backend.app().commentTimeline("评论" + p.str("content"), (int) p.id(), authorUid, r);
            r.await();
            // no app call praises a post: the praise is stored as the backend keeps it
            Backend.start().store().add("praise", Rec.of("newsId", p.id(), "uid", readerUid, "newsOwnerUid", authorUid));
        }
    }

    /**
     * Publishes as whoever is signed in, passing an empty JSONArray, and waits for the backend's
     * reply.
     */
    private static void publish(String content) throws Exception {
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        Backend.app().publishDailyDynamic(content, new JSONArray(), r);
        r.await();
    }


    /** The screen opened the detail of the author's post with this text. */
    private void assertDetailOf(android.app.Activity screen, String content) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrendCommentDetailActivity.class.getName(), next.getComponent().getClassName());
        for (Rec p : posts) {
            if (p.str("content").equals(content)) {
                assertEquals(p.id(), next.getIntExtra("extra_Id", 0));
            }
        }
    }

    /** The screen opened the web page at this address. */
    private static void assertOpened(android.app.Activity screen, String url) {
        // Nothing started means a null intent, so the next line fails and the assert never runs.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("extra_url"));
    }

    @Test
    public void commentListShowsTheCommentsOnMyPosts() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        String text = shown(open(CommentListActivity.class, new Intent()));
        // The whole shown text is the assertion message, so a failure prints what the screen did
        // show.
        assertTrue(text, text.contains("评论第一条动态") && text.contains("评论第二条动态") && text.contains("读者乙"));
    }

    @Test
    public void praiseListShowsWhoPraisedMyPosts() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        PraiseListActivity screen = open(PraiseListActivity.class, new Intent());
        // Two rows: one praise per post, left by the reader in authorWithReader.
        assertEquals(2, screen.getListAdapter().getCount());
        assertTrue(shown(screen).contains("读者乙"));
    }

    @Test
    public void commentNoticeTabsShowTheComments() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        String text = shown(open(TrendCommentNoticeActivity.class, new Intent()));
        assertTrue(text, text.contains("评论第一条动态") && text.contains("评论第二条动态"));
    }

    @Test
    public void commentPraiseSpreadListShowsCommentsAndPraises() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        CommentPraiseSpreadListActivity screen = open(CommentPraiseSpreadListActivity.class, new Intent());
        // Four rows: the reader's two comments and two praises.
        assertEquals(4, screen.getListAdapter().getCount());
        String text = shown(screen);
        assertTrue(text, text.contains("评论第二条动态") && text.contains(screen.getString(R.string.text_cps_praised)));
    }

    @Test
    public void friendTrendsListShowsFriendsPosts() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        Backend.Reply<Object> product = new Backend.Reply<Object>();
        // The author saves a product while signed in. The reader's friend trend list must then
        // show a product trend alongside the posts and the card exchange.
        Backend.app().saveProduct(new org.json.JSONObject().put("productName", "精梳棉纱").put("price", "26")
                .put("productUnit", "公斤"), "", 0, "", "", product);
        product.await();
        Backend.login(readerPhone, "secret1");
        FriendTrendsListActivity screen = open(FriendTrendsListActivity.class, new Intent());
        String text = shown(screen);
        assertTrue(text, text.contains("第一条动态") && text.contains("第二条动态") && text.contains("作者甲"));
        // clickRow clicks the row that holds this text; the detail screen it opens must carry that
        // post's id.
        clickRow(screen.getListView(), "第一条动态");
        assertDetailOf(screen, "第一条动态");
        // the friend's card exchange with this reader shows as a trend of its own
        assertTrue(text, text.contains(screen.getString(R.string.text_trend_card_is_exchanged)));
        // and so does the product the friend published
        assertTrue(text, text.contains("精梳棉纱") && text.contains(screen.getString(R.string.text_trend_update_a_product)));
    }

    @Test
    public void friendTimelineListShowsFriendsPosts() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        Backend.Reply<Object> supply = new Backend.Reply<Object>();
        // The author publishes a SUPPLY post through publishSDRInfo before the reader opens the
        // list.
        Backend.app().publishSDRInfo("SUPPLY", "长期供应纯棉坯布", 0, supply);
        supply.await();
        Backend.login(readerPhone, "secret1");
        FriendTimelineListActivity screen = open(FriendTimelineListActivity.class, new Intent());
        String text = shown(screen);
        assertTrue(text, text.contains("第一条动态") && text.contains("第二条动态"));
        // the friend's supply post shows as a trend of its own
        assertTrue(text, text.contains("长期供应纯棉坯布")
                && text.contains(screen.getString(R.string.text_trend_update_supply_or_demand_info)));
    }

    @Test
    public void timelineV213ShowsThePosts() throws Exception {
        authorWithReader();
        MainActivity.personIuCode = Backend.app().getCurrentUser().personIUCode; // as MainActivity sets it on sign-in
        String text = shown(open(TimelineListV213Activity.class, new Intent()));
        assertTrue(text, text.contains("第一条动态") && text.contains("第二条动态"));
    }

    @Test
    public void userTimelineListShowsThatUsersPosts() throws Exception {
        authorWithReader();
        // This post is the reader's own, made while the reader is signed in, and the author's
        // timeline must leave it out.
        publish("读者自己的动态");
        // extra_friendUid chooses whose posts the list shows, here the author's.
        UserTimelineListActivity screen = open(UserTimelineListActivity.class, new Intent().putExtra("extra_friendUid", authorUid));
        String text = shown(screen);
        assertTrue(text, text.contains("第一条动态") && text.contains("第二条动态") && !text.contains("读者自己的动态"));
        clickRow(screen.getListView(), "第二条动态");
        assertDetailOf(screen, "第二条动态");
    }

    @Test
    public void userSignatureNewsListShowsMyPosts() throws Exception {
        authorWithReader();
        Backend.login(authorPhone, "secret1");
        // The author opens the list with their own uid. It must show the my-dynamic heading, a
        // post, and the comment on the other post.
        UserSignatureNewsListActivity screen = open(UserSignatureNewsListActivity.class,
                new Intent().putExtra("extra_friendUid", authorUid));
        String text = shown(screen);
        assertTrue(text, text.contains(screen.getString(R.string.text_me_activity_my_dynamic))
                && text.contains("第一条动态") && text.contains("评论第二条动态"));
    }

    @Test
    public void publishDailyDynamicStoresThePost() throws Exception {
        User me = Backend.signUp("发布者", "secret1");
        PublishDailyDynamicActivity screen = open(PublishDailyDynamicActivity.class, new Intent());
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        Backend.settle(100);
        assertEquals(screen.getString(R.string.text_toast_input), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.text)).setText("今天到了一批新货");
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        Backend.settle(1500);
        List<Rec> mine = Backend.start().store().where("news", "uid", me.uid);
        assertEquals(1, mine.size());
        assertEquals("今天到了一批新货", mine.get(0).str("content"));
        // After a successful post, the screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void trendCommentDetailShowsThePostAndSendsAComment() throws Exception {
        authorWithReader();
        long postId = posts.get(0).id();
        TrendCommentDetailActivity screen = open(TrendCommentDetailActivity.class,
                new Intent().putExtra("extra_Id", (int) postId));
        String text = shown(screen);
        assertTrue(text, text.contains("第一条动态") && text.contains("评论第一条动态"));
        ((EditText) screen.findViewById(R.id.input_comment)).setText("再来一条评论");
        screen.findViewById(R.id.button_sent).performClick();
        Backend.settle(1500);
        // Two comments now: the reader's one from authorWithReader and the one just sent.
        assertEquals(2, Backend.start().store().where("comment", "newsId", postId).size());
        assertTrue(shown(screen).contains("再来一条评论"));
        // a post of a kind that this version cannot show opens as a page with its title alone
        posts.get(1).put("opCode", 40);
        TrendCommentDetailActivity unknown = open(TrendCommentDetailActivity.class,
                new Intent().putExtra("extra_Id", (int) posts.get(1).id()));
        assertTrue(shown(unknown).contains(unknown.getString(R.string.text_trend_comment)));
    }

    @Test
    public void cardExchangeListShowsTheContactsAndTheirFriends() throws Exception {
        authorWithReader();
        User other = Backend.signUp("第三人丙", "secret1");
        long otherUid = other.uid;
        Backend.login(readerPhone, "secret1");
        // The intent carries, under the screen's own extra keys, the contact's id and name, the
        // summary line and an ArrayList of two uids, the reader's and the third user's.
        Intent intent = new Intent()
                .putExtra(UserTrendCardExchangeListActivity.extraContactId, authorUid)
                .putExtra(UserTrendCardExchangeListActivity.extraUserName, "作者甲")
                .putExtra(UserTrendCardExchangeListActivity.extraTextLineInfo, "与2人交换了名片")
                .putExtra(UserTrendCardExchangeListActivity.extraIdArray, new ArrayList<Long>(Arrays.asList(readerUid, otherUid)));
        String text = shown(open(UserTrendCardExchangeListActivity.class, intent));
        assertTrue(text, text.contains("作者甲") && text.contains("读者乙") && text.contains("第三人丙")
                && text.contains("与2人交换了名片"));
    }

    @Test
    public void industryNewsTimelineShowsTheArticles() throws Exception {
        Backend.signUp("看资讯", "secret1");
        // Only the first article has a publishTime. A second article without one is added to check
        // that it still shows.
        Backend.start().store().add("article", Rec.of("industryId", 1, "articleName", "钢材价格上涨", "url", "http://127.0.0.1/a1",
                "publishTime", "2026-12-01 08:00:00"));
        Backend.start().store().add("article", Rec.of("industryId", 1, "articleName", "棉花行情平稳", "url", "http://127.0.0.1/a2"));
        IndustryNewsTimeLineActivity screen = open(IndustryNewsTimeLineActivity.class, new Intent());
        String text = shown(screen);
        // The date is matched with a newline on each side, so it must be shown as text of its own,
        // without the time part.
        assertTrue(text, text.contains("钢材价格上涨") && text.contains("棉花行情平稳") && text.contains("\n2026-12-01\n"));
        clickRow(screen.getListView(), "钢材价格上涨");
        // The clicked row must open the web page at the first article's url.
        assertOpened(screen, "http://127.0.0.1/a1");
    }

    @Test
    public void industryPurchaseTimelineShowsOpenPurchases() throws Exception {
        Backend.signUp("采购方", "secret1");
        for (String name : new String[] {"不锈钢板", "铝型材"}) {
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            // Two purchases through addPurchase, the same in every field except the name.
            Backend.app().addPurchase("3001", name, "牌子", "100", "吨", "说明", "上海", "13900000000",
                    new JSONArray(), new JSONArray(), new JSONArray(), r);
            r.await();
        }
        String text = shown(open(IndustryPurchaseTimeLineActivity.class, new Intent()));
        assertTrue(text, text.contains("不锈钢板") && text.contains("铝型材"));
    }

    @Test
    public void myTimelineTopRecordsShowTheToppedPosts() throws Exception {
        User me = Backend.signUp("置顶者", "secret1");
        publish("置顶的动态一");
        publish("置顶的动态二");
        // Each top runs from now until 3600000 ms (one hour) later, so both are current when the
        // screen loads.
        long now = System.currentTimeMillis();
        // paid tops come only from a payment, which never succeeds here: stored as the backend keeps them
        for (Rec p : Backend.start().store().where("news", "uid", me.uid)) {
            Backend.start().store().add("timelineTop", Rec.of("uid", me.uid, "newsId", p.id(), "position", 9, "industryCode", "30",
                    "price", 10, "topTime", now, "endTime", now + 3600000L));
        }
        MyTimelineTopRecordListActivity screen = open(MyTimelineTopRecordListActivity.class, new Intent());
        String text = shown(screen);
        assertTrue(text, text.contains("置顶的动态一") && text.contains("置顶的动态二"));
    }

    @Test
    public void siteNewsTimelineShowsTheSitesArticles() throws Exception {
        Backend.signUp("看站点", "secret1");
        // Two articles of site 3 and one of site 4, all in industry 7. The screen opened for
        // industry 7 and site 3 must show only the first two.
        Backend.start().store().add("article", Rec.of("industryId", 7, "websitId", 3, "articleName", "站内新闻甲", "url", "http://127.0.0.1/s1"));
        Backend.start().store().add("article", Rec.of("industryId", 7, "websitId", 3, "articleName", "站内新闻乙", "url", "http://127.0.0.1/s2"));
        Backend.start().store().add("article", Rec.of("industryId", 7, "websitId", 4, "articleName", "别站新闻", "url", "http://127.0.0.1/s3"));
        SiteNewsTimeLineActivity screen = open(SiteNewsTimeLineActivity.class, new Intent().putExtra("extra_industryId", 7)
                .putExtra("extra_siteId", 3).putExtra("extra_site_name", "行业站"));
        String text = shown(screen);
        assertTrue(text, text.contains("站内新闻甲") && text.contains("站内新闻乙") && !text.contains("别站新闻"));
        clickRow(screen.getListView(), "站内新闻乙");
        // The second of the two site-3 articles must open its own url, not the first one's.
        assertOpened(screen, "http://127.0.0.1/s2");
    }

    @Test
    public void topTimelineSelectShowsPositionsAndPrice() throws Exception {
        Backend.signUp("想置顶", "secret1");
        publish("要置顶的动态");
        // One position with one payment option, which is stored as a nested list of records.
        Backend.start().store().add("topPosition", Rec.of("position", 1, "text", "第一位", "industryCode", "",
                "paymentList", Arrays.asList(Rec.of("hour", 24, "text", "24小时", "payment", 100, "paymentDiscount", 80))));
        Intent intent = new Intent().putExtra("extra_booleanCanTopAll", true)
                .putExtra("extra_intNewsId", (int) Backend.start().store().all("news").get(0).id());
        TopTimelineSelectActivity screen = open(TopTimelineSelectActivity.class, intent);
        String text = shown(screen);
        assertTrue(text, text.contains("第一位") && text.contains("24小时") && text.contains("需支付"));
    }

    @Test
    public void wantSaleSavesCompanyAndJob() throws Exception {
        User me = Backend.signUp("卖家", "secret1");
        WantSaleBeforeEditMyInfoActivity screen = open(WantSaleBeforeEditMyInfoActivity.class, new Intent());
        // Saving with every field empty only shows the company hint toast.
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.hint_input_me_activity_company_info1), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.input_company)).setText("好货公司");
        ((EditText) screen.findViewById(R.id.input_job)).setText("经理");
        screen.findViewById(R.id.select_mode_container).performClick();
        // Tapping the business selector must start BusinessChooseActivity. Its choice is then
        // delivered by posting a CategoryChangedEvent with code 3001 on the default EventBus.
        assertEquals(com.quadavik.app.industrycontrols.BusinessChooseActivity.class.getName(), nextScreen(screen));
        EventBus.getDefault().post(new CategoryChangedEvent(0, "", new ArrayList<String>(Arrays.asList("3001"))));
        // A short settle lets the event reach the screen before the second save.
        Backend.settle(300);
        screen.findViewById(R.id.save).performClick();
        Backend.settle(1500);
        // The user record, looked up by uid, must hold both typed values, and the screen must move
        // on to ProductEditActivityV2.
        Rec user = Backend.start().store().get("user", me.uid);
        assertEquals("好货公司", user.str("company"));
        assertEquals("经理", user.str("job"));
        assertEquals(com.quadavik.app.product.ProductEditActivityV2.class.getName(), nextScreen(screen));
    }
}
