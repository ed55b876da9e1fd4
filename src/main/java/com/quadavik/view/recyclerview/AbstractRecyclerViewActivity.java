/*
 * Base activity for paged lists. getRecyclerView finds the R.id.recyclerview view on first use,
 * puts a HeaderRecyclerView in a plain RecyclerView's place in the same parent, and adds a hidden
 * footer bar after it. Subclasses request pages in loadData and report back: onLoadStart sets the
 * loading flag, and onLoadComplete and onLoadError post to mHandler to clear it, update the page
 * count or failure flag, and rebuild the empty hint. The scroll listener asks for the next page at
 * the bottom, but loadMore proceeds only after a first page exists and while no load is running,
 * failed or exhausted.
 */
package com.quadavik.view.recyclerview;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

/**
 * 用 RecyclerView 显示的分页列表页。布局中 id 为 recyclerview 的 RecyclerView 换成可加头部的
 * {@link HeaderRecyclerView}；没有时用 include_nav 加列表的默认布局。
 * 子类实现 {@link #loadData(boolean)}，请求开始时调用 onLoadStart/prepareLoad，完成时调用 onLoadComplete/onLoadFinished，
 * 失败时调用 onLoadError；滑到底部自动加载下一页。
 */
public abstract class AbstractRecyclerViewActivity extends AbstractBaseActivity {

    /** 设置列表头部控件的大小 */
    public static class HeaderSizeHelper {
        /**
         * New layout params are created only when the view has none; otherwise the existing
         * object, which may carry margins, is kept with only width and height overwritten, then
         * set again so the view lays out anew.
         */
        public void setViewSize(View view, int width, int height) {
            if (view == null)
                return;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null)
                params = new ViewGroup.LayoutParams(width, height);
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    protected final HeaderSizeHelper headerSizeHelper = new HeaderSizeHelper();

    private HeaderRecyclerView recyclerView;
    private View emptyView;
    /**
     * True from onLoadStart until the posted completion or error runs; it blocks loadMore and the
     * first-page load in onPostCreate.
     */
    private boolean loading;
    private boolean noMoreData;
    /**
     * Set by onLoadError so that scrolling does not retry a failed page over and over; cleared by
     * reload or by a successful load.
     */
    private boolean loadFailed;
    /**
     * Pages loaded since the last refresh: a refresh completion sets it to 1 and each next-page
     * completion adds 1; 0 means no first page yet, which keeps loadMore from running.
     */
    private int loadedPages;

    /** 底部的 "加载更多" 栏（两个名字指同一个控件） */
    protected TextView footerView;
    protected TextView footerLoadingView;

    /**
     * 加载数据
     * @param refresh true 为从头加载
     */
    public abstract void loadData(boolean refresh);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup finds a list only if a layout was already set; otherwise the default layout
        // is installed. A null result is not cached, so the next call finds the list in the
        // default layout.
        if (getRecyclerView() == null)
            setContentView(createDefaultContent());
    }

    /** 页面建好后从头加载第一页 */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped if a subclass already started or finished a load during onCreate, so the first
        // page is not requested twice.
        if (loadedPages == 0 && !loading)
            loadData(true);
    }

    /**
     * Fallback layout: the navigation include on top and a RecyclerView with height 0 and weight 1
     * filling the rest; its id lets getRecyclerView find and replace it.
     */
    private View createDefaultContent() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.include_nav, layout, true);
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.recyclerview);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    /** 页面的列表（首次调用时把布局中的 RecyclerView 换成 HeaderRecyclerView，并在其下方加上加载栏） */
    public HeaderRecyclerView getRecyclerView() {
        // Cached after the first successful lookup, so the replacement, layout manager, scroll
        // listener and footer are set up once.
        if (recyclerView != null)
            return recyclerView;
        View view = findViewById(R.id.recyclerview);
        if (view instanceof HeaderRecyclerView) {
            recyclerView = (HeaderRecyclerView) view;
        } else if (view instanceof RecyclerView && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            // Only id, padding, background and layout params are carried over from the original
            // view to the replacement.
            HeaderRecyclerView replacement = new HeaderRecyclerView(this);
            replacement.setId(view.getId());
            replacement.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom());
            replacement.setBackground(view.getBackground());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Removing and inserting at the same index with the old params keeps the list's place
            // and size in its parent.
            parent.removeViewAt(index);
            parent.addView(replacement, index, params);
            recyclerView = replacement;
        }
        if (recyclerView != null) {
            // Any layout manager is replaced with a vertical linear one here, so a grid has to be
            // set after this first setup.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addOnScrollListener(scrollListener);
            addFooter();
        }
        return recyclerView;
    }

    private void addFooter() {
        // Guards against a second footer; without a parent there is nowhere to insert, footerView
        // stays null and all later visibility changes on it are skipped.
        if (footerView != null || !(recyclerView.getParent() instanceof ViewGroup))
            return;
        TextView footer = new TextView(this);
        footer.setGravity(Gravity.CENTER);
        // 10dp in pixels, e.g. 30 px at density 3.0.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setText(R.string.core_text_loading);
        footer.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        // Inserted just after the list in its parent, so in a vertical LinearLayout it sits below
        // the list rather than scrolling with the items.
        int index = parent.indexOfChild(recyclerView) + 1;
        if (parent instanceof LinearLayout)
            parent.addView(footer, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            parent.addView(footer, index);
        footerView = footerLoadingView = footer;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // dy > 0 limits this to downward scrolling, and canScrollVertically(1) being false
            // means the bottom is reached; loadMore's guards stop repeat requests while a page is
            // in flight.
            if (dy > 0 && !view.canScrollVertically(1))
                loadMore();
        }
    };

    /** 列表滚动时显示/隐藏的浮动按钮 */
    public void setFloatingButtonController(RecyclerView.OnScrollListener controller) {
        // Going through getRecyclerView also runs the first-time setup if needed; the controller
        // is added alongside the paging listener, not in its place.
        if (controller != null && getRecyclerView() != null)
            getRecyclerView().addOnScrollListener(controller);
    }

    @SuppressWarnings("rawtypes")
    public void setRecyclerAdapter(RecyclerView.Adapter adapter) {
        // The adapter becomes the inner adapter of the HeaderRecyclerView, so header views stay in
        // front of its items.
        getRecyclerView().setAdapter(adapter);
    }

    @SuppressWarnings("rawtypes")
    public void setListAdapter(RecyclerView.Adapter adapter) {
        setRecyclerAdapter(adapter);
    }

    /** 从头重新加载 */
    public void reload() {
        // Clearing the failure flag lets scroll paging resume once this refresh completes.
        loadFailed = false;
        loadData(true);
    }

    /** 加载下一页（正在加载或已无更多时不做） */
    public void loadMore() {
        // loadedPages == 0 keeps paging from starting before the first refresh has completed.
        if (loading || noMoreData || loadFailed || loadedPages == 0)
            return;
        loadData(false);
    }

    public boolean isLoadingData() {
        return loading;
    }

    /** 请求开始；刷新且列表为空时显示加载框 */
    public void onLoadStart(boolean refresh) {
        loading = true;
        // The dialog appears only for a refresh of an empty list; next-page loads show the footer
        // bar instead, and a refresh over existing items shows neither.
        if (refresh && isAdapterEmpty())
            getActivityHelper().showLoadingDialog();
        if (!refresh && footerView != null)
            footerView.setVisibility(View.VISIBLE);
    }

    public void prepareLoad(boolean refresh) {
        onLoadStart(refresh);
    }

    /** 一页已加载（可在任意线程调用） */
    public void onLoadComplete(final boolean refresh, final boolean noMore) {
        // State changes and view updates run on mHandler's thread, so background callbacks may
        // report here; the flags change only when the runnable runs, not at the call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loadFailed = false;
                noMoreData = noMore;
                // Example: after pages 1 and 2, a next-page completion gives 3, while any refresh
                // completion resets it to 1.
                loadedPages = refresh ? 1 : loadedPages + 1;
                getActivityHelper().dismissLoadingDialog();
                if (footerView != null)
                    footerView.setVisibility(View.GONE);
                // Goes through the header adapter, which refreshes headers and items together.
                notifyDataChanged();
                updateEmptyView();
            }
        });
    }

    public void onLoadFinished(boolean refresh, boolean noMore) {
        onLoadComplete(refresh, noMore);
    }

    /** 加载失败（可在任意线程调用） */
    public void onLoadError(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // loadedPages and noMoreData stay as they were, so loaded pages remain listed;
                // only a later successful load or reload clears the failure.
                loadFailed = true;
                if (footerView != null)
                    footerView.setVisibility(View.GONE);
                getActivityHelper().handleException(e);
                updateEmptyView();
            }
        });
    }

    /** 刷新列表 */
    public void notifyDataChanged() {
        if (getRecyclerView() != null)
            getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    private boolean isAdapterEmpty() {
        HeaderRecyclerView view = getRecyclerView();
        // Counts only the inner adapter's items; header views never make the list count as
        // non-empty.
        return view == null || view.getInnerAdapter() == null || view.getInnerAdapter().getItemCount() == 0;
    }

    /** 列表为空时在列表处显示提示 */
    private void updateEmptyView() {
        HeaderRecyclerView view = getRecyclerView();
        if (view == null || !(view.getParent() instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) view.getParent();
        // The previous hint is always removed first, so repeated calls never stack hints and a
        // list that gained items loses its hint.
        if (emptyView != null) {
            parent.removeView(emptyView);
            emptyView = null;
        }
        if (!isAdapterEmpty() || !isEmptyViewEnabled())
            return;
        View empty = createEmptyView();
        if (empty == null)
            return;
        // A subclass may return a view that is already attached; it is detached first because a
        // view can have only one parent.
        if (empty.getParent() instanceof ViewGroup)
            ((ViewGroup) empty.getParent()).removeView(empty);
        emptyView = empty;
        // Placed right after the list, between it and the footer bar; the list itself is not
        // hidden.
        parent.addView(empty, parent.indexOfChild(view) + 1);
    }

    /** 是否支持下拉刷新 */
    protected boolean isPullDownEnabled() {
        return true;
    }

    /** 列表为空时是否显示提示 */
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    /** 列表为空时的文字 */
    protected String getEmptyHintText() {
        return getString(R.string.core_text_list_empty);
    }

    /** 列表为空时的提示控件 */
    protected View createEmptyView() {
        // Relies on the view from getHintEmptyView containing a TextView with id text_hint, so an
        // override of that method must keep one.
        View view = getHintEmptyView();
        ((TextView) view.findViewById(R.id.text_hint)).setText(getEmptyHintText());
        return view;
    }

    /** 一个居中的提示文字控件（id 为 text_hint） */
    protected View getHintEmptyView() {
        TextView view = new TextView(this);
        view.setId(R.id.text_hint);
        view.setGravity(Gravity.CENTER);
        // 24dp in pixels, e.g. 72 px at density 3.0.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
