/*
 * Shows a group's profile from the GroupIntroBean passed in the intent and, depending on the
 * viewer's role, offers joining, leaving or editing. Managers and founders toggle edit mode with
 * the navigation button. Editing hides the name, type and admin rows and makes the notice and
 * description cells open PublishExtraInfoActivity, whose result comes back as an
 * EventFieldEditEvent tagged 4 or 5 and is staged in noticeInput or descriptionInput. Save sends
 * the staged or original texts to saveGroupIntro and, on messageCode 2, copies them into
 * groupIntro and leaves edit mode. onResume reapplies role views and edit mode, discarding staged
 * text when not editing.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.event.EventFieldEditEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.pojos.GroupIntroBean;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 这个类是：群资料
 * 
 */
public class GroupInnerIntroActivity extends AbstractBaseActivity {

    /**
     * Row holding the administrator avatar. onCreate tags it with the admin uid so the shared
     * avatar click listener can read it.
     */
    private View adminContainer;
    private SimpleDraweeView userIcon;
    /**
     * Source of every displayed field and of the group id. It must be in the intent, since
     * onCreate dereferences it without a null check, and it is updated in place after a successful
     * save.
     */
    private GroupIntroBean groupIntro;

    private TextView groupNameText;
    private TextView typeText;
    private TextView groupIdText;
    private TextView descriptionText;
    private TextView noticeText;
    private ImageView groupIcon;
    private ViewGroup nameLayout;
    private ViewGroup typeLayout;
    private ViewGroup adminLayout;
    private ImageView arrowRight1;
    private ImageView arrowRight2;
    private Button exitButton;
    private ViewGroup descriptionCell;
    private ViewGroup noticeCell;
    private Button applyButton;
    private ViewGroup applyLayout;
    
    /**
     * True from pressing edit until a successful save. It drives updateEditMode and the button
     * label in updateRoleViews, and it stops onResume from overwriting staged texts.
     */
    public boolean editing = false;
    /**
     * Staged edits from PublishExtraInfoActivity; null means untouched, and save then sends the
     * value already in groupIntro. Both are reset to null on entering edit mode and on any resume
     * outside edit mode.
     */
    private String noticeInput = null;
    private String descriptionInput = null;
    
    /**
     * 退出按钮点击事件
     */
    private final View.OnClickListener exitClickListener = new View.OnClickListener() {

        // Asks the service to remove the user from groupIntro.id. Only a reply whose
        // Result.messageCode is 2 shows the confirmation dialog; other codes produce no dialog,
        // while errors go to showError.
        void exitGroup() {
            getAppService().quitGroup(groupIntro.id, new JsonCallback() {

                public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int messageCode = JSONUtils.getInt(result, "messageCode", -1);
                    
                    if (messageCode == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 弹窗提示
                                new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_exist_group_success)
                                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Result code 987 and the finish call go to the
                                                // hosting parent returned by getMainActivity, not to
                                                // this embedded activity, so the parent's caller
                                                // receives the result.
                                                getMainActivity().setResult(987);
                                                getMainActivity().finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                    handleResponse((JSONObject) result, info);
                }
            });
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.trackEvent(getMainActivity(),"SC_GroupData_Signout_v1635","搜人脉_群资料_点击退出群组");//埋点统计--搜人脉_群资料_点击退出群组
            // Leaving starts only after the user confirms; cancel just closes the dialog through
            // the shared cancel listener.
            new AlertDialog.Builder(getMainActivity())
                .setMessage(R.string.confrim_exit)
                .setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGroup();
                    }

                }).show();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 保存按钮点击事件
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        // These are listener fields rather than locals because the async callback and its
        // UI-thread runnable read them after onClick returns. messageCode is also assigned inside
        // the callback, which a captured local could not be. A second save before the first reply
        // overwrites them.
        String notice;
        String description;
        int messageCode;

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if(editing) {
                try {
                    JSONObject bean = new JSONObject();
                    // Only notice and description change. The id and name are resent as stored,
                    // and industryCode is always an empty string.
                    bean.put("id", groupIntro.id);
                    bean.put("industryCode", "");
                    bean.put("name", groupIntro.name);
                    // Falls back to the stored text when nothing was staged; for example, editing
                    // only the description sends the original notice unchanged.
                    notice = (noticeInput != null) ? noticeInput : groupIntro.notice;
                    description = (descriptionInput != null) ? descriptionInput : groupIntro.description;
                    bean.put("notice", notice);
                    bean.put("description", description);
                    messageCode = 0;
                    
                    // Progress is dismissed at the start of handleResponse, before the code is
                    // checked.
                    getActivityHelper().showProgress(R.string.text_saving);
                    
                    getAppService().saveGroupIntro(bean, new JsonCallback() {

                        public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                            // 取消进度条
                            getActivityHelper().dismissProgress();

                            JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

                            // 操作成功,则刷新视图.否则就弹出提示框
                            messageCode = JSONUtils.getInt(result, "messageCode", -1);
                            if (messageCode == 2) {
                                // An empty staged text is still sent to the server, but for an
                                // empty string the local bean keeps its previous value.
                                if(StringUtils.isNotEmpty(notice)) {
                                    groupIntro.notice = notice;
                                }
                                
                                if(StringUtils.isNotEmpty(description)) {
                                    groupIntro.description = description;
                                }
                                
                                // UI changes are posted through runOnUiThread. Leaving edit mode
                                // here also turns the button label back to edit before
                                // updateEditMode restores the hidden rows.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getNavigationBarHelper().rightButton.setText(R.string.text_edit);
                                        
                                        editing = false;
                                        
                                        updateEditMode();
                                    }
                                });
                                
                            } else {
                                // Any code other than 2, including -1 when messageCode is missing,
                                // is turned into a message by ErrorCode.getMessage and shown in a
                                // dialog. Edit mode stays on, so the user can save again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 弹窗提示
                                        new AlertDialog.Builder(getMainActivity()).setMessage(ErrorCode.getMessage(messageCode))
                                                .setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener)
                                                .show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            getActivityHelper().showError(e);
                        }

                        @Override
                        public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                            handleResponse((JSONObject) result, info);
                        }
                    });
                        
                    
                } catch (JSONException e) {
                    // JSONObject.put throws only for invalid values such as non-finite numbers. If
                    // it does, the request is never sent and only a stack trace is logged.
                    LogUtils.printStackTrace(e);
                }
                
            } else {
                // On entering edit mode the label becomes save, and any earlier staged texts are
                // cleared, so an immediate save resends the stored values.
                getNavigationBarHelper().rightButton.setText(R.string.text_save);
                
                editing = true;
                
                // 切换编辑模式
                noticeInput = null;
                descriptionInput = null;
                updateEditMode();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * 群公告点击事件
     */
    private final View.OnClickListener noticeEditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
            intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_notice));
            intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_notice));
            intent.putExtra("extra_textTips", getString(R.string.text_publish_group_notice_tips));
            // Notice input is capped at 100 characters. Flag 4 is what onEventMainThread matches
            // to route the returned text to noticeInput.
            intent.putExtra("extra_inputMaxLength", 100);
            intent.putExtra("extra_intFlagEventBus", 4);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 群描述点击事件
     */
    private final View.OnClickListener descriptionEditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
            intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_descirption));
            intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_descirption));
            intent.putExtra("extra_textTips", getString(R.string.text_publish_group_descirption_tips));
            // Description input allows 300 characters and uses flag 5, which onEventMainThread
            // matches for descriptionInput.
            intent.putExtra("extra_inputMaxLength", 300);
            intent.putExtra("extra_intFlagEventBus", 5);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * Applies the current editing flag to the layout. It must run after editing changes, as both
     * the save listener and onResume do.
     */
    private void updateEditMode() {
        if(this.editing) {
            nameLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
            adminLayout.setVisibility(View.GONE);

            arrowRight1.setVisibility(View.VISIBLE);
            arrowRight2.setVisibility(View.VISIBLE);

            noticeCell.setOnClickListener(noticeEditClickListener);
            descriptionCell.setOnClickListener(descriptionEditClickListener);

        } else {
            nameLayout.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            adminLayout.setVisibility(View.VISIBLE);

            arrowRight1.setVisibility(View.GONE);
            arrowRight2.setVisibility(View.GONE);

            // Passing null to setOnClickListener does not undo the clickable state a previous
            // listener set, so setClickable(false) follows for both cells.
            noticeCell.setOnClickListener(null);
            descriptionCell.setOnClickListener(null);             
            noticeCell.setClickable(false);
            descriptionCell.setClickable(false);
        }
    }

    /**
     * 更新人士角色视图
     */
    public final void updateRoleViews() {
        // The three role checks are independent: strangers get the apply row, members the exit
        // button, and managers and founders the edit/save button. A role matching none of them
        // sees none of these controls.
        int roleType  =  getGroupInterface().getGroupRole(groupIntro.id);
        
        if (GroupRoleType.is(roleType, GroupRoleType.STRANGER)) {// 游客
            applyLayout.setVisibility(View.VISIBLE);
            // A new ApplyClickListener bound to this group's row and button is created on every
            // call, which means on each resume.
            applyButton.setOnClickListener(getActivityHelper().new ApplyClickListener(applyLayout, applyButton, groupIntro.id));

        } else {
            applyLayout.setVisibility(View.GONE);
        }
        
        if (GroupRoleType.is(roleType, GroupRoleType.MEMBER)) {// 成员. 显示 退群按钮
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(exitClickListener);

        } else {
            exitButton.setVisibility(View.GONE);
        }
        
        if(GroupRoleType.in(roleType, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
            getNavigationBarHelper().rightContainer.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightImage.setVisibility(View.GONE);
            getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
            // The label follows editing, so a resume in the middle of an edit still shows save.
            getNavigationBarHelper().rightButton.setText(this.editing ? R.string.text_save : R.string.text_edit);
            getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
        } else {
            getNavigationBarHelper().rightContainer.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public Activity getMainActivity() {
        // Returns getParent(), so dialogs, child screens and the exit result all use the hosting
        // activity. This requires the activity to be embedded, with a non-null parent.
        return getParent();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // step 1. 初始化主界面布局
        super.setContentView(R.layout.group_inner_intro);
        super.onCreate(savedInstanceState);

        // step 2. 初始化视图对象
        applyLayout = (ViewGroup) findViewById(R.id.apply_layout);
        applyButton = (Button) findViewById(R.id.button_apply);
        groupIcon = (ImageView) findViewById(R.id.image_group_icon);
        groupNameText = (TextView) findViewById(R.id.text_group_name);
        groupIdText = (TextView) findViewById(R.id.text_group_id);
        typeText = (TextView) findViewById(R.id.text_type);
        descriptionText = (TextView) findViewById(R.id.text_description);
        noticeText = (TextView) findViewById(R.id.text_notice);
        adminContainer = findViewById(R.id.group_admin_container);
        userIcon = (SimpleDraweeView) findViewById(R.id.user_icon_0);
        exitButton = (Button) findViewById(R.id.button_exit);
        
        nameLayout = (ViewGroup) findViewById(R.id.group_name_layout);
        typeLayout = (ViewGroup) findViewById(R.id.group_type_layout);
        adminLayout = (ViewGroup) findViewById(R.id.group_admin_layout);
        arrowRight1 = (ImageView) findViewById(R.id.arrow_right_1);
        arrowRight2 = (ImageView) findViewById(R.id.arrow_right_2);
        noticeCell = (ViewGroup) findViewById(R.id.group_notice_cell);
        descriptionCell = (ViewGroup) findViewById(R.id.group_description_cell);

        // step 3. 从Intent中获取参数GroupIntroBean对象
        groupIntro = (GroupIntroBean) getIntent().getParcelableExtra("extra_groupIntroInfo");

        // groupIntro comes straight from the "extra_groupIntroInfo" parcelable and is used without
        // a null check, so the activity needs that extra to start.
        groupIcon.setImageResource(groupIntro.mIconResId);

        groupNameText.setText(groupIntro.name);
        groupIdText.setText(getString(R.string.text__group_id_with, groupIntro.id));
        typeText.setText(GroupConstant.getGroupTypeNameString(groupIntro.type));

        //描述
        descriptionText.setText(groupIntro.description);    
        noticeText.setText(groupIntro.notice);    

        // 设置管理员头像
        if (groupIntro.uid > 0) {
            // Setter FrescoView
            FrescoUtils.setImageUrl(userIcon, AvatarUrls.getAvatarUrl(groupIntro.uid, groupIntro.avatar));
            // The avatar and the whole admin row carry the admin uid under tag_user_uid and share
            // one listener. A uid of 0 or less leaves both untagged and without a click handler.
            userIcon.setTag(R.id.tag_user_uid, groupIntro.uid);
            userIcon.setOnClickListener(getActivityHelper().avatarClickListener);
            
            adminContainer.setTag(R.id.tag_user_uid, groupIntro.uid);
            adminContainer.setOnClickListener(getActivityHelper().avatarClickListener);
        }
        
        // Always starts outside edit mode; onResume then applies the role views and the layout.
        this.editing = false;
    }
    
    /**
     * <p/>
     * 资料编辑事件监听
     * @param eventFieldEditEvent
     */
    public void onEventMainThread(EventFieldEditEvent eventFieldEditEvent) {
        // Receives texts returned by PublishExtraInfoActivity. Flag 4 is the notice, flag 5 the
        // description, and other flags are ignored.
        if (eventFieldEditEvent != null) {
            if(eventFieldEditEvent.flag == 4) {
                // 群公告编辑结果
                noticeInput = eventFieldEditEvent.value;
                // The notice text is staged as given, even when it is empty.
                noticeText.setText(noticeInput);
                
            } else if(eventFieldEditEvent.flag == 5) {
                // 群描述编辑结果
                descriptionInput = eventFieldEditEvent.value;
                
                // An empty description falls back to the stored one. For example, clearing the
                // field shows and stages the original description, so save resends it instead of
                // an empty string.
                if (StringUtils.isEmpty(descriptionInput) && groupIntro != null && groupIntro.description != null) {
                    descriptionInput = groupIntro.description;
                }
                descriptionText.setText(descriptionInput);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 如果有维护过，则使用最新的内容
        if(!this.editing) {
            // Outside edit mode any staged text is dropped and the views revert to groupIntro,
            // which already holds the new values after a successful save. During edit mode the
            // staged texts set by the event handler are kept.
            noticeInput = null;
            descriptionInput = null;
            descriptionText.setText(groupIntro.description);
            noticeText.setText(groupIntro.notice);
            typeText.setText(GroupConstant.getGroupTypeNameString(groupIntro.type));
        }
        
        // 当前为游客，则显示 申请按钮。否则，在默认时隐藏 申请按钮
        // 当前为成员，则显示 退出按钮。否则，在默认时隐藏 退出按钮
        updateRoleViews();

        // 更新编辑模式
        updateEditMode();
    }

}
