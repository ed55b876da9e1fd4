/*
 * Shows a paged list of all products with a search bar that opens the filter search screen.
 * loadData asks the app service for 20 products per page and passes the updateTime of the last
 * item on the previous page as a cursor. The callback parses the Result.productsArray reply into
 * products. The adapter update then runs through mHandler: a refresh clears the adapter first, any
 * other load appends the page, and the base list activity is told whether the page was empty.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随便看更多页-全部产品列表
 */
public class GlobalProductsListActivity extends AbstractListActivity {
	/**
	 * Set by loadData and read later by the posted Runnable to decide whether the adapter is
	 * cleared before the new page is added.
	 */
	protected boolean isRefresh;
	/**
	 * Paging cursor: reset to 0 on refresh, otherwise taken from the last item of the latest
	 * non-empty page; an empty page leaves it unchanged.
	 */
	protected long updateTime = 0;
	protected long lastId = 0;

	protected ProductListAdapter productAdapter;

	/**
	 * Holds only the most recent page; it is cleared on every reply and copied into the adapter by
	 * addItems.
	 */
	protected ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

	/**
	 * 数据回调实现
	 */
	final ServiceCallback<JSONObject> productsCallback = new JsonCallback() {
		public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			JSONArray jArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "productsArray", JSONUtils.EMPTY_JSONARRAY);
			products.clear();
			if (JSONUtils.isNotEmpty(jArray)) {
				List<ProductAdapterBean> list = ProductAdapterBean.parseList(GlobalProductsListActivity.this, -1L, jArray, 0);	
				products.addAll(list);
				// The last array element supplies the cursor, e.g. if it has updateTime 1500, the
				// next loadData(false) sends 1500.
				JSONObject lastJObject = jArray.getJSONObject(jArray.length() - 1);
				updateTime = JSONUtils.getLong(lastJObject, "updateTime", 0);
				lastId = JSONUtils.getInt(lastJObject, "id", 0);
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (isRefresh) {
						productAdapter.clearItems();
					}
					productAdapter.addItems(products);
					productAdapter.notifyDataSetChanged();
					// The second argument tells the base class the page was empty, e.g. when the
					// reply has no productsArray.
					notifyLaunchDataCompleted(isRefresh, products.isEmpty());
				}
			});
		};
		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}
		@Override
		public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			handleResponse((JSONObject) response, responseInfo);
		}
	};
	
	/**
	 * 初始化搜索区域
	 */
	private void initSearchLayout() {
		View searchLayout = findViewById(R.id.search_layout);
		// Both lookups are null-checked, so a layout from getContentLayoutId that lacks the search
		// area or the hint text still works.
		if (searchLayout != null) {
			TextView hintTextView = (TextView)searchLayout.findViewById(R.id.search_layout_hint_text);
			if (hintTextView != null) {
				hintTextView.setText(R.string.hint_search_all_products);
			}
			searchLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
					intent.putExtra("extra_type", 0);
					startFadeActivity(intent);
				}
			});
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	public int getContentLayoutId() {
		return R.layout.industry_product_all;
	}
	
	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh;
		if (this.isRefresh) {
			// lastId is not reset here and is not sent with the request; only updateTime and the
			// page number from getPage drive paging.
			updateTime = 0;
		}
		prepareForLaunchData(this.isRefresh);
		getAppService().getGlobalProducts(20, getPage(this.isRefresh), updateTime, productsCallback);
	}
	
	protected void setupViews() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getContentLayoutId());
		super.onCreate(savedInstanceState);
		
		// Runs after the base onCreate and before the adapter is attached, as a hook for
		// subclasses; it does nothing here.
		setupViews();
		
		productAdapter = new ProductListAdapter(getMainActivity(), getListView());
		setListAdapter(productAdapter);
		getListView().setOnItemClickListener(getActivityHelper().onItemClickListener);
		
		initSearchLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();

		getNavigationBarHelper().titleText.setText(R.string.text_casual_look);
		getNavigationBarHelper().refresh();
		// The title and the back button's visibility are reapplied on every resume, not once in
		// onCreate.
		getNavigationBarHelper().backButton.setVisibility(View.INVISIBLE);
	}
}
