/*
 * Shows the screen for becoming a premium member: the content starts hidden, and price tiers plus
 * service descriptions are fetched whenever either cached list is empty. onResume starts the
 * request through getVipPriceInfo with dataCallback. dataCallback fills deadLinePrices and
 * serviceDescs, then posts showPayOptions to mHandler. showPayOptions inflates one tappable row
 * per tier, hides the loading spinner and fades the scroll view in. A single click listener serves
 * the invite button, the verification button and every price row; tapping a row opens
 * VipPayInfoActivity with that row's DeadLinePriceBean, and also closes this screen when the
 * launching intent asked for it.
 */
package com.quadavik.app.me.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quadavik.AddContacts2Activity;
import com.quadavik.R;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成为高级会员
 *
 */
public class VipInfoActivity extends AbstractBaseActivity {

	@ViewInject(R.id.scrollView)
	private View scrollView;

	
	@ViewInject(R.id.invite_button)
	private View inviteButton;
	
	@ViewInject(R.id.vauth_button)
	private View vauthButton;
	
	@ViewInject(R.id.pay_layout)
	private ViewGroup payLayout;
	
	@ViewInject(R.id.image_tips)
	private SimpleDraweeView imageTips;
	
	/**
	 * Read from the launching intent's extra_boolean_accuate_vip extra, defaulting to false; when
	 * true, tapping a price row also finishes this activity after the payment screen is opened.
	 */
	private boolean accurateVip;
	
	/**
	 * Price tiers in display order, longest first (12, 6, 3, 1 months), rebuilt on each response;
	 * only tiers the server sent as non-empty objects are present, so the list can hold fewer than
	 * four.
	 */
	private final ArrayList<DeadLinePriceBean> deadLinePrices = new ArrayList<DeadLinePriceBean>(4);
	
	/**
	 * Non-empty service description strings from the response, or five bundled strings when none
	 * arrive; onResume refetches while this list is empty.
	 */
	private final ArrayList<String> serviceDescs = new ArrayList<String>(7);
	
	/**
	 * Rebuilds the tier rows from deadLinePrices and reveals the content; dataCallback runs it
	 * through mHandler once the lists are filled.
	 */
	private final Runnable showPayOptions = new Runnable() {
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			LayoutInflater layoutInflater = getLayoutInflater();
			
			getActivityHelper().hideLoadingProgress();
			
			// Clearing first means a later response replaces the rows instead of appending a
			// second set.
			payLayout.removeAllViews();
			
			for (DeadLinePriceBean item : deadLinePrices) {
				if(item != null) {
					View itemView = layoutInflater.inflate(R.layout.item_vip_info_pay, null);
					
					View item_view = (View) itemView.findViewById(R.id.item);
					// The variable names and ids cross over: payView (id text_discount_pay) shows
					// the price actually charged, while discountPayView (id text_pay) shows the
					// struck-through pre-discount amount.
					TextView textView = (TextView) itemView.findViewById(R.id.text_label);
					TextView discountPayView = (TextView) itemView.findViewById(R.id.text_pay);
					TextView payView = (TextView) itemView.findViewById(R.id.text_discount_pay);
					
					
					// Twelve months has its own label; any other count is formatted into the
					// n-month string, so a month of 3 produces the 3-month label.
					if(item.month==12){
						textView.setText(R.string.text_me_user_12_month_vip_member);
					}else{
						textView.setText(getString(R.string.text_me_user_n_month_vip_member, String.valueOf(item.month)));
					}
					
					payView.setText("￥"+item.price+"元");
					
					// The struck-through amount is price plus discount, e.g. price 88 and discount
					// 12 give a crossed-out 100 beside the 88 actually charged.
					SpannableString spannableString = new SpannableString("￥"+(item.price+item.discount)+"元");
					spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(),
                							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					discountPayView.setText(spannableString);
					
					// Without a positive discount the crossed-out amount would not exceed the real
					// price, so it is hidden.
					if(item.discount<=0) {
						discountPayView.setVisibility(View.GONE);
					}
					
					// The bean rides on the clickable child; its id matches neither button, so
					// itemClickListener sends it to the default branch and reads the tier back
					// from tag_bean.
					item_view.setTag(R.id.tag_bean, item);
					item_view.setOnClickListener(itemClickListener);

					payLayout.addView(itemView);
				}
			}
			
			// The scroll view has been GONE since onCreate and appears only once rows exist.
			scrollView.setVisibility(View.VISIBLE);
			scrollView.startAnimation(AnimationUtils.loadAnimation(VipInfoActivity.this, android.R.anim.fade_in));
		}
		
	};
	
	/**
	 * Dispatches by view id: the invite and verification buttons open their own screens, and any
	 * other view is treated as a price row.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.invite_button:
				Intent intent = new Intent(getMainActivity(), AddContacts2Activity.class);
				startSlideUpActivity(intent);
				AnalyticsTracker.onEvent(getMainActivity(), "ClickInvitedToSendVIP", "点击邀请人脉送会员");
				AnalyticsTracker.onEvent(getMainActivity(), "Me_VIP_Apply_v1635", "我_高级会员_点击申请");
				break;
			case R.id.vauth_button:
				Intent intent1 = new Intent(getMainActivity(), UserAuthActivity.class);
				startActivity(intent1);
				break;
			default:
				// A view with no bean under tag_bean is ignored.
				DeadLinePriceBean tag = (DeadLinePriceBean) v.getTag(R.id.tag_bean);
				if(tag != null) {
					Intent intentPay = new Intent(VipInfoActivity.this, VipPayInfoActivity.class);
					intentPay.putExtra("extra_deadLinePricePayBean", tag);
					
					// Only 1, 3, 6 and 12 months log events and open the payment screen; for any
					// other month value nothing opens, but finish() below still runs when
					// accurateVip is set.
					switch (tag.month) {
					case 1:
						AnalyticsTracker.onEvent(getMainActivity(), "BuyOneMonth", "购买1个月会员");
                        AnalyticsTracker.onEvent(getMainActivity(), "Me_VIP_1Month_v1635", "我_高级会员_开通1个月会员");
                        startActivity(intentPay);
						break;
					case 3:
						AnalyticsTracker.onEvent(getMainActivity(), "BuyThreeMonth", "购买3个月会员");
                        AnalyticsTracker.onEvent(getMainActivity(), "Me_VIP_3Month_v1635", "我_高级会员_开通3个月会员");
                        startActivity(intentPay);
						break;
					case 6:
						AnalyticsTracker.onEvent(getMainActivity(), "BuySixMonth", "购买6个月会员");
                        AnalyticsTracker.onEvent(getMainActivity(), "Me_VIP_6Month_v1635", "我_高级会员_开通6个月会员");
                        startActivity(intentPay);
						break;
					case 12:
						AnalyticsTracker.onEvent(getMainActivity(), "BuyTwelveMonth", "购买12个月会员");
                        AnalyticsTracker.onEvent(getMainActivity(), "Me_VIP_12Moneth_v1635", "我_高级会员_开通12个月会员");
                        startActivity(intentPay);
						break;
					}
					
					// With the flag set, this screen closes behind the payment screen, so going
					// back skips it.
					if(accurateVip) {
						finish();
					}
				}
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Overrides the base class hook with 2, the same value VipPayInfoActivity returns.
	 */
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.bellatro.client.android.app.AbstractBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_vip_info);
		super.onCreate(savedInstanceState);
		// Injection runs after the content view is set, because the @ViewInject fields are looked
		// up in it; those fields are null until this call.
		ViewUtils.inject(this);
		
		this.scrollView.setVisibility(View.GONE);
		
		vauthButton.setOnClickListener(itemClickListener);
		
		inviteButton.setOnClickListener(itemClickListener);
		
		accurateVip = getIntent().getBooleanExtra("extra_boolean_accuate_vip", false);
		
		// The query parameter is today's date as yyyyMMdd, so the image address changes once a
		// day; the image is scaled to the screen width.
		FrescoUtils.loadImageScaledToWidth(imageTips, 
				"http://static.example/images/vip_member_level_detail_info.png?t=" + DateFormatter.format("yyyyMMdd", System.currentTimeMillis()),
				getResources().getDisplayMetrics().widthPixels);
		
		
		// Members don't see the invite button, and verified users (vAuth == 1) don't see the
		// verification button; either case hides the shared divider.
		if(getCurrentUser().isVipMember()) {
			findViewById(R.id.vauth_button_cut_line).setVisibility(View.GONE);
			inviteButton.setVisibility(View.GONE);
		}
		if(getCurrentUser().vAuth == 1) {//已经认证了，就不显示认证了
			findViewById(R.id.vauth_button_cut_line).setVisibility(View.GONE);
			vauthButton.setVisibility(View.GONE);
			
		}
		
		getNavigationBarHelper().titleTextView.setText(R.string.text_me_goto_vip_member);	
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.bellatro.client.android.app.AbstractBaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Because dataCallback always leaves serviceDescs non-empty, in practice only an empty
		// price list triggers a refetch, for example when no tier came back or no response has
		// arrived yet.
		if(deadLinePrices.isEmpty() || serviceDescs.isEmpty()) {
			getActivityHelper().showLoadingProgress();
			getAppService().getVipPriceInfo(dataCallback);
		}
	}
	
	/**
	 * Every lookup falls back to an empty object or array, so a missing Result, deadLinePrice or
	 * month key yields fewer tiers rather than an exception.
	 */
	private final ServiceCallback<JSONObject> dataCallback = new JsonCallback() {
		
		@Override
		public void onError(Exception e) {
			// Errors are routed to the activity helper's handler.
			getActivityHelper().handleException(e);
		}
		
		public void onResult(JSONObject rawData, ResponseInfo responseInfo) throws Exception {
			JSONObject data = JSONUtils.getJSONObject(rawData, "Result", JSONUtils.EMPTY_JSONOBJECT);
			
			// Both lists are cleared before refilling, so a repeated response doesn't duplicate
			// entries.
			deadLinePrices.clear();
			serviceDescs.clear();
			
			JSONObject deadLinePriceJson = JSONUtils.getJSONObject(data, "deadLinePrice", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject month1PriceJson = JSONUtils.getJSONObject(deadLinePriceJson, "1", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject month3PriceJson = JSONUtils.getJSONObject(deadLinePriceJson, "3", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject month6PriceJson = JSONUtils.getJSONObject(deadLinePriceJson, "6", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject month12PriceJson = JSONUtils.getJSONObject(deadLinePriceJson, "12", JSONUtils.EMPTY_JSONOBJECT);
			
			// Tiers are added longest-first, which fixes the on-screen order; a month whose object
			// is empty is skipped.
			if(JSONUtils.isNotEmpty(month12PriceJson)) {
				deadLinePrices.add(new DeadLinePriceBean(month12PriceJson));
			}
			if(JSONUtils.isNotEmpty(month6PriceJson)) {
				deadLinePrices.add(new DeadLinePriceBean(month6PriceJson));
			}
			if(JSONUtils.isNotEmpty(month3PriceJson)) {
				deadLinePrices.add(new DeadLinePriceBean(month3PriceJson));
			}
			if(JSONUtils.isNotEmpty(month1PriceJson)) {
				deadLinePrices.add(new DeadLinePriceBean(month1PriceJson));
			}
			
			
			JSONArray serviceDescJson = JSONUtils.getJSONArray(data, "serviceDesc", JSONUtils.EMPTY_JSONARRAY);
			if(JSONUtils.isNotEmpty(serviceDescJson)){
				for(int index = 0;index<serviceDescJson.length();index++){
					String serviceDesc=serviceDescJson.getString(index);
					// Blank entries in serviceDesc are dropped.
					if(StringUtils.isNotEmpty(serviceDesc)){
						serviceDescs.add(serviceDesc);
					}
				}
			}
			
			// With no usable descriptions from the server, five bundled strings are used instead.
			if(serviceDescs.isEmpty()) {
				serviceDescs.add(getString(R.string.text_vip1_page));
				serviceDescs.add(getString(R.string.text_vip2_page));
				serviceDescs.add(getString(R.string.text_vip3_page));
				serviceDescs.add(getString(R.string.text_vip4_page));
				serviceDescs.add(getString(R.string.text_vip5_page));
			}
			
			// The row building is posted to mHandler instead of touching views inside the
			// callback.
			mHandler.post(showPayOptions);
		}
		
		
		
		@Override
		public void onFinish(Object result, ResponseInfo responseInfo)
				throws Exception {
			// The raw result is cast to JSONObject and handled by onResult.
			onResult((JSONObject) result, responseInfo);
		}
		
	};
}
