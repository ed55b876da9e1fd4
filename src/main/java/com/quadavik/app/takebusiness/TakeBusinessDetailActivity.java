/*
 * Shows one purchase demand, fetched by the id passed in extra_purchaseId. The screen holds the
 * demand's details and gallery, the buyer's card, the current user's own bid if there is one, and
 * a list of all bids, with buttons to bid, chat, dial or open the buyer's profile. onCreate reads
 * the id, puts the header into the list, binds views and calls loadDetail. The request's onSuccess
 * parses the response into the shared bean fields, then posts the callback itself to mHandler,
 * whose run() fills every view from those fields. The click listeners later read the same fields
 * or view tags, and a BidRefreshEvent repeats the whole load.
 */
package com.quadavik.app.takebusiness;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.event.PurchaseBidCountEvent;
import com.quadavik.event.BidRefreshEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapter.BidListAdapter;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MemberTipDialog;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购需求
 */
public class TakeBusinessDetailActivity extends AbstractBaseActivity {
    // 共有的参数变量
    private int purchaseId;// 采购需求Id
    /**
     * Inflated list header holding the demand, buyer card and my-bid views; bindViews looks its
     * children up here, so it must be inflated first.
     */
    private LinearLayout headerView;
    private TextView cityView;
    private TextView nameView;
    private TextView brandView;
    private TextView descView;
    private View userLayout;// 联系人资料布局
    private TextView countUnitView;

    /**
     * Receives the buyer card view that fillViews builds through userCardAdapter.
     */
    private ViewGroup userInfoLayout;// 名片上一层的viewgroup，可能是LinearLayout
    private Button offerButton;
    private LinearLayout messagePhoneLayout;// 即时通讯、打电话Layout
    private Button messageButton;// 即时通讯
    private Button phoneButton;// 直接打电话
    private ListView listView;// 显示所有的报价信息
    private ImageView backButton;// 返回按钮
    // 我的报价变量
    private LinearLayout myBidLayout;// 我的报价Layout
    TextView bidPriceUnitView;
    TextView bidContentView;
    TextView bidDescView;
    TextView bidNameView;
    TextView bidCompanyView;
    SimpleDraweeView bidImageView;
    /**
     * Shown instead of bidImageView when my bid has two or more pictures; imageGroupLayout inside
     * it gets one inflated item per picture.
     */
    HorizontalScrollView imageScrollView;
    LinearLayout imageGroupLayout;
    
    /**
     * Set in onSuccess before run() is posted; fillViews and updateGallery read it, so they assume
     * a load has finished.
     */
    PurchaseAdapterBean purchaseBean;// 真实需求Bean 

    /**
     * Null when the response has no userInfo or an empty one; fillViews and the click listeners
     * branch on that null.
     */
    private UserAdapterBean userBean;// 买家资料Bean
    /**
     * Null when myBidInfo is missing or empty, meaning the current user has not bid; this switches
     * the bottom bar between the offer button and the chat/phone pair.
     */
    BidAdapterBean myBidBean;// 我的报价Bean
    /**
     * Replaced by a freshly parsed list on every load, then copied into bidListAdapter in run().
     */
    List<BidAdapterBean> bidList = new ArrayList<BidAdapterBean>();// 所有已报价信息list 

    BidListAdapter bidListAdapter;
 
    private LinearLayout picListLayout;
    private ViewGroup galleryLayout;
    private IdentityTypeViewHelper userCardAdapter;
    private TextView bidLabel;
    @ViewInject(R.id.layout_title)
    private View titleLayout;
    /**
     * Starting and minimum alpha of the title background, 0x23 = 35 of 255; the scroll listener
     * raises it from here.
     */
    private int titleAlpha = 0x23;
    @ViewInject(R.id.main_layout)
    private View mainLayout;
    /**
     * Raw myBidInfo object, kept so my own bid can be counted in the PurchaseBidCountEvent; an
     * empty JSON object when absent.
     */
    JSONObject myBidJson;

    /**
     * 初始化控件
     */
    public void bindViews() {
        // XXX init header views ...
        countUnitView = (TextView) headerView.findViewById(R.id.tx_count_unit);
        bidLabel = (TextView) headerView.findViewById(R.id.tv_bid); 
        cityView = (TextView) headerView.findViewById(R.id.tx_city);
        nameView = (TextView) headerView.findViewById(R.id.tx_name);
        brandView = (TextView) headerView.findViewById(R.id.tx_brand);
        descView = (TextView) headerView.findViewById(R.id.tx_desc);
        picListLayout = (LinearLayout) headerView.findViewById(R.id.pic_list);
        galleryLayout = (ViewGroup) headerView.findViewById(R.id.gallery);
        userLayout = headerView.findViewById(R.id.rl_user);
        // Tapping the buyer row opens the profile; profileClickListener ignores the tap while
        // userBean is null.
        userLayout.setOnClickListener(profileClickListener);
        myBidLayout = (LinearLayout) headerView.findViewById(R.id.ln_my_bid);
        bidPriceUnitView = (TextView) headerView.findViewById(R.id.tx_my_bid_price_unit);
        bidContentView = (TextView) headerView.findViewById(R.id.tx_my_bid_content);
        bidDescView = (TextView) headerView.findViewById(R.id.tx_my_bid_desc);
        bidNameView = (TextView) headerView.findViewById(R.id.tx_my_bid_my_name);
        bidCompanyView = (TextView) headerView.findViewById(R.id.tx_my_bid_my_company);
        bidImageView = (SimpleDraweeView) headerView.findViewById(R.id.bid_img);
        imageScrollView = (HorizontalScrollView) headerView.findViewById(R.id.hs_img);
        imageGroupLayout = (LinearLayout) headerView.findViewById(R.id.ln_img_group);
       
        // init bottom views
        offerButton = (Button) this.findViewById(R.id.bt_offer);
        // Initial listener; fillViews removes it when the demand's review status is negative.
        offerButton.setOnClickListener(offerClickListener);
        messagePhoneLayout = (LinearLayout) this.findViewById(R.id.ln_message_phone);
        messageButton = (Button) this.findViewById(R.id.bt_message);
        phoneButton = (Button) this.findViewById(R.id.bt_phone);
        backButton = (ImageView) this.findViewById(R.id.iv_back);
        // Back goes through the overridden finish(), so the ChatListActivity fallback applies here
        // too.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // mutate() gives this view its own copy of the background drawable, so changing its alpha
        // does not alter other views sharing that drawable; the scroll listener makes the same
        // call.
        titleLayout.getBackground().mutate().setAlpha(titleAlpha);
    }

    /**
     * 获取解析服务端返回的数据
     */
    public void loadDetail() {
        // The callback plays two roles: onSuccess parses the response into fields, and the same
        // object is posted as a Runnable whose run() pushes those fields into the views. run()
        // depends on what onSuccess wrote, so the order must hold.
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onFinish(Object jobject, ServiceCallback.ResponseInfo info) throws Exception {
                onSuccess((JSONObject) jobject, info);
            }

            @Override
            public void onStart() {
                getActivityHelper().showLoadingDialog(R.string.text_loading);
            }

            @Override
            public void run() {
                // Reads purchaseBean, userBean and myBidBean exactly as onSuccess left them just
                // before posting this.
                updateGallery();
                fillViews();
                // 填充报价列表信息
                bidListAdapter.clear();
                bidListAdapter.addAll(bidList);
                bidListAdapter.notifyDataSetChanged();
                // 隐藏和显示控件
                myBidLayout.setVisibility(myBidBean == null ? View.GONE : View.VISIBLE);
                // The label over the bid list is shown only when at least one bid was listed.
                bidLabel.setVisibility(bidList.size()!=0 ? View.VISIBLE: View.GONE);
                // mainLayout was hidden in onCreate and first appears here, faded in, once data
                // has arrived; after an error it stays hidden.
                mainLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(TakeBusinessDetailActivity.this, android.R.anim.fade_in);
                mainLayout.startAnimation(anim);
                
                // Each load sets a new listener, replacing the previous one. The title background
                // alpha follows how far the header has scrolled up.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    //图片高度
                    private final int scrollRange = (int)(screenWidth * 345/580F);
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        
                    }
                    
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Adds the scrolled distance as a fraction of scrollRange, times 0xff.
                        // With scrollRange 642 and header top -321: 321/642*255 = 127.5 → 127, so
                        // alpha = 35+127 = 162.
                        int alpha = titleAlpha+ (int)(Math.abs(headerView.getTop())/(double)scrollRange*0xff);
                        // From about 554 px of scroll the sum passes 0xff, so it is capped at full
                        // opacity.
                        if(alpha>=0xff){
                            alpha = 0xff;
                        }
                        // Keeps the resting value as a floor.
                        if(alpha<=titleAlpha){
                            alpha = titleAlpha;
                        }
                        titleLayout.getBackground().mutate().setAlpha(alpha);
                    }
                });
            }

            @Override
            public void onError(Exception e) {

                // Only the loading dialog is closed; no field or view changes.
                getActivityHelper().dismissLoadingDialog();
            }

            // Missing keys fall back to empty JSON objects or arrays, so each lookup below yields
            // a value instead of failing.
            public void onSuccess(JSONObject jobject, ServiceCallback.ResponseInfo info) throws Exception {
                getActivityHelper().dismissLoadingDialog();
                JSONObject result = JSONUtils.getJSONObject(jobject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject data = JSONUtils.getJSONObject(result, "data", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject userInfo = JSONUtils.getJSONObject(data, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray bidInfoList = JSONUtils.getJSONArray(data, "bidInfoList", JSONUtils.EMPTY_JSONARRAY);
                myBidJson = JSONUtils.getJSONObject(data, "myBidInfo", JSONUtils.EMPTY_JSONOBJECT);
                purchaseBean = new PurchaseAdapterBean(data,-1);
                // An empty userInfo means no buyer card: userBean becomes null and fillViews
                // clears the card container.
                userBean = JSONUtils.isNotEmpty(userInfo) ? new UserAdapterBean(TakeBusinessDetailActivity.this, userInfo,
                        false) : null;
                if (userBean != null) {
                    // Company authentication is true whenever data holds a non-null machAuth,
                    // whatever its value.
                    userBean.mIsCompanyAuth = !data.isNull("machAuth");
                }
                myBidBean = JSONUtils.isNotEmpty(myBidJson) ? new BidAdapterBean(
                        TakeBusinessDetailActivity.this, myBidJson, -1) : null;
                bidList = BidAdapterBean.parseList(TakeBusinessDetailActivity.this, bidInfoList,1);
                // Hands the view update to mHandler, which calls run() above; every field is
                // assigned before this post.
                mHandler.post(this);
                // The count sent out is the listed bids plus one when myBidInfo is non-empty; 3
                // listed bids and a bid of my own give 4.
                EventBus.getDefault().post(new PurchaseBidCountEvent(purchaseId, !JSONUtils.isEmpty(myBidJson)?bidList.size()+1:bidList.size()));
            }

        };
        // The id goes out as a string; the callback's onStart, onFinish and onError drive
        // everything after this.
        getAppService().getPurchaseDetail(String.valueOf(purchaseId), callback);
    }

    /**
     * 将获取的数据填充到各个控件相应的位置上
     */
    public void fillViews() {
        countUnitView.setText(NumberUtils.toString(purchaseBean.mPurchaseCount)+" "+purchaseBean.mUnit);
        cityView.setText(purchaseBean.mCity);
        nameView.setText(purchaseBean.mProductName);
        // An empty brand shows a fixed text instead of a blank.
        if (StringUtils.isEmpty(purchaseBean.mBrand)) {
            brandView.setText(getString(R.string.text_brand_unlimited));
        } else {
            brandView.setText(purchaseBean.mBrand);
        }
        descView.setText(purchaseBean.mDescription);
        // The buyer row is shown only when both the buyer and my own bid exist.
        userLayout.setVisibility(userBean != null&&myBidBean!=null ? View.VISIBLE: View.GONE);
        if (userBean == null) {
            // No buyer: clear any card left from an earlier load.
            userInfoLayout.removeAllViews();
        } else {
            // Created once and reused across reloads; its click handlers are taken from the
            // activity's helpers.
            if (userCardAdapter == null) {
                userCardAdapter = new IdentityTypeViewHelper(TakeBusinessDetailActivity.this, null);                
                // 设置监听器
                userCardAdapter.exchangeCardClickListener = this.getActivityHelper().exchangeCardClickListener;
                userCardAdapter.chatClickListener =this.getJMessageChatActivityHelper().chatClickListener;
                userCardAdapter.followClickListener = this.getActivityHelper().followClickListener;
                userCardAdapter.callPhoneClickListener = this.getActivityHelper().callPhoneClickListener;
            }
            // Runs when a card exchange fails: clears the exchange flag, rebinds the card already
            // in userInfoLayout by passing it as the convert view, and redraws it.
            userBean.mCardExchangeFailureRunnable =new Runnable() {
                
                @Override
                public void run() {
                    userBean.mIsCardExchage = false;
                    if(userInfoLayout.getChildCount() > 0 && userCardAdapter.getCount() > 0){
                        userCardAdapter.getView(0, userInfoLayout.getChildAt(0), userInfoLayout).postInvalidate();
                    }
                }
            };
            // The helper holds exactly one item, the buyer, so position 0 below is that card.
            userCardAdapter.clear();
            userCardAdapter.add(userBean);
            // 因为只会有一个名片，所以直接取第一个
            View viewCard = userCardAdapter.getView(0, null, null);
            // 取出holder
            IdentityTypeViewHelper.CardViewHolder holder = (IdentityTypeViewHelper.CardViewHolder) viewCard.getTag();
            // 将viewCard填充到cardview中
            userInfoLayout.addView(viewCard);
            
            // With my own bid present, its fields are packed as JSON and attached under tag_json_3
            // to the bottom chat button and to the card's chat button.
            if(myBidBean != null){
                JSONObject bidJson = new JSONObject();
                try {
                    bidJson.put("bidPurchaseId", this.purchaseId);
                    bidJson.put("bidId", myBidBean.mId);
                    bidJson.put("bidProductId", myBidBean.mProductId);
                    bidJson.put("bidUId", myBidBean.mUID);
                    bidJson.put("bidProductName", myBidBean.mProductName);
                    bidJson.put("bidProductPrice", myBidBean.mBidPrice);
                    bidJson.put("bidSupporUnit", myBidBean.mUnit);
                    bidJson.put("bidSalesArea", myBidBean.mCity);
                    // Only the first picture is sent as the image URL, and only when the list has
                    // one.
                    if(myBidBean.mPicList !=null && !myBidBean.mPicList.isEmpty()){
                        bidJson.put("bidProductImageUrl", myBidBean.mPicList.get(0));
                    }
                    bidJson.put("bidSupportType", myBidBean.mSupportType);
                } catch (Exception e) {
                    // A failing put is only logged; the fields added before it are still attached
                    // below.
                    LogUtils.printStackTrace(e);
                }
                // The tag is set only when the bid's purchase id is neither -1 nor 0; otherwise
                // the buttons get no bid JSON.
                if(myBidBean.mPurchaseId != -1 && myBidBean.mPurchaseId !=0){
                    messageButton.setTag(R.id.tag_json_3, bidJson.toString());
                    holder.chatButton.setTag(R.id.tag_json_3, bidJson.toString());
                }
                
            }
        }
        // My bid exists: show its block and switch the bottom bar from bidding to contacting the
        // buyer.
        if (myBidBean != null) {
            bidPriceUnitView.setText(NumberUtils.toCommonPriceStyle(
                    myBidBean.mBidPrice, myBidBean.mUnit));
            // Support type 0 picks the spot text; any other value picks the booking text.
            bidContentView.setText(myBidBean.mSupportType == 0 ? R.string.text_offer_spot_2
                    : R.string.text_offer_booking_2);
            bidDescView.setText(myBidBean.mDescription);
            // The description line is hidden when the description is empty.
            bidDescView.setVisibility(StringUtils.isEmpty(myBidBean.mDescription) ? View.GONE
                    : View.VISIBLE);
            bidNameView.setText(myBidBean.mUName);
            bidCompanyView.setText(myBidBean.mCompany); 
            // 图片集合展示
            if(myBidBean.mPicList==null || myBidBean.mPicList.size() == 0){
                // No pictures hides the whole picture area.
                picListLayout.setVisibility(View.GONE);
            }
            else{
                picListLayout.setVisibility(View.VISIBLE);
                // One picture uses the single large view, two or more use the horizontal strip.
                // Each image carries the URL, the bid and the seller name as tags for
                // imageClickListener.
                if(myBidBean.mPicList.size() == 1){
                    bidImageView.setVisibility(View.VISIBLE);
                    imageScrollView.setVisibility(View.GONE); 
                    FrescoUtils.setImageUrl(bidImageView, myBidBean.mPicList.get(0));
                    bidImageView.setTag(R.id.tag_click_bid_image_url,myBidBean.mPicList.get(0));
                    bidImageView.setTag(R.id.tag_click_bid_image_bean,myBidBean);
                    // A non-empty tag_data makes imageClickListener log the tap as a click on my
                    // own photo.
                    bidImageView.setTag(R.id.tag_data, myBidBean.mUName);
                    bidImageView.setOnClickListener(imageClickListener);
                }
                else{  
                    bidImageView.setVisibility(View.GONE);
                    imageScrollView.setVisibility(View.VISIBLE);  
                    LinearLayout ll;  
                    SimpleDraweeView iv;
                    for (String url : myBidBean.mPicList) { 
                        // One inflated item per URL, appended after any children imageGroupLayout
                        // already has.
                        ll = (LinearLayout) LinearLayout.inflate(this,R.layout.item_bid_image, null);
                        iv = (SimpleDraweeView) ll.findViewById(R.id.image);
                        FrescoUtils.setImageUrl(iv,url);
                        iv.setTag(R.id.tag_click_bid_image_url,url);
                        iv.setTag(R.id.tag_click_bid_image_bean,myBidBean);
                        iv.setTag(R.id.tag_data, myBidBean.mUName);
                        iv.setOnClickListener(imageClickListener);
                        imageGroupLayout.addView(ll);
                    }
                }
            }
            //设置即时通讯和联系买家按钮
            offerButton.setVisibility(View.GONE);
            // Without buyer data there is nobody to contact, so the chat/phone pair stays hidden.
            if(userBean == null){
                messagePhoneLayout.setVisibility(View.GONE);
            }else{
                // The buyer's uid and name are tagged for the chat listener; the phone button's
                // plain tag holds the number that callClickListener reads.
                messageButton.setTag(R.id.tag_user_uid, ((UserAdapterBean) userBean).mUid);
                messageButton.setTag(R.id.tag_uname, userBean.mChineseName);
                messageButton.setOnClickListener(getJMessageChatActivityHelper().chatClickListener);
                phoneButton.setTag(userBean.mPhone);
                phoneButton.setTag(R.id.tag_data, ((UserAdapterBean) userBean).mUid);
                phoneButton.setOnClickListener(callClickListener);
                messagePhoneLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // No bid yet: hide the my-bid block and the contact buttons, and show the offer
            // button.
            myBidLayout.setVisibility(View.GONE);
            messagePhoneLayout.setVisibility(View.GONE);
            offerButton.setVisibility(View.VISIBLE);
            
        }
        // State 1 hides both bottom actions.
        if(purchaseBean.mPurchaseState == 1){
            offerButton.setVisibility(View.GONE);
            messagePhoneLayout.setVisibility(View.GONE);
        }
        // Checked last, so it overrides the branches above: a negative review status shows a grey
        // offer button with the completed text and no listener, and hides the contact buttons. For
        // example, state 1 with review status -1 ends with that inert button visible.
        if(purchaseBean.mReviewStatus<0){
            offerButton.setText(R.string.text_purchasing_detail_complete);
            offerButton.setBackgroundColor(getResources().getColor(R.color.gray_t));
            offerButton.setOnClickListener(null);
            offerButton.setVisibility(View.VISIBLE);
            messagePhoneLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills the header gallery from the demand's picture list, falling back to its single mPic and
     * then to one empty URL, so the gallery always gets at least one entry. The gallery view is
     * created once and reused on later loads; nothing happens while purchaseBean is null.
     */
    void updateGallery(){
        if(purchaseBean!=null){
            // A copy, so adding fallback entries leaves the bean's own list unchanged.
            ArrayList<String> imgs = new ArrayList<String>(purchaseBean.mPicList);
            if(imgs.isEmpty() && StringUtils.isNotEmpty(purchaseBean.mPic)){
                imgs.add(purchaseBean.mPic);
            }
            if(imgs.isEmpty()){
                imgs.add("");
            }
            ImageGalleryViewPagerLayout galleryLayout;
            if(this.galleryLayout.getChildCount()>0){
                galleryLayout = (ImageGalleryViewPagerLayout) this.galleryLayout.getChildAt(0);
            }else{
                galleryLayout = new ImageGalleryViewPagerLayout(this).init(this);
                this.galleryLayout.addView(galleryLayout);
            }
            galleryLayout.setImageUrls(imgs);
        }
    }
     
    /**大图监听*/
    final View.OnClickListener imageClickListener = new View.OnClickListener() {
        // Shared with bidListAdapter. Needs a URL under tag_click_bid_image_url and a
        // BidAdapterBean under tag_click_bid_image_bean; it opens the image viewer at the tapped
        // URL, with the bean's non-empty picture URLs as the full set. Any Exception or Error
        // thrown here is caught and dropped.
        public void onClick(View v) {
            try {
                if (v.getTag(R.id.tag_click_bid_image_url)!=null) {
                    String imageUrl = (String) v.getTag(R.id.tag_click_bid_image_url);                   
                    BidAdapterBean imageItem = (BidAdapterBean) v.getTag(R.id.tag_click_bid_image_bean);                   
                    //拼接imageUrls数组
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    if (imageItem.mPicList != null && imageItem.mPicList.size() > 0) {
                        int picSize = imageItem.mPicList.size();
                        String pic;
                        for(int i = 0; i < picSize; i++) {
                            pic = imageItem.mPicList.get(i);
                            // Empty entries are skipped, so the viewer gets only non-empty URLs.
                            if(StringUtils.isNotEmpty(pic)){
                                imageUrls.add(pic);
                            }
                        }
                    }
                    
                    // An empty tapped URL opens nothing and logs nothing.
                    if(StringUtils.isNotEmpty(imageUrl)){
                        Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
                        intent.putExtra("extra_imageUrl", imageUrl);
                        intent.putExtra("extra_imageUrlArray", imageUrls);
                        startActivity(intent);
                        // Arriving from the purchase message list logs one event; otherwise a
                        // non-empty tag_data counts as my photo, and an empty one as another
                        // seller's.
                        if (PurchaseDemandMessageListActivity.class.getName().equals(
                                getPACN())) {// 即时通讯取跳转，更换统计数据
                            AnalyticsTracker.onEvent(getMainActivity(),
                                    "Message_PurchaseList_PurchaseDetailsPage_ClickPhoto_v170",
                                    "消息_采购需求_采购详情_点击图片");
                        } else if(StringUtils.isNotEmpty((String) v.getTag(R.id.tag_data))){
                            AnalyticsTracker.onEvent(getMainActivity(),
                                    "Sell_PurchaseList_MyOfferList_MyOfferDetails_ClickMyPhoto_v170",
                                    "卖_抢单报价_我的报价_我的报价详情_点击我的图片");
                        } else{
                            AnalyticsTracker.onEvent(getMainActivity(),
                                    "Sell_PurchaseList_MyOfferList_MyOfferDetails_ClickOtherPhoto_v170",
                                    "卖_抢单报价_我的报价_我的报价详情_点击他人图片");
                        }
                    }
                }

            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    };

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Event Listener

    /**
     * 立即报价按钮
     */
    private final View.OnClickListener offerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Blocks bidding with a member tip when the current user isWeiShang, has member 0, and
            // the buyer's industry code is not WeiShang; a null userBean skips this check.
            if (getCurrentUser().isWeiShang() && (getCurrentUser().member == 0)&&userBean!=null&&!UserIndustryConstant.isWeiShang(userBean.mPersonIUCode)) {
                new MemberTipDialog(getActivityHelper(), TakeBusinessDetailActivity.this).setMessage(R.string.text_tips_member_weishang_is_bid_other_industry_purchase).show();
                return;
            }
            // Opens the bid form for this purchase with request code 257; onActivityResult only
            // defers to super, and the page reloads only when a BidRefreshEvent arrives.
            Intent intent = new Intent(TakeBusinessDetailActivity.this,
                    PublishTakeBusinessActivity.class);
            intent.putExtra("extra_id", purchaseId);
            startActivityForResult(intent, 257);
            if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {// 即时通讯取跳转，更换统计数据
                AnalyticsTracker.onEvent(getMainActivity(),
                        "Message_PurchaseList_PurchaseDetailsPage_Offer_v170", "消息_采购需求_采购详情_马上报价");
            } else {
                AnalyticsTracker.onEvent(getMainActivity(),
                        "Sell_PurchaseList_PurchaseDetailsPage_Offer_v170", "卖_抢单报价_采购需求_马上报价");
            }
        }
    };
    /**
     * 直接拨打电话按钮
     */
    View.OnClickListener callClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The plain tag holds the phone number, as set on phoneButton in fillViews.
            String targetPhone = (String) v.getTag();
            // 屏蔽没有拨打电话号码时的处理
            if (StringUtils.isEmpty(targetPhone)) {
                // An empty number shows a toast and returns before any analytics.
                Toast.makeText(
                        getMainActivity(),
                        getResources().getString(R.string.text_my_bid_detail_info6),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call; a device with no dialer shows a toast instead.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + targetPhone)));
            } catch (ActivityNotFoundException ex) {
                getActivityHelper().showToast("当前设备无法拨打电话");
            }
            // Analytics only: a BidAdapterBean under tag_bean marks a call to another seller.
            // phoneButton sets no tag_bean, so its taps take the else branches.
            if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {// 即时通讯取跳转，更换统计数据
                if (v.getTag(R.id.tag_bean) != null
                        && v.getTag(R.id.tag_bean) instanceof BidAdapterBean) {
                    AnalyticsTracker.onEvent(
                            getMainActivity(),
                            "Message_PurchaseList_PurchaseDetailsPage_CallOtherSeller_v170",
                            "消息_采购需求_采购详情_联系其他卖家");
                } else {
                    AnalyticsTracker.onEvent(getMainActivity(),
                            "Message_PurchaseList_PurchaseDetailsPage_Call_v170", "消息_采购需求_采购详情_打电话");
                }
            } else {
                if (v.getTag(R.id.tag_bean) != null
                        && v.getTag(R.id.tag_bean) instanceof BidAdapterBean) {
                    AnalyticsTracker.onEvent(
                            getMainActivity(),
                            "Sell_PurchaseList_PurchaseDetailsPage_CallOtherSeller_v170",
                            "卖_抢单报价_采购需求_联系其他卖家");
                } else {
                    // Outside the message list, a call to the buyer logs two events.
                    AnalyticsTracker.onEvent(getMainActivity(),
                            "Sell_PurchaseList_PurchaseDetailsPage_Call_v170", "卖_抢单报价_采购需求_打电话");
                    AnalyticsTracker.onEvent(getMainActivity(),
                            "Sell_PurchaseList_MyOfferList_MyOfferDetails_Call_v170",
                            "卖_抢单报价_我的报价_我的报价详情_打电话");
                }
            }
        }
    };

    /**
     * 跳转到个人资料页面监听
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 跳转到个人详细资料页面
            if (userBean != null) {
                // Opens the buyer's profile by uid with request code 198; the analytics event
                // depends on which activity class name getPACN() returns.
                Intent intent = new Intent(getMainActivity(),UserProfileActivity.class);
                intent.putExtra("extra_uid", userBean.mUid);
                startActivityForResult(intent, 198);
                if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {// 即时通讯取跳转，更换统计数据
                    AnalyticsTracker.onEvent(getMainActivity(),
                            "Message_PurchaseList_PurchaseDetailsPage_BuyerProfile_v170",
                            "消息_采购需求_采购详情_买家个人资料详情");
                }else if(MyTakeBusinessListActivity.class.getName().equals(getPACN())){
                    AnalyticsTracker.onEvent(getMainActivity(),
                            "Sell_PurchaseList_MyOfferList_MyOfferDetails_SellerProfile_v170",
                            "卖_抢单报价_我的报价_我的报价详情_买家个人资料详情");
                } else {
                    AnalyticsTracker.onEvent(getMainActivity(),
                            "Sell_PurchaseList_PurchaseDetailsPage_BuyerProfile_v170",
                            "卖_抢单报价_采购需求_买家个人资料详情");
                }
            }
        }
    };

    /**
     * By EventBus's method-name rule this runs on the main thread; any non-null event reloads the
     * whole page and shows a tip dialog.
     */
    public void onEventMainThread(BidRefreshEvent event) {
        if (event != null) {
            loadDetail();
            this.getActivityHelper().createTipDialog((View.OnClickListener) null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs; mainLayout and titleLayout, both
        // ViewInject fields, are used later in this method and in bindViews.
        super.setContentView(R.layout.take_business_detail);
        super.onCreate(savedInstanceState);
        // 获取传递的采购需求
        purchaseId = this.getIntent().getIntExtra("extra_purchaseId", 0);
        // 0 is the default for a missing extra and closes the screen.
        if (purchaseId == 0) {
            finish();
        }
        mainLayout.setVisibility(View.GONE);
        this.getNavigationBarHelper().titleView.setText(R.string.text_purchasing_detail_title);
        this.getNavigationBarHelper().init();
        this.getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        this.getNavigationBarHelper().leftButton.setVisibility(View.GONE);
        // The header scrolls with the list; it is added before setAdapter, which older Android
        // versions require.
        headerView = (LinearLayout) this.getLayoutInflater().inflate(
                R.layout.take_business_detail_headerview, null);
        userInfoLayout = (ViewGroup) headerView.findViewById(R.id.user_info_layout);
        listView = (ListView) this.findViewById(R.id.list);
        listView.addHeaderView(headerView);
        bidListAdapter = new BidListAdapter(TakeBusinessDetailActivity.this, listView);
        // The adapter gets this screen's purchase id and its image and call listeners, so taps in
        // bid rows go through the same handlers.
        bidListAdapter.purchaseId = purchaseId;
        bidListAdapter.imageClickListener = this.imageClickListener;
        bidListAdapter.callClickListener = this.callClickListener;
        listView.setAdapter(bidListAdapter);
        // 初始化控件，并设置好监听器
        bindViews();
        // 获取服务端返回的数据
        loadDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }


    @Override
    public void finish() {
        // When getPACN() is null, ChatListActivity is started with FLAG_ACTIVITY_CLEAR_TOP before
        // this screen closes.
        if(getPACN()==null){
            Intent intent = new Intent(this,ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }
}
