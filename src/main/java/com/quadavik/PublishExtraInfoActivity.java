/*
 * Shows one text field filled from intent extras (title, hint, initial text, tips and a maximum
 * length that defaults to 100), and on the right-hand button returns the trimmed text and
 * finishes. Without an "extra_intFlagEventBus" extra the text goes back through setResult under
 * "result_inputText"; with one, an EventFieldEditEvent carrying that flag is posted. Subclasses
 * can change the layout through getLayoutId; the tips view may be missing from it, but the input
 * field is used without a check.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.EventFieldEditEvent;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 输入一段文字，通过结果或 EventBus 返回
 */
public class PublishExtraInfoActivity extends AbstractBaseActivity {
    
    // 用于输入文字的EditText
    protected EditText inputEdit;
    
    protected TextView tipsView;
    
    protected String labelTitle;
    
    protected String inputTextValue;
    
    protected String inputHint;
    
    protected String tipsMessage;
    
    /**
     * Applied through a LengthFilter, so typed or pasted text beyond this count is cut off.
     */
    protected int maxLength;
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    protected int getLayoutId() {
        return R.layout.publish_extra_info;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout comes from getLayoutId so that subclasses can supply their own.
        setContentView(getLayoutId());
        super.onCreate(savedInstanceState);

        inputEdit = (EditText) findViewById(R.id.text);
        tipsView = (TextView) findViewById(R.id.text_tips);
        
        labelTitle = getIntent().getStringExtra("extra_labelTitle");
        inputHint = getIntent().getStringExtra("extra_inputHit");
        inputTextValue = getIntent().getStringExtra("extra_inputText");
        tipsMessage = getIntent().getStringExtra("extra_textTips");
        maxLength = getIntent().getIntExtra("extra_inputMaxLength", 100);
        
        inputEdit.setHint(inputHint);
        inputEdit.setText(inputTextValue);
        // Puts the cursor at the end of the filled-in text; with no initial text the length is 0.
        inputEdit.setSelection(inputEdit.getEditableText().length());
        inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        
        // This null check lets layouts without a tips view work.
        if (tipsView!=null) {
            tipsView.setText(tipsMessage);
        }
        
        // 标题
        getNavigationBarHelper().titleView.setText(labelTitle);
        getNavigationBarHelper().showCloseButton();
        getNavigationBarHelper().leftView.setVisibility(View.VISIBLE);
        
        getNavigationBarHelper().rightIcon.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_publish);
        getNavigationBarHelper().rightButton.setOnClickListener(confirmClickListener);
        
    }
    
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(final View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // -1 means the caller waits for a result; any other value, including 0, sends the text
            // through EventBus with that flag instead.
            int modeFlag = getIntent().getIntExtra("extra_intFlagEventBus", -1);
            String inputText = inputEdit.getEditableText().toString().trim();
            if (modeFlag == -1) {
                // 返回值
                final Intent intent = new Intent();
                intent.putExtra("result_inputText", inputText);
                setResult(RESULT_OK, intent);
            } else {
                EventBus.getDefault().post(new EventFieldEditEvent(modeFlag, inputText));
            }
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    
}
