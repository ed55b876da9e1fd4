/*
 * Shows a waiting screen while the app service reads and matches the device contacts, then moves
 * on to RecommendUserListActivity. onCreate marks a registered user as new and starts the loading
 * animation. If the contacts were already uploaded, it goes straight to the next screen; otherwise
 * it starts uploadMatchContacts with contactsCallback. The callback posts every view change
 * through mHandler: progress updates the status text, an error opens a retry-or-skip dialog, and
 * completion without an error stops the animation and advances. The back key is swallowed, so the
 * screen cannot be left while the upload runs.
 */
package com.quadavik.app.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONArray;

public class UploadMatchContactsViewActivity extends AbstractBaseActivity{
	private ImageView loadingImage;
	private TextView statusText;
	
	/**
	 * Only the ACTION_DOWN of the back key is consumed; the matching up event and every other key
	 * still go to the base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 禁用返回按钮
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		// Handed to AbstractBaseActivity to pick the finish animation; UserAccountActivity returns
		// 2 instead.
		return 1;
	}

	/**
	 * 读取本地的通讯录回调
	 */
	private final ServiceCallback<JSONArray> contactsCallback = new JsonCallback<JSONArray>() {

		// Set by onError and read in onComplete, which then leaves the choice to the retry dialog;
		// onStart clears it. The "try again" button starts its retry directly.
		boolean failed = false;
		
		@Override
		public void onStart() {
			failed = false;
			// View changes are posted through mHandler rather than made here, so they run on the
			// handler's thread whatever thread the service calls back on.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					statusText.setText(R.string.text_reading);
				}
			});
		}

		@Override
		public void onError(Exception e) {
			failed = true;
			getActivityHelper().handleError(e);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MessageDialogBuilder dialog = new MessageDialogBuilder(UploadMatchContactsViewActivity.this);
					dialog.setMessage("匹配通讯录人脉失败，可能由于网络原因?");
					dialog.setPositiveButton(R.string.text_try_again,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The retry reuses this same callback object, so its onStart clears
							// failed before the new run reports.
							getAppService().uploadMatchContacts(true, contactsCallback);
						}
					});
					dialog.setNegativeButton(R.string.text_cancel,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// 跳转到人脉推荐页面
							Intent intent = new Intent(UploadMatchContactsViewActivity.this, RecommendUserListActivity.class);
							startFadeActivity(intent);
							finish();
						}
					});
					dialog.setCancelable(false);
					dialog.show();
					// The dialog has no cancel path, so the user must pick retry or skip to the
					// recommendation screen.
					dialog.setCanceledOnTouchOutside(false);
				}
			});
		}

		@Override
		public void onProgress(final int current, final int total) {
			// A total of -1 marks the reading phase, shown as the reading text plus a count
			// (current 42 appends "42"). A positive total shows a fraction such as "37/120", and a
			// total of 0 or another negative value leaves the text unchanged.
			if (total == -1) {// 读取联系人
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						statusText.setText(getString(R.string.text_reading)+ current);
					}
				});
			} else if (total > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						statusText.setText(current + "/" + total);
					}
				});
			}
		}

		@Override
		public void onComplete() {
			// After an error the dialog owns what happens next; without this return, completion
			// would navigate away underneath it.
			if (failed) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					statusText.setText(R.string.text_already_done);
					
					// 把加载图标停下来
					if (loadingImage.getDrawable() instanceof AnimationDrawable) {
						AnimationDrawable frame = (AnimationDrawable) loadingImage.getDrawable();
						frame.stop();
					}
					
					// After the animation stops, the icon is replaced by a fixed frame.
					loadingImage.setImageResource(R.drawable.ic_anim_load_9);
					
					// 跳转到人脉推荐页面
					Intent intent = new Intent(UploadMatchContactsViewActivity.this, RecommendUserListActivity.class);
					startFadeActivity(intent);
					finish();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.reg_upload_contacts_percent);
		super.onCreate(savedInstanceState);
		
		loadingImage = (ImageView) findViewById(R.id.image);
		statusText = (TextView) findViewById(R.id.text);
		
		// 标记成创建用户
		if(getCurrentUser().isRegistered()) {
			getCurrentUser().isNewRegistUser = true;
			getCurrentUser().save();
		}
		
		if (loadingImage.getDrawable() instanceof AnimationDrawable) {
			// 加载动态图标
			AnimationDrawable frame = (AnimationDrawable) loadingImage.getDrawable();
			if (!frame.isRunning()) {
				frame.start();
			}
		}
		
		if (getAppService().isContactsUploaded()) {
			//跳转到人脉推荐页面
			Intent intent = new Intent(this,RecommendUserListActivity.class);
			startFadeActivity(intent);
			finish();
			// Returning here also skips the delayed check scheduled below.
			return;
		} else {
			//读取并匹配通讯录
			getAppService().uploadMatchContacts(true, contactsCallback);
		}
		
		//设置10毫秒后的回调
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 10 ms after onCreate. If the status still reads text_loading although the
				// contacts are already uploaded, the screen moves on.
				String text = statusText.getText().toString().trim();
				// Any other text, such as the reading or progress values set by contactsCallback,
				// leaves the screen where it is.
				if(text!=null && text.equals(UploadMatchContactsViewActivity.this.getString(R.string.text_loading))
						&& getAppService().isContactsUploaded()) {
					// 跳转到人脉推荐页面
					Intent intent = new Intent(UploadMatchContactsViewActivity.this, RecommendUserListActivity.class);
					startFadeActivity(intent);
					finish();
				}
			}
		}, 10L);
	}

}
