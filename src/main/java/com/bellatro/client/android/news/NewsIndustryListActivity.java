/*
 * Lists industries to choose from, with a "my collection" entry, and places the user's own parent
 * industry in a titled section at the top. loadData asks the news service for the industry tree,
 * parseIndustryArray arranges it into titled sections, and setAdapterData hands the list to the
 * adapter on the UI thread. Picking an industry records a click and then, depending on the parent
 * class name in the intent, either returns the id as a result or opens NewsActivity. Picking the
 * collection entry opens CollectionActivity.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IndustryListAdapter;
import com.bellatro.client.android.adapterbean.IndustryMiddleIconListAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业名称列表Activity
 * 
 */
public class NewsIndustryListActivity extends AbstractListActivity {

	private IndustryListAdapter mAdapter;
	/**
	 * Saved by loadData and read later in the UI runnable to decide whether to clear the adapter
	 * before adding items.
	 */
	private boolean mIsRefresh;

	private final View.OnClickListener mNavLeftBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			AnalyticsTracker.trackEvent(NewsIndustryListActivity.this, "BackFromNewsList");
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logs the back key once per press, on key release, and still passes the event on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			AnalyticsTracker.trackEvent(this, "BackFromNewsList");
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	public final IndustryClickService getNewsIndustryClickCountService() {
		return IndustryClickService.getServiceInstance(getMainActivity());
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.sqt_list_industry);
		super.onCreate(savedInstanceState);

		mAdapter = new IndustryListAdapter(this, getListView());

		setListAdapter(mAdapter);
		
		getListView().setOnItemClickListener(mOnItemClickListener);

		getListView().setDividerHeight(0);
		
		//设置导航栏
		getNavigationBarHelper().titleText.setText(com.quadavik.R.string.text_industry_filter);
		getNavigationBarHelper().showLeftButton();
		getNavigationBarHelper().leftButton.setOnClickListener(mNavLeftBackOnClickListener);
		// INVISIBLE rather than GONE, so the hidden button keeps its space in the bar.
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			IndustryMiddleIconListAdapterBean item = (IndustryMiddleIconListAdapterBean) parent.getItemAtPosition(position);
			if (item != null) {
				// -1000 is the id parseIndustryArray gives the collection entry; opening it does
				// not count as an industry click.
				if (item.mId == -1000) {
					Intent intent = new Intent(NewsIndustryListActivity.this,CollectionActivity.class);
					startActivity(intent);
					AnalyticsTracker.trackEvent(NewsIndustryListActivity.this, "NewsMyFavorite", "商业资讯我的收藏点击数");
				} else {
					getNewsIndustryClickCountService().addCount(new IndustryClickCountBean(item.mId, 1, 1) );
					// If NewsActivity opened this list, the chosen id goes back as a result and
					// the list closes. Otherwise a new NewsActivity opens for that industry.
					String fromActivity = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
					if(NewsActivity.class.getName().equals(fromActivity)){
						Intent data = new Intent();
						// The same key IndustryWebSitesActivity reads through
						// EXTRA_INT_INDUSTRYID.
						data.putExtra("extra_industryId", item.mId);
						AnalyticsTracker.trackEvent(NewsIndustryListActivity.this, "ReadNews", "商业资讯查看新闻数");
						setResult(RESULT_OK, data);
						finish();
					}else{
						Intent intent = new Intent(NewsIndustryListActivity.this, NewsActivity.class);
						intent.putExtra("extra_industryId", item.mId);
						startActivity(intent);
						finish();
					}
				}
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	@Override
	public void loadData(final boolean isRefresh) {
		this.mIsRefresh = isRefresh; 
		getNewsAppService().doGetIndustryTree(new JsonCallback<JSONObject>() {
			// One list per request, cleared on each delivery, so a second delivery replaces the
			// first rather than adding to it.
			private final ArrayList<IndustryMiddleIconListAdapterBean> mDataCaches = new ArrayList<IndustryMiddleIconListAdapterBean>();

			@Override
			public void onStart() {
				getActivityHelper().showLoadingView();
			}

			@Override
			public void onComplete() {
				getActivityHelper().hideLoadingView();
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().showError(e);
			}

			@Override
			public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception{
				setAdapterData(response);
			}

			final void setAdapterData(JSONObject response) throws JSONException {
				mDataCaches.clear();
				mDataCaches.addAll(parseIndustryArray(response));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A refresh drops the old items first; otherwise the new items are added
						// after them.
						if (mIsRefresh) {
							mAdapter.clearItems();
						}
						mAdapter.addItems(mDataCaches);
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			Collection<? extends IndustryMiddleIconListAdapterBean> parseIndustryArray(JSONObject response) throws JSONException { 
				// Expects Result.industryTree; a missing level gives an empty tree, so only the
				// collection section and the "others" title are shown.
				JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray industryTree = JSONUtils.getJSONArray(result, "industryTree", JSONUtils.EMPTY_JSONARRAY);
				List<IndustryMiddleIconListAdapterBean> tradeList = IndustryMiddleIconListAdapterBean.parseList(NewsIndustryListActivity.this, industryTree);
				int positionOfUserIndustry = -1;
				// The user's industry code is mapped to its parent. The parent's iuCode, converted
				// with Integer.valueOf, is then matched against the top-level ids, and the first
				// match wins.
				IndustryUniteCode currentIndustry = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
				if(currentIndustry != null && currentIndustry.name != null){
					currentIndustry = UserIndustryConstant.getIndustryUniteCode(currentIndustry.parentIUCode);
					if(currentIndustry != null && currentIndustry.name != null){
						for (int i = 0; i <  tradeList.size(); i++) {
							IndustryMiddleIconListAdapterBean tradeBean =  tradeList.get(i);
							if(tradeBean.mId == Integer.valueOf(currentIndustry.iuCode)){
								positionOfUserIndustry =  i;
								break;
							}
						}
					}
				}				
				List<IndustryMiddleIconListAdapterBean> tradeBeans = new ArrayList<IndustryMiddleIconListAdapterBean>();
				if(positionOfUserIndustry>=0){
					// Taken out of tradeList so it is not listed again under "others".
					IndustryMiddleIconListAdapterBean tempTradeBean= tradeList.remove(positionOfUserIndustry);
					if (tempTradeBean != null) {
						IndustryMiddleIconListAdapterBean tradeBean =IndustryMiddleIconListAdapterBean.newTitleBean(getString(com.quadavik.R.string.text_industry_news_your));
						tradeBeans.add(tradeBean);
						tradeBeans.add(tempTradeBean);
					}
				}
				// With tree [A, B, C] and the user under B, the result is [yours title, B,
				// collection title, collection entry, others title, A, C]. With no match, it is
				// [collection title, collection entry, others title, A, B, C].
				IndustryMiddleIconListAdapterBean tempTradeBean= IndustryMiddleIconListAdapterBean.newTitleBean(getString(R.string.my_collection));
				tradeBeans.add(tempTradeBean);
				
				tempTradeBean = new IndustryMiddleIconListAdapterBean();
				tempTradeBean.mId = -1000;
				tempTradeBean.mName = getString(R.string.my_collection);
				tempTradeBean.mViewType = 0;
				tradeBeans.add(tempTradeBean);

				IndustryMiddleIconListAdapterBean tradeBean =	IndustryMiddleIconListAdapterBean.newTitleBean(getString(com.quadavik.R.string.text_industry_news_others));
				tradeBeans.add(tradeBean);
				// Adds the remaining industries in tree order.
				for (int i = 0, j = tradeList.size(); i < j; i++) {
					tradeBeans.add(tradeList.get(i));
				}
				return tradeBeans;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is created in onCreate, so it is checked for null before its resources are
		// released.
		if (mAdapter != null) {
			mAdapter.releaseResources();
		}
	}
}
