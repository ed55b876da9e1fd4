/*
 * Shows search-history keywords as a list of single-text rows, wrapping each keyword string into a
 * KeywordRStoreAdapterBean and reusing recycled row views.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.quadavik.R;

import java.util.Collection;

/** 搜索历史关键词列表. */
public class KeywordHistoryAdapter extends AbstractBaseAdapter<KeywordRStoreAdapterBean> {

    public KeywordHistoryAdapter(Context context, View listView) {
        super(context, listView);
    }

    /** 加入一组关键词文本. */
    public void addKeywords(Collection<String> keywords) {
        // A null collection adds nothing; the keywords are appended in their iteration order.
        if (keywords != null) {
            for (String keyword : keywords) {
                add(new KeywordRStoreAdapterBean(keyword));
            }
        }
    }

    public KeywordRStoreAdapterBean getKeywordItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_keyword_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_keyword)).setText(getItem(position).mWord);
        return convertView;
    }
}
