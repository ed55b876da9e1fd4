/*
 * Lets the user change their Chinese name by typing it and then photographing a business card as
 * proof. Tapping the photo button trims the input and checks it against a character-range pattern
 * and a keyword filter. Only if both pass does it open the camera with request 205. When the
 * camera returns OK and the file exists, uploadCard sends the validated name and image bytes to
 * the server. A server messageCode of 1 shows a confirmation dialog whose OK button closes the
 * screen.
 */
package com.quadavik.app.me.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;

import org.json.JSONObject;

/**
 * 更新中文名
 */
public class UserAuthUpdateChineseNameActivity extends AbstractBaseActivity {
	/**
	 * Static, so the capture path survives the activity being recreated in the same process while
	 * the camera is open. inputName, which is per instance, is kept via the saved instance state
	 * instead.
	 */
	private static Uri cameraUri;
	private static File cameraFile;

	@ViewInject(R.id.input_chinese_name)
	private EditText chineseNameInput;
	@ViewInject(R.id.original_chinese_name)
	private TextView originalNameText;
	@ViewInject(R.id.pick_picture)
	private Button pickPictureButton;
	
	/**
	 * Set when the photo button is clicked and kept in the saved instance state. uploadCard later sends this value, so the server
	 * gets the name that was validated before the camera opened.
	 */
	private String inputName;

	private final View.OnClickListener takePhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The trimmed text is written back and the cursor moved to the end, so the user sees
			// exactly what will be checked and sent.
			inputName = chineseNameInput.getText().toString().trim();
			chineseNameInput.setText(inputName);
			chineseNameInput.setSelection(chineseNameInput.length());
			
	        if(!inputName.matches("[\u4e00-\u9fa5]{2,}")) {
	        	Toast.makeText(UserAuthUpdateChineseNameActivity.this, R.string.error_chinese_name_do_not_input_any_other_words_2, Toast.LENGTH_SHORT).show();
	        } else if(TextValidator.containsKeyword(inputName)) {
				Toast.makeText(UserAuthUpdateChineseNameActivity.this, R.string.error_chinese_name_has_illegal_word_please_check_it, Toast.LENGTH_SHORT).show();
			}else{
				takePhoto();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
		
		void takePhoto() {
			// The cache file name is unique per millisecond, and the camera is told to write the
			// full image there. onActivityResult then checks that the file exists before
			// uploading.
			cameraFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			cameraUri = Uri.fromFile(cameraFile);
			// 定 义Intent入 口 为Action
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);// 告诉相机拍摄完毕输出图片的位置
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 输出质量
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 205);
		
			AnalyticsTracker.onEvent(UserAuthUpdateChineseNameActivity.this, "ShootMyCard");
		}
	};

	/**
	 * If the image bytes can't be read, the read exception is only logged and a toast is shown, so
	 * nothing is uploaded.
	 */
	private void uploadCard() {
		byte[] cardImageData = null;
		try {
			cardImageData = getActivityHelper().getImageBytes(cameraUri, true);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

		if (cardImageData != null && cardImageData.length > 0) {

			// onStart shows the loading dialog and onSuccess dismisses it. onFinish forwards to
			// onSuccess, so both completion paths close the dialog.
			getAppService().uploadChineseNameCard(inputName, cardImageData, new JsonCallback() {
				@Override
				public void onStart() {
					getActivityHelper().showLoadingDialog(R.string.text_uploading_a_name_card);
				}

				public void onSuccess(JSONObject json, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					getActivityHelper().dismissLoadingDialog();

					JSONObject resultJson = JSONUtils.getJSONObject(json, "Result", null);
					int messageCode = JSONUtils.getInt(resultJson, "messageCode", 0);

					// Only messageCode 1 gives feedback. Any other code, including a missing one
					// (default 0), just closes the loading dialog and leaves the screen open.
					if (messageCode == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new MessageDialogBuilder(getMainActivity())
										.setMessage(R.string.text_auth_v_upload_photo_ok)
										.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).setCancelable(true).setCanceledOnTouchOutside(false).show();
							}
						});
					}
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().showError(error);
				}

				@Override
				public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					onSuccess((JSONObject) result, responseInfo);
				}
			});
		}else {
			Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key "inputName", which onCreate reads back, so uploadCard still has the
		// validated name after the activity is recreated.
		outState.putString("inputName", inputName);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code, or a cancelled capture, is ignored.
		if (requestCode == 205 && resultCode == RESULT_OK) {
			if (cameraFile != null) {
				// 增加判断文件是否存在,此为防止NoSaved错误
				if (cameraFile.exists()) {
					uploadCard();
				} else {
					Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.update_chinese_name);
		super.onCreate(savedInstanceState);
		// inputName is restored before the views are injected, and stays null on a fresh start
		// until the photo button validates an entry.
		if (savedInstanceState != null) {
			inputName = savedInstanceState.getString("inputName");
		}

		ViewUtils.inject(this);

		pickPictureButton.setOnClickListener(takePhotoListener);
		User user = getCurrentUser();
		// Shows the current name from the cached user object for comparison; the input field
		// starts empty.
		originalNameText.setText(user.chineseName);

		getNavigationBarHelper().titleText.setText(R.string.text_update_chinese_name_title);
		getNavigationBarHelper().setup();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
}
