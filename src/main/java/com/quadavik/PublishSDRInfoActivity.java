/*
 * Lets the user publish a supply, demand or recruit post, chosen by the intent extra
 * "extra_infoType". onCreate sets the title, tips and hint for that type, prefills the user's
 * previous text for it and then calls initViews, which wires two mutually exclusive choices and
 * restores the last selection. The publish listener validates the text and calls publish, which
 * records first-publish analytics, saves the radio choice to the per-user config and sends the
 * request. On a positive "back" value the callback opens the keyword editor for supply or demand,
 * writes the new text and timestamps onto the current user, posts IndustryChangedEvent, sets
 * RESULT_OK and finishes.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.IndustryChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表供求招募贴
 * 
 * 
 */
public final class PublishSDRInfoActivity extends AbstractBaseActivity {

    private EditText contentEdit;
    private TextView tipsText;
    /**
     * Parsed with SDRMethod.valueOf in onCreate, so a missing extra throws NullPointerException
     * and an unknown name throws IllegalArgumentException. Every other method branches on this
     * value.
     */
    private SDRMethod infoType;

    /**
     * Holds the trimmed text captured at click time. publish() and the callback's runnables read
     * it later, after the request completes.
     */
    private String content;

    private TextView radioLabel;
    private View radio1Layout;
    private View radio2Layout;
    private RadioButton radio1;
    private RadioButton radio2;
    private TextView radio1Text;
    private TextView radio2Text;

    /**
     * Checks run in order: contact info inside the text first, then a missing type choice,
     * otherwise publish.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            content = contentEdit.getText().toString().trim();
            // Writing the trimmed text back and moving the cursor to its end makes the field show
            // exactly what will be sent.
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());

            if (TextValidator.isContactInfo(content)) {
                // 发布信息内容里不能含有联系方式
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        PublishSDRInfoActivity.this);
                builder.setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_my_sdr);
                builder.setPositiveButton(R.string.text_ok,
                        DialogClickListeners.DISMISS_DIALOG_LISTENER);
                builder.show();
            } else if (StringUtils.isNotEmpty(content) && !radio1.isChecked()
                    && !radio2.isChecked()) {
                // The prompt is the label text with a fixed prefix, so it follows the label that
                // initViews set for the current type.
                Toast.makeText(getMainActivity(), "请" + radioLabel.getText(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                publish();
            }

        }
    };

    /**
     * Called at the end of onCreate, after infoType is set, because both the labels and the
     * restored choice depend on it.
     */
    private void initViews() {
        radioLabel = (TextView) findViewById(R.id.radio_lable);

        radio1Layout = findViewById(R.id.radio_1_layout);
        radio2Layout = findViewById(R.id.radio_2_layout);

        radio1 = (RadioButton) findViewById(R.id.radio_1);
        radio2 = (RadioButton) findViewById(R.id.radio_2);

        radio1Text = (TextView) findViewById(R.id.radio_1_text);
        radio2Text = (TextView) findViewById(R.id.radio_2_text);

        // Each row and its button set both buttons explicitly, so exactly one stays checked
        // whichever view is tapped. Both start unchecked until a stored value or a tap selects
        // one.
        radio1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                radio1.setChecked(true);
                radio2.setChecked(false);
            }
        });

        radio1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                radio1.setChecked(true);
                radio2.setChecked(false);
            }
        });

        radio2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);
            }
        });

        // The initial choice comes from the stored type: the user config for supply and demand,
        // the user for recruit. 0 selects radio1, 1 selects radio2, and any other value leaves
        // both unchecked.
        final UserSharedPrefferencesConstant userConfig = UserSharedPrefferencesConstant
                .getCurrentConstant(this, getCurrentUser().uid);
        // Supply and demand share the service/product labels and differ only in the prompt and the
        // config field they restore from.
        if (SDRMethod.SUPPLY.equals(infoType)) {
            radioLabel.setText(R.string.text_publish_supply_select_property);
            radio1Text.setText(getString(R.string.text_service));
            radio2Text.setText(getString(R.string.text_product));
            if (userConfig.__m_publish_supply_property_radio_type == 0) {
                radio1.setChecked(true);
            } else if (userConfig.__m_publish_supply_property_radio_type == 1) {
                radio2.setChecked(true);
            }
        } else if (SDRMethod.DEMAND.equals(infoType)) {
            radioLabel.setText(R.string.text_publish_demand_select_property);
            radio1Text.setText(getString(R.string.text_service));
            radio2Text.setText(getString(R.string.text_product));
            if (userConfig.__m_publish_demand_property_radio_type == 0) {
                radio1.setChecked(true);
            } else if (userConfig.__m_publish_demand_property_radio_type == 1) {
                radio2.setChecked(true);
            }
        } else if (SDRMethod.RECRUIT.equals(infoType)) {
            radioLabel.setText(R.string.text_publish_recuit_select_property);
            radio1Text.setText(R.string.text_recruitment);
            radio2Text.setText(R.string.text_apply_for);
            if (getCurrentUser().recruitType == 0) {
                radio1.setChecked(true);
            } else if (getCurrentUser().recruitType == 1) {
                radio2.setChecked(true);
            }
        }
    }

    /**
     * 发布供求信息
     */
    private final void publish() {
        // back starts at -1 in onStart, so success is declared only when a response sets it to a
        // positive value.
        final JsonCallback callback = new JsonCallback() {
            int back;
            String keyword;

            @Override
            public void onStart() {
                back = -1;
                getActivityHelper().showLoading(R.string.text_publishing);
            }

            // A missing "Result" becomes an empty object, which leaves back at -1 and keyword as
            // "".
            final void parseResult(JSONObject jsonObject) throws JSONException {

                final JSONObject jbean = JSONUtils.getJSONObject(jsonObject, "Result",
                        JSONUtils.EMPTY_JSONOBJECT);
                back = JSONUtils.getInt(jbean, "back", -1);
                keyword = JSONUtils.getString(jbean, "keyword", "").trim();

            }

            public void handleResult(JSONObject jsonObject, ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissLoading();

                parseResult(jsonObject);
                // A positive back means success. The keyword editor is posted through mHandler
                // before finishRunnable is queued on the UI thread.
                if (back > 0) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only supply and demand posts with non-empty text open the keyword
                            // editor, which receives the matching *_KEYDOWN type name and the
                            // server's keyword string. Recruit posts never open it.
                            if ((SDRMethod.SUPPLY.equals(infoType) || SDRMethod.DEMAND
                                    .equals(infoType)) && StringUtils.isNotEmpty(content)) {
                                // 编辑关键词
                                final Intent intent = new Intent(PublishSDRInfoActivity.this,
                                        EditorkeywordsActivity.class);
                                if (SDRMethod.SUPPLY.equals(infoType)) {
                                    intent.putExtra("extra_infoType",
                                            SDRMethod.SUPPLY_KEYDOWN.name());
                                    intent.putExtra("extra_keywords", keyword);
                                } else if (SDRMethod.DEMAND.equals(infoType)) {
                                    intent.putExtra("extra_infoType",
                                            SDRMethod.DEMAND_KEYDOWN.name());
                                    intent.putExtra("extra_keywords", keyword);
                                }
                                startActivity(intent);
                            }

                        }
                    });
                }

                // finishRunnable does nothing when back is not positive, so after a failed publish
                // the activity stays open for another try.
                if (!isFinishing()) {
                    runOnUiThread(finishRunnable);
                }

            }

            // Updates the cached user only on success: shared publish time, type-specific text and
            // time, and keywords, then one saveToLocal call.
            final Runnable finishRunnable = new Runnable() {
                public void run() {

                    // 发布
                    if (back > 0) {
                        // The type-specific timestamps below copy this single value, so both
                        // record the same instant. For example, a supply post sets
                        // lastPublishSDRInfoTime and lastPublishSupplyInfoTime to one identical
                        // millisecond value.
                        getCurrentUser().lastPublishSDRInfoTime = System.currentTimeMillis();
                        if (SDRMethod.SUPPLY.equals(infoType)) {
                            getCurrentUser().supply = content;
                            getCurrentUser().lastPublishSupplyInfoTime = getCurrentUser().lastPublishSDRInfoTime;
                            AnalyticsTracker.onEvent(PublishSDRInfoActivity.this,
                                    "PublishedUGCSucess",
                                    "成功发送供应");

                            // Publishing empty text also clears the stored keywords for that type.
                            // Demand follows the same rule below.
                            if (StringUtils.isEmpty(getCurrentUser().supply)) {
                                getCurrentUser().supply_keywords = "";
                            }
                        } else if (SDRMethod.DEMAND.equals(infoType)) {
                            getCurrentUser().demand = content;
                            getCurrentUser().lastPublishDemandInfoTime = getCurrentUser().lastPublishSDRInfoTime;
                            AnalyticsTracker.onEvent(PublishSDRInfoActivity.this,
                                    "PublishedUGCSucess",
                                    "成功发送需求");

                            if (StringUtils.isEmpty(getCurrentUser().demand)) {
                                getCurrentUser().demand_keywords = "";
                            }
                        } else if (SDRMethod.RECRUIT.equals(infoType)) {
                            getCurrentUser().recruit = content;
                            // radio1 maps to 0 and anything else to 1, so a recruit post with
                            // neither choice checked stores 1.
                            getCurrentUser().recruitType = radio1.isChecked() ? 0 : 1;
                            getCurrentUser().lastPublishRecruitInfoTime = getCurrentUser().lastPublishSDRInfoTime;
                            AnalyticsTracker.onEvent(PublishSDRInfoActivity.this,
                                    "PublishedUGCSucess",
                                    "成功发送招聘");
                        }

                        // Written once after all of the type-specific fields have been changed.
                        getCurrentUser().saveToLocal();
                    }

                    // Broadcasts the change and reports RESULT_OK to the caller before closing.
                    if (back > 0) {
                        EventBus.getDefault().post(new IndustryChangedEvent());

                        setResult(RESULT_OK);
                        finish();
                    }
                }
            };

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
                handleResult((JSONObject) result, responseInfo);
            }
        };

        // The first-publish event fires only when the text is non-empty and the user has no stored
        // text yet for this type.
        if (StringUtils.isNotEmpty(content)) {
            // 统计第一次发布的用户数，只有在没发布过的时候
            if (SDRMethod.SUPPLY.equals(infoType)) {
                if (StringUtils.isEmpty(getCurrentUser().supply)
                        && !content.equals(getCurrentUser().supply)) {
                    AnalyticsTracker.onEvent(PublishSDRInfoActivity.this,
                            "FirstReleasedUGC",
                            "发布供应的用户数");
                }
            } else if (SDRMethod.DEMAND.equals(infoType)) {
                if (StringUtils.isEmpty(getCurrentUser().demand)
                        && !content.equals(getCurrentUser().demand)) {
                    AnalyticsTracker.onEvent(PublishSDRInfoActivity.this,
                            "FirstReleasedUGC",
                            "发布需求的用户数");
                }
            } else if (SDRMethod.RECRUIT.equals(infoType)) {
                if (StringUtils.isEmpty(getCurrentUser().recruit)
                        && !content.equals(getCurrentUser().recruit)) {
                    AnalyticsTracker.onEvent(PublishSDRInfoActivity.this,
                            "FirstReleasedUGC",
                            "发布招聘的用户数");
                }
            }
        }

        // 记录操作项
        final UserSharedPrefferencesConstant userConfig = UserSharedPrefferencesConstant
                .getCurrentConstant(this, getCurrentUser().uid);
        // The same 0/1 mapping applies here, so with neither choice checked the request carries 1.
        // The value is saved to the config before the request is sent, whatever the outcome.
        int radioType = 0;
        if (SDRMethod.SUPPLY.equals(infoType)) {
            radioType = radio1.isChecked() ? 0 : 1;
            userConfig.__m_publish_supply_property_radio_type = radioType;
        } else if (SDRMethod.DEMAND.equals(infoType)) {
            radioType = radio1.isChecked() ? 0 : 1;
            userConfig.__m_publish_demand_property_radio_type = radioType;
        } else if (SDRMethod.RECRUIT.equals(infoType)) {
            radioType = radio1.isChecked() ? 0 : 1;
            userConfig.__m_publish_recuit_property_radio_type = radioType;
        }
        // Persists the choice per user id, so initViews can restore the selection on the next
        // visit.
        userConfig.saveInstance(this, getCurrentUser().uid);

        // The callback's onStart shows the loading indicator and resets back; handleResult
        // dismisses the indicator first.
        getAppService().publishSDRInfo(infoType, content, radioType, callback);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, and the views below are looked up after
        // it.
        super.setContentView(R.layout.publish_sdr);
        super.onCreate(savedInstanceState);

        contentEdit = (EditText) findViewById(R.id.text);
        tipsText = (TextView) findViewById(R.id.text_tips);

        // 发送信息类型
        infoType = SDRMethod.valueOf(getIntent().getStringExtra("extra_infoType"));
        if (SDRMethod.SUPPLY.equals(infoType)) {
            getNavigationBarHelper().titleText.setText(R.string.text_publish_supply_title);
            tipsText.setText(R.string.text_publish_supply_tips);
            contentEdit.setHint(R.string.hint_input_supply);
            // Prefills the user's previous text for the chosen type, so publishing again edits or
            // replaces it.
            contentEdit.setText(getCurrentUser().supply);
        } else if (SDRMethod.DEMAND.equals(infoType)) {
            getNavigationBarHelper().titleText.setText(R.string.text_publish_demand_title);
            tipsText.setText(R.string.text_publish_demand_tips);
            contentEdit.setText(getCurrentUser().demand);
            contentEdit.setHint(R.string.hint_input_demand);
        } else if (SDRMethod.RECRUIT.equals(infoType)) {
            getNavigationBarHelper().titleText.setText(R.string.text_publish_recruit_title);
            tipsText.setText(R.string.text_publish_recruit_tips);
            contentEdit.setText(getCurrentUser().recruit);
            contentEdit.setHint(R.string.hint_input_recruit);
        }
        // 光标置于文档末尾
        contentEdit.setSelection(contentEdit.getText().length());

        getNavigationBarHelper().init();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_publish);
        getNavigationBarHelper().rightButton.setOnClickListener(publishClickListener);

        // Runs last because the radio labels and restored choice depend on infoType, which is set
        // above.
        initViews();
    }
}
