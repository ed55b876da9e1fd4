/*
 * Main menu for adding contacts. Handlers marked @OnClick are bound to the layout's buttons by
 * ViewUtils.inject in onCreate, and each one opens a separate screen: search, QR scan, card scan,
 * nearby users, Weibo friends, local contacts or the user's own QR card. The card-scan path keeps
 * a per-user preference flag, so the first tap shows an explanatory dialog and later taps go
 * straight to the camera flow. The navigation bar is set up in onResume, so it is reapplied every
 * time the screen comes back to the front.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.qrcode.ScanQRCodeActivity;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 添加人脉首页
 */
public class AddContactsActivity extends AbstractBaseActivity {

	private void initNavigationBar() {
		// INVISIBLE hides the right buttons but keeps their space, so the title stays in place.
		getNavigationBarHelper().rightButtonContainer.setVisibility(View.INVISIBLE);
		
		getNavigationBarHelper().titleView.setText(R.string.text_add_contacts);
		
		getNavigationBarHelper().showBackButton();
	}
	
	/**
	 * 搜索人脉点击事件
	 */
	@OnClick(R.id.gotoSearch_button)
	public void onSearchClick(View v) {
		// Only the search screen opens with the fade transition.
		startFadeActivity(new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class));
	}
	
	/**
	 * 扫描二维码按钮点击事件
	 */
	@OnClick(R.id.gotoScanTDCircle_button)
	public void onScanTDCClick(View v) {
		startActivity(new Intent(getMainActivity(), ScanQRCodeActivity.class));
	}
	
	/**
	 * 扫名片按钮点击事件
	 */
	@OnClick(R.id.gotoScanCard_button)
	public void onSacnCardClick(View v) {
		openCardScanner();
	}
	
	/**
	 * Gets its result in two passes. On the first call the flag is false, so the dialog is shown
	 * and the flag is set to true at once. Tapping OK calls this method again, and because the
	 * flag now reads true, the name card list opens in camera mode.
	 */
	public void openCardScanner(){
		// The preference file name ends with the current user's uid, so each account on the device
		// has its own flag.
		SharedPreferences csp=getSharedPreferences("addContacts_activity_sss" + getCurrentUser().uid, MODE_PRIVATE);
		boolean switchButtonState =csp.getBoolean("isCameraClick", false);
		if (switchButtonState){
			Intent intent = new Intent(getMainActivity(), NameCardListActivity.class);
			intent.putExtra("extra_takePhoto", true);
			startActivity(intent);
			// The analytics event is recorded only on the direct-launch branch.
			AnalyticsTracker.trackEvent(getMainActivity(),"SC_ScanningClick_v1635","搜人脉_点击扫描名片");
		} else{
			new MessageDialogBuilder(getMainActivity())
					.setMessage("拍摄名片,进行识别")
					.setPositiveButton(R.string.text_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								openCardScanner();
								}
							}).setCancelButtonVisible(true).show();
				// The flag is written right after show(), not in the OK handler. Cancelling the
				// dialog still marks it as seen, and the next tap skips it.
				SharedPreferences.Editor editor=csp.edit();
				editor.putBoolean("isCameraClick", true);
				editor.commit();
		}
		
	}

	/**
	 * 查看附近人脉
	 */
	@OnClick(R.id.gotoNearbyContact_button)
	public void onNearbyContactsClick(View v) {
		startActivity(new Intent(this,CityUserListActivity.class));
	}
	
	/**
	 * 添加微博好友
	 */
	@OnClick(R.id.openWeiboLogin_button)
	public void onAddWeiboFriendClick(View v) {
		startActivity(new Intent(this,PeopleFromWeiboListActivity.class));
	}
	
	/**
	 * 添加通讯录人脉
	 */
	@OnClick(R.id.gotoContacts_button)
	public void onAddContactsClick(View v) {
		startActivity(new Intent(this, MyLocalContactsListActivity.class));
	}
	
	/**
	 * 我的人脉二维码点击事件
	 */
	@OnClick(R.id.showTDCQRCard_button)
	public void onscanTDCClick(View v) {
		startActivity(new Intent(getMainActivity(), MeQRCodeCardActivity.class));
	}
	

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_contacts_activity);
		super.onCreate(savedInstanceState);
		// Runs after the layout is set and the base onCreate has finished, so the annotated click
		// handlers attach to the inflated buttons.
		ViewUtils.inject(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initNavigationBar();
	}

}
