/*
 * Shows the current user's favorited products as a paged list built on GlobalProductsListActivity.
 * loadData asks the app service for one page of 20 favorites, records their ids in the local
 * favorite store and fills the shared products list, which a runnable posted to mHandler then
 * hands to productAdapter. Entries leave the list in two ways: through the long-press dialog,
 * which drops the item and tells the service, or through onActivityResult when a result for
 * request code 215 carries a removed product id. An empty result shows a custom empty view whose
 * button posts an ActionEvent and closes the page.
 */
package com.quadavik.app.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.GlobalProductsListActivity;
import com.quadavik.R;
import com.quadavik.event.ActionEvent;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  * 我收藏的产品列表页面
  */
 public class MyFavoritedProductListActivity extends GlobalProductsListActivity {
 
 	/**
 	 * Opens ProductEditActivityV2 with request code 220; onActivityResult here handles only 215,
 	 * so a result for this request just reaches super.
 	 */
 	final View.OnClickListener addProductClickListener = new View.OnClickListener() {
 
 		@Override
 		public void onClick(View v) {
 			NBSEventTraceEngine.onClickEventEnter(v, this);
 			Intent intent = new Intent(MyFavoritedProductListActivity.this, ProductEditActivityV2.class);
 			startActivityForResult(intent, 220);
 			NBSEventTraceEngine.onClickEventExit();
 		}
 
 	};
 
 	@Override
 	protected View getDefaultEmptyView() {
 		View emptyView = getLayoutInflater().inflate(R.layout.empty_tips_no_favorite_product, null);
 		
 		// The button posts ActionEvent(1) on the default EventBus before finishing, so subscribers
 		// elsewhere receive the event as this page closes.
 		emptyView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				NBSEventTraceEngine.onClickEventEnter(v, this);
 				EventBus.getDefault().post(new ActionEvent(1));
 				finish();
 				NBSEventTraceEngine.onClickEventExit();
 			}
 		});
 		
 		return emptyView;
 	}
 	
 
 	@Override
 	public int getContentLayoutId() {
 
 		return R.layout.listview;
 	}
 
 	@Override
 	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
 		// Returning true makes the parent show getDefaultEmptyView whenever the adapter has no
 		// items.
 		return true;
 	}
 
 	@Override
 	public void loadData(final boolean isRefresh) {
 
 		// Kept in a field because the runnable posted from the callback reads it later, after this
 		// method has returned.
 		this.isRefresh = isRefresh;
 
 		prepareForLaunchData(this.isRefresh);
 
 		// getPage picks the page number from the refresh flag, and each request asks for 20 items.
 		getAppService().getFavoriteProducts(getPage(this.isRefresh), 20, new JsonCallback() {
 
 			public void handleResult(JSONObject rawJson, ServiceCallback.ResponseInfo resInfo) throws Exception {
 
 				// Missing "Result" or "FavoriteArray" keys fall back to empty JSON values, so a
 				// malformed response yields an empty page instead of an exception.
 				JSONArray favoriteArray = JSONUtils.getJSONArray(
 						JSONUtils.getJSONObject(rawJson, "Result", JSONUtils.EMPTY_JSONOBJECT), "FavoriteArray",
 						JSONUtils.EMPTY_JSONARRAY);
 				
 				// products holds only the page from this response; earlier pages live only in
 				// productAdapter.
 				MyFavoritedProductListActivity.this.products.clear();
 
 				if (JSONUtils.isNotEmpty(favoriteArray)) {
 					
 					List<ProductAdapterBean> tempProducts = ProductAdapterBean.fromJsonArray(getMainActivity(), -1L, favoriteArray, 0);
 					
 					for (ProductAdapterBean tempProduct : tempProducts) {
 						
 						// Only positive ids are written to the local favorite store, which is
 						// keyed by the current user's uid.
 						if (tempProduct.mId>0) {
							ProductFavoriteLocaleTempStore.addFavoriteIds(getCurrentUser().uid, new int[]{tempProduct.mId});
 						}
 						
 						// Products whose owner uid equals the current user's uid get mUid set to
 						// -1.
 						if (tempProduct.mUid==getCurrentUser().uid) {
 							tempProduct.mUid = -1;
 						}
 					}
 					
 					MyFavoritedProductListActivity.this.products.addAll(tempProducts);
 				}
 
 				mHandler.post(new Runnable() {
 					
 					@Override
 					public void run() {
 						
 						// A refresh replaces the adapter contents; any other load appends this
 						// page below the earlier ones.
 						if(MyFavoritedProductListActivity.this.isRefresh) {
 							productAdapter.clearItems();
 						}
 
						productAdapter.addItems(MyFavoritedProductListActivity.this.products);
 						productAdapter.notifyDataSetChanged();
 
 						// The second argument is true when this page had no products.
 						notifyLaunchDataCompleted(MyFavoritedProductListActivity.this.isRefresh,
 								MyFavoritedProductListActivity.this.products.isEmpty());
 					}
 				});
 			}
 
 			@Override
 			public void onError(Exception e) {
 				notifyLaunchDataFail(e);
 			}
 
 			@Override
 			public void onFinish(Object o, ServiceCallback.ResponseInfo resInfo) throws Exception {
 				// The response object is cast to JSONObject, so handleResult always receives the
 				// raw JSON form.
 				handleResult((JSONObject) o, resInfo);
 			}
 		});
 
 	}
 
 	@Override
 	public void onActivityResult(int requestCode, int resultCode,
 			Intent intent) {
 		super.onActivityResult(requestCode, resultCode, intent);
 		
 		switch (requestCode) {
 		case 215:
 			if(resultCode == RESULT_OK) {
 				// -1 is the fallback when the extra is missing; both it and 0 are ignored below.
 				int productId = intent.getIntExtra("result_removeFavoriteProductId", -1);
 				if(productId != -1 && productId != 0) {
 					for (AbstractBaseAdapter.AdapterBean adapterBean : productAdapter.getItems()) {
 						ProductAdapterBean productAdapterBean = (ProductAdapterBean) adapterBean;
 						if(productAdapterBean.mId == productId) {
 							productAdapter.removeItem(productAdapterBean);
 							productAdapter.notifyDataSetChanged();
 							// Stops at the first matching id, so only one entry is removed and the
 							// loop does not go on over the list after it has changed.
 							break;
 						}
 					}
 				}
 			}
 			break;
 		}
 	}
 	
 	private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
 
 		@Override
 		public boolean onItemLongClick(AdapterView<?> parent, View view,
 				int position, long id) {
 			
 			// A null item returns false, which leaves the long press unconsumed.
 			final ProductAdapterBean bean = (ProductAdapterBean) parent.getItemAtPosition(position);
 			if (bean==null)
 				return false;
 			
 			new AlertDialog.Builder(getMainActivity())
 			.setItems(
 					new String[]{getString(R.string.text_ask_price), getString(R.string.text_delete), getString(R.string.text_cancel)},
 					new DialogInterface.OnClickListener() {
 						
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 							switch (which) {
 							case 0: {
 								// The switch index follows the order of the dialog items: 0 ask
 								// price, 1 delete, 2 cancel.
 								getActivityHelper().askPrice(bean.mId, -1L, bean.mProductIUCode);
 								break;
 							}
 							case 1: {//shan chu
 								// The item is dropped from the adapter before the service call,
 								// and the call passes a null callback, so the list changes whether
 								// or not the server-side removal succeeds.
 								productAdapter.removeItem(bean);
 								getListView().invalidateViews();
 								getAppService().removeFavoriteProduct(bean.mId, null);
 								break;
 							}
 							case 2:
 								dialog.dismiss();
 								break;
 
 							default:
 								break;
 							}
 						}
 					}).show();
 			
 			// Returning true marks the long press as consumed.
 			return true;
 		}
 	};
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		getListView().setOnItemLongClickListener(itemLongClickListener);
 	}
 
 	@Override
 	protected void onResume() {
 		super.onResume();
 		
 		getNavigationBarHelper().titleText.setText(R.string.text_my_favorited_product_list);
 	}
 	
 }
