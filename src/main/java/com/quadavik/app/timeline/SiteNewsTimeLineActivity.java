/*
 * Shows a site's industry news as a paged list. onCreate reads the industry id, site id and site
 * name from the intent and attaches the adapter; loadData then asks for a page for those ids. The
 * response handler parses the "links" array into rows and posts them to mHandler, so the adapter
 * is only changed from that handler's thread. A server-sent industryId replaces the field and is
 * used by later loads.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IndustryNewsListAdapter;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**产业资讯
 */
public class SiteNewsTimeLineActivity extends AbstractListActivity {

	public int    industryId;
	private int    siteId;
	private String siteName;
	public IndustryNewsListAdapter    newsAdapter;
	private boolean isRefresh;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text__no_have_data);
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh ;
		// Copied into a final local so the posted Runnable keeps this call's refresh flag even if
		// a later loadData changes the field.
		final boolean refresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		getNewsAppService().doGetSiteNews(industryId,siteId,0, getPage(this.isRefresh), new JsonCallback() {
			
			final ArrayList<IndustryNewsAdapterBean> items = new ArrayList<IndustryNewsAdapterBean>();
			
			public void handleResponse(JSONObject json,ServiceCallback.ResponseInfo headers)
					throws Exception {
				
				// A missing "Result" or "links" falls back to an empty object or array, so the
				// page yields no rows instead of failing.
				final JSONObject result = JSONUtils.getJSONObject(json,"Result", JSONUtils.EMPTY_JSONOBJECT);
				//行业id。根据行业id获取相应的行业资讯
				industryId = JSONUtils.getInt(result, "industryId", industryId);
				final JSONArray jsonArray = JSONUtils.getJSONArray(result, "links",JSONUtils.EMPTY_JSONARRAY);
				
				// Cleared first so the list holds only this response's rows.
				items.clear();
				items.addAll(IndustryNewsAdapterBean.parse(jsonArray));
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A refresh replaces the rows; paging appends.
						if (refresh) {
							newsAdapter.clearItems();
						}
						newsAdapter.addItems(items);
						newsAdapter.notifyDataSetChanged();
						// Reports whether this page came back empty.
						notifyLaunchDataCompleted(refresh, items.isEmpty());
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				// On failure no Runnable is posted, so the adapter keeps its current rows.
				notifyLaunchDataFail(e);
			}
			
			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo headers) throws Exception {
				// Casts the raw result to JSONObject and hands it on.
				handleResponse((JSONObject) result, headers);
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base setup finds the list.
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		// Defaults to -1 when no industry id is passed and to 1 when no site id is passed.
		industryId = getIntent().getIntExtra("extra_industryId", -1);
		siteId   = getIntent().getIntExtra("extra_siteId", 1);
		siteName  = getIntent().getStringExtra("extra_site_name");
		getNavigationBarHelper().titleView.setText(siteName) ;
		getNavigationBarHelper().showBackButton() ;
		getNavigationBarHelper().rightTextButton.setVisibility(View.GONE) ;
		newsAdapter = new IndustryNewsListAdapter(this,getListView()) ;
		setListAdapter(newsAdapter);
		// Row clicks use the activity helper's shared news listener.
		getListView().setOnItemClickListener(getActivityHelper().onNewsItemClickListener);
	}
	
}
