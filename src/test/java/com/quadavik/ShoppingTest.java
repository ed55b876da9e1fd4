/*
 * Each test signs up a user through Backend, seeds data either through the app's own backend calls
 * (publish, setPayPassword, updateSdrKeywords, getProductDetail) or by writing records straight
 * into Backend.start().store(), opens one screen with Screens.open, and then checks what it shows
 * or did: view texts, adapter rows, the latest toast or dialog, the next started intent, or the
 * records left in the store. After a click, Backend.settle gives the screen's backend replies time
 * to come back before anything is asserted. Tab pages are reached by selecting a tab on their
 * group and then fetching the page from the group's LocalActivityManager by class name.
 * shownProducts and find read the products of screens that list them in a recycler view rather
 * than a ListView.
 */
package com.quadavik;

import static com.quadavik.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.client.android.app.AddNewAddressActivity;
import com.bellatro.client.android.app.MyOrderActivity;
import com.bellatro.client.android.app.SaleCenterActivity;
import com.bellatro.client.android.app.mywallet.ForgetPayPasswordVerifyMobileActivity;
import com.bellatro.client.android.app.mywallet.PaySettingsActivity;
import com.bellatro.client.android.service.User;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Rec;

/** Product lists and search, shopping, orders, addresses and wallet screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /** Publishes a product of the signed-in user through the app's own call; returns its id. */
    private static long publish(String name, String iuCode, String price) throws Exception {
        // The reply receives the app call's callback; await returns once that callback has come
        // back, and its result is read as a JSONObject whose Result object holds the new
        // productId.
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        JSONObject product = new JSONObject().put("productName", name).put("productIUCode", iuCode).put("price", price);
        // Only the product JSON changes from call to call; every publish passes the remaining
        // arguments as empty strings and zero.
        Backend.app().saveProduct(product, "", 0, "", "", r);
        // If the reply has no Result object or no productId, the JSON getters throw, so the test
        // fails here rather than later.
        return ((JSONObject) r.await().result).getJSONObject("Result").getLong("productId");
    }

    /**
     * Casts the view with that id to TextView, so it throws if the id is missing from the screen
     * or names a view of another type.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same reading for a dialog's views, used on the message view of the app's message dialogs.
     */
    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void addNewAddressSavesTheAddress() throws Exception {
        // The saved address is looked up below by this user's uid, so it is expected to belong to
        // the user who signed up last.
        User user = Backend.signUp("李四", "secret1");
        AddNewAddressActivity a = open(AddNewAddressActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.consignee_et)).setText("李四");
        ((EditText) a.findViewById(R.id.phone_tv)).setText("13912345678");
        ((EditText) a.findViewById(R.id.city_et)).setText("北京");
        ((EditText) a.findViewById(R.id.address_et)).setText("长安街1号");
        // The navigation bar's right text saves the form; the settle lets the save call reach the
        // store before it is read.
        a.findViewById(R.id.nav_right_text).performClick();
        Backend.settle(1000);
        // first gives the first address record with this uid; the assertNotNull below is what
        // fails if nothing was saved.
        Rec saved = Backend.start().store().first("address", "uid", user.uid);
        assertNotNull(saved);
        assertEquals("长安街1号", saved.str("address"));
        // isFinishing shows that the screen closed itself after a successful save.
        assertTrue(a.isFinishing());
    }

    @Test
    public void addNewAddressWithoutConsigneeIsRefused() throws Exception {
        User user = Backend.signUp("李四", "secret1");
        AddNewAddressActivity a = open(AddNewAddressActivity.class, new Intent());
        // No field is filled, so the refusal must show as the consignee toast and as no address
        // record for the user.
        a.findViewById(R.id.nav_right_text).performClick();
        Backend.settle(300);
        assertEquals(a.getString(R.string.toast_consignee_cant_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.start().store().where("address", "uid", user.uid).isEmpty());
    }

    @Test
    public void myOrderShowsTheBuyersOrderCounts() throws Exception {
        long seller = Backend.signUp("卖家", "secret1").uid;
        long buyer = Backend.signUp("买家", "secret1").uid;
        // Two orders with state 0 and one with state 1, so the unpaid count must read 2 and the
        // waiting-for-delivery count 1.
        for (int state : new int[] {0, 0, 1}) {
            Backend.start().store().add("shopOrder", Rec.of("buyerUid", buyer, "sellerUid", seller, "state", state));
        }
        MyOrderActivity a = open(MyOrderActivity.class, new Intent());
        assertEquals("2", text(a, R.id.order_count_no_pay));
        assertEquals("1", text(a, R.id.order_count_wait_delivery));
    }

    @Test
    public void saleCenterShowsTheSellersStats() throws Exception {
        long buyer = Backend.signUp("买家", "secret1").uid;
        long seller = Backend.signUp("卖家", "secret1").uid;
        // The two orders with state 3 total 120 + 30 = 150 and count 2 as successful; the order
        // with state 1 counts 1 as waiting for delivery.
        Backend.start().store().add("shopOrder", Rec.of("buyerUid", buyer, "sellerUid", seller, "state", 3, "totalPrice", 120));
        Backend.start().store().add("shopOrder", Rec.of("buyerUid", buyer, "sellerUid", seller, "state", 3, "totalPrice", 30));
        Backend.start().store().add("shopOrder", Rec.of("buyerUid", buyer, "sellerUid", seller, "state", 1));
        SaleCenterActivity a = open(SaleCenterActivity.class, new Intent());
        assertEquals("2", text(a, R.id.text_success_order));
        // startsWith checks only that the amount begins with 150 and leaves any digits after it
        // unchecked.
        assertTrue(text(a, R.id.text_sell_money).startsWith("150"));
        assertEquals("1", text(a, R.id.order_count_wait_delivery));
    }

    @Test
    public void forgetPayPasswordSendsAndChecksTheCode() throws Exception {
        User user = Backend.signUp("王五", "secret1");
        ForgetPayPasswordVerifyMobileActivity a = open(ForgetPayPasswordVerifyMobileActivity.class, new Intent());
        // Opening the screen alone must have sent a code to the user's account, since nothing was
        // clicked before this lookup.
        String code = Backend.start().lastCode(user.account);
        assertNotNull(code);
        ((EditText) a.findViewById(R.id.input_code)).setText(code);
        a.findViewById(R.id.button_submit).performClick();
        Backend.settle(1000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.text_me_check_succeed_title), text(dialog, R.id.message_dialog_message));
        // Pressing the success dialog's positive button is what starts the password screen checked
        // next.
        dialog.findViewById(R.id.message_dialog_positive).performClick();
        assertEquals(PasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgetPayPasswordWithoutCodeIsRefused() throws Exception {
        Backend.signUp("王五", "secret1");
        ForgetPayPasswordVerifyMobileActivity a = open(ForgetPayPasswordVerifyMobileActivity.class, new Intent());
        a.findViewById(R.id.button_submit).performClick();
        Backend.settle(300);
        // With no code typed, the screen must answer with the send-failure message dialog and
        // start no other screen.
        assertEquals(a.getString(R.string.text_bind_send_fail_pass), text(ShadowDialog.getLatestDialog(), R.id.message_dialog_message));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void paySettingsOpensThePasswordScreenToEditASetPassword() throws Exception {
        Backend.signUp("赵六", "secret1");
        // The pay password is set before the screen opens, so the screen finds it set and opens
        // the password screen in edit mode.
        Backend.Reply<Object> set = new Backend.Reply<Object>();
        Backend.app().setPayPassword("123456", set);
        set.await();
        PaySettingsActivity a = open(PaySettingsActivity.class, new Intent());
        a.findViewById(R.id.button_change_paypassword).performClick();
        Backend.settle(1000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_edit", false));
    }

    @Test
    public void forgetPayPasswordAsksTheLoginPasswordFirst() throws Exception {
        Backend.signUp("赵六", "secret1");
        PaySettingsActivity a = open(PaySettingsActivity.class, new Intent());
        // The wrong login password is tried first and the right one second, each time through a
        // freshly opened input dialog.
        for (String password : new String[] {"wrong1", "secret1"}) {
            a.findViewById(R.id.button_forget_paypassword).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_dialog_input)).setText(password);
            dialog.findViewById(R.id.input_dialog_positive).performClick();
            Backend.settle(1000);
        }
        // The latest toast is still the failure from the first round, so the correct password
        // raises no later toast.
        assertEquals(a.getString(R.string.text_verify_failure), ShadowToast.getTextOfLatestToast());
        // nextScreen takes the next started intent off the queue, so the null on the second call
        // proves exactly one screen was started.
        assertEquals(ForgetPayPasswordVerifyMobileActivity.class.getName(), Screens.nextScreen(a));
        assertEquals(null, Screens.nextScreen(a));
    }

    @Test
    public void globalProductsListShowsAllProducts() throws Exception {
        Backend.signUp("钱七", "secret1");
        publish("纯棉布", "100101", "12");
        publish("火花塞", "200101", "30");
        GlobalProductsListActivity a = open(GlobalProductsListActivity.class, new Intent());
        // At least two, since the store may hold products from earlier tests.
        assertTrue(a.productAdapter.getCount() >= 2);
        // Row 0 is the product published second, so this list shows the newest first.
        assertEquals("火花塞", a.productAdapter.getItem(0).mName);
    }

    @Test
    public void industryProductAllShowsTheIndustrysProducts() throws Exception {
        Backend.signUp("孙八", "secret1");
        // The nanoTime suffix makes this name unique, so row 0 can only be this test's product.
        String name = "拉链" + System.nanoTime();
        publish("火花塞", "200101", "30");
        publish("纽扣", "100201", "1");
        publish(name, "100202", "2");
        // Industry 1002 covers the codes 100201 and 100202, so the 200101 product must stay out of
        // the list.
        Intent intent = new Intent().putExtra("extra_industryCode", "1002").putExtra("extra_industryName", "辅料");
        IndustryProductAllActivity a = open(IndustryProductAllActivity.class, intent);
        assertEquals(name, a.productAdapter.getItem(0).mName);
        // Every row must belong to industry 1002; names starting with the same word allow such
        // products left by earlier runs.
        for (int i = 0; i < a.productAdapter.getCount(); i++) {
            assertTrue(a.productAdapter.getItem(i).mName.startsWith("拉链") || a.productAdapter.getItem(i).mName.equals("纽扣"));
        }
        // the title picks another product industry
        Screens.chooseIndustry(a, R.id.nav_title, "2001");
        // chooseIndustry taps group 20 and then industry 2001, after which the list reloads with
        // the spark plug first.
        assertEquals("火花塞", a.productAdapter.getItem(0).mName);
    }

    @Test
    public void myVisitorProductUserListShowsWhoViewedTheProduct() throws Exception {
        User user = Backend.signUp("周九", "secret1");
        long ownerUid = user.uid;
        String ownerAccount = user.account;
        long productId = publish("化纤布", "100102", "8");
        // Each visitor signs up, becoming the current user, and opens the product's detail, which
        // is how a visit is recorded against the owner's product.
        for (String visitor : new String[] {"吴十", "郑十一"}) {
            Backend.signUp(visitor, "secret1");
            Backend.Reply<Object> view = new Backend.Reply<Object>();
            Backend.app().getProductDetail("100102", productId, ownerUid, view, null);
            view.await();
        }
        // The owner must be signed in again, since the visitor list is read as the owner.
        Backend.login(ownerAccount, "secret1");
        MyVisitorProductUserListActivity a = open(MyVisitorProductUserListActivity.class,
                new Intent().putExtra("extra_productId", (int) productId));
        // One row for each of the two visitors.
        assertEquals(2, a.getListAdapter().getCount());
    }

    @Test
    public void myProductsListShowsMyProductsAndDeletesOneOnLongPress() throws Exception {
        Backend.signUp("冯十二", "secret1");
        publish("棉布", "100101", "10");
        long newest = publish("纽扣", "100201", "1");
        MyProductsListActivity a = open(MyProductsListActivity.class, new Intent());
        assertEquals(2, a.productAdapter.getCount());
        android.widget.ListView list = a.getListView();
        // The long-press listener is called directly at the first row after the list's headers,
        // which holds the newest product, the one published last.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_positive).performClick();
        Backend.settle(1000);
        // The product record is gone from the store and the adapter has dropped its row.
        assertEquals(null, Backend.start().store().get("product", newest));
        assertEquals(1, a.productAdapter.getCount());
    }

    @Test
    public void productYellowPageCountsTheProductsOfEachIndustry() throws Exception {
        Backend.signUp("陈十三", "secret1");
        publish("棉布", "100101", "10");
        publish("化纤布", "100102", "10");
        publish("纽扣", "100201", "1");
        ProductYellowPageActivity a = open(ProductYellowPageActivity.class, new Intent());
        android.widget.ListView tabs = (android.widget.ListView) a.findViewById(R.id.list1);
        android.widget.ListView counts = (android.widget.ListView) a.findViewById(R.id.list2);
        // Tab 0 is tapped first, then the tab whose code is 10, whose industries 1001 and 1002
        // give the two count rows.
        tabs.performItemClick(null, 0, 0);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if ("10".equals(((com.bellatro.client.android.entity.constant.IndustryUniteCode) tabs.getAdapter().getItem(i)).iuCode)) {
                tabs.performItemClick(null, i, i);
            }
        }
        assertEquals(2, counts.getAdapter().getCount());
        // The expected count is every stored product whose code starts with 1001, including any
        // left by earlier runs.
        int fabric = Backend.start().store().where("product", r -> r.str("productIUCode").startsWith("1001")).size();
        View row = counts.getAdapter().getView(0, null, counts);
        assertEquals("面料(" + fabric + ")", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Tapping a count row opens the product list of that industry.
        counts.performItemClick(row, 0, 0);
        assertEquals(IndustryProductAllActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchProductListFindsTheKeyword() throws Exception {
        Backend.signUp("褚十四", "secret1");
        // Two products contain the unique key and the third does not, so exactly two rows match.
        String key = "府绸" + System.nanoTime();
        publish(key + "衬衫", "100101", "50");
        publish("白" + key, "100101", "20");
        publish("火花塞", "200101", "30");
        SearchProductListActivity a = open(SearchProductListActivity.class, new Intent().putExtra("extra_searchKeyWord", key));
        assertEquals(2, a.productListAdapter.getCount());
        // The product published last comes first in the results.
        assertEquals("白" + key, a.productListAdapter.getItem(0).mName);
    }

    @Test
    public void searchProductInnerListShowsTheCompoundSearchsProducts() throws Exception {
        Backend.signUp("卫十五", "secret1");
        String key = "麻布" + System.nanoTime();
        publish(key + "一号", "100101", "5");
        publish(key + "二号", "100102", "6");
        CompoundSDRAndProductSearchResultActivity group = open(CompoundSDRAndProductSearchResultActivity.class,
                new Intent().putExtra("extra_keyword", key));
        // Tab 3 of the compound search group holds the product list, fetched from the group's
        // activity manager by its class name.
        group.selectTab(3, true);
        Backend.settle(1500);
        SearchProductInnerListActivity a = (SearchProductInnerListActivity) group.getLocalActivityManager()
                .getActivity(SearchProductInnerListActivity.class.getName());
        assertEquals(2, a.productAdapter.getCount());
    }

    @Test
    public void supplyProductRecommendListShowsProductsMatchingMyDemand() throws Exception {
        Backend.signUp("蒋十六", "secret1");
        // The remainder keeps the key to the word plus at most three digits.
        String key = "灯芯绒" + System.nanoTime() % 1000;
        publish(key + "面料", "100101", "8");
        publish("彩色" + key, "100101", "9");
        // A second user signs up and records the key as a demand keyword, so the recommendations
        // shown to that user should be the first user's two products.
        Backend.signUp("沈十七", "secret1");
        Backend.Reply<Object> demand = new Backend.Reply<Object>();
        Backend.app().updateSdrKeywords("DEMAND", key, 0, demand);
        demand.await();
        SupplyMainActivity group = open(SupplyMainActivity.class, new Intent());
        group.selectTab(3, true);
        Backend.settle(1500);
        SupplyProductRecommendListActivity a = (SupplyProductRecommendListActivity) group.getLocalActivityManager()
                .getActivity(SupplyProductRecommendListActivity.class.getName());
        assertEquals(2, a.adapter2.getCount());
    }

    /** The product names a ProductLineNewActivity screen lists. */
    private static java.util.List<String> shownProducts(Activity a) {
        // Takes the first recycler list adapter found on the screen and keeps only its product
        // entries; entries of other types are skipped.
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object bean : find(a.getWindow().getDecorView()).getData()) {
            if (bean instanceof com.bellatro.client.android.adapterbean.ProductAdapterBean) {
                names.add(((com.bellatro.client.android.adapterbean.ProductAdapterBean) bean).mName);
            }
        }
        return names;
    }

    /**
     * Searches the view tree depth first, parent before children, and returns the inner adapter of
     * the first HeaderRecyclerView whose inner adapter is a RecyclerListAdapter.
     */
    private static com.quadavik.view.recyclerview.RecyclerListAdapter find(View view) {
        if (view instanceof com.quadavik.view.recyclerview.HeaderRecyclerView && ((com.quadavik.view.recyclerview.HeaderRecyclerView) view)
                .getInnerAdapter() instanceof com.quadavik.view.recyclerview.RecyclerListAdapter) {
            return (com.quadavik.view.recyclerview.RecyclerListAdapter) ((com.quadavik.view.recyclerview.HeaderRecyclerView) view).getInnerAdapter();
        }
        // The instanceof test in the loop condition stops the search at views that hold no
        // children.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.quadavik.view.recyclerview.RecyclerListAdapter found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null when no such view exists, which makes shownProducts throw on its loop.
        return null;
    }

    @Test
    public void tabViewShoppingListsTheIndustrysProducts() throws Exception {
        Backend.signUp("韩十八", "secret1");
        String name = "牛仔布" + System.nanoTime();
        publish(name, "100101", "15");
        publish("彩棉" + name, "100102", "16");
        TabViewShoppingActivity a = open(TabViewShoppingActivity.class,
                new Intent().putExtra("extra_stringProductIndustryCode", "1001"));
        assertTrue(shownProducts(a).contains(name));
        assertTrue(shownProducts(a).contains("彩棉" + name));
    }

    @Test
    public void tabViewShoppingContainerShowsOneTabPerIndustry() throws Exception {
        Backend.signUp("杨十九", "secret1");
        // One product per industry, each with a unique name, so each tab page can be checked for
        // its own product.
        String[] codes = {"100101", "100201", "200101", "200201"};
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = "货" + i + "-" + System.nanoTime();
            publish(names[i], codes[i], "1");
        }
        // the multi-industry build's main screen holds it as a tab page
        MainActivity main = open(MainActivity.class, new Intent());
        // The container is started as a tab page of the main screen and then fetched from its
        // activity manager by class name.
        main.startTabActivity(new Intent(main, TabViewShoppingContainerActivity.class));
        TabViewShoppingContainerActivity group = (TabViewShoppingContainerActivity) main.getLocalActivityManager()
                .getActivity(TabViewShoppingContainerActivity.class.getName());
        assertEquals("面料", group.tab1Text.getText().toString());
        Class<?>[] tabs = {TabViewShoppingActivity1.class, TabViewShoppingActivity2.class, TabViewShoppingActivity3.class,
                TabViewShoppingActivity4.class};
        for (int i = 0; i < 4; i++) {
            // Tabs are numbered from 1, so page i sits on tab i + 1.
            group.selectTab(i + 1, true);
            Backend.settle(1500);
            Activity tab = group.getLocalActivityManager().getActivity(tabs[i].getName());
            assertTrue(tabs[i].getSimpleName(), shownProducts(tab).contains(names[i]));
            // The product of the next industry, wrapping from the last tab to the first, must be
            // absent, which shows that each page filters by its industry.
            assertTrue(!shownProducts(tab).contains(names[(i + 1) % 4]));
            // The hint names the page's industry, in the same order as the codes 1001, 1002, 2001
            // and 2002.
            assertTrue(((com.quadavik.app.mywantbuy.ProductLineNewActivity) tab).industryHintText.getText().toString()
                    .contains(new String[] {"面料", "辅料", "发动机配件", "车身配件"}[i]));
        }
    }
}
