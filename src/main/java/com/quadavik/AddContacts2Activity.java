/*
 * Hosts a two-tab pager screen for inviting people. The first tab shows the local contacts list
 * and the second the Weibo people list, and each tab gets a copy of this activity's own intent
 * extras. onCreate sets the layout, binds both tab views, builds the tabs and the navigation bar,
 * then asks the app service to refresh data. The navigation bar is set up again each time a tab
 * intent is prepared. Its right image button opens a dialog that offers camera or gallery capture
 * of a business card, and both choices open the name card list screen with a flag extra.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AddContacts2Activity extends AbstractViewPagerV4StyleTabViewActivityGroup {

	/**
	 * Shows the invite title and the group back button. In the right container it hides the text
	 * button and shows the image button, wired to the card-scan listener. It runs from onCreate
	 * and again from onTabIntentPrepared, so the bar is reapplied after a tab is set up.
	 */
	private void setupNavigationBar() {
		
		getNavigationBarHelper().titleView.setText(R.string.text_invite_friend);
		
		getNavigationBarHelper().showBackButtonForGroup();
		
		getNavigationBarHelper().rightButtonContainer.setVisibility(View.VISIBLE);
		
		getNavigationBarHelper().rightTextButton.setVisibility(View.GONE);
		
		getNavigationBarHelper().rightImageButton.setVisibility(View.VISIBLE);
		
		getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_card_4);
		
		getNavigationBarHelper().rightImageButton.setOnClickListener(scanCardClickListener);
	}
	
	/**
	 * 扫名片按钮点击事件	
	 */
	private final View.OnClickListener scanCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			
			// The analytics event is logged on every tap, before the choice dialog appears.
			AnalyticsTracker.trackEvent(getMainActivity(),"SC_AddOthers_Scanning_v1635","搜人脉_添加人脉_点击扫描名片");
			
			// Item positions decide the action: 0 is camera, 1 is gallery and 2 is cancel. Cancel
			// reaches the default branch, so tapping it only dismisses the list dialog.
			new AlertDialog.Builder(getMainActivity())
			.setItems(new String[]{getString(R.string.text_play_card),getString(R.string.text_scan_card_phone),getString(R.string.text_cancel)}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						
						startCameraScan();
						
						break;
					case 1:
						
						startGalleryScan();
						
						break;

					default:
						
						break;
					}
				}

				// Both start methods open the same name card list screen. They differ only in
				// which boolean extra is set to true.
				void startCameraScan() {
					Intent intent = new Intent(getMainActivity(), NameCardListActivity.class);
					intent.putExtra("extra_takePhoto", true);
					startActivity(intent);
				}
				
				void startGalleryScan() {
					Intent intent = new Intent(getMainActivity(), NameCardListActivity.class);
					intent.putExtra("extra_takePhotoFromGallery", true);
					startActivity(intent);
				}
			})
			.show();
			
			// Closes the trace that was opened by onClickEventEnter at the top of this handler.
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	@Override
	protected int getTabCount() {
		// Must match the two createFirstTabIntent and createSecondTabIntent builders.
		return 2;
	}

	@Override
	protected Intent createFirstTabIntent(boolean first) {
		// Logged each time this intent is built, not only when the user taps the tab.
		AnalyticsTracker.trackEvent(getMainActivity(),"SC_AddOthers_MailListClick_v1635","搜人脉_添加人脉_点击通讯录tab");
		Intent intent = new Intent(this, MyLocalContactsListActivity.class);
		
		//将Extra数据转发
		intent.putExtras(getIntent());
		
		// onTabIntentPrepared runs only when hasTabIntent reports false for this intent, so a tab
		// that is already registered is not prepared a second time.
		if(!hasTabIntent(intent)) {
			onTabIntentPrepared(intent);
		}
		return intent;
	}

	@Override
	protected Intent createSecondTabIntent(boolean first) {
		Intent intent = new Intent(this, PeopleFromWeiboListActivity.class); 
		
		intent.putExtras(getIntent());
		// This is put after putExtras, so the inline flag replaces any incoming extra with the
		// same key.
		intent.putExtra("extra_is_inline", true);
		
		if(!hasTabIntent(intent)) {
			onTabIntentPrepared(intent);
		}
		
		return intent;
	}
	
	@Override
	public void onTabIntentPrepared(Intent intent) {
		// The base class handles the intent first, and then the navigation bar is reapplied on top
		// of any changes that handling made.
		super.onTabIntentPrepared(intent);
		setupNavigationBar();
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 3; 
	}

	@Override
	public Activity getMainActivity() {
		// This activity is the Context used for the dialog, the intents and the analytics calls.
		return this;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.new_add_people_view_ios_style);
		super.onCreate(savedInstanceState);
		// Both tab views are assigned before initTabs is called.
		firstTabView = findViewById(R.id.tab1);
		secondTabView = findViewById(R.id.tab2);
		initTabs();
		setupNavigationBar();
		getAppService().refreshData(true, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
