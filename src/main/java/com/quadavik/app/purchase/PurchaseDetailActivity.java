/*
 * Shows one purchase request. onCreate reads the purchase id and message extras, initViews binds
 * the widgets with the scroll area and the bid button hidden, and loadDetail fetches the detail.
 * The callback's parseDetail copies fields from Result, PurchaseInfo and UserInfo into this
 * activity, then posts fillViews and updateButtonState. Those two methods render only from the
 * fields, so they must run after parseDetail. The bid button opens MyProductsListActivity for a
 * result, and onActivityResult disables the button when that screen returns RESULT_OK.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PurchaseDetailActivity extends AbstractBaseActivity {

	private View scrollView;
	private TextView userNameText;
	private TextView cityIndustryText;
	private TextView nameText;
	private TextView countText;
	private TextView budgetText;
	private TextView completeRegionText;
	private TextView descText;
	private TextView endTimeText;
	private TextView reasonText;
	private TextView productDemoText;
	private TextView freightText;
	private ImageView stateImage;
	private Button biddingButton;
	private ViewGroup budgetLayout;
	private ViewGroup regionLayout;

	private int purchaseType;
	private String userCity;
	private String userIuCode;
	/**
	 * currentTime comes from the server's Result.CurrentTime, so expiry is judged by server time;
	 * all three default to -1 when missing.
	 */
	private long currentTime;
	private long soldOutTime;
	private long offlineTime;
	private String unitText;
	/**
	 * -1 when missing; buildPriceText counts only a positive ceiling.
	 */
	private double priceCeiling;
	private String province;
	private String city;
	private String area;
	private String address;
	/**
	 * sampleFlag and productDemo both read the "sample" key, with defaults 0 and -1; each is only
	 * compared to 1, so a missing key means no in both cases.
	 */
	private int sampleFlag;

	private String productName;
	private int purchaseCount;

	private String productIUCode;
	private String productDesc;

	private long deliveryTime;
	private String unit;

	private long soldOutTimeValue;
	private int productDemo;
	private int needPostFee;
	/**
	 * -1 when the extra is missing; it is sent as is to getPurchaseDetail and passed to the
	 * bidding screen.
	 */
	private int purchaseId;
	/**
	 * -1 when missing from the response; updateButtonState treats -1 the same as the current
	 * user's own purchase.
	 */
	private int publisherUid;
	private boolean isBided;
	private int bidCount;
	private int supplierCount;
	private int bidSum;
	private int vAuth;

	/**
	 * These three values only come from the intent and are passed through to getPurchaseDetail.
	 */
	private boolean messageCome;
	private int messageId;
	private long sendTime;

	public void initViews() {
		scrollView = findViewById(R.id.scrollView);
		budgetLayout = (ViewGroup) findViewById(R.id.purchasing_detail_linearlayout_budget);
		regionLayout = (ViewGroup) findViewById(R.id.purchasing_detail_linearlayout_region);
		userNameText = (TextView) findViewById(R.id.purchasing_detail_userName);
		cityIndustryText = (TextView) findViewById(R.id.purchasing_detail_cityIndustry);
		nameText = (TextView) findViewById(R.id.purchasing_detail_name);
		countText = (TextView) findViewById(R.id.purchasing_detail_count);
		budgetText = (TextView) findViewById(R.id.purchasing_detail_budget);
		completeRegionText = (TextView) findViewById(R.id.purchasing_detail_complete_region);
		descText = (TextView) findViewById(R.id.purchasing_detail_desc);
		endTimeText = (TextView) findViewById(R.id.purchasing_detail_time);
		reasonText = (TextView) findViewById(R.id.text_reason);
		productDemoText = (TextView) findViewById(R.id.purchasing_detail_product_demo);
		freightText = (TextView) findViewById(R.id.purchasing_detail_freight);
		stateImage = (ImageView) findViewById(R.id.img_purchase_state);
		biddingButton = (Button) findViewById(R.id.bt_purchasing_detail_bidding);
		// Stays hidden until updateButtonState decides whether this viewer may bid.
		biddingButton.setVisibility(View.GONE);

		biddingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				// 打开我的产品列表进行竞标
				Intent intent = new Intent(PurchaseDetailActivity.this,
						MyProductsListActivity.class);
				intent.putExtra("extra_ispurchasing",
						true);
				intent.putExtra("extra_purchaseId",
						purchaseId);
				// onActivityResult checks for this same request code, 226, to detect a finished
				// bid.
				startActivityForResult(
						intent,
						226);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Hidden until fillViews has set every text, so a half-filled screen is never shown.
		scrollView.setVisibility(View.GONE);
	}

	public void loadDetail() {

		JsonCallback callback = new JsonCallback() {
			public void onStart() {
				getActivityHelper().showLoadingDialog(R.string.text_loading);
			}

			final void parseDetail(JSONObject json) throws JSONException {
				final JSONObject jsonResult = JSONUtils.getJSONObject(json,
						"Result", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject jsonPurchaseInfo = JSONUtils.getJSONObject(
						jsonResult, "PurchaseInfo", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject jsonUserInfo = JSONUtils.getJSONObject(
						jsonResult, "UserInfo", JSONUtils.EMPTY_JSONOBJECT);

                // An empty UserInfo is taken to mean the purchase was deleted: a toast is shown,
                // the activity finishes, and no field is set or rendered.
                if (JSONUtils.isEmpty(jsonUserInfo)) {
                    showToast(getMainActivity().getString(R.string.text_purchasing_detail_is_delete), Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
				isBided = JSONUtils.getBoolean(jsonResult, "IsBided", false);
				vAuth = JSONUtils.getInt(jsonUserInfo, "vAuth", 0);
				// The city and industry code are trimmed before getCityAndIndustryText combines
				// them.
				userCity = JSONUtils.getString(jsonUserInfo, "city", "").trim();
				userIuCode = JSONUtils.getString(jsonUserInfo, "personIUCode",
						"").trim();
				// With the -1 defaults, a missing soldOutTime and a missing CurrentTime give -1 <
				// -1, which is false, so no expiry badge comes from that test.
				currentTime = JSONUtils.getLong(jsonResult, "CurrentTime", -1);
				soldOutTime = JSONUtils.getLong(jsonPurchaseInfo, "soldOutTime",
						-1);
				offlineTime = JSONUtils.getLong(jsonPurchaseInfo,
						"offlineTime", -1);
				bidCount = JSONUtils.getInt(jsonPurchaseInfo, "bidCount", 0);
				supplierCount = JSONUtils.getInt(jsonPurchaseInfo,
						"vSupplierCount", 0);
				purchaseType = JSONUtils.getInt(jsonPurchaseInfo,
						"purchaseType", 0);
				province = JSONUtils
						.getString(jsonPurchaseInfo, "province", "");
				city = JSONUtils.getString(jsonPurchaseInfo, "city", "");
				area = JSONUtils.getString(jsonPurchaseInfo, "area", "");

				unitText = JSONUtils.getString(jsonPurchaseInfo, "unit", "");
				productIUCode = JSONUtils.getString(jsonPurchaseInfo,
						"productIUCode", "").trim();
				productName = JSONUtils.getString(jsonPurchaseInfo,
						"productName", "");

				// Defaults to -1, which fillViews would print as "-1" in the count text.
				purchaseCount = JSONUtils.getInt(jsonPurchaseInfo,
						"purchaseCount", -1);
				priceCeiling = JSONUtils.getDouble(jsonPurchaseInfo,
						"priceCeiling", -1);
				// 要求送货时间
				deliveryTime = JSONUtils.getLong(jsonPurchaseInfo,
						"deliveryTime", 0);
				// 采购区域
				address = JSONUtils
						.getString(jsonPurchaseInfo, "address", "");
				// 采购结束时间
				soldOutTimeValue = JSONUtils.getLong(jsonPurchaseInfo,
						"soldOutTime", 0);
				productDemo = JSONUtils.getInt(jsonPurchaseInfo, "sample", -1);
				needPostFee = JSONUtils.getInt(jsonPurchaseInfo, "needPostFee",
						-1);
				unit = JSONUtils.getString(jsonPurchaseInfo, "unit", "");

				// 需要样品
				sampleFlag = JSONUtils.getInt(jsonPurchaseInfo, "sample", 0);
				// 个人述求
				productDesc = JSONUtils.getString(jsonPurchaseInfo,
						"productDesc", "");

				publisherUid = JSONUtils
						.getInt(jsonPurchaseInfo, "uid", -1);

				bidSum = JSONUtils.getInt(jsonPurchaseInfo, "bidSum", 0);
				// Rendering goes through mHandler instead of running inline, so the widget updates
				// run on that handler's thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						fillViews();
						updateButtonState();
					}

				});
			}

			@Override
            public void onFinish(JSONObject json, ServiceCallback.ResponseInfo info)
					throws Exception {
				// The dialog is dismissed before parsing, so it also closes on the
				// deleted-purchase path.
				getActivityHelper().dismissLoadingDialog();
				parseDetail(json);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
                // Only an AppException closes the screen; any other error leaves it open with the
                // content still hidden.
                if (e instanceof AppException) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The check stops a second finish call when the activity is already
                            // closing.
                            if (!isFinishing()) {
                                finish();
                            }
                        }

                    });
                }
			}
		};

		getAppService().getPurchaseDetail(purchaseId, messageCome,
				messageId, sendTime, callback);
	}

	public void fillViews() {
		userNameText
				.setText(purchaseType == 0 ? getString(R.string.text_company_purchase_user)
						: getString(R.string.text_person_purchase_user));
		cityIndustryText.setText(getCurrentUser().getCityAndIndustryText(
				userCity, userIuCode));
		descText.setText(productDesc);
		// The owner sees bidSum alone, while others see bidSum + supplierCount. The int addition
		// happens before the string is appended, so 3 and 2 give "5" followed by the text.
		if (publisherUid == getCurrentUser().uid) {
			reasonText.setText(bidSum
					+ getString(R.string.text_my_purchasing_item_info1));
		} else {
			reasonText.setText(bidSum + supplierCount
					+ getString(R.string.text_my_purchasing_item_info1));
		}

		nameText.setText(productName);
		// For example, purchaseCount 10, unit "kg" and sampleFlag 1 give "10kg(" + the need-sample
		// text + ")"; any other sampleFlag adds nothing.
		countText.setText(purchaseCount
				+ unit
				+ (sampleFlag == 1 ? "("
						+ getString(R.string.text_purchase_need_sample) + ")"
						: ""));

		// The unit price goes in the dark text colour and the total, priceCeiling × purchaseCount
		// (2.5 × 100 gives 250), goes in the second colour; both spans are joined into one HTML
		// string for Html.fromHtml.
		String priceFormat = getString(R.string.text_my_bid_detail_below)
				+ NumberUtils.toString(priceCeiling) + "元/" + unit;
		String totalPriceFormat = " "
				+ getString(
						R.string.text_my_purchase_all_price_detail,
						NumberUtils
								.toThousandSymbolString(priceCeiling
										* purchaseCount));
		StringBuilder price = new StringBuilder(
				"<font color='"
						+ getResources().getColor(
								R.color.text_dark_color)
						+ "'>" + priceFormat + "</font>")
				.append("<font color='"
						+ getResources().getColor(
								R.color.me_job_company_color) + "'>"
						+ totalPriceFormat + "</font>");
		budgetText.setText(Html.fromHtml(price.toString()));

		// The parts are joined without separators; when all four are empty, the text is empty and
		// the check below hides the region row.
		completeRegionText.setText(province + city + area + address);

		endTimeText
				.setText(getString(
						R.string.text_purchasing_detail_end_time,
						DateFormatter
								.formatDate(new Date(soldOutTime))));
		productDemoText
				.setText(productDemo == 1 ? getString(R.string.text_purchasing_detail_product_demo_on)
						: getString(R.string.text_purchasing_detail_product_demo_off));

		freightText
				.setText(needPostFee == 1 ? getString(R.string.text_purchasing_detail_product_freight_on)
						: getString(R.string.text_purchasing_detail_product_freight_off));

		// The row is hidden whenever the ceiling or the count is not positive, even though
		// budgetText was already filled above.
		if (StringUtils.isEmpty(buildPriceText())) {
			budgetLayout.setVisibility(View.GONE);
		}

		if (StringUtils.isEmpty(completeRegionText.getText().toString())) {
			regionLayout.setVisibility(View.GONE);
		}

		scrollView.setVisibility(View.VISIBLE);
	}

	// 根据是否是本人的采购，来显示不同的UI
	public void updateButtonState() {

		// 如果是本人的采购
		if (publisherUid == -1 || publisherUid == getCurrentUser().uid) {
			biddingButton.setVisibility(View.GONE);
			// 如果已经取消
			if (offlineTime > 0) {
				stateImage
						.setBackgroundResource(R.drawable.ic_purchase_cancel);
			} else if (soldOutTime < currentTime) {
				stateImage
						.setBackgroundResource(R.drawable.ic_purchase_timeend);
			} else {
				stateImage.setVisibility(View.GONE);
			}
			// 如果是他人的采购
		} else {

			if (offlineTime > 0) {
                // 显示采购选中状态
                if (bidCount + supplierCount == 0) {
                    stateImage
                            .setBackgroundResource(R.drawable.ic_purchase_cancel);
                } else {
                    stateImage
                            .setBackgroundResource(R.drawable.ic_purchase_complete);
                }
			} else if (soldOutTime < currentTime) {
				stateImage
						.setBackgroundResource(R.drawable.ic_purchase_timeend);
			} else {
				stateImage.setVisibility(View.GONE);
				// The bid button becomes visible only for another user's purchase that is neither
				// offline nor expired.
				biddingButton.setVisibility(View.VISIBLE);
			}
		}

		// This sets only the look and clickability; a button hidden above stays hidden.
		if (isBided) {
			biddingButton
					.setBackgroundResource(R.color.button_not_click);
			biddingButton
					.setText(getString(R.string.text_purchasing_detail_bt_info1));
			biddingButton.setClickable(false);
		} else {
			biddingButton
					.setBackgroundResource(R.drawable.bt_purchase_bid_background);
			biddingButton
					.setText(getString(R.string.text_purchasing_detail_bt_info));
			biddingButton.setClickable(true);
		}

	}

	public final String buildPriceText() {
		final StringBuilder builder = new StringBuilder();

		// 如果有采购预算
		if (priceCeiling > 0 && purchaseCount > 0) {
			builder.append(NumberUtils.toString(priceCeiling
					* purchaseCount))
					.append("元");
		}

		return builder.toString();
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 检测竞标成功
		if (requestCode == 226
				&& resultCode == RESULT_OK) {
			// Gives the same disabled look as isBided, without reloading the detail.
			biddingButton.setBackgroundResource(R.color.button_not_click);
			biddingButton
					.setText(getString(R.string.text_purchasing_detail_bt_info1));
			biddingButton.setClickable(false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, as in the other screens.
		super.setContentView(R.layout.purchase_detail);

		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleText
				.setText(R.string.text_purchasing_detail_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton
				.setVisibility(View.GONE);
		getNavigationBarHelper().leftIcon
				.setVisibility(View.GONE);

		purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);

		messageCome = getIntent().getBooleanExtra("extra_messagecomein", false);
		messageId = getIntent().getIntExtra("extra_message_id", -1);
		sendTime = getIntent().getLongExtra("extra_send_time", -1);
		// initViews must run before loadDetail, so the widgets are bound before the posted
		// rendering uses them.
		initViews();
		loadDetail();
	}
}
