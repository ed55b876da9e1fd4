/*
 * Shows a screen for adding or editing a profile QQ number, with a name card image below it. The
 * screen is in edit mode when the caller passes a non-empty QQ: the field is prefilled and the
 * title changes. Save trims the input and shows a toast if it is empty. Otherwise it returns the
 * value as result_qq with RESULT_OK and closes the screen.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.FileNameHasher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ProfileAddOrEditQQActivity extends AbstractBaseActivity {
	
	private EditText qqInput;
	private ImageView cardImage;
	private int nameCardId;
	private String nameCardPic;
	
	private boolean editMode;
	private Intent resultIntent = new Intent();

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主布局界面
    	super.setContentView(R.layout.profile_add_or_edit_qq);
		super.onCreate(savedInstanceState);
		
		qqInput = (EditText)findViewById(R.id.input_qq);
		cardImage = (ImageView)findViewById(R.id.card_image);
		
		nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		nameCardPic = getIntent().getStringExtra("extra_editNameCardPic");
		
		String qq = getIntent().getStringExtra("extra_qq");
		// An empty or missing extra_qq both mean add mode, unlike the phone screen, which only
		// checks that the extra exists.
		editMode = StringUtils.isNotEmpty(qq);
		if(editMode) {
			qqInput.setText(qq);
			// Puts the cursor after the prefilled text so typing continues at the end.
			qqInput.setSelection(qqInput.getText().toString().length());
		}
		
		if(editMode) getNavigationBarHelper().titleView.setText(R.string.text_profile_text_edit_qq);
		else getNavigationBarHelper().titleView.setText(R.string.text_add_new_qq);
		
		// 返回按钮
		getNavigationBarHelper().setupBackButton();
   				
		// 保存按钮
		getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// This local reads the field's current text at click time, not the value passed in
				// at creation.
				String qq = qqInput.getText().toString().trim();
				if(StringUtils.isEmpty(qq)) {
					Toast.makeText(ProfileAddOrEditQQActivity.this, getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
				}
				else {
					resultIntent.putExtra("result_qq", qq);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		// The cast requires the layout's input_qq view to be an AutoCompleteTextView; any other
		// EditText would throw ClassCastException here.
		getActivityHelper().setupAutoCompleteTextView((AutoCompleteTextView)qqInput);
		
		// 设置名片
		mNameCardImageLoader.displayNameCard(cardImage, R.drawable.namecard, nameCardId, FileNameHasher.hash(nameCardPic), -1, -1);
	}
}
