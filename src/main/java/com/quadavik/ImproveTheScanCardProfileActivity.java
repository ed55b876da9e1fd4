/*
 * Lets the user correct a scanned name card that arrives as a NameCardAdapterBean in the launching
 * intent, then either save it to the server or hand it back to the caller. Five text fields are
 * edited inline. refreshViews rebuilds all other rows (phones, emails, QQ, home page, address,
 * birthday) from the bean each time the bean changes. Each row opens a separate editor through
 * startActivityForResult with its own request code, and onActivityResult writes the returned value
 * into the bean and rebuilds the rows. A rebuild rewrites the text inputs from the bean, so typed
 * text is copied into the bean before every launch, delete prompt and save. The caller gets the
 * bean back in a result intent, with flags saying whether it was saved or marked for deletion.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.FileNameHasher;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改善扫描的名片信息的Activity
 *
 */
public class ImproveTheScanCardProfileActivity extends AbstractBaseActivity {

	/**
	 * 整个内容容器
	 */
	private ViewGroup contentLayout;
	/**
	 * 中文姓名输入框
	 */
	private EditText chineseNameInput;
	/**
	 * 英文姓名输入框
	 */
	private EditText englishNameInput;
	/**
	 * 职务输入框
	 */
	private EditText jobInput;
	/**
	 * 公司输入框
	 */
	private EditText companyInput;
	/**
	 * 部门输入框
	 */
	private EditText departmentInput;
	/**
	 * 删除按钮
	 */
	private Button deleteButton;
	/**
	 * 名片图片View
	 */
	private ImageView cardImage;
	/**
	 * 当前编辑的名片
	 */
	private NameCardAdapterBean nameCard;
	/**
	 * 用于加载行布局
	 */
	private LayoutInflater inflater;

	// -----初始值----
	private String originalChineseName;
	private String originalEnglishName;
	private String originalJob;
	private String originalCompany;
	private String originalDepartment;

	/**
	 * 保存按钮点击监听
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {

		// Save flow: pull typed text into the bean, check the one required field, send the bean as
		// JSON, and close with a result only after a response without a server message.
		@Override
		public void onClick(View v) {

			// Must come before refreshViews on the next line, which rewrites the inputs from the
			// bean and would otherwise discard anything typed since the last sync.
			syncInputsToNameCard();

			// ***刷新View***
			refreshViews();

			// The Chinese name is the only required field. If it is empty, a toast names the field
			// and nothing is sent, so the screen stays open.
			if (StringUtils.isEmpty(nameCard.mChineseName)) {
				Toast.makeText(
						ImproveTheScanCardProfileActivity.this,
						getString(R.string.text_input_n_can_not_be_empty,
								getString(R.string.text_profile_text_chinese_name)),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// toJson takes a snapshot of the bean now. The callback runs later and updates the
			// same bean object, and that object is what the result intent carries.
			getAppService().saveNameCard(toJson(),
					new JsonCallback() {

						// Set only after a response without a server message. onComplete reads it
						// to decide whether to close the screen.
						private boolean succeeded = false;

						public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
							// A non-empty "Message" object is shown to the user and ends handling
							// early. succeeded stays false, so the screen stays open for another
							// try.
							JSONObject errorMessage = JSONUtils.getJSONObject(response, "Message", null);
							if (JSONUtils.isNotEmpty(errorMessage)) {
								getActivityHelper().showServerMessage(errorMessage);
								return;
							}

							JSONObject result = JSONUtils.getJSONObject(response, "Result", null);
							if (JSONUtils.isNotEmpty(result)) {
								// The server's id and modify time replace the local ones, and the
								// current values are the defaults when a key is absent. Example: a
								// card sent with ID 0 and answered with serverId 57 has mId 57 for
								// the sync call below and in the result intent.
								nameCard.mId = JSONUtils.getInt(result, "serverId", nameCard.mId);
								nameCard.mModifyTime = JSONUtils.getLong(result,
										"modifyTime", nameCard.mModifyTime);
							}

							// Set before the follow-up calls, so the screen closes in onComplete
							// even though the sync request below is only started here.
							succeeded = true;

							// Asks the service to sync the card under its now-current id. The
							// other arguments are passed as null or -1 exactly as written.
							getAppService().syncNameCard(nameCard.mId,
									null, -1, -1, null);
							// The bean handed back to the caller carries mIsContacts = 1 once the
							// save has been accepted.
							nameCard.mIsContacts = 1;
						}

						@Override
						public void onStart() {
							// The progress dialog stays up for the duration of the request and is
							// dismissed in onComplete.
							getActivityHelper().showProgressDialog(R.string.text_saving);
						}

						@Override
						public void onComplete() {
							getActivityHelper().dismissProgressDialog();
							// Closing is posted through mHandler instead of run inline, so
							// setResult and finish happen as a later step after this callback has
							// returned.
							if (succeeded) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										//*** 保存之后关闭，传递修改结果 ***
										setResult(RESULT_OK, new Intent()
											.putExtra("result_nameCardAdapterBean", nameCard)
											.putExtra("result_saveEdit", true));
										finish();
									}
								});
							}
						}

						@Override
						public void onError(Exception e) {
							// The exception is shown. Whether the screen closes still depends only
							// on succeeded, as read in onComplete.
							getActivityHelper().showException(e);
						}

						@Override
						public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
							// The service hands back a plain Object, which is cast to JSONObject,
							// so the save call must be answered with a JSON object.
							handleResponse((JSONObject) result, responseInfo);
						}
					});

		}
	};
	/**
	 * 返回按钮点击监听
	 */
	private final View.OnClickListener backClickListener = new View.OnClickListener() {
		// Used both by the navigation bar's left button and by the hardware Back key through
		// dispatchKeyEvent.
		@Override
		public void onClick(View v) {
			// Syncs first, so text typed but not yet committed by a focus change is part of the
			// comparison.
			syncInputsToNameCard();

			// Only the five inline text fields are compared with the snapshots taken in onCreate;
			// edits made through the row editors do not count here. String.equals returns false
			// against a null snapshot, so a card that arrived with a null name, job, company or
			// department always prompts.
			if (!(nameCard.mChineseName.equals(originalChineseName)
					&& nameCard.mEnglishName.equals(originalEnglishName)
					&& nameCard.mCompany.equals(originalCompany)
					&& nameCard.mDepartment.equals(originalDepartment) && nameCard.mJob
					.equals(originalJob))) {
				// Confirming discards the typed edits and finishes without calling setResult here.
				// Cancelling only closes the dialog and leaves the screen open.
				new AlertDialog.Builder(getMainActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.confrim_undo_save_current_edit)
						.setPositiveButton(R.string.text_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
										// Finish Activity
										ImproveTheScanCardProfileActivity.this.finish();
									}
								})
						.setNegativeButton(R.string.text_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
			else {
				//*** 没有修改信息直接关闭 ***
				setResult(RESULT_OK, new Intent()
					.putExtra("result_nameCardAdapterBean", nameCard)
					.putExtra("result_saveEdit", false));
				// Unchanged text returns the bean, including any row edits already written into
				// it, with result_saveEdit false.
				ImproveTheScanCardProfileActivity.this.finishWithSlide();
			}
		}
	};
	/**
	 * 删除按钮点击监听
	 */
	final View.OnClickListener deleteClickListener = new View.OnClickListener() {

		// Returns the bean with result_isDelete true and finishes at once. No confirmation and no
		// server call happen here, so acting on the flag is up to whoever receives the result.
		@Override
		public void onClick(View v) {

			//*** 删除 ***
			setResult(RESULT_OK,
					new Intent()
						.putExtra("result_nameCardAdapterBean", nameCard)
						.putExtra("result_isDelete", true));
			finish();
		}
	};

	/**
	 * Keys of empty phone slots, refilled at every refresh in the fixed order mobilePhone,
	 * homePhone, officePhone, faxPhone, otherPhone1st, otherPhone2nd, otherPhone3rd. The add-new
	 * phone row hands this same list object to the phone editor.
	 */
	private final ArrayList<String> missingPhoneTypes = new ArrayList<String>();
	/**
	 * Keys of empty email slots in the order emailAddress, email2nd, email3rd. Only the first one
	 * is offered when adding an email.
	 */
	private final ArrayList<String> missingEmailTypes = new ArrayList<String>();

	/**
	 * Rewrites the five inputs from the bean, then discards and re-creates every row under
	 * contentLayout, so a change to the bean appears only after this runs. Each filled value gets
	 * a row with a delete button and a click that opens its editor, and each empty section gets an
	 * add-new row. Every row except the closing birthday row is followed by a cut_line view.
	 */
	protected void refreshViews() {
		chineseNameInput.setText(nameCard.mChineseName);
		englishNameInput.setText(nameCard.mEnglishName);
		jobInput.setText(nameCard.mJob);
		companyInput.setText(nameCard.mCompany);
		departmentInput.setText(nameCard.mDepartment);

		// Each refresh starts from an empty container, so rows and the values their listeners
		// capture always match the bean as of this call.
		contentLayout.removeAllViews();

		View view;
		//手机信息
		boolean noItemYet = true;
		// noItemYet gives the top background to the first phone row that is present. Example:
		// mobile empty and home phone set gives it to the home row; with no phones at all, the
		// add-new phone row gets it.
		missingPhoneTypes.clear();
		if (StringUtils.isNotEmpty(nameCard.mMobilePhone)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			view.setBackgroundResource(R.drawable.cell_top_grey_background);
			noItemYet = false;
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_mobile);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mMobilePhone);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mMobilePhone);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			// The link is given the number as a tag and the helper's listener but stays GONE, so
			// showing it would need only a visibility change.
			linkButton.setVisibility(View.GONE);
			// The delete action only empties the field. The confirm handler in setupDeleteButton
			// then calls refreshViews, which moves this slot into missingPhoneTypes.
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_mobile),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mMobilePhone = "";
						}
					}, null);
			// Editing an existing number passes its value and slot key; onActivityResult uses the
			// returned key to put the new number back into the same field.
			bindPhoneListener(view, nameCard.mMobilePhone, "mobilePhone", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("mobilePhone");
		}
		if (StringUtils.isNotEmpty(nameCard.mHomePhone)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
				noItemYet = false;
			}
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_home_phone);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mHomePhone);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mHomePhone);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_home_phone),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mHomePhone = "";
						}
					}, null);
			bindPhoneListener(view, nameCard.mHomePhone, "homePhone", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("homePhone");
		}
		if (StringUtils.isNotEmpty(nameCard.mOfficePhone)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
				noItemYet = false;
			}
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_office_phone);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mOfficePhone);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mOfficePhone);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_office_phone),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mOfficePhone = "";
						}
					}, null);
			bindPhoneListener(view, nameCard.mOfficePhone, "officePhone", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("officePhone");
		}
		if (StringUtils.isNotEmpty(nameCard.mFaxPhone)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
				noItemYet = false;
			}
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_fax_phone);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mFaxPhone);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mFaxPhone);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_fax_phone),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mFaxPhone = "";
						}
					}, null);
			bindPhoneListener(view, nameCard.mFaxPhone, "faxPhone", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("faxPhone");
		}
		if (StringUtils.isNotEmpty(nameCard.mOtherPhone1st)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
				noItemYet = false;
			}
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_other_phone1);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mOtherPhone1st);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mOtherPhone1st);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_other_phone1),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mOtherPhone1st = "";
						}
					}, null);
			bindPhoneListener(view, nameCard.mOtherPhone1st, "otherPhone1st", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("otherPhone1st");
		}
		if (StringUtils.isNotEmpty(nameCard.mOtherPhone2nd)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
				noItemYet = false;
			}
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_other_phone2);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mOtherPhone2nd);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mOtherPhone2nd);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_other_phone2),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mOtherPhone2nd = "";
						}
					}, null);
			bindPhoneListener(view, nameCard.mOtherPhone2nd, "otherPhone2nd", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("otherPhone2nd");
		}
		if (StringUtils.isNotEmpty(nameCard.mOtherPhone3rd)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
				noItemYet = false;
			}
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_other_phone3);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mOtherPhone3rd);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_tel);
			linkButton.setTag(R.id.tag_tel, nameCard.mOtherPhone3rd);
			linkButton.setOnClickListener(getActivityHelper().telClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_other_phone3),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mOtherPhone3rd = "";
						}
					}, null);
			bindPhoneListener(view, nameCard.mOtherPhone3rd, "otherPhone3rd", null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingPhoneTypes.add("otherPhone3rd");
		}
		// One add-new row covers every free phone slot. Example: when only homePhone, faxPhone and
		// otherPhone3rd are empty, the editor receives exactly those three keys.
		if (!missingPhoneTypes.isEmpty()) {
			view = inflater.inflate(R.layout.item_profile_base_edit_add_new_info, null);
			if (noItemYet) {
				view.setBackgroundResource(R.drawable.cell_top_grey_background);
			}
			((TextView)view.findViewById(R.id.text_info)).setText(R.string.text_add_new_phone);
			view.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
			// The list handed over is the field itself, so a click sends whatever it holds at that
			// moment, which is the state from the latest refresh.
			bindPhoneListener(view, null, null, missingPhoneTypes);
		}

		//邮箱地址信息
		missingEmailTypes.clear();
		// All three email rows use the same label; the slots differ only in the title shown in the
		// delete prompt.
		if (StringUtils.isNotEmpty(nameCard.mEmailAddress)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_email);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mEmailAddress);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_mail);
			linkButton.setTag(R.id.tag_email, nameCard.mEmailAddress);
			linkButton.setOnClickListener(getActivityHelper().emailClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_email1),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mEmailAddress = "";
						}
					}, null);
			// The slot key goes to the editor so the returned address can be routed back into the
			// same field.
			bindEmailListener(view, nameCard.mEmailAddress, "emailAddress");
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingEmailTypes.add("emailAddress");
		}
		if (StringUtils.isNotEmpty(nameCard.mEmail2nd)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_email);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mEmail2nd);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_mail);
			linkButton.setTag(R.id.tag_email, nameCard.mEmail2nd);
			linkButton.setOnClickListener(getActivityHelper().emailClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_email2),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mEmail2nd = "";
						}
					}, null);
			bindEmailListener(view, nameCard.mEmail2nd, "email2nd");
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingEmailTypes.add("email2nd");
		}
		if (StringUtils.isNotEmpty(nameCard.mEmail3rd)) {
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_email);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mEmail3rd);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_mail);
			linkButton.setTag(R.id.tag_email, nameCard.mEmail3rd);
			linkButton.setOnClickListener(getActivityHelper().emailClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_email3),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mEmail3rd = "";
						}
					}, null);
			bindEmailListener(view, nameCard.mEmail3rd, "email3rd");
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			missingEmailTypes.add("email3rd");
		}
		if (!missingEmailTypes.isEmpty()) {
			view = inflater.inflate(R.layout.item_profile_base_edit_add_new_info, null);
			((TextView)view.findViewById(R.id.text_info)).setText(R.string.text_add_new_email);
			// Adding an email targets only the first empty slot. Example: emailAddress set with
			// email2nd and email3rd empty gives email2nd; once that is filled, the next refresh
			// offers email3rd.
			bindEmailListener(view, null, missingEmailTypes.get(0));
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}

		//QQ信息
		if (StringUtils.isNotEmpty(nameCard.mQQ)) {
			// QQ uses its own row layout with no link button.
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_qq, null);
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_qq);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mQQ);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_qq),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mQQ = "";
						}
					}, null);
			// Both branches bind the same listener. It does not read its qq argument and sends
			// nameCard.mQQ as it is at click time.
			bindQQListener(view, nameCard.mQQ);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			view = inflater.inflate(R.layout.item_profile_base_edit_add_new_info, null);
			((TextView)view.findViewById(R.id.text_info)).setText(R.string.text_add_new_qq);
			bindQQListener(view, nameCard.mQQ);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}

		//主页信息
		if (StringUtils.isNotEmpty(nameCard.mHomePage)) {
			// A filled home page gets a hidden web link like the phone rows, and tapping the row
			// opens the home page editor with the current value.
			view = inflater.inflate(R.layout.item_profile_base_edit_info_with_namecard, null);
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_home_page);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mHomePage);
			ImageView linkButton = (ImageView)view.findViewById(R.id.image_action);
			linkButton.setImageResource(R.drawable.bjmp_link_web);
			linkButton.setTag(R.id.tag_link, nameCard.mHomePage);
			linkButton.setOnClickListener(getActivityHelper().linkClickListener);
			linkButton.setVisibility(View.GONE);
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_label_home_page),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mHomePage = "";
						}
					}, null);
			bindHomePageListener(view, nameCard.mHomePage);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			view = inflater.inflate(R.layout.item_profile_base_edit_add_new_info, null);
			((TextView)view.findViewById(R.id.text_info)).setText(R.string.text_add_new_home_page_site);
			// In this branch the value passed along is the field that was just found empty.
			bindHomePageListener(view, nameCard.mHomePage);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}


		//地址信息
		if (!StringUtils.isNotEmpty(nameCard.mCountry)
				&& !StringUtils.isNotEmpty(nameCard.mCity)
				&& !StringUtils.isNotEmpty(nameCard.mCompanyAddress)) {
			// The add-new address row appears only when country, city and street address are all
			// empty. If any one of them is set, the full three-line row is shown, and empty parts
			// show as blank text.
			view = inflater.inflate(R.layout.item_profile_base_edit_add_new_info, null);
			((TextView)view.findViewById(R.id.text_info)).setText(R.string.text_add_new_address);
			bindAddressListener(view, null, null, null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}
		else {
			view = inflater.inflate(R.layout.item_profile_base_edit_address_info, null);
			((TextView)view.findViewById(R.id.text_country_info)).setText(nameCard.mCountry);
			((TextView)view.findViewById(R.id.text_city_info)).setText(nameCard.mCity);
			((TextView)view.findViewById(R.id.text_address_info)).setText(nameCard.mCompanyAddress);
			bindAddressListener(view, nameCard.mCountry, nameCard.mCity, nameCard.mCompanyAddress);
			// Deleting the address clears all three parts together, so the next refresh falls into
			// the add-new branch.
			setupDeleteButton(
					(ImageButton)view.findViewById(R.id.ic_action),
					getString(R.string.text_profile_text_address),
					new Runnable() {
						@Override
						public void run() {
							nameCard.mCountry = "";
							nameCard.mCity = "";
							nameCard.mCompanyAddress = "";
						}
					}, null);
			contentLayout.addView(view);
			contentLayout.addView(inflater.inflate(R.layout.cut_line, null));
		}



		//生日信息
		if (nameCard.mBirthYear > 0
				&& nameCard.mBirthMonth > 0
				&& nameCard.mBirthDay > 0) {
			// The birthday counts as set only when year, month and day are all positive; a year
			// with month 0 is treated as missing. The parts are joined without padding, so month 3
			// and day 7 appear as 3 and 7, not 03 and 07.
			view = inflater.inflate(R.layout.item_profile_base_edit_info, null);
			view.setBackgroundResource(R.drawable.cell_bottom_grey_background);
			((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_text_birthday);
			((TextView)view.findViewById(R.id.text_info)).setText(nameCard.mBirthYear + "-" + nameCard.mBirthMonth + "-" + nameCard.mBirthDay);
			bindBirthdayListener(view);
			ImageButton button = (ImageButton)view.findViewById(R.id.ic_action);
			button.setImageResource(R.drawable.ic_profile_del_background);
			setupDeleteButton(
					button,
					getString(R.string.text_profile_text_birthday),
					new Runnable() {
						@Override
						public void run() {
							// This action rebuilds the rows itself, and the confirm handler in
							// setupDeleteButton rebuilds them once more afterwards.
							nameCard.mBirthYear = 0;
							nameCard.mBirthMonth = 0;
							nameCard.mBirthDay = 0;
							refreshViews();
						}
					}, null);
			contentLayout.addView(view);
		}
		else {
			view = inflater.inflate(R.layout.item_profile_base_edit_add_new_info, null);
			// The add-new birthday row opens the same date picker and switches its action icon to
			// the add image. No cut_line follows because this is the last row.
			view.setBackgroundResource(R.drawable.cell_bottom_grey_background);
			((TextView)view.findViewById(R.id.text_info)).setText(R.string.text_add_new_bitrhday);
			bindBirthdayListener(view);
			((ImageButton)view.findViewById(R.id.ic_action)).setImageResource(R.drawable.ic_profile_add_background);
			contentLayout.addView(view);
		}
	}

	/**
	 * Makes a row's action button visible with the delete image and, on click, asks for
	 * confirmation using valueTitle in the message. Confirm runs execDeleteAction and then
	 * refreshViews; cancel runs cencelDeleteAction when it is not null. Every caller in this class
	 * passes null for the cancel action.
	 */
	private void setupDeleteButton(ImageButton buttonView, final String valueTitle,
			final Runnable execDeleteAction, final Runnable cencelDeleteAction) {
		buttonView.setVisibility(View.VISIBLE);
		buttonView.setImageResource(R.drawable.ic_profile_del_background);
		buttonView.setClickable(true);
		buttonView.setFocusable(true);
		// Not focusable in touch mode, so a single tap fires the click instead of first taking
		// focus.
		buttonView.setFocusableInTouchMode(false);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Typed text is saved into the bean before the prompt, because the refreshViews
				// after a confirmed delete rewrites the inputs from the bean.
				nameCard.mChineseName = chineseNameInput.getText().toString();
				nameCard.mEnglishName = englishNameInput.getText().toString();
				nameCard.mJob = jobInput.getText().toString();
				nameCard.mCompany = companyInput.getText().toString();
				nameCard.mDepartment = departmentInput.getText().toString();
				new AlertDialog.Builder(ImproveTheScanCardProfileActivity.this)
						.setMessage(getString(R.string.confirm_delete_my_profile_info, valueTitle))
						.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(cencelDeleteAction != null) {
									cencelDeleteAction.run();
								}
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(execDeleteAction != null) {
									execDeleteAction.run();
								}
								refreshViews();
							}
						})
						.show();
			}
		});
	}

	private void bindBirthdayListener(View view) {
		view.setOnClickListener(birthdayClickListener );
	}
	/**
	 * Opens a date picker seeded from the bean; each zero field falls back on its own to year
	 * 2000, month index 6 or day 15. The picker's month is zero-based, so the stored month is
	 * lowered by one when opening and raised by one when a date is set: a stored 3 opens at index
	 * 2, and a picked index 2 is stored as 3.
	 */
	private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new DatePickerDialog(ImproveTheScanCardProfileActivity.this.getMainActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							nameCard.mBirthYear = year;
							nameCard.mBirthMonth = monthOfYear + 1;
							nameCard.mBirthDay = dayOfMonth;
							// Rebuilding shows the new date and turns an add-new birthday row into
							// a filled one with a delete button.
							refreshViews();
						}
					}, nameCard.mBirthYear == 0 ? 2000 : nameCard.mBirthYear,
					nameCard.mBirthMonth == 0 ? 6 : nameCard.mBirthMonth - 1,
					nameCard.mBirthDay == 0 ? 15 : nameCard.mBirthDay).show();
		}
	};

	/**
	 * homePage is captured when the row is built, while the card id and picture are read from the
	 * bean at click time. The result comes back to onActivityResult under request code 101.
	 */
	private void bindHomePageListener(View view, final String homePage) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImproveTheScanCardProfileActivity.this, ProfileAddOrEditHomePageActivity.class);
				intent.putExtra("extra_editNameCardId", nameCard.mId);
				intent.putExtra("extra_editNameCardPic", nameCard.mCardPic);
				intent.putExtra("extra_homePage", homePage);
				startActivityForResult(intent, 101);
			}
		});
	}

	/**
	 * The three address parts are captured at refresh time, and the editor's result returns under
	 * request code 102.
	 */
	private void bindAddressListener(View view, final String country,
			final String city, final String address) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImproveTheScanCardProfileActivity.this.getMainActivity(), ProfileAddOrEditAddressActivity.class);
				intent.putExtra("extra_editNameCardId", nameCard.mId);
				intent.putExtra("extra_editNameCardPic", nameCard.mCardPic);
				intent.putExtra("extra_country", country);
				intent.putExtra("extra_city", city);
				intent.putExtra("extra_address", address);
				startActivityForResult(intent, 102);
			}
		});
	}

	/**
	 * emailType is the slot key, either of an existing address or of the first free slot. Results
	 * return under request code 100.
	 */
	private void bindEmailListener(View view, final String email, final String emailType) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImproveTheScanCardProfileActivity.this.getMainActivity(), ProfileAddOrEditEmailActivity.class);
				intent.putExtra("extra_editNameCardId", nameCard.mId);
				intent.putExtra("extra_editNameCardPic", nameCard.mCardPic);
				intent.putExtra("extra_email", email);
				intent.putExtra("extra_emailType", emailType);
				startActivityForResult(intent, 100);
			}
		});
	}

	/**
	 * Results from the QQ editor return under request code 105.
	 */
	private void bindQQListener(View view, final String qq) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImproveTheScanCardProfileActivity.this.getMainActivity(), ProfileAddOrEditQQActivity.class);
				intent.putExtra("extra_editNameCardId", nameCard.mId);
				intent.putExtra("extra_editNameCardPic", nameCard.mCardPic);
				intent.putExtra("extra_qq", nameCard.mQQ);
				startActivityForResult(intent, 105);
			}
		});
	}

	private void bindPhoneListener(View view, final String phone, final String phoneType,
		final ArrayList<String> phoneTypeList) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null list means the add-new row: the editor gets the free slot keys and no
				// current number. Otherwise it edits one existing number and its key. Both modes
				// share request code 99, so onActivityResult tells them apart only by the returned
				// result_phoneType.
				if (phoneTypeList != null) {
					Intent intent = new Intent(ImproveTheScanCardProfileActivity.this, ProfileAddOrEditPhoneActivity.class);
					intent.putExtra("extra_editNameCardId", nameCard.mId);
					intent.putExtra("extra_editNameCardPic", nameCard.mCardPic);
					intent.putStringArrayListExtra("extra_phoneTypeList", phoneTypeList);
					startActivityForResult(intent, 99);
				} else {
					Intent intent = new Intent(ImproveTheScanCardProfileActivity.this, ProfileAddOrEditPhoneActivity.class);
					intent.putExtra("extra_editNameCardId", nameCard.mId);
					intent.putExtra("extra_editNameCardPic", nameCard.mCardPic);
					intent.putExtra("extra_editPhone", phone);
					intent.putExtra("extra_editPhoneType", phoneType);
					startActivityForResult(intent, 99);
				}
			}
		});
	}

	/**
	 * @see android.app.Activity#startActivityForResult(android.content.Intent,
	 *      int)
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Every launch from this screen, including the image screen, passes through here. Syncing
		// the inputs into the bean keeps typed text from being lost when onActivityResult later
		// calls refreshViews.
		syncInputsToNameCard();
	}

	/**
	 * Each text input writes its text into the bean when it loses focus, which keeps the bean
	 * current between the explicit syncs done before saves, launches and delete prompts.
	 */
	private void bindFocusListeners() {
		chineseNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					nameCard.mChineseName = chineseNameInput.getText().toString();
			}
		});
		englishNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					nameCard.mEnglishName = englishNameInput.getText().toString();
			}
		});
		jobInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					nameCard.mJob = jobInput.getText().toString();
			}
		});
		companyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					nameCard.mCompany = companyInput.getText().toString();
			}
		});
		departmentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					nameCard.mDepartment = departmentInput.getText().toString();
			}
		});
	}

	/**
	 * Copies all five inputs at once. getText().toString() gives at worst an empty string, so
	 * after a sync these bean fields are never null.
	 */
	private void syncInputsToNameCard() {
		nameCard.mChineseName = chineseNameInput.getText().toString();
		nameCard.mEnglishName = englishNameInput.getText().toString();
		nameCard.mJob = jobInput.getText().toString();
		nameCard.mCompany = companyInput.getText().toString();
		nameCard.mDepartment = departmentInput.getText().toString();
	}

	/**
	 * 把当前名片转成提交给服务器的JSON
	 */
	public final JSONObject toJson() {
		// Builds the save payload from the bean. A key whose bean value is null is left out, since
		// org.json's put removes the mapping for a null value.
		JSONObject json = new JSONObject();
		try {
			json.put("ID", nameCard.mId);
			// A non-positive id marks a card not yet on the server. ID is overwritten with 0 (for
			// example -1 becomes 0), and the card picture and a clientId are added.
			if(nameCard.mId <= 0) {
				json.put("ID", 0);
				json.put("cardPic", nameCard.mCardPic);
				TelephonyManager phoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				String deviceId = null;
				try {
					// getDeviceId can throw, for example a SecurityException without phone-state
					// permission. The error is logged, deviceId stays null, and the text null then
					// appears in clientId.
					deviceId = phoneManager.getDeviceId();
				} catch (Exception e2) {
					LogUtils.printStackTrace(e2);
				}
				String number = getCurrentUser().uid+"-" + System.currentTimeMillis();
				// clientId joins device id, user id and the current time in milliseconds with
				// hyphens: device abc, uid 7 and time 123456 give abc-7-123456.
				json.put("clientId", deviceId + "-" + number);
			}

			json.put("UID", getCurrentUser().uid);
			json.put("chineseName", nameCard.mChineseName);
			json.put("englishName", nameCard.mEnglishName);
			json.put("BirthYear", nameCard.mBirthYear);
			json.put("BirthMonth", nameCard.mBirthMonth);
			json.put("BirthDay", nameCard.mBirthDay);
			json.put("Job", nameCard.mJob);
			json.put("Department", nameCard.mDepartment);
			json.put("Company", nameCard.mCompany);
			json.put("CompanyAddress", nameCard.mCompanyAddress);
			json.put("City", nameCard.mCity);
			json.put("Country", nameCard.mCountry);
			json.put("HomePage", nameCard.mHomePage);
			json.put("MobilePhone", nameCard.mMobilePhone);
			json.put("HomePhone", nameCard.mHomePhone);
			json.put("OfficePhone", nameCard.mOfficePhone);
			json.put("FaxPhone", nameCard.mFaxPhone);
			json.put("OtherPhone1st", nameCard.mOtherPhone1st);
			json.put("OtherPhone2nd", nameCard.mOtherPhone2nd);
			json.put("OtherPhone3rd", nameCard.mOtherPhone3rd);
			json.put("EmailAddress", nameCard.mEmailAddress);
			json.put("Email2nd", nameCard.mEmail2nd);
			json.put("Email3rd", nameCard.mEmail3rd);
			json.put("IMQQ", nameCard.mQQ);

		} catch(JSONException e) {
			// A JSONException is only logged, and the object built up to that point is still
			// returned and sent.
			LogUtils.printStackTrace(e);
		}

		return json;

	}


	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/**
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		// A Back key press is routed to the same handler as the navigation bar's left button and
		// consumed, so the unsaved-change prompt also guards the hardware key. Only ACTION_DOWN is
		// intercepted; the matching ACTION_UP and all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backClickListener.onClick(getNavigationBarHelper().leftButton);
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes match those set by the listeners above: 99 phone, 100 email, 101 home
		// page, 102 address, 104 image screen, 105 QQ. Each accepted result writes into the bean
		// and calls refreshViews, and any other result code leaves the bean untouched.
		if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				String phoneType = intent.getStringExtra("result_phoneType");
				String phone = intent.getStringExtra("result_phone");
				// The returned slot key picks the phone field. A key not in this chain changes
				// nothing, but the rows are still rebuilt.
				if (phoneType.equals("mobilePhone")) {
					nameCard.mMobilePhone = phone;
				}
				else if (phoneType.equals("homePhone")) {
					nameCard.mHomePhone = phone;
				}
				else if (phoneType.equals("officePhone")) {
					nameCard.mOfficePhone = phone;
				}
				else if (phoneType.equals("faxPhone")) {
					nameCard.mFaxPhone = phone;
				}
				else if (phoneType.equals("otherPhone1st")) {
					nameCard.mOtherPhone1st = phone;
				}
				else if (phoneType.equals("otherPhone2nd")) {
					nameCard.mOtherPhone2nd = phone;
				}
				else if (phoneType.equals("otherPhone3rd")) {
					nameCard.mOtherPhone3rd = phone;
				}
				refreshViews();
			}
		}
		else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String emailType = intent.getStringExtra("result_emailType");
				String email = intent.getStringExtra("result_email");
				// Same routing as for phones, keyed by the email slot that the editor returns.
				if (emailType.equals("emailAddress")) {
					nameCard.mEmailAddress = email;
				}
				else if (emailType.equals("email2nd")) {
					nameCard.mEmail2nd = email;
				}
				else if (emailType.equals("email3rd")) {
					nameCard.mEmail3rd = email;
				}
				refreshViews();
			}
		}
		else if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				String qq = intent.getStringExtra("result_qq");
				nameCard.mQQ = qq;
				refreshViews();
			}
		}
		else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				String homePage = intent.getStringExtra("result_homePage");
				nameCard.mHomePage = homePage;
				refreshViews();
			}
		}
		else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				String country = intent.getStringExtra("result_country");
				String city = intent.getStringExtra("result_city");
				String address = intent.getStringExtra("result_address");
				// All three address parts are replaced together, each with whatever the editor
				// returned, including null for a missing extra.
				nameCard.mCountry = country;
				nameCard.mCity = city;
				nameCard.mCompanyAddress = address;
				refreshViews();
			}
		}
		else if(requestCode == 104) {
			if(resultCode == RESULT_OK) {
				// The image is reloaded only when the image screen reports a rotation for a
				// positive card id. The loader's cache is cleared first, and the reload uses the
				// bean's own id rather than the returned one.
				if(intent.getBooleanExtra("extra_hasRotated", false)
						&& intent.getIntExtra("extra_nameCardId", 0) > 0) {
					mNameCardImageLoader.clearCache();
					mNameCardImageLoader.displayImage(
							cardImage,
							R.drawable.namecard,
							nameCard.mId,
							FileNameHasher.hash(nameCard.mCardPic), -1, -1);
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so it is already in place during the
		// base class's setup.
		super.setContentView(R.layout.improve_the_scan_card_profile);
		super.onCreate(savedInstanceState);

		contentLayout = (ViewGroup)findViewById(R.id.profile_content_layout);
		chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
		englishNameInput = (EditText) findViewById(R.id.input_english_name);
		jobInput = (EditText) findViewById(R.id.input_job);
		companyInput = (EditText) findViewById(R.id.input_company);
		departmentInput = (EditText) findViewById(R.id.input_department);
		deleteButton = (Button) findViewById(R.id.button_delete);
		cardImage = (ImageView) findViewById(R.id.card_image);
		nameCard = (NameCardAdapterBean) getIntent().getSerializableExtra("extra_nameCardAdapterBean");
		// Without a bean there is nothing to edit: the screen finishes and returns before any
		// field is filled or any listener is set.
		if (nameCard == null) {
			finish();
			return;
		}
		// These snapshots feed the unsaved-change check in backClickListener and are never updated
		// after this point.
		originalChineseName = nameCard.mChineseName;
		originalEnglishName = nameCard.mEnglishName;
		originalCompany = nameCard.mCompany;
		originalDepartment = nameCard.mDepartment;
		originalJob = nameCard.mJob;

		inflater = LayoutInflater.from(this);

		// 导航栏&Title栏
		getNavigationBarHelper().titleText.setText(R.string.text_edit_namecard);
		getNavigationBarHelper().setup();
		getNavigationBarHelper().leftButton.setOnClickListener(backClickListener);
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setText(getString(R.string.text_save).toString().trim());

		getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
		deleteButton.setOnClickListener(deleteClickListener);

		// The delete button keeps its listener but is hidden, so on this screen it cannot be used
		// to mark the card for deletion.
		deleteButton.setVisibility(View.GONE);

		// Besides building the rows, this fills the five inputs from the bean, so they show the
		// scanned text from the start.
		refreshViews();

		bindFocusListeners();

		// onActivityResult repeats this call with the same arguments after the image screen
		// reports a rotation.
		mNameCardImageLoader.displayImage(cardImage,
				R.drawable.namecard, nameCard.mId, FileNameHasher.hash(nameCard.mCardPic), -1, -1);
		cardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden startActivityForResult, so typed text is synced
				// before the image screen opens; its result returns under request code 104.
				startActivityForResult(new Intent(getMainActivity(), HandlerNameCardImageActivity.class)
					.putExtra("extra_nameCardId", nameCard.mId)
					.putExtra("extra_nameCardImageSrc", nameCard.mCardPic),
					104);
			}
		});
	}
}
