/*
 * Shows the results of one of the user's products: a header with view, visitor and order totals
 * and details of the current promotion, above a paged list of users who viewed the product.
 * onCreate reads the product id, and initResultViews builds the headers and starts two independent
 * requests. One shows a promotion-record button if any record exists, and the other loads the
 * statistics. Each callback parses the response on its calling thread into its own fields and then
 * posts itself to mHandler, where run() writes the views. loadData pages through the viewer list
 * 20 at a time using the parent's addUsersFromJson.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: MyProductResultActivity</p>
 * <p>Description: “我”的产品（供应）-查看结果</p>
 */
public class MyProductResultActivity extends AbstractUserListActivity {

	/** 传入参数：供应ID */
	private int productId;
	/** 产品统计头 */
	private View productResultHeader;

	//----------------- 产品统计头相关变量------------------
	@ViewInject(R.id.text_page_view_total)
	private TextView pageViewTotal; //浏览总数
	@ViewInject(R.id.text_page_view_person_total)
	private TextView pageViewPersonTotal; //访客总数
	@ViewInject(R.id.text_product_order_total)
	private TextView productOrderTotal;//订单总数

	@ViewInject(R.id.text_promotion_state)
	private TextView promotionState; //推广状态
	@ViewInject(R.id.text_red_packet_info)
	private TextView redPacketInfo; //红包信息
	@ViewInject(R.id.text_current_promotion_count)
	private TextView currentPromotionCount; //当前推广次数
	@ViewInject(R.id.text_current_expense)
	private TextView currentExpense; //当前消费金额
	@ViewInject(R.id.text_current_page_view)
	private TextView currentPageView; //当前浏览量
	@ViewInject(R.id.text_current_page_view_person_count)
	private TextView currentPageViewPersonCount; //当前 浏览人数
	@ViewInject(R.id.text_current_order_complete)
	private TextView currentOrderComplete; //当前订单成交
	@ViewInject(R.id.text_product_promotion_tips)
	private TextView productPromotionTips; //推广提示

	/**
	 * Title row above the viewer list; it is kept as the last header, below productResultHeader.
	 */
	private View pageViewUserListTitle;

	//-----------------------------------------

	/** 查看推广记录 */
	private final View.OnClickListener promotionRecordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Passes productId on under the key that MyProductPromotionRecordListActivity reads.
			Intent promoteRecord = new Intent(getMainActivity(),MyProductPromotionRecordListActivity.class);
			promoteRecord.putExtra(MyProductPromotionRecordListActivity.extraProductId, productId);
			startActivity(promoteRecord);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * <p>Title: initViews</p>
	 * <p>Description: 初始化相关视图</p>
	 */
	private void initResultViews() {
		getNavigationBarHelper().initDefault();
		getNavigationBarHelper().titleText.setText(getString(R.string.text_product_result));
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

		productResultHeader = getLayoutInflater().inflate(R.layout.item_product_result_header, null);
		// Binds the @ViewInject fields to views inside the statistics header, which is not yet
		// attached to the list.
		ViewUtils.inject(this, productResultHeader);

		pageViewUserListTitle = getLayoutInflater().inflate(R.layout.item_page_view_user_list_title, null);
		// Only the title header is added now; loadProductStatistics adds productResultHeader
		// later, and only when a current promotion exists.
		getListView().addHeaderView(pageViewUserListTitle);
		//检查推广状态是否有效
		checkPromotionState();

		loadProductStatistics();

	}

	/**
	 * <p>Title: loadProductStatistics</p>
	 * <p>Description: 加载供应统计</p>
	 */
	private void loadProductStatistics() {
		getAppService().getProductStatistics(productId, new JsonCallback() {

			// State filled by handleResult and read by run(); numeric fields stay 0 when their
			// keys are absent.
			private JSONObject currentPromote;
			private double minPromoteMoney;
			private double maxPromoteMoney;
			private double totalPayment;
			private double usedAmount;
			private long successCount;
			private String promoteStatusTip;
			private int promoteType;
			private long totalPageViews;
			private long totalUniqueViews;
			private long totalOrders;
			private int promoteStatus;
			private long currentPageViews;
			private long currentUniqueViews;
			private long currentOrders;

			public void handleResult(ApiResponse apiResp,
					ServiceCallback.ResponseInfo resInfo) throws Exception {

				if (apiResp.isSuccess()) {
					JSONObject dataObj = apiResp.data;

					// An empty data object returns without posting, so run() never fills the
					// header for that response.
					if (!JSONUtils.isNotEmpty(dataObj)) {
						return;
					}

					//浏览总数
					totalPageViews = JSONUtils.getLong(dataObj, "totalPV", 0L);
					//浏览人数
					totalUniqueViews = JSONUtils.getLong(dataObj, "totalUV", 0L);
					//订单成交
					totalOrders = JSONUtils.getLong(dataObj, "totalOrder",0L);

					//当前推广状态：0 - 待推广，1 - 推广中
					promoteStatus = JSONUtils.getInt(dataObj, "currentPromoteStatus", 0);
					//当前推广详情
					currentPromote = JSONUtils.getJSONObject(dataObj, "currentPromote", JSONUtils.EMPTY_JSONOBJECT);

					promoteStatusTip = JSONUtils.getString(dataObj,"currentPromoteStatusTip","");

					if (JSONUtils.isNotEmpty(currentPromote)) {

						//推广浏览量
						currentPageViews = JSONUtils .getLong(currentPromote, "pv", 0L);
						//浏览人数
						currentUniqueViews =JSONUtils .getLong(currentPromote, "uv", 0L);
						//成交订单
						currentOrders = JSONUtils .getLong(currentPromote, "order", 0L);

						//推广类型
						promoteType =  JSONUtils.getInt(currentPromote, "type", 0);
						
						// Type 0 uses one fixed amount. For example, promoteMoney 2.5,
						// promoteCount 10 and promoteCountUsed 4 give totalPayment 25.0 and
						// usedAmount 10.0, with min and max both 2.5. Any type other than 0 or 1
						// leaves all the money fields at 0.
						if (promoteType == 0) {
							minPromoteMoney = maxPromoteMoney= JSONUtils.getDouble(currentPromote, "promoteMoney", 0.0);
							//推广红包个数，实际总支付
							totalPayment = NumberUtils.mul(JSONUtils.getLong(currentPromote, "promoteCount", 0L), minPromoteMoney);
							//推广红包个数使用
							successCount = JSONUtils.getLong(currentPromote, "promoteCountUsed", 0L);
							usedAmount = NumberUtils.mul(successCount, minPromoteMoney);
						}else if (promoteType == 1) {
							// Type 1 uses a range. For example, actualPayment 100.0 and
							// promoteMoneyRemaining 30.0 give usedAmount 70.0, while successCount
							// comes straight from promoteSuccessCount.
							minPromoteMoney = JSONUtils.getDouble(currentPromote, "promoteMoneyMin", 0.0);
							maxPromoteMoney = JSONUtils.getDouble(currentPromote, "promoteMoneyMax", 0.0);
							//推广金额，实际总支付
							totalPayment = JSONUtils.getDouble(currentPromote, "actualPayment", 0.0);
							//推广次数
							successCount = JSONUtils.getLong(currentPromote, "promoteSuccessCount", 0L);
							//推广金额使用
							usedAmount = totalPayment - JSONUtils.getDouble(currentPromote, "promoteMoneyRemaining", 0.0);
						}

					}

					// Posting this callback runs run() through mHandler, where the views are
					// updated.
					mHandler.post(this);
					
				} else if (StringUtils.isNotEmpty(apiResp.message)) {
					// A failure with an empty message shows nothing and does not post run().
					getActivityHelper().showMessage(apiResp.message);
				}
			}

			// Errors are only shown; the headers stay as initResultViews built them.
			@Override
			public void onError(Exception e) {
				// show error info
				getActivityHelper().showError(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo resInfo) throws Exception {
				handleResult((ApiResponse) o, resInfo);
			}

			@Override
			public void run() {
				//浏览总数
				pageViewTotal.setText(NumberUtils.toBrowseCountStyle(totalPageViews));
				//浏览人数
				pageViewPersonTotal.setText(NumberUtils.toBrowseCountStyle(totalUniqueViews));
				//订单数
				productOrderTotal.setText(NumberUtils.toBrowseCountStyle(totalOrders));
				//有推广数据
				if (JSONUtils.isNotEmpty(currentPromote)) {

					//当前状态：0 - 待推广，1 - 推广中
					if (promoteStatus == 0) {
						promotionState.setText(getString(R.string.wait_promotion));
					}else if (promoteStatus == 1) {
						promotionState.setText(getString(R.string.promotion_proceed));
					}

					//显示红包信息
					if (minPromoteMoney == maxPromoteMoney) {
						redPacketInfo.setText(getString(R.string.red_packet_info_2,NumberUtils.toThousandString(minPromoteMoney),NumberUtils.toThousandString(totalPayment)));
					}else {
						redPacketInfo.setText(getString(R.string.red_packet_info_1,NumberUtils.toThousandString(minPromoteMoney),NumberUtils.toThousandString(maxPromoteMoney),NumberUtils.toThousandString(totalPayment)));
					}
					//推广成功次数
					currentPromotionCount.setText(NumberUtils.toBrowseCountStyle(successCount));
					//消费金额
					currentExpense.setText(NumberUtils.toThousandString(usedAmount));
					//推广浏览量
					currentPageView.setText(NumberUtils.toBrowseCountStyle(currentPageViews));
					//当前浏览人数
					currentPageViewPersonCount.setText(NumberUtils.toBrowseCountStyle(currentUniqueViews));
					//成交订单
					currentOrderComplete.setText(NumberUtils.toBrowseCountStyle(currentOrders));

					productPromotionTips.setText(promoteStatusTip);

					// The title header is removed and added back after productResultHeader,
					// because list headers appear in the order they were added, so the statistics
					// end up above the title.
					getListView().removeHeaderView(pageViewUserListTitle);

					getListView().addHeaderView(productResultHeader);
					getListView().addHeaderView(pageViewUserListTitle);

					//更新显示
					userAdapter.notifyDataSetChanged();
				}else {
					// Without a current promotion the statistics header is removed, leaving only
					// the title header.
					getListView().removeHeaderView(productResultHeader);
					//更新显示
					userAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * <p>Title: checkPromotionState</p>
	 * <p>Description: 查询是否有推广</p>
	 */
	private void checkPromotionState() {
		getAppService().getProductPromotionRecords(productId,new JsonCallback() {


			public void handleResult(ApiResponse rawJson, ServiceCallback.ResponseInfo resInfo) throws Exception {
				// Posts only when the call succeeds and returns at least one record; otherwise the
				// right navigation layout stays invisible, as initResultViews left it.
				if(rawJson.isSuccess() && JSONUtils.isNotEmpty(rawJson.dataArray)){
					mHandler.post(this);
				}

			}
			@Override
			public void onError(Exception e) {
				getActivityHelper().showError(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo resInfo) throws Exception {
				handleResult((ApiResponse) o, resInfo);
			}

			@Override
			public void run() {
				//显示推广记录
				showPromotionRecordButton();
			}
		});
	}

	/**
	 * <p>Title: showPromotionRecordButton</p>
	 * <p>Description: 显示查看推广记录按钮</p>
	 */
	private void showPromotionRecordButton() {
		ViewGroup.LayoutParams params = getNavigationBarHelper().rightLayout.getLayoutParams();
		// The right layout is given a width of 80dp in pixels before it is made visible.
		params.width = DisplayUtil.dip2px(80.0F, getResources().getDisplayMetrics().density);
		getNavigationBarHelper().rightLayout.setLayoutParams(params);
		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightIcon.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightText.setText(R.string.text_promotion_record);
		getNavigationBarHelper().rightText.setOnClickListener(promotionRecordClickListener);
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(
			JSONObject rawJson) throws JSONException {
		// Reads viewer entries from Result.data; missing keys give an empty collection.
		return UserAdapterBean.fromJsonArray(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(rawJson,
				"Result", JSONUtils.EMPTY_JSONOBJECT), "data",
				JSONUtils.EMPTY_JSONARRAY), false);
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// Returning false keeps an empty view from replacing the headers when there are no
		// viewers.
		return false;
	}

	/** 获取activity结束的动画 */
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_product_result);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// This is the same key string as MyProductPromotionRecordListActivity.extraProductId; it
		// defaults to 0.
		productId = intent.getIntExtra("extra_product_id", 0);

		initResultViews();
	}

	@Override
	public void loadData(final boolean isRefresh) {
		prepareForLaunchData(isRefresh);

		getAppService().getProductPageViewUsers(productId, getPage(isRefresh),
				20, new JsonCallback() {

			public void handleResult(ApiResponse rawJson, ServiceCallback.ResponseInfo resInfo) throws Exception {
				// resultCount is the number of users parsed from this page; 0 marks the end of the
				// data when passed below.
				final int resultCount = MyProductResultActivity.this.addUsersFromJson(isRefresh, rawJson.rawJson);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// After a refresh that found no viewers, one UserAdapterBean built with -1
						// is added, so the list is not left empty.
						if (isRefresh && userAdapter.isEmpty()) {
							userAdapter.addItem(new UserAdapterBean(-1));
							userAdapter.notifyDataSetChanged();
						}
						notifyLaunchDataCompleted(isRefresh, resultCount == 0);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo resInfo) throws Exception {
				handleResult((ApiResponse) o, resInfo);
			}

		});
	}

}
