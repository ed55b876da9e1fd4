/*
 * Shows one of the current user's purchase requests together with the bids received on it.
 * onCreate reads the purchase id, builds the bid list with an inflated header and starts
 * loadPurchaseDetail, whose response replaces purchaseBean and bidList and then refreshes the
 * header text, the header buttons and the empty state. Bid rows carry tags that the adapter hands
 * to the listeners here: call, evaluate, view images, add to cart or buy, the last two through a
 * CartDialog whose callback plays an animation that ends by refreshing the cart badge. Closing a
 * purchase goes through a confirmation dialog and a service call, then reloads. EventBus handlers
 * react to submitted evaluations, republished purchases and share requests; purchaseBean stays
 * null until the first response has been parsed.
 */
package com.quadavik.app.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.app.msg.purchase.NewBidMessageListActivity;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.takebusiness.EvaluationBidActivity;
import com.quadavik.event.PurchasePublishedEvent;
import com.quadavik.event.PurchaseSubmittedEvent;
import com.quadavik.event.ShareEvent;
import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.BidListAdapter;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.ProductDetailBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.CartDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.jiutong.order_lib.cart.ShoppingCartManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的采购详情界面
 */
public class MyPurchaseDetailActivity extends AbstractBaseActivity {
    /**
     * Receives the inflated header and the bid adapter in initView; the header scrolls with the
     * bids.
     */
    @ViewInject(R.id.list)
    ListView listView;
    @ViewInject(R.id.image)
    private ImageView productImage;
    @ViewInject(R.id.text_name)
    private TextView nameView;
    @ViewInject(R.id.text_desc)
    private TextView descView;
    @ViewInject(R.id.text_count)
    private TextView countView;
    /**
     * Opens the republish screen; bindPurchaseInfo greys it out and removes its listener once the
     * purchase is no longer open.
     */
    @ViewInject(R.id.bt_edit_purchase)
    private Button editButton;
    /**
     * Closes the purchase; bindPurchaseInfo relabels it and removes its listener when the purchase
     * is finished or closed.
     */
    @ViewInject(R.id.bt_complete_purchase)
    private Button completeButton;
    @ViewInject(R.id.ln_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.tv_empty)
    private TextView emptyView;
    /**
     * Shown only while the adapter holds at least one bid; emptyView takes its place otherwise.
     */
    @ViewInject(R.id.ln_bid)
    private LinearLayout bidLayout;

    /**
     * Read from the "extra_purchaseId" intent extra, or -1 when it is missing. It is used for the
     * detail request, the adapter, the evaluation screen, the new-bid counter and the id posted
     * after closing.
     */
    private int purchaseId;
    /**
     * Replaced with a new bean on every successful load, so listeners always read the latest copy.
     */
    PurchaseAdapterBean purchaseBean;
    BidListAdapter adapter;
    private LinearLayout headerView;
    private Context context;
    /**
     * The bid most recently opened for evaluation. The PurchaseSubmittedEvent handler finds it
     * again in bidList with indexOf, so it must still be an element of the current list.
     */
    private BidAdapterBean selectedBid;

    @ViewInject(R.id.img_shopping_cart_anim)
    private ImageView cartAnimImage;
    private Animation cartAnim;  //购物车动画
    /**
     * The most recent cart or buy dialog. cartCallback reads its image view, so it is assigned
     * before showDialog is called.
     */
    private CartDialog cartDialog;

    /**
     * Swapped for a new list on each load rather than edited in place, then copied into the
     * adapter with clear and addAll.
     */
    List<BidAdapterBean> bidList = new ArrayList<BidAdapterBean>();

    /**
     * 初始化购物车animation
     */
    private void initCartAnimation() {
        // Loaded once per activity and reused for every add-to-cart animation.
        this.cartAnim = AnimationUtils.loadAnimation(this, R.anim.shopping_cart_anim_3);
        this.cartAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flying image is hidden, the badge is refreshed and a toast confirms only
                // after the animation ends, so the count changes when the image lands.
                cartAnimImage.setVisibility(ImageView.GONE);
                updateCartCount();
                Toast.makeText(getMainActivity(), R.string.text_order_already_add_shopping_cart, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 初始化界面
     */
    public void initView() {
        // Inflated with no parent. The second inject resolves the @ViewInject fields whose ids
        // live in the header layout, which the activity-level inject in onCreate could not find.
        headerView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.mypurchase_detail_headerview, null);
        ViewUtils.inject(this, headerView);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        adapter = new BidListAdapter(this, listView);
        // The adapter's id and click listeners are set before it is attached, so every row it
        // builds reports back to the handlers in this activity.
        adapter.purchaseId = purchaseId;
        adapter.onCallClickListener = this.callListener;
        adapter.onEvaluateClickListener = this.evaluateListener;
        adapter.onBidImageClickListener = imageClickListener;
        adapter.onAddToCartClickListener = addToCartListener;
        adapter.onBuyClickListener = buyListener;
        listView.setAdapter(adapter);
        // Row clicks are handled by the shared activity helper, not by a listener here.
        listView.setOnItemClickListener(getActivityHelper().onItemClickListener);
        editButton.setOnClickListener(editListener);
        completeButton.setOnClickListener(closeListener);
        // Tapping the header content opens the full purchase content screen.
        contentLayout.setOnClickListener(detailListener);

        //初始化购物车动画
        initCartAnimation();
    }

    /**
     * Reads the global cart count and shows the badge only when it is positive; for example 0
     * hides it, and 3 shows "3". Called from onResume and at the end of the cart animation.
     */
    public void updateCartCount() {
        int count = ShoppingCartManager.getCartCount();
        getNavigationBarHelper().cartCountText.setText(String.valueOf(count));
        getNavigationBarHelper().cartCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * 跳转进入，购物车界面；
     */
    private final View.OnClickListener cartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Logs the cart-icon analytics event, then opens the shopping cart list.
            AnalyticsTracker.onEvent(getMainActivity(), "MyBusiness_PurchaseDetail_ShoppingCartClick_V180",
                    "我的生意_采购详情_点击右上角购物车");
            Intent intent = new Intent(getMainActivity(), ShoppingCartListActivity.class);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * Starts the fly-to-cart animation once the dialog reports that an item was added.
     */
    private final CartDialog.CartCallback cartCallback = new CartDialog.CartCallback() {

        @Override
        public void onStartAnimation() {
            // The placeholder drawable is set first, so the animation still has an image when the
            // URL tag is missing or no cached bitmap is found.
            cartAnimImage.setImageResource(R.drawable.cpp_bg2);

            // The product image URL is stored as a tag on the dialog's image view. The bitmap is
            // fetched by that URL and replaces the placeholder only when it is non-null.
            Object iUrlObject = cartDialog.imageView.getTag(R.id.tag_image_url);
            if (iUrlObject != null && StringUtils.isNotEmpty((String) iUrlObject)) {
                Bitmap destBitmap = BitmapUtils.getBitmapFromSimleDraweeView((String) iUrlObject);
                if (destBitmap != null) {
                    cartAnimImage.setImageBitmap(destBitmap);
                }
            }
            cartAnimImage.setVisibility(ImageView.VISIBLE);
            cartAnimImage.startAnimation(cartAnim);
        }
    };

    /**
     * 加入购物车
     */
    private final View.OnClickListener addToCartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.onEvent(getMainActivity(), "MyBusiness_PurchaseDetail_AddShoppingCartClick_V180",
                    "我的生意_采购详情_点击加入购物车");
            // The default tag holds the row's bid; this handler also requires the position tag,
            // which the buy handler does not.
            if (v.getTag() != null && v.getTag(R.id.tag_position) != null) {
                final BidAdapterBean buyBean = (BidAdapterBean) v.getTag();
                // The product bean is built from the bid's id, name, picture, price and unit. The
                // display price is formatted from the bid price and unit, and the bidder's uid and
                // name identify the seller.
                ProductDetailBean productBean = new ProductDetailBean(0,
                        Integer.MAX_VALUE, buyBean.mId, buyBean.mProductName, 0, buyBean.mPic, NumberUtils.toCommonPriceStyle(buyBean.mBidPrice, buyBean.mUnit).toString(), buyBean.mBidPrice,
                        buyBean.mUnit, buyBean.mUID);
                UserAdapterBean userBean = new UserAdapterBean(buyBean.mUName);
                // Differs from the buy handler only in the integer mode argument (2 here, 1 there)
                // and in the extra tag check.
                cartDialog = new CartDialog(getMainActivity(), true, productBean, userBean, 2, cartCallback);
                cartDialog.showDialog();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 购买
     */
    private final View.OnClickListener buyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.onEvent(getMainActivity(), "MyBusiness_PurchaseDetail_BuyClick_V180",
                    "我的生意_采购详情_点击购买");
            if (v.getTag() != null) {
                // Same product and seller beans as add-to-cart; only the dialog mode differs.
                final BidAdapterBean buyBean = (BidAdapterBean) v.getTag();
                ProductDetailBean productBean = new ProductDetailBean(0,
                        Integer.MAX_VALUE, buyBean.mId, buyBean.mProductName, 0, buyBean.mPic, NumberUtils.toCommonPriceStyle(buyBean.mBidPrice, buyBean.mUnit).toString(), buyBean.mBidPrice,
                        buyBean.mUnit, buyBean.mUID);
                UserAdapterBean userBean = new UserAdapterBean(buyBean.mUName);
                cartDialog = new CartDialog(getMainActivity(), true, productBean, userBean, 1, cartCallback);
                cartDialog.showDialog();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     *
     * 描述：点击图片
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            try {
                // The clicked URL and the bid bean both come from view tags set by the adapter.
                if (v.getTag(R.id.tag_click_bid_image_url) != null) {
                    String iUrl = (String) v.getTag(R.id.tag_click_bid_image_url);
                    BidAdapterBean mAdapterBean = (BidAdapterBean) v.getTag(R.id.tag_click_bid_image_bean);
                    ArrayList<String> imageUrlArray = new ArrayList<String>();
                    // Only non-empty picture URLs are kept, in order; for example the list ["a",
                    // "", "b"] becomes ["a", "b"].
                    if (mAdapterBean.mPicList != null && mAdapterBean.mPicList.size() > 0) {
                        int length = mAdapterBean.mPicList.size();
                        for (int i = 0; i < length; i++) {
                            String picUrl = mAdapterBean.mPicList.get(i);
                            if (StringUtils.isNotEmpty(picUrl)) {
                                imageUrlArray.add(picUrl);
                            }
                        }
                    }
                    // The viewer opens only when the clicked URL itself is non-empty. Any
                    // exception or error raised while reading tags or starting the viewer is
                    // caught, so the click then does nothing.
                    if (StringUtils.isNotEmpty(iUrl)) {
                        Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
                        intent.putExtra("extra_imageUrl", iUrl);
                        intent.putExtra("extra_imageUrlArray", imageUrlArray);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener editListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent();
            // Opens the publish screen in republish mode with the current purchase bean.
            intent.setClass(getMainActivity(), PublishPurchaseActivity.class);
            intent.putExtra("extra_purchase_obj", purchaseBean);
            intent.putExtra("extra_is_redeploypurchase", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // getPACN names the previous activity's class. Arriving from the new-bid message list
            // selects the message analytics label, and any other value, including null, selects
            // the purchase-list label.
            if (NewBidMessageListActivity.class.getName().equals(getPACN())) {
                AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_Revise_v170",
                        "消息_新报价_采购报价_修改");
            } else {
                //埋点统计
                AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_Revise_v170",
                        "买_我的采购列表_采购报价_修改");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener closeListener = new View.OnClickListener() {

        int resultCode;

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Nothing is sent until the user confirms; cancel only dismisses the dialog.
            new MessageDialogBuilder(getMainActivity()).setMessageText(R.string.text_purchasing_detail_is_close_hint)
                    .setCancelButton(R.string.text_cancel, DialogClickListeners.dismissListener)
                    .setOkButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JsonCallback handler = new JsonCallback() {
                                @Override
                                public void onStart() {
                                    getActivityHelper().showLoading(R.string.text_loading);
                                }

                                public void handleResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                                    // The loading indicator shown in onStart is dismissed here or
                                    // in onError.
                                    getActivityHelper().dismissLoading();
                                    JSONObject body = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                    resultCode = JSONUtils.getInt(body, "code", -1);

                                    // The detail is reloaded whatever code the server returned, so
                                    // the buttons reflect the state the server now reports.
                                    loadPurchaseDetail();
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                        }
                                    });

                                    // 发送采购ID
                                    EventBus.getDefault().post(purchaseId);
                                }

                                @Override
                                public void onError(Exception e) {
                                    getActivityHelper().dismissLoading();
                                }

                                @Override
                                public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                                    // The raw result is cast to a JSONObject and handled like a
                                    // direct response.
                                    handleResult((JSONObject) result, info);
                                }
                            };

                            // 执行关闭采购信息请求
                            getAppService().closePurchase(purchaseBean.mId, handler);
                            // The analytics event is logged as soon as the request is issued,
                            // before any response arrives.
                            if (NewBidMessageListActivity.class.getName().equals(getPACN())) {
                                AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_Find_v170",
                                        "消息_新报价_采购报价_我已找到");
                            } else {
                                //埋点统计
                                AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_Find_v170",
                                        "买_我的采购列表_采购报价_我已找到");
                            }
                        }
                    })
                    .show();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    View.OnClickListener detailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent();
            // Opens the content screen with the current purchase bean; CLEAR_TOP reuses an
            // existing instance on the back stack.
            intent.setClass(getMainActivity(), MyPurchaseContentActivity.class);
            intent.putExtra("extra_purchase_obj", purchaseBean);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if (NewBidMessageListActivity.class.getName().equals(getPACN())) {
                AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_PurchaseDetailsPage_v170",
                        "消息_新报价_采购报价_采购报价详情");
            } else {
                //埋点统计
                AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_PurchaseDetailsPage_v170",
                        "买_我的采购列表_采购报价_采购报价详情");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    View.OnClickListener callListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The bidder's phone number is the row's default tag.
            String mobile = (String) v.getTag();
            if (StringUtils.isEmpty(mobile)) {
                Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6),
                        Toast.LENGTH_SHORT).show();
                // The trace is closed before the early return, so enter and exit calls stay
                // paired.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is involved.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
            //埋点统计
            BidAdapterBean bidBean = (BidAdapterBean) v.getTag(R.id.tag_bean);
            // The call analytics event is logged only when the row also carries its bid bean.
            if (bidBean != null) {
                if (NewBidMessageListActivity.class.getName().equals(getPACN())) {
                    AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_Call_v170",
                            "消息_新报价_采购报价_打电话");
                } else {
                    //埋点统计
                    AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_Call_v170",
                            "买_我的采购列表_采购报价_打电话");
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener evaluateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Remembered so the PurchaseSubmittedEvent handler can mark this bid as evaluated.
            selectedBid = (BidAdapterBean) v.getTag();

            Intent intent = new Intent();
            intent.setClass(getMainActivity(), EvaluationBidActivity.class);
            intent.putExtra("extra_bid_obj", selectedBid);
            intent.putExtra("extra_id", purchaseId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            if (NewBidMessageListActivity.class.getName().equals(getPACN())) {
                AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_Evaluate_v170",
                        "消息_新报价_采购报价_评价");
            } else {
                //埋点统计
                AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_Evaluate_v170",
                        "买_我的采购列表_采购报价_评价");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 用于初始化，采购信息页面的数据;
     */
    public void loadPurchaseDetail() {
        // Fetches the purchase and its bids for purchaseId and rebuilds the screen from the
        // response.
        JsonCallback handler = new JsonCallback() {

            @Override
            public void onStart() {
                getActivityHelper().showLoading(R.string.text_loading);
            }

            public void handleResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                getActivityHelper().dismissLoading();
                // Each level defaults to an empty object or array, so missing keys produce an
                // empty purchase bean and zero bids instead of an exception.
                JSONObject body = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject data = JSONUtils.getJSONObject(body, "data", JSONUtils.EMPTY_JSONOBJECT);
                // 报价列表
                JSONArray bidArray = JSONUtils.getJSONArray(data, "bidInfoList", JSONUtils.EMPTY_JSONARRAY);
                purchaseBean = new PurchaseAdapterBean(data, -1);
                // Beans are built off the UI, and views are touched only inside the runnable
                // posted to mHandler.
                bidList = BidAdapterBean.createList(context, bidArray, 0);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // bindPurchaseInfo posts its own runnable, so the header fills in just
                        // after this list update.
                        bindPurchaseInfo();
                        // Clearing before addAll replaces rows rather than appending, so a reload
                        // never duplicates bids.
                        adapter.clear();
                        adapter.addAll(bidList);
                        adapter.notifyDataSetChanged();
                        // With no bids the bid section is hidden and the empty text is shown;
                        // otherwise the reverse.
                        if (adapter.isEmpty()) {
                            bidLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            bidLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Every error goes to the helper. Only AppException also closes the screen, on the
                // main thread, with isFinishing guarding against a second finish.
                getActivityHelper().handleException(e);
                if (e instanceof AppException) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!MyPurchaseDetailActivity.this.isFinishing()) {
                                MyPurchaseDetailActivity.this.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                handleResult((JSONObject) result, info);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Once the request completes, the new-bid counter for this purchase is reset to 0
                // and a MessageCountEvent is posted so badges elsewhere can update.
                getMessageCentre().setNewBidCount(purchaseId, 0);
                EventBus.getDefault().post(new MessageCountEvent());
            }

        };

        getAppService().getMyPurchaseDetail(purchaseId, handler);
    }

    /**
     * 用于对采购信息页面的数据进行绑定;
     */
    public void bindPurchaseInfo() {
        // Posted to mHandler, so it can be called from any thread. It reads purchaseBean when the
        // runnable runs, not when it is posted.
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                nameView.setText(purchaseBean.mProductName);
                descView.setText(purchaseBean.mDescription);
                // Builds "采购" followed by the formatted count and the unit.
                countView.setText("采购" + NumberUtils.toString(purchaseBean.mPurchaseCount) + purchaseBean.mUnit);
                mImageLoader.displayImage(productImage, R.drawable.product_icon, purchaseBean.mPic);
                // Any nonzero purchase state greys both buttons, labels the complete button "已完成"
                // and removes both listeners. Nothing here restores them, so they stay disabled
                // for the life of the activity even if a later load reports state 0.
                if (purchaseBean.mPurchaseState != 0) {
                    editButton.setTextColor(getResources().getColor(R.color.gray));
                    editButton.setOnClickListener(null);
                    completeButton.setTextColor(getResources().getColor(R.color.gray));
                    completeButton.setText("已完成");
                    completeButton.setOnClickListener(null);
                }
                // A review status of -1 runs after the state check, so "已关闭" wins when both
                // conditions hold; the edit button is left as it is in this case.
                if (purchaseBean.mReviewStatus == -1) {
                    completeButton.setTextColor(getResources().getColor(R.color.gray));
                    completeButton.setText("已关闭");
                    completeButton.setOnClickListener(null);
                }
            }
        });
    }

    @Override
    public void finish() {
        // With no previous activity recorded, the chat list is opened with CLEAR_TOP before this
        // screen finishes, giving the user a screen to return to. This also applies when the
        // AppException path closes the screen.
        if (getPACN() == null) {
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        // Selects the base class's finish animation with code 2.
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        super.setContentView(R.layout.purchase_my_detail);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;
        getNavigationBarHelper().titleText.setText(R.string.text_purchasing_detail_info6);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // -1 is passed on unchanged to the request when the extra is missing.
        purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
        // initView must run first because the load callbacks fill the adapter and the injected
        // views.
        initView();
        loadPurchaseDetail();
    }

    public void onEventMainThread(PurchaseSubmittedEvent event) {
        if (event != null) {
            // Marks the remembered bid as evaluated and redraws the rows. The analytics event is
            // logged only when arriving from the new-bid message list.
            bidList.get(bidList.indexOf(selectedBid)).mEvaluateBid = true;
            adapter.notifyDataSetChanged();
            if (NewBidMessageListActivity.class.getName().equals(getPACN())) {
                AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_EvaluatePage_Evaluate_v170",
                        "消息_新报价_采购报价_评价_提交评价");
            }
        }
    }

    public void onEventMainThread(PurchasePublishedEvent event) {
        if (event != null) {
            // A republished purchase is reloaded so the header and bids match the server.
            loadPurchaseDetail();
        }
    }

    public void onEventMainThread(ShareEvent event) {
        // Share events are handled only when their activityClass is exactly this class, so events
        // raised for other screens are ignored.
        if (event != null && event.activityClass != null && event.activityClass == getClass()) {
            getThirdPartShareTools().shareBuyRequestToLinkedIn("publish", purchaseBean.mProductName, purchaseBean.mPurchaseCount, purchaseBean.mUnit,
                    purchaseBean.mId, purchaseBean.mPic, getCurrentUser().uid, null);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the badge on every resume, so changes made on the cart screen show here.
        super.onResume();
        //更新购物车
        updateCartCount();
    }

    /**
     * Dismisses the prompt, loads the purchase name, count, unit, description, id, picture and
     * current uid into a PublishShareHelper, and shows a ShareDialog built on it.
     */
    private final DialogInterface.OnClickListener publishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            PublishShareHelper myPurchaseHelper = new PublishShareHelper(MyPurchaseDetailActivity.this, getMainActivity());
            myPurchaseHelper.setPurchaseInfo("publish",
                    purchaseBean.mProductName,
                    purchaseBean.mPurchaseCount, purchaseBean.mUnit, purchaseBean.mDescription, purchaseBean.mId, getCurrentUser().uid,
                    purchaseBean.mPic);

            new ShareDialog(getMainActivity(), myPurchaseHelper).show();
        }
    };
}
