/*
 * Shows the detail of one bid received on a purchase request. onCreate reads the purchase and bid
 * ids from the intent, and loadDetail fetches the bid and parses it into the shared user and
 * product fields. A render step posted through mHandler then fills the bidder, product, picture
 * and status views and wires the action buttons, so those handlers rely on the load having
 * finished. The buyer can phone, message or exchange cards with the bidder, or mark the bid
 * interested or not interested. A successful review refreshes app data and closes the screen with
 * RESULT_OK.
 */
package com.quadavik.app.purchase.bid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的报价详情
 */
@Deprecated
@NBSInstrumented
public class MyReceiveBidDetailActivity extends AbstractBaseActivity {

    /**
     * Its label switches between the info7 text and the add-to-contact text, set in
     * bindActionButtons and by callbackStart and callbackFailure.
     */
    @ViewInject(R.id.card_exchange)
    private Button cardExchangeButton;
    @ViewInject(R.id.send_message)
    private ImageButton sendMessageButton;
    @ViewInject(R.id.bt_phone)
    private Button phoneButton;

    /**
     * Top status banner; showBidStatus shows it only for reviewed bids, with status 1 or -1.
     */
    @ViewInject(R.id.ln_top_layout)
    private LinearLayout topLayout;
    @ViewInject(R.id.img_top_state)
    private ImageView topStateImage;
    @ViewInject(R.id.tx_top_state)
    private TextView topStateText;

    /**
     * Found with findViewById in initViews instead of being injected; it holds one page per
     * product picture.
     */
    private ViewPager viewPager;
    private ViewGroup indicatorGroup;

    /**
     * Both ids come from intent extras and are -1 when absent; they are sent with every service
     * call made here.
     */
    int purchaseId;
    int bidId;
    /**
     * Null until loadDetail's response is parsed; most renderers and click handlers dereference
     * these without checking.
     */
    UserAdapterBean user;
    ProductAdapterBean product;
    /**
     * Read from extra_purchase_is_close; when true, showBidStatus keeps the bottom review bar
     * hidden whatever the review status is.
     */
    private boolean isPurchaseClosed;

    // user 详情
    @ViewInject(R.id.user_item)
    View userItemView;
    @ViewInject(R.id.user_icon)
    private SimpleDraweeView userIconView;
    @ViewInject(R.id.ic_member_vip)
    private ImageView memberVipIcon;
    @ViewInject(R.id.ic_vip)
    private ImageView vipIcon;
    @ViewInject(R.id.purchasing_detail_userName)
    private TextView userNameText;
    @ViewInject(R.id.purchasing_detail_cityIndustry)
    private TextView cityIndustryText;
    @ViewInject(R.id.text_user_company_job)
    private TextView companyJobText;

    // product 详情
    @ViewInject(R.id.product_name)
    private TextView productNameText;
    @ViewInject(R.id.product_brand)
    private TextView productBrandText;
    @ViewInject(R.id.product_region)
    private TextView productRegionText;
    @ViewInject(R.id.product_area)
    private TextView productAreaText;
    @ViewInject(R.id.product_price)
    private TextView productPriceText;
    @ViewInject(R.id.product_phone)
    private TextView productPhoneText;
    @ViewInject(R.id.product_desc)
    private TextView productDescText;

    // 底部操作栏
    // layout
    @ViewInject(R.id.bottom_layout)
    private LinearLayout bottomLayout;
    // buttons
    @ViewInject(R.id.bt_bid_interested_in)
    private Button interestedButton;
    /**
     * Both review buttons share bidResponseListener, which tells them apart by view id.
     */
    @ViewInject(R.id.bt_bid_not_interested_in)
    private Button notInterestedButton;

    /**
     * 初始化需要动态显示的View控件，初始化View的状态时使用
     */
    public void initViews() {
        // 设置 拨打电话的点击事件响应
        phoneButton.setOnClickListener(new View.OnClickListener() {
            // The guard covers a click before the detail has loaded and a bidder with no phone;
            // the trace exit call also runs on this early return, so it stays paired with the
            // enter call.
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (user == null || StringUtils.isEmpty(user.mPhone)) {
                    Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // ACTION_DIAL only opens the dialer with the number filled in, without placing the
                // call; the tap is then logged with purchase, bid and bidder uid.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.mPhone)));
                getAppService().recordBidPhoneCall(purchaseId, bidId, user != null ? user.mUid : -1l, null);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // view pager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);

        // 设置ViewPager的滑动事件
        viewPager.setOnPageChangeListener(pageChangeListener);

        // 初始隐藏顶部栏和底部栏
        topLayout.setVisibility(View.GONE);
        // Both bars stay hidden until showBidStatus picks one from the loaded review status.
        bottomLayout.setVisibility(View.GONE);

        // Opens the bidder's profile by uid and server id; it reads user directly, so it depends
        // on the detail having loaded.
        userItemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                intent.putExtra("extra_uid", user.mUid);
                intent.putExtra("extra_serverid", user.mServerId);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 设置名片交换、消息及底部操作栏的按钮
     */
    public void bindActionButtons() {
        // 名片交换
        cardExchangeButton.setTag(R.id.tag_user_uid, user.mUid);
        cardExchangeButton.setTag(R.id.tag_user_serverid, user.mServerId);
        cardExchangeButton.setTag(R.id.tag_user_account, null);
        cardExchangeButton.setTag(R.id.tag_uname, user.mChineseName);
        // The prefilled card-exchange message is set only when the product has a name; otherwise
        // that tag is left unset.
        if (StringUtils.isNotEmpty(product.mName)) {
            cardExchangeButton.setTag(R.id.tag_message, getString(R.string.text_i_am_buyer_tips_card_exchange, product.mName));
        }
        cardExchangeButton.setTag(R.id.tag_notification, Boolean.valueOf(true));
        // The start and failure runnables are stored as tags; callbackStart and callbackFailure
        // show which label each one sets.
        cardExchangeButton.setTag(R.id.tag_callback_start, callbackStart);
        cardExchangeButton.setTag(R.id.tag_callback_failure, callbackFailure);
        // A bidder who is already a contact gets the info7 label at once.
        if (getCurrentUser().isContact(user.mUid)) {
            cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
        }
        cardExchangeButton.setTag(R.id.tag_purchase_id, Integer.valueOf(purchaseId));
        cardExchangeButton.setTag(R.id.tag_bid_id, Integer.valueOf(bidId));
        // The listener is the helper's shared object and receives this button as its View, so any
        // per-bid data it needs has to travel on the tags set above.
        cardExchangeButton.setOnClickListener(getActivityHelper().exchangeCardClickListener);

        // 消息
        sendMessageButton.setTag(R.id.tag_user_uid, user.mUid);
        sendMessageButton.setTag(R.id.tag_uname, user.mChineseName);
        // This JSON carries a summary of the bid for the chat and is stored below as a string tag.
        JSONObject postExtras = new JSONObject();
        // 附带报价信息
        try {
            postExtras.put("purchaseId", purchaseId);
            postExtras.put("bidId", bidId);
            postExtras.put("productName", product.mName);
            postExtras.put("bidPrice", product.mPrice);
            postExtras.put("salesArea", product.mSalesArea);
            JSONArray pics = new JSONArray();
            // A null picture list gives an empty pics array, and empty URLs are skipped, so ["a",
            // "", "b"] becomes ["a", "b"].
            if (product.mPicList != null) {
                for (int i = 0; i < product.mPicList.size(); i++) {
                    String pic = product.mPicList.get(i);
                    if (StringUtils.isNotEmpty(pic)) {
                        pics.put(pic);
                    }
                }
            }
            postExtras.put("pics", pics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessageButton.setTag(R.id.tag_json_2, NBSJSONObjectInstrumentation.toString(postExtras));
        sendMessageButton.setOnClickListener(getJMessageChatActivityHelper().sendMessageClickListener);

        // 当前报价操作栏
        interestedButton.setOnClickListener(bidResponseListener);
        // The listeners are attached after the load, but the bar itself becomes visible only when
        // showBidStatus finds status 0.
        notInterestedButton.setOnClickListener(bidResponseListener);
    }

    /**
     * 读取详情
     */
    public void loadDetail() {
        // onStart shows the loading dialog, onFinish parses the response and posts the render
        // step, and onError passes the exception to the activity helper.
        JsonCallback jsonCallback = new JsonCallback() {
            final void parseDetail(final JSONObject jsonObject) throws JSONException {
                // A missing Result, UserInfo or BidInfo falls back to EMPTY_JSONOBJECT, so the
                // beans are built from an empty object instead of the parse failing.
                JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);

                JSONObject userObject = JSONUtils.getJSONObject(resultObject, "UserInfo", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject productObject = JSONUtils.getJSONObject(resultObject, "BidInfo", JSONUtils.EMPTY_JSONOBJECT);

                // These assignments replace the shared fields read by every renderer and by the
                // click handlers.
                user = new UserAdapterBean(getMainActivity(), userObject, false);
                product = new ProductAdapterBean(getMainActivity(), productObject);
            }

            @Override
            public void onError(Exception error) {
                getActivityHelper().handleException(error);
            }

            @Override
            public void onStart() {
                getActivityHelper().showProgressDialog(R.string.text_loading);
            }

            @Override
            public void onFinish(Object object, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) object, responseInfo);
            }

            public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissProgressDialog();
                parseDetail(jsonObject);

                // 解析完成，传播内容
                getActivityHelper().dismissProgressDialog();
                // Rendering is posted through mHandler instead of running inline in the callback;
                // bindActionButtons comes last because it needs both user and product.
                mHandler.post(new Runnable() {
                    public void run() {
                        // 显示商家信息
                        showUserInfo();
                        // 填充产品信息
                        showProductInfo();
                        // 显示当前竞价状态
                        showBidStatus();
                        bindActionButtons();
                    }
                });
            }
        };

        getAppService().getBidDetail(bidId, purchaseId, -1, -1l, jsonCallback);
    }

    /**
     * 显示用户信息
     */
    public void showUserInfo() {
        // The avatar URL is built from the uid and the stored avatar value; the member badge shows
        // for any mMember above 0, the V badge only when mVAuth is exactly 1.
        FrescoUtils.setImageUrl(userIconView, (AvatarUrls.getAvatarUrl(user.mUid, user.mAvatar)));
        memberVipIcon.setVisibility(user.mMember > 0 ? View.VISIBLE : View.GONE);
        vipIcon.setVisibility(user.mVAuth == 1 ? View.VISIBLE : View.GONE);

        userNameText.setText(user.mChineseName);
        String cityIndustryIndex = getCurrentUser().getCityIndustryText(user.mCity, user.mPersonIUCode);
        cityIndustryText.setText(cityIndustryIndex);
        String companyAndJob = getCurrentUser().getCompanyJobText(user.mCompany, user.mJob);
        // An empty company and job string hides the whole row instead of showing a blank line.
        if (StringUtils.isNotEmpty(companyAndJob)) {
            companyJobText.setText(companyAndJob);
        } else {
            companyJobText.setVisibility(View.GONE);
        }
    }

    /**
     * 填充产品信息
     */
    public void showProductInfo() {
        // 显示产品图片
        showProductImages();
        // 产品名称
        productNameText.setText(product.mName);
        // 品牌
        productBrandText.setText(product.mBrand);
        // 产地
        productRegionText.setText(product.mProductArea);
        // 销售区域
        productAreaText.setText(product.mSalesArea);
        // 单价
        String price = StringUtils.isNotEmpty(product.mSupportUnit) ? (NumberUtils.toString(product.mBidPrice) + "元/" + product.mSupportUnit) : (NumberUtils
                .toString(product.mBidPrice) + "元");
        // The price comes from mBidPrice: with a unit such as 吨 it reads "<price>元/吨", and with an
        // empty unit just "<price>元".
        productPriceText.setText(price);
        // The contact phone comes from the bidder, not from the product.
        productPhoneText.setText(user.mPhone);
        productDescText.setText(product.mClearImageDesc);

    }

    /**
     * Maps mReviewStatus to the bars: -1 shows a gray not-interested banner, 0 shows the review
     * bar so the buyer can answer, and 1 shows a blue interested banner. Any other value leaves
     * both hidden. Both are reset first, so a repeated call starts from a clean state.
     */
    public void showBidStatus() {
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        switch (product.mReviewStatus) {
        case -1:
            topLayout.setVisibility(View.VISIBLE);
            topStateImage.setBackgroundResource(R.drawable.ic_no);
            topStateText.setText(getString(R.string.text_my_bid_detail_bid_not_interested_in));
            topStateText.setTextColor(getResources().getColor(R.color.gray));
            break;
        case 0:
            bottomLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            topLayout.setVisibility(View.VISIBLE);
            topStateImage.setBackgroundResource(R.drawable.ic_yes_blue);
            topStateText.setText(getString(R.string.text_my_bid_detail_bid_interested_in));
            topStateText.setTextColor(getResources().getColor(R.color.trend_name_color));
            break;
        default:
            break;
        }

        // This runs after the switch so that a closed purchase overrides status 0 and hides the
        // review bar.
        if (isPurchaseClosed) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 当前接收报价操作点击响应
     */
    View.OnClickListener bidResponseListener = new View.OnClickListener() {
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The value stays 0 only for a view id other than the two review buttons; since only
            // those two get this listener, it is always 1 or -1.
            int response = 0;
            switch (v.getId()) {
            case R.id.bt_bid_interested_in:
                response = 1;
                break;
            case R.id.bt_bid_not_interested_in:
                response = -1;
                break;
            default:
                break;
            }

            getAppService().reviewBid(purchaseId, bidId, response, new JsonCallback() {
                // Set by parseResult, and -1 when Result or ResCode is missing.
                int resultCode;

                final void parseResult(final JSONObject jsonObject) throws JSONException {
                    JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    resultCode = JSONUtils.getInt(resultObject, "ResCode", -1);
                }

                public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    parseResult(jsonObject);

                    // Only ResCode 200 counts as success; app data is refreshed first, so the
                    // caller gets RESULT_OK only after that refresh completes.
                    if (resultCode == 200) {
                        getAppService().refreshData(new JsonCallback<JSONObject>() {
                            @Override
                            public void onComplete() {
                                // The dialog opened in onStart is dismissed here, in onError,
                                // or when ResCode is not 200.
                                getActivityHelper().dismissProgressDialog();

                                mHandler.post(new Runnable() {
                                    public void run() {
                                        // 提示发送成功
                                        Toast.makeText(getMainActivity(), getString(R.string.text_bind_send_successful), Toast.LENGTH_SHORT).show();
                                        // 设置返回值
                                        setResult(RESULT_OK);
                                        // 关闭当前
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        // On any other code the dialog closes and the screen stays open, with no
                        // message shown.
                        getActivityHelper().dismissProgressDialog();
                    }
                }

                @Override
                public void onFinish(Object object, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    handleResponse((JSONObject) object, responseInfo);
                }

                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog(R.string.text_sending);
                }

                @Override
                public void onError(Exception error) {
                    getActivityHelper().dismissProgressDialog();
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Runs when a card exchange starts and switches the label to the same info7 text that existing
     * contacts get.
     */
    final Runnable callbackStart = new Runnable() {
        public void run() {
            cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
        }
    };

    /**
     * Restores the label after a failed exchange by checking contact status again: info7 for a
     * contact, add-to-contact otherwise.
     */
    final Runnable callbackFailure = new Runnable() {

        public void run() {
            if (getCurrentUser().isContact(user.mUid)) {
                cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
            } else {
                cardExchangeButton.setText(R.string.text_add_to_contact);
            }
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initViews, which uses the injected fields
        // and findViewById, runs only after both.
        super.setContentView(R.layout.my_bid_receive_detail);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleText.setText(R.string.text_my_bid_detail_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        // Missing extras give ids of -1 and a purchase treated as open.
        bidId = getIntent().getIntExtra("extra_bidId", -1);
        purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
        isPurchaseClosed = getIntent().getBooleanExtra("extra_purchase_is_close", false);

        initViews();
        // initViews has to run before loadDetail, because the posted render step uses the
        // viewPager and indicatorGroup that initViews looks up.
        loadDetail();
    }

    /**
     * Prebuilt page views, one per picture, served by pagerAdapter; indicatorImages holds the
     * matching dots at the same indices.
     */
    private final List<View> pageViews = new ArrayList<View>();
    private final List<ImageView> indicatorImages = new ArrayList<ImageView>();

    /**
     * Requires product.mPicList to be non-null; an empty list produces no pages and no dots. Each
     * call rebuilds both lists from scratch.
     */
    void showProductImages() {
        int count = product.mPicList.size();

        int width = getResources().getDisplayMetrics().widthPixels;
        // 按 580:345 的宽高比计算图片高度
        final int height = (int) ((float) width * 345.0f / 580.0f);
        pageViews.clear();
        LayoutInflater inflater = getLayoutInflater();
        SimpleDraweeView imageView;

        String url;
        for (int i = 0; i < count; i++) {
            url = product.mPicList.get(i);

            View view = inflater.inflate(R.layout.item_product_viewpager_image, null);
            imageView = (SimpleDraweeView) view.findViewById(R.id.viewpage_image);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            // The URL is kept in tag_bean so imageClickListener knows which picture was tapped.
            imageView.setTag(R.id.tag_bean, url);
            imageView.setOnClickListener(imageClickListener);
            FrescoUtils.setImageUrl(imageView, url);
            pageViews.add(view);
        }

        // indicator
        indicatorGroup.removeAllViews();
        this.indicatorImages.clear();
        ImageView indicator;
        for (int i = 0; i < count; i++) {
            View view = inflater.inflate(R.layout.image_pager_indicator, null);
            indicator = (ImageView) view.findViewById(R.id.image);
            indicator.setImageResource(R.drawable.reg_pager_indicator_focused);
            // Dot 0 starts with reg_pager_indicator, the resource onPageSelected gives the current
            // page; the other dots use reg_pager_indicator_focused.
            if (i == 0) {
                indicator.setImageResource(R.drawable.reg_pager_indicator);
            }
            this.indicatorImages.add(indicator);
            indicatorGroup.addView(view);
        }

        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // The adapter is set after pageViews is filled, because getCount reads its size.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            try {
                // Opens the viewer at the tapped URL along with the full list; any exception, such
                // as a tag that is not a String, is logged and the tap is ignored.
                if (v.getTag(R.id.tag_bean) != null) {
                    String url = (String) v.getTag(R.id.tag_bean);
                    if (StringUtils.isNotEmpty(url)) {
                        Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
                        intent.putExtra("extra_imageUrl", url);
                        intent.putExtra("extra_imageUrlArray", product.mPicList);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Serves the prebuilt views. instantiateItem adds the stored view and returns it as the key,
     * isViewFromObject compares by identity, and destroyItem removes that same view. No state is
     * saved or restored.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // Gives the selected dot reg_pager_indicator and every other dot
            // reg_pager_indicator_focused; for example, selecting position 2 of 4 leaves dots 0, 1
            // and 3 in the second style.
            for (int i = 0; i < indicatorImages.size(); i++) {
                indicatorImages.get(position).setImageResource(R.drawable.reg_pager_indicator);
                if (position != i) {
                    indicatorImages.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    };

}
