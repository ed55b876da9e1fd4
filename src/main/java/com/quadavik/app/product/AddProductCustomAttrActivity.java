/*
 * Lets the user type one custom product attribute name and returns it to the caller. Names already
 * in use arrive as a string array extra, and onCreate fills existsNamesSet with them. The submit
 * handler trims the input and shows a toast if the name is in that set. Otherwise it returns the
 * name as the result under "request_add_product_custom_attr_name" and finishes.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashSet;

/**
 * <p>
 * 编辑产品-添加产品自定义属性
 */
@NBSInstrumented
public class AddProductCustomAttrActivity extends AbstractBaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.edit_basic_info)
	private EditText editText;
	@ViewInject(R.id.img_clear)
	private ImageView clearImage;
	@ViewInject(R.id.btn_submit)
	private Button submitButton;
	
	/**产品属性名称*/
	private String attrName = "";
	
	/**存在的属性名称，不能添加重复属性名称*/
	private final HashSet<String> existsNamesSet = new HashSet<String>();

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_submit: {
			//1.关闭键盘
			getActivityHelper().hideSoftInput(editText);
			
			//2.过滤重复属性名称
			attrName = editText.getText().toString().trim();
			// Checked after trimming, so a typed " Color " matches an existing "Color".
			if(existsNamesSet.contains(attrName)) {
				//已经存在，请更换
				getActivityHelper().showToast(R.string.text_tips_exists_product_param_name_please_edit);
				NBSEventTraceEngine.onClickEventExit();
				// This early break skips the result. The trace exit is called here because this
				// path never reaches default.
				break;
			}
			
			//3.返回
			Intent intent = new Intent();
			intent.putExtra("request_add_product_custom_attr_name", attrName);
			setResult(RESULT_OK, intent);
			finish();
		}
		// The submit case has no break, so after finishing it falls into default and closes the
		// click trace once.
		default:
			NBSEventTraceEngine.onClickEventExit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		setContentView(R.layout.edit_basic_info_activity);
		super.onCreate(paramBundle);

		//过滤重复属性名称
		String[] existsNames = getIntent().getStringArrayExtra("extra_listExistsNames");
		// A null or empty array leaves the set empty, so any name is accepted.
		if(existsNames != null && existsNames.length > 0) {
			for (String name : existsNames) {
				existsNamesSet.add(name);
			}
		}
		
		getNavigationBarHelper().titleView.setText(R.string.text_add_product_attr);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				//1.关闭键盘
				getActivityHelper().hideSoftInput((View) editText);
				
				//2.关闭界面
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		//隐藏【完成、编辑按钮】
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		submitButton.setText(R.string.text_ok);
		editText.setHint(R.string.text_add_product_attr_hint);
		//设置长度5个字符
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		//默认不可点击
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		
        // EditText change listener
        DialogClickListeners.bindClearButton(editText, clearImage, new TextWatcher[] { DialogClickListeners.enableWhenFilled(submitButton) });
	}

}
