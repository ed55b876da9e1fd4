/*
 * Robolectric tests that drive the trade screens end to end: each test signs users up and
 * publishes posts through Backend.app(), opens a screen with open(), then reads what the screen
 * shows with text() or withText() and what it started with next() or the shadows. Most tests begin
 * with seed(), which leaves a buyer's purchase carrying one seller bid, a supply post by the buyer
 * and a demand post by the seller, all tied to one random word, with the seller signed in. Helpers
 * share Backend's single store and its current user, so the order of sign-ups and logins decides
 * whose view each screen gets.
 */
package com.quadavik;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Take-business, want-buy, supply and demand, and trade screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    /** What seed() made: a buyer's purchase (with the seller's bid) and a supply and a demand post on a fresh word. */
    static final class Seed {
        /**
         * Random per call so that several seeds in one store never match each other's keyword
         * searches; seed() looks rows up by it with get(0).
         */
        String word;
        String buyer;
        String seller;
        /**
         * Store row ids, held as long but narrowed to int wherever the app's API or an intent
         * extra takes them.
         */
        long purchaseId;
        long bidId;
    }

    /**
     * A buyer publishes a purchase and a supply post, a seller a demand post and a bid on the purchase;
     * the seller stays signed in.
     */
    static Seed seed() throws Exception {
        Seed s = new Seed();
        // nextInt(1 << 20) gives 0 to 1048575, which is at most four base-36 digits because 36^4 =
        // 1679616.
        s.word = "棉布" + Integer.toString(new Random().nextInt(1 << 20), 36);
        s.buyer = industry(Backend.signUp("王买家", "abc123"));
        call("addPurchase", r -> Backend.app().addPurchase(new JSONArray("[\"0101\"]"), s.word, "牌子", "100", "米",
                "要好的" + s.word, "上海", "13800000000", new JSONArray(), new JSONArray(), new JSONArray(), r));
        call("publishSDRInfo", r -> Backend.app().publishSDRInfo("SUPPLY", "供应 " + s.word + " 面料", 0, r));
        s.seller = industry(Backend.signUp("张卖家", "abc123"));
        call("publishSDRInfo", r -> Backend.app().publishSDRInfo("DEMAND", "求购 " + s.word + " 纱线", 0, r));
        // The product name is the fresh word, so the first match is this seed's purchase; the bid
        // is then found by its extraId, which holds the purchase id.
        s.purchaseId = Backend.start().store().where("purchase", "productName", s.word).get(0).id();
        call("publishTakeBusiness", r -> Backend.app().publishTakeBusiness((int) s.purchaseId, 0, s.word, "牌子", "10",
                "件", 0, "好布", "上海", "13800000001", new JSONArray(), r));
        s.bidId = Backend.start().store().where("takeBusiness", "extraId", s.purchaseId).get(0).id();
        return s;
    }

    /** The signed-in user picks the industry 0101 as the sign-up's industry step does; returns the account. */
    static String industry(com.bellatro.client.android.service.User user) throws Exception {
        // The account name comes from the store row keyed by the user's uid; later logins in
        // accept() and the tests use it.
        final String account = Backend.start().store().get("user", user.uid).str("account");
        call("improveRegisterIndustryInfo", r -> Backend.app().improveRegisterIndustryInfo(account, "0101", 1, r));
        return account;
    }

    /** The buyer accepts the seller's bid, then the seller signs in again. */
    static void accept(final Seed s) throws Exception {
        // Only the buyer may review the bid, so the buyer logs in first; the closing login
        // restores the seller view that seed() left.
        call("login", r -> Backend.app().login(s.buyer, "abc123", r));
        call("reviewBid", r -> Backend.app().reviewBid((int) s.purchaseId, (int) s.bidId, 1, r));
        call("login", r -> Backend.app().login(s.seller, "abc123", r));
    }

    /**
     * Depth-first search for the first visible TextView (buttons included) whose whole text equals
     * text. An invisible group is still searched, unlike in collect(). Gives null when nothing
     * matches, and callers click the result directly, so a missing label fails the test with a
     * NullPointerException.
     */
    static View withText(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    interface Caller {
        void call(Backend.Reply<Object> reply) throws Exception;
    }

    /**
     * Runs one backend call with a fresh reply, waits on it with await(), and fails with the
     * call's name as message if the result is null; otherwise returns the result, such as the JSON
     * object that getBidDetail gives.
     */
    static Object call(String name, Caller caller) throws Exception {
        Backend.Reply<Object> reply = new Backend.Reply<Object>();
        caller.call(reply);
        assertNotNull(name, reply.await().result);
        return reply.result;
    }

    /**
     * Every screen gets MainActivity as its parent class name, read through AbstractBaseActivity's
     * extra; callers add their own extras to the intent this returns.
     */
    static Intent intent(Class<?> screen) {
        Intent intent = new Intent();
        intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME, MainActivity.class.getName());
        return intent;
    }

    /**
     * setup() takes the activity through create, start and resume; the settle(1500) that follows
     * lets the backend calls the screen starts finish before the test reads its views.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle(1500);
        return activity;
    }

    /**
     * Joins the text of every visible, non-empty TextView under the window's decor view, one per
     * line, so tests can check with contains().
     */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so text on an inactive tab or an empty-state view
        // never reaches the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Null when the activity started nothing or started an intent with no explicit component.
     */
    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void searchSDRListShowsSupplyPostsWithTheKeyword() throws Exception {
        Seed s = seed();
        Intent intent = intent(SearchSDRListActivity.class).putExtra("extra_supplyKeyword", s.word);
        String shown = text(open(SearchSDRListActivity.class, intent));
        // The supply post is the buyer's and the seller's is a demand post, so only the buyer's
        // name should be listed.
        assertTrue(shown, shown.contains("王买家") && !shown.contains("张卖家"));
    }

    @Test
    public void searchSDRListFiltersByTheCallersIndustryThenByThePickOnItsBar() throws Exception {
        Seed s = seed();
        // 0102 is not the industry the seed's users picked (0101), so the seed's supply post is
        // filtered out until the bar is switched to 0101.
        Intent intent = intent(SearchSDRListActivity.class).putExtra("extra_supplyKeyword", s.word)
                .putExtra("extra_industryUnionCode", "0102");
        SearchSDRListActivity screen = open(SearchSDRListActivity.class, intent);
        assertTrue(text(screen), text(screen).contains("面料贸易") && !text(screen).contains("王买家"));
        Screens.chooseIndustry(screen, screen.navHeadFilterBar.getIndustryTextView(), "0101");
        // The new pick reloads the list through the backend, so the screen is read again only
        // after settling.
        Backend.settle(1500);
        assertTrue(text(screen), text(screen).contains("服装制造") && text(screen).contains("王买家"));
    }

    @Test
    public void searchSDRListCityBarFindsThePostsOfAUserOfThatCity() throws Exception {
        String word = "驼绒" + Integer.toString(new Random().nextInt(1 << 20), 36);
        // the supplier's city as a location fix names it (上海市), saved as the profile screens save it
        Backend.signUp("沪供应", "abc123");
        Backend.app().getCurrentUser().province = "上海市";
        Backend.app().getCurrentUser().city = "上海市";
        call("updateUserInfo", r -> Backend.app().updateUserInfo(false, r));
        call("publishSDRInfo", r -> Backend.app().publishSDRInfo("SUPPLY", "供应 " + word + " 手套", 0, r));
        Backend.signUp("找供应", "abc123");
        SearchSDRListActivity screen = open(SearchSDRListActivity.class,
                intent(SearchSDRListActivity.class).putExtra("extra_supplyKeyword", word));
        // Beijing matches no post, so the empty-result text shows and the supplier does not.
        pickCity(screen, "北京");
        assertTrue(text(screen), text(screen).contains("没有找到相关供求") && !text(screen).contains("沪供应"));
        // the bar's city chooser lists short names: 上海
        pickCity(screen, "上海");
        String shown = text(screen);
        assertTrue(shown, shown.contains("沪供应") && !shown.contains("没有找到相关供求"));
    }

    /** Picks the city on the screen's filter bar as a user does: its city, then the city among the chooser's hot cities. */
    static void pickCity(SearchSDRListActivity screen, String city) throws Exception {
        // Clicking the city label starts the chooser for a result; that same intent opens it so
        // the chooser sees the extras the screen sent.
        screen.navHeadFilterBar.getCityTextView().performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        CityAndIndustryFilterSearchActivity chooser = open(CityAndIndustryFilterSearchActivity.class, asked);
        withText(chooser.findViewById(R.id.city_list), city).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass the result back by itself, so the chooser's result code and
        // intent are handed to the screen as onActivityResult would get them.
        shadowOf(screen).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Backend.settle(1500);
        assertEquals(city, screen.navHeadFilterBar.getCityTextView().getText().toString());
    }

    @Test
    public void searchSupplyInnerListShowsSupplyPostsOfTheChosenCity() throws Exception {
        Seed s = seed();
        Intent intent = intent(SearchSupplyInnerListActivity.class).putExtra("extra_keyword", s.word);
        SearchSupplyInnerListActivity screen = open(SearchSupplyInnerListActivity.class, intent);
        String shown = text(screen);
        assertTrue(shown, shown.contains("王买家") && !shown.contains("张卖家"));
        screen.setCity("北京");
        Backend.settle(1500);
        assertTrue(text(screen), !text(screen).contains("王买家"));
    }

    @Test
    public void tradeCenterShowsPurchasesAndBidCount() throws Exception {
        Seed s = seed();
        TradeActivity screen = open(TradeActivity.class, intent(TradeActivity.class));
        String shown = text(screen);
        // "100米" is the purchase's count "100" followed by its unit "米" from seed(), and the count
        // of 1 is the seller's single bid.
        assertTrue(shown, shown.contains(s.word + " 100米") && shown.contains("已有1人报价"));
        // the products tip counts the products of the first industry: 纺织面料 has 8
        assertEquals("纺织面料行业共有8个产品，点击查看",
                ((TextView) screen.findViewById(R.id.trade_product_info_button)).getText().toString());
    }

    @Test
    public void myTakeBusinessListShowsMyBid() throws Exception {
        // After seed() the seller is signed in, so the list holds the seller's own bid on the
        // purchase.
        Seed s = seed();
        String shown = text(open(com.quadavik.app.takebusiness.MyTakeBusinessListActivity.class,
                intent(com.quadavik.app.takebusiness.MyTakeBusinessListActivity.class)));
        // the purchase's count in its own unit; no evaluation before the buyer accepts the bid
        assertTrue(shown, shown.contains(s.word) && shown.contains("采购 100米") && !shown.contains("评价"));
    }

    @Test
    public void publishSupplyKeepsThePost() throws Exception {
        Backend.signUp("李供应", "abc123");
        Intent intent = intent(PublishSDRInfoActivity.class).putExtra("extra_infoType", "SUPPLY");
        PublishSDRInfoActivity screen = open(PublishSDRInfoActivity.class, intent);
        ((EditText) screen.findViewById(R.id.text)).setText("供应 真丝 面料");
        // The navigation bar's right button publishes the typed text as a SUPPLY post, as the
        // infoType extra asks.
        screen.getNavigationBarHelper().rightButton.performClick();
        Backend.settle(1500);
        // Exactly one stored post with this content shows it was saved once, and the screen closes
        // itself after publishing.
        assertEquals(1, Backend.start().store().where("sdr", "content", "供应 真丝 面料").size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void filterSearchAsksForAKeywordThenOpensResults() throws Exception {
        Backend.signUp("赵搜索", "abc123");
        ProductOrSDRFilterSearchActivity screen = open(ProductOrSDRFilterSearchActivity.class,
                intent(ProductOrSDRFilterSearchActivity.class));
        // An empty search field gives the hint toast and starts nothing; the second click, with a
        // keyword, has to start a results screen.
        screen.findViewById(R.id.button_search).performClick();
        assertEquals(screen.getString(R.string.hint_search_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.input_search)).setText("棉布");
        screen.findViewById(R.id.button_search).performClick();
        assertNotNull(next(screen));
    }

    @Test
    public void compoundSearchShowsBuyersWithTheKeyword() throws Exception {
        Seed s = seed();
        Intent intent = intent(CompoundSDRAndProductSearchResultActivity.class).putExtra("extra_keyword", s.word);
        String shown = text(open(CompoundSDRAndProductSearchResultActivity.class, intent));
        // The seller's post is the demand (buying) post with the word, so the seller's name shows
        // among buyers.
        assertTrue(shown, shown.contains("张卖家"));
    }

    @Test
    public void compoundSearchTabLabelsOpenTheirOwnLists() throws Exception {
        Backend.signUp("蒋搜索", "abc123");
        CompoundSDRAndProductSearchResultActivity screen = open(CompoundSDRAndProductSearchResultActivity.class,
                intent(null).putExtra("extra_keyword", "棉布"));
        // labels and lists are matched by index: clicking labels[i] must make lists[i] the group's
        // current page.
        String[] labels = {"供应", "产品", "求购"};
        Class<?>[] lists = {SearchSupplyInnerListActivity.class, SearchProductInnerListActivity.class,
                SearchDemandInnerListActivity.class};
        for (int i = 0; i < labels.length; i++) {
            withText(screen.getWindow().getDecorView(), labels[i]).performClick();
            assertEquals(labels[i], lists[i], screen.getLocalActivityManager().getCurrentActivity().getClass());
        }
    }

    @Test
    public void recommendMainShowsMatchingSupply() throws Exception {
        seed();
        String shown = text(open(RecommentMainActivity.class, intent(RecommentMainActivity.class)));
        assertTrue(shown, shown.contains("王买家"));
    }

    @Test
    public void supplyMainShowsMatchingSupply() throws Exception {
        seed();
        String shown = text(open(SupplyMainActivity.class, intent(SupplyMainActivity.class)));
        assertTrue(shown, shown.contains("王买家"));
    }

    @Test
    public void supplyBuyRecommendRowOpensThePublisher() throws Exception {
        Seed s = seed();
        // The screen is an activity group; its current page is the list whose ListView is clicked.
        SupplyMainActivity group = open(SupplyMainActivity.class, intent(null));
        android.widget.ListView list = ((SupplyBuyRecommendListActivity) group.getLocalActivityManager().getCurrentActivity()).getListView();
        // Header rows come before the adapter's data rows, so the header count is the position of
        // the first post, which is the buyer's supply post.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The row's click starts the profile from inside the group, so the started intent is read
        // from the application's shadow rather than from the group.
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        // extra_uid must carry the store id of the buyer's user row, found by its account name.
        assertEquals(Backend.start().store().first("user", "account", s.buyer).id(), next.getLongExtra("extra_uid", 0));
    }

    @Test
    public void checkBusinessShowsTheBid() throws Exception {
        Seed s = seed();
        Intent intent = intent(com.quadavik.app.takebusiness.CheckBusinessActivity.class).putExtra("extra_bid_id", (int) s.bidId);
        String shown = text(open(com.quadavik.app.takebusiness.CheckBusinessActivity.class, intent));
        assertTrue(shown, shown.contains(s.word));
    }

    @Test
    public void takeBusinessDetailShowsThePurchase() throws Exception {
        Seed s = seed();
        // A third user who has not bid: they see the seller's bid in the list and the offer
        // button, not the message bar.
        Backend.signUp("李看客", "abc123");
        Intent intent = intent(com.quadavik.app.takebusiness.TakeBusinessDetailActivity.class).putExtra("extra_purchaseId", (int) s.purchaseId);
        Activity screen = open(com.quadavik.app.takebusiness.TakeBusinessDetailActivity.class, intent);
        String shown = text(screen);
        assertTrue(shown, shown.contains(s.word));
        // the other seller's bid is listed under the purchase
        android.widget.ListView bids = (android.widget.ListView) screen.findViewById(com.quadavik.R.id.list);
        // Header and footer rows are taken off the ListView's count so that only bid rows are
        // counted.
        assertEquals(1, bids.getCount() - bids.getHeaderViewsCount() - bids.getFooterViewsCount());
        assertTrue(screen.findViewById(com.quadavik.R.id.bt_offer).isShown());
        assertFalse(screen.findViewById(com.quadavik.R.id.bt_message).isShown());
        // the seller who bid sees their bid (its description) and the message bar instead of the offer button
        call("login", r -> Backend.app().login(s.seller, "abc123", r));
        // The screen is opened again so it loads with the seller signed in, on the same purchase.
        screen = open(com.quadavik.app.takebusiness.TakeBusinessDetailActivity.class, intent);
        shown = text(screen);
        assertTrue(shown, shown.contains(screen.getString(R.string.text_my_offer)) && shown.contains("好布"));
        assertTrue(screen.findViewById(com.quadavik.R.id.bt_message).isShown());
        assertFalse(screen.findViewById(com.quadavik.R.id.bt_offer).isShown());
    }

    @Test
    public void industryChooseShowsIndustries() throws Exception {
        Backend.signUp("钱行业", "abc123");
        String shown = text(open(com.quadavik.app.mywantbuy.IndustryChooseActivity.class, intent(com.quadavik.app.mywantbuy.IndustryChooseActivity.class)));
        assertTrue(shown, shown.contains("纺织面料"));
        // turned, the screen is made again with its one list
        com.quadavik.app.mywantbuy.IndustryChooseActivity turned = Robolectric.buildActivity(
                com.quadavik.app.mywantbuy.IndustryChooseActivity.class,
                intent(com.quadavik.app.mywantbuy.IndustryChooseActivity.class)).setup().recreate().get();
        // After recreate() the left container must hold one child, so the list is not added a
        // second time when the screen is rebuilt.
        assertEquals(1, ((android.view.ViewGroup) turned.findViewById(R.id.left)).getChildCount());
    }

    @Test
    public void sdrPlazaShowsPosts() throws Exception {
        Seed s = seed();
        String shown = text(open(SDRPlazaActivity.class, intent(SDRPlazaActivity.class)));
        assertTrue(shown, shown.contains("王买家"));
    }

    @Test
    public void takeBusinessListShowsPurchases() throws Exception {
        Seed s = seed();
        String shown = text(open(com.quadavik.app.takebusiness.TakeBusinessListActivity.class, intent(com.quadavik.app.takebusiness.TakeBusinessListActivity.class)));
        assertTrue(shown, shown.contains(s.word));
    }

    @Test
    public void publishTakeBusinessAsksForTheProductName() throws Exception {
        Seed s = seed();
        Intent intent = intent(null).putExtra("extra_id", (int) s.purchaseId);
        Activity screen = open(com.quadavik.app.takebusiness.PublishTakeBusinessActivity.class, intent);
        // The product name field is left empty, so publishing stops at the toast and the store
        // keeps only the seed's one bid.
        screen.findViewById(com.quadavik.R.id.bt_publish_purchase).performClick();
        Backend.settle(500);
        assertEquals(screen.getString(R.string.text_offer_toast_product_name), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.start().store().where("takeBusiness", "extraId", s.purchaseId).size());
    }

    @Test
    public void evaluatePurchaseFromMyTakeBusinessList() throws Exception {
        Seed s = seed();
        // The "评价" button only appears once the bid is accepted (see
        // myTakeBusinessListShowsMyBid), and accept() ends with the seller signed in.
        accept(s);
        Activity list = open(com.quadavik.app.takebusiness.MyTakeBusinessListActivity.class, intent(null));
        withText(list.getWindow().getDecorView(), "评价").performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity screen = open(com.quadavik.app.takebusiness.EvaluationPurActivity.class, next);
        // The first submit, with no text, must give the toast and save nothing; the second keeps
        // exactly one evaluation with the text.
        screen.findViewById(com.quadavik.R.id.bt_submit).performClick();
        assertEquals("请填写评价信息", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.ed_evaluation)).setText("买家爽快");
        screen.findViewById(com.quadavik.R.id.bt_submit).performClick();
        Backend.settle(1500);
        assertEquals(1, Backend.start().store().where("evaluation", "content", "买家爽快").size());
    }

    @Test
    public void evaluateBidKeepsTheEvaluation() throws Exception {
        final Seed s = seed();
        accept(s);
        // The buyer evaluates the bid, so the buyer signs in again after accept() left the seller
        // signed in.
        call("login", r -> Backend.app().login(s.buyer, "abc123", r));
        org.json.JSONObject detail = (org.json.JSONObject) call("getBidDetail", r -> Backend.app().getBidDetail((int) s.bidId, r));
        // The screen takes the bid as a BidAdapterBean extra, built here from the "data" object
        // under "Result" in the getBidDetail reply.
        com.bellatro.client.android.adapterbean.BidAdapterBean bid = new com.bellatro.client.android.adapterbean.BidAdapterBean(
                org.robolectric.RuntimeEnvironment.getApplication(), detail.getJSONObject("Result").getJSONObject("data"), -1);
        Intent intent = intent(null).putExtra("extra_bid_obj", bid);
        Activity screen = open(com.quadavik.app.takebusiness.EvaluationBidActivity.class, intent);
        ((EditText) screen.findViewById(R.id.ed_evaluation)).setText("货好价低");
        screen.findViewById(com.quadavik.R.id.bt_submit).performClick();
        Backend.settle(1500);
        assertEquals(1, Backend.start().store().where("evaluation", "content", "货好价低").size());
    }

    @Test
    public void recommendBuyListOffersToPublishSupply() throws Exception {
        // A user with no posts, so the recommend page shows its prompt to publish, whose supply
        // layout starts a SUPPLY post.
        Backend.signUp("孙新人", "abc123");
        RecommentMainActivity group = open(RecommentMainActivity.class, intent(null));
        Activity page = group.getLocalActivityManager().getCurrentActivity();
        assertTrue(page instanceof RecommendBuyListActivity);
        page.findViewById(R.id.supply_layout).performClick();
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishSDRInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SUPPLY", next.getStringExtra("extra_infoType"));
    }

    @Test
    public void supplyBuyRecommendListOffersToPublishDemand() throws Exception {
        Backend.signUp("周新人", "abc123");
        SupplyMainActivity group = open(SupplyMainActivity.class, intent(null));
        Activity page = group.getLocalActivityManager().getCurrentActivity();
        assertTrue(page instanceof SupplyBuyRecommendListActivity);
        page.findViewById(R.id.demand_layout).performClick();
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishSDRInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DEMAND", next.getStringExtra("extra_infoType"));
    }

    /**
     * Saves one product as the signed-in user, with its name, product industry code, a price of 12
     * and a description built from the name.
     */
    static void product(final String name, final String iuCode) throws Exception {
        final org.json.JSONObject json = new org.json.JSONObject().put("productName", name).put("productIUCode", iuCode)
                .put("price", "12").put("description", name + " 现货");
        call("saveProduct", r -> Backend.app().saveProduct(json, "", 0, name, "", r));
    }

    @Test
    public void myWantBuyShowsProducts() throws Exception {
        Backend.signUp("吴卖家", "abc123");
        String word = "府绸" + Integer.toString(new Random().nextInt(1 << 20), 36);
        product(word + "一号", "1001");
        product(word + "二号", "1001");
        // a tab page: the app shows it inside a group (ActivityGroup), as here
        ActivityGroup group = Robolectric.buildActivity(ActivityGroup.class).setup().get();
        group.getLocalActivityManager().startActivity("wantBuy", new Intent(group, com.quadavik.app.mywantbuy.MyWantBuyActivity.class)
                .putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME, MainActivity.class.getName()));
        Activity page = group.getLocalActivityManager().getActivity("wantBuy");
        group.setContentView(page.getWindow().getDecorView());
        Backend.settle(1500);
        String shown = text(page);
        // newest first; the second product is below the fold of the test window
        assertTrue(shown, shown.contains(word + "二号"));
    }

    @Test
    public void productLineShowsIndustryProducts() throws Exception {
        Backend.signUp("郑卖家", "abc123");
        String word = "府绸" + Integer.toString(new Random().nextInt(1 << 20), 36);
        // PRODUCT_CODE is the same 1001 code that myWantBuyShowsProducts uses as a literal.
        product(word + "一号", PRODUCT_CODE);
        product(word + "二号", PRODUCT_CODE);
        String shown = text(open(com.quadavik.app.mywantbuy.ProductLineNewActivity.class, intent(null)));
        assertTrue(shown, shown.contains(word + "一号") && shown.contains(word + "二号"));
    }

    static final String PRODUCT_CODE = "1001";

    @Test
    public void mySupplyDemandShowsWhatWasPublished() throws Exception {
        Backend.signUp("冯供应", "abc123");
        // The demand is published through the screen itself, so the store gets what a user would
        // type.
        PublishSDRInfoActivity publish = open(PublishSDRInfoActivity.class, intent(null).putExtra("extra_infoType", "DEMAND"));
        ((EditText) publish.findViewById(R.id.text)).setText("求购 亚麻 坯布");
        publish.getNavigationBarHelper().rightButton.performClick();
        Backend.settle(1500);
        MySupplyDemandActivity screen = open(MySupplyDemandActivity.class, intent(null));
        assertTrue(text(screen), text(screen).contains("求购 亚麻 坯布"));
        // The supply layout on the user's own list starts the publishing screen.
        screen.findViewById(R.id.supply_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishSDRInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
