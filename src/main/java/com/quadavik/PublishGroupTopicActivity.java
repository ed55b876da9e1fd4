/*
 * Lets the user post a topic to the group whose id arrives in the intent extra "extra_groupId",
 * optionally with a contact phone and email. onCreate prefills both contact fields from the
 * current user's first non-empty phone and email and wires the navigation bar's right button to
 * the publish listener. The listener reads the input and writes contactPhone and contactEmail,
 * runs its checks, and only then calls publishTopic, which reads those two fields when it builds
 * the request. On a success code the callback records the text as the latest topic, stores the
 * topic through topicHelper, posts a TopicAddedEvent and finishes; any other code shows a toast.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.TopicAddedEvent;
import com.quadavik.helper.topic.GroupTopicCache;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback.ResponseInfo;

import org.json.JSONObject;

/**
 * 发送群话题信息
 * 
 */
public class PublishGroupTopicActivity extends PublishExtraInfoActivity {
    /**
     * Assigned from the "topicId" field of the server's response, or -1 when that field is
     * missing, and used to build the bean posted with TopicAddedEvent.
     */
    private int topicId;
    /**
     * Read from the intent in onCreate, -1 when the extra is absent; the same id selects the group
     * name and icon and is sent with the request.
     */
    private int groupId;
    private CheckBox aboutCheckBox;
    private EditText phoneEdit;
    private EditText emailEdit;
    /**
     * Rewritten on every publish click and left empty when the checkbox is unchecked, so
     * publishTopic sends whatever the last click stored.
     */
    private String contactPhone;
    private String contactEmail;
    private String topicContent;
    private GroupTopicAdapterBean topicBean;
    private String groupName;
    private int groupIconRes;
    /**
     * Created in onCreate. Only saveTopic after a successful post and onActivityResultOk after a
     * matching activity result are called on it.
     */
    private GroupTopicCache topicHelper;

    /**
     * The checks run in a fixed order: contact fields, then content length, then contact info
     * inside the content, then the recent-topic cache. The first failing check shows its message
     * and stops, so the request is sent only after all of them pass.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 发贴内容
            topicContent = inputEdit.getText().toString().trim();
            // 是否公开联系方式
            if (aboutCheckBox.isChecked()) {
                // The fields are read only when the user has chosen to publish contact details.
                contactPhone = phoneEdit.getText().toString().trim();
                contactEmail = emailEdit.getText().toString().trim();

                if (StringUtils.isNotEmpty(contactPhone)
                        && !TextValidator.isPhoneNumber(contactPhone)) {
                    Toast.makeText(
                            getMainActivity(),
                            getString(R.string.error_must_enter_the_correct_mobile),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.isNotEmpty(contactEmail)
                        && !TextValidator.isEmail(contactEmail)) {
                    Toast.makeText(
                            getMainActivity(),
                            getString(R.string.error_must_enter_the_correct_mailbox),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Clearing both values keeps earlier input in the edit fields from being sent once
                // the box is unchecked.
                contactPhone = "";
                contactEmail = "";
            }

            // The length is measured after trimming and the limit is inclusive: 10 characters are
            // rejected and 11 are accepted.
            if (topicContent.length() <= 10) {
                // 提示输入的字太少了
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        PublishGroupTopicActivity.this);
                builder.setMessage(R.string.error_input_word_can_not_than_less_10);
                builder.setPositiveButton(R.string.text_ok,
                        DialogClickListeners.DISMISS_DIALOG_LISTENER);
                builder.show();
            } else if (TextValidator.isContactInfo(topicContent)) {
                // 帖子里不能含有联系方式
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        PublishGroupTopicActivity.this);
                builder.setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_group_topic);
                builder.setPositiveButton(R.string.text_ok,
                        DialogClickListeners.DISMISS_DIALOG_LISTENER);
                builder.show();
            } else {
                // Code 1 and code 2 show the same busy dialog and code 0 publishes. Any other
                // value returns with no dialog and no request.
                final int messageCode = TextValidator.LatestTopicCache
                        .checkLatestTopicContent(getMainActivity(), getCurrentUser(), topicContent);
                if (messageCode == 1) {
                    // 发送太频繁
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            PublishGroupTopicActivity.this);
                    builder.setMessage(R.string.tips_you_action_is_busy);
                    builder.setPositiveButton(R.string.text_ok,
                            DialogClickListeners.DISMISS_DIALOG_LISTENER);
                    builder.show();
                } else if (messageCode == 2) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            PublishGroupTopicActivity.this);
                    builder.setMessage(R.string.tips_you_action_is_busy);
                    builder.setPositiveButton(R.string.text_ok,
                            DialogClickListeners.DISMISS_DIALOG_LISTENER);
                    builder.show();
                } else if (messageCode == 0) {
                    publishTopic(topicContent);
                }
            }

        }
    };

    /**
     * 发表群话题
     * 
     * @param content
     */
    private final void publishTopic(final String content) {

        // The analytics event is recorded only for posts that include contact details.
        if (aboutCheckBox.isChecked()) {
            AnalyticsTracker
                    .onEvent(
                            getMainActivity(),
                            "PublicContactOn",
                            "发布群话题勾选公开联系方式");
        }

        // The loading indicator shown here is dismissed at the start of handleResult. On the error
        // path onError passes the exception to the activity helper.
        getActivityHelper().showLoading(R.string.text_publishing);
        getAppService().publishGroupTopic(groupId, content, contactPhone, contactEmail, new JsonCallback() {
            // A field rather than a local, so the toast Runnable can read it after handleResult
            // returns.
            int messageCode;

            public void handleResult(JSONObject jsonObject, ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissLoading();
                // A missing "Result" object falls back to an empty one, so topicId and messageCode
                // both become -1 and the failure branch runs.
                final JSONObject jbean = JSONUtils.getJSONObject(jsonObject, "Result",
                        JSONUtils.EMPTY_JSONOBJECT);
                topicId = JSONUtils.getInt(jbean, "topicId", -1);// 话题id

                // 2：发贴成功
                messageCode = JSONUtils.getInt(jbean, "messageCode", -1);

                if (messageCode == 2) {
                    // Saving the content lets the next checkLatestTopicContent call compare new
                    // input against this post.
                    TextValidator.LatestTopicCache.saveLatestTopicContent(getMainActivity(),
                            getCurrentUser(), content);

                    // The bean is built locally from the sent content and the returned topicId,
                    // not from server data.
                    topicBean = GroupTopicAdapterBean.create(getCurrentUser(), topicId, groupId, content);
                    topicHelper.saveTopic(groupName, groupIconRes, content);
                    // 通知成功发起群话题
                    EventBus.getDefault().post(new TopicAddedEvent(topicBean));

                    finish();

                } else {
                    // The failure toast is posted through runOnUiThread. ErrorCode supplies text
                    // for the code and falls back to the generic failure string when it returns an
                    // empty message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final String message = ErrorCode.getMessage(messageCode);
                            final String text = StringUtils.isEmpty(message) ? getString(R.string.text_publish_failure)
                                    : message;

                            Toast.makeText(PublishGroupTopicActivity.this, text, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
                // handleResult receives the raw result cast to JSONObject and does all the work.
                handleResult((JSONObject) result, responseInfo);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_group_topic_info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // topicHelper is notified only for request code 207 and only when that request returns
        // RESULT_OK.
        if (requestCode == 207 && resultCode == RESULT_OK) {
            topicHelper.onActivityResultOk();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate runs and uses the same layout that
        // getLayoutId returns.
        super.setContentView(R.layout.publish_group_topic_info);
        super.onCreate(savedInstanceState);

        topicHelper = new GroupTopicCache(this);
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        groupName = GroupConstant.getGroupName(groupId);
        groupIconRes = GroupConstant.getGroupIconDrawableResouce(groupId);

        phoneEdit = (EditText) findViewById(R.id.write_user_phone_num);
        emailEdit = (EditText) findViewById(R.id.write_user_email);
        aboutCheckBox = (CheckBox) findViewById(R.id.check_user_about);
        // Starts unchecked, so contact details are sent only after the user opts in.
        aboutCheckBox.setChecked(false);
        // 默认显示的联系电话的数字
        if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)) {
            phoneEdit.setText(getCurrentUser().mobilePhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().homePhone)) {
            phoneEdit.setText(getCurrentUser().homePhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().officePhone)) {
            phoneEdit.setText(getCurrentUser().officePhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().faxPhone)) {
            phoneEdit.setText(getCurrentUser().faxPhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)) {
            phoneEdit.setText(getCurrentUser().otherPhone1st);
        } else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)) {
            phoneEdit.setText(getCurrentUser().otherPhone2nd);
        } else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)) {
            phoneEdit.setText(getCurrentUser().otherPhone3rd);
        }
        // 默认显示的邮箱
        if (StringUtils.isNotEmpty(getCurrentUser().emailAddress)) {
            emailEdit.setText(getCurrentUser().emailAddress);
        } else if (StringUtils.isNotEmpty(getCurrentUser().email2nd)) {
            emailEdit.setText(getCurrentUser().email2nd);
        } else if (StringUtils.isNotEmpty(getCurrentUser().email3rd)) {
            emailEdit.setText(getCurrentUser().email3rd);
        }
        getNavigationBarHelper().init();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_publish);
        // The right button is the only trigger for the publish flow.
        getNavigationBarHelper().rightButton.setOnClickListener(publishClickListener);
    }

}
