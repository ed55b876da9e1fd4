/*
 * Lets the user choose where and for how long to pin a published timeline entry, shows the price,
 * and starts payment. onCreate reads the entry id and the allowed scopes, then loadPositions fills
 * allPositions and industryPositions from two requests made one after the other. Each successful
 * load posts run, which rebuilds three cascading tag rows: scope, then position, then duration.
 * Each choice drives the next row through the three listeners and leaves selectedPosition and
 * selectedPayment set. The apply button hands these to a PayTask, and later activity results and
 * WeChat pay events are forwarded to that task.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.event.DynamicPublishEvent;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.dialog.PayTask;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.event.PayEvent;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置动态信息置顶位置
 * 
 */
public class TopTimelineSelectActivity extends AbstractBaseActivity implements Runnable {
	private View networkErrorView;
	/**
	 * Scopes the caller allows, read from intent extras. If both are false the activity finishes
	 * in onCreate; otherwise run builds one scope tag for each true flag.
	 */
	private boolean canTopSelf, canTopAll;
	private int newsId;
	/**
	 * Passed through unchanged to the PayTask.
	 */
	private DynamicPublishEvent signatureEvent;

	/**
	 * Current choices from the position and duration rows. selectedPayment stays null until a
	 * duration is chosen, and whenever it is non-null selectedPosition was set first by
	 * positionListener, which applyBuyClick relies on.
	 */
	private TopPosition selectedPosition;
	private TopPosition.TopPayment selectedPayment;

	/**
	 * Kept so later activity results and pay events can reach the payment in progress; null until
	 * the first apply.
	 */
	private PayTask payTask;

	@ViewInject(R.id.text1)
	private TextView industryLabel;
	@ViewInject(R.id.text2)
	private TextView positionLabel;
	@ViewInject(R.id.text3)
	private TextView timeLabel;
	@ViewInject(R.id.tagview1)
	private TagView industryTagView;
	@ViewInject(R.id.tagview2)
	private TagView positionTagView;
	@ViewInject(R.id.tagview3)
	private TagView timeTagView;
	@ViewInject(R.id.loading_bar)
	private ProgressBar loadingBar;
	@ViewInject(R.id.empty_layout)
	private ViewGroup emptyLayout;
	@ViewInject(R.id.text_price)
	private TextView priceText;
	@ViewInject(R.id.text_origin_price)
	private TextView originPriceText;

	@OnClick(R.id.apply_btn)
	public void applyBuyClick(View btn) {
		// Null when nothing is chosen yet, or when the chosen position has no payment options.
		if (selectedPayment == null) {
			getActivityHelper().showToast("请先选择置顶位置和置顶时间");
		} else {
			// All-industry pinning passes an empty industry code; otherwise the current user's
			// personIUCode is sent.
			payTask = new PayTask(this, //
					newsId, (allIndustry ? "" : getCurrentUser().personIUCode), //
					selectedPosition, selectedPayment)//
					.setPublishedEvent(signatureEvent);
			payTask.startPay();
		}
	}

	@OnClick(R.id.label_license_link)
	public void licenseClick(View v) {
		Intent intent = new Intent(this, WebContentActivity.class);
		intent.putExtra("extra_url", ServerConfig.baseUrl + "/assets/rmt/topNewsAgreement.jsp\n");
		startActivity(intent);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is forwarded once a pay task exists.
		if (payTask != null) {
			payTask.onActivityResult(data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_top_timeline_select);
		super.onCreate(savedInstanceState);

		signatureEvent = (DynamicPublishEvent) this.getIntent().getSerializableExtra("extra_busSignaturePublishedEvent");
		// Missing extras default to 0 for the id and false for both flags.
		newsId = getIntent().getIntExtra("extra_intNewsId", 0);
		canTopAll = getIntent().getBooleanExtra("extra_booleanCanTopAll", false);
		canTopSelf = getIntent().getBooleanExtra("extra_booleanCanTopMyPersonIuCode", false);
		// With neither scope allowed there is nothing to offer, so the screen closes before any
		// view setup or loading.
		if (!canTopAll && !canTopSelf) {
			this.finish();
			return;
		}

		// The original price is drawn struck through next to the amount due.
		originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		getNavigationBarHelper().titleView.setText(R.string.text_timline_top);
		getNavigationBarHelper().showLeftButton();

		getNavigationBarHelper().setRightButton(getString(R.string.text_timeline_top_record), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getMainActivity(), MyTimelineTopRecordListActivity.class));
			}
		});

		// 强制将左右按钮布局大小固定
		ViewGroup.LayoutParams layoutParams = getNavigationBarHelper().leftButton.getLayoutParams();
		layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88,
				getResources().getDisplayMetrics());
		getNavigationBarHelper().leftButton.setLayoutParams(layoutParams);
		layoutParams = getNavigationBarHelper().rightButton.getLayoutParams();
		layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, getResources()
				.getDisplayMetrics());
		getNavigationBarHelper().rightButton.setLayoutParams(layoutParams);

		loadPositions();
	}

	public void onEventMainThread(ActionEvent event) {
		// Reacts only to an action-14 event that this activity sent with no target. It re-posts
		// the event with getPACN() as target and the same data, then closes the screen.
		if (event != null && event.action == 14 && event.sender == this && event.target == null) {
			EventBus.getDefault().post(new ActionEvent(14, this, getPACN(), event.data));
			finish();
		}
	}

	public void onEventMainThread(PayEvent event) {
		// Pay events are ignored until a pay task exists.
		if (event == null || event.resp == null || payTask == null) {
			return;
		}
		// Only WeChat responses whose prepayId matches mWxPrepayId are handled. In the WeChat SDK
		// errCode 0 means success, -2 user cancel and -3 a send failure; these map to results 0, 2
		// and 1 for the pay task, and any other code is dropped.
		if (event.resp instanceof PayResp && mWxPrepayId != null
				&& mWxPrepayId.equals(((PayResp) event.resp).prepayId)) {
			switch (event.resp.errCode) {
			case -3:
				payTask.onPayResult(1);
				break;
			case -2:
				payTask.onPayResult(2);
				break;
			case 0:
				payTask.onPayResult(0);
				break;
			}
		}
	}

	/************** 获取置顶资源列表 开始 ****************/
	public final ArrayList<TopPosition> allPositions = new ArrayList<TopPosition>();
	/**
	 * Both lists are filtered to pinnable positions; industryListener picks one of them according
	 * to the chosen scope tag.
	 */
	public final ArrayList<TopPosition> industryPositions = new ArrayList<TopPosition>();

	/**
	 * Shows the loading bar, then makes two requests in sequence with one callback. The first uses
	 * an empty industry code and fills allPositions; the second, started from onComplete, uses the
	 * user's personIUCode and fills industryPositions.
	 */
	private void loadPositions() {
		emptyLayout.removeAllViews();
		emptyLayout.addView(loadingBar);
		emptyLayout.setVisibility(View.VISIBLE);
		getAppService().getTimelineTopPositions("", new JsonCallback() {
			// Once set, onComplete neither starts the second request nor posts run, so the error
			// view stays up.
			boolean hasError = false;
			// 第一次请求全行业选项，之后请求用户所在行业选项
			boolean first = true;

			@Override
			public void onError(Exception error) {
				mHandler.post(networkErrorRunnable);
				getActivityHelper().showException(error);
				hasError = true;
			}

			public void onResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// Each success replaces the matching list and posts run. run therefore first
				// renders with only allPositions filled, again after the second response, and once
				// more from onComplete. Each time it redraws every row from scratch.
				if (response.isSuccess()) {
					if (first) {
						allPositions.clear();
						allPositions.addAll(TopPosition.parseList(response.resultArray, true));
					} else {
						industryPositions.clear();
						industryPositions.addAll(TopPosition.parseList(response.resultArray, true));
					}
					mHandler.post(TopTimelineSelectActivity.this);
				} else {
					getActivityHelper().showResponseError(response, R.string.text_load_failure);
					mHandler.post(networkErrorRunnable);
					hasError = true;
				}

			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				onResponse((ApiResponse) result, responseInfo);
			}

			// The error view is inflated once and reused. Tapping it calls loadPositions again,
			// which builds a fresh callback and refetches both lists from the first phase.
			final Runnable networkErrorRunnable = new Runnable() {
				@Override
				public void run() {
					if (networkErrorView == null) {
						networkErrorView = getLayoutInflater().inflate(R.layout.listview_empty_network_error,
								emptyLayout, false);
						networkErrorView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadPositions();
							}
						});
					}
					emptyLayout.removeAllViews();
					emptyLayout.addView(networkErrorView);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			};

			@Override
			public void onComplete() {
				if (!hasError) {
					if (first) {
						// Moves to the second phase and reuses this same callback, so hasError and
						// the lists carry over.
						first = !first;
						getAppService().getTimelineTopPositions(getCurrentUser().personIUCode, this);
					} else {
						mHandler.post(TopTimelineSelectActivity.this);
					}
				}
			}

		});
	}

	/************** 获取置顶资源列表 结束 ****************/

	/************** 设置置顶选项 开始 ****************/
	private boolean allIndustry = false;
	/**
	 * Clears the price and any chosen duration and hides the lower rows. The list is chosen by
	 * comparing the tag text with the all-industry label; any other text means the user's own
	 * industry.
	 */
	private TagView.TagItemClickListener industryListener = new TagView.TagItemClickListener() {

		@Override
		public void onTagItemClick(String itemText, int position) {
			priceText.setText("");
			originPriceText.setText("");
			selectedPayment = null;
			positionLabel.setVisibility(View.INVISIBLE);
			timeLabel.setVisibility(View.INVISIBLE);
			positionTagView.setVisibility(View.GONE);
			timeTagView.setVisibility(View.GONE);

			ArrayList<TopPosition> datas;
			if (itemText.equals(getString(R.string.text_all_industry_2))) {
				// 获取全行业的置顶选项列表
				datas = allPositions;
				// Also decides whether applyBuyClick sends an industry code.
				allIndustry = true;
			} else {
				datas = industryPositions;
				allIndustry = false;
			}

			// An empty list leaves the position and duration rows hidden and selectedPayment null.
			if (!datas.isEmpty()) {
				positionLabel.setVisibility(View.VISIBLE);
				positionTagView.setVisibility(View.VISIBLE);

				// industryIndex keeps the last chosen position across scope switches and is
				// clamped into the new list. For example, index 3 with a two-entry list becomes 1.
				if (industryIndex < 0) {
					industryIndex = 0;
				}
				if (industryIndex >= datas.size()) {
					industryIndex = datas.size() - 1;
				}

				positionTagView.setCharSequenceDataArrayAndOnTagItemClickListener(datas, industryIndex,
						positionListener);
				// Calling positionListener directly selects that position as if it were tapped,
				// which cascades down to the duration row.
				positionListener.onTagItemClick(datas.get(industryIndex).toString(), industryIndex);
			}
		}
	};

	/**
	 * industryIndex holds the last position tag chosen and positionIndex the last duration tag
	 * chosen. Both survive rebuilds, so the same choices are reselected when they still exist.
	 */
	private int industryIndex = 0, positionIndex = 0;
	private TagView.TagItemClickListener positionListener = new TagView.TagItemClickListener() {

		@Override
		public void onTagItemClick(String itemText, int position) {
			industryIndex = position;
			priceText.setText("");
			originPriceText.setText("");
			selectedPayment = null;
			if (allIndustry) {
				selectedPosition = allPositions.get(position);
			} else {
				selectedPosition = industryPositions.get(position);
			}

			ArrayList<TopPosition.TopPayment> datas = selectedPosition.paymentOptions;
			// A position without payment options keeps the duration row hidden and selectedPayment
			// null, so apply shows the toast.
			if (!datas.isEmpty()) {
				timeLabel.setVisibility(View.VISIBLE);
				timeTagView.setVisibility(View.VISIBLE);

				if (positionIndex < 0) {
					positionIndex = 0;
				}
				// Clamped the same way as industryIndex; for example, 2 with a single option
				// becomes 0.
				if (positionIndex >= datas.size()) {
					positionIndex = datas.size() - 1;
				}

				timeTagView.setCharSequenceDataArrayAndOnTagItemClickListener(datas, positionIndex,
						paymentListener);
				// Selects the remembered duration directly, so a price appears as soon as a
				// position with options is chosen.
				paymentListener.onTagItemClick(datas.get(positionIndex).toString(), positionIndex);
			}
		}
	};

	private TagView.TagItemClickListener paymentListener = new TagView.TagItemClickListener() {

		@Override
		public void onTagItemClick(String itemText, int position) {
			positionIndex = position;
			// Depends on positionListener having already set selectedPosition.
			selectedPayment = selectedPosition.paymentOptions.get(position);

			// 显示优惠价格
			SpannableString hintSpannableString = new SpannableString("需支付： "
					+ NumberUtils.toCommonPriceStyle(selectedPayment.paymentDiscount, ""));
			ForegroundColorSpan hintSpan = new ForegroundColorSpan(Color.parseColor("#FF6600"));
			// The colour span starts at index 4, after the first four characters of the label, and
			// runs to the end, covering the price.
			hintSpannableString.setSpan(hintSpan, 4, hintSpannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceText.setText(hintSpannableString);

			// 显示原价
			if (selectedPayment.payment <= 0) {
				originPriceText.setText("");
			} else {
				originPriceText.setText(NumberUtils.toThousandSymbolString(selectedPayment.payment));
			}
		}
	};

	/**
	 * Implements CharSequence by delegating to its trimmed label, so TagView can take the list
	 * directly as display items. toString returns the same text, which the listeners receive as
	 * item text.
	 */
	public static final class TopPosition implements CharSequence {
		public int position;
		public String positionText;
		public boolean canTop;
		public final ArrayList<TopPayment> paymentOptions = new ArrayList<TopPosition.TopPayment>();

		public TopPosition(JSONObject json) {
			// Only a canTop value of 1 counts as pinnable. Missing fields give position 0, false
			// and an empty label.
			canTop = JSONUtils.getInt(json, "canTop", 0) == 1;
			position = JSONUtils.getInt(json, "position", 0);
			positionText = JSONUtils.getString(json, "text", "").trim();

			JSONArray payments = JSONUtils.getJSONArray(json, "paymentList", null);
			// Empty or non-object entries in paymentList are skipped, so paymentOptions holds only
			// parsed options.
			if (JSONUtils.isNotEmpty(payments)) {
				for (int i = 0, size = payments.length(); i < size; i++) {
					JSONObject paymentJson = payments.optJSONObject(i);
					if (JSONUtils.isNotEmpty(paymentJson)) {
						paymentOptions.add(new TopPayment(paymentJson));
					}
				}
			}
		}

		/**
		 * A null or empty array yields an empty list, and with mustBeTop true, positions whose
		 * canTop is false are dropped. Both callers here pass true.
		 */
		public static final ArrayList<TopPosition> parseList(JSONArray positionsArray, boolean mustBeTop) {
			ArrayList<TopPosition> positions = new ArrayList<TopPosition>();

			if (JSONUtils.isNotEmpty(positionsArray)) {
				for (int i = 0, size = positionsArray.length(); i < size; i++) {
					JSONObject positionJson = positionsArray.optJSONObject(i);
					if (JSONUtils.isNotEmpty(positionJson)) {
						TopPosition position = new TopPosition(positionJson);
						if (mustBeTop) {
							if (position.canTop) {
								positions.add(position);
							}
						} else {
							positions.add(position);
						}
					}
				}
			}

			return positions;
		}

		@Override
		public char charAt(int index) {
			return positionText.charAt(index);
		}

		@Override
		public int length() {
			return positionText.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return positionText.substring(start, end);
		}

		@Override
		public String toString() {
			return positionText;
		}

		/**
		 * One duration option: paymentDiscount is what the user pays and payment is the original
		 * price shown struck through. Missing numbers default to 0.
		 */
		public static final class TopPayment implements CharSequence {
			public int hour;
			public double paymentDiscount;
			public double payment;
			public String optionText;

			public TopPayment(JSONObject json) {
				hour = JSONUtils.getInt(json, "hour", 0);
				paymentDiscount = JSONUtils.getDouble(json, "paymentDiscount", 0.0);
				payment = JSONUtils.getDouble(json, "payment", 0.0);
				optionText = JSONUtils.getString(json, "text", "").trim();
			}

			@Override
			public char charAt(int index) {
				return optionText.charAt(index);
			}

			@Override
			public int length() {
				return optionText.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return optionText.substring(start, end);
			}

			@Override
			public String toString() {
				return optionText;
			}
		}
	}

	@Override
	public void run() {
		emptyLayout.setVisibility(View.GONE);
		priceText.setText("");
		originPriceText.setText("");
		industryLabel.setVisibility(View.INVISIBLE);
		positionLabel.setVisibility(View.INVISIBLE);
		timeLabel.setVisibility(View.INVISIBLE);
		industryTagView.setVisibility(View.GONE);
		positionTagView.setVisibility(View.GONE);
		timeTagView.setVisibility(View.GONE);

		ArrayList<CharSequence> tabs = new ArrayList<CharSequence>();
		if (canTopSelf) {
			IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
			if (industryUniteCode != null) {
				tabs.add(industryUniteCode.name);
			} else {
				tabs.add(getString(R.string.text_me_activity_company_info3));
			}
		}
		if (canTopAll) {
			tabs.add(getString(R.string.text_all_industry_2));
		}
		
		if (!tabs.isEmpty()) {
			industryLabel.setVisibility(View.VISIBLE);
			industryTagView.setVisibility(View.VISIBLE);

			// 显示企业行业
			String tabTag = (String) tabs.get(0);
			industryTagView
					.setCharSequenceDataArrayAndOnTagItemClickListener(tabs, 0, industryListener);
			industryListener.onTagItemClick(tabTag, 0);
		}
	}
	/************** 设置置顶选项 结束 ****************/
}
