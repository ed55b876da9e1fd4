/*
 * Groups click callbacks for RecyclerView items; it holds no state, and its private constructor
 * prevents instances.
 */
package com.quadavik.view.recyclerview;

import android.view.View;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * RecyclerView 列表项的事件
 */
public final class RecyclerItemEvents {

    private RecyclerItemEvents() {
    }

    /** 列表项点击：被点的控件、位置与该项的数据 */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, AbstractBaseAdapter.AdapterBean model);
    }
}
