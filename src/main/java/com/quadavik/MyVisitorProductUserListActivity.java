/*
 * Lists the users who visited one product, fetched 20 at a time from the app service using the
 * product id passed in the launching intent. Each page goes through parseUserList, which on a
 * load-more drops users already in the adapter. The refresh field, shared by loadData and
 * parseUserList, decides which of the two cases applies.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVisitorProductUserListActivity extends AbstractUserListActivity {
	
	private int productId;
	private boolean refresh;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the intent has no extra_productId, and 0 is then sent as the product
		// id.
		productId = getIntent().getIntExtra("extra_productId", 0);
		
		this.getNavigationBarHelper().titleText.setText(R.string.v2_text_visitor_product);
		this.getNavigationBarHelper().showBackButton();

		this.getNavigationBarHelper().rightButtonContainer.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onEventMainThread(CardExchangeSentEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject json)
			throws JSONException {
		JSONObject resultJson = JSONUtils.getJSONObject(json,
				"Result", JSONUtils.EMPTY_JSONOBJECT);

		JSONArray users = JSONUtils.getJSONArray(resultJson, "UserArray",
				JSONUtils.EMPTY_JSONARRAY);

		List<UserAdapterBean> adapterDates = UserAdapterBean.fromJSONArray(this,
				users, false);
		// A refresh passes null, so nothing is compared against the old list. A load-more compares
		// the new page with the adapter's current list, so a user already shown on page 1 is
		// removed from page 2 before it is added.
		UserAdapterBean.removeDuplicates(refresh ? null
				: (List<UserAdapterBean>) mAdapter.getList(),
		adapterDates, 0);
		
		return adapterDates;
	}

	@Override
	public void loadData(final boolean refresh) {

		this.refresh = refresh;
		
		this.prepareForLaunchData(this.refresh);

		getAppService().getProductVisitors(productId,
				getPage(this.refresh),20,
				new JsonCallback() {

					@Override
					public void onError(Exception e) {
						notifyLaunchDataFail(e);
					}

					@Override
					public void onFinish(JSONObject result,
							ServiceCallback.ResponseInfo responseInfo) throws Exception {
						// Puts back this request's own flag, captured from the final parameter.
						// Any parseUserList call that follows then dedupes by this request's
						// value, not by one written by a later loadData.
						MyVisitorProductUserListActivity.this.refresh = refresh;
						int result2 = addLaunchData(refresh, result);
						
						notifyLaunchDataCompleted(refresh, result2 == 0);
					}

				});
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		return true;
	}

}
