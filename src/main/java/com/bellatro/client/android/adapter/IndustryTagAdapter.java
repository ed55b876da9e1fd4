/*
 * Horizontal RecyclerView adapter over a list of industry tags that it owns; the text is orange
 * when a tag is selected and dark grey otherwise. Replacing the list with setItems does not notify
 * the view, so callers must notify after changing data. A tap reports the tag's current adapter
 * position to the select listener first and then to the item-click listener, and tags the view
 * with the bean so either can read it.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.IndustryItemBean;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滑动的行业标签 (RecyclerView). 选中的标签高亮. 点击一个标签时, 其 tag_bean 为该行业,
 * 交给 TagSelectListener 与 OnItemClickListener.
 */
public class IndustryTagAdapter extends RecyclerView.Adapter<IndustryTagAdapter.TagHolder> {

    /** 选中一个标签 */
    public interface TagSelectListener {
        void onTagSelected(View view, int position);
    }

    /** 点击一个标签 */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater mInflater;
    /**
     * Owned by this adapter; getItems and getData hand out this same live list.
     */
    private final ArrayList<IndustryItemBean> mItems = new ArrayList<IndustryItemBean>();
    private TagSelectListener tagSelectListener;
    private OnItemClickListener onItemClickListener;

    public IndustryTagAdapter(Context context, RecyclerView recyclerView) {
        mInflater = LayoutInflater.from(context);
    }

    public void setTagSelectListener(TagSelectListener listener) {
        tagSelectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** 列表本身 (不是副本). */
    public ArrayList<IndustryItemBean> getItems() {
        // Changes made through the returned list alter what the adapter shows, but nothing redraws
        // until the adapter is notified.
        return mItems;
    }

    public ArrayList<IndustryItemBean> getData() {
        return mItems;
    }

    public void setItems(List<IndustryItemBean> items) {
        // Copies the given items into the owned list; null leaves it empty.
        mItems.clear();
        if (items != null) mItems.addAll(items);
    }

    public void setData(List<IndustryItemBean> items) {
        setItems(items);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(mInflater.inflate(R.layout.item_industry_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final TagHolder holder, int position) {
        IndustryItemBean bean = mItems.get(position);
        holder.text.setText(bean.industry != null ? bean.industry.name : "");
        // ARGB colours: 0xFFFF7F32 (orange) for the selected tag, 0xFF333333 (dark grey)
        // otherwise.
        holder.text.setTextColor(bean.selected ? 0xFFFF7F32 : 0xFF333333);
        // Lets listeners read the tapped industry from the view without indexing into the list.
        holder.itemView.setTag(R.id.tag_bean, bean);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so a click after items shift reports
                // the current position; it can be RecyclerView.NO_POSITION (-1) while a layout
                // update is pending.
                int adapterPosition = holder.getAdapterPosition();
                // Both listeners get the same view and position, with the select listener running
                // first.
                if (tagSelectListener != null) tagSelectListener.onTagSelected(v, adapterPosition);
                if (onItemClickListener != null) onItemClickListener.onItemClick(v, adapterPosition);
            }
        });
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TagHolder(View itemView) {
            super(itemView);
            // The item layout must contain industry_tag_text, since onBindViewHolder uses this
            // field without a null check.
            text = (TextView) itemView.findViewById(R.id.industry_tag_text);
        }
    }
}
