/*
 * Shows a confirmation screen with the back button and right-side navigation hidden; the confirm
 * button returns RESULT_OK to the caller and closes the screen.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SuccessActivity extends AbstractBaseActivity {
	
	private void initNavigationBar(){
		getNavigationBarHelper().titleView.setText(R.string.text_me_check_succeed_title);
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The xUtils annotation binds this handler to btn_confirm.
	 */
	@OnClick(R.id.btn_confirm)
	public void btnConfirmOnClick(View v){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_succeed);
		super.onCreate(savedInstanceState);
		
		initNavigationBar();
	}
}
