/*
 * Shows one bid the current user sent on a purchase request, together with that request and its
 * buyer. onCreate reads the bid and purchase ids from the intent and hides the status-dependent
 * areas, then loadDetail asks the app service for the detail. The callback parses the response
 * into the buyer, purchase and bid beans and posts the binding work to mHandler. The bid's
 * mReviewStatus then decides what is shown: buyer identity, contact fields, the banner, the bottom
 * action bar and the edit button. Editing opens a product list for result 226, and an OK result
 * closes this page with OK as well.
 */
package com.quadavik.app.purchase.bid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.LookImageActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的报价详情页
 */
@Deprecated
public class MySendBidDetailActivity extends AbstractBaseActivity {

	/**
	 * Read from the "extra_purchaseId" extra, or -1 if it is absent. It is sent with the detail
	 * request, the edit intent, the card-exchange tags and the contact count call.
	 */
	int purchaseId;

	int bidId;

	/**
	 * buyer, purchase and bid stay null until parseResult runs, so every bind method and click
	 * lambda that reads them depends on the detail request having finished.
	 */
	UserAdapterBean buyer;

	PurchaseAdapterBean purchase;

	BidAdapterBean bid;

	// Top
	private View userItem;
	private SimpleDraweeView userIcon;
	private ImageView vipIcon, memberVipIcon;
	private TextView userName;
	private TextView cityIndustry;
	private TextView reason;
	private TextView time;
	private ImageView purchaseStateIcon;

	// Middle
	private TextView companyJob;
	private TextView purchaseName;
	private TextView count;
	private TextView budget;
	private TextView completeRegion;
	private TextView desc;
	private TextView productDemo;
	private TextView freight;
	private TextView peopleName;
	private TextView phone;
	private LinearLayout peopleLayout, phoneLayout;

	// Bottom
	private SimpleDraweeView productIcon;
	private TextView productName;
	private TextView productCityIndustry;
	private TextView productPrice;

	private LinearLayout bottomLayout;
	private Button telButton;
	private Button cardExchangeButton;
	private Button messageButton;

	private Button editBidButton;

	private LinearLayout topLayout;
	private ImageView topStateIcon;
	private TextView topStateText;

	private LinearLayout bottomProductLayout;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/**
	 * Reads the image URL that bindBidInfo stores under tag_bean, and passes the bid's whole
	 * picture list so the viewer can page through it. If no picture was tagged, a click does
	 * nothing, and any exception is logged instead of crashing the page.
	 */
	final View.OnClickListener imageClickListener = v -> {
        try {
            if (v.getTag(R.id.tag_bean) != null) {
                String imgUrl = (String) v.getTag(R.id.tag_bean);
                if (StringUtils.isNotEmpty(imgUrl)) {
                    Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
                    intent.putExtra("extra_imageUrl", imgUrl);
                    intent.putExtra("extra_imageUrlArray", bid.mPicList);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    };

	/**
	 * Stored as the card-exchange button's start callback, so the "sent" text appears as soon as
	 * the shared click listener begins its request.
	 */
	final Runnable setExchangedTextTask = () -> cardExchangeButton.setText(R.string.text_my_bid_detail_info7);

	/**
	 * Stored as the failure callback. It recomputes the label from isContactRequestSent, so the
	 * text goes back to "add to contact" unless the request was recorded.
	 */
	final Runnable updateContactTextTask = () -> {
		boolean isContacted = getCurrentUser().isContactRequestSent(buyer.mUid);
		if (isContacted) {
			cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
		} else {
			cardExchangeButton.setText(R.string.text_add_to_contact);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, and the navigation bar helper is only used
		// after super.onCreate returns. Keep this order when moving these lines.
		super.setContentView(R.layout.my_bid_send_detail);

		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleView.setText(R.string.text_my_bid_detail_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);

		// 接收报价Id和采购Id
		bidId = getIntent().getIntExtra("extra_bidId", -1);
		// Both ids default to -1, and loadDetail still sends the request with those values when
		// the extras are missing.
		purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);

		// 绑定控件
		initViews();

		// 载入数据
		loadDetail();
	}

	/**
	 * Every view must be bound here before loadDetail's posted work runs. The status-dependent
	 * areas start hidden so nothing shows before the data arrives.
	 */
	public void initViews() {
		// top
		userItem = findViewById(R.id.user_item);
		userIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
		vipIcon = (ImageView) findViewById(R.id.ic_vip);
		memberVipIcon = (ImageView) findViewById(R.id.ic_member_vip);
		userName = (TextView) findViewById(R.id.purchasing_detail_userName);
		cityIndustry = (TextView) findViewById(R.id.purchasing_detail_cityIndustry);
		reason = (TextView) findViewById(R.id.text_reason);
		time = (TextView) findViewById(R.id.purchasing_detail_time);
		purchaseStateIcon = (ImageView) findViewById(R.id.img_purchase_state);

		// middle
		companyJob = (TextView) findViewById(R.id.text_user_company_job);
		purchaseName = (TextView) findViewById(R.id.purchasing_detail_name);
		count = (TextView) findViewById(R.id.purchasing_detail_count);
		budget = (TextView) findViewById(R.id.purchasing_detail_budget);
		completeRegion = (TextView) findViewById(R.id.purchasing_detail_complete_region);
		desc = (TextView) findViewById(R.id.purchasing_detail_desc);
		peopleName = (TextView) findViewById(R.id.purchasing_detail_people_name);
		phone = (TextView) findViewById(R.id.purchasing_detail_phone);
		productDemo = (TextView) findViewById(R.id.purchasing_detail_product_demo);
		freight = (TextView) findViewById(R.id.purchasing_detail_freight);
		peopleLayout = (LinearLayout) findViewById(R.id.ln_people);
		phoneLayout = (LinearLayout) findViewById(R.id.ln_phone);

		// bottom
		productIcon = (SimpleDraweeView) findViewById(R.id.purchase_bid_product_icon);
		productName = (TextView) findViewById(R.id.purchase_bid_product_name);
		productCityIndustry = (TextView) findViewById(R.id.purchase_bid_product_city_ins);
		productPrice = (TextView) findViewById(R.id.purchase_bid_product_price);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		telButton = (Button) findViewById(R.id.button_bottom_tel);
		cardExchangeButton = (Button) findViewById(R.id.button_bottom_cardexchange);
		messageButton = (Button) findViewById(R.id.button_bottom_message);

		editBidButton = (Button) findViewById(R.id.bt_purchasing_detail_editor_bid);

		topLayout = (LinearLayout) findViewById(R.id.ln_top_layout);
		topStateIcon = (ImageView) findViewById(R.id.img_top_state);
		topStateText = (TextView) findViewById(R.id.tx_top_state);

		// 缩略图添加查看大图功能
		productIcon.setOnClickListener(imageClickListener);

		bottomProductLayout = (LinearLayout) findViewById(R.id.ln_bottom_product);

		// bindStatus repeats this reset before it decides which of these areas to show.
		bottomLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		purchaseStateIcon.setVisibility(View.GONE);
		editBidButton.setVisibility(View.GONE);
		companyJob.setVisibility(View.GONE);
	}

	/**
	 * Needs buyer to be set, so it runs only from the posted block in loadDetail. If the buyer is
	 * already a friend, the message button replaces the card-exchange button.
	 */
	public void bindActions() {
		// 判断是否显示短信按钮
		if (getCurrentUser().isFriend(buyer.mUid)) {
			cardExchangeButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.VISIBLE);
		} else {
			cardExchangeButton.setVisibility(View.VISIBLE);
			messageButton.setVisibility(View.GONE);
		}

		editBidButton.setOnClickListener(v -> {
            Intent intent = new Intent(getMainActivity(), MyProductsListActivity.class);
            intent.putExtra("extra_ispurchasing", true);
            intent.putExtra("extra_purchaseId", purchaseId);
            startActivityForResult(intent, 226);
        });

		// These tags carry the buyer's identity to the shared cardExchangeClickListener in the
		// activity helper. The account is left null and the notification flag is set to false.
		cardExchangeButton.setTag(R.id.tag_user_uid, buyer.mUid);
		cardExchangeButton.setTag(R.id.tag_user_serverid, buyer.mServerId);
		cardExchangeButton.setTag(R.id.tag_user_account, null);
		cardExchangeButton.setTag(R.id.tag_uname, buyer.mChineseName);
		cardExchangeButton.setTag(R.id.tag_notification, Boolean.FALSE);

		cardExchangeButton.setTag(R.id.tag_callback_start, setExchangedTextTask);
		cardExchangeButton.setTag(R.id.tag_callback_failure, updateContactTextTask);
		// 更新按钮上的文字
		boolean isContacted = getCurrentUser().isContactRequestSent(buyer.mUid);
		if (isContacted) {
			cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
		}
		/**
		 * 隶属于采购和报价Id
		 */
		cardExchangeButton.setTag(R.id.tag_purchase_id, purchaseId);
		// These tags tie the contact request to this purchase and bid, as well as to the buyer
		// tagged above.
		cardExchangeButton.setTag(R.id.tag_bid_id, bidId);

		cardExchangeButton.setOnClickListener(getActivityHelper().cardExchangeClickListener);

		// An empty buyer phone only shows a toast. Otherwise ACTION_DIAL opens the dialer with the
		// number filled in, and the contact count for this purchase and bid is reported with a
		// null callback.
		telButton.setOnClickListener(v -> {
            if (StringUtils.isEmpty(buyer.mPhone)) {
                Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
            } else {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + buyer.mPhone));
                startActivity(callIntent);
                // API调用报价联系次数
                getAppService().addBidContactCount(purchaseId, bidId, buyer != null ? buyer.mUid : -1L, null);
            }
        });

		// startChatClickListener reads these tags. tag_from identifies this screen as the source
		// of the chat.
		messageButton.setTag(R.id.tag_user_uid, buyer.mUid);
		messageButton.setTag(R.id.tag_uname, buyer.mChineseName);

		messageButton.setTag(R.id.tag_from, "mybiddetailactivity");

		messageButton.setOnClickListener(getJMessageChatActivityHelper().startChatClickListener);

	}

	/**
	 * Through the callback, onStart shows the loading dialog, onFinish casts the response to a
	 * JSONObject and handles it, and onError passes the exception to the activity helper. The
	 * response nests BidInfo, PurchaseInfo and BuyerInfo under Result.
	 */
	public void loadDetail() {

		JsonCallback cb = new JsonCallback() {

			final void parseResult(JSONObject response) throws JSONException {
				// A missing key falls back to EMPTY_JSONOBJECT, so the beans are built from empty
				// objects instead of failing on a null lookup.
				JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject jsonBid = JSONUtils.getJSONObject(result, "BidInfo", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject jsonPurchase = JSONUtils.getJSONObject(result, "PurchaseInfo", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject userOBJ = JSONUtils.getJSONObject(result, "BuyerInfo", JSONUtils.EMPTY_JSONOBJECT);

				buyer = new UserAdapterBean(getMainActivity(), userOBJ, false);
				purchase = new PurchaseAdapterBean(jsonPurchase, -1);
				bid = new BidAdapterBean(getMainActivity(), jsonBid, 1);
			}

			public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// The dialog is dismissed before parsing, so it is already closed even if
				// parseResult throws.
				getActivityHelper().dismissLoadingDialog();

				parseResult(response);
				// The binding work runs through mHandler after parsing. bindActions and the bind
				// methods come first, and bindStatus comes last because it resets and then sets
				// the visibility of areas the others fill in. Afterwards the notification for this
				// bid is cleared.
				mHandler.post(() -> {

                    // 绑定操作
                    bindActions();

                    // 绑定到界面上
                    bindUserInfo();
                    bindPurchaseInfo();
                    bindBidInfo();
                    bindStatus();

                    getMessageCentre().clearNotification(bidId, 0);// 清除通知红点
                });
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResponse((JSONObject) response, responseInfo);
			}

			@Override
			public void onStart() {
				getActivityHelper().showLoadingDialog(R.string.text_loading);
			}

		};

		getAppService().getMySendBidDetail(bidId, purchaseId, cb);

	}

	public void bindUserInfo() {
		// Only review status 1 reveals the buyer: avatar, badges, company and job, and a link to
		// the profile. Any other status shows only a generic company or personal buyer label,
		// chosen by mPurchaseType 0 or not 0.
		if (bid.mReviewStatus == 1) {
			FrescoUtils.setImageUrl(userIcon, AvatarUrls.getAvatarUrl(buyer.mUid, buyer.mAvatar));

			vipIcon.setVisibility(buyer.mVAuth == 1 ? View.VISIBLE : View.GONE);
			memberVipIcon.setVisibility(buyer.mMember > 0 ? View.VISIBLE : View.GONE);

			userName.setText(buyer.mChineseName);

			String companyJobString = getCurrentUser().formatCompanyJob(buyer.mCompany, buyer.mJob);
			// The row is made visible first and hidden again when the formatted company and job
			// string is empty.
			companyJob.setVisibility(View.VISIBLE);
			if (StringUtils.isNotEmpty(companyJobString)) {
				companyJob.setText(companyJobString);
			} else {
				companyJob.setVisibility(View.GONE);
			}

			userItem.setOnClickListener(v -> {
                Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                intent.putExtra("extra_uid", buyer.mUid);
                intent.putExtra("extra_serverid", buyer.mServerId);
                startActivity(intent);
            });
		} else {
			companyJob.setVisibility(View.GONE);
			vipIcon.setVisibility(View.GONE);
			memberVipIcon.setVisibility(View.GONE);
			userName.setText(purchase.mPurchaseType == 0 ? getString(R.string.text_company_purchase_user) : getString(R.string.text_person_purchase_user));
		}

		// City and industry, the end time and the response count are set for every review status.
		cityIndustry.setText(getCurrentUser().formatCityIndustry(buyer.mCity, buyer.mPersonIUCode));
		// mSoldOutTime is passed to Date, which reads it as epoch milliseconds.
		time.setText(getString(R.string.text_purchasing_detail_end_time, DateFormatter.formatDate(new Date(purchase.mSoldOutTime))));
		// If both counts are numeric they are added before the string is joined. For example, 3
		// bids and 2 suppliers give "5" followed by the resource text.
		reason.setText(purchase.mBidCount + purchase.mVSupplierCount + getString(R.string.text_my_purchasing_item_info1));

	}

	public void bindPurchaseInfo() {
		purchaseName.setText(purchase.mProductName);
		count.setText(NumberUtils.toString(purchase.mPurchaseCount) + purchase.mUnit);
		// The budget text is the "below" prefix, the price ceiling, "元/" and the unit. For
		// example, a ceiling of 50 with unit 件 gives the prefix followed by 50元/件.
		budget.setText(getString(R.string.text_my_bid_detail_below) + NumberUtils.toString(purchase.mPriceCeiling) + "元/" + purchase.mUnit);

		// The city is shown when present, and the province is used as the fallback.
		if (StringUtils.isEmpty(purchase.mCity)) {
			completeRegion.setText(purchase.mProvince);
		} else {
			completeRegion.setText(purchase.mCity);
		}

		desc.setText(purchase.mDescription);
		productDemo.setText(purchase.mSample == 1 ? getString(R.string.text_purchasing_detail_product_demo_on) : getString(R.string.text_purchasing_detail_product_demo_off));
		freight.setText(purchase.mNeedPostFee == 1 ? getString(R.string.text_purchasing_detail_product_freight_on) : getString(R.string.text_purchasing_detail_product_freight_off));

		// The contact and phone rows follow the same rule. With status 1, a value that is empty or
		// "0" hides its row. Any other status shows the placeholder text instead of the real
		// value.
		if (bid.mReviewStatus == 1) {
			// 联系人
			if (StringUtils.isNotEmpty(purchase.mContact) && !purchase.mContact.equals("0")) {
				peopleName.setText(purchase.mContact);
			} else {
				peopleLayout.setVisibility(View.GONE);
			}
		} else {
			peopleName.setText(getString(R.string.text_my_bid_detail_succe_look));
		}
		if (bid.mReviewStatus == 1) {
			if (StringUtils.isNotEmpty(purchase.mTel) && !purchase.mTel.equals("0")) {
				phone.setText(purchase.mTel);
			} else {
				phoneLayout.setVisibility(View.GONE);
			}
		} else {
			phone.setText(getString(R.string.text_my_bid_detail_succe_look));
		}
	}

	public void bindBidInfo() {

		// Only the first picture is used, both as the thumbnail and as the click tag. An empty
		// list leaves the icon unset and the click inert.
		if (bid.mPicList.size() > 0) {
			productIcon.setTag(R.id.tag_bean, bid.mPicList.get(0));
			FrescoUtils.setImageUrl(productIcon, bid.mPicList.get(0));
		}
		productName.setText(bid.mProductName);

		String productCityIndustryText = getCurrentUser().formatCityIndustry(bid.mProductArea, bid.mProductIUCode);
		// The row is hidden when the product area and industry format to an empty string.
		if (StringUtils.isEmpty(productCityIndustryText)) {
			productCityIndustry.setVisibility(View.GONE);
		} else {
			productCityIndustry.setText(productCityIndustryText);
		}

	}

	public void bindStatus() {
		// The reset makes the method depend only on the current data. Status values outside -2 to
		// 1 leave all four areas hidden.
		bottomLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		purchaseStateIcon.setVisibility(View.GONE);
		editBidButton.setVisibility(View.GONE);

		switch (bid.mReviewStatus) {
			case -2:
			case -1:
				// 显示审核未通过信息，如果采购没有结束，显示编辑报价按钮
				topLayout.setVisibility(View.VISIBLE);
				topStateIcon.setBackgroundResource(R.drawable.ic_no_blue);
				topStateText.setText(getString(R.string.text_my_bid_detail_faile));
				// For a rejected bid, the edit button appears only while mOfflineTime is not
				// positive.
				editBidButton.setVisibility(purchase.mOfflineTime > 0 ? View.GONE : View.VISIBLE);
				break;
			case 0:
				// 显示等待审核信息
				topLayout.setVisibility(View.VISIBLE);
				topStateIcon.setBackgroundResource(R.drawable.ic_wait_blue);
				topStateText.setText(getString(R.string.text_my_bid_detail_checking));
				break;
			case 1:
				bottomLayout.setVisibility(View.VISIBLE);
				break;
		}

		// A positive mOfflineTime replaces the rejected or pending banner with the "over" text for
		// any status other than 1. The state icon shows cancel when the bid and supplier counts
		// sum to 0 (for example 0 + 0), and complete otherwise (for example 2 + 1).
		if (purchase.mOfflineTime > 0) {
			// 显示报价结束
			if (bid.mReviewStatus != 1) {
				topLayout.setVisibility(View.VISIBLE);
				topStateIcon.setBackgroundResource(R.drawable.ic_wait_blue);
				topStateText.setText(getString(R.string.text_my_bid_detail_over));
			}

			purchaseStateIcon.setVisibility(View.VISIBLE);
			purchaseStateIcon.setBackgroundResource((purchase.mBidCount + purchase.mVSupplierCount) == 0 ? R.drawable.ic_purchase_cancel : R.drawable.ic_purchase_complete);
		}

	}

	@Override
	public Activity getMainActivity() {
		return this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 226 matches the request code of the edit button. Only an OK result is passed back to the
		// caller and closes this page. Any other result leaves the page open.
		if (requestCode == 226) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);

				finish();
			}
		}
	}

}
