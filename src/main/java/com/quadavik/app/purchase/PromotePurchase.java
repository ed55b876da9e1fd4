/*
 * Lists users that a purchase can be promoted to, lets the user tick several of them, and sends
 * the chosen uids to the promote service. onCreate reads the purchase id, name and description
 * from the intent and turns the inherited user list into choose mode. loadData queries candidate
 * users page by page, using "name,description" as the query text, and parseUserBeans turns each
 * response into list items. Tapping a row flips its chosen flag, and the right title button calls
 * publishPurchase, whose PublishCallback closes the screen with RESULT_OK once the server answers
 * res 1. initHowToDoView reads headerView, so initListHeaderView must have run before it.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@NBSInstrumented
public class PromotePurchase extends AbstractUserListActivity implements
        View.OnClickListener {
	/**
	 * Set by initListHeaderView and read by initHowToDoView; it stays null until the former runs.
	 */
	View headerView;

	// 是否为刷新加载
	private boolean loading;

	/* 采购相关 */
	private int purchaseId;
	/**
	 * Both come from intent extras and are joined with a comma as the search text in loadData; a
	 * missing extra is null, which the concatenation renders as the text "null".
	 */
	private String purchaseName;
	private String purchaseDescribe;
	/* 顶部内容区域 */
	private LinearLayout howToDoLayout;

	/* 确定推广 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// 执行统计分析
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// Only sends the request; the screen closes later, in PublishCallback.onFinish, and
			// only on success.
			publishPurchase();

			// 收集分析数据
			AnalyticsTracker.onEvent(getMainActivity(),
					"Promotionofprocurementdone", "推广采购中完成点击");

			NBSEventTraceEngine.onClickEventExit();
		}
	};

	// 项目列表点击事件
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// The instanceof check skips taps on any item that is not a UserAdapterBean, such as
			// the header row.
			Object itemAtPosition = adapterView.getItemAtPosition(position);
			if (itemAtPosition != null
					&& itemAtPosition instanceof UserAdapterBean) {
				UserAdapterBean bean = (UserAdapterBean) itemAtPosition;

				// 根据类型显示点击效果
				if (bean != null && bean.mViewType == 0) {
					bean.mIsChoosedAtEditableOrChooseable = !bean.mIsChoosedAtEditableOrChooseable;
					// The current user's own row is forced back to unchosen right after the
					// toggle, so that row can never stay selected.
					if (bean.mUid == getCurrentUser().uid) {
						bean.mIsChoosedAtEditableOrChooseable = false;

					}
					// Redraws the visible rows so each one shows its flipped flag; the adapter's
					// data set itself is unchanged.
					getListView().invalidateViews();
				}
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	/**
	 * Shows a loading dialog when the request starts, reads Result.res when it finishes, and
	 * finishes the activity only when res is 1.
	 */
	private class PublishCallback extends JsonCallback {
		/**
		 * Holds the "res" value from the "Result" object, or -1 when either the object or the key
		 * is missing.
		 */
		int result;

		PublishCallback() {
		}

		@Override
		public void onStart() {
			getActivityHelper().showLoadingDialog(R.string.text_publishing);
		}

		final void parseResult(JSONObject rootData) throws JSONException {

			JSONObject jsonResult = JSONUtils.getJSONObject(rootData,
					"Result", JSONUtils.EMPTY_JSONOBJECT);

			this.result = JSONUtils.getInt(jsonResult, "res", -1);

		}

		@Override
		public void onFinish(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {

			// The dialog is dismissed before parsing, so it closes whatever the outcome; any res
			// other than 1 leaves the screen open with no message shown.
			getActivityHelper().dismissLoadingDialog();
			parseResult(json);
			if (result == 1) {
				showToast(getString(R.string.text_publish_successful),
						Toast.LENGTH_SHORT);
				// Lets the activity that started this one for a result know that the promotion was
				// sent.
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleException(e);

		}
	}

	/**
	 * 发布推广采购
	 */
	public void publishPurchase() {

		// 构建邀请接收名单
		JSONArray uidArray = new JSONArray();
		// Each chosen bean adds its uid to the array; an empty selection still sends the request,
		// with an empty array.
		for (final UserAdapterBean bean : userSelection
				.getChosenItems()) {
			uidArray.put(bean.mUid);
		}
		PublishCallback publishCallback = new PublishCallback();

		getAppService().promotePurchaseToUsers(purchaseId, uidArray,
				publishCallback);

	}

	/**
	 * headerView must already be inflated here, otherwise findViewById is called on null.
	 */
	public void initHowToDoView() {
		howToDoLayout = (LinearLayout) headerView
				.findViewById(R.id.ln_promote_how_todo);
		howToDoLayout.setOnClickListener(this);
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserBeans(
			JSONObject rootData) throws JSONException {
		// Reads the lowercase "result" array inside "Result"; a missing object or array falls back
		// to the empty defaults, so parseUsers receives an empty array instead of null.
		return UserAdapterBean
				.parseUsers(
						this,
						JSONUtils
								.getJSONArray(
										JSONUtils
												.getJSONObject(
														rootData,
														"Result",
														JSONUtils.EMPTY_JSONOBJECT),
										"result", JSONUtils.EMPTY_JSONARRAY),
						false);

	}

	@Override
	protected void initListHeaderView() {

		headerView = getLayoutInflater().inflate(
				R.layout.purchase_promote_headerview, null);
		// The header sits at the top of the list, so the row positions passed to the item click
		// listener include it.
		getListView().addHeaderView(headerView);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.ln_promote_how_todo: {

			Intent intent = new Intent(getMainActivity(),
					ExplanationWebViewActivity.class);
			intent.putExtra("extra_type", 2);
			startActivity(intent);
			// 收集分析数据
			AnalyticsTracker.onEvent(getMainActivity(),
					"Howtopromotemypurchaseclick", "如何推广我的采购点击");

			break;
		}
		}
		NBSEventTraceEngine.onClickEventExit();

	}

	// 列表数据为空时不显示空视图
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// Returning false keeps the empty-state view hidden when no users are found.
		return false;
	}

	@Override
	public void loadData(boolean isRefreshing) {

		// 存储此时加载的类型
		this.loading = isRefreshing;

		// 准备开始加载网络数据
		prepareForLaunchData(this.loading);

		// The callback reads PromotePurchase.this.loading when the response arrives, so if
		// loadData is called again before then, the earlier response is applied in the newer
		// refresh mode.
		getAppService()
				.findPurchasePromoteUsers(getPage(loading),
                        purchaseName + "," + purchaseDescribe,
						new JsonCallback() {
							@Override
                            public void onFinish(JSONObject json, ServiceCallback.ResponseInfo info)
									throws Exception {

								// applyLaunchData returns a count; a count of zero or less passes
								// true to notifyLaunchDataCompleted, for example 0 gives true and
								// 12 gives false.
								int total = applyLaunchData(
										PromotePurchase.this.loading,
										json);
								notifyLaunchDataCompleted(
										PromotePurchase.this.loading,
										total <= 0);

							}

							@Override
							public void onError(Exception e) {
								notifyLaunchDataFail(e);
							}
						});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup the base class makes during
		// its onCreate finds this layout's views.
		super.setContentView(R.layout.purchase_promote);

		super.onCreate(savedInstanceState);
		// Switches the inherited selection state into choose mode; publishPurchase later reads its
		// chosen items from that same userSelection.
		userSelection.chooseMode = true;
		getNavigationBarHelper().titleText.setText(R.string.text_purchase_promote_title);
		// The left icon button is hidden and the left text button is shown, and the right icon
		// button gives way to a text button that publishes.
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().leftTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_successful);
		// 设置右侧点击事件
		getNavigationBarHelper().rightTextButton
				.setOnClickListener(publishClickListener);

		// Defaults to -1 when the extra is absent, and publishPurchase sends that value unchanged.
		purchaseId = getIntent().getIntExtra("extra_purchase_id", -1);
		purchaseName = getIntent().getStringExtra("extra_purchase_name");
		purchaseDescribe = getIntent().getStringExtra("extra_purchase_describe");

		/* 初始化用户列表界面 */
		// 设置列表项点击事件监听
		getListView().setOnItemClickListener(
				itemClickListener);

		// Runs last, after the header has been added to the list.
		initHowToDoView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, so the back key does
		// not close this screen.
		if (keyCode == 4) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEventMainThread(CardExchangeSentEvent event) {
		// Only passes the event on to the base class.
		super.onEventMainThread(event);
	}
}
