/*
 * Shows the detail of one bid, whose id arrives in the launching intent, and lets the viewer buy
 * it, add it to the cart, message or call the seller, or open the seller's profile. onCreate reads
 * the extras, prepares a fallback cart image, wires the views in initViews and starts
 * loadBidDetail. The response is parsed into userBean and bidBean, then the callback posts itself
 * to mHandler, and its run() reveals the page, builds the gallery and fills the fields. The buy
 * and add-to-cart clicks do nothing until bidBean is set. Scrolling fades the title background in,
 * and onResume refreshes the cart and unread-message badges.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.animation.AddCartAnimation;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.ProductDetailBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.BuyDialog;
import com.bellatro.client.android.event.UnreadMessageCountEvent;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.view.CustomScrollView;
import com.bellatro.client.android.view.OnScrollChangedListener;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import main.com.jiutong.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.jiutong.order_lib.cart.ShoppingCartManager;

import org.json.JSONObject;

/**
 * 
 * 描述：竞标详情
 */
public class CheckBusinessActivity extends AbstractBaseActivity{

	/**
	 * Badge for the unread message-centre count, written by updateMessageCount and hidden when the
	 * count is zero.
	 */
	@ViewInject(R.id.message_number_pointer)
    private TextView messageNumberPointer;
	/**
	 * 竞标view
	 */
	@ViewInject(R.id.layout_wrapper)
	private View wrapperLayout;

	/**
	 * 商品名称
	 */
	@ViewInject(R.id.tv_product_name)
	private TextView productNameText;
	
	/**
	 * 单价
	 */
	@ViewInject(R.id.tv_unit_price)
	private TextView unitPriceText;
	
	/**
	 * 地区
	 */
	@ViewInject(R.id.tv_bid_city)
	private TextView cityText;
	
	/**
	 * 品牌
	 */
	@ViewInject(R.id.tv_bid_brand)
	private TextView brandText;
	
	/**
	 * 描述
	 */
	@ViewInject(R.id.tv_bid_desc)
	private TextView descText;
	
	/**
	 * 返回图标
	 */
	@ViewInject(R.id.iv_back)
	private ImageView backImage;
	
	/**
	 * Row holding the seller card; fillBidInfo shows or hides it depending on userBean, and
	 * initViews makes a click on it open the seller's profile.
	 */
	@ViewInject(R.id.ll_user)
	private View userLayout;
	
	/**
	 * 用户信息
	 */
	@ViewInject(R.id.user_info_layout)
	private ViewGroup userInfoLayout;
	
	/**
	 * 图片画廊
	 */
	@ViewInject(R.id.gallery)
	private ViewGroup galleryLayout;

	
	/**
	 * Its background alpha is driven by the scroll listener in initViews, starting at minAlpha.
	 */
	@ViewInject(R.id.layout_title)
	private View titleLayout;

	/**
	 * 滚动视图
	 */
	@ViewInject(R.id.scrollView1)
	private CustomScrollView scrollView;
	
	
	/**
	 * 发消息
	 */
	@ViewInject(R.id.button_send_message)
	private LinearLayout sendMessageButton;
	/**
	 * 打电话
	 */
	@ViewInject(R.id.button_open_dial)
	private LinearLayout dialButton;
	
	
	/**
	 * 购物车图片
	 */
	@ViewInject(R.id.button_shop_car)
	private View shopCartButton;
	/**
	 * 购物车图片 -layout 
	 */
	@ViewInject(R.id.button_shop_car)
	private RelativeLayout shopCartLayout;
	
	/**
	 * 购物车的数量
	 */
	@ViewInject(R.id.text_shop_car_number)
	private TextView shopCartNumberText;

	
	
	
	/**
	 * Passed to AddCartAnimation together with shopCartButton, which is injected from the same id
	 * as shopCartLayout.
	 */
	@ViewInject(R.id.button_add_car)
	private Button addCarButton;
	
	@ViewInject(R.id.button_buy)
	private Button buyButton;
	
	/**
	 * Host layout handed to AddCartAnimation along with the image view that it animates.
	 */
	@ViewInject(R.id.relative_layout)
	private RelativeLayout relativeLayout;
	
	
	/**
	 * Created on the first add-to-cart and reused afterwards, so its listener is attached only
	 * once.
	 */
	private AddCartAnimation addCartAnimator;
	
	/**
	 * Fallback cart-animation image: the default drawable cropped to a 100-pixel square in
	 * onCreate, used when no cached bid image can be decoded.
	 */
	private Bitmap productBitmap;

	/**
	 * Created lazily at 100x100 and reused for every animation run.
	 */
	private ImageView addCartImageView;

	/**
	 * Both beans stay null until loadBidDetail's response arrives, and they are replaced on every
	 * response.
	 */
	UserAdapterBean userBean;
	
	BidAdapterBean bidBean;

	/**
	 * Always this activity; passed to the bean constructors inside the network callback.
	 */
	private Context context;

	/**
	 * 竞标id
	 */
	private int bidId;
	
	
	/**
	 * 售后服务
	 */
	@ViewInject(R.id.layout_sale_service)
	private LinearLayout saleServiceLayout;
	
	/**
	 * Delegates to the activity helper to show the after-sales service view.
	 */
	private final View.OnClickListener saleServiceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			getActivityHelper().showSaleService();
		}
	};
	
	/**
	 * Opens the shopping cart list; the cart badge is refreshed when this activity resumes.
	 */
	private final View.OnClickListener shopCartClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			//跳转到购物车页面
			final Intent intent = new Intent(getMainActivity(), ShoppingCartListActivity.class);
			startActivity(intent);
		}
	};
	

	/**
	 * Set from the extra_booleanPath intent extra; it only selects which analytics event name the
	 * message, call and profile clicks report.
	 */
	private boolean isMessageSource = false;

	/**
	 * Lowest title background alpha on the 0 to 255 scale; it is applied in initViews and used as
	 * the floor in the scroll listener.
	 */
	private int minAlpha = 35;
	
	/**
	 * Shared by the buy and add-to-cart dialogs; when the dialog reports an item added, the
	 * fly-to-cart animation plays.
	 */
	private final BuyDialog.Callback addCartCallback = new BuyDialog.Callback() {
		
		@Override
		public void onAdded() {
			playAddCartAnimation();
		}
	};
	
	/**
	 * Written on a background thread in loadImageGallery with the result of putCache for the first
	 * bid image, and read in playAddCartAnimation to decide whether to try the cached file.
	 */
	private boolean imageCached = false;
	
	
	/**
	 * 播放加入购物车动画
	 */
	private void playAddCartAnimation() {

		if(addCartImageView == null){
			addCartImageView = new ImageView(getMainActivity());
			addCartImageView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		}
		final ImageView imageView = addCartImageView;
		if(imageCached){
			// Decodes temp_bid_image.jpg from the service cache directory (the name
			// loadImageGallery caches under) at up to 720x720, then crops it to a 100-pixel
			// square; a null result falls back to productBitmap.
			Bitmap bitmap = BitmapUtils.centerSquareScaleBitmap(IOUtils.decodeBitmap(getAppService().getCacheDir().getAbsolutePath() +"/" + "temp_bid_image.jpg", 720, 720), 100);
			imageView.setImageBitmap(bitmap == null ? productBitmap : bitmap);
		}else{
			imageView.setImageBitmap(productBitmap);
		}
		if(addCartAnimator == null){
			// The animator keeps the image view given here; later runs reuse it, which works
			// because addCartImageView is the same object every time.
			addCartAnimator = new AddCartAnimation(this,relativeLayout, imageView, addCarButton, shopCartButton, 100, 100, 600);
			addCartAnimator.setListener(new AddCartAnimation.AddCartAnimationListener() {

				@Override
				public void onAnimationStart() {

				}

				@Override
				public void onAnimationEnd() {
					// Runs after the image lands, so the badge count changes only once the
					// animation is over.
					updateShopCartCount();
					Toast.makeText(getMainActivity(), R.string.text_order_already_add_shopping_cart, Toast.LENGTH_SHORT).show();
				}
			});
		}
		addCartAnimator.start();
	}
	
	private final View.OnClickListener addCarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			// bidBean is null until the detail response is handled, so clicks before then are
			// ignored.
			if(bidBean != null){
				
				// Wraps the bid as a product: the bid id as the product id, the formatted price
				// text and the raw price with its unit, plus the seller uid.
				final ProductDetailBean productBean = new ProductDetailBean(0, Integer.MAX_VALUE, 
						bidBean.mId, 
						bidBean.mProductName, 
						0, 
						bidBean.mPic, 
						NumberUtils.toCommonPriceStyle(bidBean.mBidPrice, bidBean.mUnit).toString(),
						bidBean.mBidPrice, bidBean.mUnit, bidBean.mUID);
				
				// Same dialog as the buy button except for the mode argument, 2 here and 1 there.
				final BuyDialog dialog = new BuyDialog(getMainActivity(), true, productBean, userBean, 2, addCartCallback);
				dialog.show();
			}
			
		}
	};
	
	private final View.OnClickListener buyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			if(bidBean != null){
				final ProductDetailBean productBean = new ProductDetailBean(0, Integer.MAX_VALUE, 
						bidBean.mId, 
						bidBean.mProductName, 
						0, 
						bidBean.mPic, 
						NumberUtils.toCommonPriceStyle(bidBean.mBidPrice, bidBean.mUnit).toString(),
						bidBean.mBidPrice, bidBean.mUnit, bidBean.mUID);
				final BuyDialog dialog = new BuyDialog(getMainActivity(), true, productBean, userBean, 1, addCartCallback);
				dialog.show();
				
			}
		}
	};	
	
	public void initViews() {

		// 初始化整个竞标view
		wrapperLayout.setVisibility(View.GONE);

		//标题背景颜色的蒙版
		titleLayout.getBackground().mutate().setAlpha(minAlpha);
		
		scrollView.setOnScrollChangedListener(new OnScrollChangedListener() {

			// Screen width and ratio are fixed once, when the listener is created.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;

			// Scroll distance that maps to a 255 alpha step; for example, with a 1080-pixel width
			// ratio is 642.4, so t=321 gives 35+127=162, and from about t=555 the alpha is capped
			// at 255.
			float ratio = (screenWidth*345f)/580f;

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				final float scrollTop = t;
				int alpha = Math.min(255, minAlpha +(int)(scrollTop/ratio*255));
				// If t is negative while scrolling up, the computed alpha falls below minAlpha, so
				// it is clamped back to minAlpha.
				if(t - oldt < 0 && alpha <= minAlpha){
					alpha = minAlpha ;
				}
				//设置标题背景颜色的蒙版效果
				titleLayout.getBackground().mutate().setAlpha(alpha);
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// profileClickListener is a field initializer, so it already exists when onCreate calls
		// initViews.
		userLayout.setOnClickListener(profileClickListener);
		shopCartLayout.setOnClickListener(shopCartClickListener);
		addCarButton.setOnClickListener(addCarClickListener);
		buyButton.setOnClickListener(buyClickListener);
		buyButton.setText(R.string.text_immediately_go_buy);
		saleServiceLayout.setOnClickListener(saleServiceClickListener);
	}


	/**
	 * 加载竞标详情
	 */
	public void loadBidDetail() {

		getActivityHelper().showProgressDialog(R.string.text_loading);
		
		final JsonCallback callback = new JsonCallback() {

			public void onResponse(final JSONObject jsonData, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();
				// Missing keys fall back to empty objects, so the beans are still built from a
				// response without Result or data.
				final JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject dataObject = JSONUtils.getJSONObject(resultObject, "data", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject userObject = JSONUtils.getJSONObject(dataObject, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
				userBean = new UserAdapterBean(context, userObject, false);
				// Company authentication is true whenever machAuth exists and is not JSON null,
				// whatever its value.
				userBean.mIsCompanyAuth = !userObject.isNull("machAuth");
				bidBean = new BidAdapterBean(context, dataObject, -1);
				// Posting the callback itself makes its run() update the views after both beans
				// are assigned.
				mHandler.post(this);
			}
			
			@Override
			public void onError(final Exception e) {
				wrapperLayout.setVisibility(View.GONE);
				// 错误处理
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(final Object result, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// Delegates to onResponse, so the result must be a JSONObject or the cast throws.
				onResponse((JSONObject) result, responseInfo);
			}

			@Override
			public void run() {
				wrapperLayout.setVisibility(View.VISIBLE);
				loadImageGallery();
				fillBidInfo();
			}
		};
		// The bid id comes from onCreate; the callback handles both success and error.
		getAppService().getBidDetail(bidId, callback);
	}

	/**
	 * 填充竞标信息
	 */
	public void fillBidInfo() {
		// Dereferences bidBean straight away; the only caller is the callback's run(), which
		// executes after bidBean is assigned.
		productNameText.setText(bidBean.mProductName);					
		unitPriceText.setText(NumberUtils.toCommonPriceStyle(bidBean.mBidPrice,bidBean.mUnit));	
		cityText.setText(bidBean.mCity);
		// A null or empty brand is shown as the "brand unlimited" text.
		if(StringUtils.isEmpty(bidBean.mBrand)){
			brandText.setText(getString(R.string.text_brand_unlimited));
		}else{
			brandText.setText(bidBean.mBrand);
		}
		descText.setText(bidBean.mDescription);
		
		if (userBean == null){
			userInfoLayout.removeAllViews();
			userLayout.setVisibility(View.GONE);	
		}else{
			
			userLayout.setVisibility(View.VISIBLE);
			//复用用户信息模板代码
			final IdentityTypeViewHelper identityTypeViewHelper = new IdentityTypeViewHelper(this, null);
			identityTypeViewHelper.activityHelper = getActivityHelper().viewHelper;
			identityTypeViewHelper.chatHelper = getJMessageChatActivityHelper().sendMessageClickListener;
			identityTypeViewHelper.fileHelper = getActivityHelper().fileHelper;
			identityTypeViewHelper.userHelper = getActivityHelper().userHelper;
			final IdentityTypeViewHelper.CardViewHolder cardViewHolder = identityTypeViewHelper.new CardViewHolder();
			final View cardView = identityTypeViewHelper.createView(getLayoutInflater(), cardViewHolder, R.layout.item_user);
			cardViewHolder.bind(userBean);
			userInfoLayout.addView(cardView);
			//bid的拓展属性
			if( bidBean != null){
				// Bid attributes for the chat; if a put throws, the error is only logged and the
				// fields added so far are kept.
				final JSONObject tempJson = new JSONObject();
				try {
					tempJson.put("bidPurchaseId", bidBean.mPurchaseId);
					tempJson.put("bidId", bidBean.mId); 
					tempJson.put("bidProductId", bidBean.mProductId);
					tempJson.put("bidUId", bidBean.mUID);
					tempJson.put("bidProductName", bidBean.mProductName);
					tempJson.put("bidProductPrice", bidBean.mBidPrice);
					tempJson.put("bidSupporUnit", bidBean.mUnit);
					tempJson.put("bidSalesArea", bidBean.mCity);
					// Only the first picture URL is included, and only when the list is non-empty.
					if(bidBean.mPicList!=null&&!bidBean.mPicList.isEmpty()){
						tempJson.put("bidProductImageUrl", bidBean.mPicList.get(0));
					}
					tempJson.put("bidSupportType", bidBean.mSupportType);
				} catch (Exception e1) {
					LogUtils.printStackTrace(e1);
				}
				// A purchase id of -1 or 0 leaves both views without the bid JSON tag, so the chat
				// starts with no bid attached.
				if(bidBean.mPurchaseId == -1 ||bidBean.mPurchaseId == 0){
					//不绑定竞标数据
				}else{
					sendMessageButton.setTag(R.id.tag_json_4, tempJson.toString());
					cardViewHolder.bidView.setTag(R.id.tag_json_4, tempJson.toString());
				}
				
			}
		}
		
		// The uid and name tags live on the button itself because the chat helper's listener
		// receives this view in onClick.
		sendMessageButton.setTag(R.id.tag_user_uid, ((UserAdapterBean)userBean).mUid);
		sendMessageButton.setTag(R.id.tag_uname, userBean.mChineseName);
		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The event name depends only on whether the page was opened from a message.
				if (isMessageSource) {
					AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_SendMessage_v170", "消息_新报价_采购报价_报价详情_发消息");
				}else{
					AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_SendMessage_v170", "买_我的采购列表_采购报价_报价详情_发消息");
				}
				getJMessageChatActivityHelper().sendMessageClickListener.onClick(v);
			}
		});
		
		// The phone number travels as the view tag, and dialClickListener reads it back.
		dialButton.setTag(userBean.mPhone);
		dialButton.setOnClickListener(dialClickListener);
	}

	/**
	 * Bound through the xUtils OnClick annotation rather than a setOnClickListener call.
	 */
	@OnClick(R.id.layout_message_centre_view)
	public void clickMessageCentreView(View view) {
	    AnalyticsTracker.onEvent(getMainActivity(),
	            "ProductList_ProductDetail_MessageCenterClick_V180", "浏览商品_商品详情_点击右上角消息中心");
	    startActivity(new Intent(this, ChatListActivity.class));
	}
	
	/**
	 * 打电话
	 */
	View.OnClickListener dialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// A null or empty number shows a toast; otherwise ACTION_DIAL opens the dialer with
			// the number filled in and places no call itself.
			final String tag = (String) v.getTag();
			if(StringUtils.isEmpty(tag)){
				String text=getResources().getString(R.string.text_my_bid_detail_info6);
				Toast.makeText(getMainActivity(), text, Toast.LENGTH_SHORT).show();
			}else{
				startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tag)));
				//打电话事件统计
				if(isMessageSource){
					AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_Call_v170", "消息_新报价_采购报价_报价详情_打电话");
				}else{
					AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_Call_v170", "买_我的采购列表_采购报价_报价详情_打电话");
				}
			}
		}
	};

	/**
	 * 卖家个人资料
	 */
	View.OnClickListener profileClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Opens the seller's profile with extra_uid and request code 198; onActivityResult
			// only defers to the superclass.
			if (userBean != null) {
				final Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
				intent.putExtra("extra_uid", ((UserAdapterBean)userBean).mUid);
				startActivityForResult(intent, 198);
				if(isMessageSource){
					AnalyticsTracker.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_SellerProfile_v170", "消息_新报价_采购报价_报价详情_卖家个人资料");
				}else{
					AnalyticsTracker.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_SellerProfile_v170", "买_我的采购列表_采购报价_报价详情_卖家个人资料");
				}
			
			}
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, so it is in place when the base class runs and
		// before initViews uses the injected views.
		super.setContentView(R.layout.bid_detail);
		super.onCreate(arg0);
		context = this;

		// 获取竞标id
		final Intent intent = getIntent();
		// An id of 0 means the extra is missing; finish() only schedules closing, so initViews and
		// loadBidDetail still run in this call.
		bidId = intent.getIntExtra("extra_bid_id", 0);
		isMessageSource = getIntent().getBooleanExtra("extra_booleanPath", false);
		if (bidId == 0) {
			finish();
		}
		// Decoded and cropped once per creation for use as the cart animation fallback.
		productBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cpp_bg2);
		productBitmap = BitmapUtils.centerSquareScaleBitmap(productBitmap, 100);
		// 初始化界面
		initViews();

		// 加载竞标详情
		loadBidDetail();
	}
	
	/**
	 * 接收消息更新未读数量的广播{@linkplain UnreadMessageCountEvent}
	 */
	public void onEventMainThread(final UnreadMessageCountEvent broadcast) {
	    // Null events are ignored; any non-null event triggers a full re-read of the count.
	    if(broadcast != null)
	        updateMessageCount();
	}

	/**
	 * 更新消息中心未读消息数量
	 */
	public void updateMessageCount() {
	    final int num = getMessageCentre().getUnreadMessageCount();
        // The text is formatted by DialogClickListeners.formatCount, and the badge is hidden when
        // the count is zero.
        messageNumberPointer.setText(DialogClickListeners.formatCount(num));
        messageNumberPointer.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here picks up changes made in the cart or chat screens while this page was in
		// the background.
		updateShopCartCount();
		updateMessageCount();
	}

	public void updateShopCartCount() {
		final int count = ShoppingCartManager.getCartCount();
		shopCartNumberText.setText(String.valueOf(count));
		shopCartNumberText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 上方画廊
	 */
	void loadImageGallery() {
		if (bidBean != null) {
			// The URLs are copied so the padding does not touch bidBean; an empty list gets one ""
			// entry, so the gallery always receives at least one URL.
			final ArrayList<String> picUrls = new ArrayList<String>(bidBean.mPicList);
			if (picUrls.isEmpty()) {
				picUrls.add("");
			}

			final ImageGalleryViewPagerLayout imageLayout;
			// A reload reuses the gallery already added instead of stacking a second one.
			if (galleryLayout.getChildCount() > 0) {
				imageLayout = (ImageGalleryViewPagerLayout) galleryLayout.getChildAt(0);
			} else {
				imageLayout = new ImageGalleryViewPagerLayout(this).init(this);
				galleryLayout.addView(imageLayout);
			}
			imageLayout.setImageUrls(picUrls);
			if(!picUrls.isEmpty()){
				// Fetches the first URL's bytes off the main thread and caches them as
				// temp_bid_image.jpg, which the add-to-cart animation later prefers over the
				// fallback image.
				getAppService().runOnBackstageThread(new Runnable() {
					@Override
					public void run() {
						final byte[] data = IOUtils.getByteArrayData(picUrls.get(0));
						imageCached = getAppService().putCache("temp_bid_image.jpg", data);
					}
				});
			}
		}
	}
}
