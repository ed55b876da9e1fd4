/*
 * Lists one user's timeline posts, where the user comes from the "extra_friendUid" extra, by
 * reusing UserTimelineListActivity and loading pages through getUserTimelineList. onCreate sets
 * friendUid and a title extra before super.onCreate, then marks the adapter as the current user's
 * own timeline when the ids match. A standalone own timeline gets a publish button that starts
 * PublishDailyDynamicActivity with request code 107, and a RESULT_OK for that code refreshes the
 * list. Event handlers refresh after publishes, store the last published content for the
 * ShareEvent handler, show success dialogs, and remove deleted posts from the adapter.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.timeline.UserTimelineListActivity;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.DynamicPublishEvent;
import com.quadavik.event.ShareEvent;
import com.quadavik.event.TimelineDeleteEvent;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.PublishDialog;
import com.bellatro.client.android.dialog.PublishSuccessDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class UserSignatureNewsListActivity extends UserTimelineListActivity {
    /**
     * 发布信息点击监听
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.trackEvent(getMainActivity(), "PublishedUGC", "我的主页发布动态");
            Intent intent = new Intent(UserSignatureNewsListActivity.this, PublishDailyDynamicActivity.class);
            startActivityForResult(intent, 107);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * These hold the last DynamicPublishEvent from the current user for the ShareEvent handler;
     * they stay null or 0 until such an event arrives.
     */
    private String dynamicContent;
    private int dynamicType;
    private String dynamicImage;

    @Override
    protected int getLayoutId() {
        // When hosted inside a parent activity, only the bare pull-to-refresh list layout is used.
        return getParent()!=null?R.layout.pull_to_refresh_listview:super.getLayoutId();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected View getDefaultEmptyView() {
        // Only your own timeline gets the no-dynamic tip; other users get the base class's empty
        // view.
        if(getCurrentUser().uid == friendUid) {//我的主页
            return getLayoutInflater().inflate(R.layout.empty_tips_no_dynamic, null);
        }
        return super.getDefaultEmptyView();
    }

    @Override
    public void loadData(boolean refresh) {
        // The refresh flag picks the page and is passed on to TimelineCallback.
        prepareForLaunchData(refresh);
        final int currentPage = getPage(refresh);
        getAppService().getUserTimelineList(friendUid, currentPage, new TimelineCallback(refresh));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 107 && resultCode == RESULT_OK) {
            postRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // friendUid defaults to -1 when the extra is missing. It and the title extra are written
        // before super.onCreate so both are in place when the base class starts.
        friendUid = getIntent().getLongExtra("extra_friendUid", -1l);
        getIntent().putExtra("extra_lableTitleText", getString(getCurrentUser().uid == friendUid?R.string.text_me_activity_my_dynamic:R.string.text_friend_trend));
        super.onCreate(savedInstanceState);
        adapter.isMyTimeline = getCurrentUser().uid == friendUid;

        // The navigation bar is configured only when this activity is not hosted inside a parent.
        if(getParent() == null) {
            if(adapter.isMyTimeline) {
                getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);

                getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightTextButton.setText(R.string.text_publish);
                getNavigationBarHelper().rightTextButton.setOnClickListener(publishClickListener);
            }else {
                getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onEventMainThread(DynamicPublishEvent event) {
        // Any publish by the current user refreshes the list. The stored fields and dialogs are
        // handled only when this class sent the event.
        if(event!=null && event.uid == getCurrentUser().uid) {
            postRefresh();
            dynamicContent = event.content;
            dynamicType = event.dynamicId;
            dynamicImage = event.imageUrl;
            if(event.senderClassName.equals(getClass().getName())) {

                // The success dialog appears when sharing has finished or when neither auto nor
                // sync sharing is enabled; otherwise PublishDialog takes over the pending share.
                if(event.shareFinished || (!event.autoShareEnabled && !event.syncShareEnabled)) {
                    PublishShareHelper shareHelper = new PublishShareHelper(UserSignatureNewsListActivity.this, getMainActivity()).setup("publish", event.content, event.dynamicId, event.uid, event.imageUrl);

                    // 显示发布成功对话框
                    PublishSuccessDialog dialog = new PublishSuccessDialog(getMainActivity()).
                            setMessages(getString(R.string.text_timeline_publish_success), getString(R.string.text_publish_dynamic_success_hint_1),
                                    getString(R.string.text_publish_dynamic_success_hint_2)).setShareHelper(shareHelper);
                    dialog.show();
                }else {
                    new PublishDialog(this, event).show();
                }

            }
        }
    }

    public void onEventMainThread(ActionEvent event) {
        // Handles action 14 when it targets this class. The data is either an Integer timeline id
        // or a saved DynamicPublishEvent, and any other data shows nothing.
        if(event != null && event.action == 14){
            if(event.targetClassName != null && event.targetClassName.equals(getClass().getName())){
                PublishShareHelper shareHelper = null;
                if(event.data != null){

                    if(event.data instanceof Integer) {
                        int timelineId = (Integer) event.data;

                        TimelineAdapterBean tempBean = null;

                        List<? extends AbstractBaseAdapter.AdapterBean> items = adapter.getAdapterBeans();

                        // Scans the loaded beans for the first TimelineAdapterBean with a matching
                        // id; an id not in the current page leaves shareHelper null, so no dialog
                        // appears.
                        for (AbstractBaseAdapter.AdapterBean adapterBean : items) {
                            if (adapterBean != null && (adapterBean instanceof TimelineAdapterBean)) {
                                TimelineAdapterBean bean = (TimelineAdapterBean)adapterBean;
                                if (bean.mId == timelineId) {
                                    tempBean = bean;
                                    break;
                                }
                            }
                        }

                        if (tempBean != null && tempBean.updateDailyDynamicInfo != null) {
                            shareHelper = new PublishShareHelper(this, getMainActivity()).setup("publish", tempBean.updateDailyDynamicInfo.content, tempBean.mId, tempBean.updateDailyDynamicInfo.uid, tempBean.updateDailyDynamicInfo.image);
                        }
                    }else if(event.data instanceof DynamicPublishEvent){
                        DynamicPublishEvent restoreEvent = (DynamicPublishEvent) event.data;
                        shareHelper = new PublishShareHelper(this, getMainActivity()).setup("publish", restoreEvent.content, restoreEvent.dynamicId, restoreEvent.uid, restoreEvent.imageUrl);
                    }
                }

                if(shareHelper != null) {
                    // 显示发布成功对话框
                    PublishSuccessDialog dialog = new PublishSuccessDialog(getMainActivity()).
                            setMessages(getString(R.string.text_timeline_publish_top_it_success), getString(R.string.text_publish_dynamic_success_hint_3),
                                    getString(R.string.text_publish_dynamic_success_hint_2)).setShareHelper(shareHelper);
                    dialog.show();
                }
            }
        }
    }

    public void onEventMainThread(ShareEvent event) {
        // Class identity must match exactly, so subclasses do not react. The shared data is
        // whatever the last DynamicPublishEvent stored.
        if(event != null && event.targetClass != null && event.targetClass == getClass()){
            getThirdPartShareTools().shareDynamicToLinkedIn("publish", dynamicContent, dynamicType, dynamicImage, getCurrentUser().uid, null);
        }
    }

    public void onEventMainThread(TimelineDeleteEvent event) {
        if(event != null && event.timeline != null){
            if(adapter != null) {
                // count is read before removal and only the first matching bean is removed; the
                // refresh below runs when the list is empty after the removal.
                int count = adapter.getCount();
                for(int i=0; i<count; i++){
                    TimelineAdapterBean bean = adapter.getBean(i);
                    if(bean.mId == event.timeline.mId){
                        adapter.removeBean(bean);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                if(adapter.getCount() == 0) {
                    postRefresh();
                }
            }
        }
    }

}
