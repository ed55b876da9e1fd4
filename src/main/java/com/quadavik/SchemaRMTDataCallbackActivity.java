/*
 * Acts as a pass-through launch target. It records whether it was started from WebContentActivity
 * and lets ChatNavigator try to route the intent. Otherwise it opens MainActivity or
 * WelcomeActivity depending on login state, then finishes itself.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.util.ChatNavigator;

public class SchemaRMTDataCallbackActivity extends AbstractBaseActivity {

	public static boolean  _fromWebContent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset on every creation, because the static flag would otherwise keep the previous
		// caller's value.
		_fromWebContent = false;
		final String  callerActivityName = getPACN();
		if (WebContentActivity.class.getName().equals(callerActivityName)) {
			_fromWebContent = true;
		}
		
		super.onCreate(savedInstanceState);
		
		if (!ChatNavigator.tryNavigate(this)) {
			if (getCurrentUser().isLogin()) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, WelcomeActivity.class));
			}
		}
		finish();
	}
}
