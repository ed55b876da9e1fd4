/*
 * Shows one industry's news sites as a logo grid, with a gallery of top articles above it that
 * scrolls on its own. onCreate reads the industry id from the intent, wires the adapters and
 * listeners, then runs launchTopAticles, which fills the gallery from cached and fresh service
 * results, and init, which loads the industry JSON, sets the title and navigation, and fills the
 * grid. A background thread advances the gallery about every three seconds while
 * mTopAticleGalleryAutoScroll is true and holds off while the gallery is touched. Picking another
 * industry from the title's filter list re-runs both loaders.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapter.WebSiteGridAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.adapterbean.WebSiteGridAdapterBean;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryWebSitesActivity extends AbstractBaseActivity {

	/**
	 * Intent extra for the industry id, read in onCreate and from the filter result; a value below
	 * 1 makes the activity finish.
	 */
	public static final String EXTRA_INT_INDUSTRYID = "extra_industryId";

	/**
	 * Request code for the industry picker; onActivityResult only handles this code.
	 */
	public static final int REQUEST_CODE_FILTER_INDUSTRY = 0x321;

	private GridView grid;
	private GuideGallery gallery;

	private TopAticleGalleryAdapter aticleAdapter;
	private WebSiteGridAdapter siteLogoAdapter;

	private int industryId;
	private JSONObject industryJson;
	/**
	 * The gallery's touch listener sets this on ACTION_DOWN and clears it on ACTION_UP. The
	 * auto-scroll thread reads it and restarts its wait while it is true.
	 */
	private boolean mTopAticleGalleryOnTouch = false;
	/**
	 * Loop condition of the auto-scroll thread; clearing it lets the thread exit after its current
	 * wait and scroll.
	 */
	private boolean mTopAticleGalleryAutoScroll = true;

	private final View.OnClickListener mLableTitleFilterIndustryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (NewsActivity.instance != null) {
				NewsActivity.instance.finish();
			}
			Intent intent = new Intent(getMainActivity(), NewsIndustryListActivity.class);
			// The picker's answer comes back through onActivityResult under
			// REQUEST_CODE_FILTER_INDUSTRY.
			startActivityForResult(intent, REQUEST_CODE_FILTER_INDUSTRY);
			AnalyticsTracker.trackEvent(IndustryWebSitesActivity.this, "NewsIndustryFliter", "商业资讯行业筛选点击数");
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	public final View.OnClickListener mBACK_CLICK_LISTENER = new View.OnClickListener() {

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			finish();

			// 设置finish()后动画
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	final AdapterView.OnItemClickListener gridOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			GridView grid = (GridView) parent;
			WebSiteGridAdapterBean bean = (WebSiteGridAdapterBean) grid.getItemAtPosition(position);
			// Only items with a positive id record a click and open that site's news; other items
			// do nothing.
			if (bean.mId > 0) {
				getNewsIndustryClickCountService().addCount(new IndustryClickCountBean(bean.mId, 1, 2));
				Intent intent = new Intent(IndustryWebSitesActivity.this, NewsActivity.class);
				intent.putExtra("extra_industryId", industryId);
				intent.putExtra("extra_siteId", bean.mId);
				// This opens news for a single site, with type 1; the list button in
				// randomNewsClickListener passes type 0 and no site id.
				intent.putExtra("extr_news_type", 1);
				startSlideActivity(intent);
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	final AdapterView.OnItemClickListener topArticlOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			TopAticleGalleryAdapterBean bean = (TopAticleGalleryAdapterBean) parent.getItemAtPosition(position);
			Intent intent = new Intent(IndustryWebSitesActivity.this, WebNewsActivity.class);
			intent.putExtra("extra_industyId", industryId);
			intent.putExtra("extra_siteId", bean.mSiteId);
			// A gallery article always opens with plate id 0 and carries its own site and news
			// ids.
			intent.putExtra("extra_plateId", 0);
			intent.putExtra("extra_newsId", bean.mId);
			startSlideActivity(intent);
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	private View.OnClickListener randomNewsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// This activity closes before NewsActivity opens, so back does not return here.
			finish();
			Intent intent = new Intent(IndustryWebSitesActivity.this, NewsActivity.class);
			intent.putExtra("extra_industryId", industryId);
			intent.putExtra("extr_news_type", 0);
			startSlideActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Keeps startAutoScroll from starting a second thread while one is still running. The thread
	 * itself clears the flag as it exits.
	 */
	private boolean flagStartAutoScrollThreadIsRunning = false;

	@Override
	protected void onPause() {
		// Stops the scroll loop. The thread finishes its current wait and scroll before it ends.
		mTopAticleGalleryAutoScroll = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts scrolling only if it was stopped and there are articles. If the old thread is
		// still in its last wait, startAutoScroll starts nothing, and the old thread keeps looping
		// because the flag is true again.
		if (!mTopAticleGalleryAutoScroll && !aticleAdapter.isEmpty()) {
			mTopAticleGalleryAutoScroll = true;
			startAutoScroll();
		}
		if (!siteLogoAdapter.isEmpty()) {
			siteLogoAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void startAutoScroll() {
		if (!flagStartAutoScrollThreadIsRunning) {
			flagStartAutoScrollThreadIsRunning = true;
			// One synthetic ACTION_DOWN at 0,0, reused for every scroll call this thread makes.
			final MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
			new Thread() {
				@Override
				public void run() {
					while (mTopAticleGalleryAutoScroll) {
						// wait about 3 seconds, restarting the wait while the gallery is touched
						int i = 0;
						// Thirty 100 ms sleeps make the 3 s wait. A check that finds the gallery
						// touched resets the count, so the wait ends about 3 s after the last
						// touched check.
						while (i < 30) {
							i++;
							try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (mTopAticleGalleryOnTouch) {
								i = 0;
							}
						}
						// The gallery is a view, so it can only be moved on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Four 10 px scroll steps, then a fling with zero velocity;
								// GuideGallery decides where the gallery settles.
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onFling(null, null, 0, 0);
							}
						});
					}
					// This is cleared only after the loop ends, so a startAutoScroll call during
					// the final wait does not start a second thread.
					flagStartAutoScrollThreadIsRunning = false;
				}
			}.start();
		}
	}

	protected void init() {
		// A null lookup means the industry id is unknown, and the activity closes.
		industryJson = getNewsAppService().getIndustryJsonObject(industryId);
		if (industryJson == null) {
			finish();
		} else {
			try {
				// Replaces industryId with the JSON "id", or -1 if it is missing. Any parse
				// failure is ignored, and the title keeps its old text.
				industryId = JSONUtils.getInt(industryJson, "id", -1);
				String name = JSONUtils.getString(industryJson, "name", "");
				mLabelTitle.setText(name +"▼");
			} catch (Exception e) {
			}
			mLabelTitle.setOnClickListener(mLableTitleFilterIndustryOnClickListener);

			mNavLeftGroup.setVisibility(View.VISIBLE);
			mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
			mNavLeftControl.setOnClickListener(mBACK_CLICK_LISTENER);
			mNavRightControl.setVisibility(View.GONE);
			mNavRightGroup.setVisibility(View.VISIBLE);
			mNavRightTextControl.setVisibility(View.VISIBLE);
			mNavRightTextControl.setText(R.string.sqt_list);
			mNavRightTextControl.setOnClickListener(randomNewsClickListener);

			// Cleared first because init runs again after a filter change, and the grid would
			// otherwise keep the old sites.
			siteLogoAdapter.clear();

			try {
				// A missing "websits" key gives an empty array, which leaves the grid empty.
				JSONArray websits = JSONUtils.getJSONArray(industryJson, "websits", JSONUtils.EMPTY_JSONARRAY);
				siteLogoAdapter.addAll(WebSiteGridAdapterBean.convert(websits));
			} catch (Exception exception) {
			}
			siteLogoAdapter.notifyDataSetChanged();
			grid.invalidateViews();
		}
	}

	protected void launchTopAticles() {
		getNewsAppService().doGetTopAticles(industryId, new JsonCallback<JSONObject>() {
			// Filled by setAdapterData and then read by the runnable it posts to the UI thread.
			final ArrayList<TopAticleGalleryAdapterBean> topAticles = new ArrayList<TopAticleGalleryAdapterBean>();

			@Override
			public void onCache(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				setAdapterData(result);
			}

			final void setAdapterData(JSONObject result) throws JSONException {
				topAticles.clear();
				topAticles.addAll(parseLinks(result));
				// A single article is added twice, so [A] becomes [A, A].
				if (topAticles.size() == 1) {
					topAticles.add(topAticles.get(0));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						aticleAdapter.clear();
						aticleAdapter.addAll(topAticles);
						aticleAdapter.notifyDataSetChanged();
						if (!aticleAdapter.isEmpty()) {
							// The gallery starts GONE. The first load with articles fades it in
							// and starts auto-scroll; later loads only reset the selection.
							if (gallery.getVisibility() == View.GONE) {
								gallery.setVisibility(View.VISIBLE);
								gallery.startAnimation(AnimationUtils.loadAnimation(IndustryWebSitesActivity.this, android.R.anim.fade_in));
								startAutoScroll();
							}
							gallery.setSelection(1073741823);
						}
					}
				});
			}

			@Override
			public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// Fresh data replaces the cached list only when the request succeeded and the
				// content differs from the cache.
				if (responseInfo.isSuccess && !responseInfo.isSameAsCache()) {
					setAdapterData(result);
				}
			}

			@Override
			public void onError(Exception e) {
				showServiceError(e);
			}

			Collection<? extends TopAticleGalleryAdapterBean> parseLinks(JSONObject result) throws JSONException {
				// Expects {"Result": {"links": [...]}}; a missing level gives an empty list.
				final JSONObject Result = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				final JSONArray links = JSONUtils.getJSONArray(Result, "links", JSONUtils.EMPTY_JSONARRAY);
				return TopAticleGalleryAdapterBean.convert(links);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FILTER_INDUSTRY:
			if(resultCode == RESULT_OK){
				int newIndustrayId = data.getIntExtra(EXTRA_INT_INDUSTRYID, -1);
				// An id below 1 closes the screen. The same id changes nothing. A new id reloads
				// both the articles and the grid.
				if(newIndustrayId < 1){
					finish();
				}else if(industryId != newIndustrayId){
					industryId = newIndustrayId;
					// launchTopAticles is called with the new id before init, which may then
					// replace industryId with the "id" from the industry JSON.
					launchTopAticles();
					init();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist when the base
		// class's onCreate runs.
		super.setContentView(R.layout.sqt_industry_websites);

		super.onCreate(savedInstanceState);

		grid = (GridView) findViewById(R.id.grid);
		gallery = (GuideGallery) findViewById(R.id.gallery);

		industryId = getIntent().getIntExtra(EXTRA_INT_INDUSTRYID, -1);
		// A missing or invalid id closes the activity at once and leaves both adapters null, which
		// is why onDestroy checks them.
		if (industryId < 1) {
			finish();
		} else {
			aticleAdapter = new TopAticleGalleryAdapter(this);
			gallery.setAdapter(aticleAdapter);
			gallery.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						mTopAticleGalleryOnTouch = true;
					} else if (action == MotionEvent.ACTION_UP) {
						mTopAticleGalleryOnTouch = false;
					}
					// Returning false leaves the touch to the gallery's own handling; the listener
					// only records touch state.
					return false;
				}
			});

			gallery.setOnItemClickListener(topArticlOnItemClickListener);
			// Stays hidden until the first load that returns articles.
			gallery.setVisibility(View.GONE);

			siteLogoAdapter = new WebSiteGridAdapter(this);
			grid.setAdapter(siteLogoAdapter);
			grid.setOnItemClickListener(gridOnItemClickListener);
			launchTopAticles();
			init();
			mTopAticleGalleryOnTouch = false;
			mTopAticleGalleryAutoScroll = true;
		}
	}

	@Override
	protected void onDestroy() {
		if (aticleAdapter != null) {
			// The null checks cover the early finish in onCreate, where no adapters were made.
			aticleAdapter.recycleResouces();
		}
		if (siteLogoAdapter != null) {
			siteLogoAdapter.recycleResouces();
		}
		super.onDestroy();
	}

}
