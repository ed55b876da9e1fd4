/*
 * Shows a modal form where the current user fills in company and job (the department row is
 * hidden), prefilled from the cached user that ServerConfig holds. On confirm, the trimmed inputs
 * are checked: both must be non-empty and differ from their placeholder prompts, and they must
 * pass the TextValidator checks. Valid input is written into the cached user, the dialog closes,
 * the confirm listener runs, an analytics event is sent for the calling page, and the profile is
 * saved with the callback field. Empty required fields get a red placeholder text that is cleared
 * when touched. The edit-field references are assigned only in show(), so the watchers and click
 * handlers depend on show() having run.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.FriendTrendsListActivity;
import com.quadavik.IndustryRecommendHomeListActivity;
import com.quadavik.IndustryRecommendUserListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.IndustryNewContactsListActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

public class UserDataDialog {
	private Activity activity;
	private AlertDialog dialog;
	private String title;
	private EditText companyEdit;
	private EditText departmentEdit;
	private EditText jobEdit;

	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancelListener;

	private String companyInput;
	private String departmentInput;
	private String jobInput;

	private TextView titleView;
	private Button okButton;
	private Button cancelButton;

	final ServiceCallback<JSONObject> callback = new JsonCallback() {

		public void handleResponse(JSONObject jsonObject, ResponseInfo info)
				throws Exception {
			// 如果保存完资料后服务器标志显示已经完善，刷新用户数据缓存
			int backFlag = JSONUtils.getInt(JSONUtils.getJSONObject(jsonObject, "Result",
					JSONUtils.EMPTY_JSONOBJECT), "back", -2);
			// The flag is read from the nested Result object and is -2 when Result or back is
			// missing. For example, {"Result":{"back":0}} refreshes the cached user, while {} does
			// nothing.
			if (backFlag == 0) {
				// A null callback is passed, so the refreshed user is not delivered back here.
				ServerConfig.getInstance(activity).refreshCurrentUser((ServiceCallback<JSONObject>) null);

				// The confirm path already dismisses the dialog before saving, so the isShowing
				// check keeps a closed dialog from being dismissed again.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onFinish(Object result, ResponseInfo info)
				throws Exception {
			handleResponse((JSONObject) result, info);
		}
	};

	// 公司填写的输入框字形改色提示
	TextWatcher companyWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Programmatic setText also fires this, but the empty-field branch sets red after its
			// setText, so the red placeholder stays until the next change.
			companyEdit.setTextColor(Color.BLACK);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	// 职位填写的输入框字形改色提示
	TextWatcher jobWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			jobEdit.setTextColor(Color.BLACK);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Only stores the arguments; no views exist until show() is called.
	 */
	public UserDataDialog(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	public UserDataDialog show() {
		// All lookups below go through dialog.findViewById, which searches the window content
		// installed by setContentView after show(), not this inflated view.
		final View view = LayoutInflater.from(activity).inflate(
				R.layout.user_data_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		// The window gravity and size are applied after show(), which makes the dialog full width
		// and centered.
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(R.layout.user_data_dialog);

		titleView = (TextView) dialog
				.findViewById(R.id.user_info_dialog_title);
		titleView.setText(title);

		// 确定
		okButton = (Button) dialog.findViewById(R.id.button_ok);

		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty in the checks below.
				companyInput = companyEdit.getText().toString().trim();
				departmentInput = departmentEdit.getText().toString().trim();
				jobInput = jobEdit.getText().toString().trim();
				// Every press removes focusability from all fields; each field's touch listener
				// restores it when that field is touched again.
				companyEdit.setFocusableInTouchMode(false);
				companyEdit.setFocusable(false);
				departmentEdit.setFocusableInTouchMode(false);
				departmentEdit.setFocusable(false);
				jobEdit.setFocusableInTouchMode(false);
				jobEdit.setFocusable(false);

				// Department is not required here. For example, company "Acme" with the job still
				// showing its placeholder text fails this test and takes the placeholder branch.
				if (StringUtils.isNotEmpty(companyInput) && StringUtils.isNotEmpty(jobInput)
						&& !companyInput.equals(activity.getString(R.string.dialog_comp_text)) 
						&& !jobInput.equals(activity.getString(R.string.dialog_job_text))) {
					
					// A company containing a long number is rejected first, and then nothing is
					// saved and the form stays open.
					if (TextValidator.containsLongNumber(companyInput)) {
						// 公司不能含有长数字
						new AlertDialog.Builder(activity)
								.setMessage(
										R.string.error_company_input_validate_please_try_again)
								.setPositiveButton(R.string.text_ok,
										DialogClickListeners.DEFAULT_LISTENER).show();

					} else if(TextValidator.isNameWithSymbols(departmentInput) && TextValidator.isNameWithSymbols(jobInput)) {
						// 职位没有长数字或者特殊符号
						getCurrentUser().company = companyInput;
						// The cached user is changed in place before the server responds, so it
						// keeps the new values whatever the save result.
						getCurrentUser().department = departmentInput;
						getCurrentUser().job = jobInput;

						// The dialog is dismissed before the listener runs; the listener receives
						// the dismissed dialog and 0 as its which argument.
						dialog.dismiss();

						if (confirmListener != null) {
							confirmListener.onClick(dialog, 0);
						}

						reportFinishProfileForCurrentPage();

						// The callback field handles the reply: back equal to 0 refreshes the
						// cached user.
						ServerConfig.getInstance(activity).saveUserProfile(false, callback);

					} else {
						new AlertDialog.Builder(activity)
								.setMessage(
										R.string.error_department_or_job_input_validate_please_try_again)
								.setPositiveButton(R.string.text_ok,
										DialogClickListeners.DEFAULT_LISTENER).show();
					}

				} else { // 公司、职位不能为空
					// An empty field is filled with its placeholder in red, and a field already
					// showing the placeholder is left alone. For example, an empty company with
					// job "Manager" marks only the company.
					if (StringUtils.isEmpty(companyInput) && !companyInput.equals(activity.getString(R.string.dialog_comp_text))) {
						companyEdit.setText(activity.getString(R.string.dialog_comp_text));
						companyEdit.setTextColor(Color.rgb(255, 0, 0));
					}
					if (StringUtils.isEmpty(jobInput) && !jobInput.equals(activity.getString(R.string.dialog_job_text))) {
						jobEdit.setText(activity.getString(R.string.dialog_job_text));
						jobEdit.setTextColor(Color.rgb(255, 0, 0));
					}
				}
			}
		});

		// 取消
		cancelButton = (Button) dialog.findViewById(R.id.button_cannel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancel mirrors confirm: dismiss first, then notify the listener with 0.
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(dialog, 0);
				}
			}
		});

		// 公司
		companyEdit = (EditText) dialog.findViewById(R.id.profile_company_edit);
		// The watcher is attached before the prefill below, so prefilled text also passes through
		// it and is shown in black.
		companyEdit.addTextChangedListener(companyWatcher);
		companyEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the normal touch handling (cursor, keyboard) continue after
				// focus is restored and the placeholder is cleared, so the user types into an
				// empty field.
				companyEdit.setFocusableInTouchMode(true);
				companyEdit.requestFocus();
				if (companyEdit.getText().toString().equals(activity.getString(R.string.dialog_comp_text))) {
					companyEdit.setText("");
				}
				return false;
			}
		});
		// 部门
		departmentEdit = (EditText) dialog.findViewById(R.id.profile_department_edit);
		departmentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Department has no placeholder, so touching it only restores focus.
				departmentEdit.setFocusableInTouchMode(true);
				departmentEdit.requestFocus();
				return false;
			}
		});
		// 职位
		jobEdit = (EditText) dialog.findViewById(R.id.profile_jobs_edit);
		jobEdit.addTextChangedListener(jobWatcher);
		jobEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				jobEdit.setFocusableInTouchMode(true);
				jobEdit.requestFocus();
				if (jobEdit.getText().toString().equals(activity.getString(R.string.dialog_job_text))) {
					jobEdit.setText("");
				}
				return false;
			}
		});
		
		//填入数据
		String company = getCurrentUser().company;
		String department = getCurrentUser().department;
		String job = getCurrentUser().job;
		if(StringUtils.isNotEmpty(company)) {
			companyEdit.setText(company);
		}
		if(StringUtils.isNotEmpty(department)) {
		    departmentEdit.setText(department);
		}
		if(StringUtils.isNotEmpty(job)) {
		    jobEdit.setText(job);
		}
		
		//隐藏部门信息
		dialog.findViewById(R.id.profile_department_edit_layout).setVisibility(View.GONE);
		
		return this;
	}

	/**
	 * The listener is read at click time, so it can be set before or after show().
	 */
	public UserDataDialog setCancelListener(
			DialogInterface.OnClickListener listener) {
		cancelListener = listener;
		return this;
	}

	/**
	 * Maps the page's class name to an event label under the key FinishProfile. A null or empty
	 * name reports nothing, and any unmatched name gets the generic label at the end.
	 */
	final void reportFinishProfile(String mClassName) {
		if (!StringUtils.isEmpty(mClassName)) {
			// 注册/登录 行业推荐页面点击完善资料
			if (mClassName
					.equals(IndustryRecommendHomeListActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "注册推荐页面完善profile");
			}
			// 首页点击完善资料
			else if (mClassName.equals(FriendTrendsListActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "首页点击完善profile");
			}
			// 附近人脉中完善资料
			else if (mClassName.equals(CityUserListActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "附近人脉中完善profile");
			}
			// 最新加入中完善资料
			else if (mClassName.equals(IndustryNewContactsListActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "最新加入中完善profile");
			}
			// 行业人脉中完善资料
			else if (mClassName.equals(IndustryUserListActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "行业人脉中完善profile");
			}
			// 搜索结果中完善资料
			else if (mClassName.equals(AdvancedPeopleSearchUserListActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "搜索结果中完善profile");
			}
			// 首页的推荐人脉中完善资料
			else if (mClassName.equals(IndustryRecommendUserListActivity.class
					.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "首页的推荐人脉中完善profile");
			} 
			// 首页的供求推荐中完善资料
			else if (mClassName.equals(TrendCommentDetailActivity.class
					.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "首页的供求推荐中完善profile");
			} 
			//系统消息
			else if (mClassName.equals(TrendCommentDetailActivity.class.getName())) {
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "系统消息中完善profile");
			}
			else {
				// Fallback label for pages not listed above.
				AnalyticsTracker.onEvent(activity,
						"FinishProfile", "其他页面完善profile");
			}
		}
	}

	public UserDataDialog setConfirmListener(
			DialogInterface.OnClickListener listener) {
		confirmListener = listener;
		return this;
	}

	/**
	 * instanceof AbstractListActivity is tested first, so such activities report their own class
	 * name. Other AbstractBaseActivity instances report the class name from their intent extra,
	 * and any other activity reports nothing.
	 */
	final void reportFinishProfileForCurrentPage() {
		if (activity instanceof AbstractListActivity) {
			reportFinishProfile(activity.getClass().getName());
		} else if (activity instanceof AbstractBaseActivity) {
			reportFinishProfile(((AbstractBaseActivity) activity).getIntent()
					.getStringExtra("Base_Extra_ParentActivityClassName"));
		}
	}

	/**
	 * Reads the user from ServerConfig on every call instead of keeping a copy, so changes made
	 * through it land in the shared cached object.
	 */
	User getCurrentUser() {
		return ServerConfig.getInstance(activity).getCurrentUser();
	}

}
