/*
 * Shows a screen for adding or editing one profile phone number, with a name card image below it.
 * The mode depends on whether the caller sent an existing phone. In edit mode the phone type is
 * fixed. In add mode the caller's list of allowed types fills a picker: the first type is
 * preselected, and a dialog lets the user choose another when more than one is offered. The
 * onCreate setup, the type dialog and the save button all write to the one resultIntent. Save
 * returns the trimmed number and the chosen type key to the caller with RESULT_OK.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.FileNameHasher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ProfileAddOrEditPhoneActivity extends AbstractBaseActivity{
	
	private boolean editMode = false;	
	private List<String> phoneTypeList;
	private final List<String> phoneTypeLabels = new ArrayList<String>();
	
	private EditText phoneInput;
	private Button typeButton;
	private ImageView arrowImage;
	private ImageView cardImage;
	private int nameCardId;
	private String nameCardPic;
	private String phoneType;
	
	private final Intent resultIntent = new Intent();
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主布局界面
    	super.setContentView(R.layout.profile_add_or_edit_phone);
		super.onCreate(savedInstanceState);
		
		phoneInput = (EditText)findViewById(R.id.input_phone);
		typeButton = (Button)findViewById(R.id.select_type);
		arrowImage = (ImageView)findViewById(R.id.arrow_right);
		cardImage = (ImageView)findViewById(R.id.card_image);
		
		// Edit mode depends only on whether the extra exists, so an empty string still opens the
		// edit screen.
		editMode = (getIntent().getStringExtra("extra_editPhone") != null);
		// Falls back to -1 when the caller sends no name card id.
		nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		nameCardPic = getIntent().getStringExtra("extra_editNameCardPic");
		
		if(editMode) {
			String editPhone = getIntent().getStringExtra("extra_editPhone");
			// In edit mode this extra must be present, because the equals chain below calls a
			// method on it.
			phoneType = getIntent().getStringExtra("extra_editPhoneType");		
			
			arrowImage.setVisibility(View.GONE);
			
 			// Any key outside these seven leaves the button showing its layout text.
 			if(phoneType.equals("mobilePhone"))typeButton.setText(R.string.text_profile_label_mobile);
 			else if(phoneType.equals("homePhone"))typeButton.setText(R.string.text_profile_label_home_phone);
 			else if(phoneType.equals("officePhone"))typeButton.setText(R.string.text_profile_label_office_phone);
 			else if(phoneType.equals("faxPhone"))typeButton.setText(R.string.text_profile_label_fax_phone);
 			else if(phoneType.equals("otherPhone1st"))typeButton.setText(R.string.text_profile_label_other_phone1);
 			else if(phoneType.equals("otherPhone2nd"))typeButton.setText(R.string.text_profile_label_other_phone2);
 			else if(phoneType.equals("otherPhone3rd"))typeButton.setText(R.string.text_profile_label_other_phone3);
			// The type is stored now because the button is disabled in edit mode, so save only
			// adds the phone.
			resultIntent.putExtra("result_phoneType", phoneType);
			
			typeButton.setClickable(false);   		
     		phoneInput.setText(editPhone);	
		}
		else {
			// Each entry should be one of the seven keys below, so that label index i matches type
			// index i; the dialog relies on this pairing. The list must also hold at least one
			// entry, or get(0) fails.
			phoneTypeList = getIntent().getStringArrayListExtra("extra_phoneTypeList");
			
			// Empties the label list before it is rebuilt from the caller's types.
			phoneTypeLabels.clear();
			for(String type : phoneTypeList) {
				if(type.equals("mobilePhone"))phoneTypeLabels.add(getString(R.string.text_profile_label_mobile));
				else if(type.equals("homePhone"))phoneTypeLabels.add(getString(R.string.text_profile_label_home_phone));
				else if(type.equals("officePhone"))phoneTypeLabels.add(getString(R.string.text_profile_label_office_phone));
				else if(type.equals("faxPhone"))phoneTypeLabels.add(getString(R.string.text_profile_label_fax_phone));
				else if(type.equals("otherPhone1st"))phoneTypeLabels.add(getString(R.string.text_profile_label_other_phone1));
				else if(type.equals("otherPhone2nd"))phoneTypeLabels.add(getString(R.string.text_profile_label_other_phone2));
				else if(type.equals("otherPhone3rd"))phoneTypeLabels.add(getString(R.string.text_profile_label_other_phone3));
			}
			
			typeButton.setText(phoneTypeLabels.get(0));
			// The arrow and the picker dialog appear only when there is a real choice.
			if(phoneTypeLabels.size() > 1) {
				typeButton.setClickable(true);
				typeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						new AlertDialog.Builder(ProfileAddOrEditPhoneActivity.this)
							.setItems(phoneTypeLabels.toArray(new String[]{}), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 类型
									typeButton.setText(phoneTypeLabels.get(which));
									// Stores the key, not the label: with the list [mobilePhone,
									// homePhone], picking which=1 stores "homePhone".
									resultIntent.putExtra("result_phoneType", phoneTypeList.get(which));
									dialog.dismiss();
								}
							 })
							 .show();
						NBSEventTraceEngine.onClickEventExit();
					}				
				});
			}
			else {
				// With a single type, the button gets no click listener and the first type stays
				// fixed.
				arrowImage.setVisibility(View.GONE);
			}
			// Sets the first type as the default, so saving without opening the dialog still
			// returns a type; a later dialog pick replaces it.
			resultIntent.putExtra("result_phoneType", phoneTypeList.get(0));
		}		
		
		if(editMode) getNavigationBarHelper().titleView.setText(R.string.text_profile_text_edit_phone);
		else getNavigationBarHelper().titleView.setText(R.string.text_add_new_phone);
		
		// 返回按钮
		getNavigationBarHelper().leftButtonLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().leftImageButton.setImageResource(R.drawable.nav_control_back);
		getNavigationBarHelper().leftImageButton.setOnClickListener(getActivityHelper().backClickListener);
   				
		// 保存按钮
		getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The input is trimmed, so a number made only of spaces is rejected as empty.
				String phone = phoneInput.getText().toString().trim();
				if(StringUtils.isEmpty(phone)) {
					Toast.makeText(getMainActivity(), R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				}
				else {
					resultIntent.putExtra("result_phone", phone);
					// The result carries result_phone and result_phoneType, which were set
					// earlier.
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		// 设置名片
		mNameCardImageLoader.displayNameCard(cardImage, R.drawable.namecard, nameCardId, FileNameHasher.hash(nameCardPic), -1, -1);
	}

}
