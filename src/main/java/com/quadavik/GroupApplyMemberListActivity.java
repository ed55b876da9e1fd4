/*
 * Reuses the system message screen but keeps only group join requests in its list. loadData
 * requests the same paged system messages, using the user's last-load time mark, and forwards both
 * outcomes to the parent's loadCallback. After a successful answer it posts keepApplyMessages to
 * the handler, which strips every item that is not a request from the adapter.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 入群申请: 系统消息中的入群申请 (ApplyGroupMemberAdapterBean) 一览; 点击申请人打开其资料.
 * <p>消息的读取, 缓存与点击同系统消息页, 只是列表中只留下入群申请.
 */
public class GroupApplyMemberListActivity extends SysNotifyMessageListActivity {

    private final Runnable keepApplyMessages = new Runnable() {
        @Override
        public void run() {
            // Collects the other items first and removes them in one call, so the adapter is not
            // changed while its items are being iterated.
            final ArrayList<Object> others = new ArrayList<Object>();
            for (Object item : messageAdapter.getItems()) {
                if (!(item instanceof ApplyGroupMemberAdapterBean)) {
                    others.add(item);
                }
            }
            // Skips the redraw when the list already held only requests.
            if (!others.isEmpty()) {
                messageAdapter.removeItems(others);
                messageAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void loadData(boolean isRefresh) {
        refreshing = isRefresh;
        prepareForLaunchData(refreshing);
        getAppService().getSysNotifyMessages(getPage(isRefresh), 20,
                getCurrentUser().lastLoadSysNotifyMessageTMark, new JsonCallback() {

                    @Override
                    public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        loadCallback.onFinish((JSONObject) result, responseInfo);
                        // Runs after the list update that loadCallback posted.
                        mHandler.post(keepApplyMessages);
                    }

                    @Override
                    public void onError(Exception e) {
                        loadCallback.onError(e);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.screens_group_apply);
    }
}
