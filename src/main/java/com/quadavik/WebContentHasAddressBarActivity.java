/*
 * Web content screen with an editable address bar: the go button loads the typed address into the
 * inherited webView, and each resume puts the current url back into the bar.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 内容页面Activity，含地址栏
 */
public class WebContentHasAddressBarActivity extends WebContentActivity{

	/** 输入地址栏 **/
	private EditText addressInput;
	
	/** 跳转按钮 **/
	private Button goButton;
	
	@Override
	public int getContentLayoutId() {
		return R.layout.web_content_has_addressbar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addressInput = (EditText)findViewById(R.id.input);
		goButton = (Button)findViewById(R.id.button_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
            	// The typed text is trimmed and stored in the inherited url before loading, so the
            	// next onResume shows the same address.
            	url = addressInput.getText().toString().trim();
                webView.loadUrl(url);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after the first onCreate, so the bar shows whatever url holds at
		// that moment.
		addressInput.setText(url);
	}
}
