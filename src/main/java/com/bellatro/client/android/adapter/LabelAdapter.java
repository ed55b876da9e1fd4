/*
 * Shows product labels in a grid with one extra cell at the end that acts as the "add" item. A
 * click on a label cell toggles that bean's mIsSelect, capped at MAX_SELECTED selected labels, and
 * then redraws. The add cell forwards clicks to addItemClickListener and is clickable only while
 * that listener is set. getSelectedTags reads the selection back from the beans.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.LabelBean;
import com.quadavik.R;

import java.util.ArrayList;

/**
 * 产品标签网格. 点一个标签切换其选中状态 (最多选 5 个); 给了"添加"监听器时最后一格为"添加",
 * 点击交给该监听器.
 */
public class LabelAdapter extends AbstractBaseAdapter<LabelBean> {

    /**
     * Upper bound on the number of selected labels; labelClickListener checks it before selecting.
     */
    private static final int MAX_SELECTED = 5;

    private View.OnClickListener addItemClickListener;

    private final View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add cell carries a null tag, so this guard makes a click without a bean do
            // nothing.
            LabelBean label = (LabelBean) v.getTag(R.id.tag_bean);
            if (label == null) return;
            // Deselecting is always allowed, while selecting is skipped silently once five tags
            // are already selected.
            if (label.mIsSelect) {
                label.mIsSelect = false;
            } else if (getSelectedTags().size() < MAX_SELECTED) {
                label.mIsSelect = true;
            }
            notifyDataSetChanged();
        }
    };

    public LabelAdapter(Context context, View gridView) {
        super(context, gridView);
    }

    public void setAddItemClickListener(View.OnClickListener listener) {
        addItemClickListener = listener;
        // Redraws so the add cell picks up the new listener and clickable state.
        notifyDataSetChanged();
    }

    /** "添加"一格不再响应点击. */
    public void clearAddItemClickListener() {
        addItemClickListener = null;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedTags() {
        ArrayList<String> tags = new ArrayList<String>();
        for (LabelBean label : mItems) {
            // Tags come back in list order, and only selected ones are included.
            if (label.mIsSelect) tags.add(label.mTag);
        }
        return tags;
    }

    public boolean containsLabel(LabelBean label) {
        for (LabelBean item : mItems) {
            // Two labels count as the same when their mTag strings are equal.
            if (item.mTag.equals(label.mTag)) return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        // One extra position past the beans is kept for the add cell.
        return mItems.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_label, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.label_text);
        LabelBean label = getItem(position);
        // getView treats a null bean as the add cell, which is the case for the extra last
        // position.
        if (label == null) {
            text.setText(R.string.adapter_add_label);
            text.setTextColor(Color.GRAY);
            text.setBackgroundColor(0xFFF2F2F2);
            // Label and add cells share one layout, so every property is set in both branches;
            // clearing the tag keeps a recycled label view from carrying its old bean.
            text.setTag(R.id.tag_bean, null);
            text.setOnClickListener(addItemClickListener);
            // setOnClickListener makes a view clickable even when the listener is null, so this
            // resets it to match the listener.
            text.setClickable(addItemClickListener != null);
        } else {
            text.setText(label.mTag);
            text.setTextColor(label.mIsSelect ? Color.WHITE : 0xFF333333);
            text.setBackgroundColor(label.mIsSelect ? 0xFFFF7F32 : 0xFFF2F2F2);
            text.setTag(R.id.tag_bean, label);
            text.setOnClickListener(labelClickListener);
        }
        return convertView;
    }
}
