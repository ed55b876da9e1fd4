/*
 * Base for entry lists that do not page. onCreate creates a ListItemAdapter over the list view,
 * installs it and starts a load. The subclass supplies the row click listener, which is attached
 * when the list view is reported created. Each row shows the icon, title and subtitle of one
 * ListItemBean.
 */
package com.bellatro.client.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ListItemBean;
import com.quadavik.R;

/**
 * 入口列表页：每行一个图标、标题与说明（{@link ListItemBean}），点击由 {@link #getOnItemClickListener()} 处理；
 * 不分页
 */
public abstract class AbstractAliceListActivity extends AbstractListActivity {

    /** 入口列表的适配器 */
    public static class ListItemAdapter extends AbstractBaseAdapter<ListItemBean> {

        public ListItemAdapter(Context context, View listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates core_list_item otherwise. The
            // three views are looked up again on every call, so the row layout must keep these
            // ids.
            View view = convertView != null ? convertView : mInflater.inflate(R.layout.core_list_item, parent, false);
            ListItemBean bean = getItem(position);
            ((ImageView) view.findViewById(R.id.core_item_icon)).setImageResource(bean.iconResId);
            ((TextView) view.findViewById(R.id.core_item_title)).setText(bean.title);
            ((TextView) view.findViewById(R.id.core_item_subtitle)).setText(bean.subTitle);
            return view;
        }
    }

    protected ListItemAdapter listAdapter;

    /** 行点击 */
    public abstract AdapterView.OnItemClickListener getOnItemClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new ListItemAdapter(this, getListView());
        setListAdapter(listAdapter);
        loadData(true);
    }

    @Override
    protected void onListViewCreated(ListView listView) {
        listView.setOnItemClickListener(getOnItemClickListener());
    }

    /**
     * Reports that this list loads no further pages.
     */
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }
}
