/*
 * A list adapter for past precise-push records. Each row shows the push content, the number of
 * recipients formatted through a string resource, and the creation time. addData and clearData
 * forward to the base adapter's item list. getView reuses recycled rows and fills all three text
 * views on every call.
 */
package com.quadavik.app.push;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.AccuratePushHistoryBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

import java.util.Collection;

/** 精准推送的历史记录: 内容, 推送人数, 时间. */
public class AccuratePushHistoryAdapter extends AbstractBaseAdapter<AccuratePushHistoryBean> {

    public AccuratePushHistoryAdapter(Context context, View listView) {
        super(context, listView);
    }

    /**
     * Appends to the items already present. Call clearData first to replace them.
     */
    public void addData(Collection<? extends AccuratePushHistoryBean> beans) {
        addAll(beans);
    }

    public void clearData() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only re-filled, so each text view below is set on every call to avoid
        // showing stale values.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_accurate_push_history, parent, false);
        }
        // The three text views are set from the bean. A createTime of 0 or less shows an empty
        // time instead of a formatted epoch date.
        AccuratePushHistoryBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_content)).setText(bean.content);
        ((TextView) convertView.findViewById(R.id.item_count)).setText(
                mContext.getString(R.string.adapter_push_count, bean.sendCount));
        ((TextView) convertView.findViewById(R.id.item_time)).setText(
                bean.createTime > 0 ? DateFormatter.formatDateTime(bean.createTime) : "");
        return convertView;
    }
}
