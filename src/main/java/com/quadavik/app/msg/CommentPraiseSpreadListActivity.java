package com.quadavik.app.msg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.CPSAdapter;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论、赞、传播列表
 */
public class CommentPraiseSpreadListActivity extends AbstractListActivity {
    /**
     * This flag is stored on the activity, not captured per request. The callback reads whatever
     * value is current when its response arrives.
     */
    private boolean isRefresh;
    private CPSAdapter adapter;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        adapter = new CPSAdapter(this, getListView());
        adapter.clickListener = getActivityHelper().defaultClickListener;
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().listItemClickListener);

        // 初始化标题栏
        getNavigationBarHelper().titleText.setText(R.string.text_comment_praise_spread);
        getNavigationBarHelper().applyDefaults();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Activity getMainActivity() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;

        prepareForLaunchData(this.isRefresh);

        final JsonCallback callback = new JsonCallback() { 
            // This holds the parsed page between the response and the UI run. run() clears it
            // after handing the items to the adapter.
            final List<CPSAdapterBean> adapterBeans = new ArrayList<CPSAdapterBean>();

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                applyResult((JSONObject) jsonObject, responseInfo);
            }

            public void applyResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                adapterBeans.clear();
                adapterBeans.addAll(parseNotifyBeans(response));

                // Only on a refresh, the comment, praise and spread counters are reset to zero,
                // and a MessageCountEvent is posted so subscribers re-read them.
                if(CommentPraiseSpreadListActivity.this.isRefresh) {
                    getMessageCentre().setCommentCount(0);
                    getMessageCentre().setPraiseCount(0);
                    getMessageCentre().setSpreadCount(0);
                    EventBus.getDefault().post(new MessageCountEvent());
                }
                mHandler.post(this);
            }

            final Collection<? extends CPSAdapterBean> parseNotifyBeans(JSONObject response) throws JSONException {
                // Missing keys fall back to an empty array, which yields an empty page.
                final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final JSONArray notifyArray = JSONUtils.getJSONArray(result, "notifyArray", JSONUtils.EMPTY_JSONARRAY);
                return CPSAdapterBean.parseList(getMainActivity(), notifyArray, true);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                // 1.删除数据，重新添加数据
                if(CommentPraiseSpreadListActivity.this.isRefresh) {
                    // A refresh replaces the list, while loading a later page appends to it.
                    adapter.clearItems();
                }

                // 2.添加数据
                adapter.addItems(adapterBeans);

                // 3.刷新界面
                adapter.notifyDataSetChanged();

                // The second argument is true when this page returned no items.
                notifyLaunchDataCompleted(CommentPraiseSpreadListActivity.this.isRefresh, adapterBeans.isEmpty());

                adapterBeans.clear();
            }
        };

        // The page number comes from the same isRefresh flag that was passed to
        // prepareForLaunchData above.
        getAppService().getCommentPraiseSpreadList(getPage(this.isRefresh), callback);
    }

}
