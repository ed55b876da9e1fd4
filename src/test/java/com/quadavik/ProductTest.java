/*
 * Drives the app's product screens under Robolectric against a backend that is started before each
 * test. Each test signs up accounts and creates products, favourites, bargains, labels or spreads,
 * either through the app's own calls or by writing rows straight into the backend store. It then
 * opens a screen and checks what it draws, its toasts, dialogs, started or result intents, or
 * reads the store back after a button was pressed. The helpers product, ask and buyersAndSeller
 * build data as the account last signed up or signed in, so the order of signUp and signIn calls
 * decides whose data each step makes. The helpers rows and list walk a screen's views to read its
 * lists, and click, chooseAll and pushToBuyers press its controls.
 */
package com.quadavik;

import static com.quadavik.Screens.collect;
import static com.quadavik.Screens.open;
import static com.quadavik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.quadavik.app.product.AddProductCustomAttrActivity;
import com.quadavik.app.product.EditProductIntroActivity;
import com.quadavik.app.product.MyOnLineStoreActivity;
import com.quadavik.app.product.MyProductPromotionRecordListActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.product.ProductEditDescActivity;
import com.quadavik.app.product.ProductWholesaleActivity;
import com.quadavik.app.product.PromoteProductHongBaoOpenDetailActivity;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivityV2;
import com.quadavik.app.product.ProductEditLabelActivity;
import com.quadavik.app.product.ProductSettingRedPacketAndBonusActivity;
import com.quadavik.app.product.MyProductResultActivity;
import com.quadavik.app.product.askprice.ProductAskPriceActivity;
import com.quadavik.app.product.askprice.ProductBidActivity;
import com.quadavik.app.product.spread.SpreadProductDetailActivity;
import com.quadavik.app.product.ddcar.AddCarForShopActivity;
import com.quadavik.app.product.ddcar.BrandSearchActivity;
import com.quadavik.app.product.ddcar.SearchLocalActivity;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.data.CarModelParser;
import com.quadavik.event.ProductSpec;
import com.quadavik.app.product.GridShopProductsActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.product.MyProductStoreActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.product.TopEarningRankListActivity;
import com.quadavik.app.product.askprice.BargainListActivity;
import com.quadavik.app.product.spread.SpreadProductListActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import server.Rec;

/** Products: editing, publishing, the store, price asking, car parts and promotion, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * Runs before every test, so the sign-ups, app calls and store reads in that test all go to
     * the backend started here.
     */
    @org.junit.Before
    public void backend() throws Exception {
        // Must come before any Backend.signUp or Backend.app() call in a test, since those reach
        // this backend.
        Backend.startOwn();
    }

    /** Publishes a product of the signed-in user through the app's call; returns its id. */
    private static int product(String name) throws Exception {
        // Every product gets the same category code "0101" and price "12", and its description is
        // its name plus a suffix. Tests that search or list by name therefore only need distinct
        // names.
        JSONObject json = new JSONObject().put("productName", name).put("productIUCode", "0101")
                .put("price", "12").put("productUnit", "件").put("description", name + "说明");
        // The reply is filled asynchronously; await() blocks until the save is answered, so the
        // returned id exists in the store when this returns.
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        Backend.app().saveProduct(json, "", 0, "", "", save);
        // The new id sits under Result.productId of the JSON reply; a reply without it throws a
        // JSONException and fails the test.
        return ((JSONObject) save.await().result).getJSONObject("Result").getInt("productId");
    }

    /** Signs an account in again (after another one was signed up). */
    private static void signIn(String account) throws Exception {
        // Every account in these tests is created with the password "secret1", so any account can
        // be signed back in by name alone.
        Backend.login(account, "secret1");
    }

    /** The current user asks the price of a product; returns the bargain id. */
    private static int ask(int productId, long sellerUid) throws Exception {
        // The bargain is made by whichever account is signed in, so callers sign up a buyer before
        // calling this.
        Backend.Reply<Object> ask = new Backend.Reply<Object>();
        // The asked count's unit is "吨"; sellerQuotesAnAskedPrice relies on this, expecting the
        // quote screen to show "元/吨".
        Backend.app().askProductPrice(productId, sellerUid, null, "4", "吨", "要货", "13900000000", ask);
        // The bargain's id is read from Result.result, not from a productId-style field as in
        // product().
        return ((JSONObject) ask.await().result).getJSONObject("Result").getInt("result");
    }

    /**
     * The right text button of the title bar is the submit action on the price asking and quoting
     * screens. The activity must extend AbstractBaseActivity or the cast throws.
     */
    private static void click(Activity activity) {
        ((AbstractBaseActivity) activity).getNavigationBarHelper().rightTextButton.performClick();
    }

    /** The text of every row of the screen's first list, each row drawn by its adapter. */
    private static String rows(Activity activity) {
        // Only the first list found under the window's root view is read. A screen with several
        // lists yields the first in depth-first child order.
        StringBuilder out = new StringBuilder();
        // Starts at the decor view so lists inside any part of the window, including the title
        // bar, are searched.
        rows(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean rows(View view, StringBuilder out) {
        // An AdapterView whose adapter is still null is not treated as the list. It falls through
        // to the ViewGroup branch, where its children are searched instead.
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            // Walks the adapter's whole count, not only the rows laid out on screen, so rows past
            // the visible area are read too.
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter inflate and bind a fresh row for every
                // position. Screens.collect then appends that row's text to out.
                collect(adapter.getView(i, null, (ViewGroup) view), out);
            }
            // Returning true stops the search even when the adapter has no rows, so an empty list
            // gives an empty string rather than text from a later list.
            return true;
        }
        // RecyclerView is not an AdapterView, so it needs its own branch to be read row by row
        // through its adapter.
        if (view instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null) {
            android.support.v7.widget.RecyclerView.Adapter adapter = ((android.support.v7.widget.RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Each holder is created for the position's own view type, so adapters with
                // several row layouts draw every row with its matching layout before binding.
                android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                collect(holder.itemView, out);
            }
            return true;
        }
        // Plain containers are searched child by child until one subtree reports a list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The true result from a nested list is passed straight up, so siblings after the
                // first list are never read.
                if (rows(((ViewGroup) view).getChildAt(i), out)) {
                    return true;
                }
            }
        }
        // False means no list was found in this subtree; the caller then goes on to the next
        // sibling.
        return false;
    }

    @Test
    public void shopGridShowsTheShopsProducts() throws Exception {
        // The seller's uid is kept because the grid screen is opened for a shop other than the
        // viewer's own.
        long seller = Backend.signUp("店主甲", "secret1").uid;
        product("不锈钢管");
        product("铜线");
        // Signing up the buyer makes the buyer the current user, so the grid is viewed as another
        // account would see the seller's shop.
        Backend.signUp("买家甲", "secret1");
        // The seller's uid is passed as the extra_longUid extra; both product names must then
        // appear among the grid's rows.
        String shown = rows(open(GridShopProductsActivity.class, new Intent().putExtra("extra_longUid", seller)));
        assertTrue(shown, shown.contains("不锈钢管") && shown.contains("铜线"));
    }

    @Test
    public void favoritedProductsAreListed() throws Exception {
        Backend.signUp("店主乙", "secret1");
        int a = product("羊毛衫");
        int b = product("棉布");
        long buyer = Backend.signUp("买家乙", "secret1").uid;
        // Favourites are written directly into the backend store rather than through the app, so
        // only the list screen's reading of them is exercised.
        Backend.start().store().add("favorite", Rec.of("uid", buyer, "productId", a));
        Backend.start().store().add("favorite", Rec.of("uid", buyer, "productId", b));
        String shown = rows(open(MyFavoritedProductListActivity.class, new Intent()));
        assertTrue(shown, shown.contains("羊毛衫") && shown.contains("棉布"));
    }

    @Test
    public void myWantSaleListsMyProducts() throws Exception {
        // The seller signs up last, so the products below and the list screen belong to this
        // account.
        Backend.signUp("卖家丙", "secret1");
        product("钢板");
        product("铝板");
        String shown = rows(open(MyWantSaleActivity.class, new Intent()));
        assertTrue(shown, shown.contains("钢板") && shown.contains("铝板"));
    }

    /**
     * The 采购机会 badge shows how many purchases others published for the seller to bid on (the counts the main
     * screen fetches when it starts), and hides while there are none; it showed 88 whatever the count.
     */
    @Test
    public void myWantSaleBadgeShowsThePurchaseChances() throws Exception {
        // The account name is kept so the seller can sign in again after the buyer has signed up
        // in between.
        String account = Backend.signUp("卖家戊", "secret1").account;
        product("角钢");
        // Per the inline note, the message counts include the purchase chances the badge later
        // shows.
        Backend.app().connect(true, null); // the main screen fetches the message counts when it starts
        Backend.settle(1000);
        TextView badge = open(MyWantSaleActivity.class, new Intent()).findViewById(R.id.product_purchase_number);
        // With no purchase published by anyone yet, the count is zero and the badge must be hidden
        // rather than show "0".
        assertEquals(View.GONE, badge.getVisibility());

        // A different account publishes the purchases, since the badge counts purchases published
        // by others.
        Backend.signUp("买家戊", "secret1");
        for (String name : new String[] {"槽钢", "工字钢", "扁钢"}) {
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            Backend.app().addPurchase("3001", name, "牌子", "100", "吨", "说明", "上海", "13900000000",
                    new org.json.JSONArray(), new org.json.JSONArray(), new org.json.JSONArray(), r);
            // Each purchase is awaited before the next is sent, so all three are stored before the
            // seller signs back in.
            r.await();
        }
        // Switches back to the seller, then reconnects so the counts are fetched again for this
        // account.
        signIn(account);
        Backend.app().connect(true, null);
        Backend.settle(1000);
        MyWantSaleActivity screen = open(MyWantSaleActivity.class, new Intent());
        badge = screen.findViewById(R.id.product_purchase_number);
        assertTrue(screen.findViewById(R.id.top_layout).isShown());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Three purchases were published above, so the badge text must be exactly "3".
        assertEquals("3", badge.getText().toString());

        // 采购机会 opens the purchase list; once it has loaded, the badge is cleared
        screen.findViewById(R.id.product_icon_purchase).performClick();
        // Opens the purchase list with the very intent the tap started. Its loading is what clears
        // the count, so the screen opened next finds the badge hidden.
        open(PurchasePlazaActivity.class, shadowOf(screen).getNextStartedActivity());
        badge = open(MyWantSaleActivity.class, new Intent()).findViewById(R.id.product_purchase_number);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void myStoreListsMyProducts() throws Exception {
        Backend.signUp("卖家丁", "secret1");
        product("茶叶");
        product("茶具");
        // Declared outside the synchronized block so the built activity can still be read after
        // the lock is released.
        MyProductStoreActivity store;
        // Any backend thread that synchronizes on this same store object waits until setup() has
        // returned. The screen therefore gets its reply only after it has been laid out.
        synchronized (Backend.start().store()) { // the reply comes after the screen is laid out, as on a device
            store = Robolectric.buildActivity(MyProductStoreActivity.class, new Intent()).setup().get();
        }
        // After the lock is released the reply can arrive; settling gives it time before the list
        // is read.
        Backend.settle(1500);
        String shown = rows(store);
        assertTrue(shown, shown.contains("茶叶") && shown.contains("茶具"));
    }

    @Test
    public void spreadListShowsMyProducts() throws Exception {
        Backend.signUp("卖家戊", "secret1");
        product("螺丝");
        product("螺母");
        String shown = rows(open(SpreadProductListActivity.class, new Intent()));
        assertTrue(shown, shown.contains("螺丝") && shown.contains("螺母"));
    }

    @Test
    public void bargainListShowsMyPriceAskings() throws Exception {
        // The seller's uid is needed because each asking names both the product and its seller.
        long seller = Backend.signUp("卖家己", "secret1").uid;
        int a = product("大米");
        int b = product("小麦");
        // The buyer signs up last, so both askings below are made by the buyer. The bargain list
        // is opened as the buyer too.
        Backend.signUp("买家己", "secret1");
        ask(a, seller);
        ask(b, seller);
        String shown = rows(open(BargainListActivity.class, new Intent()));
        assertTrue(shown, shown.contains("大米") && shown.contains("小麦"));
    }

    @Test
    public void topEarningRankShowsEarners() throws Exception {
        // Both uids are kept to attach income rows to the two accounts.
        long a = Backend.signUp("赚钱甲", "secret1").uid;
        long b = Backend.signUp("赚钱乙", "secret1").uid;
        // Income rows go straight into the store; the rank screen is expected to list both earners
        // by name.
        Backend.start().store().add("income", Rec.of("uid", a, "money", 900000));
        Backend.start().store().add("income", Rec.of("uid", b, "money", 800000));
        String shown = rows(open(TopEarningRankListActivity.class, new Intent()));
        assertTrue(shown, shown.contains("赚钱甲") && shown.contains("赚钱乙"));
    }

    @Test
    public void askingThePriceStoresABargain() throws Exception {
        long seller = Backend.signUp("卖家庚", "secret1").uid;
        int id = product("玉米");
        Backend.signUp("买家庚", "secret1");
        // The product's id, seller uid, name and unit are passed as extras, as the screen needs
        // them to make the asking.
        Activity screen = open(ProductAskPriceActivity.class, new Intent().putExtra("extra_productId", id)
                .putExtra("extra_productUid", seller).putExtra("extra_productName", "玉米").putExtra("extra_productSupportunit", "吨"));
        ((TextView) screen.findViewById(R.id.ed_purchasecount)).setText("8");
        ((TextView) screen.findViewById(R.id.ed_mobilephone)).setText("13912345678");
        // Pressing the title bar's submit sends the asking with the typed count "8" and phone
        // number.
        click(screen);
        // The asking is answered asynchronously, so the store is read only after settling.
        Backend.settle(1500);
        // The first bargain row for this product must hold the typed count as the string "8".
        assertEquals("8", Backend.start().store().first("bargain", "productId", id).str("purchaseCount"));
    }

    @Test
    public void askingThePriceWithoutACountIsRefused() throws Exception {
        // No count and no phone are typed on this screen before submitting.
        long seller = Backend.signUp("卖家辛", "secret1").uid;
        int id = product("高粱");
        Backend.signUp("买家辛", "secret1");
        Activity screen = open(ProductAskPriceActivity.class, new Intent().putExtra("extra_productId", id)
                .putExtra("extra_productUid", seller).putExtra("extra_productName", "高粱"));
        // Submits with the count field still empty.
        click(screen);
        // The toast is checked right after the click with no settle, so the empty count is refused
        // inside the click handler itself.
        assertEquals(screen.getString(R.string.hint_input_product_number), ShadowToast.getTextOfLatestToast());
        // No bargain may exist for the product after the refusal.
        assertTrue(Backend.start().store().where("bargain", "productId", id).isEmpty());
    }

    @Test
    public void sellerQuotesAnAskedPrice() throws Exception {
        // The seller's account and uid are both kept, because ask() needs the uid and signIn()
        // needs the account.
        User seller = Backend.signUp("卖家壬", "secret1");
        String account = seller.account;
        long sellerUid = seller.uid;
        int id = product("黄豆");
        Backend.signUp("买家壬", "secret1");
        // The buyer asks through the app, and the returned bargain id opens the seller's quote
        // screen.
        int bargain = ask(id, sellerUid);
        // The seller must be the current user to quote on the bargain.
        signIn(account);
        // The quote screen is opened from the bargain id alone. The product name shown on it
        // therefore comes from the stored bargain and product.
        Activity screen = open(ProductBidActivity.class, new Intent().putExtra("extra_bargainId", bargain));
        assertTrue(text(screen).contains("黄豆"));
        // the price is asked for the asked count's unit
        assertEquals("元/吨", ((TextView) screen.findViewById(R.id.product_unit_to)).getText().toString());
        ((TextView) screen.findViewById(R.id.ed_price)).setText("25");
        // Submits the typed price "25" through the title bar.
        click(screen);
        Backend.settle(1500);
        // The bargain is read back by its own id; its price field must be the quoted "25".
        assertEquals("25", Backend.start().store().get("bargain", bargain).str("price"));
    }

    /** A price asked from a favourite product (its row's 询价) reaches the seller with the product's name and unit. */
    @Test
    public void priceAskedFromAFavouriteCarriesTheProductsUnit() throws Exception {
        // Only the account name is kept, since the seller later just signs back in.
        String seller = Backend.signUp("卖家癸", "secret1").account;
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        // This product sets supportUnit "袋" and no productUnit, unlike product(). The quote screen
        // later has to show that unit.
        Backend.app().saveProduct(new JSONObject().put("productName", "大米").put("productIUCode", "0101")
                .put("price", "3").put("supportUnit", "袋"), "", 0, "", "", save);
        int id = ((JSONObject) save.await().result).getJSONObject("Result").getInt("productId");
        // The favourite is written for the buyer, who is now the current user.
        long buyer = Backend.signUp("买家癸", "secret1").uid;
        Backend.start().store().add("favorite", Rec.of("uid", buyer, "productId", id));
        MyFavoritedProductListActivity list = open(MyFavoritedProductListActivity.class, new Intent());
        // Long-pressing row 0, the only favourite, opens the row's action dialog. The null view
        // and zero id are enough for the listener.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        // Item 0 of that dialog's list is taken; per this test's own comment it is the 询价 action
        // that starts the asking screen.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Opens the asking screen from the intent the list actually started, so its extras are the
        // ones the favourite row supplied.
        Activity screen = open(ProductAskPriceActivity.class, shadowOf(list).getNextStartedActivity());
        ((TextView) screen.findViewById(R.id.ed_purchasecount)).setText("8");
        ((TextView) screen.findViewById(R.id.ed_mobilephone)).setText("13912345678");
        click(screen);
        Backend.settle(1500);
        // The bargain is found by product id, because the asking here was made through the screen
        // and returned no id to the test.
        long bargain = Backend.start().store().first("bargain", "productId", id).id();
        signIn(seller);
        // The bargain id is narrowed to int because the quote screen takes extra_bargainId as an
        // int.
        Activity quote = open(ProductBidActivity.class, new Intent().putExtra("extra_bargainId", (int) bargain));
        assertTrue(text(quote).contains("大米"));
        // "元/袋" can only appear if the favourite row passed the product's unit on to the asking.
        assertEquals("元/袋", ((TextView) quote.findViewById(R.id.product_unit_to)).getText().toString());
    }

    @Test
    public void promotionRecordsAndSpreadDetailShowTheSpreading() throws Exception {
        // The two customers sign up first; the promoter signs up last and so is the one who
        // spreads.
        long a = Backend.signUp("客户甲", "secret1").uid;
        long b = Backend.signUp("客户乙", "secret1").uid;
        long me = Backend.signUp("推广者", "secret1").uid;
        // The promoter gets 100 points in the store before spreading.
        // spreadingWithoutEnoughPointsIsRefused shows that 10 points are refused.
        Backend.start().store().get("user", me).put("integral", 100);
        int id = product("电缆");
        Backend.Reply<Object> spread = new Backend.Reply<Object>();
        // Spreads the product to both customers by uid in one call, then awaits the reply so the
        // spreading rows exist before any screen reads them.
        Backend.app().spreadProduct(id, new org.json.JSONArray().put(a).put(b), spread);
        spread.await();
        String shown = rows(open(MyProductPromotionRecordListActivity.class, new Intent().putExtra("extra_product_id", id)));
        assertTrue(shown, shown.contains("电缆"));
        Activity detail = open(SpreadProductDetailActivity.class, new Intent().putExtra("extra_productId", id));
        assertTrue(text(detail).contains("电缆"));
        // One icon per reached user: two uids were spread to, so the layout holds exactly two
        // children.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.user_icon_layout)).getChildCount());
        // The spread list's row must show the count string formatted with 2, matching the two
        // users reached.
        assertTrue(rows(open(SpreadProductListActivity.class, new Intent()))
                .contains(detail.getString(R.string.screens_product_spread_count, 2)));
    }

    @Test
    public void productResultListsTheVisitors() throws Exception {
        // The owner's account is kept so the owner can sign back in after the visitors have signed
        // up.
        User owner = Backend.signUp("卖家癸", "secret1");
        String account = owner.account;
        int id = product("化肥");
        long ownerUid = owner.uid;
        // Each visitor signs up and then becomes the current user, so each product detail request
        // is made as a distinct account.
        for (String name : new String[] {"访客甲", "访客乙"}) {
            Backend.signUp(name, "secret1");
            Backend.Reply<Object> view = new Backend.Reply<Object>();
            // Fetching the product's detail as a visitor is what records the visit. The product's
            // category code "0101" and owner uid go with it.
            Backend.app().getProductDetail("0101", id, ownerUid, view, null);
            view.await();
        }
        // The result screen is opened as the owner, who must see both visitor names among its
        // rows.
        signIn(account);
        String shown = rows(open(MyProductResultActivity.class, new Intent().putExtra("extra_product_id", id)));
        assertTrue(shown, shown.contains("访客甲") && shown.contains("访客乙"));
    }

    @Test
    public void labelsAreListedAndANewOneIsSaved() throws Exception {
        Backend.signUp("卖家子", "secret1");
        // Labels are added under category code "0909" as the current seller.
        for (String label : new String[] {"耐磨", "防水"}) {
            // These calls are not awaited; the settle below gives both of them time to be stored.
            Backend.app().addProductLabel("0909", label, new Backend.Reply<Object>());
        }
        Backend.settle(500);
        // The screen is opened for the same category code, so both labels added above should be
        // listed.
        Activity screen = open(ProductEditLabelActivity.class, new Intent().putExtra("extra_product_iu_code", "0909"));
        String shown = rows(screen);
        assertTrue(shown, shown.contains("耐磨") && shown.contains("防水"));
        ((TextView) screen.findViewById(R.id.edit_label)).setText("轻便");
        // Adds the typed label "轻便" through the screen's add button.
        screen.findViewById(R.id.btn_add_label).performClick();
        Backend.settle(1000);
        // Exactly one stored label row may carry the new name.
        assertEquals(1, Backend.start().store().where("productLabel", "label", "轻便").size());
        // Once the label is saved, the input field is hidden.
        assertFalse(screen.findViewById(R.id.edit_label).isShown());
    }

    @Test
    public void bonusIsSetOnTheProduct() throws Exception {
        Backend.signUp("卖家丑", "secret1");
        // The product must already exist, as the bonus is stored on its row by id.
        int id = product("机床");
        // Name, price 100.0 and unit "台" are passed as extras; the screen is expected to show the
        // name.
        Activity screen = open(ProductSettingRedPacketAndBonusActivity.class, new Intent().putExtra("extra_product_id", id)
                .putExtra("extra_product_name", "机床").putExtra("extra_product_price", 100d).putExtra("extra_product_unit", "台"));
        assertTrue(text(screen).contains("机床"));
        ((TextView) screen.findViewById(R.id.edit_bonus)).setText("10");
        screen.findViewById(R.id.btn_confirm).performClick();
        Backend.settle(1500);
        // The stored bonus is read as a number with default 0, so a missing field would fail as 0
        // rather than throw.
        assertEquals(10L, Backend.start().store().get("product", id).num("bonus", 0));
        // A synthetic ACTION_UP at (0, 0) is fed to the switch view. Afterwards the bonus input
        // must no longer be shown.
        screen.findViewById(R.id.bonus_setting_switch_view).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(screen.findViewById(R.id.edit_bonus).isShown());
    }

    @Test
    public void customAttributeNameIsReturned() throws Exception {
        Backend.signUp("卖家寅", "secret1");
        // "颜色" is passed as a name that already exists, so typing it again must be rejected.
        Activity screen = open(AddProductCustomAttrActivity.class, new Intent().putExtra("extra_listExistsNames", new String[] {"颜色"}));
        ((TextView) screen.findViewById(R.id.edit_basic_info)).setText("颜色");
        // The submit button is enabled even for a duplicate name; the duplicate is refused only
        // when the button is pressed.
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
        screen.findViewById(R.id.btn_submit).performClick();
        // Pressing submit with the existing name only toasts, and sets no result.
        assertEquals(screen.getString(R.string.text_tips_exists_product_param_name_please_edit), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.edit_basic_info)).setText("材质");
        screen.findViewById(R.id.btn_submit).performClick();
        // A new name is handed back to the caller in the result intent under
        // request_add_product_custom_attr_name.
        assertEquals("材质", shadowOf(screen).getResultIntent().getStringExtra("request_add_product_custom_attr_name"));
    }

    @Test
    public void introPictureIsUploadedAndReturned() throws Exception {
        Backend.signUp("卖家卯", "secret1");
        // The existing intro text "手工制作" is passed in and must survive into the result alongside
        // the picture.
        EditProductIntroActivity screen = open(EditProductIntroActivity.class, new Intent().putExtra("extra_stringDescriptionIntro", "手工制作"));
        // The image count before cropping lets the check below find exactly one new upload,
        // whatever other tests stored.
        int before = Backend.start().store().all("image").size();
        // Calls the crop callback directly with a 4×4 bitmap instead of going through a camera or
        // gallery. Index 0 is passed as the first argument.
        screen.processCropPhoto(0, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        Backend.settle(1500);
        // Exactly one image row must be added by the upload.
        assertEquals(before + 1, Backend.start().store().all("image").size());
        screen.findViewById(R.id.button_done).performClick();
        String intro = shadowOf(screen).getResultIntent().getStringExtra("result_stringDescriptionIntro");
        // The result must keep the text and gain an img tag for the uploaded picture.
        assertTrue(intro, intro.contains("手工制作") && intro.contains("<img src="));
    }

    @Test
    public void wholesaleSpecIsReturned() throws Exception {
        Backend.signUp("卖家辰", "secret1");
        // The unit "箱" is passed in as an extra; the spec below is built from the typed name, one
        // price tier and the stock.
        Activity screen = open(ProductWholesaleActivity.class, new Intent().putExtra("EXTRA_PRODUCT_UNIT", "箱"));
        ((TextView) screen.findViewById(R.id.edit_product_spec_name)).setText("大号");
        ((TextView) screen.findViewById(R.id.edit_product_price_1)).setText("20");
        ((TextView) screen.findViewById(R.id.edit_product_min_sale_num_1)).setText("5");
        ((TextView) screen.findViewById(R.id.edit_product_store)).setText("100");
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        // The spec comes back as a Serializable extra, so its name "大号" and stock 100 can be
        // compared directly.
        ProductSpec spec = (ProductSpec) shadowOf(screen).getResultIntent().getSerializableExtra("extra_product_spec");
        assertEquals("大号", spec.getName());
        assertEquals(100L, spec.getStore());
    }

    @Test
    public void descriptionIsReturned() throws Exception {
        Backend.signUp("卖家巳", "secret1");
        // Origin, shipping address, an intro holding an img tag and one custom attribute are
        // passed in. The screen must show them when it opens.
        Activity screen = open(ProductEditDescActivity.class, new Intent().putExtra("extra_product_yieldly", "浙江 杭州")
                .putExtra("extra_product_send_add", "浙江 宁波").putExtra("extra_product_intro", "好<img src=\"a.jpg\"/>")
                .putExtra("extra_product_custom_attr", "[{\"attrTitle\":\"材质\",\"attrValue\":\"棉\"}]"));
        // The one custom attribute in the JSON array must make the attribute area both shown and
        // laid out with a non-zero height.
        assertTrue(screen.findViewById(R.id.ln_add_product_attr).isShown() && screen.findViewById(R.id.ln_add_product_attr).getHeight() > 0);
        ((TextView) screen.findViewById(R.id.edit_product_brand)).setText("山河");
        ((TextView) screen.findViewById(R.id.edit_product_pack)).setText("纸箱");
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        // Brand and pack typed on the screen come back as extras of the result intent.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("山河", result.getStringExtra("extra_product_brand"));
        assertEquals("纸箱", result.getStringExtra("extra_product_pack"));

        // the title bar's back asks before the typed text is dropped, and its OK leaves
        Activity again = open(ProductEditDescActivity.class, new Intent());
        // Taps the title bar's left button through Screens.tap rather than performClick.
        Screens.tap(again, again.findViewById(R.id.nav_left));
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog must be open, which shows that the back tap did not simply finish the screen.
        assertTrue(asked != null && asked.isShowing());
        assertEquals("确定放弃已填写的内容吗？", ((TextView) asked.findViewById(R.id.message_dialog_message)).getText().toString());
        // Only the dialog's positive button actually finishes the screen.
        asked.findViewById(R.id.message_dialog_positive).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void openedRedPacketsAreListed() throws Exception {
        Backend.signUp("领红包", "secret1");
        // A reply in the shape the screen parses is passed in directly: a product name, a sum, and
        // two income entries.
        String reply = "{\"Message\":{\"Level\":\"success\",\"Tips\":\"\"},\"Result\":{\"productName\":\"茶叶\",\"sumMoney\":3.5,"
                + "\"incomeList\":[{\"money\":1.5},{\"money\":2}]}}";
        Activity screen = open(PromoteProductHongBaoOpenDetailActivity.class, new Intent().putExtra("extra_stringOpenHongBaoResponse", reply));
        // Two entries in incomeList give the count 2 in the header text.
        assertTrue(text(screen).contains("领取了2个推广红包"));
        String shown = rows(screen);
        // Rows are numbered from 1 in the order of incomeList.
        assertTrue(shown, shown.contains("推广红包1") && shown.contains("推广红包2"));
        // 关闭 at the right is the only way out
        assertTrue(!screen.findViewById(R.id.nav_left).isShown());
        // Tapping the right button must finish the screen.
        Screens.tap(screen, screen.findViewById(R.id.nav_right));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void explanationPageIsLoadedFromTheServer() throws Exception {
        Backend.signUp("看说明", "secret1");
        // Type 1 is passed in as extra_type; the page loaded for it is checked below.
        Activity screen = open(ExplanationWebViewActivity.class, new Intent().putExtra("extra_type", 1));
        android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.webview);
        // The URL is the configured server address plus the page path, so it points at the backend
        // this test started.
        assertEquals(com.bellatro.client.android.service.ServerConfig.serverUrl + "/jsp/pushProductDesc.jsp", shadowOf(web).getLastLoadedUrl());
        // The test fetches the same URL itself over java.net.URL to check the page's content,
        // which WebView shadows do not load.
        String page = new String(readAll(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()), "UTF-8");
        assertTrue(page, page.contains("推广说明") && page.contains("积分"));
    }

    @Test
    public void productRowOpensTheProductsPage() throws Exception {
        Backend.signUp("卖家页", "secret1");
        // the description written with the app's description editor: a text, then a picture
        EditProductIntroActivity editor = open(EditProductIntroActivity.class, new Intent().putExtra("extra_stringDescriptionIntro", "手工编织，夏季凉爽"));
        // Crops a 4×4 bitmap directly, which uploads a picture and adds it to the description
        // after the typed text.
        editor.processCropPhoto(0, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        Backend.settle(1500);
        editor.findViewById(R.id.button_done).performClick();
        // The editor's result holds the HTML description: the text, then an img tag pointing at
        // the uploaded picture.
        String intro = shadowOf(editor).getResultIntent().getStringExtra("result_stringDescriptionIntro");
        // Collapses the whole description to the src value of its img tag; the leading greedy .*
        // makes the last tag win. With no tag the string stays unchanged, and the http check below
        // then fails.
        String picture = intro.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1");
        JSONObject json = new JSONObject().put("productName", "竹席").put("productIUCode", "0101")
                .put("price", "12").put("productUnit", "件").put("description", intro);
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        Backend.app().saveProduct(json, "", 0, "", "", save);
        save.await();
        // Lists the signed-in seller's products, here only 竹席.
        UserProductsListActivity list = open(UserProductsListActivity.class, new Intent());
        // Header rows are counted in ListView positions, so the first product row sits at
        // getHeaderViewsCount().
        list.getListView().performItemClick(null, list.getListView().getHeaderViewsCount(), 0);
        // Opens the web screen from the intent the row tap started; it loads the product's page.
        Activity web = open(WebContentActivity.class, shadowOf(list).getNextStartedActivity());
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is fetched directly from the URL the WebView was asked to load.
        String page = new String(readAll(new java.net.URL(url).openStream()), "UTF-8");
        // The price "12" saved above must appear on the page as "价格：12".
        assertTrue(page, page.contains("竹席") && page.contains("价格：12"));
        // the description is shown as the editor's HTML: its picture is a picture, its text stays text
        assertTrue(page, picture.startsWith("http") && page.contains("<img src=\"" + picture + "\"")
                && page.contains("手工编织，夏季凉爽") && !page.contains("&lt;img"));
    }

    @Test
    public void onlineStoreOpensTheShopPage() throws Exception {
        Backend.signUp("网店主", "secret1");
        product("紫砂壶");
        product("茶盘");
        Backend.Reply<Object> store = new Backend.Reply<Object>();
        Backend.app().requestMyStoreProducts(store);
        // The shop's URL is taken from the app's own store request, so the screen is tested with
        // the URL the app would use.
        String url = ((JSONObject) store.await().result).getJSONObject("Result").getString("myShopUrl");
        Activity screen = open(MyOnLineStoreActivity.class, new Intent().putExtra("extra_url", url)
                .putExtra("extra_labelTitle", R.string.text_my_on_line_store).putExtra("extra_call_phone", "4000000000"));
        android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.webView);
        // The screen may add to the URL, so the loaded URL only has to begin with the given one.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));
        // The shop page is fetched directly and must list both products published above.
        String page = new String(readAll(new java.net.URL(url).openStream()), "UTF-8");
        assertTrue(page, page.contains("紫砂壶") && page.contains("茶盘"));
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightText.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads a stream to its end into a byte array and closes it; callers decode the result as
     * UTF-8.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in chunks of up to 4096 bytes. The loop ends when read returns -1 at the end of
        // the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Two new buyers whose demands name the product (keyword制品), then a new seller of it holding the points; returns the
     * seller's product id.
     */
    private static int buyersAndSeller(String keyword, int points) throws Exception {
        // Two buyers, each the current user in turn, publish a demand whose text contains the
        // seller's product name.
        for (String name : new String[] {keyword + "买家甲", keyword + "买家乙"}) {
            Backend.signUp(name, "secret1");
            Backend.Reply<Object> demand = new Backend.Reply<Object>();
            // Each demand reads "求购" followed by the keyword and "制品". A product named keyword
            // plus "制品" therefore matches both buyers.
            Backend.app().publishSDRInfo("DEMAND", "求购" + keyword + "制品", 0, demand);
            demand.await();
        }
        User seller = Backend.signUp(keyword + "卖家", "secret1");
        // Points are set on the seller's stored row, which the spreading later spends from. 100
        // allows spreading and 10 is refused in these tests.
        Backend.start().store().get("user", seller.uid).put("integral", points);
        // The seller signs in before publishing, so product() saves the product under the seller.
        signIn(seller.account);
        return product(keyword + "制品");
    }

    /**
     * Chooses every row that is a user with a positive uid and skips anything else the list holds;
     * returns how many were chosen. With the two buyers from buyersAndSeller this is 2.
     */
    private static int chooseAll(Activity screen) {
        // The chooser's list uses the platform list id, so it is found by android.R.id.list.
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(android.R.id.list);
        int chosen = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.bellatro.client.android.adapterbean.UserAdapterBean
                    && ((com.bellatro.client.android.adapterbean.UserAdapterBean) list.getItemAtPosition(i)).mUid > 0) {
                // Each choice is a click on the row's position; the tests then check that exactly
                // those users are reached.
                list.performItemClick(null, i, 0);
                chosen++;
            }
        }
        return chosen;
    }

    /** Taps the 推送买家 button of the product's row on my products screen; returns what it asked to open (the buyers chooser). */
    private static Intent pushToBuyers(MyWantSaleActivity sale, String productName) throws Exception {
        // Finds the row for the given product name, then draws that row afresh to press its push
        // button.
        android.widget.ListView list = sale.getListView();
        int row = Screens.rowOf(list, productName);
        // The row view comes from the adapter with a null convertView, so its button is pressed
        // even if the row is not on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.product_item_push).performClick();
        Intent asked = shadowOf(sale).getNextStartedActivity();
        // The tap must ask for the buyers chooser; its intent carries the extras the app builds
        // for that chooser.
        assertEquals(PotentialUserListChooseActivity.class.getName(), asked.getComponent().getClassName());
        return asked;
    }

    @Test
    public void potentialBuyersAreChosenAndReached() throws Exception {
        // The seller holds 100 points, enough for the spread to go through.
        int id = buyersAndSeller("钢丝", 100);
        // as the app opens it: the keyword is the product's tag, name and description joined by commas
        Activity screen = open(PotentialUserListChooseActivity.class, pushToBuyers(open(MyWantSaleActivity.class, new Intent()), "钢丝制品"));
        String shown = rows(screen);
        // Both buyers who published matching demands must be listed.
        assertTrue(shown, shown.contains("钢丝买家甲") && shown.contains("钢丝买家乙"));
        assertTrue(screen.findViewById(R.id.spread_button_ok).isShown());
        // This chooser, opened from the row, shows the confirm button and hides the next button.
        assertFalse(screen.findViewById(R.id.button_next).isShown());
        assertEquals(2, chooseAll(screen));
        screen.findViewById(R.id.spread_button_ok).performClick();
        Backend.settle(1500);
        // One spreading row per chosen buyer: two buyers chosen give two rows.
        assertEquals(2, Backend.start().store().where("productSpread", "productId", id).size());
    }

    @Test
    public void promoteOpensTheSpreadProductsOnceAProductWasSpread() throws Exception {
        // Sets up two buyers and a seller with 100 points, as in the test above.
        int id = buyersAndSeller("羊绒", 100);
        MyWantSaleActivity sale = open(MyWantSaleActivity.class, new Intent());
        // nothing spread yet: 我要推广 opens the chooser of the product to spread
        sale.findViewById(R.id.product_spread).performClick();
        // Before any spread, the promote button opens the product chooser rather than the spread
        // list.
        assertEquals(MyProductsListActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
        Intent asked = pushToBuyers(sale, "羊绒制品");
        Activity chooser = open(PotentialUserListChooseActivity.class, asked);
        assertEquals(2, chooseAll(chooser));
        chooser.findViewById(R.id.spread_button_ok).performClick();
        Backend.settle(1500);
        assertEquals(2, Backend.start().store().where("productSpread", "productId", id).size());
        // After a spread goes through, the chooser finishes itself.
        assertTrue(chooser.isFinishing());
        // the chooser's answer goes back to my products screen, which loads its products again
        shadowOf(sale).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Backend.settle(1500);
        // the product is spread: 我要推广 opens the spread products
        sale.findViewById(R.id.product_spread).performClick();
        // Once the product has been spread, the same button opens the spread products list.
        assertEquals(SpreadProductListActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void potentialUsersAreChosenAndReached() throws Exception {
        int id = buyersAndSeller("铝箔", 100);
        // The second chooser version is opened directly with the product id and keyword as extras.
        Activity screen = open(PotentialUserListChooseActivityV2.class, new Intent().putExtra("extra_productId", id).putExtra("extra_key_word", "铝箔"));
        assertEquals(2, chooseAll(screen));
        screen.findViewById(R.id.spread_button_ok).performClick();
        Backend.settle(1500);
        assertEquals(2, Backend.start().store().where("productSpread", "productId", id).size());
    }

    @Test
    public void spreadingWithoutEnoughPointsIsRefused() throws Exception {
        // Only 10 points are held, which these tests show is refused; 100 points elsewhere are
        // accepted.
        int id = buyersAndSeller("铜管", 10);
        Activity screen = open(PotentialUserListChooseActivityV2.class, new Intent().putExtra("extra_productId", id).putExtra("extra_key_word", "铜管"));
        // Both buyers are still listed and chosen; only the confirm step is refused.
        assertEquals(2, chooseAll(screen));
        screen.findViewById(R.id.spread_button_ok).performClick();
        Backend.settle(1000);
        // The refusal is shown as a dialog, and no spreading row may be stored.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Backend.start().store().where("productSpread", "productId", id).isEmpty());
    }

    /**
     * Returns the first ListView in depth-first order under the view, or null when the subtree has
     * none.
     */
    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A null result from one child moves the search on to the next child.
                android.widget.ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void brandIsPickedFromTheCarLibrary() throws Exception {
        Backend.signUp("选品牌", "secret1");
        // The brand 12 and category code "0101" are passed as extras; the listed brands must
        // include "丰田" and "本田".
        Activity screen = open(BrandSearchActivity.class, new Intent().putExtra("brand", 12).putExtra("code_key", "0101"));
        String shown = rows(screen);
        assertTrue(shown, shown.contains("丰田") && shown.contains("本田"));
        // Picking the first brand row finishes the screen, which returns the choice to its caller.
        list(screen.getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void carsAreListedAndTheSearchIsOpened() throws Exception {
        Backend.signUp("加车辆", "secret1");
        ArrayList<CarModelsBean> cars = new ArrayList<CarModelsBean>();
        // Car models are parsed from these codes and handed to the screen as its car_data extra.
        cars.add(CarModelParser.parse("TY-CO-2016"));
        cars.add(CarModelParser.parse("HD-AC-2016"));
        Activity screen = open(AddCarForShopActivity.class, new Intent().putExtra("car_data", cars));
        String shown = rows(screen);
        assertTrue(shown, shown.contains("卡罗拉") && shown.contains("雅阁"));
        // The add-car control must open the car search screen.
        screen.findViewById(R.id.txt_add_car).performClick();
        assertEquals(SearchLocalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchedCarsAreAddedToTheShopsCars() throws Exception {
        Backend.signUp("搜车型", "secret1");
        // The cars screen is opened empty first; cars chosen in the search later must show up in
        // its list.
        Activity cars = open(AddCarForShopActivity.class, new Intent().putExtra("car_data", new ArrayList<CarModelsBean>()));
        Activity search = open(SearchLocalActivity.class, new Intent());
        // Searching with an empty field shows a toast and does not run the search.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(search.getString(R.string.text_search_purchase), ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.search_layout_hint_text)).setText("本田");
        search.findViewById(R.id.btn_search).performClick();
        // the first, empty load's tip goes as the search fills the list, not with a later page's load
        assertFalse(Screens.text(search).contains(search.getString(R.string.core_text_list_empty)));
        // The result list is found by its type, as the first ListView in the window.
        android.widget.ListView found = list(search.getWindow().getDecorView());
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // Each result row is drawn afresh and clicked, which chooses every car the search
            // found.
            found.getAdapter().getView(i, null, found).performClick();
        }
        ((AbstractBaseActivity) search).getNavigationBarHelper().rightButton.performClick();
        // After the search confirms, the cars screen needs time before its rows are read; it must
        // then list "雅阁" and "思域".
        Backend.settle(300);
        String shown = rows(cars);
        assertTrue(shown, shown.contains("雅阁") && shown.contains("思域"));

        Activity again = open(SearchLocalActivity.class, new Intent());
        ((TextView) again.findViewById(R.id.search_layout_hint_text)).setText("丰田");
        // A first search with matches fills the list, so the later empty search has to clear those
        // rows.
        again.findViewById(R.id.btn_search).performClick();
        Backend.settle(200);
        ((TextView) again.findViewById(R.id.search_layout_hint_text)).setText("拖拉机");
        again.findViewById(R.id.btn_search).performClick();
        Backend.settle(200);
        // nothing matches: the list holds no row, and the message says so
        assertEquals(0, list(again.getWindow().getDecorView()).getChildCount());
        // The empty-result message comes as a toast rather than as text in the list.
        assertEquals(again.getString(R.string.text_search_purchase_list_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productIsPublished() throws Exception {
        User user = Backend.signUp("发布者", "secret1");
        long uid = user.uid;
        // The preference file and key both include the uid, so the category "0101" is preset for
        // this user's next publishing.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("_myProductPublishCategory__" + uid, 0).edit()
                .putString("_myProductPublishCategory", "0101").commit();
        ProductEditActivityV2 screen = open(ProductEditActivityV2.class, new Intent());
        ((TextView) screen.findViewById(R.id.input_product_name)).setText("优质冷轧不锈钢板材批发");
        ((TextView) screen.findViewById(R.id.input_product_postage)).setText("0");
        // Request code 267 delivers the description screen's result: brand, origin, shipping
        // address, pack, intro HTML and empty attribute JSON.
        screen.onActivityResult(267, Activity.RESULT_OK, new Intent().putExtra("extra_product_brand", "山河")
                .putExtra("extra_product_yieldly", "浙江 杭州").putExtra("extra_product_send_add", "浙江 宁波")
                .putExtra("extra_product_pack", "纸箱").putExtra("extra_product_intro", "好<img src=\"a.jpg\"/>")
                .putExtra("extra_product_dynamic_attr", "{}").putExtra("extra_product_custom_attr", "[]"));
        // Price tiers map a price to a minimum count; 20.0 at 5 is the only tier, which gives the
        // product its price.
        java.util.LinkedHashMap<Double, Long> prices = new java.util.LinkedHashMap<Double, Long>();
        prices.put(20d, 5L);
        // Request code 268 delivers the wholesale spec, the same type the wholesale screen
        // returns. Its name is "大号", its stock 100 and its unit "件".
        screen.onActivityResult(268, Activity.RESULT_OK, new Intent().putExtra("extra_product_spec", new ProductSpec(-1, "大号", 100, prices, "件")));
        // An 8×8 JPEG is written to a temporary file, because the gallery result carries file
        // paths.
        java.io.File picture = java.io.File.createTempFile("product", ".jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> gallery = new ArrayList<String>();
        gallery.add(picture.getAbsolutePath());
        android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.gridview);
        // Tapping the first grid cell opens the picture source menu.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the menu starts the gallery picker. Its started intent is answered below with
        // the temporary file's path.
        menu.getListView().performItemClick(null, 1, 1);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("gallery_list", gallery));
        // The chosen picture is handled asynchronously, so the test settles before publishing.
        Backend.settle(1500);
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        Backend.settle(1500);
        // The product is found by its name; the saved row must carry the current uid and the brand
        // from the description result.
        server.Rec saved = Backend.start().store().first("product", "productName", "优质冷轧不锈钢板材批发");
        assertEquals(uid, saved.num("uid", 0));
        assertEquals("山河", saved.str("productBrand"));
        // the price is set in the spec: the lists show it, not 面议
        assertEquals(20, saved.num("price", 0));
    }

    @Test
    public void publishingWithoutANameIsRefused() throws Exception {
        Backend.signUp("空名称", "secret1");
        Activity screen = open(ProductEditActivityV2.class, new Intent());
        ((AbstractBaseActivity) screen).getNavigationBarHelper().rightButton.performClick();
        // Publishing with an empty name is refused by a toast at once, with no settle between the
        // tap and the check.
        assertEquals(screen.getString(R.string.tips_product_name_can_not_be_empty), ShadowToast.getTextOfLatestToast());
    }
}
