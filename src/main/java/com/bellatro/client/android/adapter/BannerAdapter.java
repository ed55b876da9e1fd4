/*
 * Feeds a list of LoopTextBean items to an AdapterView, one inflated row per item showing its text
 * field. The adapter keeps the caller's list reference rather than a copy, so getCount, getItem
 * and getView all read whatever that list holds when they are called.
 */
package com.bellatro.client.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.LoopTextBean;
import com.quadavik.R;

import java.util.List;

/**
 * 竖向滚动的一行文字 (采购与报价的滚动消息). 持有调用者给的列表本身,
 * 调用者改动列表后再刷新即可.
 */
public class BannerAdapter extends BaseAdapter {

    private List<LoopTextBean> mData;

    public BannerAdapter(List<LoopTextBean> data) {
        mData = data;
    }

    public void setData(List<LoopTextBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public LoopTextBean getItem(int position) {
        // Out-of-range positions yield null, which getView below renders as empty text.
        return position >= 0 && position < getCount() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when no recycled row is offered; the text is rewritten on every call
            // either way.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_loop_text, parent, false);
        }
        LoopTextBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.loop_text)).setText(bean != null ? bean.text : "");
        return convertView;
    }
}
