/*
 * Lists the groups the current user has joined so that a web news item passed in the intent can be
 * shared to one of them. loadData requests the joined groups, keeps only those with state 1 after
 * zeroing their badge fields, and swaps them into the adapter inside a runnable posted through
 * mHandler. Tapping a row asks for confirmation, then share builds the text and truncates it. It
 * then checks a local store for an earlier share of the same text to the same group; if none is
 * found it posts the text and reports the server's message code in a toast.
 */
package com.bellatro.client.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quadavik.db.TempSqtNewsContentSharedStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.GroupAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择去分享的群组Activity
 */
public class SelectRMTGroupToShareWebNewsActivity extends AbstractListActivity {

    /**
     * Intent extra key; onCreate expects a Serializable NewsContent under it and finishes the
     * screen when it is absent.
     */
    public static final String EXTRA_NEWS_CONTENT = "extra_newsContent";

    /**
     * Set once in onCreate from the intent and read by the confirmation dialog when sharing.
     */
    private WebNewsActivity.NewsContent mNewsContent;
    private GroupAdapter mGroupAdapter;
    /**
     * Copied from loadData's argument so that the posted runnable passes the same refresh flag to
     * notifyLaunchDataCompleted; a second loadData before the first response arrives overwrites
     * it.
     */
    protected boolean mIsRefresh;

    @Override
    protected boolean isNeedLoadMore() {
        // All joined groups arrive in one response, so there is no paging.
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    public void loadData(boolean isRefresh) {
        mIsRefresh = isRefresh;

        prepareForLaunchData(isRefresh);

        getAppService().getJoinedGroups(new JsonCallback<JSONObject>() {
            // Owned by this callback and built per request: onFinish fills it, and the posted
            // runnable copies it into the adapter and then empties it.
            final ArrayList<GroupAdapterBean> mCacheDatas = new ArrayList<GroupAdapterBean>();

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
                // A missing "Result" object or "joined" array falls back to an empty JSON value,
                // so an incomplete response yields an empty list instead of an exception.
                final JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT),
                        "joined", JSONUtils.EMPTY_JSONARRAY);

                mCacheDatas.clear();

                if (JSONUtils.isNotEmpty(jsonArray)) {
                    for (GroupAdapterBean itemData : GroupAdapterBean.fromJsonArray(getMainActivity(), getCurrentUser(), getMessageCentre(),
                            jsonArray)) {
                        // Only groups with state 1 are offered; their recommendation, new flag and
                        // message count are reset before the bean is kept.
                        if (itemData.mState == 1) {
                            itemData.mRecommend = 0;
                            itemData.mIsNew = false;
                            itemData.mMessageNumber = 0;
                            mCacheDatas.add(itemData);
                        }
                    }
                }

                // The adapter is changed only inside this runnable, after parsing is done; it is
                // cleared first, so each load replaces the list instead of appending to it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLaunchDataCompleted(mIsRefresh, true);

                        mGroupAdapter.clear();
                        mGroupAdapter.addAll(mCacheDatas);
                        mGroupAdapter.notifyDataSetChanged();

                        mCacheDatas.clear();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list layout is set ahead of super.onCreate, so the base class's setup runs with it
        // already in place.
        super.setContentView(com.quadavik.R.layout.listview);

        super.onCreate(savedInstanceState);

        mNewsContent = (WebNewsActivity.NewsContent) getIntent().getSerializableExtra(EXTRA_NEWS_CONTENT);
        // Without news content there is nothing to share, so the screen closes at once and the
        // adapter and click listener are never set.
        if (mNewsContent == null) {
            this.finish();
        } else {
            mGroupAdapter = new GroupAdapter(this, getListView());
            setListAdapter(mGroupAdapter);

            getListView().setOnItemClickListener(mShareToThisOnClickListener);

            getNavigationBarHelper().titleView.setText(com.quadavik.R.string.text_share_sqt_web_news_to_rmt_group);
            getNavigationBarHelper().refresh();

            getNavigationBarHelper().rightControl.setVisibility(View.INVISIBLE);
        }

    }

    private final AdapterView.OnItemClickListener mShareToThisOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // Rows that yield no bean are ignored and show no dialog.
            final GroupAdapterBean groupItem = (GroupAdapterBean) parent.getItemAtPosition(position);
            if (groupItem != null) {
                new AlertDialog.Builder(getMainActivity())
                        .setMessage(getString(com.quadavik.R.string.confirm_share_sqt_web_news_to_rmt_group, groupItem.mGroupName))
                        .setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL_CLICK_LISTENER)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sharing starts only from OK; the cancel button goes through the
                                // shared cancel listener and does nothing here.
                                share(groupItem, mNewsContent);
                            }
                        }).show();
            }
            NBSEventTraceEngine.onItemClickExit();
        }

        // Does nothing when the group or content is null, or when the mixed share text is empty.
        void share(GroupAdapterBean group, WebNewsActivity.NewsContent newsContent) {
            if (group != null && newsContent != null) {
                String mixContent = newsContent.mixShareToRMTGroupText();

                if (StringUtils.isNotEmpty(mixContent)) {
                    // Text of 20000 characters or more is cut to its first 19996 and "..." is
                    // added, giving 19999; for example, 25000 characters become 19999, while a
                    // 19999-character text is left as is.
                    if (mixContent.length() >= 20000) {//超过2万字，要剪切到2万字内。
                        mixContent = mixContent.substring(0, 19996);
                        mixContent += "...";
                    }
                    final int groupId = group.mGroupId;
                    //do check
                    final TempSqtNewsContentSharedStore contentStore = TempSqtNewsContentSharedStore.findByContent(getCurrentUser().uid, mixContent, groupId);
                    // A stored record for this user, this exact text and this group means it was
                    // already shared, so only a notice is shown and no request is made.
                    if (contentStore != null) {
                        new AlertDialog.Builder(SelectRMTGroupToShareWebNewsActivity.this)
                                .setMessage(getString(com.quadavik.R.string.tips_share_sqt_news_to_rmt_group_alreay_shared, group.mGroupName))
                                .setPositiveButton(R.string.text_ok, DialogClickListeners.OK_CLICK_LISTENER)
                                .show();
                    } else {
                        // The loading dialog stays up until postToast's runnable dismisses it, on
                        // both success and failure.
                        getActivityHelper().showLoadingDialog(R.string.text_shareing);

                        // Final copy of the possibly truncated text, captured for building the
                        // store entry after a successful share.
                        final String subject = mixContent;

                        getAppService().shareNewsToGroup(groupId, mixContent, null, null, new JsonCallback<JSONObject>() {
                            // Stays -1 unless onFinish reads a code, so onError, or a response
                            // without "Result" or "messageCode", leads to the failure message.
                            int messageCode = -1;

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().handleException(e);
                                postToast();
                            }

                            @Override
                            public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
                                messageCode = JSONUtils.getInt(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT),
                                        "messageCode", -1);
                                postToast();
                            }

                            void postToast() {
                                // When the activity is finishing, nothing is posted, so the
                                // loading dialog is not dismissed and no toast is shown.
                                if (!isFinishing()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String message = null;

                                            // Code 2 means success; any other code, including -1,
                                            // is looked up in ErrorCode, and an empty lookup falls
                                            // back to the generic failure text.
                                            if (messageCode == 2) {
                                                message = getString(com.quadavik.R.string.text_publish_successful);
                                            } else {
                                                message = ErrorCode.getMessage(messageCode);

                                                if (StringUtils.isEmpty(message)) {
                                                    message = getString(com.quadavik.R.string.text_publish_failure);
                                                }
                                            }

                                            getActivityHelper().dismissLoadingDialog();

                                            Toast.makeText(SelectRMTGroupToShareWebNewsActivity.this, message, Toast.LENGTH_SHORT).show();

                                            // On success a store entry keyed by user, text and
                                            // group is built and delete() is called on it, and
                                            // then the screen closes; any other code leaves the
                                            // list open for another try.
                                            if (messageCode == 2) {
                                                final TempSqtNewsContentSharedStore store = new TempSqtNewsContentSharedStore(getCurrentUser().uid, subject,
                                                        groupId);
                                                store.delete();

                                                SelectRMTGroupToShareWebNewsActivity.this.finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    };
}
