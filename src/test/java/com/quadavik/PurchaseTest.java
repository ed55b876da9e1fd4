/*
 * Robolectric tests that drive the purchase, bid, recharge and accurate-push screens. Each test
 * builds its accounts and records through Backend's app calls, opens a screen with intent extras,
 * lets pending work settle, and then checks the shown text, list rows, started intents, toasts or
 * Store records. signUp leaves the new account signed in, so publish, bid and submitPush act as
 * whoever signed up or logged in last, and tests switch actors with login between steps. The view
 * helpers (text, findList, byText, edits) walk the window's view tree depth first. Data must exist
 * before a screen opens, because open waits for the screen's first load right after setup.
 */
package com.quadavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.im.android.eventbus.EventBus;
import server.Rec;
import server.Store;

import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.app.msg.purchase.NewBidMessageListActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.app.msg.recharge.RechargeMessageItemsActivity;
import com.quadavik.app.purchase.MyPurchaseContentActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.OtherPurchaseListActivity;
import com.quadavik.app.purchase.PromotePurchase;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.purchase.PurchaseBatchListActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.PurchaseSearchActivity;
import com.quadavik.app.purchase.PurchaseSearchResultListActivity;
import com.quadavik.app.purchase.bid.MyReceiveBidDetailActivity;
import com.quadavik.app.purchase.bid.MySendBidDetailActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.quadavik.app.push.AccuratePushHistoryListActivity;
import com.quadavik.app.push.AccuratePushResultUserListActivity;
import com.quadavik.app.push.AccuratePushServiceActivity;
import com.quadavik.app.push.EditEmailAndSmsContentActivity;
import com.quadavik.app.push.TargetCustomerChooseActivity;
import com.quadavik.event.IndustryChooseEvent;
import com.quadavik.app.push.PushContentEvent;

/** Purchases, bids, recharge and accurate push screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A new signed-in account: {phone, uid} (the current User object is shared, so they are copied). */
    private static Object[] signUp(String name) throws Exception {
        // The uid from sign-up keys the stored 'user' record, and that record's 'account' string
        // becomes element 0 of the pair that login reads later.
        long uid = Backend.signUp(name, "secret1").uid;
        return new Object[] {Backend.start().store().get("user", uid).str("account"), uid};
    }

    /**
     * Element 1 was boxed as a Long by signUp, so this cast holds only for arrays built there. As
     * a Long it also goes into intents as a long extra.
     */
    private static long uid(Object[] user) {
        return (Long) user[1];
    }

    /**
     * Works only for accounts made by signUp, which sets this same fixed password.
     */
    private static void login(Object[] user) throws Exception {
        Backend.login((String) user[0], "secret1");
    }

    private static Store store() throws Exception {
        return Backend.start().store();
    }

    /** Publishes a purchase as the signed-in user; returns its id. */
    private static int publish(String name) throws Exception {
        // The Reply is handed to the app call as its callback, and await blocks until the answer
        // arrives. The new purchase id is read from the answer's Result.data.
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        // Later tests depend on these fixed values: the quantity and unit give "采购 100吨" in the
        // sent-bid list, the phone 13900000000 shows once a bid is accepted, and "说明"+name is the
        // info text the detail screens show.
        Backend.app().addPurchase("3001", name, "牌子", "100", "吨", "说明" + name, "上海", "13900000000",
                new JSONArray(), new JSONArray(), new JSONArray(), r);
        return ((JSONObject) r.await().result).getJSONObject("Result").getInt("data");
    }

    /** Bids on a purchase as the signed-in user; returns the bid id. */
    private static int bid(int purchaseId, String price) throws Exception {
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        // The price unit here is 元, which the sent-bid list must not use for the purchase's
        // quantity. "报价说明" is the text the received-bid screen is checked for.
        Backend.app().publishTakeBusiness(purchaseId, 0, "产品", "牌", price, "元", 1, "报价说明", "上海", "13911111111",
                new JSONArray(), r);
        return ((JSONObject) r.await().result).getJSONObject("Result").getInt("data");
    }

    /**
     * Extras come as name/value pairs, so open(X.class, "a", 1, "b", "c") puts an int "a" and a
     * String "b". An odd trailing name is skipped because the loop needs i + 1 inside the array.
     */
    private static <T extends Activity> T open(Class<T> screen, Object... extras) throws Exception {
        Intent intent = new Intent();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            Object v = extras[i + 1];
            // The runtime type picks the putExtra overload, so each screen can read the value back
            // with the matching typed getter. Integer ids become int extras and uid(...) values
            // become long extras.
            if (v instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) v);
            } else if (v instanceof Long) {
                intent.putExtra((String) extras[i], (Long) v);
            } else if (v instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) v);
            } else if (v instanceof java.io.Serializable && !(v instanceof String)) {
                intent.putExtra((String) extras[i], (java.io.Serializable) v);
            } else {
                intent.putExtra((String) extras[i], (String) v);
            }
        }
        // setup takes the screen through create, start and resume. The settle that follows lets
        // the backend replies requested on load arrive before the caller asserts.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle(1500);
        return a;
    }

    /** The visible text of a screen, items joined by '|'. */
    private static String text(View view) {
        // Gives depth-first, parent-before-children order. For example, a title "钢管" above a count
        // "100" yields "钢管|100|". EditText is a TextView, so typed input is included as well.
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** The number of rows (headers and footers left out) of the screen's list. */
    private static int rows(Activity a) {
        // When a list has header or footer views, the adapter's count includes them, so they are
        // subtracted to leave data rows only. If no list with an adapter exists, findList returns
        // null and this line throws.
        ListView l = findList(a.getWindow().getDecorView());
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static ListView findList(View v) {
        // Returns the first ListView, in depth-first order, that already has an adapter. Lists
        // with no adapter are passed over.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The list row item (adapter item) at a row, headers left out. */
    private static Object item(Activity a, int row) {
        ListView l = findList(a.getWindow().getDecorView());
        // Row 0 is the first data row, so the header count shifts it to the adapter's position.
        return l.getAdapter().getItem(row + l.getHeaderViewsCount());
    }

    /** A finger's tap (down, then up) at the middle of a view, dispatched through the screen's window. */
    /** A picture picked for the form's picture grid as a user picks it: the add cell, 从相册选, the picker's answer. */
    private static void addPicture(Activity a) throws Exception {
        // Writes a real 8x8 JPEG to a temp file so the picker's answer points at a file the form
        // can read.
        java.io.File picture = java.io.File.createTempFile("picture", ".jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.gridview);
        // Position 0 of the grid is taken as the add cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The click opens an alert dialog, and its list item at position 1 is picked.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Answers the picker intent the screen just started, passing the picture's path under
        // "gallery_list". The intent must be taken after the dialog click, since that click is
        // what starts it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("gallery_list", new ArrayList<String>(Arrays.asList(picture.getPath()))));
        Backend.settle(1000);
    }

    // --- purchases ---

    @Test
    public void myPurchaseListShowsMyPurchases() throws Exception {
        // The buyer stays signed in, so both purchases below belong to it.
        signUp("买家");
        publish("钢管");
        publish("铝板");
        MyPurchaseListActivity a = open(MyPurchaseListActivity.class, "Base_Extra_ParentActivityClassName",
                "com.quadavik.app.me.MeActivity");
        assertEquals(2, rows(a));
        assertTrue(text(a).contains("铝板"));
    }

    @Test
    public void myPurchaseDetailShowsBidsAndClosesPurchase() throws Exception {
        // The buyer signs up last, so it is the one signed in when the purchase is published.
        Object[] seller = signUp("卖家");
        Object[] seller2 = signUp("卖家二");
        Object[] buyer = signUp("买家");
        int p = publish("钢管");
        // Each seller logs in and bids once, which gives the buyer's detail screen two bid rows.
        login(seller);
        bid(p, "5000");
        login(seller2);
        bid(p, "5100");
        login(buyer);
        MyPurchaseDetailActivity a = open(MyPurchaseDetailActivity.class, "extra_purchaseId", p,
                "Base_Extra_ParentActivityClassName", "com.quadavik.app.me.MeActivity");
        assertEquals(2, rows(a));
        assertTrue(text(a).contains("钢管"));
        // Closing asks first: the complete button opens a dialog, and its positive button
        // confirms.
        a.findViewById(R.id.bt_complete_purchase).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.message_dialog_positive).performClick();
        Backend.settle(1500);
        // A closed purchase has state 1. The default 0 covers a record with no state field.
        assertEquals(1, store().get("purchase", p).integer("state", 0));
    }

    @Test
    public void myPurchaseContentShowsPurchaseAndOpensEdit() throws Exception {
        signUp("买家");
        int p = publish("钢管");
        MyPurchaseDetailActivity detail = open(MyPurchaseDetailActivity.class, "extra_purchaseId", p,
                "Base_Extra_ParentActivityClassName", "com.quadavik.app.me.MeActivity");
        // The content row starts MyPurchaseContentActivity. Its intent is captured and launched by
        // hand, with the parent-class extra added.
        detail.findViewById(R.id.ln_content).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyPurchaseContentActivity.class.getName(), next.getComponent().getClassName());
        next.putExtra("Base_Extra_ParentActivityClassName", MyPurchaseDetailActivity.class.getName());
        MyPurchaseContentActivity a = Robolectric.buildActivity(MyPurchaseContentActivity.class, next).setup().get();
        Backend.settle(1500);
        assertTrue(text(a).contains("钢管"));
        assertTrue(text(a).contains("说明钢管"));
        a.findViewById(R.id.bt_edit).performClick();
        assertEquals(PublishPurchaseActivity.class.getName(), Screens.nextScreen(a));
    }

    @Test
    public void otherPurchaseListShowsThatUsersPurchases() throws Exception {
        Object[] buyer = signUp("买家");
        publish("钢管");
        publish("铝板");
        signUp("访客");
        // uid(buyer) is a Long, so the screen gets a long extra. The visitor signs up first, so
        // the list is viewed by someone other than its owner.
        OtherPurchaseListActivity a = open(OtherPurchaseListActivity.class, "EXTRA_PURCHASE_UID", uid(buyer));
        assertEquals(2, rows(a));
        // the screen sets its adapter on the list itself: with rows there, no empty-list tip
        assertFalse(Screens.text(a).contains(a.getString(R.string.core_text_list_empty)));
    }

    @Test
    public void promotePurchaseSendsToChosenUsers() throws Exception {
        Object[] seller = signUp("卖家");
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        // Saves the seller's profile while the seller is signed in. Its product text contains 扳手,
        // the name of the purchase published afterwards.
        Backend.app().updateUserInfo("卖家", "五金贸易公司", "扳手钢管", r);
        r.await();
        signUp("买家");
        int p = publish("扳手");
        PromotePurchase a = open(PromotePurchase.class, "extra_purchase_id", p, "extra_purchase_name", "扳手",
                "extra_purchase_describe", "说明扳手");
        assertTrue(rows(a) >= 1);
        int row = -1;
        // Looks for the seller's row among the listed users. If several rows match, the last one
        // wins, and -1 means the seller was not listed.
        for (int i = 0; i < rows(a); i++) {
            if (((com.bellatro.client.android.adapterbean.UserAdapterBean) item(a, i)).mUid == uid(seller)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        ListView list = findList(a.getWindow().getDecorView());
        // performItemClick takes the adapter position, so the header count is added back.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        a.getNavigationBarHelper().rightTextButton.performClick();
        Backend.settle(1500);
        // Sending with the title bar's right button leaves exactly one promotion record for this
        // purchase, addressed to the seller.
        assertEquals(1, store().where("promotion", "purchaseId", p).size());
        assertEquals(uid(seller), store().first("promotion", "purchaseId", p).num("toUid", 0));
    }

    /**
     * A new purchase's form shows its promotion tip (how many suppliers will see the purchase) under the title bar,
     * and hides it after 3 s; the tip's box took the height and the tip got none, with no text.
     */
    @Test
    public void newPurchaseFormShowsItsPromotionTip() throws Exception {
        signUp("买家");
        PublishPurchaseActivity a = open(PublishPurchaseActivity.class);
        TextView tip = (TextView) a.findViewById(R.id.text_top_tips_1);
        // The supplier count may be any number of digits. The assert message shows the actual tip
        // text if it fails.
        assertTrue(tip.getText().toString(), tip.getText().toString().matches("已有\\d+位供应商可以看到您的采购"));
        assertTrue(tip.isShown() && tip.getHeight() > 0);
        // Together with open's settle(1500), 3500 has now passed, which is beyond the 3 s the tip
        // stays.
        Backend.settle(2000);
        assertFalse(tip.isShown());
        // untouched (the unit still its default 件), the new form closes on back without asking
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void publishPurchaseStoresPurchaseAndChecksName() throws Exception {
        signUp("买家");
        // The region starts from the user's own city, saved as the profile screens save it.
        Backend.app().getCurrentUser().province = "上海市";
        Backend.app().getCurrentUser().city = "上海市";
        Backend.Reply<Object> saved = new Backend.Reply<Object>();
        Backend.app().updateUserInfo(false, saved);
        saved.await();
        PublishPurchaseActivity a = open(PublishPurchaseActivity.class);
        // Publishing an empty form stops at the first check, the product name toast.
        a.findViewById(R.id.bt_publish_purchase).performClick();
        assertEquals(a.getString(R.string.text_purchasing_publish_toast_pruchase_product_name), ShadowToast.getTextOfLatestToast());
        // a finger's tap on the industry row opens the industry chooser
        Screens.tap(a, a.findViewById(R.id.tx_send_to_industry));
        assertEquals(IndustryChooseNewActivity.class.getName(), Screens.nextScreen(a));
        // a fabric industry names the product itself: the name's row hides its input
        EventBus.getDefault().post(new IndustryChooseEvent(PublishPurchaseActivity.class.getName(),
                Arrays.asList("100201"), new ArrayList<String>(), new ArrayList<String>()));
        Backend.settle(300);
        assertFalse(a.findViewById(R.id.editText_mrocurement_name).isShown());

        // Choosing industry 3001 brings back the name input, which the setText below relies on.
        EventBus.getDefault().post(new IndustryChooseEvent(PublishPurchaseActivity.class.getName(),
                Arrays.asList("3001"), new ArrayList<String>(), new ArrayList<String>()));
        Backend.settle(300);
        ((EditText) a.findViewById(R.id.editText_mrocurement_name)).setText("螺丝刀");
        ((EditText) a.findViewById(R.id.editText_mrocurement_count)).setText("50");
        ((TextView) a.findViewById(R.id.tx_mrocurement_unit)).setText("个");
        ((EditText) a.findViewById(R.id.editText_mrocurement_info)).setText("十字螺丝刀");
        addPicture(a);
        a.findViewById(R.id.bt_publish_purchase).performClick();
        Backend.settle(1500);
        Rec p = store().first("purchase", "productName", "螺丝刀");
        // Uses the latest toast as the failure message, so a rejected publish shows why.
        assertNotNull(ShadowToast.getTextOfLatestToast(), p);
        assertEquals("十字螺丝刀", p.str("infoText"));
        // the picture picked is kept with the purchase
        assertEquals(1, ((List<?>) p.get("picList")).size());
    }

    @Test
    public void purchaseBatchListShowsTheBatch() throws Exception {
        signUp("买家");
        int p1 = publish("钢管");
        int p2 = publish("铝板");
        publish("铜线");
        signUp("卖家");
        // Batch ids are passed as one comma-joined string, such as "12,13". The third purchase is
        // not in it and must not appear. The seller signs up first, so the batch is viewed by
        // another user.
        PurchaseBatchListActivity a = open(PurchaseBatchListActivity.class, "extra_data", p1 + "," + p2);
        assertEquals(2, rows(a));
        assertFalse(text(a).contains("铜线"));
    }

    @Test
    public void purchaseDetailShowsSomeoneElsesPurchase() throws Exception {
        signUp("买家");
        int p = publish("不锈钢板");
        signUp("卖家");
        PurchaseDetailActivity a = open(PurchaseDetailActivity.class, "extra_purchaseId", p);
        String shown = text(a);
        assertTrue(shown, shown.contains("不锈钢板"));
        assertTrue(shown.contains("说明不锈钢板"));
        // published with no budget: no price line
        assertFalse(shown, shown.contains("不高于"));
        a.findViewById(R.id.bt_purchasing_detail_bidding).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyProductsListActivity.class.getName(), next.getComponent().getClassName());
        // The bid button carries the purchase id on to the next screen as an int extra.
        assertEquals(p, next.getIntExtra("extra_purchaseId", -1));
    }

    @Test
    public void purchasePlazaListsOpenPurchases() throws Exception {
        signUp("买家");
        publish("广场钢管");
        publish("广场铝板");
        signUp("卖家");
        PurchasePlazaActivity a = open(PurchasePlazaActivity.class);
        // Only a lower bound is checked, so other open purchases in the store do not fail this
        // test.
        assertTrue(rows(a) >= 2);
        assertTrue(text(a).contains("广场铝板"));
        a.findViewById(R.id.search_layout).performClick();
        assertEquals(PurchaseSearchActivity.class.getName(), Screens.nextScreen(a));
    }

    @Test
    public void purchaseSearchOpensResultsOnlyForAKeyword() throws Exception {
        signUp("买家");
        PurchaseSearchActivity a = open(PurchaseSearchActivity.class);
        a.findViewById(R.id.button_search).performClick();
        // With an empty input, search starts no screen.
        assertEquals(null, Screens.nextScreen(a));
        ((EditText) a.findViewById(R.id.input)).setText(" 钢管 ");
        a.findViewById(R.id.button_search).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchaseSearchResultListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("钢管", next.getStringExtra("extra_keyword"));
    }

    @Test
    public void purchaseSearchResultsMatchTheKeyword() throws Exception {
        signUp("买家");
        // nanoTime mod 100000 makes a keyword such as "搜索词12345" that is unlikely to match
        // anything else in the store. Both matching purchases contain it, while "别的东西" does not,
        // so two rows are expected.
        String word = "搜索词" + System.nanoTime() % 100000;
        publish(word + "甲");
        publish(word + "乙");
        publish("别的东西");
        signUp("卖家");
        PurchaseSearchResultListActivity a = open(PurchaseSearchResultListActivity.class, "extra_keyword", word);
        assertEquals(2, rows(a));
    }

    // --- bids ---

    @Test
    public void newBidMessagesListTheBidsReceived() throws Exception {
        Object[] seller = signUp("卖家");
        Object[] buyer = signUp("买家");
        int p1 = publish("钢管");
        int p2 = publish("铝板");
        // The seller bids on both purchases, and then the buyer, their owner, reads the two
        // new-bid messages.
        login(seller);
        bid(p1, "5000");
        bid(p2, "6000");
        login(buyer);
        NewBidMessageListActivity a = open(NewBidMessageListActivity.class);
        assertEquals(2, rows(a));
        assertTrue(text(a).contains("6000"));
    }

    @Test
    public void receivedBidDetailAcceptsTheBid() throws Exception {
        Object[] seller = signUp("卖家");
        Object[] buyer = signUp("买家");
        int p = publish("钢管");
        login(seller);
        int b = bid(p, "5000");
        login(buyer);
        // Both ids are Integers, so both are sent as int extras.
        MyReceiveBidDetailActivity a = open(MyReceiveBidDetailActivity.class, "extra_bidId", b, "extra_purchaseId", p);
        assertTrue(text(a).contains("卖家"));
        assertTrue(text(a), text(a).contains("5000") && text(a).contains("报价说明"));
        a.findViewById(R.id.bt_bid_interested_in).performClick();
        Backend.settle(1500);
        // An accepted bid has state 1, and the screen finishes after answering.
        assertEquals(1, store().get("takeBusiness", b).integer("state", 0));
        assertTrue(a.isFinishing());
        // reopened, the accepted bid says so, and its accept/refuse bar is gone
        a = open(MyReceiveBidDetailActivity.class, "extra_bidId", b, "extra_purchaseId", p);
        assertTrue(text(a), text(a).contains("采购方对您的报价感兴趣"));
        assertFalse(a.findViewById(R.id.bt_bid_interested_in).isShown() || a.findViewById(R.id.bt_bid_not_interested_in).isShown());
    }

    /** A bid posted through the form keeps its picture; the buyer's view of the bid shows it, and a tap opens it. */
    @Test
    public void bidPictureIsKeptAndShownToTheBuyer() throws Exception {
        Object[] buyer = signUp("买家");
        int p = publish("钢管");
        signUp("卖家");
        // Province and city are set on the current user only, not saved, before the bid form
        // opens.
        Backend.app().getCurrentUser().province = "上海市";
        Backend.app().getCurrentUser().city = "上海市";
        com.quadavik.app.takebusiness.PublishTakeBusinessActivity form =
                open(com.quadavik.app.takebusiness.PublishTakeBusinessActivity.class, "extra_id", p);
        ((EditText) form.findViewById(R.id.editText_mrocurement_name)).setText("无缝钢管");
        ((EditText) form.findViewById(R.id.editText_price)).setText("5000");
        form.findViewById(R.id.img_spot).performClick();
        addPicture(form);
        form.findViewById(R.id.bt_publish_purchase).performClick();
        Backend.settle(1500);
        Rec bid = store().first("takeBusiness", "extraId", p);
        assertNotNull(ShadowToast.getTextOfLatestToast(), bid);
        assertEquals(1, ((List<?>) bid.get("imageArray")).size());

        login(buyer);
        // bid.id() is cast to int so the extra is an int, the same type that bid() ids give.
        MyReceiveBidDetailActivity a = open(MyReceiveBidDetailActivity.class, "extra_bidId", (int) bid.id(), "extra_purchaseId", p);
        View picture = a.findViewById(R.id.viewpage_image);
        assertTrue(picture.isShown() && picture.getHeight() > 0);
        // the pictures sit below the bid's rows: the user scrolls down to them
        picture.requestRectangleOnScreen(new android.graphics.Rect(0, 0, picture.getWidth(), picture.getHeight()), true);
        Backend.settle(100);
        Screens.tap(a, picture);
        Backend.settle(300);
        assertEquals(LookImageActivity.class.getName(), Screens.nextScreen(a));
    }

    /** A bid row of the buyer's own purchase opens the bid as its buyer sees it, saying whether the purchase is closed. */
    @Test
    public void bidRowOfMyPurchaseOpensTheReceivedBid() throws Exception {
        Object[] seller = signUp("卖家");
        Object[] buyer = signUp("买家");
        int p = publish("钢管");
        login(seller);
        int b = bid(p, "5000");
        login(buyer);
        // The first pass sees the purchase open. The purchase is closed at the end of each pass,
        // so the second pass sees it closed.
        for (boolean closed : new boolean[] {false, true}) {
            MyPurchaseDetailActivity a = open(MyPurchaseDetailActivity.class, "extra_purchaseId", p,
                    "Base_Extra_ParentActivityClassName", "com.quadavik.app.me.MeActivity");
            // a finger's tap on the row, which holds buttons of its own
            Screens.tap(a, a.findViewById(R.id.bid_user_name));
            Backend.settle(300);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MyReceiveBidDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(b, next.getIntExtra("extra_bidId", -1));
            assertEquals(p, next.getIntExtra("extra_purchaseId", -1));
            // The default is the opposite of the expected value, so a missing extra fails in both
            // passes.
            assertEquals(closed, next.getBooleanExtra("extra_purchase_is_close", !closed));
            Backend.Reply<Object> close = new Backend.Reply<Object>();
            // Closing again on the second pass changes nothing the loop checks afterwards.
            Backend.app().closePurchase(p, close);
            close.await();
        }
    }

    @Test
    public void sentBidListShowsMyBids() throws Exception {
        Object[] seller = signUp("卖家");
        signUp("买家");
        int p1 = publish("钢管");
        int p2 = publish("铝板");
        login(seller);
        bid(p1, "5000");
        bid(p2, "6000");
        // The seller is still signed in after bidding, so this lists the seller's own two sent
        // bids.
        MySendBidListActivity a = open(MySendBidListActivity.class);
        assertEquals(2, rows(a));
        // each row counts its purchase in the purchase's unit (100吨), not in the bid's price unit (元)
        String shown = Screens.shown(a);
        // Screens.shown is used here in place of text.
        assertTrue(shown, shown.contains("铝板") && shown.contains("采购 100吨") && !shown.contains("采购 100元"));
    }

    /** The buyer answers the bid on the received bid's screen: its interested or not interested button. */
    private static void review(Object[] buyer, int purchaseId, int bidId, int button) throws Exception {
        // Switches to the buyer before the screen opens, so the answer is given as the purchase's
        // owner. The caller has to log back in as the seller afterwards.
        login(buyer);
        MyReceiveBidDetailActivity a = open(MyReceiveBidDetailActivity.class, "extra_bidId", bidId, "extra_purchaseId", purchaseId);
        a.findViewById(button).performClick();
        Backend.settle(1500);
    }

    @Test
    public void sentBidDetailCallsTheBuyerAndCountsTheContact() throws Exception {
        Object[] seller = signUp("卖家");
        Object[] buyer = signUp("买家");
        int p = publish("铝板");
        int refusedPurchase = publish("铜板");
        login(seller);
        int b = bid(p, "6000");
        int refused = bid(refusedPurchase, "7000");
        // Before any answer the bid is under review, the buyer's contact is hidden, and the bottom
        // bar is hidden.
        MySendBidDetailActivity waiting = open(MySendBidDetailActivity.class, "extra_bidId", b, "extra_purchaseId", p);
        String shown = text(waiting);
        assertTrue(shown, shown.contains("铝板") && shown.contains("1家已报价") && shown.contains("报价审核中")
                && shown.contains("企业采购") && shown.contains("交换名片后可见") && !shown.contains("打电话"));
        assertFalse(waiting.findViewById(R.id.bottom_layout).isShown());

        // Both answers come from the buyer: one bid is accepted and the other refused, and then
        // the seller logs in again to view them.
        review(buyer, p, b, R.id.bt_bid_interested_in);
        review(buyer, refusedPurchase, refused, R.id.bt_bid_not_interested_in);
        login(seller);
        // accepted: the buyer and the purchase's contact are shown, and the bar to call or add the buyer
        MySendBidDetailActivity a = open(MySendBidDetailActivity.class, "extra_bidId", b, "extra_purchaseId", p);
        shown = text(a);
        assertTrue(shown, shown.contains("买家") && shown.contains("13900000000") && !shown.contains("报价审核中")
                && !shown.contains("企业采购") && !shown.contains("交换名片后可见") && shown.contains("打电话"));
        assertTrue(a.findViewById(R.id.bottom_layout).isShown());
        // refused: said so, the contact stays hidden
        MySendBidDetailActivity no = open(MySendBidDetailActivity.class, "extra_bidId", refused,
                "extra_purchaseId", refusedPurchase);
        shown = text(no);
        assertTrue(shown, shown.contains("报价未通过审核") && !shown.contains("报价审核中")
                && shown.contains("交换名片后可见") && !shown.contains("13900000000") && !shown.contains("打电话"));
        assertFalse(no.findViewById(R.id.bottom_layout).isShown());

        // The call button starts a dial intent and records one addBidContactCount event for this
        // bid. Exactly one event is expected.
        a.findViewById(R.id.button_bottom_tel).performClick();
        Backend.settle(1000);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(1, store().where("event", e -> "addBidContactCount".equals(e.str("call"))
                && e.num("bidId", 0) == b).size());
    }

    @Test
    public void purchaseDemandMessagesListThePromotedPurchases() throws Exception {
        Object[] seller = signUp("卖家");
        signUp("买家");
        int p1 = publish("钢管");
        int p2 = publish("铝板");
        // The buyer, signed in last, promotes each purchase to the seller alone by putting the
        // seller's uid in a one-element JSON array.
        for (int p : new int[] {p1, p2}) {
            Backend.Reply<Object> r = new Backend.Reply<Object>();
            Backend.app().promotePurchaseToUsers(p, new JSONArray().put(uid(seller)), r);
            r.await();
        }
        login(seller);
        PurchaseDemandMessageListActivity a = open(PurchaseDemandMessageListActivity.class);
        assertEquals(2, rows(a));
        assertTrue(text(a).contains("钢管"));
    }

    // --- recharge ---

    @Test
    public void rechargeNeedsAChoiceAndLeavesTheOrderUnpaid() throws Exception {
        Object[] me = signUp("充值者");
        // Recharge items are written straight into the store with a description, term, price and
        // message count.
        store().add("rechargeItem", Rec.of("desc", "100条", "time", "一年", "price", 10, "count", 100));
        store().add("rechargeItem", Rec.of("desc", "500条", "time", "一年", "price", 45, "count", 500));
        RechargeMessageItemsActivity a = open(RechargeMessageItemsActivity.class);
        ViewGroup items = (ViewGroup) a.findViewById(R.id.content_layout);
        assertTrue(items.getChildCount() >= 2);
        assertTrue(text(a).contains("500条"));
        // Paying before an item is chosen only shows the select-a-count toast.
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals(a.getString(R.string.please_select_recharge_message_count), ShadowToast.getTextOfLatestToast());

        // Picks the last item row, then a pay way, and pays.
        items.getChildAt(items.getChildCount() - 1).performClick();
        a.findViewById(R.id.pay_way_alipay).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        Backend.settle(1500);
        // Exactly one recharge order exists for this user, at state 0 (the default of -1 means no
        // state was found). The screen stays open.
        List<Rec> orders = store().where("order", o -> o.num("uid", 0) == uid(me) && "recharge".equals(o.str("kind")));
        assertEquals(1, orders.size());
        assertEquals(0, orders.get(0).integer("state", -1));
        assertFalse(a.isFinishing());
    }

    // --- accurate push ---

    private static int submitPush(int payType, long to, String sms) throws Exception {
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        // payType and the sms text are the arguments tests vary. The recipients are sent as a JSON
        // array string, such as "[42]" for one uid. The new push's id comes back in Result.pushId.
        Backend.app().submitAccuratePushOrder(0, -1, -1, payType, 1, 0, "", sms, "", "", "", "", "", "", "", 1,
                new JSONArray().put(to).toString(), "", r);
        return ((JSONObject) r.await().result).getJSONObject("Result").getInt("pushId");
    }

    @Test
    public void accuratePushHistoryListsMyPushes() throws Exception {
        // The customer signs up first and the pusher second, so the pushes are submitted by the
        // pusher.
        Object[] to = signUp("客户");
        signUp("推送者");
        submitPush(1, uid(to), "新品上市");
        submitPush(1, uid(to), "年末促销");
        AccuratePushHistoryListActivity a = open(AccuratePushHistoryListActivity.class);
        assertEquals(2, rows(a));
        assertTrue(text(a), text(a).contains("年末促销"));
    }

    @Test
    public void accuratePushResultListsTheUsersReached() throws Exception {
        Object[] to = signUp("客户甲");
        signUp("推送者");
        int push = submitPush(0, uid(to), "新品上市");
        AccuratePushResultUserListActivity a = open(AccuratePushResultUserListActivity.class, "extra_intPushId", push);
        assertEquals(1, rows(a));
        assertTrue(text(a).contains("客户甲"));
    }

    @Test
    public void accuratePushServiceKeepsOneChannelAndOrdersUnpaid() throws Exception {
        signUp("客户");
        Object[] me = signUp("推送者");
        int p = publish("钢管");
        // Push type 2 with a purchase id as the pushed item.
        AccuratePushServiceActivity a = open(AccuratePushServiceActivity.class, "extend_accurate_push_type", 2,
                "extend_accurate_id", p);
        assertTrue(rows(a) >= 1);
        // After both channel rows are tapped, the latest toast must be the must-choose-push-method
        // text.
        a.findViewById(R.id.sms_layout).performClick();
        a.findViewById(R.id.mail_layout).performClick();
        assertEquals(a.getString(R.string.must_choose_push_method), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.button_ok).performClick();
        Backend.settle(1500);
        // Confirming stores the pusher's push at state 0, with an order for it, found by pushId,
        // also at state 0.
        Rec push = store().first("accuratePush", "uid", uid(me));
        assertNotNull(push);
        assertEquals(0, push.integer("state", -1));
        assertEquals(0, store().first("order", "pushId", push.id()).integer("state", -1));
    }

    /** Catches the content the edit screen hands back. */
    public static final class ContentCatcher {
        /**
         * Null until an event arrives. A later event replaces an earlier one.
         */
        PushContentEvent event;

        public void onEvent(PushContentEvent e) {
            event = e;
        }
    }

    @Test
    public void editPushContentNeedsSmsTextAndHandsItBack() throws Exception {
        signUp("推送者");
        // Content type 0 shows the sms input without the email title.
        EditEmailAndSmsContentActivity a = open(EditEmailAndSmsContentActivity.class, "extra_push_content_type", 0);
        assertTrue(a.findViewById(R.id.sms_text).isShown());
        assertFalse(a.findViewById(R.id.email_title).isShown());
        // Confirming with empty sms text gives the not-empty toast.
        a.findViewById(R.id.push_conent_ok).performClick();
        Backend.settle(200);
        assertEquals(a.getString(R.string.text_sms_content_not_empty), ShadowToast.getTextOfLatestToast());

        ContentCatcher catcher = new ContentCatcher();
        // Registered before the confirm click and unregistered in finally, so a failing assert
        // does not leave the catcher on the shared EventBus for later tests.
        EventBus.getDefault().register(catcher);
        try {
            // The first shown EditText under the root view is taken as the sms input.
            EditText sms = (EditText) findEditIn(a.findViewById(R.id.push_conent_ok).getRootView(), 0);
            sms.setText("本周新品八折");
            a.findViewById(R.id.push_conent_ok).performClick();
            Backend.settle(500);
            assertNotNull(catcher.event);
            // The handed-back event carries the typed sms text, and the screen finishes.
            assertEquals("本周新品八折", catcher.event.smsContent);
            assertTrue(a.isFinishing());
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void pushContentInputsSayWhatEachAsksFor() throws Exception {
        signUp("推送者乙");
        // Type 2 shows all five inputs. Each input's hint is checked against the string at the
        // same index.
        EditEmailAndSmsContentActivity a = open(EditEmailAndSmsContentActivity.class, "extra_push_content_type", 2);
        int[] ids = {R.id.sms_text, R.id.sms_lianjie_txt, R.id.email_title, R.id.email_text, R.id.email_lianjie_text};
        String[] hints = {"请输入内容", "请输入链接", "请输入邮件标题", "请输入内容", "请输入链接"};
        for (int i = 0; i < ids.length; i++) {
            EditText input = (EditText) a.findViewById(ids[i]);
            assertTrue(input.isShown());
            assertEquals(hints[i], String.valueOf(input.getHint()));
        }
    }

    /**
     * Collects shown EditTexts depth first and returns the nth. It throws
     * IndexOutOfBoundsException when there are fewer.
     */
    private static View findEditIn(View v, int nth) {
        List<EditText> edits = new ArrayList<EditText>();
        edits(v, edits);
        return edits.get(nth);
    }

    private static void edits(View v, List<EditText> out) {
        // isShown also requires every ancestor to be visible, so inputs inside hidden groups are
        // never collected.
        if (v instanceof EditText && v.isShown()) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A new account of the industry (chosen as the sign-up's industry step does) and province given. */
    private static void customer(String name, String industry, String province) throws Exception {
        // The new account is the one signed in, and its industry is saved under its account string
        // with a count of 1.
        Object[] user = signUp(name);
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        Backend.app().improveRegisterIndustryInfo((String) user[0], industry, 1, r);
        r.await();
        // The province is written straight into the stored user record, with no app call.
        store().get("user", uid(user)).put("province", province);
    }

    @Test
    public void targetCustomersOfEachChosenIndustryAndProvinceAreListed() throws Exception {
        // 沪机客户 is in 上海市 like 沪纺客户 but is expected to be left out, so a province match alone does
        // not list a customer.
        customer("沪纺客户", "0101", "上海市");
        customer("浙车客户", "0201", "浙江省");
        customer("沪机客户", "0301", "上海市");
        signUp("推送者");
        int p = publish("钢管");
        AccuratePushServiceActivity service = open(AccuratePushServiceActivity.class, "extend_accurate_push_type", 2,
                "extend_accurate_id", p);
        service.findViewById(R.id.go_choose_layout).performClick();
        // The chooser is built from the intent that the service screen started when its choose row
        // was clicked.
        TargetCustomerChooseActivity chooser = Robolectric.buildActivity(TargetCustomerChooseActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        for (String tag : new String[] {"纺织服装", "汽车", "上海市", "浙江省"}) {
            // Each tag is found by its exact text and clicked. byText returns null for a missing
            // tag, and then this line throws.
            byText(chooser.getWindow().getDecorView(), tag).performClick();
        }
        // Confirming in the title bar finishes the chooser and leaves the chosen customers listed
        // on the service screen.
        chooser.getNavigationBarHelper().rightTextButton.performClick();
        Backend.settle(1500);
        String shown = Screens.shown(service);
        assertTrue(shown, shown.contains("沪纺客户") && shown.contains("浙车客户") && !shown.contains("沪机客户"));
        assertTrue(chooser.isFinishing());
    }

    private static View byText(View v, String s) {
        // contentEquals compares the whole text exactly, and the first match in depth-first order
        // is returned.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), s);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
