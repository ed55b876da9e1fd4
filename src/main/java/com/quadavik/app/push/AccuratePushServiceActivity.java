/*
 * Runs the order screen for a paid push to matched users: it loads a paged user list with price,
 * balance and batch-size options, and lets the user pick channels (SMS, email or both), target
 * filters and how many of the top users to tick, while the running price is shown. Selection lives
 * in each UserAdapterBean's chosen flag, while mPushInfo carries the order (counts, content,
 * filters, ids) across the event handlers and dialogs. mLaunchDataCallback serves both list loads
 * and a balance-only refresh, told apart by isProductRefresh. submitOrder validates the order,
 * then either submits it directly when the balance covers the cost or hands mPushInfo to
 * AccuratePushPayDialog, and both paths end in onPaySuccess.
 */
package com.quadavik.app.push;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.dialog.AccuratePushPayDialog;
import com.bellatro.client.android.dialog.AccuratePushTipDialog;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.WxPayResultEvent;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精准推广服务：提交订单界面
 */
@NBSInstrumented
public class AccuratePushServiceActivity extends AbstractUserListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Receives the push time string from AccuratePushPayDialog once payment completes;
	 * submitOrder's implementation forwards it to onPaySuccess, the same handler the direct-submit
	 * path uses.
	 */
	public static interface PushTimeCallback {
		public void onPushTimeSet(String pushTimeString);
	}

	/**
	 * Starts at 100, matching the first-load default selection in updateChooseHint;
	 * showBatchChooseDialog looks this value up in mCountOptions to preselect the wheel.
	 */
	public int mChosenCount = 100; // 批量勾选dialog中所选择的数量
	public Boolean mIsFirstLoad;
	/**
	 * Price per user per channel, read only on first load; updatePriceViews and submitOrder double
	 * the charge when both SMS and email are enabled.
	 */
	public double mSinglePrice; // 单价
	public int mTotalCount; // 匹配到的用户总数
	/**
	 * Kept in cents: every use divides it by 100 or compares it against price times 100. A missing
	 * value, which parses as -1, is stored as 0.
	 */
	public int mBalance;
	public boolean mIsSubmitted = false;
	public int lastSmsChoice = -1;

	/**
	 * One-shot flag set by the ActionEvent handler so the next mLaunchDataCallback result only
	 * updates balance and prices instead of replacing the list; the callback clears it when
	 * consumed.
	 */
	boolean isProductRefresh = false;

	/**
	 * Parallel to mCountOptionLabels: index i of each refers to the same countArr entry, which is
	 * how the picker's selected index maps back to a number.
	 */
	public List<Integer> mCountOptions = new ArrayList<Integer>();
	ArrayList<String> mCountOptionLabels = new ArrayList<String>(); // 批量勾选dialog的选项名称
	CityPickerDialog mChooseDialog; // 批量勾选dialog

	public AccuratePushRequestInfo mPushInfo = new AccuratePushRequestInfo();

	private View mHeaderView;
	private View mListHeaderView;

	@ViewInject(R.id.sms_icon)
	ImageView mSmsIcon;
	@ViewInject(R.id.sms_desc)
	TextView mSmsDescText;
	@ViewInject(R.id.email_desc)
	TextView mEmailDescText;
	@ViewInject(R.id.sms_choose_icon)
	ImageView mSmsChooseIcon;
	@ViewInject(R.id.mail_icon)
	ImageView mMailIcon;
	@ViewInject(R.id.mail_choose_icon)
	ImageView mMailChooseIcon;
	@ViewInject(R.id.push_layout)
	RelativeLayout mPushLayout;
	@ViewInject(R.id.choose_count_and_allprice)
	TextView mChooseCountAndAllPrice;
	@ViewInject(R.id.blance_count_singleprice)
	TextView mBlanceCountSinglePrice;
	@ViewInject(R.id.product_purchase_tip)
	TextView mProductPurchaseTip;
	@ViewInject(R.id.product_purchase_tip_layout)
	RelativeLayout mProductPurchaseTipLayout;

	/**
	 * The sms_layout and mail_layout clicks never let both become false, so at least one channel
	 * is always on. Both being true means each user is billed twice.
	 */
	boolean mSmsEnabled = true, mEmailEnabled = true;

	private TextView mGoToInputText; // 推送内容，已填写还是未填写
	private TextView mBatchChooseText; // 批量勾选提示
	private TextView mIndustryCityTipText;
	private TextView mBatchMatchCountText; // 匹配人数提示

	/**
	 * Created only on the pay branch of submitOrder; onActivityResult and the Wx pay result
	 * handler do nothing while it is null.
	 */
	private AccuratePushPayDialog mPayHelper;
	/**
	 * Member level snapshot from onCreate; the ActionEvent handler compares against it to decide
	 * whether the balance must be refetched.
	 */
	private int mLastMemberLevel;

	/**
	 * Shared by loadData, the filter-change reload and the balance refresh, so its branch depends
	 * on isProductRefresh at the time the response arrives. The progress dialog is dismissed in
	 * both branches.
	 */
	private final ServiceCallback<ApiResponse> mLaunchDataCallback = new JsonCallback<ApiResponse>() {
		@Override
		public void onFinish(ApiResponse apiResponse, ServiceCallback.ResponseInfo info) throws Exception {
			if (!isProductRefresh) {
				// The returned code feeds both the base class's completion notice (as a success
				// flag when 0) and updateChooseHint's choice of selection.
				int code = handleUserListResponse(mIsFirstLoad, apiResponse.responseJson);

				notifyLaunchDataCompleted(mIsFirstLoad, (code == 0));
				updateChooseHint(code);
			} else {
				isProductRefresh = false;
				// Balance-only branch: the list and selection are left untouched, only mBalance
				// changes, and the price views are redrawn on the handler with the current
				// chosenCount.
				JSONObject result = JSONUtils.getJSONObject(apiResponse.responseJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
				if (JSONUtils.isNotEmpty(result)) {
					JSONObject data = JSONUtils.getJSONObject(result, "data", JSONUtils.EMPTY_JSONOBJECT);
					mBalance = JSONUtils.getInt(data, "balance", -1);
					if (mBalance == -1) {
						mBalance = 0;
					}
					if (mPushInfo != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updatePriceViews(mPushInfo.chosenCount);
							}
						});
					}
				}
			}
			getActivityHelper().dismissProgressDialog();

		};

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		};
	};

	private Double computeTotalPrice(int totalCount, double singlePrice) {
		// The amount still to pay is written into mPushInfo.payAmount as a side effect, so every
		// price refresh overwrites it. For example, totalCount 150, mBalance 500 (in cents) and price 0.2 give
		// payAmount 25 and a returned total of 30. The amount is clamped at 0 once the balance
		// covers it.
		double needAmount = totalCount * singlePrice - mBalance / 100.0;
		if (needAmount < 0) {
			needAmount = 0;
		}
		mPushInfo.payAmount = Double.valueOf(NumberUtils.toString(needAmount));
		return Double.valueOf(NumberUtils.toString(singlePrice * totalCount));
	}

	/**
	 * Posted to the handler because it runs from the network callback. A code of 0 clears the
	 * selection, a first load ticks the top 100 and resets the batch prompt, and later pages
	 * reapply the current chosenCount to the enlarged list.
	 */
	private void updateChooseHint(final int state) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mGoToInputText.setText(R.string.gotoinput);
				if (state == 0) {
					refreshListSelection(0);
				} else if (mIsFirstLoad) {
					mBatchChooseText.setText(R.string.text_accurate_push_batch_choose_str);
					refreshListSelection(100);
				} else {
					refreshListSelection(mPushInfo.chosenCount);
				}
			}
		});
	}

	/**
	 * Logs the success event, then opens the history list in mode 1 (product, with productId), 2
	 * (purchase, with purchaseId) or 0 (plain push, no id). This screen is finished so Back does
	 * not return to an already-paid order.
	 */
	private void onPaySuccess(String pushTimeString) {
		getAppService().logEvent("accpush_pay_success", "推广服务订单支付成功", 0, 0L, 0, null, null);

		Intent intent = new Intent(getMainActivity(), AccuratePushHistoryListActivity.class);
		intent.putExtra("extend_accurate_time", pushTimeString);
		if (mPushInfo.pushType == 1) {
			intent.putExtra("extend_accurate_mode", 1);
			intent.putExtra("extend_accurate_id", mPushInfo.productId);
			// The share JSON is forwarded from this activity's own launching intent, not from the
			// order response.
			intent.putExtra("extend_accurate_product_json", getIntent().getStringExtra("extend_accurate_share_json_str"));
		} else if (mPushInfo.pushType == 2) {
			intent.putExtra("extend_accurate_mode", 2);
			intent.putExtra("extend_accurate_id", mPushInfo.purchaseId);
			intent.putExtra("extend_accurate_product_json", getIntent().getStringExtra("extend_accurate_share_json_str"));
		} else {
			intent.putExtra("extend_accurate_mode", 0);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * industryAll and provinceAll use 0 for "all", and the last branch needs -1 on both flags with
	 * non-empty strings. Any other combination leaves the tip text unchanged. A single entry is
	 * shown by name, several by count: provinceStr "a,b,c" gives the choose_province_for_accurate
	 * text with 3.
	 */
	private void updateIndustryCityText(String industryStr, String provinceStr) {
		StringBuffer tip = new StringBuffer();
		// Both dimensions set to all means no filter was chosen, so the prompt to choose is shown
		// instead of a summary.
		if (mPushInfo.industryAll == 0 && mPushInfo.provinceAll == 0) {
			mIndustryCityTipText.setText(R.string.text_accurate_push_go_choose_tip);
		} else {
			if (mPushInfo.industryAll == 0) {
				tip.append(getString(R.string.text_all_industry) + ";");
				if (!TextUtils.isEmpty(provinceStr)) {
					String[] provinces = provinceStr.split(",");
					if (provinces != null && provinces.length > 0) {
						if (provinces.length == 1) {
							tip.append(provinces[0]);
						} else {
							tip.append(getString(R.string.choose_province_for_accurate, provinces.length));
						}
					} else {
						tip.append(getString(R.string.text_all_city));
					}
				} else {
					tip.append(getString(R.string.text_all_city));
				}
				mIndustryCityTipText.setText(tip.toString());
			} else if (mPushInfo.provinceAll == 0) {
				if (!TextUtils.isEmpty(industryStr)) {
					String[] industres = industryStr.split(",");
					if (industres != null && industres.length > 0) {
						if (industres.length == 1) {
							// A single industry is shown by its resolved name, falling back to the
							// all-industries text when the name is empty.
							String industryName = UserIndustryConstant.getIndustryUniteCode(industres[0]).name;
							if (TextUtils.isEmpty(industryName)) {
								tip.append(getString(R.string.text_all_industry_2));
							} else {
								tip.append(industryName);
							}
						} else {
							tip.append(getString(R.string.choose_industry_for_accurate, industres.length));
						}
					} else {
						tip.append(getString(R.string.text_all_industry_2));
					}
				} else {
					tip.append(getString(R.string.text_all_industry_2));
				}
				tip.append(";" + getString(R.string.text_all_city));
				mIndustryCityTipText.setText(tip.toString());
			} else if ((mPushInfo.industryAll == -1 && mPushInfo.provinceAll == -1) && !TextUtils.isEmpty(industryStr) && !TextUtils.isEmpty(provinceStr)) {
				String[] provinces = provinceStr.split(",");
				String[] industres = industryStr.split(",");

				if (industres != null && industres.length > 0) {
					if (industres.length == 1) {
						String industryName = UserIndustryConstant.getIndustryUniteCode(industres[0]).name;
						if (TextUtils.isEmpty(industryName)) {
							tip.append(getString(R.string.text_all_industry_2));
						} else {
							tip.append(industryName);
						}
					} else {
						tip.append(getString(R.string.choose_industry_for_accurate, industres.length));
					}
				} else {
					tip.append(getString(R.string.text_all_industry_2));
				}

				if (provinces != null && provinces.length > 0) {
					if (provinces.length == 1) {
						tip.append(";" + provinces[0]);
					} else {
						tip.append(";" + getString(R.string.choose_province_for_accurate, provinces.length));
					}
				} else {
					tip.append(";" + getString(R.string.text_all_city));
				}
				mIndustryCityTipText.setText(tip.toString());
			}
		}
	}

	/** 根据数量刷新短信、邮件说明和该次操作总金额 */
	private void updatePriceViews(int totalCount) {
		double singlePrice = mSinglePrice;
		double balance = mBalance * 1.0 / 100;
		if (mSmsEnabled && mEmailEnabled) {
			singlePrice = mSinglePrice * 2;
		}
		if (balance < 0) {
			balance = 0;
		}
		mSmsDescText.setText(getResources().getString(R.string.text_accurate_push_content_sms, NumberUtils.toThousandSymbolStringWithZero(mSinglePrice) + "元"));
		mEmailDescText.setText(getResources().getString(R.string.text_accurate_push_content_to_email, NumberUtils.toThousandSymbolStringWithZero(mSinglePrice) + "元"));
		String sFirst = getResources().getString(R.string.text_match_count, mTotalCount);
		Spannable span = new SpannableString(sFirst);
		// The orange range starts at character 6 and spans as many characters as mTotalCount has
		// digits, so 1234 colours characters 6 to 10 of the formatted text.
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color_FF7817)), 6, 6 + String.valueOf(mTotalCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBatchMatchCountText.setText(span);

		// computeTotalPrice also rewrites mPushInfo.payAmount here, so every price redraw (channel
		// toggle, item click, batch choice) keeps the pay amount in step with the displayed total.
		String sSec = getResources().getString(R.string.text_choose_count_and_price, totalCount, NumberUtils.toThousandSymbolStringWithZero(computeTotalPrice(totalCount, singlePrice)) + "元");
		Spannable span2 = new SpannableString(sSec);
		// Everything after the full-width colon is coloured, which covers the formatted price and
		// its unit.
		span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color_FF7817)), sSec.indexOf("：") + 1, sSec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mChooseCountAndAllPrice.setText(span2);

		// 有精准vip或者有可用余额
		if (getCurrentUser().member <= 0 && !(balance > 0)) {
			String sThird = getResources().getString(R.string.text_blance_count_zero_and_single_price_go_vip);
			mBlanceCountSinglePrice.setTextColor(getResources().getColor(R.color.app_theme_color));
			mBlanceCountSinglePrice.setText(sThird);
		} else {
			if (balance > 0) {
				String costStr = NumberUtils.toThousandSymbolStringWithZero(balance);
				String sThird = getResources().getString(R.string.text_blance_count_and_single_price, costStr);
				Spannable span3 = new SpannableString(sThird);
				span3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color)), 2, 2 + costStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBlanceCountSinglePrice.setText(span3);
			} else if (balance == 0) {
				mBlanceCountSinglePrice.setVisibility(View.GONE);
			}
		}
	}

	/** 刷新界面上的选中情况 */
	private void refreshListSelection(int count) {
		chooseTopCount(count);
		getListView().invalidateViews();
	}

	/** 选中list中的前多少项 */
	private void chooseTopCount(int count) {
		clearChoosedItems();

		int counter = mAdapter.getItems().size();

		int i = 0;
		for (UserAdapterBean bean : mAdapter.getItems()) {
			if (i >= count || i >= counter) {
				break;
			}

			// 选中前count项
			bean.mIsChoosedAtEditableOrChooseable = true;

			i++;
		}

		mPushInfo.chosenCount = count;

		final int countFinal = count;
		// The price redraw is posted rather than run inline, so it happens on the handler's thread
		// after the selection pass.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				updatePriceViews(countFinal);
			}
		});
	}

	/**
	 * The push type comes from the intent and defaults to 0: 0 shows the content-entry row, while
	 * 1 (product) and 2 (purchase) hide it and show a fixed tip. Type 1 without an id finishes, as
	 * does type -1; other values change nothing.
	 */
	private void readPushType() {
		// 注意：Intent传递过来要包含推广类型，id
		mPushInfo.pushType = getIntent().getIntExtra("extend_accurate_push_type", 0);
		switch (mPushInfo.pushType) {
		case 0:
			getNavigationBarHelper().titleView.setText(R.string.text_accurate_push_title);
			mPushLayout.setVisibility(View.VISIBLE);
			mProductPurchaseTipLayout.setVisibility(View.GONE);
			break;
		case 1:
			mPushInfo.productId = getIntent().getIntExtra("extend_accurate_id", -1);
			if (mPushInfo.productId == -1) {
				finish();
			}
			getNavigationBarHelper().titleView.setText(R.string.text_product_push_title);
			mPushLayout.setVisibility(View.GONE);
			mProductPurchaseTipLayout.setVisibility(View.VISIBLE);
			mProductPurchaseTip.setText(R.string.text_product_tip);
			break;
		case 2:
			mPushInfo.purchaseId = getIntent().getIntExtra("extend_accurate_id", -1);
			getNavigationBarHelper().titleView.setText(R.string.text_purchase_push_title);
			mPushLayout.setVisibility(View.GONE);
			mProductPurchaseTipLayout.setVisibility(View.VISIBLE);
			mProductPurchaseTip.setText(R.string.text_purchase_tip);
			break;
		case -1:
			finish();
			break;
		}
	}

	/**
	 * Inflates the top view, adds it as a list header and injects the annotated fields from it.
	 * readPushType and initViews use those injected views, so this must run first.
	 */
	protected void initHeaderView() {
		getNavigationBarHelper().titleView.setText(R.string.text_accurate_activity_title);
		getNavigationBarHelper().titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Collects the uids of the ticked users into a local list.
				ArrayList<Long> mChooseList = new ArrayList<Long>();
				for (UserAdapterBean bean : mAdapter.getItems()) {
					if (bean.mIsChoosedAtEditableOrChooseable) {
						mChooseList.add(bean.mUid);
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		getNavigationBarHelper().showBackButton();
		if (getNavigationBarHelper().rightButton != null) {
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}

		mHeaderView = getLayoutInflater().inflate(R.layout.include_accurate_push_service_top_view, null, false);
		mSmsDescText = (TextView) mHeaderView.findViewById(R.id.sms_desc);
		mEmailDescText = (TextView) mHeaderView.findViewById(R.id.email_desc);
		mGoToInputText = (TextView) mHeaderView.findViewById(R.id.go_to_input_email_sms);

		mHeaderView.findViewById(R.id.push_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				openEditContent();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		getListView().addHeaderView(mHeaderView);
		ViewUtils.inject(this, mHeaderView);
	}

	/**
	 * Builds the sticky header holding the filter row, the batch-choice row and the match-count
	 * text; updateIndustryCityText, updatePriceViews and the batch dialog write into the views
	 * cached here.
	 */
	protected void initListHeaderView() {
		mListHeaderView = getLayoutInflater().inflate(R.layout.include_accurate_push_service_listview_header, null);
		mListHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListHeaderView.findViewById(R.id.go_choose_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				openTargetCustomerChoose();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		mListHeaderView.findViewById(R.id.batch_choose_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				showBatchChooseDialog();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		mBatchChooseText = (TextView) mListHeaderView.findViewById(R.id.batch_choose_layout_text);
		mIndustryCityTipText = (TextView) mListHeaderView.findViewById(R.id.go_choose_layout_tip_text);
		mBatchMatchCountText = (TextView) mListHeaderView.findViewById(R.id.batch_match_count_text);
		setStickyListHeadView(mListHeaderView);
	}

	/**
	 * Opens the content editor, passing existing content only if SMS content or email content is
	 * set. extra_push_content_type is 0 for SMS only, 1 for email only and 2 for both; with
	 * neither channel on, nothing is started.
	 */
	private void openEditContent() {
		Intent intent = new Intent(getMainActivity(), EditEmailAndSmsContentActivity.class);
		intent.putExtra("extra_push_edit_type", false);
		if (TextUtils.isEmpty(mPushInfo.smsContent) && TextUtils.isEmpty(mPushInfo.emailContent)) {
			intent.putExtra("extra_push_activity", false);
		} else {
			intent.putExtra("extend_accurate_push_sms_contnet", mPushInfo.smsContent);
			intent.putExtra("extend_accurate_push_sms_link", mPushInfo.smsLink);
			intent.putExtra("extend_accurate_push_email_title", mPushInfo.emailTitle);
			intent.putExtra("extend_accurate_push_email_content", mPushInfo.emailContent);
			intent.putExtra("extend_accurate_push_email_link", mPushInfo.emailLink);
			intent.putExtra("extend_accurate_push_images", mPushInfo.emailImages);
			intent.putExtra("extra_push_activity", true);
		}
		if (mSmsEnabled && !mEmailEnabled) {
			intent.putExtra("extra_push_content_type", 0);
			startActivity(intent);
		} else if (mEmailEnabled && !mSmsEnabled) {
			intent.putExtra("extra_push_content_type", 1);
			startActivity(intent);
		} else if (mSmsEnabled && mEmailEnabled) {
			intent.putExtra("extra_push_content_type", 2);
			startActivity(intent);
		}
	}

	/**
	 * Passes the current filter strings and their all-flags as extras; the chosen filter is
	 * applied in the TargetCustomerChosenEvent handler.
	 */
	private void openTargetCustomerChoose() {
		startActivity(new Intent(getMainActivity(), TargetCustomerChooseActivity.class)
				.putExtra("extra_industry_str", mPushInfo.industryStr)
				.putExtra("extra_province_str", mPushInfo.provinceStr)
				.putExtra("extra_industry_all", mPushInfo.industryAll)
				.putExtra("extra_province_all", mPushInfo.provinceAll));
	}

	/**
	 * Shows a toast when the first load gave no countArr. Otherwise it preselects the last option
	 * equal to mChosenCount, or index 0 when none matches.
	 */
	private void showBatchChooseDialog() {
		if (mCountOptionLabels.size() <= 0) {
			showToast(R.string.batch_choose_fail, Toast.LENGTH_SHORT);
		} else {
			mChooseDialog = new CityPickerDialog(this);
			int defaultIndex = 0;
			for (int i = 0; i < mCountOptionLabels.size(); i++) {
				if (mChosenCount == mCountOptions.get(i).intValue()) {
					defaultIndex = i;
				}
			}
			mChooseDialog.setItems(mCountOptionLabels, defaultIndex, null);
			mChooseDialog.setOnOkClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface iDialog, int which) {
					// The index is read from the wheel itself rather than from the which argument,
					// then mapped through mCountOptions; mChosenCount is updated so the next
					// dialog opens on this choice.
					which = ((CityPickerDialog) iDialog).getWheelView().getSelected();
					final int count = mCountOptions.get(which);
					mChosenCount = count;
					mBatchChooseText.setText(getResources().getString(R.string.choose_count_tip, count));
					refreshListSelection(count);
				}
			});
			mChooseDialog.show();
		}
	}

	private void clearChoosedItems() {
		for (UserAdapterBean bean : mAdapter.getItems()) {
			bean.mIsChoosedAtEditableOrChooseable = false;
		}
	}

	/**
	 * Splits the loaded rows into ticked and unticked uid lists, each comma-joined with the
	 * trailing comma removed. Ticked 11 and 12 with 13 unticked give chosenUids "11,12" and
	 * excludedUids "13", and an empty side becomes "". Rows not yet loaded appear in neither list.
	 */
	private void updateSelectedUserIds() {
		StringBuffer uid = new StringBuffer();
		StringBuffer exu = new StringBuffer();
		for (UserAdapterBean bean : mAdapter.getItems()) {
			if (bean.mIsChoosedAtEditableOrChooseable) {
				uid.append(bean.getUidString() + ",");
			} else {
				exu.append(bean.getUidString() + ",");
			}
		}
		String uids = uid.toString();
		String extra = exu.toString();

		if (TextUtils.isEmpty(uids)) {
			mPushInfo.chosenUids = "";
		} else {
			mPushInfo.chosenUids = uids.substring(0, uids.length() - 1);
		}

		if (TextUtils.isEmpty(extra)) {
			mPushInfo.excludedUids = "";
		} else {
			mPushInfo.excludedUids = extra.substring(0, extra.length() - 1);
		}
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
		JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONObject data = JSONUtils.getJSONObject(result, "data", JSONUtils.EMPTY_JSONOBJECT);

		JSONArray array = JSONUtils.getJSONArray(data, "userList", JSONUtils.EMPTY_JSONARRAY);
		if (mIsFirstLoad) {
			mSinglePrice = JSONUtils.getDouble(data, "singlePrice", 0.00);
			mTotalCount = JSONUtils.getInt(data, "count", -1);
			mBalance = JSONUtils.getInt(data, "balance", -1);

			if (mBalance == -1) {
				mBalance = 0;
			}

			JSONArray arr = JSONUtils.getJSONArray(data, "countArr", JSONUtils.EMPTY_JSONARRAY);
			if (JSONUtils.isNotEmpty(arr)) {
				mCountOptionLabels.clear();
				mCountOptions.clear();
				for (int i = 0; i < arr.length(); i++) {
					mCountOptionLabels.add("批量勾选" + arr.get(i) + "个用户");
					mCountOptions.add(Integer.valueOf(arr.get(i).toString()));
				}
			}
		}
		ArrayList<UserAdapterBean> list = UserAdapterBean.parseList(this, array, false);
		// Blanks the supply, demand and recruit text and resets the identity code on every parsed
		// bean.
		for (UserAdapterBean b : list) {
			b.mSupplyInfo = "";
			b.mDemandInfo = "";
			b.mRecruitInfo = "";
			b.mIdentityCode = 0;
		}
		return list;
	}

	@Override
	protected void initViews() {
		initHeaderView();
		readPushType();
		initListHeaderView();
		mBlanceCountSinglePrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Members get no action from this click; non-members are sent to the VIP page.
				if (getCurrentUser().member > 0) {
				} else {
					startActivity(new Intent(getMainActivity(), VipInfoActivity.class)
							.putExtra("extra_boolean_accuate_vip", true));
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	// 提交订单
	public void submitOrder() {
		if (mPushInfo != null) {
			if (mPushInfo.chosenCount < 100) {
				showToast(R.string.push_person_count_not_enough_tip, Toast.LENGTH_SHORT);
			} else {
				// 短信/邮件发送开关 1：发送，0：不发
				if (mSmsEnabled && mEmailEnabled) {
					mPushInfo.emailSwitch = 1;
					mPushInfo.smsSwitch = 1;
				} else {
					if (mSmsEnabled) {
						mPushInfo.smsSwitch = 1;
						mPushInfo.emailSwitch = 0;
					}
					if (mEmailEnabled) {
						mPushInfo.smsSwitch = 0;
						mPushInfo.emailSwitch = 1;
					}
				}
				// A filter flagged as all (0) is sent as an empty string, as in the filter-change
				// reload.
				String industryStr = mPushInfo.industryAll == 0 ? "" : mPushInfo.industryStr;
				String provinceStr = mPushInfo.provinceAll == 0 ? "" : mPushInfo.provinceStr;
				// 每项验证
				if (mPushInfo.pushType == 0) {
					if (mSmsEnabled && mEmailEnabled) {
						if (TextUtils.isEmpty(mPushInfo.smsContent)) {
							showToast(R.string.push_text_empty, Toast.LENGTH_SHORT);
							return;
						}
						if (TextUtils.isEmpty(mPushInfo.emailTitle)) {
							showToast(R.string.push_text_empty, Toast.LENGTH_SHORT);
							return;
						}
					} else if (mSmsEnabled) {
						if (TextUtils.isEmpty(mPushInfo.smsContent)) {
							showToast(R.string.push_text_empty, Toast.LENGTH_SHORT);
							return;
						}
					} else if (mEmailEnabled) {
						if (TextUtils.isEmpty(mPushInfo.emailTitle)) {
							showToast(R.string.push_text_empty, Toast.LENGTH_SHORT);
							return;
						}
					}

				}

				updateSelectedUserIds();

				int totalCount = mPushInfo.chosenCount;
				if (mSmsEnabled && mEmailEnabled) {
					totalCount = totalCount * 2; // 短信和邮件都发送时按两份计费
				}

				getAppService().logEvent("accpush_submit", "推广服务订单提交", 0, 0L, 0, null, null);
				// 数量 * 单价 * 100-mBalance < 0 => 走接口
				if ((totalCount * mSinglePrice * 100 - mBalance) < 0) {
					getAppService().submitAccuratePushOrder(mPushInfo.pushType, mPushInfo.productId, mPushInfo.purchaseId, 0, mPushInfo.smsSwitch, mPushInfo.emailSwitch, mPushInfo.emailTitle, mPushInfo.smsContent, mPushInfo.smsLink, mPushInfo.emailContent, mPushInfo.emailLink, mPushInfo.emailImages, industryStr, mPushInfo.areaStr, provinceStr, mPushInfo.chosenCount, mPushInfo.chosenUids, mPushInfo.excludedUids,
							new JsonCallback<ApiResponse>() {
								@Override
								public void onFinish(ApiResponse apiResponse, ServiceCallback.ResponseInfo info) throws Exception {
									getActivityHelper().dismissProgressDialog();
									if (apiResponse.isSuccess()) {
										// 提交成功
										JSONUtils.getString(apiResponse.resultData, "payParams", "");
										String pushTimeString = JSONUtils.getString(apiResponse.resultData, "pushTimeString", "");
										onPaySuccess(pushTimeString);
									} else {
										getActivityHelper().showErrorMessage(apiResponse, R.string.text_get_order_info_failure_please_late_try_again);
									}
								}

								@Override
								public void onError(Exception e) {
									getActivityHelper().handleException(e);
								}
							});
				} else {
					// The pay dialog receives mPushInfo with the payAmount last written by
					// computeTotalPrice, and reports completion through PushTimeCallback.
					mPayHelper = new AccuratePushPayDialog(this, mPushInfo, new PushTimeCallback() {

						@Override
						public void onPushTimeSet(String pushTimeString) {

							onPaySuccess(pushTimeString);

						}
					});
					mPayHelper.startPay();
				}

			}
		}
	}

	/**
	 * Shows the tip dialog only while the application's tip state is 0, then sets it to -1, so the
	 * tip appears once for as long as that state is kept.
	 */
	void checkBalanceOnStart() {
		RMTApplication app = (RMTApplication) getApplication();
		int state = app.getAccuratePushTipState();
		if (state == 0) {
			AccuratePushTipDialog dialog = new AccuratePushTipDialog(this);
			dialog.show();
			app.setAccuratePushTipState(-1);
		}

	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	public void loadData(boolean isFirstLoad) {
		mIsFirstLoad = isFirstLoad;
		prepareForLaunchData(mIsFirstLoad);
		/** 获取用户列表: isPush对应短信开关，smsOrEmail对应邮件开关，都未选时均为-1 */
		int smsOrEmail = -1;
		int isPush = -1;
		if (mSmsEnabled && mEmailEnabled) {
			isPush = 1;
			smsOrEmail = 1;
		} else {
			if (mSmsEnabled) {
				isPush = 1;
				smsOrEmail = 0;
			}
			if (mEmailEnabled) {
				isPush = 0;
				smsOrEmail = 1;
			}
		}

		getActivityHelper().showProgressDialog(R.string.text_geting);
		getAppService().getAccuratePushUserList("", "", "", isPush, smsOrEmail, mPushInfo.purchaseId, getPage(mIsFirstLoad), 20, mLaunchDataCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result data to the pay dialog only when one has been created by
		// submitOrder.
		if (mPayHelper != null) {
			mPayHelper.handleActivityResult(data);
		}
	}

	@OnClick(value = { R.id.sms_layout, R.id.mail_layout, R.id.button_ok })
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.button_ok:
			submitOrder();
			break;
		// Turning a channel off is refused while the other is already off. After each toggle the
		// prices are redrawn, because both channels on doubles the per-user charge.
		case R.id.sms_layout:
			if (mSmsEnabled) {
				if (!mEmailEnabled) {
					Toast.makeText(this, R.string.must_choose_push_method, Toast.LENGTH_SHORT).show();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				mSmsIcon.setImageResource(R.drawable.img_t_sms_n_2x);
				mSmsChooseIcon.setImageResource(R.drawable.cb_mono_off);
				mSmsEnabled = false;
			} else {
				mSmsIcon.setImageResource(R.drawable.img_t_sms_a2x);
				mSmsChooseIcon.setImageResource(R.drawable.cb_mono_on);
				// lastSmsChoice is set to 0 whenever SMS is switched on.
				lastSmsChoice = 0;
				mSmsEnabled = true;
			}
			updatePriceViews(mPushInfo.chosenCount);
			break;
		case R.id.mail_layout:
			if (mEmailEnabled) {
				if (!mSmsEnabled) {
					Toast.makeText(this, R.string.must_choose_push_method, Toast.LENGTH_SHORT).show();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				mMailIcon.setImageResource(R.drawable.img_t_emai_n_2x);
				mMailChooseIcon.setImageResource(R.drawable.cb_mono_off);
				mEmailEnabled = false;
			} else {
				mMailIcon.setImageResource(R.drawable.img_t_emai_2x);
				mMailChooseIcon.setImageResource(R.drawable.cb_mono_on);
				mEmailEnabled = true;
			}
			updatePriceViews(mPushInfo.chosenCount);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_accurate_pushservice);
		super.onCreate(savedInstanceState);
		// Enables choose and edit modes on the adapter, the state in which the beans' chosen flags
		// are used.
		mAdapter.mIsChooseable = true;
		mAdapter.mIsEditable = true;
		checkBalanceOnStart();
		getListView().setOnItemClickListener(this);
		// Taken once at creation as the baseline for detecting a membership change after an
		// ActionEvent.
		mLastMemberLevel = getCurrentUser().member;
	}

	/**
	 * Copies only the fields of the enabled channels from the editor's event, so content for a
	 * disabled channel keeps its previous value, then marks the content row as filled.
	 */
	public void onEventMainThread(PushContentEvent event) {
		if (event != null) {
			if (mSmsEnabled && mEmailEnabled) {
				mPushInfo.smsContent = event.smsContent;
				mPushInfo.smsLink = event.smsLink;

				mPushInfo.emailTitle = event.emailTitle;
				mPushInfo.emailContent = event.emailContent;
				mPushInfo.emailLink = event.emailLink;
				mPushInfo.emailImages = event.emailImages;
			} else {
				if (mSmsEnabled) {
					mPushInfo.smsContent = event.smsContent;
					mPushInfo.smsLink = event.smsLink;
				}
				if (mEmailEnabled) {
					mPushInfo.emailTitle = event.emailTitle;
					mPushInfo.emailContent = event.emailContent;
					mPushInfo.emailLink = event.emailLink;
					mPushInfo.emailImages = event.emailImages;
				}
			}

			mGoToInputText.setText(R.string.inputed);
		}
	}

	/**
	 * Stores the new filter, refreshes its summary and reloads from the first page with that
	 * filter; a filter flagged as all (0) is sent as an empty string, and the channel switches are
	 * mapped as in loadData.
	 */
	public void onEventMainThread(TargetCustomerChosenEvent event) {
		if (event != null) {
			mPushInfo.provinceStr = event.provinceStr;
			mPushInfo.industryStr = event.industryStr;
			mPushInfo.industryAll = event.industryAll;
			mPushInfo.provinceAll = event.provinceAll;

			updateIndustryCityText(mPushInfo.industryStr, mPushInfo.provinceStr);

			mIsFirstLoad = true;
			prepareForLaunchData(mIsFirstLoad);
			/** 获取用户列表: isPush对应短信开关，smsOrEmail对应邮件开关，都未选时均为-1 */
			int smsOrEmail = -1;
			int isPush = -1;
			if (mSmsEnabled && mEmailEnabled) {
				isPush = 1;
				smsOrEmail = 1;
			} else {
				if (mSmsEnabled) {
					isPush = 1;
					smsOrEmail = 0;
				}
				if (mEmailEnabled) {
					isPush = 0;
					smsOrEmail = 1;
				}
			}

			getActivityHelper().showProgressDialog(R.string.text_geting);
			// A value of 0 means all; pass an empty string then.
			String industryG = mPushInfo.industryAll == 0 ? "" : mPushInfo.industryStr;
			String provinceG = mPushInfo.provinceAll == 0 ? "" : mPushInfo.provinceStr;
			getAppService().getAccuratePushUserList(industryG, "", provinceG, isPush, smsOrEmail, mPushInfo.purchaseId, getPage(mIsFirstLoad),
					20, mLaunchDataCallback);
		}
	}

	/**
	 * For action 16, waits 2 seconds, refreshes the current user and, only if the member level
	 * changed, refetches with both switches set to 1 in balance-only mode, then stores the new
	 * level as the baseline.
	 */
	public void onEventMainThread(ActionEvent event) {
		if (event != null && event.action == 16) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getAppService().refreshCurrentUser(new JsonCallback<JSONObject>() {
						@Override
						public void onFinish(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
							if (mLastMemberLevel != getCurrentUser().member) {

								isProductRefresh = true;

								getAppService().getAccuratePushUserList("", "", "", 1, 1, mPushInfo.purchaseId,
										getPage(mIsFirstLoad), 20, mLaunchDataCallback);
								mLastMemberLevel = getCurrentUser().member;
							}

						}
					});
				}
			}, 2000L);
		}
	}

	/**
	 * Acts only on a PayResp whose prepayId equals mWxPrepayId while a pay dialog exists. errCode
	 * -3 maps to 1, -2 to 2 and 0 to 0; any other code is ignored.
	 */
	public void onEventMainThread(WxPayResultEvent event) {
		if (event != null && event.resp != null && mPayHelper != null && (event.resp instanceof PayResp)) {
			if (mWxPrepayId != null && mWxPrepayId.equals(((PayResp) event.resp).prepayId)) {
				switch (event.resp.errCode) {
				case -3:
					mPayHelper.handleWxPayResult(1);
					break;
				case -2:
					mPayHelper.handleWxPayResult(2);
					break;
				case 0:
					mPayHelper.handleWxPayResult(0);
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		Object object = parent.getItemAtPosition(position);
		if (object != null && object instanceof UserAdapterBean) {
			UserAdapterBean userAdapterBean = (UserAdapterBean) object;
			userAdapterBean.mIsChoosedAtEditableOrChooseable = !userAdapterBean.mIsChoosedAtEditableOrChooseable;
			if (userAdapterBean.mIsChoosedAtEditableOrChooseable) {
				mPushInfo.chosenCount ++;
			} else {
				mPushInfo.chosenCount --;
			}
			updatePriceViews(mPushInfo.chosenCount);
			mBatchChooseText.setText(R.string.text_accurate_push_batch_choose_str);
			getListView().invalidateViews();
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
