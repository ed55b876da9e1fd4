/*
 * Shows the user's system notification messages and merges each server page with a copy kept on
 * disk under ".sysNotifyMessage". loadData requests a page of 20 messages newer than the user's
 * lastLoadSysNotifyMessageTMark. loadCallback then merges the reply with the cache, drops server
 * messages whose sendTime is already cached, advances that mark, parses and sorts the beans into
 * messages, and posts them to messageAdapter. It also rewrites the cache, clears the
 * message-centre count and saves the user. A tap routes to a screen chosen by flags on the message
 * bean. A long press offers deletion, which removes the item from the adapter and, through
 * removeCachedMessage, from the cache file. The refreshing flag and the messages list are shared
 * between the request, the callback and the UI Runnable.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.SysNotifyMessageListAdapter;
import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.adapterbean.MidAdapterBean;
import com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 首页--->系统通知消息
 *
 */
@NBSInstrumented
public class SysNotifyMessageListActivity extends AbstractListActivity {

    // =================================基本UI交互变量===============================================================
    protected boolean refreshing;
    /**
     * Created in onCreate and used by the UI Runnable, the delete dialog and the click wiring.
     */
    protected SysNotifyMessageListAdapter messageAdapter;

    // =================================数据相关====================================================================

    protected final ArrayList<MidAdapterBean> messages = new ArrayList<MidAdapterBean>();

    // =============================== 用户交互回调相关处理 =========================================================

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Trace enter is paired with onItemClickExit at the end; the handler has no early
            // return, so every normal path reaches the exit.
            NBSEventTraceEngine.onItemClickEnter(view, position, this);


            // A null item skips all routing but still reaches the trace exit.
            AbstractBaseAdapter.AdapterBean adapterBean = (AbstractBaseAdapter.AdapterBean) parent
                    .getItemAtPosition(position);
            if (adapterBean != null) {
                // This event is logged for any non-null item, including group-application beans,
                // before the type is checked.
                AnalyticsTracker.onEvent(getMainActivity(), "HP_SystemMessage_Detail_v1635",
                        "\u9996\u9875_\u7cfb\u7edf\u6d88\u606f_\u67e5\u770b\u8be6\u60c5");

                // The flags are tested in a fixed order and the first true one wins; for example,
                // a bean with both mIsUser and mIsMeeting set opens the user profile.
                if (adapterBean instanceof SysNotifyMessageAdapterBean) {
                    SysNotifyMessageAdapterBean msgTemp = (SysNotifyMessageAdapterBean)adapterBean;

                    if (msgTemp.mIsUser) {
                        // ---------->点击系统消息中的用户跳转到用户详细信息页<-------------------------------
                        Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                        intent.putExtra("extra_uid", msgTemp.mUid);
                        startActivity(intent);
                    } else if (msgTemp.mIsSDR) {
                        // --------->点击系统消息中的供求信息，跳转到我的供求界面<-----------------------------
                        Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
                        startActivity(intent);
                    } else if (msgTemp.mIsMeeting) {
                        // ---------->点击会议跳转到会议详细信息页<-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), MeetingProfileActivity.class);
                        intent.putExtra("extra_meetingId", msgTemp.mMeetingId);
                        startActivity(intent);
                    } else if (msgTemp.mIsGroup) {
                        // --------> 点击圈子跳转到圈子主页activity <-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), GroupMainActivity.class);
                        intent.putExtra("extra_groupId", msgTemp.mGroupId);
                        startActivity(intent);
                    } else if (msgTemp.mRectype) {

                        // --------> 点击供求自定推荐通知 <-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), SupplyMainActivity.class);
                        // Inside this branch mRectype is already true, so the extra is always
                        // mCustomerRec_id, and SupplyMainActivity reads it under the same key.
                        intent.putExtra("recType_value",
                                msgTemp.mRectype ? msgTemp.mCustomerRec_id : 0);
                        startActivity(intent);

                        AnalyticsTracker.onEvent(SysNotifyMessageListActivity.this, "SupplyDemandPushBack",
                                "\u8d85\u7ea7\u5ba2\u670d\u63a8\u8350\u70b9\u51fb\u6570");
                    } else if (msgTemp.mIsInvite) {
                        // --------> 点击邀请通知，跳转到“我的名片”编辑 <-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                        // The invite branch opens the current user's own profile with quick edit,
                        // not the profile of the sender.
                        intent.putExtra("extra_uid", getCurrentUser().uid);
                        intent.putExtra("extra_quickOpenMyProfileEdit",
                                true);
                        startActivity(intent);
                    } else if (msgTemp.mIsSDRRecommend) {
                        // --------> 点击供求推荐通知 <-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), SupplyMainActivity.class);
                        // No recommend ID is passed here, so SupplyMainActivity falls back to a
                        // recType of 0.
                        startActivity(intent);

                        AnalyticsTracker.onEvent(SysNotifyMessageListActivity.this, "SupplyDemandPushBack",
                                "\u4f9b\u6c42\u63a8\u8350\u70b9\u51fb\u6570");
                    } else if (msgTemp.mIsInviteMember) {
                        // --------> 点击邀请通知跳到邀请成员activity <-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), AddContacts2Activity.class);
                        startActivity(intent);
                    } else if (msgTemp.mViewType == 3) {

                        // TabView2Activity is opened only when the helper returns false; when it
                        // returns true, nothing is started here.
                        if (!getActivityHelper().showPerfectProfileTipIfNeeded(getString(R.string.text_perfect_my_profile))) {
                            Intent intent = new Intent(SysNotifyMessageListActivity.this, TabView2Activity.class);
                            startActivity(intent);
                        }

                    } else if (msgTemp.mViewType == 4) {
                        // --------> 跳转到“我的名片”编辑 <-----------------------------------------
                        Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                        intent.putExtra("extra_uid", getCurrentUser().uid);
                        intent.putExtra("extra_quickOpenMyProfileEdit",
                                true);
                        startActivity(intent);
                    } else if (msgTemp.mViewType != 6 && StringUtils.isNotEmpty(msgTemp.mHref)) {
                        // The "http" prefix also matches "https", so both open in the in-app web
                        // page; any other scheme goes to the system ACTION_VIEW.
                        if (msgTemp.mHref.startsWith("http")) {
                            Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
                            intent.putExtra("extra_url", msgTemp.mHref);
                            getMainActivity().startActivity(intent);
                        } else {
                            // startActivity throws when no app can handle the URI; the exception
                            // is only logged, so the tap silently does nothing.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msgTemp.mHref));
                                startActivity(intent);
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    }

                } else if (adapterBean instanceof ApplyGroupMemberAdapterBean) {
                    ApplyGroupMemberAdapterBean applyAdapterBean = (ApplyGroupMemberAdapterBean)adapterBean;

                    // The analytics event is logged only when the host main activity is
                    // GroupApplyMemberListActivity; the profile navigation below happens in every
                    // case.
                    if (getMainActivity() instanceof GroupApplyMemberListActivity) {
                        AnalyticsTracker.onEvent(getMainActivity(), "SC_Apply_Userprofie_v1635",
                                "\u641c\u4eba\u8109_\u5165\u7fa4\u7533\u8bf7_\u67e5\u770b\u7528\u6237profile");
                    }

                    // ---------->点击入群申请用户跳转到用户详细信息页<-------------------------------
                    Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                    intent.putExtra("extra_uid", applyAdapterBean.uid);
                    startActivity(intent);

                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // The dialog items are indexed in the order given, so which 0 means delete and which 1
        // means cancel.
        void showDeleteDialog(final SysNotifyMessageAdapterBean adapterBean) {
            new AlertDialog.Builder(getMainActivity()).setItems(
                    new String[] { getString(R.string.text_delete), getString(R.string.text_cancel) },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // The item is removed from the adapter first, so the list
                                    // updates at once; the cache is cleaned by sendTime
                                    // afterwards.
                                    messageAdapter.removeItem(adapterBean);
                                    messageAdapter.notifyDataSetChanged();
                                    // The cache is matched by sendTime, not by object, so every
                                    // cached message with that same sendTime is removed.
                                    removeCachedMessage(adapterBean.mSendTime);
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AbstractBaseAdapter.AdapterBean adapterBean = (AbstractBaseAdapter.AdapterBean)parent.getItemAtPosition(position);
            // Only system message beans whose view type is not 6 get the delete dialog.
            if (adapterBean != null && adapterBean instanceof SysNotifyMessageAdapterBean) {
                SysNotifyMessageAdapterBean tempParam = (SysNotifyMessageAdapterBean)adapterBean;
                if (tempParam.mViewType != 6) {
                    showDeleteDialog(tempParam);
                    // Returning true marks the long press as handled; every other case returns
                    // false and shows no dialog.
                    return true;
                }
            }
            return false;
        }
    };

    // ======================== 终端发起请求和请求回调相关处理 ==========================================================

    final ServiceCallback<JSONObject> loadCallback = new JsonCallback() {

        // Runs in the service callback; the list is touched only inside the posted Runnable, while
        // the disk cache and the user object are updated here.
        public void handleResult(JSONObject rootJSONObject, ServiceCallback.ResponseInfo responseInfo)
                throws Exception {
            // 解析服务器返回的消息
            JSONObject resultJSONObject = JSONUtils.getJSONObject(rootJSONObject, "Result",
                    JSONUtils.EMPTY_JSONOBJECT);
            JSONArray messageArray = JSONUtils.getJSONArray(resultJSONObject,
                    "messageArray", JSONUtils.EMPTY_JSONARRAY);

            // ------------------ 同步本地的消息到列表中 -----------------------------

            JSONArray mergeArray = new JSONArray();
            ArrayList<Long> sendTimes = new ArrayList<Long>();

            // The cache is read only when the server sent messages or the user is refreshing; a
            // load-more with no new messages leaves both mergeArray and sendTimes empty.
            if (JSONUtils.isNotEmpty(messageArray) || refreshing) { // 有新消息或刷新时，读取本地缓存的消息
                final JSONObject localCacheMessage = getFileDiskCacheHelper().readJSONObject(
                        ".sysNotifyMessage");
                // The cache is stored in the same Result.messageArray shape as the server reply;
                // org.json getters throw if those keys are missing, which ends handleResult.
                if (JSONUtils.isNotEmpty(localCacheMessage)) {
                    JSONArray localCacheMessageArray = localCacheMessage
                            .getJSONObject("Result").getJSONArray("messageArray");
                    final int len = localCacheMessageArray.length();
                    for (int idx = 0; idx < len; ++idx) {
                        JSONObject adapterBeanJSONObject = localCacheMessageArray.getJSONObject(idx);
                        // sendTime serves as each message's identity for de-duplication; an entry
                        // without one counts as 0.
                        sendTimes.add(JSONUtils.getLong(adapterBeanJSONObject,
                                "sendTime", 0L));
                        mergeArray.put(adapterBeanJSONObject);
                    }
                }
            }

            // 将最新的消息新增到缓存列表中
            JSONArray messageNewArray = new JSONArray();
            final int len = messageArray.length();
            for (int idx = 0; idx < len; ++idx) {
                JSONObject adapterBeanJSONObject = messageArray.getJSONObject(idx);
                final long sendTimeTemp = JSONUtils.getLong(adapterBeanJSONObject,
                        "sendTime", 0L);
                // Example: the cache holds sendTimes 100 and 200, and the server returns 200 and
                // 300. Then mergeArray is [100, 200, 300], messageNewArray is [300], and the mark
                // becomes max(old, 300). sendTimes is not extended inside this loop, so two
                // messages in one reply with the same sendTime are both kept.
                if (!sendTimes.contains(sendTimeTemp)) {
                    mergeArray.put(adapterBeanJSONObject);
                    messageNewArray.put(adapterBeanJSONObject);

                    // 最后加载时间从最新的消息中选取
                    getCurrentUser().lastLoadSysNotifyMessageTMark = Math.max(
                            getCurrentUser().lastLoadSysNotifyMessageTMark,
                            sendTimeTemp);
                }
            }

            // A refresh shows the full merged set (cache plus new), while a load-more shows only
            // the messages not seen before, appended to the adapter.
            messages.clear();
            messages.addAll(SysNotifyMessageAdapterBean.parseList(getMainActivity(),
                    refreshing ? mergeArray : messageNewArray));
            // Sorting happens before posting, so each batch reaches the adapter already ordered by
            // MESSAGE_COMPARATOR.
            Collections.sort(messages, SysNotifyMessageListAdapter.MESSAGE_COMPARATOR);
            // ----------------------------------------------------------------------
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (refreshing) {
                        messageAdapter.clearItems();
                    }
                    messageAdapter.addItems(messages);
                    messageAdapter.notifyDataSetChanged();
                    // The second argument tells the base class whether this batch was empty,
                    // unlike the product tab, which always passes true.
                    notifyLaunchDataCompleted(refreshing, messages.isEmpty());
                }
            });

            // 缓存最新的消息到本地
            if (JSONUtils.isNotEmpty(messageArray)) {
                final JSONObject messageCacheJSONObject = new JSONObject()
                        .put("Result", new JSONObject().put("messageArray", mergeArray));
                // getBytes with a charset name can throw UnsupportedEncodingException;
                // handleResult declares throws Exception, so it propagates out of the callback.
                final byte[] messageCache = messageCacheJSONObject.toString().getBytes(
                        "utf-8");
                getFileDiskCacheHelper().write(".sysNotifyMessage",
                        messageCache);
            }

            // ----------------------------------------------------------------------
            getMessageCentre().setSysNotifyMessageCount(0);
            // The mark can only change when messageArray has entries, so the user is saved just
            // when there is a new mark to persist.
            if (JSONUtils.isNotEmpty(messageArray)) {
                getCurrentUser().save();
            }
        }

        @Override
        public void onError(Exception ex) {
            // Failures only go to the base class; the list, cache and mark are left as they were.
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResult((JSONObject) result, responseInfo);
        }
    };

    // ========================  数据相关处理 ==========================================================

    public void removeCachedMessage(long sendTime) {
        // Rebuilds the cached array without every entry whose sendTime equals the argument; here a
        // missing sendTime counts as -1, while the load path uses 0. Any exception is swallowed,
        // and the file is left unchanged on error.
        try {
            JSONArray messageArray = new JSONArray();

            // 从本地缓存数据中删除
            boolean isRemoved = false;
            final JSONObject localCacheMessage = getFileDiskCacheHelper().readJSONObject(
                    ".sysNotifyMessage");
            if (JSONUtils.isNotEmpty(localCacheMessage)) {
                JSONArray localCacheMessageArray = localCacheMessage
                        .getJSONObject("Result").getJSONArray("messageArray");
                final int len = localCacheMessageArray.length();
                for (int idx = 0; idx < len; ++idx) {
                    JSONObject adapterBeanJSONObject = localCacheMessageArray.getJSONObject(idx);
                    long seTime = JSONUtils.getLong(adapterBeanJSONObject,
                            "sendTime", -1L);
                    if (seTime != sendTime) {
                        messageArray.put(adapterBeanJSONObject);
                    } else {
                        isRemoved = true;
                    }
                }

                // The file is rewritten only when something was actually dropped, so a sendTime
                // not present in the cache causes no write.
                if (isRemoved) {
                    // 缓存最新的消息到本地
                    final JSONObject messageCacheJSONObject = new JSONObject()
                            .put("Result",
                                    new JSONObject().put("messageArray", messageArray));
                    final byte[] messageCache = messageCacheJSONObject.toString().getBytes(
                            "utf-8");
                    getFileDiskCacheHelper().write(".sysNotifyMessage",
                            messageCache);
                }

            }
        } catch (Exception e) {
        }
    }

    // ============================ 基类方法相关调用和处理 =======================================================

    @Override
    protected boolean isNeedLoadMore() {
        // Enables paging, so loadData is also called with isRefresh false and getPage supplies the
        // next page.
        return true;
    }

	@Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
    	// With an empty adapter, no empty-state view is shown.
    	return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(boolean isRefresh) {
        // The flag is stored so that both the callback and the posted Runnable know whether this
        // load replaces the list or appends to it.
        refreshing = isRefresh;
        prepareForLaunchData(refreshing);

        // Requests pages of 20 messages, and passes the last-load mark so the server can limit the
        // reply to messages after it.
        getAppService().getSysNotifyMessages(getPage(isRefresh), 20,
                getCurrentUser().lastLoadSysNotifyMessageTMark, loadCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it exists when the base class initialises.
        super.setContentView(R.layout.listview);

        super.onCreate(savedInstanceState);

        // The adapter and both listeners are attached after super.onCreate, once getListView can
        // return the list.
        messageAdapter = new SysNotifyMessageListAdapter(this, getListView());
        setListAdapter(messageAdapter);
        getListView().setOnItemClickListener(itemClickListener);
        getListView().setOnItemLongClickListener(itemLongClickListener);
        // Clicks on views inside list rows go to the shared helper listener, separate from the row
        // click listener above.
        messageAdapter.clickListener = getActivityHelper().commonClickListener;

        getNavigationBarHelper().titleView
                .setText(R.string.text_system_message);
        
        // The title is set before init, and the right button is hidden only after init.
        getNavigationBarHelper().init();
        // 隐藏导航条右侧按钮
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
