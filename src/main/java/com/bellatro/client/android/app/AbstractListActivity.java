/*
 * Base activity for a paged list. A subclass supplies loadData(refresh) and reports back through
 * notifyLaunchDataCompleted or notifyLaunchDataFail, which post to mHandler so that the page
 * number, loading flags, footer and empty hint change only on the main thread. The ListView is
 * found lazily by getListView and searched for again whenever setContentView runs, and the stored
 * adapter is put back on the new list. A forwarding scroll listener calls loadMore when the last
 * row shows, and mLoading, mNoMoreData, mLastLoadFailed and mPage decide whether that call starts
 * a request. After onCreate, a posted task loads page one unless a load has already begun or a
 * refresh was posted.
 */
package com.bellatro.client.android.app;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 列表页：分页加载（子类实现 {@link #loadData(boolean)}，完成时调用 notifyLaunchDataCompleted / notifyLaunchDataFail）、
 * 滑到底部自动加载下一页、空列表提示。页面没有设置布局时使用 res/layout/core_list.xml。
 */
public abstract class AbstractListActivity extends AbstractBaseActivity {

    /** 每页条数 */
    public static final int PAGE_SIZE = 20;

    /**
     * Cached until the layout changes; null means getListView must search again.
     */
    private ListView mListView;
    private ListAdapter mListAdapter;
    /**
     * Outside listener that mScrollListener forwards to; the list itself keeps mScrollListener, so
     * callers never replace the load-more listener.
     */
    private AbsListView.OnScrollListener mExtraScrollListener;
    /**
     * Hint view added beside the list by updateEmptyView; null when none is showing.
     */
    private View mEmptyView;
    /** 显示空列表提示时所看的适配器：它有了行（不论谁填的）就去掉提示 */
    private ListAdapter mEmptyViewAdapter;
    /**
     * Load-more row appended to the list. It is created once per list in setListAdapter and
     * cleared with the list, so a new list gets its own.
     */
    private TextView mFooterView;

    /** 已加载到的页（0 为尚未加载；子类可置 0 让下一次 requestLoadMore 从第一页取） */
    protected int mPage;
    /**
     * True from the start of a request until its completion or failure is handled on the main
     * thread; it blocks overlapping loadMore and requestLoadMore calls.
     */
    private boolean mLoading;
    /**
     * Taken from the noMoreData argument of the last successful load; it stops automatic paging
     * and hides the footer.
     */
    private boolean mNoMoreData;
    /**
     * Set by a failed load so that scrolling to the bottom does not retry again and again; a
     * footer click, refresh, requestLoadMore or a later success clears it.
     */
    private boolean mLastLoadFailed;
    /** postRefresh 已排了一次刷新 */
    private boolean mRefreshPosted;

    /**
     * 加载数据
     * @param refresh true 为从第一页重新加载，false 为加载下一页
     */
    public abstract void loadData(boolean refresh);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header area exists before any layout does and points back here, so its setTopHeader
        // can reach the list.
        mPtrFrameLayout = new PullHeaderLayout(this);
        mPtrFrameLayout.owner = this;
        // A subclass that called setContentView before super.onCreate leaves children under
        // content, so the default list layout is set only when content is still empty.
        View content = findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() == 0)
            setContentView(R.layout.core_list);
        // 页面显示后加载第一页（子类自己已开始加载或已用 postRefresh 排了刷新时不再加载，免得两次加载同时进行）
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Because this runs after the subclass's onCreate has returned, a load the
                // subclass started there has already set mLoading or mRefreshPosted, and this
                // check skips the duplicate.
                if (mPage == 0 && !mLoading && !mRefreshPosted && !isFinishing())
                    refresh();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant funnels here, so the old list, footer and empty hint are
        // dropped before the new view tree is searched.
        onContentChanged0();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentChanged0();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentChanged0();
    }

    /** 布局换了：重新找列表，已有的适配器装到新列表上 */
    private void onContentChanged0() {
        // Clearing mFooterView matters because setListAdapter adds a footer only when it is null,
        // so the new list gets one.
        mListView = null;
        mFooterView = null;
        removeEmptyView();
        // Reattaching calls getListView, which installs the scroll listener and calls
        // onListViewCreated on the new list.
        if (mListAdapter != null)
            setListAdapter(mListAdapter);
    }

    /** 找到（新的）列表时调用 */
    protected void onListViewCreated(ListView listView) {
    }

    /** 页面的列表：@android:id/list，否则 R.id.list，否则内容中的第一个 ListView */
    public ListView getListView() {
        // Search order is android.R.id.list, then R.id.list, then a depth-first walk from the
        // content root. When nothing is found it returns null and the next call searches again.
        if (mListView == null) {
            View view = findViewById(android.R.id.list);
            if (!(view instanceof ListView))
                view = findViewById(R.id.list);
            if (!(view instanceof ListView))
                view = findFirstListView(findViewById(android.R.id.content));
            if (view instanceof ListView) {
                mListView = (ListView) view;
                // A listener set directly on the list would replace this one and, with it,
                // automatic paging; setOnScrollListener forwards to an outside listener instead.
                mListView.setOnScrollListener(mScrollListener);
                onListViewCreated(mListView);
            }
        }
        return mListView;
    }

    /**
     * Depth-first with children in index order, so the first ListView in layout order wins; it
     * returns null for null or for views that are not containers.
     */
    private static ListView findFirstListView(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findFirstListView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Stores the adapter even when no list exists yet, so onContentChanged0 can attach it once a
     * layout with a list is set.
     */
    public void setListAdapter(ListAdapter adapter) {
        mListAdapter = adapter;
        ListView listView = getListView();
        if (listView == null)
            return;
        // The footer is made once per list and starts hidden; updateFooter shows it only when rows
        // exist and more pages remain.
        if (isNeedLoadMore() && mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setGravity(Gravity.CENTER);
            // 12dp converted to pixels; for example, density 2.0 gives 24px on each side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mFooterView.setPadding(padding, padding, padding, padding);
            mFooterView.setText(R.string.core_text_load_more);
            mFooterView.setVisibility(View.GONE);
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is an explicit retry, so the failure flag that blocks loadMore is
                    // cleared first.
                    mLastLoadFailed = false;
                    loadMore();
                }
            });
            // Added with null data and not selectable, so getItemAtPosition returns null for it;
            // it is added before setAdapter.
            listView.addFooterView(mFooterView, null, false);
        }
        listView.setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return mListAdapter;
    }

    /** 列表滚动时另外通知的监听 */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mExtraScrollListener = listener;
        // Called only for its side effect: it finds the list and installs the forwarding listener
        // if that has not happened yet.
        getListView();
    }

    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mExtraScrollListener != null)
                mExtraScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mExtraScrollListener != null)
                mExtraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Fires whenever the last row, counting headers and the footer, is on screen: first
            // index 15 plus 6 visible reaches a total of 21. The guards in loadMore keep repeated
            // scroll events from starting more than one request.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && isDefaultLoadMore())
                loadMore();
        }
    };

    /** 加载下一页（正在加载、已无更多或不分页时不做） */
    public void loadMore() {
        // mPage == 0 means page one has not arrived yet, so paging waits for refresh. After a
        // failure, only a footer click, refresh or requestLoadMore starts loading again.
        if (mLoading || mNoMoreData || !isNeedLoadMore() || mPage == 0 || mLastLoadFailed)
            return;
        mLoading = true;
        updateFooter();
        loadData(false);
    }

    public void onLoadMore() {
        loadMore();
    }

    /** 立即加载第 mPage + 1 页（不论是否已到最后一页） */
    public void requestLoadMore() {
        if (mLoading)
            return;
        // Unlike loadMore, this ignores the last-page, failure and page-zero guards. With mPage 0
        // it calls loadData(false) for page 1, and the completion then sets mPage to 1.
        mNoMoreData = false;
        mLastLoadFailed = false;
        mLoading = true;
        updateFooter();
        loadData(false);
    }

    /** 从第一页重新加载；列表为空时显示加载框 */
    public void refresh() {
        // mLoading is set before loadData, so the scroll listener cannot start a next-page load
        // while page one is pending.
        mLoading = true;
        mLastLoadFailed = false;
        // The blocking dialog appears only for an empty list with no pull header;
        // notifyLaunchDataCompleted dismisses it.
        if (isAdapterEmpty() && !isNeedRefreshHeaderView() && isNeedSimpleLoadDialogIfNoRefreshHeaderView())
            getActivityHelper().showLoadingDialog();
        loadData(true);
    }

    /** 在主线程稍后刷新 */
    public void postRefresh() {
        // A false pageState.reload swallows exactly one call: it is reset to true and nothing is
        // posted, so the following postRefresh does refresh.
        if (!pageState.reload) {
            pageState.reload = true;
            return;
        }
        // Marks a refresh as queued, so the first-page load posted from onCreate does not also
        // run.
        mRefreshPosted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    refresh();
            }
        });
    }

    /** 子类在发出请求前调用 */
    public void prepareForLaunchData(boolean refresh) {
        // Lets a subclass mark the load as running before its request starts, which keeps
        // scroll-triggered loads out.
        mLoading = true;
    }

    /** 要请求的页：刷新为 1，否则为下一页 */
    public int getPage(boolean refresh) {
        // With mPage 3, a next-page request asks for page 4; a refresh always asks for page 1.
        return refresh ? 1 : mPage + 1;
    }

    public int getCurrentPage() {
        return mPage;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** 已加载到最后一页 */
    public boolean isLastPage() {
        return mNoMoreData;
    }

    /** 页面的加载状态：reload 为 false 时下一次 postRefresh 不刷新（只跳过一次） */
    public static class PageState {
        public boolean reload = true;
    }

    public final PageState pageState = new PageState();

    /** 列表顶部的下拉区：可放一个头部（如广告图） */
    public static class PullHeaderLayout extends FrameLayout {

        private View header;
        AbstractListActivity owner;

        public PullHeaderLayout(android.content.Context context) {
            super(context);
            TextView title = new TextView(context);
            // The default header is a bare TextView carrying this id until setHeader replaces it.
            title.setId(R.id.ptr_classic_header_rotate_view_header_title);
            header = title;
        }

        public View getHeader() {
            return header;
        }

        public void setHeader(View header) {
            this.header = header;
        }

        /** 在所属列表顶部放一个 width x height 的头部 */
        public void setTopHeader(View view, int width, int height) {
            if (owner != null)
                owner.setTopHeader(view, width, height);
        }
    }

    /** 下拉区 */
    protected PullHeaderLayout mPtrFrameLayout;

    /** 在列表顶部放一个 width x height 的头部（如广告图） */
    public void setTopHeader(View view, int width, int height) {
        if (view == null)
            return;
        // Zero or negative sizes fall back to full width and wrapped height; for example, (0, 180)
        // becomes MATCH_PARENT by 180px.
        view.setLayoutParams(new AbsListView.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        setStickyListHeadView(view);
    }

    /** 加在列表顶部（随列表滚动）的头 */
    public void setStickyListHeadView(View headView) {
        ListView listView = getListView();
        // Only a view with no parent is added, so passing the same view twice adds it once; the
        // list must already exist.
        if (listView != null && headView != null && headView.getParent() == null) {
            // 作为列表头时其布局参数须是列表的（调用方常给的是 ViewGroup/RelativeLayout 的）
            if (headView.getLayoutParams() != null && !(headView.getLayoutParams() instanceof AbsListView.LayoutParams))
                headView.setLayoutParams(new AbsListView.LayoutParams(headView.getLayoutParams()));
            listView.addHeaderView(headView);
        }
    }

    public void removeStickyListHeadView(View headView) {
        ListView listView = getListView();
        if (listView != null && headView != null)
            listView.removeHeaderView(headView);
    }

    /** 页面切换到该行业（有行业条件的列表页实现） */
    public void changeIndustry(String iuCode) {
    }

    /** 选了行业：同 {@link #changeIndustry(String)} */
    public void onIndustrySelected(String iuCode) {
        changeIndustry(iuCode);
    }

    /** 重新设置标题栏（子类覆盖） */
    public void postNavControlsInvalidate() {
    }

    /**
     * 列表为空时的提示：可选图片、文字和按钮（按钮点击 onButtonClick）
     */
    protected View createDefaultEmptyView(boolean showImage, int imageResId, boolean showText, int textResId,
            boolean showButton, int buttonTextResId, View.OnClickListener onButtonClick) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (showImage && imageResId != 0) {
            android.widget.ImageView image = new android.widget.ImageView(this);
            image.setImageResource(imageResId);
            layout.addView(image);
        }
        if (showText && textResId != 0) {
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText(textResId);
            layout.addView(text);
        }
        // The button needs a positive text resource id, while the image and the text only need a
        // nonzero one.
        if (showButton && buttonTextResId > 0) {
            android.widget.Button button = new android.widget.Button(this);
            button.setText(buttonTextResId);
            button.setOnClickListener(onButtonClick);
            layout.addView(button);
        }
        return layout;
    }

    /** 点击重新加载（如点标题） */
    protected final View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mLoading)
                refresh();
        }
    };

    /**
     * 一页数据已加载（可在任意线程调用）
     * @param refresh 是否为第一页
     * @param noMoreData 是否已无下一页
     */
    public void notifyLaunchDataCompleted(final boolean refresh, final boolean noMoreData) {
        // Posted so that the subclass may call this from a network thread; the state changes and
        // the adapter notification then run in order on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mLastLoadFailed = false;
                // For example, after pages 1 and 2 a next-page completion gives 3; any refresh
                // completion resets it to 1.
                mPage = refresh ? 1 : mPage + 1;
                mNoMoreData = noMoreData;
                getActivityHelper().dismissLoadingDialog();
                // refreshAdapter notifies only BaseAdapter subclasses; other adapters must notify
                // themselves.
                refreshAdapter();
                updateFooter();
                // Runs after the adapter update, so the emptiness check sees the new rows.
                updateEmptyView(false);
            }
        });
    }

    /** 加载失败（可在任意线程调用）：提示错误，列表为空时显示网络错误提示 */
    public void notifyLaunchDataFail(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                // Unlike success, mPage and mNoMoreData stay as they were, so a retry asks for the
                // same page.
                mLastLoadFailed = true;
                getActivityHelper().handleException(e);
                updateFooter();
                // When rows are already shown, no hint is added and only handleException reports
                // the error.
                updateEmptyView(true);
            }
        });
    }

    /** 数据已变，刷新列表 */
    private void refreshAdapter() {
        ListAdapter adapter = mListAdapter;
        if (adapter instanceof BaseAdapter)
            ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    /** 列表实际装着的适配器（有的页面不经 setListAdapter，直接装到 ListView 上） */
    private ListAdapter getShownAdapter() {
        ListView listView = getListView();
        // Prefers what the list actually holds, which covers adapters set directly on the
        // ListView, and falls back to the stored adapter before a list exists.
        return listView != null && listView.getAdapter() != null ? listView.getAdapter() : mListAdapter;
    }

    private boolean isAdapterEmpty() {
        ListAdapter adapter = getShownAdapter();
        return adapter == null || adapter.isEmpty();
    }

    /**
     * Registered on the adapter behind a shown hint; when that adapter gains rows from any source,
     * the hint is taken down.
     */
    private final DataSetObserver mEmptyViewObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!isAdapterEmpty())
                removeEmptyView();
        }
    };

    /**
     * Also unregisters the observer so the old adapter stops calling back; with no hint shown it
     * only clears the fields.
     */
    private void removeEmptyView() {
        if (mEmptyView != null && mEmptyView.getParent() instanceof ViewGroup)
            ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
        mEmptyView = null;
        if (mEmptyViewAdapter != null)
            mEmptyViewAdapter.unregisterDataSetObserver(mEmptyViewObserver);
        mEmptyViewAdapter = null;
    }

    private void updateFooter() {
        if (mFooterView == null)
            return;
        // The footer shows only with at least one row, more pages left and paging on; its text
        // switches between loading and load-more with mLoading.
        boolean show = !isAdapterEmpty() && !mNoMoreData && isNeedLoadMore();
        mFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
        mFooterView.setText(mLoading ? R.string.core_text_loading : R.string.core_text_load_more);
    }

    /** 列表为空时在列表位置显示提示 */
    private void updateEmptyView(boolean networkError) {
        ListView listView = getListView();
        if (listView == null || !(listView.getParent() instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) listView.getParent();
        // Any old hint is removed first, so at most one hint exists and its observer is dropped
        // before a new one is registered.
        removeEmptyView();
        if (!isAdapterEmpty())
            return;
        // These hooks let a subclass turn off either kind of hint; the network-error hint
        // refreshes when clicked.
        if (networkError ? !isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError() : !isNeedEmptyViewIfAdapterDataIsEmpty())
            return;
        View empty = networkError ? getDefaultNetworkErrorEmptyView() : getDefaultEmptyView();
        if (empty == null)
            return;
        mEmptyView = empty;
        mEmptyViewAdapter = getShownAdapter();
        if (mEmptyViewAdapter != null)
            mEmptyViewAdapter.registerDataSetObserver(mEmptyViewObserver);
        // A view returned by a subclass may already sit in a parent, and addView rejects a child
        // that has one.
        if (empty.getParent() instanceof ViewGroup)
            ((ViewGroup) empty.getParent()).removeView(empty);
        // In a FrameLayout the hint covers the list at full size; in other parents it goes right
        // after the list.
        if (parent instanceof FrameLayout)
            parent.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        else
            parent.addView(empty, parent.indexOfChild(listView) + 1);
    }

    /** 是否分页加载 */
    protected boolean isNeedLoadMore() {
        return true;
    }

    /** 滑到底部时是否自动加载下一页 */
    protected boolean isDefaultLoadMore() {
        return true;
    }

    /** 是否有下拉刷新的头部（有时不显示加载框） */
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    /** 没有下拉刷新头部时，首次加载是否显示加载框 */
    protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
        return true;
    }

    /** 列表为空时是否显示提示 */
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }

    /** 网络错误且列表为空时是否显示提示 */
    protected boolean isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError() {
        return true;
    }

    /** 列表为空时刷新是否加载数据 */
    protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
        return true;
    }

    /** 列表为空时的提示文字 */
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.core_text_list_empty);
    }

    /** 列表为空时显示的控件 */
    protected View getDefaultEmptyView() {
        return createTipView(getStringOfEmptyViewIfAdapterDataIsEmpty());
    }

    /** 网络错误且列表为空时显示的控件，点击重新加载 */
    protected View getDefaultNetworkErrorEmptyView() {
        View view = createTipView(getString(R.string.core_error_network));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        return view;
    }

    private TextView createTipView(String text) {
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }
}
