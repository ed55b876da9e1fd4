/*
 * Shows a settings page whose rows open another activity, trigger logout through the activity
 * helper, or, for the customer service row, ask for confirmation before calling. One click
 * listener serves most rows and picks its action from the clicked view's id. onCreate also fills
 * the version label from the installed package info. It then sets the navigation bar title and
 * hides the bar's right side.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public final class TabView5Activity extends AbstractBaseActivity {

	View feedbackView;
	private View paySettingsView;
	private View changePasswordView;
	private View logoutView;
	private View userInfoSettingView;
	private View checkUpdateView;
	private View messageSettingView;
	private View customerServicePhoneLayout;
	private View privateSettingView;
	private TextView versionText;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Intent intent;
			// Ids without a case fall through to default and do nothing. Most targets use the host
			// from getMainActivity as context, while change password uses this activity.
			switch (v.getId()) {
			case R.id.feedback:
				intent = new Intent(getMainActivity(), FeedbackActivity.class);
				startActivity(intent);
				break;

			case R.id.check_update:

				break;
			case R.id.logout:

				// The clicked view is handed to the activity helper, which handles logout
				// entirely.
				getActivityHelper().onLogoutClick(v);

				break;
			case R.id.user_info_setting: {
				intent = new Intent(getMainActivity(), com.quadavik.app.me.MePersonalInformationEditActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.change_password: {
				intent = new Intent(TabView5Activity.this, ChangePasswordActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.message_setting:
				intent = new Intent(getMainActivity(), MessagePushSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.private_setting:
				intent = new Intent(getMainActivity(), PrivacySettingActivity.class);
				startActivity(intent);
				break;

			case R.id.pay_settings: {
				intent = new Intent(getMainActivity(), com.bellatro.client.android.app.mywallet.PaySettingsActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and every row is looked up after it. An id
		// missing from this layout would leave a null view and fail at setOnClickListener below.
		super.setContentView(R.layout.tab_view_5);
		super.onCreate(savedInstanceState);
		feedbackView = findViewById(R.id.feedback);
		paySettingsView = findViewById(R.id.pay_settings);
		changePasswordView = findViewById(R.id.change_password);
		checkUpdateView = findViewById(R.id.check_update);
		messageSettingView = findViewById(R.id.message_setting);
		privateSettingView = findViewById(R.id.private_setting);
		logoutView = findViewById(R.id.logout);
		customerServicePhoneLayout = findViewById(R.id.customer_service_phone_layout);
		userInfoSettingView = findViewById(R.id.user_info_setting);
		versionText = (TextView) findViewById(R.id.text_version);

		// If the package lookup fails, the error is only logged and the version label keeps its
		// layout text.
		try {
			final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionText.setText(getString(R.string.text_version_name, packageInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printStackTrace(e);
		}

		paySettingsView.setOnClickListener(clickListener);
		feedbackView.setOnClickListener(clickListener);
		changePasswordView.setOnClickListener(clickListener);
		checkUpdateView.setOnClickListener(clickListener);
		messageSettingView.setOnClickListener(clickListener);
		privateSettingView.setOnClickListener(clickListener);
		logoutView.setOnClickListener(clickListener);
		userInfoSettingView.setOnClickListener(clickListener);

		/** 绑定客服电话 包括点击事件 */
		customerServicePhoneLayout.setTag(R.id.tag_tel, getString(R.string.text_customer_service_phone_number));
		// The phone number from resources is stored under tag_tel on this row. This same view is
		// passed to callTelClickListener when the dialog is confirmed.
		customerServicePhoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				final SpannableString s = new SpannableString("呼叫400-000-0000\n\n" + "工作日  9:30-18:30");
				
				// Sizes are in dip. The first span covers the call line plus its two newlines,
				// chars 0 to 16, at 19. The second covers the 15-char hours line, 16 to 31, at 17.
				// Each length repeats the literal text, so any text change must be made in every
				// copy.
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(19, true);
				AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(17, true);
				s.setSpan(ass, 0, "呼叫400-000-0000\n\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(ass1, "呼叫400-000-0000\n\n".length(), ("呼叫400-000-0000\n\n" + "工作日  9:30-18:30").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				new MessageDialogBuilder(getMainActivity()).message(s).positiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivityHelper().callTelClickListener.onClick(v);
					}
				}).negativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog, and no call is made.
						dialog.cancel();
					}
				}).show();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// The right side is hidden after setupDefaultControls, so this visibility wins over
		// whatever the defaults set.
		getNavigationBarHelper().titleText.setText(R.string.text_setting);
		getNavigationBarHelper().setupDefaultControls();
		getNavigationBarHelper().rightNavLayout.setVisibility(View.INVISIBLE);
	}
}
