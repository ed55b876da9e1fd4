/*
 * Shows a paged list of comments, with a disk-cached first page so the list can fill before the
 * network answers. loadData records whether this is a refresh. A refresh of an empty list goes
 * through loadCachedComments, which reads the cache on a background thread, shows it, and then
 * requests the page. Any other call requests the page directly. Every response lands in
 * commentCallback, which replaces or appends rows on the UI thread according to `refreshing`. On a
 * successful refresh it also writes the raw response back to the cache that loadCachedComments
 * reads.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.CommentListAdapter;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends AbstractListActivity {
	
	private CommentListAdapter adapter;
	/**
	 * Set by loadData and read only later, when a response arrives, so it reflects the most recent
	 * loadData call rather than the call that issued that request.
	 */
	private boolean refreshing;
	
	/**
	 * Shared by the cache path and plain paging. Every response is parsed into a list of its own
	 * and then pushed to the adapter on the UI thread.
	 */
	private final ServiceCallback<JSONObject> commentCallback = new JsonCallback() {
		
		// Parsing runs on the callback's thread; only the adapter changes are posted to the UI
		// thread.
		void applyComments(JSONObject o) throws JSONException {
			// `pageComments` holds only this page. In non-refresh mode the adapter appends that
			// page to what it already shows.
			final List<CommentAdapterBean> pageComments = new ArrayList<CommentAdapterBean>(parseComments(o));
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (refreshing) {
						adapter.clearComments();
						adapter.addComments(pageComments);
						adapter.notifyDataSetChanged();
						
						// After a replace, jumps to the first data row, past any header views.
						getListView().setSelection(getListView().getHeaderViewsCount());
					} else {
						adapter.addComments(pageComments);
						adapter.notifyDataSetChanged();
					}

					// The second argument reports whether this page came back with no comments.
					notifyLaunchDataCompleted(refreshing, pageComments.isEmpty());
				}
			});
		}
		
		public void onCommentsLoaded(JSONObject o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			// The pending new-comment count is cleared on every response, paging included, so
			// onResume does not trigger another refresh for the same comments.
			getMessageCentre().setNewCommentCount(0);
			
			applyComments(o);
			
			// Only successful refresh responses are cached, and paging responses never overwrite
			// them. The cache therefore holds a first page, stored as the raw response text under
			// the key loadCachedComments reads.
			if (refreshing && responseInfo.success) {
				getFileDiskCacheHelper().put(".commentLists", responseInfo.content);
			}
		}
		
		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			onCommentsLoaded((JSONObject) o, responseInfo);
		}
	};

	/**
	 * Does nothing unless `refreshing` is true; loadData only calls it in that case.
	 */
	private void loadCachedComments() {
		if (refreshing) {
			getAppService().runOnBackstageThread(new Runnable() {
				
				@Override
				public void run() {
					final List<CommentAdapterBean> cachedComments = new ArrayList<CommentAdapterBean>();
					JSONObject cachedJsonObject = getFileDiskCacheHelper().getJSONObject(".commentLists");
					// A missing cache or one that fails to parse leaves `cachedComments` empty. The
					// network request still follows.
					if (JSONUtils.isNotEmpty(cachedJsonObject)) {
						try {
							cachedComments.addAll(parseComments(cachedJsonObject));
						} catch (JSONException e) {
							LogUtils.printStackTrace(e);
						}
					}

					// An empty or unreadable cache posts nothing, so the adapter is left untouched
					// until the network page arrives.
					if (!cachedComments.isEmpty()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								adapter.clearComments();
								adapter.addComments(cachedComments);
								adapter.notifyDataSetChanged();
							}
						});
					}
					
					// Issued from the same background thread after the cached rows are posted;
					// because `refreshing` is true, the response then replaces those cached rows.
					getAppService().getCommentList(getPage(refreshing), commentCallback);
				}
			});
		}
	}
	
	/**
	 * Reads Result.CommentArray; a missing Result or CommentArray falls back to an empty object or
	 * array, so an unexpected response yields no comments rather than an exception.
	 */
	final Collection<? extends CommentAdapterBean> parseComments(
			JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = null;
		JSONObject jsonObjectResult = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
		jsonArray = JSONUtils.getJSONArray(jsonObjectResult, "CommentArray", JSONUtils.EMPTY_JSONARRAY);
		return CommentAdapterBean.fromJSONArray(getMainActivity(), jsonArray, true);
	}

	@Override
	public Activity getMainActivity() {
		// When hosted inside a parent activity, that parent is used as the context for the adapter
		// and parsing; otherwise this activity is.
		return getParent() != null ? getParent() : this;
	}

	@Override
	public void loadData(boolean refresh) {
		this.refreshing = refresh;
		prepareForLaunchData(refreshing);
		// For example, the first load with nothing shown goes cache-then-network, while a
		// pull-to-refresh over existing rows or a next-page request goes straight to the network.
		if (this.refreshing && adapter.isEmpty()) {
			loadCachedComments();
		} else {
			getAppService().getCommentList(getPage(refreshing), commentCallback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and getListView is used only after it.
		setContentView(R.layout.pull_to_refresh_listview);
		
		super.onCreate(savedInstanceState);
		
		getListView().setBackgroundResource(R.color.white);
		
		adapter = new CommentListAdapter(getMainActivity(), getListView());
	    adapter.viewClickListener = getActivityHelper().viewClickListener;
	    setListAdapter(adapter);
	    
	    getListView().setOnItemClickListener(getActivityHelper().listItemClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only when rows are already shown and the message centre reports new comments.
		if(adapter!=null && !adapter.isEmpty()
				&& getMessageCentre().getNewCommentCount()>0){
			//Refresh comment list.
			refresh();
			return;
		}
	}

}
