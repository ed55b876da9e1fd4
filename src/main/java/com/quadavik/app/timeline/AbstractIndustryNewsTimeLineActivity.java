/*
 * A paged list of industry news that subclasses specialise by timeline type and header. onCreate
 * resolves the industry code, builds the adapter, and for type 1 adds two entry rows whose clicks
 * go to listeners held by the adapter. loadData records whether this is a refresh, then requests a
 * page. The callback parses the links array and posts the list update to the handler. On a refresh
 * it clears first and calls loadNewsAndAds afterwards. Tapping an item opens its URL in the web
 * page view, and ad taps are logged first. An industry chosen on request 212 is broadcast on the
 * event bus.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.event.ActionEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按行业分页显示资讯的时间线 (行业资讯, 今日报价...). 子类给出资讯类型 (getTimelineType), 列表头
 * (setupHeaderView) 以及刷新后要插入的广告 (loadNewsAndAds).
 * <p>列表头下方有 "最新展会" 与 "今日报价" 两个入口, 点击交给 mAdapter 上设的监听.
 * 行业筛选页 (请求码 212) 选出的行业以 ActionEvent (source 为本页, data 为 IndustryUniteCode) 交给子类.
 */
public abstract class AbstractIndustryNewsTimeLineActivity extends AbstractListActivity {

    /** 当前的行业 code; 由 extra_person_iucode 给出, 否则为当前用户的行业. */
    protected String mIndustryIUCode;

    /**
     * Created in onCreate before setupHeaderView, so subclass header code can use it.
     */
    protected IndustryNewsTimeLineAdapter mAdapter;

    /**
     * Written by loadData and read when the posted runnable runs, so it reflects the most recent
     * loadData call.
     */
    private boolean mIsRefresh;

    private View mEntriesView;

    /** 资讯类型: 1 行业资讯, 2 今日报价. */
    public abstract int getTimelineType();

    /** 设置列表头 (可调用 setStickyListHeadView). */
    abstract void setupHeaderView();

    /** 刷新得到第一页后调用, 用于插入横幅和广告. */
    public void loadNewsAndAds() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra wins, and an empty or missing one falls back to the current user's code.
        mIndustryIUCode = getIntent().getStringExtra("extra_person_iucode");
        if (StringUtils.isEmpty(mIndustryIUCode)) {
            mIndustryIUCode = getCurrentUser().personIUCode;
        }
        mAdapter = new IndustryNewsTimeLineAdapter(this, getListView());

        setupHeaderView();

        mEntriesView = getLayoutInflater().inflate(R.layout.include_industry_news_entries, null);
        // The adapter's listener is looked up at click time, so a listener set on the adapter
        // after onCreate still works. With none set, the click does nothing.
        mEntriesView.findViewById(R.id.entry_exhibition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getOnExhibitionClickListener() != null) {
                    mAdapter.getOnExhibitionClickListener().onClick(v);
                }
            }
        });
        mEntriesView.findViewById(R.id.entry_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getOnQuoteClickListener() != null) {
                    mAdapter.getOnQuoteClickListener().onClick(v);
                }
            }
        });
        // The quote screen itself has no use for the two entries.
        if (getTimelineType() == 1) {
            // Added before setListAdapter, as older Android versions require for header views.
            getListView().addHeaderView(mEntriesView);
        }

        setListAdapter(mAdapter);
        // The field initializer ran before onCreate, so the listener is already non-null here.
        getListView().setOnItemClickListener(newsItemClickListener);
    }

    /** 资讯打开其网页, 广告打开广告链接. */
    private final AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows without a news or ad bean in this tag, such as header rows, give a null url and
            // open nothing.
            final Object tag = view.getTag(R.id.tag_bean);
            String url = null;
            String title = null;
            if (tag instanceof IndustryNewsAdapterBean) {
                url = ((IndustryNewsAdapterBean) tag).articleUrl;
                title = ((IndustryNewsAdapterBean) tag).articleName;
            } else if (tag instanceof MarketAdBeans.MarketAdBean) {
                url = ((MarketAdBeans.MarketAdBean) tag).url;
                title = ((MarketAdBeans.MarketAdBean) tag).description;
                // Only ad taps are logged, and the log is written before the page opens.
                getAppService().saveClickLog("adClick", title, 0, 0L, 0, ((MarketAdBeans.MarketAdBean) tag).id, null);
            }
            // An empty url opens nothing.
            if (StringUtils.isNotEmpty(url)) {
                final Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_labelTitle", title);
                startActivity(intent);
            }
        }
    };

    private final ServiceCallback<JSONObject> newsCallback = new JsonCallback() {

        // One list is reused across responses and refilled on each one.
        final ArrayList<IndustryNewsAdapterBean> items = new ArrayList<IndustryNewsAdapterBean>();

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // The empty defaults stand in for a missing Result or links key, so such a response
            // yields no items.
            final JSONObject resultJson = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray links = JSONUtils.getJSONArray(resultJson, "links", JSONUtils.EMPTY_JSONARRAY);
            // Cleared first, so items holds only this page.
            items.clear();
            items.addAll(IndustryNewsAdapterBean.parseList(links));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read once, so the clear, the completion call and the ad loading
                    // all agree.
                    final boolean refresh = mIsRefresh;
                    if (refresh) {
                        // A refresh replaces the list. Otherwise the page is appended.
                        mAdapter.clearItems();
                    }
                    mAdapter.addItems(items);
                    mAdapter.notifyDataSetChanged();
                    // items.isEmpty() tells the base class that this page returned nothing.
                    notifyLaunchDataCompleted(refresh, items.isEmpty());
                    if (refresh) {
                        // Ads are requested only after a refresh, once the first page is in place.
                        loadNewsAndAds();
                    }
                }
            });
        }

        @Override
        public void onError(Exception e) {
            // Reported directly, without going through the handler.
            notifyLaunchDataFail(e);
        }
    };

    @Override
    public void loadData(boolean isRefresh) {
        // Must be set before the request, because the callback reads it.
        mIsRefresh = isRefresh;
        prepareForLaunchData(isRefresh);
        // getPage(isRefresh) selects the first page on a refresh.
        getAppService().loadIndustryNews(getPage(isRefresh), mIndustryIUCode, getTimelineType(), newsCallback);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 212 && resultCode == Activity.RESULT_OK && data != null) {
            final String iuCode = data.getStringExtra("result_industryUnionCode");
            // An unknown code gives null, and then no event is posted.
            final IndustryUniteCode industry = UserIndustryConstant.getIndustryUniteCode(iuCode);
            if (industry != null) {
                // The event carries this activity and its class name, so subscribers can tell
                // which screen the industry was chosen for.
                EventBus.getDefault().post(new ActionEvent(0, this, getClass().getName(), industry));
            }
        }
    }
}
