/*
 * Wraps whatever adapter is set on the list in one fixed HeaderAdapter. Positions below the header
 * count map to header views, and the rest are shifted down by that count and passed to the inner
 * adapter. Any change the inner adapter reports, and any header added or removed, causes a full
 * notifyDataSetChanged on the wrapper. A GridLayoutManager gets a span lookup that gives headers
 * the full span count and defers other positions to its previous lookup.
 */
package com.quadavik.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 可加头部的 RecyclerView：头部排在数据之前，网格布局时头部占满一行
 */
public class HeaderRecyclerView extends RecyclerView {

    /** 包在数据适配器外面、先显示头部的适配器 */
    public static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Header view types are this base plus the header index, e.g. header 2 gets MIN_VALUE/2 +
         * 2, keeping them in the negative range away from non-negative types such as those of
         * RecyclerListAdapter.
         */
        private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE / 2;

        final ArrayList<View> headers = new ArrayList<>();
        @SuppressWarnings("rawtypes")
        RecyclerView.Adapter inner;

        /**
         * Inner ranges are not shifted by the header count; every inner change is turned into a
         * full refresh of the wrapper instead.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        @SuppressWarnings("rawtypes")
        void setInner(RecyclerView.Adapter adapter) {
            // Unregistering from the old adapter stops its changes from refreshing this wrapper
            // once replaced; a null adapter leaves only the headers.
            if (inner != null)
                inner.unregisterAdapterDataObserver(observer);
            inner = adapter;
            if (inner != null)
                inner.registerAdapterDataObserver(observer);
            notifyDataSetChanged();
        }

        public int getHeaderCount() {
            return headers.size();
        }

        boolean isHeader(int position) {
            // Headers take positions 0 to count-1, e.g. with 2 headers position 1 is a header and
            // position 2 is inner item 0.
            return position < headers.size();
        }

        @Override
        public int getItemCount() {
            return headers.size() + (inner == null ? 0 : inner.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position))
                return TYPE_HEADER_BASE + position;
            // Reached only for data positions, which exist in the item count only when inner is
            // non-null.
            return inner.getItemViewType(position - headers.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reverses getItemViewType: type base + i gives header index i, while a non-negative
            // inner type yields an index outside the header range and falls through to the inner
            // adapter.
            int headerIndex = viewType - TYPE_HEADER_BASE;
            if (headerIndex >= 0 && headerIndex < headers.size()) {
                View header = headers.get(headerIndex);
                // A header view can be in only one parent, so it is pulled out of a previous
                // holder's frame before going into a new one.
                if (header.getParent() instanceof ViewGroup)
                    ((ViewGroup) header.getParent()).removeView(header);
                // The full-width, wrap-height frame is the holder's view; the header keeps
                // whatever layout params it has inside it.
                FrameLayout holderView = new FrameLayout(parent.getContext());
                holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holderView.addView(header);
                return new RecyclerView.ViewHolder(holderView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header holders need no binding; data holders are bound with the position shifted
            // back by the header count.
            if (!isHeader(position))
                inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    private final HeaderAdapter headerAdapter = new HeaderAdapter();

    public HeaderRecyclerView(Context context) {
        super(context);
        // super.setAdapter installs the wrapper as the list's real adapter for its whole life; the
        // overridden setAdapter only swaps the inner adapter.
        super.setAdapter(headerAdapter);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(headerAdapter);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        headerAdapter.setInner(adapter);
    }

    @Override
    public HeaderAdapter getAdapter() {
        // Returns the wrapper, not the adapter passed to setAdapter; getInnerAdapter returns that
        // one.
        return headerAdapter;
    }

    /** 数据适配器 */
    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getInnerAdapter() {
        return headerAdapter.inner;
    }

    /** 加一个头部 */
    public void addHeaderView(View header) {
        // Null and duplicate headers are ignored, so each view appears at most once.
        if (header == null || headerAdapter.headers.contains(header))
            return;
        headerAdapter.headers.add(header);
        headerAdapter.notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        if (headerAdapter.headers.remove(header))
            headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            // The previous lookup is captured when the manager is set; a lookup set on the manager
            // later replaces this one and headers lose their full-row span.
            final GridLayoutManager.SpanSizeLookup original = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (headerAdapter.isHeader(position))
                        return grid.getSpanCount();
                    // Non-header positions reach the original lookup unshifted, so they still
                    // count the headers.
                    return original == null ? 1 : original.getSpanSize(position);
                }
            });
        }
        super.setLayoutManager(layout);
    }
}
