/*
 * Feeds a vertically scrolling headline strip at the top of the timeline, with two title lines per
 * item. It keeps a reference to the caller's list rather than a copy, so the caller's later edits
 * to that list show once the data set is refreshed. setData swaps in another list and refreshes.
 */
package com.bellatro.client.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.client.android.adapter.bean.TimelineTopNewsAdapterBean;
import com.quadavik.R;

import java.util.List;

/**
 * 动态顶部竖向滚动的头条, 每项两行标题. 持有调用者给的列表本身.
 */
public class TimelineTopNewsAdapter extends BaseAdapter {

    private List<TimelineTopNewsAdapterBean> mData;

    public TimelineTopNewsAdapter(List<TimelineTopNewsAdapterBean> data) {
        mData = data;
    }

    public void setData(List<TimelineTopNewsAdapterBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public TimelineTopNewsAdapterBean getItem(int position) {
        // Out-of-range positions return null, which getView turns into blank text.
        return position >= 0 && position < getCount() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No context is stored, so the parent's context does the inflating.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline_top_news, parent, false);
        }
        TimelineTopNewsAdapterBean bean = getItem(position);
        TextView text1 = (TextView) convertView.findViewById(R.id.top_news_text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.top_news_text2);
        text1.setText(bean != null && bean.mText1 != null ? bean.mText1 : "");
        text2.setText(bean != null && bean.mText2 != null ? bean.mText2 : "");
        // The second line is hidden when empty, for example when mText2 is null or the item is
        // missing.
        text2.setVisibility(text2.length() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
