/*
 * Shows the signed-in user's store as a list: products they proxy, each section under its own
 * header, then products they published, plus promotional "special" rows placed among the proxied
 * products. loadData requests both product lists and posts its callback to mHandler. The
 * callback's run() rebuilds the adapter, records the two section counts, and only then requests
 * specials, because specialLoadCallback positions its rows using those counts. Deleting a product
 * or cancelling a proxy removes the row, then updateProductSections recounts the sections, drops
 * empty headers and may trigger a refresh. Event-bus handlers reload the list or update the income
 * bar.
 */
package com.quadavik.app.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.app.common.ProductListScrollListener;
import com.quadavik.app.me.MeIncomeActivity;
import com.quadavik.event.PersonIndustryEvent;
import com.quadavik.event.ProductRefreshEvent;
import com.quadavik.event.WaitingOpenIncomeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapter.MyStoreProductAdapter;
import com.bellatro.client.android.adapterbean.MyStoreProductAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的产品及产品服务业务
 */
@NBSInstrumented
public class MyProductStoreActivity extends AbstractListActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

	/**
	 * 标识页面刷新
	 */
	private boolean isRefreshing;

	/**
	 * 产品适配器
	 */
	private MyStoreProductAdapter productAdapter;
	/**
	 * Filled by ViewUtils.inject on the top tab view in onCreate. Its click listener is set only
	 * after a successful load, so that it carries the shop URL and share fields from the response.
	 */
	@ViewInject(R.id.tab1)
	private View shopEntryView;

	/**
	 * Opens the income screen through this activity's onClick; it is injected in onCreate, so it
	 * is null before that.
	 */
	@ViewInject(R.id.tab2)
	private View incomeTab;

	/**
	 * Written by updateIncomeText, which checks for null because injection can fail when the head
	 * view is missing.
	 */
	@ViewInject(R.id.tab2_text)
	private TextView incomeText;

	/**
	 * Starts product publishing; hidden while the adapter is empty, and also handed to the scroll
	 * listener.
	 */
	@ViewInject(R.id.publish_product)
	private View publishProductView;


	/**
	 * Hidden in onCreate and again whenever a load yields no rows; it is never made visible here.
	 */
	@ViewInject(R.id.publish_tips)
	private View publishTipsView;
	/**
	 * 专题项视图
	 */
	private View specialItemView;
	/**
	 * 图片项视图
	 */
	private View simpleItemView;
	/**
	 * 代理产品对应的分组项的模型对象
	 */
	private MyStoreProductAdapterBean proxyHeaderBean;
	/**
	 * 我发布的产品对应的分组项目的模型对象
	 */
	private MyStoreProductAdapterBean publishHeaderBean;
	/**
	 * 代理产品的数量
	 */
	private int proxyProductCount;
	/**
	 * 我发布的产品的数量
	 */
	private int ownProductCount;

	/**
	 * 商品预览的点击事件
	 */
	private final OnClickListener itemClickListener = new OnClickListener() {

		// Opens an in-app web preview of the product whose bean is stored in the clicked view's
		// R.id.tag_bean tag. Views without such a tag do nothing, so the adapter must set that tag
		// on every preview button.
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Object object = v.getTag(R.id.tag_bean);
			if (object != null && object instanceof MyStoreProductAdapterBean) {
				MyStoreProductAdapterBean productAdapterBean = (MyStoreProductAdapterBean) object;
				Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
				intent.putExtra("extra_labelTitle", "商品预览");
				intent.putExtra("extra_url", ServerConfig.BASE_URL + "/h5/share.do?method=product&from=1&id="+productAdapterBean.mId);
				startActivity(intent);

				AnalyticsTracker.trackEvent(getMainActivity(), "Mystore_PreviewClick_V206", "我的店铺_商品预览点击");
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * One shared callback serves every specials request. The parsed list is kept in a field so
	 * that run(), posted to mHandler, can insert the rows into the adapter.
	 */
	private final JsonCallback<ApiResponse> specialLoadCallback =  new JsonCallback<ApiResponse>() {

		private ArrayList<SpecialBean> specialBeans = new ArrayList<SpecialBean>();
		public void handleSpecialResponse(ApiResponse apiResponse, ServiceCallback.ResponseInfo info) throws Exception {
			if(apiResponse.isSuccess()) {
				// Replaces the previous list. A failed response leaves the old list in place and
				// posts nothing.
				specialBeans = SpecialBean.parseSpecialList(getMainActivity(), apiResponse.resultData);
				mHandler.post(this);
			}
		}

		@Override
		public void onFinish(ApiResponse r, ServiceCallback.ResponseInfo info) throws Exception {
			handleSpecialResponse(r, info);
		}

		@Override
		public void run() {
			// With proxied products present, each special goes into the proxy section; without
			// them, only specials at position 1 are shown, inserted at the top.
			if(specialBeans != null && !specialBeans.isEmpty()){
				if(proxyProductCount > 0){
					MyStoreProductAdapterBean bean;
					int position;
					for(SpecialBean specialBean : specialBeans){
						// mPosition is 1-based: 1 and 0 both map to index 0. Example: mPosition 3
						// becomes 2, or 3 if row 0 is already a special.
						if(specialBean.mPosition >= 1){
							position = specialBean.mPosition - 1;
						} else {
							position = specialBean.mPosition;
						}
						// The bean view type is swapped relative to the special type: type 3
						// becomes view type 2 and type 2 becomes view type 3. Other types are
						// skipped. onItemClick treats view types 2 and 3 alike.
						if(specialBean.mSpecialType == 3) {
							bean = new MyStoreProductAdapterBean(2,specialBean);
						} else if (specialBean.mSpecialType == 2) {
							bean = new MyStoreProductAdapterBean(3,specialBean);
						} else {
							continue;
						}
						//如果有模块，那么添加到position+1的位置
						if(productAdapter.getBean(0).mSpecialBean != null){
							position++;
						}
						// Row 0 is the proxy header, so indices 1 to proxyProductCount lie inside
						// the proxy section. Example: proxy 2, own 1 gives rows [header, p1, p2,
						// publishHeader, o1]. Position 4 falls outside, so the special goes in at
						// index 3, just before the publish header. With no own products it is
						// appended instead.
						if(position <= proxyProductCount){
							productAdapter.insertItem(position,bean);
						} else {
							if(ownProductCount == 0) {
								productAdapter.addItem(bean);
							} else {
								productAdapter.insertItem(proxyProductCount + 1,bean);
							}
						}
						// Each inserted special lengthens the proxy section, so later specials
						// compare against the grown count.
						proxyProductCount ++;
						productAdapter.notifyDataSetChanged();
					}
				} else {
					for(SpecialBean specialBean : specialBeans){
						if(specialBean.mPosition == 1){
							MyStoreProductAdapterBean bean;
							if(specialBean.mSpecialType == 3) {
								bean = new MyStoreProductAdapterBean(2,specialBean);
							} else if (specialBean.mSpecialType == 2) {
								bean = new MyStoreProductAdapterBean(3,specialBean);
							} else {
								continue;
							}
							productAdapter.insertItem(0, bean);
							productAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
	/**
	 * 发布的点击事件
	 */
	private final OnClickListener publishClickListener = new OnClickListener() {

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			startActivity(new Intent(getMainActivity(),ProductEditActivityV2.class));
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * 刷新后恢复的Item Position
	 */
	private int restorePosition = -1;

	/**
	 * 删除我的商品
	 */
	private final void deleteProduct(final MyStoreProductAdapterBean productAdapterBean) {
		// The progress dialog is dismissed only in handleDeleteResponse.
		getActivityHelper().showProgressDialog(R.string.text_deleting);
		getAppService().requestDeleteProduct(productAdapterBean.mId,(JSONArray) null,
				new JsonCallback<JSONObject>() {
					int messageCode = -1;
					@Override
					public void onError(Exception e) {
						getActivityHelper().handleException(e);
					}

					public void handleDeleteResponse(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {
						getActivityHelper().dismissProgressDialog();
						// The server reports success as a positive Result.messageCode. A missing
						// Result or code reads as -1 and shows the failure toast.
						final JSONObject Result = JSONUtils.getJSONObject(json, "Result",JSONUtils.EMPTY_JSONOBJECT);
						messageCode = JSONUtils.getInt(Result, "messageCode",-1);
						if (messageCode > 0) {
							mHandler.post(this);
						} else {
							getActivityHelper().showToast(R.string.text_delete_fail);
						}
					}

					@Override
					public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
						handleDeleteResponse(jsonObject, info);
					}

					// Runs through mHandler after a confirmed delete. It removes the bean by
					// reference and then re-derives the section counts and headers.
					@Override
					public void run() {
						if(productAdapter != null){
							productAdapter.removeItem(productAdapterBean);
							productAdapter.notifyDataSetChanged();
							updateProductSections();
						}
						getActivityHelper().showToast(R.string.text_delete_ok);
					}
				});

	}

	/**
	 * 更新动态和商品的分组情况 
	 */
	private final void updateProductSections() {
		// Counts only product rows (view type 0). Headers and specials are ignored, and rows are
		// split by mIsMyProduct. The totals overwrite the fields, so they stay in step with the
		// adapter after removals.
		if(productAdapter != null){
			int proxyProductCount = 0;
			int ownProductCount = 0;
			Collection<MyStoreProductAdapterBean> bindList = productAdapter.getItems();
			for(MyStoreProductAdapterBean adapterBean : bindList){
				if(adapterBean.mViewType == 0){
					if(adapterBean.mIsMyProduct){
						ownProductCount ++;
					} else {
						proxyProductCount ++;
					}
				}
			}
			// A header is removed only when its section has become empty. The header beans are
			// kept in fields and reused, so removal by reference finds them.
			if(proxyProductCount <= 0 && proxyHeaderBean != null) {
				productAdapter.removeItem(proxyHeaderBean);
			}
			if(ownProductCount <= 0 && publishHeaderBean != null) {
				productAdapter.removeItem(publishHeaderBean);
			}
			productAdapter.notifyDataSetChanged();
			this.proxyProductCount = proxyProductCount;
			this.ownProductCount = ownProductCount;

			// With no proxied products left, specials have no section to live in and are removed.
			// The scan starts at index 1, so a special in row 0 stays.
			if(this.proxyProductCount == 0){
				ArrayList<MyStoreProductAdapterBean> productAdapterBeans = (ArrayList<MyStoreProductAdapterBean>)productAdapter.getItems();
				ArrayList<MyStoreProductAdapterBean> specialAdapterBeans = new ArrayList<MyStoreProductAdapterBean>();
				for(int i =1; i<productAdapterBeans.size(); i ++){
					MyStoreProductAdapterBean adapterBean = productAdapterBeans.get(i);
					if(adapterBean.mSpecialBean != null){
						specialAdapterBeans.add(adapterBean);
					}
				}
				productAdapter.removeItems(specialAdapterBeans);
				productAdapter.notifyDataSetChanged();

			}
			// When both sections are empty, the list is reloaded from the server instead of being
			// left with stray rows.
			if (proxyProductCount <= 0 && ownProductCount <= 0) {
				postRefresh();
			}
		}

	}
	/**
	 * 取消产品代理
	 */
	private final void cancelProductProxy(final MyStoreProductAdapterBean adapterBean) {
		getActivityHelper().showProgressDialog(R.string.text_deleting);
		// Mirrors deleteProduct: on success the callback itself is posted to mHandler, and run()
		// removes the row and recounts the sections.
		getAppService().requestCancelProductProxy(adapterBean.mId, new JsonCallback<ApiResponse>() {

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(ApiResponse r, ServiceCallback.ResponseInfo info) throws Exception {
				handleCancelResponse(r, info);
			}
			public void handleCancelResponse(ApiResponse r, ServiceCallback.ResponseInfo info) throws Exception {
				getActivityHelper().dismissProgressDialog();
				if (r.isSuccess()) {
					mHandler.post(this);
				} else {
					// On failure, the response's own error is shown, with text_cancel_fail as the
					// fallback message.
					getActivityHelper().showResponseError(r, R.string.text_cancel_fail);
				}
			}

			@Override
			public void run() {
				if (productAdapter != null) {
					productAdapter.removeItem(adapterBean);
					productAdapter.notifyDataSetChanged();
					updateProductSections();
				}
				getActivityHelper().showToast(R.string.text_cancel_success);
			}

		});
	}

	/**
	 * 更新收益条
	 */
	public void updateIncomeText() {
		if(incomeText != null) {
			// A zero or negative income shows the no-income text. Otherwise only the formatted
			// number is colored orange, and the trailing 元 keeps the default color, since the span
			// ends at incomeString.length().
			if(getCurrentUser()._myIncome > 0) {
				String incomeString = NumberUtils.toThousandSymbolString(getCurrentUser()._myIncome);
				SpannableString spannableString = new SpannableString(incomeString + "元");
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7919")), 0, incomeString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);	
				incomeText.setText(spannableString);
			} else {
				incomeText.setText(R.string.text_temp_no_income);
			}
		}
	}

	@Override
	protected View getDefaultEmptyView() {
		View emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout,null);
		((TextView) emptyView.findViewById(R.id.text_hint)).setText(R.string.text_my_product_list_empty);
		((ImageView) emptyView.findViewById(R.id.image_hint)).setImageResource(R.drawable.product_empty);
		Button button = (Button) emptyView.findViewById(R.id.btn_hint);
		button.setText(R.string.text_publish_product);
		button.setOnClickListener(publishClickListener);
		return emptyView;
	}

	@Override
	public Activity getMainActivity() {
		// Returns the hosting parent activity. Previews and analytics use it as their context, so
		// the preview intent is started from the parent rather than from this embedded activity.
		return getParent();
	}

	@Override
	protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
		return false;
	}

	@Override
	protected boolean isDefaultLoadMore() {
		return false;
	}

	@Override
	public void loadData(final boolean refresh) {
		// Stored in a field because the posted run() reads it later to decide whether to clear the
		// adapter first.
		this.isRefreshing = refresh;
		prepareForLaunchData(refresh);
		getPage(refresh);

		getAppService().requestMyStoreProducts(new JsonCallback<ApiResponse>() {
			private final ArrayList<MyStoreProductAdapterBean> proxyProducts = new ArrayList<MyStoreProductAdapterBean>();
			private final ArrayList<MyStoreProductAdapterBean> publishProducts = new ArrayList<MyStoreProductAdapterBean>();
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
			@Override
			public void onFinish(ApiResponse r, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse(r, info);

			}
			@Override
			public void onStart() {
				// The callback object is created fresh for each load; clearing in onStart still
				// guarantees empty lists before parsing.
				this.proxyProducts.clear();
				this.publishProducts.clear();
			}
			public void handleResponse(ApiResponse r, ServiceCallback.ResponseInfo info) throws Exception {

				if(r.isSuccess()){
					// Missing arrays fall back to empty arrays, and missing shop strings default
					// to "", so a partial response still builds a list.
					final JSONArray myProxyProductList = JSONUtils.getJSONArray(r.resultJson, "myProxyProductList", JSONUtils.EMPTY_JSONARRAY);
					final JSONArray myProductList = JSONUtils.getJSONArray(r.resultJson, "myProductList", JSONUtils.EMPTY_JSONARRAY);

					//我的产品及产品服务
					this.proxyProducts.addAll(MyStoreProductAdapterBean.parseProductList(MyProductStoreActivity.this,getCurrentUser().getUid(),myProxyProductList));
					this.publishProducts.addAll(MyStoreProductAdapterBean.parseProductList(MyProductStoreActivity.this, getCurrentUser().getUid(),myProductList));
					final String shopUrl = JSONUtils.getString(r.resultJson, "myShopUrl", "");
					final String shareTitle = JSONUtils.getString(r.resultJson, "myShopShareTitle","");
					final String shareDesc = JSONUtils.getString(r.resultJson, "myShopShareDesc","");
					final String shareTitleOnlyWx = JSONUtils.getString(r.resultJson, "myShopShareTitleOnlyWXQ","");
					final String shareLogo = JSONUtils.getString(r.resultJson, "myShopShareLogo","");
					final String updateTips = JSONUtils.getString(r.resultJson, "myShopUpdateTips","");
					final String contactPhone = JSONUtils.getString(r.resultJson, "myShopContactPhone","");

					//进入我的网上商店 (the listener is set on the main thread: it makes the view focusable)
					mHandler.post(new Runnable() { public void run() {
					shopEntryView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							Intent intent = new Intent(MyProductStoreActivity.this, MyOnLineStoreActivity.class);
							intent.putExtra("extra_labelTitle", R.string.text_my_on_line_store);
							intent.putExtra("extra_url", shopUrl);
							intent.putExtra("extra_is_need_bottom_share", true);
							intent.putExtra("extra_share_title", shareTitle);
							intent.putExtra("extra_share_desc", shareDesc);
							intent.putExtra("extra_share_title_only_wx", shareTitleOnlyWx);
							intent.putExtra("extra_share_logo", shareLogo);
							intent.putExtra("extra_consult_company_version_tips", updateTips);
							intent.putExtra("extra_call_phone", contactPhone);
							startActivity(intent);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					}});

				} else {
					getActivityHelper().showResponseError(r, R.string.text_load_failure);
				}

				// Posted on success and on failure alike, so notifyLaunchDataCompleted always runs
				// and the loading state ends.
				mHandler.post(this);
			}

			@Override
			public void run() {
				// Read before clearing, so the saved scroll position is restored only if the
				// refreshed list has the same row count.
				int previousCount = getListView().getCount();
				if (isRefreshing) {
					productAdapter.clearItems();
				}

				if(!proxyProducts.isEmpty()){
					// Headers are created once and reused across loads, which lets
					// updateProductSections remove them by reference.
					if(proxyHeaderBean == null) proxyHeaderBean = new MyStoreProductAdapterBean(getString(R.string.text_my_proxy_products));
					productAdapter.addItem(proxyHeaderBean);
					productAdapter.addItems(proxyProducts);
				}

				if(!publishProducts.isEmpty()){
					if(publishHeaderBean == null) publishHeaderBean = new MyStoreProductAdapterBean(getString(R.string.text_my_publish_product));
					productAdapter.addItem(publishHeaderBean);	
					productAdapter.addItems(publishProducts);
				}
				productAdapter.notifyDataSetChanged();
				notifyLaunchDataCompleted(isRefreshing, true);
				if(productAdapter.isEmpty()){
					publishProductView.setVisibility(View.GONE);
					publishTipsView.setVisibility(View.GONE);
				} else {
					publishProductView.setVisibility(View.VISIBLE);
				}
				updateIncomeText();
				//恢复原位Position
				int currentCount = getListView().getCount();
				// restorePosition is set by ProductRefreshEvent. It is reset to -1 after every
				// load, whether or not the restore applied.
				if(restorePosition != -1){
					if(previousCount == currentCount){
						if(restorePosition >= 0 && restorePosition < currentCount){
							getListView().setSelection(restorePosition);
						}
					}
					restorePosition = -1;
				}

				// The counts must be set before requestSpecials, because specialLoadCallback.run()
				// places specials using them. The temporary lists are cleared afterwards because
				// the adapter now holds the beans.
				proxyProductCount = proxyProducts.size();
				ownProductCount = publishProducts.size();
				proxyProducts.clear();
				publishProducts.clear();

				getAppService().requestSpecials(3,getCurrentUser().personIUCode,specialLoadCallback);
			}

		});

	}
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if(view.getId() == R.id.tab2) {
			startActivity(new Intent(this, MeIncomeActivity.class));
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and before the list view and injected views are
		// looked up.
		setContentView(R.layout.my_product_store_listview);
		super.onCreate(savedInstanceState);
		View topTabView = findViewById(R.id.item_my_store_head);
		if(topTabView != null) {
			// Fills the @ViewInject fields from the head view. If the head is missing they stay
			// null, and incomeTab and publishTipsView below are used without a check.
			ViewUtils.inject(this, topTabView);
		}
		//发布商品
		if(publishProductView != null) publishProductView.setOnClickListener(publishClickListener);
		updateIncomeText();
		incomeTab.setOnClickListener(this);
		productAdapter = new MyStoreProductAdapter(this, getListView());
		productAdapter.previewClickListener = itemClickListener;
		setListAdapter(productAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
		// The scroll listener also receives the publish button, so scrolling can act on it.
		setOnScrollListener(new ProductListScrollListener(this, publishProductView));

		getNavigationBarHelper().titleView.setText(R.string.text_my_shop_store);
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		specialItemView = getLayoutInflater().inflate(R.layout.item_timeline_v2_type_special_one, null);
		simpleItemView = getLayoutInflater().inflate(R.layout.item_time_line_simple_drawee_view, null);
		ViewUtils.inject(this, specialItemView);
		ViewUtils.inject(this, simpleItemView);

		// The first load is a refresh, so the adapter is cleared and rebuilt.
		loadData(true);

		publishTipsView.setVisibility(View.GONE);

		DialogClickListeners.setupTipsView(publishTipsView);
	}

	public void onEventMainThread(WaitingOpenIncomeEvent event) {
		// Removes the received income ids from every row's waiting list and redraws the visible
		// rows in place. It then requests the income again, and updateIncomeText re-reads the
		// current user's income when the request completes.
		if(event != null && event.incomeIds != null && !event.incomeIds.isEmpty()){
			for(MyStoreProductAdapterBean adapterBean : productAdapter.getItems()){
				if (adapterBean != null && adapterBean.mWaitingOpenIncomeIds != null && !adapterBean.mWaitingOpenIncomeIds.isEmpty()) {
					adapterBean.mWaitingOpenIncomeIds.removeAll(event.incomeIds);
				}
			}
			getListView().invalidateViews();
			getAppService().requestMyIncome(new JsonCallback<JSONObject>() {

				@Override
				public void onComplete() {
					mHandler.post(this);
				}
				
				@Override
				public void run() {
					updateIncomeText();
				}
			});
		}
	}

	/**
	 * 产品变更后刷新数据
	 */
	public void onEventMainThread(ProductRefreshEvent productRefreshEvent) {
		if(productRefreshEvent != null && productRefreshEvent.needRefresh) {
			// Saves the first visible row so the refreshed list can scroll back to it, provided
			// the row count is unchanged.
			restorePosition = getListView().getFirstVisiblePosition();
			postRefresh();
		}
	}

	public void onEventMainThread(PersonIndustryEvent persoIndustryEvent) {
		if(persoIndustryEvent != null) {
			// Any industry change triggers a full reload, which also re-requests specials with the
			// user's current personIUCode.
			loadData(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		Object itemObject = parent.getItemAtPosition(position);
		if (itemObject != null && itemObject instanceof MyStoreProductAdapterBean) {
			MyStoreProductAdapterBean productAdapterBean = (MyStoreProductAdapterBean) itemObject;
			// Type 0 opens product detail. Types 2 and 3 are specials and are routed through the
			// shared link listener, which reads the link and id from the view tags set here.
			// Headers and other types are ignored.
			switch (productAdapterBean.mViewType) {
			case 0:
				Intent intent = new Intent(this,ProductDetailActivity.class);
				intent.putExtra("extra_productId", productAdapterBean.mId);
				intent.putExtra("extra_friendUid", productAdapterBean.mUid);
				startActivity(intent);

				break;
			case 2:
			case 3:

				if(productAdapterBean.mSpecialBean != null) {
					view.setTag(R.id.tag_link, productAdapterBean.mSpecialBean.mSpecialLinkUrl);
					view.setTag(R.id.tag_id, productAdapterBean.mSpecialBean.mId);
					getActivityHelper().specialLinkClickListener.onClick(view);
				}
				break;
			default:
				break;
			}
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemObject = parent.getItemAtPosition(position);
		if (itemObject != null && itemObject instanceof MyStoreProductAdapterBean) {
			final MyStoreProductAdapterBean adapterBean = (MyStoreProductAdapterBean) itemObject;
			// Only product rows get the menu. Option 0 deletes an own product or cancels a proxy,
			// and option 1 just closes the menu. Returning true consumes the long press, so no
			// item click follows.
			if(adapterBean.mViewType == 0) {
				new AlertDialog.Builder(this)
				.setItems(new String[] { adapterBean.mIsMyProduct ? getString(R.string.text_delete) : getString(R.string.text_cancel_proxy), getString(R.string.text_cancel) },
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if(adapterBean.mIsMyProduct){
								deleteProduct(adapterBean);
							} else {
								cancelProductProxy(adapterBean);
							}
							break;
						default:
							break;
						}
					}
				}).show();
				return true;
			}
		}
		return false;
	}
}
