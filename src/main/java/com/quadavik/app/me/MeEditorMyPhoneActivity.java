/*
 * Lets the user edit their own set of phone numbers (mobile, home, office, fax and three others),
 * choose one as the default, and save them. onCreate copies the numbers from the current user into
 * fields, then setupViews wires the controls and locks some inputs, and fillViews shows the
 * numbers and marks the default. savePhones reads the inputs back, rejects duplicates, writes the
 * changes to the current user, commits them, and starts a profile save. saveCallback then handles
 * the server reply and finishes the activity on success. The result intent, the authCode bits and
 * the default phone are shared between these steps.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.me.account.CheckPasswordActivity;
import com.quadavik.event.DefaultPhoneChangedEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONObject;

public class MeEditorMyPhoneActivity extends AbstractBaseActivity {
	
	/**添加新电话按钮**/
	@ViewInject(R.id.ln_add_phone)
	private LinearLayout addPhoneLayout;
	
	/**
	 * Set only after the account-change flow returns RESULT_OK. Leaving by back button or back key
	 * then returns the new mobile number to the caller.
	 */
	private boolean accountChanged;
	
	@ViewInject(R.id.ln_homephone)
	private LinearLayout homePhoneLayout;
	@ViewInject(R.id.ln_officephone)
	private LinearLayout officePhoneLayout;
	@ViewInject(R.id.ln_faxphone)
	private LinearLayout faxPhoneLayout;
	@ViewInject(R.id.ln_otherphone1)
	private LinearLayout otherPhone1Layout;
	@ViewInject(R.id.ln_otherphone2)
	private LinearLayout otherPhone2Layout;
	@ViewInject(R.id.ln_otherphone3)
	private LinearLayout otherPhone3Layout;
	
	/**常用电话**/
	@ViewInject(R.id.ed_mobilephone)
	private EditText mobilePhoneEdit;
	@ViewInject(R.id.ed_homephone)
	private EditText homePhoneEdit;
	@ViewInject(R.id.ed_officephone)
	private EditText officePhoneEdit;
	@ViewInject(R.id.ed_faxphone)
	private EditText faxPhoneEdit;
	@ViewInject(R.id.ed_otherphone1)
	private EditText otherPhone1Edit;
	@ViewInject(R.id.ed_otherphone2)
	private EditText otherPhone2Edit;
	@ViewInject(R.id.ed_otherphone3)
	private EditText otherPhone3Edit;

	/**常用电话的清除按钮**/
	private ImageView mobilePhoneClearIcon;
	private ImageView homePhoneClearIcon;
	private ImageView officePhoneClearIcon;
	private ImageView faxPhoneClearIcon;
	private ImageView otherPhone1ClearIcon;
	private ImageView otherPhone2ClearIcon;
	private ImageView otherPhone3ClearIcon;

	/**常用用电话设置标识按钮**/
	@ViewInject(R.id.mobilephone_btn_set)
	private Button mobilePhoneSetButton;
	@ViewInject(R.id.homephone_btn_set)
	private Button homePhoneSetButton;
	@ViewInject(R.id.officephone_btn_set)
	private Button officePhoneSetButton;
	@ViewInject(R.id.faxphone_btn_set)
	private Button faxPhoneSetButton;
	@ViewInject(R.id.otherphone1_btn_set)
	private Button otherPhone1SetButton;
	@ViewInject(R.id.otherphone2_btn_set)
	private Button otherPhone2SetButton;
	@ViewInject(R.id.otherphone3_btn_set)
	private Button otherPhone3SetButton;
	
	@ViewInject(R.id.ln_change_account)
	private LinearLayout changeAccountLayout;
	
	//手机号码
	private String mobilePhone;
	//家庭电话
	private String homePhone;
	//办公电话
	private String officePhone;
	//传真
	private String faxPhone;
	//其他号码1
	private String otherPhone1;
	//其他号码2
	private String otherPhone2;
	//其他号码3
	private String otherPhone3;
	
	//用于存放隐藏的电话类型
	private final ArrayList<String> hiddenPhoneTypes = new ArrayList<String>();
	
	//返回的Intent
	private final Intent resultIntent = new Intent();
	
	//需要获取焦点的电话位置
	int phonePosition;
	
	/**
	 * Holds the caller's class name from the intent. It is compared with MessageListActivity to
	 * set fromMessageList.
	 */
	private String parentClassName;
	/**是否是已消息列表启动**/
	private boolean fromMessageList = false;
	//设置常用标识动按钮
	private final OnClickListener commonUseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Works like a radio group. All seven buttons are reset first, so at most one carries
			// a true tag after a click. The clicked button loses its listener when marked, so a
			// second click on it does nothing.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			resetCommonUseButton(mobilePhoneSetButton);
			resetCommonUseButton(homePhoneSetButton);
			resetCommonUseButton(officePhoneSetButton);
			resetCommonUseButton(faxPhoneSetButton);
			resetCommonUseButton(otherPhone1SetButton);
			resetCommonUseButton(otherPhone2SetButton);
			resetCommonUseButton(otherPhone3SetButton);
			
			markCommonUseButton((Button)v);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	//保存按钮动作处理事件
	private final OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			savePhones();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	//增加电话电话按钮动作处理事件
	private final OnClickListener addPhoneClickListener = new OnClickListener() {

		// Opens the phone-type picker for the hidden rows. The analytics event is logged even when
		// the picker has nothing to show and no dialog appears.
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			showAddPhoneDialog();
			AnalyticsTracker.onEvent(getMainActivity(), "Clicktoaddanewphone", "添加新的电话点击");
			NBSEventTraceEngine.onClickEventExit();
		}
		
	};
	
	private final OnClickListener changeAccountClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Explains the account change before sending the user to password checking. Request
			// code 236 must match the check in onActivityResult.
			MessageDialogBuilder builder = new MessageDialogBuilder(getMainActivity());
			builder.setMessage(R.string.text_me_change_phone_account_dialog_tips);
			builder.setNegativeButton(R.string.text_i_know_less, DialogClickListeners.dismissListener);
			builder.setPositiveButton(R.string.text_me_change_phone_account, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(MeEditorMyPhoneActivity.this, CheckPasswordActivity.class);
					startActivityForResult(intent, 236);
				}
				
			});
			// Not cancelable, so the user must pick one of the two buttons to leave the dialog.
			builder.setCancelable(false).show();
			
			AnalyticsTracker.onEvent(getMainActivity(), "ClickChangeAccountPhone", "更改手机帐号点击");
			NBSEventTraceEngine.onClickEventExit();
		}
		
	};
	
	public final OnClickListener backClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Mirrors onKeyDown. A result is set here only after an account change; otherwise any
			// result set earlier by savePhones still stands.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			getActivityHelper().hideSoftInput(getWindow().getDecorView());
			if(accountChanged) {
				resultIntent.putExtra("mobilephone", mobilePhone);
				setResult(RESULT_OK, resultIntent);
			}
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Restores a button to the unselected state. It shows the set-as-default text, sets the
	 * boolean tag to false and attaches commonUseClickListener. savePhones casts that tag to
	 * Boolean, so every set button must pass through this method or markCommonUseButton before a
	 * save.
	 */
	private void resetCommonUseButton(Button button) {
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(commonUseClickListener);
		button.setTag(R.id.tag_boolean, false);
		button.setText(R.string.text_set_to_common_use);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.blue_button_8_background);
		// Padding is applied after the background because a new background can change a view's
		// padding. Both calls convert 6 dp and 4 dp with the screen density.
		int paddingLR = DisplayUtil.dip2px(6,  getResources().getDisplayMetrics().density);
		int paddingTB = DisplayUtil.dip2px(4,  getResources().getDisplayMetrics().density);
		button.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
	}

	/**
	 * Puts a button in the selected state. The tag becomes true, the background is removed and the
	 * button stops reacting to clicks.
	 */
	private void markCommonUseButton(Button button) {
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(null);
		button.setTag(R.id.tag_boolean, true);
		button.setText(R.string.text_common_use_phone);
		button.setTextColor(getResources().getColor(R.color.trend_name_color));
		button.setBackgroundDrawable(null);
		int paddingLR = DisplayUtil.dip2px(6,  getResources().getDisplayMetrics().density);
		int paddingTB = DisplayUtil.dip2px(4,  getResources().getDisplayMetrics().density);
		button.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
	}
	
	/**
	 * 刷新常用电话标识按钮状态
	 */
	private void refreshCommonUseButtons() {
		// Starts with every button unselected. This also makes sure every tag holds a Boolean
		// before savePhones reads it.
		resetCommonUseButton(mobilePhoneSetButton);
		resetCommonUseButton(homePhoneSetButton);
		resetCommonUseButton(officePhoneSetButton);
		resetCommonUseButton(faxPhoneSetButton);
		resetCommonUseButton(otherPhone1SetButton);
		resetCommonUseButton(otherPhone2SetButton);
		resetCommonUseButton(otherPhone3SetButton);
		
		// Matches the stored default number by value, checking in order mobile, home, office, fax,
		// then other 1 to 3. The first equal field wins. If no field matches, no button is marked,
		// and a later save clears the default.
		if(getCurrentUser().hasDefaultPhone()) {
			if(getCurrentUser().defaultPhone.equals(mobilePhone)) {
				markCommonUseButton(mobilePhoneSetButton);
			} else if(getCurrentUser().defaultPhone.equals(homePhone)) {
				markCommonUseButton(homePhoneSetButton);
			} else if(getCurrentUser().defaultPhone.equals(officePhone)) {
				markCommonUseButton(officePhoneSetButton);
			} else if(getCurrentUser().defaultPhone.equals(faxPhone)) {
				markCommonUseButton(faxPhoneSetButton);
			} else if(getCurrentUser().defaultPhone.equals(otherPhone1)) {
				markCommonUseButton(otherPhone1SetButton);
			} else if(getCurrentUser().defaultPhone.equals(otherPhone2)) {
				markCommonUseButton(otherPhone2SetButton);
			} else if(getCurrentUser().defaultPhone.equals(otherPhone3)) {
				markCommonUseButton(otherPhone3SetButton);
			}
		}
	}
	
	/** 布置视图组件 */
	public void setupViews() {
		// The right navigation button saves and the left one goes back. Both must be set up before
		// any click can reach savePhones or backClickListener.
		getNavigationBarHelper().titleText.setText(R.string.text_common_use_phone);
		getNavigationBarHelper().initDefaultStyle();
		getNavigationBarHelper().leftButton.setOnClickListener(backClickListener);
		getNavigationBarHelper().leftButtonLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setText(R.string.text_ok);
		getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
		
		addPhoneLayout.setVisibility(View.VISIBLE);
		addPhoneLayout.setOnClickListener(addPhoneClickListener);
		
		if(homePhoneClearIcon != null) {
			DialogClickListeners.addClearIcon(homePhoneEdit, homePhoneClearIcon, new TextWatcher[0]);
		}
		
		if(officePhoneClearIcon != null) {
			DialogClickListeners.addClearIcon(officePhoneEdit, officePhoneClearIcon, new TextWatcher[0]);
		}
		
		if(faxPhoneClearIcon != null) {
			DialogClickListeners.addClearIcon(faxPhoneEdit, faxPhoneClearIcon, new TextWatcher[0]);
		}
		
		if(otherPhone1ClearIcon != null) {
			DialogClickListeners.addClearIcon(otherPhone1Edit, otherPhone1ClearIcon, new TextWatcher[0]);
		}
		
		if(otherPhone2ClearIcon != null) {
			DialogClickListeners.addClearIcon(otherPhone2Edit, otherPhone2ClearIcon, new TextWatcher[0]);
		}
		
		if(otherPhone3ClearIcon != null) {
			DialogClickListeners.addClearIcon(otherPhone3Edit, otherPhone3ClearIcon, new TextWatcher[0]);
		}

		//已有手机号时不可直接编辑
		if(StringUtils.isNotEmpty(mobilePhone)){
			// An existing mobile number is locked completely. The field is disabled and takes no
			// focus, so only the account-change flow can replace it. The tag holds the text
			// length.
			mobilePhoneEdit.setFocusableInTouchMode(false);
			mobilePhoneEdit.setTag(mobilePhone.length());
			
			mobilePhoneEdit.setFocusable(false);
			mobilePhoneEdit.setEnabled(false);
		} else {
			mobilePhoneEdit.setFocusableInTouchMode(true);
			mobilePhoneEdit.setFocusable(true);
			mobilePhoneEdit.setEnabled(true);
		}
		
		// Locks other phone 1 only when it has a value and bit 4 of authCode is set, for example
		// authCode 0x10 >> 4 = 1. The field stays enabled and clickable, and clicks go through
		// editClickListener to the warning dialog. Bits 5 and 6 do the same below for other phones
		// 2 and 3.
		if (StringUtils.isNotEmpty(otherPhone1) && (getCurrentUser().authCode >> 4) % 2 == 1) {
			otherPhone1Edit.setFocusableInTouchMode(false);
			otherPhone1Edit.setTag(otherPhone1.length());
			otherPhone1Edit.setOnClickListener(editClickListener);
		} else {
			otherPhone1Edit.setFocusableInTouchMode(true);
		}
		
		if (StringUtils.isNotEmpty(otherPhone2) && (getCurrentUser().authCode >> 5) % 2 == 1) {
			otherPhone2Edit.setFocusableInTouchMode(false);
			otherPhone2Edit.setTag(otherPhone2.length());
			otherPhone2Edit.setOnClickListener(editClickListener);
		} else {
			otherPhone2Edit.setFocusableInTouchMode(true);
		}
		
		if (StringUtils.isNotEmpty(otherPhone3) && (getCurrentUser().authCode >> 6) % 2 == 1) {
			otherPhone3Edit.setFocusableInTouchMode(false);
			otherPhone3Edit.setTag(otherPhone3.length());
			otherPhone3Edit.setOnClickListener(editClickListener);
		} else {
			otherPhone3Edit.setFocusableInTouchMode(true);
		}
		
		// Comes from the extra_phone_position intent extra. Values 2 to 8 focus mobile, home,
		// office, fax and other 1 to 3 in that order, even if a field was locked above. The
		// default -1 focuses nothing.
		switch(phonePosition) {
			case 2:
				mobilePhoneEdit.setFocusableInTouchMode(true);
				mobilePhoneEdit.setFocusable(true);
				mobilePhoneEdit.requestFocus();
				break;
			case 3:
				homePhoneEdit.setFocusableInTouchMode(true);
				homePhoneEdit.setFocusable(true);
				homePhoneEdit.requestFocus();
				break;
			case 4:
				officePhoneEdit.setFocusableInTouchMode(true);
				officePhoneEdit.setFocusable(true);
				officePhoneEdit.requestFocus();
				break;
			case 5:
				faxPhoneEdit.setFocusableInTouchMode(true);
				faxPhoneEdit.setFocusable(true);
				faxPhoneEdit.requestFocus();
				break;
			case 6:
				otherPhone1Edit.setFocusableInTouchMode(true);
				otherPhone1Edit.setFocusable(true);
				otherPhone1Edit.requestFocus();
				break;
			case 7:
				otherPhone2Edit.setFocusableInTouchMode(true);
				otherPhone2Edit.setFocusable(true);
				otherPhone2Edit.requestFocus();
				break;
			case 8:
				otherPhone3Edit.setFocusableInTouchMode(true);
				otherPhone3Edit.setFocusable(true);
				otherPhone3Edit.requestFocus();
				break;
		}
		
	}

	/**
	 * Once the warning is accepted, it stays accepted for the life of this activity. Later locked
	 * fields open for editing without asking again.
	 */
	private boolean editWarningAccepted;
	/**
	 * Unlocks a locked field, puts the cursor at position and shows the keyboard. The first call
	 * shows a warning, and cancelling it leaves the field locked. The position passed in must not
	 * exceed the field's current text length, or setSelection will fail.
	 */
	public void confirmEditPhone(final EditText editText, final int position){
		//确认编辑
		if(!editWarningAccepted){
			MessageDialogBuilder builder = new MessageDialogBuilder(getMainActivity());
			builder.setMessage(R.string.text_me_activity_profile_dialog_info2);
			builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editWarningAccepted = true;
					dialog.dismiss();
					editText.setFocusableInTouchMode(true);
					editText.setFocusable(true);
					editText.requestFocus();
					editText.setSelection(position);
					getActivityHelper().showSoftInput(editText);
				}
			});
			builder.show();
		} else {
			// The warning was accepted earlier, so the field is unlocked straight away with the
			// same steps as the dialog's continue button.
			editText.setFocusableInTouchMode(true);
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setSelection(position);
			getActivityHelper().showSoftInput(editText);
		}
	}
	
	/** 填充视图组件 */
	public void fillViews() {
		
		// Called from onCreate and again after each save reply, so it must work from whatever
		// values the phone fields hold at that time.
		if(StringUtils.isNotEmpty(mobilePhone)){
			mobilePhoneEdit.setText(mobilePhone);
			mobilePhoneEdit.setSelection(mobilePhone.length());
		}
		
		// When the login account equals the mobile number, the change-account row is shown and the
		// mobile field stays unfocusable. Otherwise the row is hidden and the field may get a
		// clear icon.
		if(getCurrentUser().account != null && getCurrentUser().account.equals(mobilePhone)) {
			changeAccountLayout.setVisibility(View.VISIBLE);
			changeAccountLayout.setOnClickListener(changeAccountClickListener);
			mobilePhoneEdit.setFocusable(false);
			if(mobilePhoneClearIcon != null) {
				mobilePhoneClearIcon.setVisibility(View.GONE);
			}
		} else {
			changeAccountLayout.setVisibility(View.GONE);
			if(mobilePhoneClearIcon != null) {
				DialogClickListeners.addClearIcon(mobilePhoneEdit, mobilePhoneClearIcon, new TextWatcher[0]);
			}
		}

		//设置电话显示
		homePhoneLayout.setVisibility(StringUtils.isNotEmpty(homePhone) ? View.VISIBLE : View.GONE);
		// Each optional row is shown only when its number is non-empty. Rows the user opened
		// through the add-phone picker are hidden again when this runs after a save.
		homePhoneEdit.setText(homePhone);
		if(StringUtils.isNotEmpty(homePhone)){
			homePhoneEdit.setSelection(homePhone.length());
		}

		officePhoneLayout.setVisibility(StringUtils.isNotEmpty(officePhone) ? View.VISIBLE : View.GONE);
		officePhoneEdit.setText(officePhone);
		if(StringUtils.isNotEmpty(officePhone)){
			officePhoneEdit.setSelection(officePhone.length());
		}
			
		faxPhoneLayout.setVisibility(StringUtils.isNotEmpty(faxPhone) ? View.VISIBLE : View.GONE);
		faxPhoneEdit.setText(faxPhone);
		if(StringUtils.isNotEmpty(faxPhone)){
			faxPhoneEdit.setSelection(faxPhone.length());
		}

		otherPhone1Layout.setVisibility(StringUtils.isNotEmpty(otherPhone1) ? View.VISIBLE : View.GONE);
		otherPhone1Edit.setText(otherPhone1);
		if(StringUtils.isNotEmpty(otherPhone1)){
			otherPhone1Edit.setSelection(otherPhone1.length());
		}

		otherPhone2Layout.setVisibility(StringUtils.isNotEmpty(otherPhone2) ? View.VISIBLE : View.GONE);
		otherPhone2Edit.setText(otherPhone2);
		if(StringUtils.isNotEmpty(otherPhone2)){
			otherPhone2Edit.setSelection(otherPhone2.length());
		}

		otherPhone3Layout.setVisibility(StringUtils.isNotEmpty(otherPhone3) ? View.VISIBLE : View.GONE);
		otherPhone3Edit.setText(otherPhone3);
		if(StringUtils.isNotEmpty(otherPhone3)){
			otherPhone3Edit.setSelection(otherPhone3.length());
		}

		// Runs last, so the default marker is matched against the phone fields after they have
		// been loaded.
		refreshCommonUseButtons();
	}
	
	
	/**
	 * 保存我的电话
	 */
	public void savePhones() {

		// Replaces the phone fields with the trimmed input. From here on, a value that was null is
		// an empty string, so the equals calls below cannot fail on these fields.
		mobilePhone = mobilePhoneEdit.getText().toString().trim();
		homePhone = homePhoneEdit.getText().toString().trim();
		officePhone = officePhoneEdit.getText().toString().trim();
		faxPhone = faxPhoneEdit.getText().toString().trim();
		otherPhone1 = otherPhone1Edit.getText().toString().trim();
		otherPhone2 = otherPhone2Edit.getText().toString().trim();
		otherPhone3 = otherPhone3Edit.getText().toString().trim();
		
		//检查各个电话是否有重复的，有重复的不能保存
		String phoneNO1 = null, phoneNO2 = null;
		// All seven numbers go in a fixed order, empty ones included. For example, home "123"
		// (index 1) and other 2 "123" (index 5) meet at i=1, j=5, and saving stops with a toast.
		ArrayList<String> phones = new ArrayList<String>();
		phones.add(mobilePhone);
		phones.add(homePhone);
		phones.add(officePhone);
		phones.add(faxPhone);
		phones.add(otherPhone1);
		phones.add(otherPhone2);
		phones.add(otherPhone3);
		// Each pair is compared once: 7 entries give 21 comparisons. Because of the trim, " 123"
		// and "123" count as duplicates.
		for (int i = 0; i < phones.size(); i++) {
			phoneNO1 = phones.get(i);
			for (int j = phones.size() - 1; j > i; j--) {
				phoneNO2 = phones.get(j);
				// Equality is tested only when StringUtils.isNotEmpty accepts both numbers of the
				// pair.
				if(StringUtils.isNotEmpty(phoneNO1,phoneNO2)) {
					if (phoneNO2.equals(phoneNO1)) {
						Toast.makeText(getMainActivity(), R.string.error_add_or_edit_my_phone_repeat, Toast.LENGTH_SHORT).show();
						return;
					} 
				}
			}
		}

		//设置电话
		if(mobilePhoneEdit.getVisibility() == View.VISIBLE) {
			// This checks the EditText's own visibility, not its row layout's. resultIntent is a
			// field, so these extras stay in it even if a later check returns early.
			// backClickListener can then send them on.
			resultIntent.putExtra("mobilephone", mobilePhone);
		}
		if(homePhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("homephone", homePhone);
		}
		
		if(officePhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("officephone", officePhone);
		}
		
		if(faxPhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("faxphone", faxPhone);
		}
		
		if(otherPhone1Edit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("otherphone1", otherPhone1);
		}
		
		if(otherPhone2Edit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("otherphone2", otherPhone2);
		}
		
		if(otherPhone3Edit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("otherphone3", otherPhone3);
		}
		
		// The first button with a true tag, in field order, decides the new default phone. If its
		// number is empty, the method stops before any user field or authCode is changed. The
		// extras written above are kept.
		if((Boolean)mobilePhoneSetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(mobilePhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = mobilePhone;
		} else if((Boolean)homePhoneSetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(homePhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = homePhone;
		} else if((Boolean)officePhoneSetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(officePhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = officePhone;
		} else if((Boolean)faxPhoneSetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(faxPhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = faxPhone;
		} else if((Boolean)otherPhone1SetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(otherPhone1)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = otherPhone1;
		} else if((Boolean)otherPhone2SetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(otherPhone2)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = otherPhone2;
		} else if((Boolean)otherPhone3SetButton.getTag(R.id.tag_boolean)) {
			if(StringUtils.isEmpty(otherPhone3)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			getCurrentUser().defaultPhone = otherPhone3;
		} else {
			getCurrentUser().defaultPhone = "";  //不设置常用电话
		}
	
		// When the mobile number differs from the stored one, bit 3 (mask 8) is cleared before the
		// new value is stored. Bits 4 to 6 are cleared the same way below for other phones 1 to 3.
		// Those are the bits setupViews reads to lock the fields, so a changed number is no longer
		// locked the next time the screen is set up.
		if(mobilePhoneEdit.getVisibility() == View.VISIBLE) {
			if(!mobilePhone.equals(getCurrentUser().mobilePhone)) {
				//手机号已变更，取消手机激活
				getCurrentUser().authCode = getCurrentUser().authCode & ~8;
			}
			getCurrentUser().mobilePhone = mobilePhone;
		}
		
		if(homePhoneEdit.getVisibility() == View.VISIBLE) {
			getCurrentUser().homePhone = homePhone;
		}
		
		if(officePhoneEdit.getVisibility() == View.VISIBLE) {
			getCurrentUser().officePhone = officePhone;
		}
		
		if(faxPhoneEdit.getVisibility() == View.VISIBLE) {
			getCurrentUser().faxPhone = faxPhone;
		}
	
		if(otherPhone1Edit.getVisibility() == View.VISIBLE) {
			if(!otherPhone1.equals(getCurrentUser().otherPhone1st)) {
				//号码已变更，取消已验证
				getCurrentUser().authCode = getCurrentUser().authCode & ~0x10;
			}
			getCurrentUser().otherPhone1st = otherPhone1;
		}
		
		if(otherPhone2Edit.getVisibility() == View.VISIBLE) {
			if(!otherPhone2.equals(getCurrentUser().otherPhone2nd)) {
				//号码已变更，取消已验证
				getCurrentUser().authCode = getCurrentUser().authCode & ~0x20;
			}
			getCurrentUser().otherPhone2nd = otherPhone2;
		}
		
		if(otherPhone3Edit.getVisibility() == View.VISIBLE) {
			if(!otherPhone3.equals(getCurrentUser().otherPhone3rd)) {
				//号码已变更，取消已验证
				getCurrentUser().authCode = getCurrentUser().authCode & ~0x40;
			}
			getCurrentUser().otherPhone3rd = otherPhone3;
		}

		// The user object is committed before the server save starts. A failed save leaves these
		// local changes in place.
		getCurrentUser().commitChanges();
	
		getActivityHelper().hideSoftInput(getWindow().getDecorView());
		// The result is set before the network call, so the caller receives RESULT_OK with the new
		// numbers even if the save later fails and the activity stays open.
		setResult(RESULT_OK, resultIntent);
		
		//启动保存用户资料事务
		getAppService().saveUserProfile(false, saveCallback);
	}
	
	/**
	 * 显示增加电话的对话框
	 */
	public void showAddPhoneDialog(){
		// The list is rebuilt from the current row visibility on every call, in the order home,
		// office, fax, other 1 to 3. The mobile row is never offered. If no row is hidden, no
		// dialog is shown.
		hiddenPhoneTypes.clear();
		//填充隐藏的电话类型
		if(homePhoneLayout.getVisibility() == View.GONE){
			hiddenPhoneTypes.add(getString(R.string.text_me_activity_profile_info8));
		}
		
		if(officePhoneLayout.getVisibility() == View.GONE){
			hiddenPhoneTypes.add(getString(R.string.text_profile_office_phone));
		}
		
		if(faxPhoneLayout.getVisibility() == View.GONE){
			hiddenPhoneTypes.add(getString(R.string.text_profile_fax_phone));
		}
		
		if(otherPhone1Layout.getVisibility() == View.GONE){
			hiddenPhoneTypes.add(getString(R.string.text_profile_other_phone1));
		}
		
		if(otherPhone2Layout.getVisibility() == View.GONE){
			hiddenPhoneTypes.add(getString(R.string.text_profile_other_phone2));
		}
		
		if(otherPhone3Layout.getVisibility() == View.GONE){
			hiddenPhoneTypes.add(getString(R.string.text_profile_other_phone3));
		}
		
		final String[] items = hiddenPhoneTypes.toArray(new String[0]);
		if(items.length > 0) {
			
			AlertDialog.Builder addPhoneDialog = new AlertDialog.Builder(getMainActivity())
					.setTitle(R.string.text_phone_type)
					.setItems(items, new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The picked label is matched back to its row by comparing strings, so
							// each row needs its own distinct label text.
							if(items[which].equals(getString(R.string.text_me_activity_profile_info8))){
								homePhoneLayout.setVisibility(View.VISIBLE);
							} else if(items[which].equals(getString(R.string.text_profile_office_phone))) {
								officePhoneLayout.setVisibility(View.VISIBLE);
							} else if(items[which].equals(getString(R.string.text_profile_fax_phone))) {
								faxPhoneLayout.setVisibility(View.VISIBLE);
							} else if(items[which].equals(getString(R.string.text_profile_other_phone1))) {
								otherPhone1Layout.setVisibility(View.VISIBLE);
							} else if(items[which].equals(getString(R.string.text_profile_other_phone2))) {
								otherPhone2Layout.setVisibility(View.VISIBLE);
							} else if(items[which].equals(getString(R.string.text_profile_other_phone3))) {
								otherPhone3Layout.setVisibility(View.VISIBLE);
							}
							
						}
						
					});
				addPhoneDialog.show();
		} 		
				
	}
	
	/**
	 * 资源更新回调接口
	 */
	private final ServiceCallback<JSONObject> saveCallback = new JsonCallback() {

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {

			// The server result is treated as a JSONObject and handled in handleResponse.
			handleResponse((JSONObject) result, responseInfo);

		}

		public void handleResponse(JSONObject result,
				ServiceCallback.ResponseInfo responseInfo) throws Exception {
			// A missing "Result" object becomes an empty object, and a missing "back" becomes -2,
			// which takes the failure branch.
			JSONObject resultObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int back = JSONUtils.getInt(resultObject, "back", -2);
			// Prefers a top-level "Message" and falls back to one inside "Result". A non-empty
			// message is shown whether or not the save succeeded.
			JSONObject message = JSONUtils.getJSONObject(result, "Message", null);
			// 隐藏正在对话框
			getActivityHelper().dismissProgressDialog();
			if(message == null){
				message = JSONUtils.getJSONObject(resultObject, "Message", null);
			}
			if(JSONUtils.isNotEmpty(message)){
				getActivityHelper().showMessage(message);
			}
			//更新用户资料界面
			mHandler.post(new Runnable(){
				
				@Override
				public void run() {
					fillViews();
				}
				
			});

			// Only back == 0 counts as success. Before this, fillViews is posted to the handler,
			// so the screen reloads from the fields on both paths.
			if (back == 0) {
				// No success toast is shown when getPACN returns the MessageListActivity class
				// name, compared without regard to case.
				if (!MessageListActivity.class.getName().equalsIgnoreCase(getPACN())) {
					showToast(R.string.text_me_edit_succeed, Toast.LENGTH_SHORT);
				}
				if (fromMessageList) {
					
					// When started from the message list, user info is refreshed without a
					// callback.
					getAppService().refreshUserInfo((ServiceCallback) null);
				}
				
				if(getIntent().getBooleanExtra("extra_booleanPostEventBusAtEditOk", false)) {
					EventBus.getDefault().post(new DefaultPhoneChangedEvent(getCurrentUser().defaultPhone));
				}
				
				// On success the activity closes. The result set in savePhones goes back to the
				// caller.
				finish();
			} else {
				// On failure the activity stays open with the edited values. The user object
				// already holds the committed changes.
				showToast(R.string.text_me_activity_profile_toast_info2, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Exception ex) {
			// Errors go to the activity helper. Nothing shown here dismisses the progress dialog
			// from onStart on this path.
			getActivityHelper().handleException(ex);

		}

		@Override
		public void onStart() {
			// 显示正在对话框
			getActivityHelper().showProgressDialog(R.string.text_me_activity_profile_toast_info3);

		}

	};
	
	private final OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Cursor position for confirmEditPhone: the full length of the matching stored number,
			// so the cursor lands at the end. Any other id leaves it at 0.
			int position = 0;
			switch (v.getId()) {
				case R.id.ed_mobilephone:
					position = mobilePhone.length();
					break;
				case R.id.ed_otherphone1:
					position = otherPhone1.length();
					break;
				case R.id.ed_otherphone2:
					position = otherPhone2.length();
					break;
				case R.id.ed_otherphone3:
					position = otherPhone3.length();
					break;
			}
			// Only EditText views register this listener, so the cast holds.
			final EditText editText = (EditText)v;
			confirmEditPhone(editText, position);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. The injected views are used only after
		// super.onCreate returns, in setupViews and fillViews.
		setContentView(R.layout.me_editor_myphone);
		super.onCreate(savedInstanceState);
		
		// -1 is the default when no position extra is given, and it matches no case in setupViews.
		phonePosition = getIntent().getIntExtra("extra_phone_position", -1);
		parentClassName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
		fromMessageList = MessageListActivity.class.getName().equals(parentClassName);
		//获取用户资料
		mobilePhone = getCurrentUser().mobilePhone;
		// All seven numbers must be loaded before setupViews and fillViews, which read them to
		// lock, show and fill the fields.
		homePhone = getCurrentUser().homePhone;
		officePhone = getCurrentUser().officePhone;
		faxPhone = getCurrentUser().faxPhone;
		otherPhone1 = getCurrentUser().otherPhone1st;
		otherPhone2 = getCurrentUser().otherPhone2nd;
		otherPhone3 = getCurrentUser().otherPhone3rd;
		// setupViews runs before fillViews because fillViews sets a later focusable state for the
		// mobile field.
		setupViews();
		fillViews();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to the request code used by the change-account dialog. The new mobile number
		// is read again from the current user, not from the returned data.
		if(requestCode == 236 && resultCode == RESULT_OK) {
			mobilePhone = getCurrentUser().mobilePhone;
			mobilePhoneEdit.setText(mobilePhone);
			accountChanged = true;
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		// Fixed value passed to the base class for the finish animation.
		return 2;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key the same way as the navigation back button. Returning true keeps
		// the base class from handling it as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			getActivityHelper().hideSoftInput(getWindow().getDecorView());
			if(accountChanged) {
				resultIntent.putExtra("mobilephone", mobilePhone);
				setResult(RESULT_OK, resultIntent);
			}
			finish();
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
}
