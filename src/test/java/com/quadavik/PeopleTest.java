/*
 * Robolectric tests of the people screens: contacts, name cards, discovery lists, searches and
 * reports. Each test gets its own backend through the @Before method. It then seeds users,
 * friendships, card requests, products and contacts, either directly into the store or through the
 * app's calls, and opens screens with open(), which adds a parent screen and waits on
 * Backend.settle. Checks read every visible text through shown(), the started screen, toasts, or
 * the records that reached the store. A content provider declared here serves a phone book that
 * phoneBook() fills and registers under the contacts authority.
 */
package com.quadavik;

import static com.quadavik.Screens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.quadavik.app.me.ImproveTheProfileSelectIndustryAndIdentityActivity;

import server.Rec;
import server.Store;

/** People: contacts, name cards, discovery and people search, each through its real screen. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Store of the backend started before each test, used to seed records and to count what
     * screens sent.
     */
    private Store store;

    @Before
    public void ownBackend() throws Exception {
        store = Backend.startOwn().store();
    }

    /**
     * Opens a screen the way the app does: the parent-screen extra is added only when the caller
     * left it unset, so a test such as cityFilterReturnsTheTappedCity can name another parent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // the app's startActivity always names the parent screen
        if (intent.getStringExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
            intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME, DiscoveryHomeActivity.class.getName());
        }
        // setup() takes the screen through create, start and resume to visible; the 1500 ms wait
        // then comes before any caller reads it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle(1500);
        return activity;
    }

    /**
     * Same as open(screen, intent) with an empty intent, so the parent is DiscoveryHomeActivity.
     */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent());
    }

    /** Everything the screen shows: visible texts, list rows included. */
    private static String shown(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Collection starts from the window's decor view, so title bars and dialogs inside the
        // window count as well as the content.
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too; each text ends with '|', so a word check
            // matches inside one text or across the separator.
            out.append(((TextView) view).getText()).append('|');
        }
        // List rows are built through getView(i, null, parent) for every adapter position, so rows
        // off screen are seen too; the list's own child views are not walked. With a
        // header-wrapping adapter, header and footer rows are part of the count.
        if (view instanceof AbsListView) {
            Adapter ad = ((AbsListView) view).getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                collect(ad.getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Asserts every word in turn; the failure message holds the whole shown text.
     */
    private static void contains(String shown, String... words) {
        for (String w : words) {
            assertTrue(w + " not in " + shown, shown.contains(w));
        }
    }

    /** One signed-up account (the app's current User object is reused by the next sign-in, so its values are copied). */
    private static final class Person {
        /**
         * Copied at sign-up, so the values stay fixed after later sign-ins reuse the app's User
         * object.
         */
        final long uid;
        final String phone;

        Person(User u) {
            uid = u.uid;
            phone = u.mobilePhone;
        }
    }

    /**
     * Every account uses the same password, which login() relies on.
     */
    private static Person signUp(String name) throws Exception {
        return new Person(Backend.signUp(name, "secret1"));
    }

    private static void login(Person u) throws Exception {
        Backend.login(u.phone, "secret1");
    }

    /** A peer with a company, work city and industry, as the profile screens would save them. */
    private Person peer(String name, String company) throws Exception {
        Person u = signUp(name);
        Rec r = store.get("user", u.uid);
        r.put("company", company);
        r.put("city", "上海");
        r.put("personIUCode", "0101");
        return u;
    }

    /**
     * Friendship is stored in both directions, one record per side.
     */
    private void befriend(Person a, Person b) {
        store.add("friend", Rec.of("uid", a.uid, "friendUid", b.uid));
        store.add("friend", Rec.of("uid", b.uid, "friendUid", a.uid));
    }

    /** Two peers and a signed-in user of the same industry and city; returns the signed-in user. */
    private Person threePeople(String tag) throws Exception {
        peer("冯" + tag + "一", tag + "钢铁公司");
        peer("冯" + tag + "二", tag + "机械公司");
        return peer("冯" + tag + "主", tag + "贸易公司");
    }

    @Test
    public void addContacts2ShowsContactsTab() throws Exception {
        signUp("冯邀请");
        // The phone book is filled before the screen opens, so the provider already holds both
        // rows when the screen asks.
        phoneBook("冯邀请一", Backend.newPhone(), "褚邀请二", Backend.newPhone());
        contains(shown(open(AddContacts2Activity.class)), "通讯录", "微博好友", "冯邀请一", "褚邀请二");
    }

    @Test
    public void addContactsOpensPeopleSearch() throws Exception {
        signUp("冯添加");
        AddContactsActivity a = open(AddContactsActivity.class);
        a.findViewById(R.id.gotoSearch_button).performClick();
        assertEquals(AdvancedPeopleOrGroupOrProductSearchActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void searchAllListShowsMatchingPeople() throws Exception {
        threePeople("全搜");
        // Each search screen reads its keyword under its own extra key.
        Intent i = new Intent().putExtra("extra_stringKeyword", "冯全搜");
        contains(shown(open(AdvancedPeopleOrGroupOrProductSearchAllListActivity.class, i)), "冯全搜一", "冯全搜二");
    }

    @Test
    public void peopleSearchListShowsMatchingPeople() throws Exception {
        threePeople("人搜");
        Intent i = new Intent().putExtra("extra_keyword", "冯人搜");
        contains(shown(open(AdvancedPeopleSearchUserListActivity.class, i)), "冯人搜一", "冯人搜二");
    }

    @Test
    public void searchPeopleInnerListShowsMatchingPeople() throws Exception {
        threePeople("内搜");
        Intent i = new Intent().putExtra("extra_keyword", "冯内搜");
        contains(shown(open(SearchPeopleInnerListActivity.class, i)), "冯内搜一", "冯内搜二");
    }

    @Test
    public void cardExchangeRequestsShowRequesters() throws Exception {
        Person b = peer("冯请求一", "请求钢铁");
        Person c = peer("冯请求二", "请求机械");
        Person a = peer("冯请求主", "请求贸易");
        // Two pending requests, both to the signed-in third peer.
        store.add("cardExchange", Rec.of("fromUid", b.uid, "toUid", a.uid, "message", "你好", "state", 0));
        store.add("cardExchange", Rec.of("fromUid", c.uid, "toUid", a.uid, "message", "交换", "state", 0));
        CardExchangeReqeustMessageListActivity list = open(CardExchangeReqeustMessageListActivity.class);
        contains(shown(list), "冯请求一", "冯请求二");
        // long press, then "delete": the request is gone from the backend
        android.widget.ListView lv = list.getListView();
        int row = -1;
        // Stops at the first request row with a positive id; row stays -1 if none is found.
        for (int i = 0; i < lv.getCount() && row < 0; i++) {
            if (lv.getItemAtPosition(i) instanceof com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean
                    && ((com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean) lv.getItemAtPosition(i)).mId > 0) {
                row = i;
            }
        }
        // The screen's own long-click handler is called directly, with a null row view.
        list.onItemLongClick(lv, null, row, 0);
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the menu is the delete action, per the comment above.
        shadowOf(menu).clickOnItem(0);
        Backend.settle(1000);
        // One request remains after the delete, out of the two seeded.
        assertEquals(1, store.where("cardExchange", "toUid", a.uid).size());
    }

    @Test
    public void dailyRecommendShowsPeers() throws Exception {
        threePeople("日荐");
        contains(shown(open(DailyRecommendUserListActivity.class)), "冯日荐一", "冯日荐二");
    }

    @Test
    public void industryNewContactsShowPeers() throws Exception {
        threePeople("新人");
        contains(shown(open(IndustryNewContactsListActivity.class)), "冯新人一", "冯新人二");
    }

    @Test
    public void industryRecommendHomeShowsPeers() throws Exception {
        threePeople("荐首");
        contains(shown(open(IndustryRecommendHomeListActivity.class)), "冯荐首一", "冯荐首二");
    }

    @Test
    public void industryRecommendListShowsPeers() throws Exception {
        threePeople("行荐");
        contains(shown(open(IndustryRecommendUserListActivity.class)), "冯行荐一", "冯行荐二");
    }

    @Test
    public void industryUserListShowsPeers() throws Exception {
        threePeople("同行");
        IndustryUserListActivity list = open(IndustryUserListActivity.class);
        // The tip string comes from the app's resources and appears as a row among the people.
        String tip = list.getString(R.string.text_me_rmt_secretary_perfect_segments_industry_and_identity);
        contains(shown(list), "冯同行一", "冯同行二", tip);
        // the signed-in user has no identity yet: the tip among the people opens the screen that sets it
        android.widget.ListView rows = list.getListView();
        int tipRow = Screens.rowOf(rows, tip);
        // ListView has children only for rows on screen, so the tip row is scrolled into view and
        // laid out during the wait before its child is found; its child index is the row minus the
        // first visible position, e.g. row 12 with row 10 first visible gives child 2.
        rows.setSelection(tipRow);
        Backend.settle(200);
        Screens.tap(list, rows.getChildAt(tipRow - rows.getFirstVisiblePosition()));
        assertEquals(ImproveTheProfileSelectIndustryAndIdentityActivity.class.getName(), nextScreen(list));
    }

    @Test
    public void mayKnowShowsPeers() throws Exception {
        threePeople("可识");
        contains(shown(open(MayKnowUserListActivity.class)), "冯可识一", "冯可识二");
    }

    @Test
    public void userFriendsListShowsTheFriendsFriends() throws Exception {
        Person b = peer("冯友一", "友钢铁");
        Person c = peer("冯友二", "友机械");
        // The peer in the middle is friends with the other three; the last signed up stays signed
        // in and views that peer's friends.
        Person friend = peer("冯友中", "友中间");
        Person a = peer("冯友主", "友贸易");
        befriend(friend, b);
        befriend(friend, c);
        befriend(friend, a);
        Intent i = new Intent().putExtra("extra_friendUid", friend.uid);
        contains(shown(open(UserFriendsListActivity.class, i)), "冯友一", "冯友二");
    }

    @Test
    public void visitorsShowWhoOpenedMyProfile() throws Exception {
        Person me = signUp("冯访主");
        for (String name : new String[] {"冯访一", "冯访二"}) {
            // Each visitor signs up, becoming the current user, and opens the host's profile
            // through the app, awaited, which is what the visitor list is expected to show.
            Backend.signUp(name, "secret1");
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            Backend.app().getUserProfile(me.uid, r, null);
            r.await();
        }
        // Signs the host back in, since the visitors' sign-ups changed the current user.
        login(me);
        contains(shown(open(MyVisitorListActivity.class)), "冯访一", "冯访二");
    }

    @Test
    public void discoveryShowsNewProductCount() throws Exception {
        signUp("冯发现");
        store.add("product", Rec.of("productName", "冯发现钢板", "createTime", System.currentTimeMillis()));
        store.add("product", Rec.of("productName", "冯发现钢管", "createTime", System.currentTimeMillis()));
        // The expected count is taken from the store: products created within the last 24 hours, a
        // createTime missing counting as 0 and so excluded. Both products added above count.
        long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
        int fresh = store.where("product", p -> p.num("createTime", 0) > dayAgo).size();
        DiscoveryHomeActivity a = open(DiscoveryHomeActivity.class);
        // The expected text is the resource format string filled with that count.
        assertEquals(a.getString(R.string.text_product_count_number_text, fresh),
                ((TextView) a.findViewById(R.id.text_product_count)).getText().toString());
    }

    @Test
    public void indexSearchOpensResultsAndChecksEmptyInput() throws Exception {
        signUp("冯综搜");
        IndexSearchAllActivity a = open(IndexSearchAllActivity.class);
        View head = a.findViewById(R.id.item_search_input_layout_head_view);
        // An empty search must be refused with its toast and no screen started.
        head.findViewById(R.id.button_search).performClick();
        assertEquals(a.getString(R.string.tips_input_search_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) head.findViewById(R.id.input)).setText("钢材");
        head.findViewById(R.id.button_search).performClick();
        assertEquals(CompoundSDRAndProductSearchResultActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void nameCardExchangeSendsRequest() throws Exception {
        // The partner signs up first; the second sign-up makes the sender the signed-in user.
        Person b = signUp("冯换片乙");
        signUp("冯换片甲");
        NameCardExchangeActivity a = open(NameCardExchangeActivity.class);
        a.findViewById(R.id.button_ok).performClick();
        // The first click with an empty account field is refused by the toast.
        assertEquals(a.getString(R.string.text_input_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.input_account)).setText(b.phone);
        a.findViewById(R.id.button_ok).performClick();
        Backend.settle(1500);
        // One request to the partner, made by the second click on the partner's phone.
        assertEquals(1, store.where("cardExchange", "toUid", b.uid).size());
    }

    @Test
    public void reportContactStoresReport() throws Exception {
        Person b = signUp("冯被举报");
        signUp("冯举报");
        Intent i = new Intent().putExtra("extra_contactUid", b.uid).putExtra("extra_contactName", "冯被举报");
        ReportContactActivity a = open(ReportContactActivity.class, i);
        contains(shown(a), "冯被举报");
        a.findViewById(R.id.button_sent).performClick();
        Backend.settle(1500);
        assertEquals(a.getString(R.string.text_report_successfully), ShadowToast.getTextOfLatestToast());
        // targetId is compared as text, so the uid is turned into a string before the comparison.
        assertEquals(1, store.where("report", r -> String.valueOf(b.uid).equals(r.str("targetId"))).size());
        // The report screen finishes itself after a successful send.
        assertTrue(a.isFinishing());
    }

    @Test
    public void cityFilterReturnsTheTappedCity() throws Exception {
        signUp("冯选城");
        Intent i = new Intent().putExtra("extra_chooseType", 1)
                .putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME, IndustryUserListActivity.class.getName());
        CityAndIndustryFilterSearchActivity a = open(CityAndIndustryFilterSearchActivity.class, i);
        contains(shown(a), a.getString(R.string.text_select_city), "北京", "杭州");
        android.widget.ListView cities = (android.widget.ListView) a.findViewById(R.id.city_list);
        // Clicks the first row whose city bean is named 杭州; if none exists the finishing assert
        // below fails.
        for (int row = 0; row < cities.getCount(); row++) {
            Object item = cities.getItemAtPosition(row);
            if (item instanceof com.bellatro.client.android.adapterbean.CityNamesAdapterBean
                    && "杭州".equals(((com.bellatro.client.android.adapterbean.CityNamesAdapterBean) item).mName)) {
                cities.performItemClick(null, row, 0);
                break;
            }
        }
        assertTrue(a.isFinishing());
        // The tapped city comes back in the result intent under result_cityName.
        assertEquals("杭州", shadowOf(a).getResultIntent().getStringExtra("result_cityName"));
    }

    @Test
    public void peopleSearchHomeOpensPeopleResults() throws Exception {
        signUp("冯搜首");
        // This product's name contains 钢材 but does not begin with it, the case the comment below
        // describes.
        store.add("product", Rec.of("productName", "优质钢材"));
        AdvancedPeopleOrGroupOrProductSearchActivity a = open(AdvancedPeopleOrGroupOrProductSearchActivity.class,
                new Intent().putExtra("extra_type_search", 2));
        EditText input = (EditText) a.findViewById(R.id.input);
        input.setText("钢材");
        // The first wait lets any hint for the typed text arrive before the watcher is attached.
        Backend.settle(3000);
        // a hint that does not begin with the text leaves the typed text alone
        final int[] edits = new int[1];
        input.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence t, int start, int before, int count) {
            }

            public void afterTextChanged(android.text.Editable e) {
                edits[0]++;
            }
        });
        Backend.settle(3000);
        // Zero edits during the second wait: nothing rewrote the typed text.
        assertEquals(0, edits[0]);
        a.findViewById(R.id.button_search).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AdvancedPeopleSearchUserListActivity.class.getName(), next.getComponent().getClassName());
        // The results screen gets the typed keyword unchanged.
        assertEquals("钢材", next.getStringExtra("extra_keyword"));
    }

    @Test
    public void nearbyUsersShowPeopleNearMe() throws Exception {
        for (String name : new String[] {"冯附近一", "冯附近二", "冯附近主"}) {
            signUp(name);
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            // All three upload the same coordinates, each reply awaited; the last one stays signed
            // in and sees the other two as nearby.
            Backend.app().uploadLocation("121.47", "31.23", r);
            r.await();
        }
        contains(shown(open(CityUserListActivity.class)), "冯附近一", "冯附近二");
    }

    @Test
    public void companyContactsShowUploadedContacts() throws Exception {
        Person me = signUp("冯同事主");
        // Contacts are stored under the signed-in user's uid with fresh phone numbers.
        store.add("contact", Rec.of("uid", me.uid, "name", "冯同事一", "mobile", Backend.newPhone()));
        store.add("contact", Rec.of("uid", me.uid, "name", "冯同事二", "mobile", Backend.newPhone()));
        contains(shown(open(CompanyLocalContactsListActivity.class, new Intent().putExtra("extra_applyId", 1))),
                "冯同事一", "冯同事二");
    }

    private void saveCard(String name, String company) throws Exception {
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        // Saves a card through the app with only a name and a company, then waits for the reply.
        Backend.app().saveNameCard(new org.json.JSONObject().put("chineseName", name).put("company", company), r);
        r.await();
    }

    @Test
    public void nameCardListShowsSavedCardsAndSearchFindsThem() throws Exception {
        signUp("冯名片夹");
        saveCard("冯卡一", "卡片钢铁");
        saveCard("褚卡二", "卡片机械");
        contains(shown(open(NameCardListActivity.class)), "冯卡一", "褚卡二");
        NameCardSearchListActivity search = open(NameCardSearchListActivity.class);
        ((EditText) search.findViewById(R.id.input)).setText("褚卡");
        Backend.settle(1000);
        String found = shown(search);
        contains(found, "褚卡二");
        assertTrue(found, !found.contains("冯卡一"));
    }

    @Test
    public void nameCardTapOpensTheCardAndLongPressOffersDelete() throws Exception {
        signUp("冯名片二");
        saveCard("冯卡三", "卡片纺织");
        NameCardListActivity list = open(NameCardListActivity.class);
        android.widget.ListView lv = list.getListView();
        Screens.clickRow(lv, "冯卡三");
        assertEquals(ImproveTheScanCardProfileActivity.class.getName(), nextScreen(list));
        int row = Screens.rowOf(lv, "冯卡三");
        // Long press goes through the list's own listener with a freshly built row view for that
        // row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(row, null, lv), row, 0);
        CharSequence[] actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The first action offered must be the delete string.
        assertEquals(list.getString(R.string.text_delete), actions[0].toString());
        NameCardSearchListActivity search = open(NameCardSearchListActivity.class);
        ((EditText) search.findViewById(R.id.input)).setText("冯卡三");
        Backend.settle(1000);
        Screens.clickRow(search.getListView(), "冯卡三");
        assertEquals(ImproveTheScanCardProfileActivity.class.getName(), nextScreen(search));
    }

    @Test
    public void friendSearchFindsSyncedFriend() throws Exception {
        Person b = peer("冯搜友一", "搜友钢铁");
        Person c = peer("褚搜友二", "搜友机械");
        Person a = peer("冯搜友主", "搜友贸易");
        befriend(a, b);
        befriend(a, c);
        MyFriendSearchListActivity s = open(MyFriendSearchListActivity.class);
        // The chat contact sync is started by hand and given time before the search, as the search
        // finds only synced friends.
        com.quadavik.db.ChatContactDao.getInstance(s).startSync();
        Backend.settle(2000);
        ((EditText) s.findViewById(R.id.input)).setText("褚搜友");
        Backend.settle(500);
        String found = shown(s);
        contains(found, "褚搜友二");
        // Only the friend matching the prefix is shown, not the other friend.
        assertTrue(found, !found.contains("冯搜友一"));
    }

    @Test
    public void weiboFriendsAskToBindFirst() throws Exception {
        signUp("冯微博");
        PeopleFromWeiboListActivity a = open(PeopleFromWeiboListActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void linkedInContactsAskToBindFirst() throws Exception {
        signUp("冯领英");
        PeopleFromLinkedInListActivity a = open(PeopleFromLinkedInListActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_item_layout).getVisibility());
    }

    /** The phone's address book (Robolectric has none): contact id, name and number rows. */
    public static final class PhoneContacts extends android.content.ContentProvider {
        /**
         * Static, so the rows outlive one test; phoneBook() clears them before adding new ones.
         */
        static final java.util.List<String[]> ROWS = new java.util.ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // The cursor takes the requested columns and every row fills them in order with id i +
            // 1, name, number; selection, arguments and order are ignored. MatrixCursor throws
            // IllegalArgumentException if the projection does not have exactly three columns.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                cursor.addRow(new Object[] {i + 1, ROWS.get(i)[0], ROWS.get(i)[1]});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void phoneBook(String... nameAndNumber) {
        // Pairs are read as name then number; a trailing unpaired name is dropped, since the loop
        // needs i + 1 in range: 4 arguments give 2 rows, 3 give 1.
        PhoneContacts.ROWS.clear();
        for (int i = 0; i + 1 < nameAndNumber.length; i += 2) {
            PhoneContacts.ROWS.add(new String[] {nameAndNumber[i], nameAndNumber[i + 1]});
        }
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // these rows.
        Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
    }

    @Test
    public void localContactsShowPhoneBookAndInvite() throws Exception {
        Person member = signUp("冯通讯一");
        // The member signs up first, the second sign-up stays signed in; the outsider number
        // belongs to no account.
        signUp("冯通讯主");
        String outsider = Backend.newPhone();
        phoneBook("冯通讯一", member.phone, "褚通讯二", outsider);
        MyLocalContactsListActivity a = open(MyLocalContactsListActivity.class);
        contains(shown(a), "冯通讯一", "褚通讯二");
        // "invite" on the contact who is not a member: the backend records the invitation to that mobile
        invite(a, "褚通讯二");
        Backend.settle(1000);
        // Inviting a non-member records one invite to that number.
        assertEquals(1, store.where("invite", "to", outsider).size());
    }

    /** Taps the action (邀请) of the phone-book contact of this name. */
    private static void invite(MyLocalContactsListActivity a, String name) {
        // Clicks the action of the first contact row with this name; with no match nothing is
        // clicked and the test's later assert fails.
        android.widget.ListView lv = a.getListView();
        for (int row = 0; row < lv.getCount(); row++) {
            Object item = lv.getItemAtPosition(row);
            if (item instanceof com.bellatro.client.android.adapterbean.ContactUserAdapterBean
                    && name.equals(((com.bellatro.client.android.adapterbean.ContactUserAdapterBean) item).mName)) {
                // The action is clicked on a freshly built row view, so the row need not be on
                // screen.
                lv.getAdapter().getView(row, null, lv).findViewById(R.id.contact_action).performClick();
                return;
            }
        }
    }

    @Test
    public void localContactsKnowAMemberAndAskForFriendship() throws Exception {
        Person member = signUp("冯通会一");
        Person me = signUp("冯通会主");
        store.get("user", me.uid).putAll(Rec.of("company", "通会公司", "job", "经理")); // asking needs both
        login(me);
        phoneBook("冯通会一", member.phone);
        Backend.Reply<Object> upload = new Backend.Reply<Object>(); // as the contacts upload screen does
        Backend.app().uploadMatchContacts(true, upload);
        upload.await();
        invite(open(MyLocalContactsListActivity.class), "冯通会一");
        Backend.settle(1000);
        // For a member contact the action sends a card request from the signed-in user to the
        // member.
        assertEquals(1, store.where("cardExchange", r -> r.num("fromUid", 0) == me.uid
                && r.num("toUid", 0) == member.uid).size());
        // No invite is recorded for the member's number.
        assertEquals(0, store.where("invite", "to", member.phone).size());
    }

    @Test
    public void localContactsSearchFindsByName() throws Exception {
        signUp("冯通搜主");
        phoneBook("冯通搜一", Backend.newPhone(), "褚通搜二", Backend.newPhone());
        MyLocalContactsListActivity list = open(MyLocalContactsListActivity.class);
        list.findViewById(R.id.search_layout).performClick();
        // The search entry opens the local contacts search screen.
        assertEquals(MySearchLocalContactsListActivity.class.getName(), nextScreen(list));
        // turning the phone makes the search screen again, which still searches the same contacts
        MySearchLocalContactsListActivity a = Robolectric.buildActivity(MySearchLocalContactsListActivity.class,
                new Intent().putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME,
                        MyLocalContactsListActivity.class.getName())).setup().recreate().get();
        ((EditText) a.findViewById(R.id.input)).setText("褚通搜");
        Backend.settle(1000);
        String found = shown(a);
        contains(found, "褚通搜二");
        // The prefix 褚通搜 shows only the second contact, not the first.
        assertTrue(found, !found.contains("冯通搜一"));
    }
}
