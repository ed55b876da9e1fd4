/*
 * Lists the user's saved news items, newest-reversed from what the collection service returns, and
 * opens a tapped item in WebNewsActivity. onCreate loads the list and calls fillDatas, which
 * reverses it and attaches the adapter. When the detail screen returns, onActivityResult reloads
 * and reverses the list again and refreshes the adapter. The adapter and ViewHolder both read the
 * shared static list, and an empty-state background shows only when it has no items.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.service.CollectionBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collections;
import java.util.List;

/**
 * 收藏箱
 * 
 */
public class CollectionActivity extends AbstractBaseActivity {

	private LinearLayout ll_collection_background;
	private ListView mLv_collection;
	/**
	 * Static so the static ViewHolder can read it. Replacing it in onActivityResult is enough to
	 * refresh the list, because the adapter reads this field on every call rather than holding its
	 * own copy.
	 */
	private static List<CollectionBean> mCollections;
	private MyAdapter mAdapter;

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// The item comes from the list as the adapter currently orders it (already reversed),
			// so the position maps to the item shown on screen.
			CollectionBean mCollectionBean = (CollectionBean) parent.getItemAtPosition(position);
			Intent jumpIntent = new Intent(getMainActivity(), WebNewsActivity.class);
			// 设置参数
			jumpIntent.putExtra("extra_industyId", mCollectionBean.mId);
			jumpIntent.putExtra("extra_siteId", mCollectionBean.mSiteId);
			// The plate id is always sent as 0, whichever item was tapped.
			jumpIntent.putExtra("extra_plateId", 0);
			jumpIntent.putExtra("extra_newsId", mCollectionBean.mNewsId);
			jumpIntent.putExtra("extra_contentId", mCollectionBean.mContentId);
			
			// Request code 100 is not checked in onActivityResult, so any return from the detail
			// screen triggers a reload.
			startActivityForResult(jumpIntent, 100);
			getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	// 数据填充
	private void fillDatas() {
		// Reverses in place, so it must run exactly once per freshly queried list; a second call
		// would restore the original order.
		Collections.reverse(mCollections);
		mAdapter = new MyAdapter();
		mLv_collection.setAdapter(mAdapter);
		mLv_collection.setOnItemClickListener(mOnItemClickListener);
		// 判断收藏箱背景是否显示
		ll_collection_background.setVisibility((mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE));
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCollections.size();
		}

		@Override
		public Object getItem(int position) {
			return mCollections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so the same item can get a different id after a reload changes
			// the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (convertView == null) {

				view = getLayoutInflater().inflate(R.layout.sqt_item_collection, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Both branches set a background because a recycled row keeps the previous one. Rows
			// at positions 0 and 2 get cell_0, and rows at positions 1 and 3 get cell_1.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.drawable.sqt_list_cell_0_background);
			} else {
				view.setBackgroundResource(R.drawable.sqt_list_cell_1_background);
			}

			holder.bindData(position);
			return view;
		}

	}

	static class ViewHolder {
		TextView tv_title;

		void bindData(int position) {
			// Reads the static list by position, so it depends on the list not shrinking between
			// getCount and this call.
			tv_title.setText(mCollections.get(position).mArticleName);
		}
	}

	// 当从详情页返回时刷新数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fresh query replaces the old list, which is why it is reversed here again rather
		// than through fillDatas.
		mCollections = getNewsCollectionService().queryAll();
		Collections.reverse(mCollections);
		mAdapter.notifyDataSetChanged();
		ll_collection_background.setVisibility((mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs. Inherited navigation fields such as
		// mLabelTitle are only touched after that call returns.
		super.setContentView(R.layout.sqt_collection);
		super.onCreate(savedInstanceState);

		// 获得全部收藏
		mCollections = getNewsCollectionService().queryAll();

		mLv_collection = (ListView) findViewById(R.id.lv_collection);
		ll_collection_background = (LinearLayout) findViewById(R.id.ll_collection_background);

		// 初始化
		// 左侧
		mLabelTitle.setText(R.string.my_collection);
		mNavLeftGroup.setVisibility(View.VISIBLE);
		mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		// 右侧
		mNavRightGroup.setVisibility(View.INVISIBLE);

		// 数据填充
		fillDatas();
	}

}
