/*
 * Shows a paged list of one group's events and keeps it in step with event-bus notifications.
 * loadData requests pages of 20 from the app service, parses the "Result.events" array in the
 * callback and hands the beans to the adapter on the UI thread. The first parsed response sets
 * hasLoaded, which the publish button needs before it acts. onResume shows the publish button only
 * to managers and founders, and that button refuses while any listed event still lies in the
 * future. The three onEventMainThread handlers add, patch or remove rows for the same groupId and
 * set dataChanged, so finish() can announce a GroupChangedEvent.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.GroupChangedEvent;
import com.quadavik.event.GroupEventChangedEvent;
import com.quadavik.event.GroupEventDeletedEvent;
import com.quadavik.event.GroupEventUpdatedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.GroupEventListAdapter;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>这个类是群活动列表
 * 
 */
public class GroupEventsListActivity extends AbstractListActivity {

    /**
     * Group whose events are listed. It is read from the "extra_groupId" extra in onCreate, is -1
     * when that extra is absent, and is used to filter every incoming bus event.
     */
    private int groupId;
    private GroupEventListAdapter adapter;

    /**
     * Only the three event handlers set this, and only when they alter a row. finish() posts a
     * GroupChangedEvent for groupId just in that case; otherwise nothing is posted.
     */
    private boolean dataChanged = false;

    /**
     * The event is posted before super.finish(), so listeners elsewhere hear about this group only
     * when rows were actually added, edited or removed here.
     */
    @Override
    public void finish() {
        if (dataChanged) {
            EventBus.getDefault().post(new GroupChangedEvent(groupId));
        }
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    /**
     * Holds the mode of the latest loadData call. The UI-thread runnable reads this field, not the
     * argument, to decide whether to clear the adapter first.
     */
    private boolean isRefresh;

    /**
     * A refresh asks getPage(true) for its page and, on success, replaces the adapter contents;
     * otherwise the rows are appended. Errors go to notifyLaunchDataFail and successes to
     * notifyLaunchDataCompleted.
     */
    @Override
    public void loadData(boolean refresh) {
        isRefresh = refresh;
        prepareForLaunchData(isRefresh);

        // step 2. 加载数据
        getAppService().loadGroupEvents(getPage(refresh), 20, groupId,
                new JsonCallback() {

                    // A new list is created for each request; it is filled in the callback before
                    // being handed to the UI-thread runnable.
                    final ArrayList<GroupEventAdapterBean> events = new ArrayList<GroupEventAdapterBean>();

                    public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                        // Missing "Result" or "events" keys fall back to empty JSON values, so
                        // such a reply yields an empty page instead of an exception.
                        JSONArray eventsArray = JSONUtils.getJSONArray(
                                JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "events",
                                JSONUtils.EMPTY_JSONARRAY);
                        events.addAll(GroupEventAdapterBean.parseList(eventsArray));
                        // Set once any response has been parsed, even an empty page, which is
                        // enough to let the publish button run its check.
                        hasLoaded = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // step1. 处理Adapter刷新
                                if (isRefresh) {
                                    adapter.clear();
                                }

                                adapter.addItems(events);
                                // After the rows are added, the completion notice passes
                                // events.isEmpty(); for example, a page with 0 items reports true.
                                adapter.notifyDataSetChanged();

                                // step2. 通知LaunchData加载完成
                                notifyLaunchDataCompleted(isRefresh, events.isEmpty());
                            }
                        });

                    }

                    @Override
                    public void onError(Exception e) {
                        notifyLaunchDataFail(e);
                    }

                    @Override
                    public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                        // The service delivers the reply as an Object. It is cast to JSONObject
                        // and run through handleResponse, so a result of any other type throws
                        // ClassCastException out of onFinish.
                        handleResponse((JSONObject) result, info);
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // step 1. 初始化主界面布局
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // step 2. 解析Intent对象
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        // The quick-open flag defaults to false. When it is true, step 6 opens the creation screen
        // right after the list is set up.
        boolean isQuickOpenPublishGroupEvent = getIntent().getBooleanExtra("extra_isQuickOpenPublish", Boolean.FALSE);


        // step 3. 初始化Adapter对象
        adapter = new GroupEventListAdapter(this, getListView());
        setListAdapter(adapter);

        // step 4. 注册ListView点击Item事件
        getListView().setOnItemClickListener(itemClickListener);

        // step 5. 初始化NavigationBar
        getNavigationBarHelper().titleText.setText(R.string.text_group_event_list); // 设置标题
        getNavigationBarHelper().initialize();
        // Stays hidden until onResume calls updateNavigationBar, which decides from the user's
        // role in the group.
        getNavigationBarHelper().rightContainer.setVisibility(View.INVISIBLE);
        
        // step 6. 打开即发起活动
        if(isQuickOpenPublishGroupEvent) {
            Intent intent = new Intent(getMainActivity(), GroupEventDetailActivity.class);
            // The creation screen is keyed by this group-id extra, whereas the detail view
            // launched from a row receives an existing bean.
            intent.putExtra("extra_createGroupEventAtGroupId", groupId);
            startActivity(intent);
        }
    }
    
    /**
     * Item点击事件
     */
    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // 获取点击行的活动
            GroupEventAdapterBean eventInfo = (GroupEventAdapterBean) parent.getItemAtPosition(position);

            // A null item is ignored, so no detail screen opens for it.
            if (eventInfo != null) {
                // 跳转至群活动详情界面
                Intent intent = new Intent(getMainActivity(), GroupEventDetailActivity.class);
                // The bean is passed as a Parcelable, so GroupEventAdapterBean must implement it
                // or this cast fails. The detail screen is started for a result with request code
                // 566.
                intent.putExtra("extra_groupEventInfoBean", (Parcelable) eventInfo);
                startActivityForResult(intent, 566);
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };
    
    /**
     * Managers and founders get a text publish button wired to publishClickListener. Every other
     * role has the right container made invisible, which keeps its layout space.
     */
    public final void updateNavigationBar() {
        // 如果是管理员或者是建群者，显示发布按钮. 否则隐藏
        if(GroupRoleType.in(getGroupInterface().getGroupRole(groupId), GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
            getNavigationBarHelper().rightContainer.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightImage.setVisibility(View.GONE);
            getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton.setText(R.string.text_publish);// 发布按钮
            getNavigationBarHelper().rightButton.setOnClickListener(publishClickListener);
        } else {
            getNavigationBarHelper().rightContainer.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Stays false until the first response is parsed. Until then publishClickListener does
     * nothing, so the future-event scan never runs on a list that has not loaded yet.
     */
    private boolean hasLoaded = false;
    
    /**
     * 发布按钮
     */
    final View.OnClickListener publishClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Clicks are ignored while a load runs or before any load has finished, because the
            // conflict scan below sees only rows already in the adapter.
            if(!isLoading() && hasLoaded) {
                boolean conflict = false;
                // Event times are compared against System.currentTimeMillis milliseconds. For
                // example, with now = 1000 a listed eventTime of 5000 counts as a conflict and
                // shows the error dialog; only when every eventTime is at most 1000 does the
                // creation screen open.
                long currentTime = System.currentTimeMillis();
                
                // 如果有未结束的群活动则提示，提示群活动已存在
                for(int i=0; i < adapter.getCount(); i++) {
                    GroupEventAdapterBean groupEvent = adapter.getItemAt(i);
                    if(groupEvent != null && groupEvent.eventTime > currentTime) {
                        conflict = true;
                        break;
                    }
                }
                
                if(conflict) {
                    new AlertDialog.Builder(getMainActivity())
                        .setMessage(R.string.error_can_not_publish_a_group_event)
                        .setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener)
                        .show();
                } else {
                    // 跳转至群活动发布界面
                    Intent intent = new Intent(getMainActivity(), GroupEventDetailActivity.class);
                    // Uses the same creation extra as the quick-open path in onCreate.
                    intent.putExtra("extra_createGroupEventAtGroupId", groupId);
                    startActivity(intent);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        
        // Refreshed on every resume, so the publish button follows the current group role.
        updateNavigationBar();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter stays null if onCreate never assigned it, and the release is skipped in that
        // case.
        if (adapter != null) {
            adapter.release();// 释放Adapter持有的资源
        }
    }
    
    public void onEventMainThread(GroupEventChangedEvent groupEventEditEvent) {
        // Appends a newly created event only when the event names this group and carries a bean.
        if (groupEventEditEvent != null && groupEventEditEvent.groupId == groupId && groupEventEditEvent.groupEvent != null) {
            adapter.addItem(groupEventEditEvent.groupEvent);
            adapter.notifyDataSetChanged();
            
            dataChanged = true;
        }
    }
    
    public void onEventMainThread(GroupEventUpdatedEvent groupEventEditEvent) {
        if (groupEventEditEvent != null && groupEventEditEvent.groupId == groupId && groupEventEditEvent.groupEvent != null) {
            // Finds the row by event id and copies the edited fields into that same bean in place.
            // Because the adapter keeps its object and count, invalidateViews is enough to redraw.
            // An event for another group or an unknown id changes nothing.
            for(int i=0; i<adapter.getCount(); i++) {
                GroupEventAdapterBean groupEvent = adapter.getItemAt(i);
                if(groupEvent != null && groupEvent.id == groupEventEditEvent.groupEvent.id) {
                    groupEvent.name = groupEventEditEvent.groupEvent.name;
                    groupEvent.description = groupEventEditEvent.groupEvent.description;
                    groupEvent.address = groupEventEditEvent.groupEvent.address;
                    groupEvent.city = groupEventEditEvent.groupEvent.city;
                    groupEvent.createTime = groupEventEditEvent.groupEvent.createTime;
                    groupEvent.eventTime = groupEventEditEvent.groupEvent.eventTime;
                    groupEvent.groupId = groupEventEditEvent.groupEvent.groupId;
                    groupEvent.id = groupEventEditEvent.groupEvent.id;
                    groupEvent.memberCount = groupEventEditEvent.groupEvent.memberCount;
                    groupEvent.memberList = groupEventEditEvent.groupEvent.memberList;

                    // updateEventTime runs after the plain field copy, so whatever it derives
                    // works from the new eventTime.
                    groupEvent.updateEventTime(groupEventEditEvent.groupEvent.eventTime);
                    
                    getListView().invalidateViews();
                    
                    dataChanged = true;
                    // Only the first row with a matching id is patched.
                    break;
                }
            }
        }
    }
    
    public void onEventMainThread(GroupEventDeletedEvent groupEventEditEvent) {
        if (groupEventEditEvent != null && groupEventEditEvent.groupId == groupId) {
            // Removes the first row whose id equals eventId. The break also matters because
            // removeItem shifts later indices, so continuing the loop would skip the next row.
            for(int i=0; i < adapter.getCount(); i++) {
                GroupEventAdapterBean groupEvent = adapter.getItemAt(i);
                if(groupEvent != null && groupEvent.id == groupEventEditEvent.eventId) {
                    // 删除活动
                    adapter.removeItem(i);
                    adapter.notifyDataSetChanged();
                    
                    dataChanged = true;
                    break;
                }
            }
        }
    }
    
}
