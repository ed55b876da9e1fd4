/*
 * Screen where the user picks an industry code and an identity type, then saves both to their
 * profile. The industry can come from the stored user code at creation, from a result with request
 * code 212, or from an ActionEvent aimed at this activity. The identity comes from a picker
 * dialog. Each of these routes enables the done button only when the identity is above zero and
 * the industry code is not empty. Saving writes both values onto the current user, calls the
 * profile update service, and posts the outcome through mHandler, so the screen closes only when
 * the server's "back" value is 0.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 完善个人资料：选择行业分类和身份页面
 */
public final class ImproveTheProfileSelectIndustryAndIdentityActivity extends AbstractBaseActivity {

	@ViewInject(R.id.button_industry)// 行业分类
	private Button industryButton;
	@ViewInject(R.id.button_identity)// 身份按钮
	private Button identityButton;
	@ViewInject(R.id.button_done)// 完成按钮
	private Button doneButton;
	@ViewInject(R.id.text_feedback)// 反馈文字
	private TextView feedbackText;
	/**
	 * 行业UC代码
	 */
	private String industryUnionCode;
	/**
	 * 身份代码
	 */
	private int identityType;

	@ViewInject(R.id.personiucode_layout)
	private View personIUCodeLayout;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key returns true on both its down and up events, so it never reaches default
		// handling. With the left button hidden below, a successful save is the only way this
		// screen finishes itself.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 屏蔽返回键
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result extra is looked up as an industry code. An unknown code gives null and leaves
		// the current choice as it was.
		if (requestCode == 212 && Activity.RESULT_OK == resultCode) {// 选择行业
			// UC码+行业名称
			IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));

			if (industryUniteCode != null) {
				industryUnionCode = industryUniteCode.iuCode;
				industryButton.setText(industryUniteCode.name);

				// The same rule is used in all three places. For example, an industry picked while
				// identityType is still 0 keeps the button disabled.
				doneButton.setEnabled(identityType > 0 && StringUtils.isNotEmpty(industryUnionCode));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_improve_the_profile_select_industry_and_identity);
		super.onCreate(savedInstanceState);
		// 注入视图
		ViewUtils.inject(this);

		// The raw stored code is kept even when the lookup below finds no match and the button
		// shows empty text.
		industryUnionCode = getCurrentUser().personIUCode;

		IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
		industryButton.setText(industryUniteCode != null ? industryUniteCode.name : "");

		doneButton.setOnClickListener(clickListener);

		// This is the default picker. It is replaced below when the app configuration lists more
		// than one industry code.
		industryButton.setOnClickListener(getActivityHelper().selectIndustryClickListener);
		identityButton.setOnClickListener(clickListener);
		feedbackText.setOnClickListener(getActivityHelper().feedbackClickListener);

		// 添加下划线（并抗锯齿）
		feedbackText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		getNavigationBarHelper().backgroundFrameLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleTextView.setText(R.string.text_me_rmt_secretary_perfect_segments_industry_and_identity);
		getNavigationBarHelper().titleTextView.setTextColor(getResources().getColor(R.color.trend_name_color));
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().logoImageButton.setVisibility(View.INVISIBLE);

		// The button starts disabled even when an industry is already filled in, because
		// identityType starts at 0 until the dialog sets it.
		doneButton.setEnabled(false);

		// Applies only with a positive app id. With exactly one configured code, the industry row
		// is hidden and that code is taken silently. With several codes, the row is shown and the
		// app-specific picker is used. With none, the earlier setup stays.
		if (App20Utils.getCurrentAppId() > 0) {
			ArrayList<IndustryUniteCode> personIUCodes = MultiAppConfigInfo.getPersonIUCodes();
			if (personIUCodes.size() == 1) {
				personIUCodeLayout.setVisibility(View.GONE);

				feedbackText.setText(R.string.text_reg_not_found_my_identity_give_me_feedback);
				
				industryUnionCode = personIUCodes.get(0).iuCode;
			} else if (personIUCodes.size() > 1) {
				personIUCodeLayout.setVisibility(View.VISIBLE);
				industryButton.setOnClickListener(getActivityHelper().selectAppIndustryClickListener);
			}
		}
	}

	/**
	 * 点击事件处理
	 */
	final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			switch (view.getId()) {
			case R.id.button_done:// 完成设置
				saveProfile();
				break;
			case R.id.button_identity:// 设置身份
				showIdentityDialog();
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}

		// 保存完善设置
		void saveProfile() {
			// 保存设置的信息
			getCurrentUser().personIUCode = industryUnionCode;
			// The user object is changed before the request is sent and is not put back if saving
			// fails.
			getCurrentUser().identityType = identityType;

			getActivityHelper().showLoadingDialog(R.string.text_saving);

			getAppService().updateUserProfile(false, new JsonCallback() {

				// -2 marks "no result yet". It is reset in onStart, and any response without
				// Result.back also yields -2, which the runnable treats as failure.
				int resultCode = -2;
				// The toast and finish() run through mHandler rather than directly inside the
				// network callback.
				final Runnable resultRunnable = new Runnable() {

					@Override
					public void run() {
						if (resultCode == 0) {
							Toast toast = Toast.makeText(ImproveTheProfileSelectIndustryAndIdentityActivity.this, R.string.text_save_successfully,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							finish();
						} else {
							Toast toast = Toast.makeText(ImproveTheProfileSelectIndustryAndIdentityActivity.this, R.string.text_save_failure,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				};

				@Override
				public void onError(Exception e) {
					// Errors are only passed to handleError. resultRunnable is not posted, so no
					// failure toast appears from here and the screen stays open.
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) response, responseInfo);
				}

				@Override
				public void onStart() {
					resultCode = -2;
				}

				public void handleResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					// 0:成功
					JSONObject resultJson = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					// Only a "back" value of exactly 0 counts as success in resultRunnable. Any
					// other value, including the default, shows the failure toast.
					resultCode = JSONUtils.getInt(resultJson, "back", -2);

					// 提示信息
					JSONObject errorJson = JSONUtils.getJSONObject(response, "Message", null);

					// A top-level "Message" wins. The one nested inside "Result" is used only when
					// the top level has none.
					if (errorJson == null)
						errorJson = JSONUtils.getJSONObject(resultJson, "Message", null);

					// 显示服务器返回的提示信息
					if (JSONUtils.isNotEmpty(errorJson)) {
						getActivityHelper().showResponseMessage(errorJson);
					}

					mHandler.post(resultRunnable);
				}
			});
		}

		// 显示身份选择对话框
		void showIdentityDialog() {
			CityPickerDialog cityPickerDialog = new CityPickerDialog(getMainActivity());
			cityPickerDialog.setItems(UserIdentityConstant.getIdentityStringArrays(), 1, null);
			cityPickerDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CityPickerDialog cityPickerDialog = (CityPickerDialog) dialog;
					// The selected label is mapped back to an identity code. No match leaves the
					// previous identity and button text unchanged.
					UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(cityPickerDialog.getPickerView().getSelectedText());

					if (identityCode != null) {
						identityType = identityCode.code;
						identityButton.setText(identityCode.remark);

						doneButton.setEnabled(identityType > 0 && StringUtils.isNotEmpty(industryUnionCode));
					}
				}
			});
			cityPickerDialog.show();
		}

	};

	public void onEventMainThread(ActionEvent event) {
		// Only events whose target is this instance are handled, so selections meant for other
		// screens are ignored. Data that is not an IndustryUniteCode is also ignored.
		if (event != null && event.target == this) {
			Object data = event.data;

			if (data instanceof IndustryUniteCode) {// 选择器返回的行业
				IndustryUniteCode industryUniteCode = (IndustryUniteCode) data;
				this.industryUnionCode = industryUniteCode.iuCode;

				industryButton.setText(industryUniteCode.name);

				doneButton.setEnabled(identityType > 0 && StringUtils.isNotEmpty(industryUnionCode));
			}
		}
	}
}
