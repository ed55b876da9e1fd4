/*
 * Settings screen for message alerts and card-request privacy, showing six checkboxes. `onCreate`
 * finds each row and its checkbox, sets the boxes from the current user's settings, and attaches
 * one shared click listener to every row. A click toggles the matching box and may log an
 * analytics event. `finish` sends all six states, with the user's stored do-not-disturb times, to
 * `updateMessageSettings` before closing.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MessagePushSettingActivity extends AbstractBaseActivity {

    /**
     * The clickable rows; each one toggles the checkbox of the same setting.
     */
    private View voiceLayout;
    private View pushLayout;
    private View disturbLayout;
    private View cardIndustryLayout;
    private View cardCityLayout;

    /**
     * The boxes hold the state that `finish` saves.
     */
    private CheckBox voiceCheckBox;
    private CheckBox pushCheckBox;
    private CheckBox disturbCheckBox;
    private CheckBox cardIndustryCheckBox;
    private CheckBox cardCityCheckBox;

    private View cardAgreeLayout;
    private CheckBox cardAgreeCheckBox;

    /**
     * Dispatches on the id of the clicked row. The voice, push and disturb rows log a NewsTip
     * event on every click; every row logs its MessageAlert or PrivacySettings event only when the
     * click leaves the box checked.
     */
    private final View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            final int id = v.getId();

            if (id == R.id.check_voice_layout) {
                AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                    "NewsTip", "新消息声音提示");
                // The box is toggled before it is tested, so `isChecked` gives the new state.
                voiceCheckBox.setChecked(!voiceCheckBox.isChecked());

                if (voiceCheckBox.isChecked()) {
                    AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                        "MessageAlert", "新消息提示音");
                }
            } else if (id == R.id.check_push_layout) {
                AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                    "NewsTip", "集中推送");
                pushCheckBox.setChecked(!pushCheckBox.isChecked());

                if (pushCheckBox.isChecked()) {
                    AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                        "MessageAlert", "集中推送");
                }
            } else if (id == R.id.check_disturb_layout) {
                AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                    "NewsTip", "勿扰模式");
                disturbCheckBox.setChecked(!disturbCheckBox.isChecked());

                if (disturbCheckBox.isChecked()) {
                    AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                        "MessageAlert", "勿扰模式");
                }
            } else if (id == R.id.check_card_city_layout) {
                // The card rows log no event on a click that unchecks them.
                cardCityCheckBox.setChecked(!cardCityCheckBox.isChecked());

                if (cardCityCheckBox.isChecked()) {
                    AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                        "PrivacySettings", "仅收同城请求");
                }
            } else if (id == R.id.check_card_industry_layout) {
                cardIndustryCheckBox.setChecked(!cardIndustryCheckBox
                    .isChecked());

                if (cardIndustryCheckBox.isChecked()) {
                    AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                        "PrivacySettings",
                        "仅收同行请求");
                }
            } else if (id == R.id.check_card_agree_layout) {
                cardAgreeCheckBox.setChecked(!cardAgreeCheckBox.isChecked());

                if (cardAgreeCheckBox.isChecked()) {
                    AnalyticsTracker.onEvent(MessagePushSettingActivity.this,
                        "PrivacySettings",
                        "同意任何请求");
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Every call sends the current states of all six boxes, changed or not. The disturb start and
     * end times are passed back unchanged from the current user, and the last argument is null.
     */
    @Override
    public void finish() {
        getAppService().updateMessageSettings(cardIndustryCheckBox.isChecked(),
            cardCityCheckBox.isChecked(), disturbCheckBox.isChecked(),
            pushCheckBox.isChecked(), voiceCheckBox.isChecked(),
            getCurrentUser().getDisturbStartTime(), getCurrentUser().getDisturbEndTime(),
            cardAgreeCheckBox.isChecked(), null);

        // The save request is issued before `super.finish()` closes the screen.
        super.finish();

    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before `super.onCreate`, so the `findViewById` lookups below find
        // their views.
        super.setContentView(R.layout.new_message_setting);

        super.onCreate(savedInstanceState);

        voiceLayout = findViewById(R.id.check_voice_layout);
        pushLayout = findViewById(R.id.check_push_layout);
        disturbLayout = findViewById(R.id.check_disturb_layout);
        cardIndustryLayout = findViewById(R.id.check_card_industry_layout);
        cardCityLayout = findViewById(R.id.check_card_city_layout);

        voiceCheckBox = (CheckBox) findViewById(R.id.check_voice);
        pushCheckBox = (CheckBox) findViewById(R.id.check_push);
        disturbCheckBox = (CheckBox) findViewById(R.id.check_disturb);
        cardIndustryCheckBox = (CheckBox) findViewById(R.id.check_card_industry);
        cardCityCheckBox = (CheckBox) findViewById(R.id.check_card_city);

        cardAgreeLayout = findViewById(R.id.check_card_agree_layout);
        cardAgreeCheckBox = (CheckBox) findViewById(R.id.check_card_agree);

        // The card-agree row is wired separately below, but all six rows share
        // `settingClickListener`.
        voiceLayout.setOnClickListener(settingClickListener);
        pushLayout.setOnClickListener(settingClickListener);
        disturbLayout.setOnClickListener(settingClickListener);
        cardIndustryLayout.setOnClickListener(settingClickListener);
        cardCityLayout.setOnClickListener(settingClickListener);

        cardAgreeLayout.setOnClickListener(settingClickListener);

        // The boxes start from the user's saved values, so an untouched setting is sent back as it
        // was.
        voiceCheckBox.setChecked(getCurrentUser().isVoiceNoticeEnabled());
        pushCheckBox.setChecked(getCurrentUser().isCentralizedPushEnabled());
        disturbCheckBox.setChecked(getCurrentUser().isDoNotDisturbEnabled());
        cardIndustryCheckBox.setChecked(getCurrentUser().isOnlySameIndustryCardRequest());
        cardCityCheckBox.setChecked(getCurrentUser().isOnlySameCityCardRequest());

        cardAgreeCheckBox.setChecked(getCurrentUser().isAgreeAnyCardRequest());

        this.getNavigationBarHelper().titleView
            .setText(R.string.text_news_voice_notice);
        // The right navigation button is hidden; leaving the screen goes through `finish`, which
        // saves.
        this.getNavigationBarHelper().setupBackButton();
        this.getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
    }

}
