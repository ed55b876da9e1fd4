/*
 * Base list view that forwards platform item clicks to its own listener type and passes itself as
 * the parent. PLA_AbsListView builds on it.
 */
package com.bellatro.client.android.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 瀑布流列表的基类: a list of adapter items whose item clicks go to a PLA_AdapterView
 * listener.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Null clears the platform listener. Otherwise each click is relayed with
        // PLA_AdapterView.this in place of the platform parent, along with the same view, position
        // and id.
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(PLA_AdapterView.this, view, position, id);
            }
        });
    }
}
