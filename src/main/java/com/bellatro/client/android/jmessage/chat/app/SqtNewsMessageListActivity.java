package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.client.android.adapter.SqtNewsMessageAdapter;
import com.bellatro.client.android.adapterbean.ChatSqtNewsMessageAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 校企通消息头条列表
 *
 */
@NBSInstrumented
public class SqtNewsMessageListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

    private SqtNewsMessageAdapter newsAdapter;

    private boolean refreshing;


    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(boolean showLoadDialog) {
        // Callback code reads this field when the response arrives, not the argument, so a later
        // loadData call changes what an earlier pending request sees.
        refreshing = showLoadDialog;
        prepareForLaunchData(refreshing);
        getAppService().getSqtNewsMessages(getPage(refreshing), 20, new JsonCallback() {

            // One list per request, cleared on each result, so a failed response leaves it empty
            // and run() adds nothing.
            private final ArrayList<ChatSqtNewsMessageAdapterBean> items = new ArrayList<>();

            public void onResult(ApiResponse result, ResponseInfo responseInfo) throws Exception {
                items.clear();
                if (result.isSuccess()) {
                    items.addAll(ChatSqtNewsMessageAdapterBean.createList(result.data));
                } else {
                    getActivityHelper().showResultFailure(result, R.string.text_load_failure);
                }
                // The unread count is reset only on a refresh, and the event is posted only when
                // the count was above zero, so listeners hear only of a real change.
                if (refreshing && getMessageCentre().getSqtNewsMessageCount() > 0) {
                    getMessageCentre().setSqtNewsMessageCount(0);
                    EventBus.getDefault().post(new MessageCountEvent());
                }
                // Adapter changes run in run() on mHandler's thread, not on the thread that
                // delivered the response.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
                onResult((ApiResponse) result, responseInfo);
            }

            @Override
            public void run() {
                // A refresh replaces the list; any other load appends the next page of 20.
                if (refreshing) {
                    newsAdapter.clearItems();
                }
                newsAdapter.addItems(items);
                newsAdapter.notifyDataSetChanged();
                // Also reached after a failed response, which reports an empty page.
                notifyLaunchDataCompleted(refreshing, items.isEmpty());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        newsAdapter = new SqtNewsMessageAdapter(this, getListView());
        setListAdapter(newsAdapter);
        getListView().setOnItemClickListener(this);
        
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_news_headlist);
        getNavigationBarHelper().setupBackButton();
        
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);

        // instanceof is already false for null, so this also rejects null rows.
        if (item != null && item instanceof ChatSqtNewsMessageAdapterBean) {
            ChatSqtNewsMessageAdapterBean sqtNewsMessage = (ChatSqtNewsMessageAdapterBean) item;

            Intent jumpIntent = new Intent(getMainActivity(), WebNewsActivity.class);
            // 设置参数
            jumpIntent.putExtra("extra_industyId", sqtNewsMessage.mInId);
            jumpIntent.putExtra("extra_siteId", sqtNewsMessage.mWebSiteId);
            jumpIntent.putExtra("extra_plateId", 0);
            jumpIntent.putExtra("extra_newsId", sqtNewsMessage.mSid);
            startActivity(jumpIntent);

            // mId is narrowed to int for this call, and the null callback means its result is
            // ignored.
            getAppService().readSqtNewsMessage((int) sqtNewsMessage.mId, null);
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
