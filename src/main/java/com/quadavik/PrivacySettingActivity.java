/*
 * Lets the user choose whether their contacts see their email and phone number. The two checkboxes
 * start from the current user's show flags, and tapping either row toggles its box. finish sends
 * the whole privacy set to the app service, taking phone and email from the boxes and every other
 * flag from the current user.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 隐私信息隐藏设置
 */
public class PrivacySettingActivity extends AbstractBaseActivity {
    /** 是否显示邮箱 */
    private CheckBox emailCheck;
    /** 是否显示手机号码 */
    private CheckBox phoneCheck;
    
    private View emailLayout;
    private View phoneLayout;
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.private_setting);
        super.onCreate(savedInstanceState);
        
        emailLayout = findViewById(R.id.check_email_layout);
        phoneLayout = findViewById(R.id.check_phone_layout);
        emailCheck = (CheckBox) findViewById(R.id.check_email);
        phoneCheck = (CheckBox) findViewById(R.id.check_phone);
        
        // Both rows share one listener, which tells them apart by view id; the checkboxes
        // themselves get no listener here.
        emailLayout.setOnClickListener(layoutClickListener);
        phoneLayout.setOnClickListener(layoutClickListener);
        
        emailCheck.setChecked(getCurrentUser().isShowEmail());
        phoneCheck.setChecked(getCurrentUser().isShowPhone());
        
        // 设置界面标题
        getNavigationBarHelper().titleText.setText(R.string.text_private_setting);
        getNavigationBarHelper().update();
        
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void finish() {
        // Sent on each call to finish, whether or not a box changed; the argument order puts phone
        // before email.
        getAppService().updatePrivacySettings(getCurrentUser().isAllowSearch(), getCurrentUser().isAllowStrangerMessage(), getCurrentUser().isAllowStrangerView(), getCurrentUser().isAllowRecommend(), getCurrentUser().isShowCompany(), phoneCheck.isChecked(), emailCheck.isChecked(), getCurrentUser().isShowBirthday(), null);
        // The update is issued before the activity finishes, while the checkboxes still hold their
        // state.
        super.finish();
    }
    
    /**
     * 项目布局点击事件
     */
    private final View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.check_email_layout) {
                // Analytics events fire only when a box is turned on, not when it is turned off.
                emailCheck.setChecked(!emailCheck.isChecked());
                if (emailCheck.isChecked()) {
                    AnalyticsTracker.trackEvent(PrivacySettingActivity.this, "PrivacySettings", "对我的人脉显示邮箱");
                }
            } else if (id == R.id.check_phone_layout) {
                phoneCheck.setChecked(!phoneCheck.isChecked());
                if (phoneCheck.isChecked()) {
                    AnalyticsTracker.trackEvent(PrivacySettingActivity.this, "PrivacySettings", "对我的人脉显示手机");
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
