/*
 * Robolectric tests that drive the news module's screens against a backend started for each test.
 * Each test seeds industries, articles, groups or favourites into the store directly or through
 * the app's own calls, builds the screen from an explicit intent with its extras, and waits on
 * Backend.settle. It then checks views, the intent the screen started, toasts, or the records that
 * reached the store. The helpers build intents and article records, collect list titles, and call
 * a web view's script bridge the way a page would.
 */
package com.quadavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.adapterbean.IndustryMiddleIconListAdapterBean;
import com.bellatro.client.android.news.CollectionActivity;
import com.bellatro.client.android.news.FeedbackActivity;
import com.bellatro.client.android.news.IndustryWebSitesActivity;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.news.SelectRMTGroupToShareWebNewsActivity;
import com.bellatro.client.android.news.ShareWithCommentActivity;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.news.service.CollectionBean;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.widget.NewsAdapter;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Rec;
import server.Store;

/** News, web pages and sharing: the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Store of the backend that setUp starts before each test; tests seed records into it and
     * later query it to see what a screen sent.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test seeds and reads the store of the backend started
        // for it.
        store = Backend.startOwn().store();
    }

    /**
     * Explicit intent to the given screen class with the Robolectric application as context;
     * callers chain their extras onto it.
     */
    private Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * Adds one article with a fixed site name, an empty picture, a fixed publish time, isTop 0 and
     * content that wraps the name in a paragraph. The returned Rec gives tests its id and its read
     * counter; webNewsShowsArticle checks both the site name in the title and that paragraph in
     * the page.
     */
    private Rec article(long industry, long site, String name) {
        return store.add("article", Rec.of("industryId", industry, "websitId", site, "websitName", "钢铁网", "articleName", name,
                "url", "http://127.0.0.1/a", "pic", "", "content", "<p>" + name + "</p>", "publishTime", "2026-12-01 08:00:00",
                "isTop", 0));
    }

    /**
     * The cast fails with ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** The industry list shows the backend's industries after the collection entry; choosing one opens its news. */
    @Test
    public void industryListShowsIndustriesAndOpensNews() throws Exception {
        Backend.signUp("资讯甲", "secret1");
        store.add("newsIndustry", Rec.of("name", "钢铁"));
        // The second industry is kept so its store id can be compared with the id the started
        // intent carries.
        Rec chemical = store.add("newsIndustry", Rec.of("name", "化工"));
        NewsIndustryListActivity screen = Robolectric.buildActivity(NewsIndustryListActivity.class,
                intent(NewsIndustryListActivity.class)).setup().get();
        // The adapter is read only after this wait, because the industries come from the backend.
        Backend.settle(1500);
        ListView list = screen.getListView();
        // Per the test's description the collection entry comes first, so the last added industry
        // (化工) is expected in the last row, n - 1. An empty adapter makes n - 1 equal -1 and
        // getItem fails.
        int n = list.getAdapter().getCount();
        Object last = list.getAdapter().getItem(n - 1);
        assertEquals("化工", ((IndustryMiddleIconListAdapterBean) last).mName);
        // The click passes a null row view, position n - 1 and id 0; getNextStartedActivity then
        // returns the intent the list started, or null if none, which fails the next line.
        list.performItemClick(null, n - 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // Default -1 makes a missing extra fail the comparison instead of matching some real id.
        assertEquals(chemical.id(), next.getIntExtra(NewsActivity.EXTRA_INT_INDUSTRY_ID, -1));
    }

    /** The news list of an industry shows the articles the backend holds for it, from every site. */
    @Test
    public void newsListShowsIndustryArticles() throws Exception {
        Backend.signUp("资讯乙", "secret1");
        // Same industry, two different sites (1 and 2), so the test shows the list merges articles
        // from every site.
        article(9201, 1, "钢价上涨");
        article(9201, 2, "钢厂减产");
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class,
                intent(NewsActivity.class).putExtra(NewsActivity.EXTRA_INT_INDUSTRY_ID, 9201)).setup();
        Backend.settle(2000);
        c.pause(); // stops the top articles' auto-scroll thread
        String titles = titles(c.get());
        // The collected titles are also the failure message; the trailing ';' means each match
        // must end where the title ends.
        assertTrue(titles, titles.contains("钢价上涨;") && titles.contains("钢厂减产;"));
        // The date part of the publish time must appear on a line of its own in the shown text,
        // without the clock time.
        assertTrue(Screens.shown(c.get()).contains("\n2026-12-01\n"));
        // both articles are in (rc 2): no footer offers more
        assertEquals(0, ((ListView) c.get().findViewById(com.bellatro.client.android.news.R.id.list)).getFooterViewsCount());
    }

    /** The titles of the news list's articles, each followed by ';'. */
    private static String titles(NewsActivity screen) {
        // Titles come from the adapter rather than from row views, so rows off screen count too.
        ListView list = (ListView) screen.findViewById(com.bellatro.client.android.news.R.id.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only NewsAdapterBean rows give a title; items of any other type are skipped.
            if (item instanceof NewsAdapter.NewsAdapterBean) {
                titles.append(((NewsAdapter.NewsAdapterBean) item).mTitle).append(';');
            }
        }
        return titles.toString();
    }

    /** The discovery page's 商业资讯 tile opens the news of the user's industry (纺织服装, id 1), which stays open. */
    @Test
    public void discoveryNewsTileOpensTheNewsOfMyIndustry() throws Exception {
        User me = Backend.signUp("资讯癸", "secret1");
        // The industry code is set on the current User and then saved through the app's profile
        // update, awaited, before the discovery page opens.
        me.personIUCode = "0102";
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        Backend.app().updateUserProfile(false, save);
        save.await();
        // Guarded so that a store already holding industry 1 does not get a second record.
        if (store.get("newsIndustry", 1) == null) {
            store.add("newsIndustry", Rec.of("name", "纺织服装")); // the operators' first news industry: id 1
        }
        // The uid suffix makes these titles unique to this user, so the later contains check
        // cannot match some other article in industry 1.
        article(1, 1, "棉价上涨" + me.uid);
        article(1, 2, "面料出口" + me.uid);
        Activity page = Start.open(MainActivity.class.getName(), DiscoveryHomeActivity.class, new Intent());
        Backend.settle(1000);
        // Each call pops one started intent; draining until null leaves the queue empty, so the
        // intent read after the tile click is the tile's own.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the main screen's own start-up screens
        }
        // R here is the app's resource class, not the news module's R used by the other screens.
        page.findViewById(R.id.shangyezixun_layout).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so the news screen gets exactly the extras the tile set.
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, next).setup();
        Backend.settle(2000);
        c.pause(); // stops the top articles' auto-scroll thread
        // Checked after the wait and the pause, so a finish that the loaded data triggers would
        // still be caught.
        assertTrue(!c.get().isFinishing());
        String titles = titles(c.get());
        assertTrue(titles, titles.contains("棉价上涨" + me.uid) && titles.contains("面料出口" + me.uid));
    }

    /** An empty feedback is refused by its toast; a written one reaches the backend. */
    @Test
    public void feedbackSendsText() throws Exception {
        User me = Backend.signUp("资讯丙", "secret1");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent(FeedbackActivity.class)).setup().get();
        Backend.settle(500);
        View send = screen.findViewById(com.bellatro.client.android.news.R.id.nav_right);
        // First click with the field empty: the latest toast must be the please_input_feedback
        // string.
        send.performClick();
        assertEquals(screen.getString(com.bellatro.client.android.news.R.string.please_input_feedback),
                ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(com.bellatro.client.android.news.R.id.et_feedback)).setText("资讯太少" + me.uid);
        send.performClick();
        Backend.settle(1500);
        // Exactly one feedback record with this text: the written one was sent once.
        assertEquals(1, store.where("feedback", "feedback", "资讯太少" + me.uid).size());
    }

    /** An article opens with its site in the title, its text in the web view that fills the scroll view, and is counted as read. */
    @Test
    public void webNewsShowsArticle() throws Exception {
        Backend.signUp("资讯丁", "secret1");
        Rec a = article(9301, 2, "钢材出口");
        // The extras take int ids, so the store's long id is cast down; an id beyond the int range
        // would wrap.
        WebNewsActivity screen = Robolectric.buildActivity(WebNewsActivity.class, intent(WebNewsActivity.class)
                .putExtra(WebNewsActivity.EXTRA_INDUSTRY_ID, 9301).putExtra(WebNewsActivity.EXTRA_SITE_ID, 2)
                .putExtra(WebNewsActivity.EXTRA_NEWS_ID, (int) a.id())).setup().get();
        Backend.settle(2000);
        // Read with default 0; opening the article once must raise the counter to exactly 1.
        assertEquals(1, a.num("readCount", 0));
        // The title bar shows the site name that article() stores, not the article's name.
        assertEquals("钢铁网", text(screen, com.bellatro.client.android.news.R.id.label_title).getText().toString());
        WebView web = (WebView) screen.findViewById(com.bellatro.client.android.news.R.id.web);
        // The shadow keeps the last data passed to loadDataWithBaseURL; it must hold the article's
        // paragraph and its publish date written with slashes.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>钢材出口</p>") && page.contains("2026/12/01"));
        // Robolectric's WebView takes no size itself: the scroll view that it fills has the room between the bars
        View scroll = screen.findViewById(com.bellatro.client.android.news.R.id.scrollView);
        // The reference comparison requires the web view to be the scroll view's direct child, not
        // nested deeper.
        assertTrue(web.getParent() == scroll && web.isShown() && scroll.getHeight() > 0);
        // a picture tapped in the article opens in the picture viewer
        java.io.File picture = java.io.File.createTempFile("picture", ".jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Bridge and method names are used as the screen registers them; callFromPage fails if the
        // method is not exposed to pages.
        callFromPage(web, "sqt", "_j_inner_viewsource", picture.toURI().toString());
        Backend.settle(1000);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        // The viewer is expected as an ACTION_VIEW intent typed image/jpeg, taken from the file's
        // suffix or content.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/jpeg", viewer.getType());
    }

    /** Spreading an article (扩散) puts it on the sender's timeline. */
    @Test
    public void spreadArticleGoesOnMyTimeline() throws Exception {
        User me = Backend.signUp("资讯扩", "secret1");
        long uid = me.uid;
        Rec a = article(9302, 2, "钢材扩散" + uid);
        WebNewsActivity screen = Robolectric.buildActivity(WebNewsActivity.class, intent(WebNewsActivity.class)
                .putExtra(WebNewsActivity.EXTRA_INDUSTRY_ID, 9302).putExtra(WebNewsActivity.EXTRA_SITE_ID, 2)
                .putExtra(WebNewsActivity.EXTRA_NEWS_ID, (int) a.id())).setup().get();
        Backend.settle(2000);
        // On the article screen the right nav button is the spread action.
        screen.findViewById(com.bellatro.client.android.news.R.id.nav_right).performClick();
        Backend.settle(1000);
        // The success string comes from the app's resources, not the news module's.
        assertEquals(screen.getString(R.string.text_spread_successfully), ShadowToast.getTextOfLatestToast());
        // Opening the timeline with the sender's own uid as extra_friendUid shows the sender's
        // timeline, where the spread article must appear.
        String timeline = Screens.shown(Screens.open(com.quadavik.app.timeline.UserTimelineListActivity.class,
                new Intent().putExtra("extra_friendUid", uid)));
        assertTrue(timeline, timeline.contains("钢材扩散" + uid));
    }

    /** The group picker lists the user's groups; confirming one shares the article there as a topic. */
    @Test
    public void shareArticleToGroup() throws Exception {
        User me = Backend.signUp("资讯戊", "secret1");
        // Both groups are created through the app and each reply is awaited, so both exist before
        // the lookup below.
        for (String name : new String[] {"钢铁群" + me.uid, "化工群" + me.uid}) {
            Backend.Reply<Object> made = new Backend.Reply<Object>();
            Backend.app().saveGroupIntro(new org.json.JSONObject().put("name", name).put("intro", name), made);
            made.await();
        }
        // The group is found by its unique name to get the id the picker rows carry.
        Rec first = store.first("group", "name", "钢铁群" + me.uid);
        // NewsContent is a nested class of WebNewsActivity that this test cannot construct
        // directly, so reflection calls its no-argument constructor.
        Class<?> type = Class.forName("com.bellatro.client.android.news.WebNewsActivity$NewsContent");
        java.lang.reflect.Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object content = make.newInstance();
        for (String[] f : new String[][] {{"mArticleName", "钢价上涨"}, {"mPublishTime", "12-01"}, {"mSiteName", "钢铁网"},
                {"mContent", "<p>涨了</p>"}}) {
            // Each field is set by its declared name; a renamed field fails with
            // NoSuchFieldException.
            java.lang.reflect.Field field = type.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(content, f[1]);
        }
        // The extra needs a Serializable; the cast fails at once if NewsContent is not one.
        SelectRMTGroupToShareWebNewsActivity screen = Robolectric.buildActivity(SelectRMTGroupToShareWebNewsActivity.class,
                intent(SelectRMTGroupToShareWebNewsActivity.class).putExtra(SelectRMTGroupToShareWebNewsActivity.EXTRA_NEWS_CONTENT,
                        (java.io.Serializable) content)).setup().get();
        Backend.settle(1500);
        ListView list = screen.getListView();
        int at = -1;
        // Scans every row for the group's id; if several match the last one wins, and if none
        // match at stays -1 and the assert fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupAdapterBean && ((GroupAdapterBean) item).mGroupId == first.id()) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        list.performItemClick(null, at, 0);
        // The short wait lets the confirmation dialog appear before its positive button is
        // clicked.
        Backend.settle(300);
        Screens.clickPositive();
        Backend.settle(1500);
        // get(0) throws if no topic reached the group; the topic's content must begin with the
        // article name.
        assertTrue(store.where("groupTopic", "groupId", first.id()).get(0).str("content").startsWith("钢价上涨"));
    }

    /** The collection lists the saved articles; choosing one opens it. */
    @Test
    public void collectionListsSavedArticles() throws Exception {
        Backend.signUp("资讯己", "secret1");
        // Every existing favourite is deleted first, so the count of 2 below holds whatever the
        // local store held before.
        CollectionService saved = CollectionService.getServiceInstance(RuntimeEnvironment.getApplication());
        for (CollectionBean b : saved.queryAll()) {
            saved.delFav(b.mContentId);
        }
        // The two favourites differ in content id (71 and 72), title, date and text; the second
        // added has the later date.
        saved.addFav(new CollectionBean(9401, 1, 71, "钢价上涨", "", "", 0, "2026-12-01", "涨了", "钢铁网", 71));
        saved.addFav(new CollectionBean(9401, 1, 72, "钢厂减产", "", "", 0, "2026-12-02", "减了", "钢铁网", 72));
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class, intent(CollectionActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(com.bellatro.client.android.news.R.id.lv_collection);
        // The collection is read from local storage, so no backend wait comes before the count.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 must open content id 72: the later entry is expected first.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(72, next.getIntExtra(WebNewsActivity.EXTRA_CONTENT_ID, -1));
    }

    /** The news web page loads the page it is given under its title. */
    @Test
    public void newsWebContentLoadsPage() throws Exception {
        String url = ServerConfig.serverUrl + "/pages/about.html";
        com.bellatro.client.android.news.WebContentActivity screen = Robolectric.buildActivity(
                com.bellatro.client.android.news.WebContentActivity.class,
                intent(com.bellatro.client.android.news.WebContentActivity.class)
                        .putExtra(com.bellatro.client.android.news.WebContentActivity.EXTRA_STRING_URL, url)
                        .putExtra(com.bellatro.client.android.news.WebContentActivity.EXTRA_LABEL_TITLE, "关于")).setup().get();
        Backend.settle(300);
        assertEquals("关于", text(screen, com.bellatro.client.android.news.R.id.label_title).getText().toString());
        WebView web = (WebView) screen.findViewById(com.bellatro.client.android.news.R.id.webView);
        // Exact equality: this web screen loads the given url unchanged, unlike the app's own web
        // screen tested below.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** Calls the bridge's method as a page's script does: the WebView lets a page reach only the methods marked for it. */
    private static void callFromPage(WebView web, String bridge, String method, Object... args) throws Exception {
        // Fetches the object the screen registered under this bridge name; if none was registered,
        // getClass throws NullPointerException.
        Object object = shadowOf(web).getJavascriptInterface(bridge);
        // getMethods lists only public methods; a method also needs @JavascriptInterface, as a
        // page could not call it otherwise.
        for (java.lang.reflect.Method m : object.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                m.setAccessible(true);
                // The first method with a matching name is invoked, so overloads are not told
                // apart by their arguments; an exception inside it arrives wrapped in
                // InvocationTargetException.
                m.invoke(object, args);
                return;
            }
        }
        throw new AssertionError("the page cannot call " + bridge + "." + method);
    }

    /** The app's web page loads the page it is given, and the page's 复制 reaches the app. */
    @Test
    public void webContentLoadsPage() throws Exception {
        String url = ServerConfig.serverUrl + "/pages/help.html";
        com.quadavik.WebContentActivity screen = Robolectric.buildActivity(com.quadavik.WebContentActivity.class,
                intent(com.quadavik.WebContentActivity.class).putExtra("extra_url", url)
                        .putExtra("extra_labelTitle", "帮助")).setup().get();
        Backend.settle(300);
        // the app adds its session parameters to its own server's pages
        WebView web = (WebView) screen.findViewById(R.id.webView);
        // Only the prefix is checked; the session value after _SNID= varies and is not compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "?_SNID="));
        callFromPage(web, "rmt", "copyText", "客服电话 4000000000");
        // The copied text must come back unchanged from the clipboard service.
        assertEquals("客服电话 4000000000", ((android.content.ClipboardManager) screen
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        // a product page of the app's site opens that product's own screen
        com.quadavik.WebContentActivity product = Robolectric.buildActivity(com.quadavik.WebContentActivity.class,
                intent(com.quadavik.WebContentActivity.class).putExtra("extra_url",
                        "http://api.example/h5/product.do?method=detailProduct&productId=25")).setup().get();
        // The product id from the url query reaches the started screen as the string
        // extra_productId.
        assertEquals("25", shadowOf(product).getNextStartedActivity().getStringExtra("extra_productId"));
    }

    /** The address bar shows the page's address; a typed one is loaded by Go. */
    @Test
    public void addressBarLoadsTypedAddress() throws Exception {
        String url = ServerConfig.serverUrl + "/pages/mail.html";
        WebContentHasAddressBarActivity screen = Robolectric.buildActivity(WebContentHasAddressBarActivity.class,
                intent(WebContentHasAddressBarActivity.class).putExtra("extra_url", url)
                        .putExtra("extra_labelTitle", "邮箱验证")).setup().get();
        Backend.settle(300);
        EditText input = (EditText) screen.findViewById(R.id.input);
        // startsWith, since the shown address may carry more after the given url.
        assertTrue(input.getText().toString().startsWith(url));
        // Spaces around the typed address must not reach the loaded url: Go loads it trimmed, url
        // + "?next=1".
        input.setText("  " + url + "?next=1 ");
        screen.findViewById(R.id.button_go).performClick();
        assertEquals(url + "?next=1", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** An industry's page shows the title and its sites from the industry tree; choosing a site opens that site's news. */
    @Test
    public void industrySitesOpenSiteNews() throws Exception {
        Backend.signUp("资讯庚", "secret1");
        // The industry carries its sites as nested records with ids 31 and 32; the sites page
        // reads them from the industry tree.
        Rec industry = store.add("newsIndustry", Rec.of("name", "有色金属", "websits", java.util.Arrays.asList(
                Rec.of("id", 31, "name", "铜业网", "logo", ""), Rec.of("id", 32, "name", "铝业网", "logo", ""))));
        Robolectric.buildActivity(NewsIndustryListActivity.class, intent(NewsIndustryListActivity.class)).setup();
        Backend.settle(1500); // the industry list fetches the tree the sites page reads
        ActivityController<IndustryWebSitesActivity> c = Robolectric.buildActivity(IndustryWebSitesActivity.class,
                intent(IndustryWebSitesActivity.class).putExtra(IndustryWebSitesActivity.EXTRA_INT_INDUSTRYID, (int) industry.id()))
                .setup();
        Backend.settle(1000);
        c.pause(); // stops the top articles' auto-scroll thread
        IndustryWebSitesActivity screen = c.get();
        // The title is the industry's name followed by ▼.
        assertEquals("有色金属▼", text(screen, com.bellatro.client.android.news.R.id.label_title).getText().toString());
        GridView grid = (GridView) screen.findViewById(com.bellatro.client.android.news.R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second site, id 32, which the started news screen must get as its site
        // id.
        grid.performItemClick(null, 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(32, next.getIntExtra(NewsActivity.EXTRA_INT_SITE_ID, -1));
    }

    /** The comment box starts with the article's title; sending to LinkedIn first opens its sign-in screen. */
    @Test
    public void shareWithCommentOpensLinkedInSignIn() throws Exception {
        Backend.signUp("资讯辛", "secret1");
        ShareWithCommentActivity screen = Robolectric.buildActivity(ShareWithCommentActivity.class,
                intent(ShareWithCommentActivity.class).putExtra(ShareWithCommentActivity.EXTRA_NEWS_TITLE, "钢价上涨")
                        .putExtra(ShareWithCommentActivity.EXTRA_NEWS_INDUSTRY_ID, 9501)
                        .putExtra(ShareWithCommentActivity.EXTRA_SHARE_TYPE, ShareWithCommentActivity.SHARE_TYPE_LINKEDIN)).setup().get();
        Backend.settle(300);
        // The comment box starts with the news title wrapped in 【】.
        assertEquals("【钢价上涨】", text(screen, com.bellatro.client.android.news.R.id.text).getText().toString());
        // The first screen started by the send button must be LinkedInLoginActivity rather than
        // any sending step.
        screen.findViewById(com.bellatro.client.android.news.R.id.nav_right).performClick();
        assertEquals(LinkedInLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sharing through ShareManager from the store page: WeChat is not installed here, and QQ answers that it failed. */
    @Test
    public void shareManagerAnswersShareButtons() throws Exception {
        Backend.signUp("资讯壬", "secret1");
        // extra_is_need_bottom_share turns on the share buttons at the bottom of the store page.
        com.quadavik.app.product.MyOnLineStoreActivity screen = Robolectric.buildActivity(
                com.quadavik.app.product.MyOnLineStoreActivity.class, intent(com.quadavik.app.product.MyOnLineStoreActivity.class)
                        .putExtra("extra_url", ServerConfig.serverUrl + "/store.html").putExtra("extra_is_need_bottom_share", true))
                .setup().get();
        Backend.settle(500);
        screen.findViewById(R.id.image_share_weixin_friend).performClick();
        Backend.settle(500);
        // Toasts are compared as exact strings, so any change to their wording fails these
        // asserts.
        assertEquals("您还没有安装微信！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.image_share_qq_friend).performClick();
        Backend.settle(1500);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // After the failure toast, the last dialog the page showed must no longer be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
