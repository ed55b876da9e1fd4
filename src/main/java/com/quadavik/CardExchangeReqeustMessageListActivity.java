/*
 * Shows the user's card exchange requests as a paged list that combines server pages with rows
 * from the local database. loadData asks the service for 50 entries from pageCursorTime.
 * dataListener parses each page, adds local rows whose request times fall in the page's range,
 * sorts the union and posts it to the adapter, and moves the cursor to the oldest time seen. The
 * message centre's request count is adjusted as pages arrive, as requests are accepted or declined
 * through CardExchangeProcessedEvent, and as items are deleted by long press. finish posts
 * MessageCountEvent when the unread count differs from the one recorded in onCreate.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.db.CardExchangeRequestMessageAdapterBeanFixDBObject;
import com.quadavik.db.ChatContactDao;
import com.quadavik.event.CardExchangeProcessedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.CardExchangeRequestMessageAdapter;
import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加人请求列表|系统加人过的来列表消息
 */
public class CardExchangeReqeustMessageListActivity extends AbstractListActivity implements
        AdapterView.OnItemLongClickListener {
    
    /**
     * 游标时间
     */
    private long pageCursorTime = 0;
    /**
     * 列表适配器
     */
    private CardExchangeRequestMessageAdapter requestAdapter;
    
    /**
     * Mode of the request in flight; dataListener reads it because a single callback instance
     * serves both refreshes and next pages.
     */
    protected boolean isRefreshing;
    
    private View pushSettingTipsView;
    
    /**
     * Unread count taken in onCreate; finish compares the current count against it.
     */
    private int initialMessageCount;
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    private void setupPushSettingTips() {
        // Tapping the push settings tip opens MessagePushSettingActivity and logs an analytics
        // event; the tip starts hidden.
        pushSettingTipsView = findViewById(R.id.item_namecard_exchange_push_setting_tips);
        pushSettingTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startActivity(new Intent(getMainActivity(), MessagePushSettingActivity.class));
                
                AnalyticsTracker.onEvent(getMainActivity(), "HP_AddRequest_Disturb_v1635", "首页_加人请求_点击免打扰设置");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        
        pushSettingTipsView.setVisibility(View.GONE);
    }
    
    @Override
    public void finish() {
        
        // Posts MessageCountEvent only if the unread count changed while this screen was open,
        // e.g. 5 on entry and 3 now; an equal count sends nothing.
        if (initialMessageCount != getMessageCentre().getUnreadMessageCount()) {
            EventBus.getDefault().post(new MessageCountEvent());
        }
        
        super.finish();
    }
    
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // false: an empty list is shown by the tip item that dataListener and the delete paths add
        // to the adapter, not by the base class's empty view.
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.setContentView(R.layout.card_exchange_request_message_listview);
        
        super.onCreate(savedInstanceState);
        
        setupPushSettingTips();
        
        // 1.记录进入时的消息数
        initialMessageCount = getMessageCentre().getUnreadMessageCount();
        
        // 2.setup list
        requestAdapter = new CardExchangeRequestMessageAdapter(this, getListView());
        // Item clicks go to the activity helper's shared listener, and long clicks come to
        // onItemLongClick for deletion.
        setListAdapter(requestAdapter);
        getListView().setOnItemClickListener(getActivityHelper().itemClickListener);
        getListView().setOnItemLongClickListener(this);
        
        // 3.设置导航条
        getNavigationBarHelper().titleView.setText(R.string.text_card_exchange_request);
        getNavigationBarHelper().setupDefault();
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void loadData(boolean refresh) {
        // A refresh restarts paging from cursor 0, which handleResult lifts to Long.MAX_VALUE
        // before taking the page's oldest time; a next-page load keeps the cursor left by the last
        // response.
        isRefreshing = refresh;
        if (isRefreshing) {
            pageCursorTime = 0;
        }
        
        prepareForLaunchData(isRefreshing);
        
        // Each call requests 50 entries from the current cursor; both refresh and next-page
        // responses arrive in the same dataListener.
        int pageSize = 50;
        // 支持刷新、加载更多功能
        getAppService().getCardExchangeRequestList(pageCursorTime, pageSize, dataListener);
    }
    
    /**
     * Shared callback object: beans, responseCount and firstLoad persist across requests, and
     * beans is cleared at the start of each response, which is why the posted Runnable gets a
     * copy.
     */
    private final ServiceCallback<JSONObject> dataListener = new JsonCallback() {
        
        int responseCount;
        
        List<CardExchangeRequestMessageAdapterBean> beans = new ArrayList<CardExchangeRequestMessageAdapterBean>();
        
        boolean firstLoad = true;
        
        @Override
        public void onStart() {
            // Before the first request of this screen only, all of the user's local requests are
            // marked read; firstLoad then stays false.
            if (firstLoad) {
                // 消除未读状态
                CardExchangeRequestMessageAdapterBeanFixDBObject.markAllAsRead(getCurrentUser().uid);
                
                firstLoad = !firstLoad;
            }
        }
        
        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }
        
        public void handleResult(JSONObject rootJSONObject, ServiceCallback.ResponseInfo responseInfo)
                throws Exception {
            JSONObject jsonObject = JSONUtils.getJSONObject(rootJSONObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray arrJSONArray = JSONUtils.getJSONArray(jsonObject, "ContactsArray", JSONUtils.EMPTY_JSONARRAY);
            
            // responseCount is the number of server entries before local rows are merged; a 0 here
            // later triggers the last-page handling.
            responseCount = arrJSONArray.length();
            
            // 网络请求回来的列表数据
            beans.clear();
            beans.addAll(CardExchangeRequestMessageAdapterBean.fromJSONArray(CardExchangeReqeustMessageListActivity.this, getCurrentUser(), arrJSONArray));
            
            {
                int messageCount = 0;
                for (CardExchangeRequestMessageAdapterBean bean : beans) {
                    // Server entries with mTypeOf 1 are subtracted from the message centre's
                    // request count, e.g. a page with three such entries reduces it by 3.
                    messageCount = bean.mTypeOf == 1 ? (messageCount + 1) : messageCount;
                }
                getMessageCentre().reduceCardExchangeRequestCount(messageCount);
            }
            
            // The cursor moves to the oldest mRequestTime in the page. A cursor of 0 or less is
            // first lifted to Long.MAX_VALUE so Math.min works, and an empty first page leaves it
            // at Long.MAX_VALUE.
            if (pageCursorTime <= 0)
                pageCursorTime = Long.MAX_VALUE;
            
            long minCreateTime = Long.MAX_VALUE;
            // On refresh the local query's upper bound stays Long.MAX_VALUE, so local rows newer
            // than the first server page are included; on a next page it is the page's newest
            // time. E.g. times 500, 300 and 100 query 100 to Long.MAX_VALUE on refresh and 100 to
            // 500 on a next page. An empty page passes 0 as the lower bound.
            long maxCreateTime = isRefreshing ? Long.MAX_VALUE : 0;
            
            // 找出最小时间，往下翻页
            for (CardExchangeRequestMessageAdapterBean bean : beans) {
                pageCursorTime = Math.min(pageCursorTime, bean.mRequestTime);
                
                minCreateTime = Math.min(minCreateTime, bean.mRequestTime);
                maxCreateTime = Math.max(maxCreateTime, bean.mRequestTime);
            }
            
            /**
             * 合并本地数据
             */
            final long minLocCreateTime = minCreateTime;
            final long maxLocCreateTime = maxCreateTime;
            
            ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> locPageList = CardExchangeRequestMessageAdapterBeanFixDBObject
                    .queryByRequestTime(getCurrentUser().uid, (minLocCreateTime == Long.MAX_VALUE ? 0 : minLocCreateTime), maxLocCreateTime);
            
            // Local rows are appended after the server beans, and the whole list is re-sorted with
            // the adapter's comparator.
            beans.addAll(CardExchangeRequestMessageAdapterBean.fromDBObjects(CardExchangeReqeustMessageListActivity.this, getCurrentUser(), locPageList));
            
            // 重新排序
            Collections.sort(beans, CardExchangeRequestMessageAdapter.COMPARATOR);
            
            // Copied because beans is cleared by the next response while this Runnable may still
            // be pending; refreshing and pageCount are frozen in final locals for the same reason.
            final List<CardExchangeRequestMessageAdapterBean> pageBeans = new ArrayList<CardExchangeRequestMessageAdapterBean>(beans);
            final boolean refreshing = isRefreshing;
            final int pageCount = responseCount;
            
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A refresh replaces the adapter contents, and a next page appends to them.
                    if (refreshing) {
                        // 清空原来的
                        requestAdapter.clear();
                    }
                    
                    // 增加、插入
                    requestAdapter.addAll(pageBeans);
                    
                    // An empty refreshed list gets the no-data tip item, and the request count is
                    // set to 0.
                    if (refreshing && requestAdapter.isEmpty()) {
                        // 显不消息内容为空时的图片
                        requestAdapter.add(CardExchangeRequestMessageAdapterBean.createTipBean(R.drawable.tz_tip)); // 无数据提示
                        
                        // 重置消息通知栏
                        getMessageCentre().setCardExchangeRequestCount(0);
                    }
                    
                    requestAdapter.notifyDataSetChanged();
                    
                    // The second argument is true when the server returned no entries for this
                    // page.
                    notifyLaunchDataCompleted(refreshing, pageCount == 0); // 事件通知
                    
                    // 当下一页已经没有数据后，更新消息中心提示数
                    if (pageCount == 0) {
                        // {此处根据当前的内容，重新计算提示数}
                        int messageCount = 0;
                        // With no further pages, the count is rebuilt from all loaded items that
                        // have both mViewType 0 and mTypeOf 0, e.g. 4 such items among 10 set the
                        // count to 4.
                        for (CardExchangeRequestMessageAdapterBean itemviewBean : (Collection<CardExchangeRequestMessageAdapterBean>) (Collection) requestAdapter.getItems()) {
                            // 实体数据
                            messageCount += (itemviewBean.mViewType == 0
                                    && itemviewBean.mTypeOf == 0 ? 1 : 0);
                        }
                        
                        getMessageCentre().setCardExchangeRequestCount(messageCount);
                    }
                }
            });
        }
        
        @Override
        public void onFinish(JSONObject rootJSONObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // Forwards to handleResult, which does all the parsing and list updates.
            handleResult(rootJSONObject, responseInfo);
        }
        
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
    }
    
    @Override
    protected void onDestroy() {
        
        // On destroy, the chat contact read state is updated only if the list holds at least one
        // item and the first item's view type is not 1.
        if (requestAdapter != null && !requestAdapter.isEmpty() && requestAdapter.getItemViewType(0) != 1) {
            ChatContactDao.getInstance(getMainActivity()).updateReadState();
        }
        
        super.onDestroy();
    }
    
    public void onEventMainThread(CardExchangeProcessedEvent event) {
        // EventBus delivers CardExchangeProcessedEvent here on the main thread after the request
        // at event.position was accepted or declined.
        if (event == null)
            return;
        
        final int position = event.position;
        final boolean isMakeFriend = event.isMakeFriend;

        if (position >= 0 && !requestAdapter.isEmpty()) {
            CardExchangeRequestMessageAdapterBean notifierBean;
            try {
                // getBean may throw for a position that no longer exists; that lookup then yields
                // null and the list is left unchanged.
                notifierBean = requestAdapter.getBean(position);
            } catch (Exception e) {
                notifierBean = null;
            }
            
            if (notifierBean != null) {
                // Accepted requests become mTypeOf 3 and declined ones 4, and the request count
                // drops by 1 in either case.
                notifierBean.mTypeOf = isMakeFriend ? 3 : 4;
                
                notifierBean.mIsCardExchage = getCurrentUser().isCardExchanged(notifierBean.mUid);
                
                // 重置消息通知栏
                getMessageCentre().reduceCardExchangeRequestCount(1);
                
                // 刷新列表
                getListView().invalidateViews();
                
                // Declined requests leave the list. When 10 or fewer items remain, the next page
                // is loaded, or on the last page an emptied list gets the tip item.
                if (!isMakeFriend) {
                    requestAdapter.remove(notifierBean);
                    
                    if (requestAdapter.getCount() <= 10) {
                        if (!isLastPage()) {
                            loadMore();
                        } else if (requestAdapter.isEmpty()) {
                            // 显不消息内容为空时的图片
                            requestAdapter.add(CardExchangeRequestMessageAdapterBean.createTipBean(R.drawable.tz_tip)); // 无数据提示
                        }
                    }
                    
                    requestAdapter.notifyDataSetChanged();
                }
            }
            
            // Accepted requests keep their row and have the new mTypeOf written to their local
            // database record; a failure there is only logged.
            if (isMakeFriend) {
                try {
                    notifierBean.mDBObject.updateTypeOf(getCurrentUser().uid, notifierBean.mTypeOf);
                } catch (Exception exception) {
                    LogUtils.printStackTrace(exception);
                }
            }
        }
        
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemO = parent.getItemAtPosition(position);
        // Only bean items can be deleted; for anything else the long click is left unconsumed.
        if (itemO == null || !(itemO instanceof CardExchangeRequestMessageAdapterBean)) {
            return false;
        }
        
        final CardExchangeRequestMessageAdapterBean item = (CardExchangeRequestMessageAdapterBean) itemO;
        
        new AlertDialog.Builder(this)
                .setItems(new String[] { getString(R.string.text_delete), getString(R.string.text_cancel) }, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is Delete; row 1 is Cancel and does nothing.
                        switch (which) {
                        case 0:
                            // 本地数据库删除
                            CardExchangeRequestMessageAdapterBeanFixDBObject.deleteById(
                                    getCurrentUser().getUserId(), item.mId);
                            
                            // The request is removed from the local database and then from the
                            // server; the server call passes no callback, so its outcome is not
                            // checked here.
                            getAppService().deleteCardExchangeRequest(item.mId, 0, null);
                            
                            // 移除这列数据
                            requestAdapter.remove(item);
                            
                            // Same refill rule as onEventMainThread: at 10 or fewer items load the
                            // next page, or show the tip item once the last page has been emptied.
                            if (requestAdapter.getCount() <= 10) {
                                
                                // 导入下一页
                                if (!isLastPage()) {
                                    loadMore();
                                } else if (requestAdapter.isEmpty()) {
                                    // 显不消息内容为空时的图片
                                    requestAdapter.add(CardExchangeRequestMessageAdapterBean
                                            .createTipBean(R.drawable.tz_tip)); // 无数据提示
                                }
                            }
                            
                            // After the list is refreshed, the request count drops by 1 only if
                            // the deleted item was still unprocessed, that is mTypeOf 0.
                            requestAdapter.notifyDataSetChanged();
                            
                            // 如果位置未未处理的名片请求，更新消息中心提示数
                            if (item.mTypeOf == 0) {
                                // 重置消息通知栏
                                getCurrentUser().mMessageCentre.reduceCardExchangeRequestCount(1);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }).show();
        
        // Returning true consumes the long click, so the item click listener does not also fire.
        return true;
    }
    
}
