/*
 * Lets a user photograph a business card and submit it for recognition before company validation.
 * The scan button starts the camera, which writes the picture to a file in the app's cache
 * directory. When the camera returns OK and the file exists, recognizeCard reads the image bytes,
 * shows a loading dialog and sends them with scanCard. On the response, either the card picture
 * URL or the server's tip text opens CompanyValidateActivity, carrying the bytes and email. When
 * that screen returns OK, this activity finishes. Analytics events are logged for scanning, a
 * recognised card, the cancel button and the back key.
 */
package com.quadavik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;

import org.json.JSONObject;

/** 个人用户尝试创建企业页面，扫描名片 */
public class CompanyAuthScanCardActivity extends AbstractBaseActivity {
	
	/**
	 * Static, so every instance of this class shares the file and URI of the latest capture, and
	 * onActivityResult reads them when the camera returns.
	 */
	private static File photoFile;
	private static Uri photoUri;

	/**
	 * Holds the bytes that are uploaded and also passed to the validation screen as an extra.
	 */
	private byte[] cardData;

	/* 界面部件 */
	private View scanButton;//扫描按钮
	
	final View.OnClickListener takePhotoListener = new View.OnClickListener() {
		
		/** 启动照相机 */
		void launchCamera() {
			// Each press creates a new file name of the form take_<currentTimeMillis>.jpg under
			// the cache directory.
			photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			
			photoUri = Uri.fromFile(photoFile);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the image to photoFile, which is why
			// onActivityResult checks that the file exists rather than reading the result intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 205 is matched in onActivityResult to start recognition.
			startActivityForResult(cameraIntent, 205);
		}

		@Override
		public void onClick(View v) {
			// The Enter and Exit calls bracket the click handling for click tracing.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			launchCamera();
			AnalyticsTracker.onEvent(CompanyAuthScanCardActivity.this, "CertificationScan");
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			AnalyticsTracker.onEvent(CompanyAuthScanCardActivity.this, "CertificationCancel");
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent receives both the down and the up event of one back press; this logs
		// on the up event only.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP){
			AnalyticsTracker.onEvent(this, "CertificationCancel");
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void recognizeCard() {
		// Cleared first so bytes from an earlier capture are never resent; a read that throws or
		// returns nothing ends with a toast and no request.
		this.cardData = null;
		
		try {
			cardData = getActivityHelper().readImageBytes(photoUri, true);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		
		if (this.cardData == null || this.cardData.length <= 0) {
			Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//Invoke service.
		getActivityHelper().showLoadingDialog(R.string.text_scaning);
		getAppService().scanCard(1, cardData, new JsonCallback() {
			
			public void onCardScanned(JSONObject o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				//Checking response.
				JSONObject jsonObjectResult = JSONUtils.getJSONObject(o, "Result", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject jsonObjectCard = JSONUtils.getJSONObject(jsonObjectResult, "card", JSONUtils.EMPTY_JSONOBJECT);
				// Missing Result, card or cardPic all yield an empty string after trim.
				String url = JSONUtils.getString(jsonObjectCard, "cardPic", "").trim();
				final String email = JSONUtils.getString(jsonObjectCard, "EmailAddress", "").trim();
				
				final JSONObject jsonObjectMessage = JSONUtils.getJSONObject(o, "Message", null);
				// The Tips text stands in for the URL only when cardPic is empty. For example, an
				// empty cardPic with Tips "x" still opens the validation screen, with
				// extra_cardUrl set to "x".
				if(JSONUtils.isNotEmpty(jsonObjectMessage)){
					String message = JSONUtils.getString(jsonObjectMessage, "Tips", "").trim();
					if(StringUtils.isEmpty(url)
							&& StringUtils.isNotEmpty(message)){
						//识别失败
						url = message;
					}
				}
				// Copied into a final local so the posted Runnable can read the value chosen
				// above.
				final String finalUrl = url;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Skips all UI work if the activity is already finishing when the response
						// is handled.
						if (isFinishing()) {
							return;
						}
						
						//Finish scan progress.
						getActivityHelper().dismissLoadingDialog();

						try {
							if (StringUtils.isNotEmpty(finalUrl)) {
								Intent intent = new Intent(getMainActivity(), CompanyValidateActivity.class);

								intent.putExtra("extra_cardData", cardData);
								intent.putExtra("extra_cardUrl", finalUrl);
								intent.putExtra("extra_email", email);
								// Request code 217 is matched in onActivityResult, which finishes
								// this screen on RESULT_OK.
								startActivityForResult(intent, 217);
								
								AnalyticsTracker.onEvent(CompanyAuthScanCardActivity.this, "CertificationIdentified");
							} else {
								// Reached only when both cardPic and the Tips text are empty.
								Toast.makeText(getMainActivity(), R.string.text_scan_failure, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().showError(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				onCardScanned((JSONObject) o, responseInfo);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Recognition needs all three conditions: RESULT_OK, a non-null photoFile and an existing
		// file. A null photoFile ends silently, with no toast.
		if(requestCode == 205){//Image capturing.
			if(resultCode == RESULT_OK){
				if(photoFile!=null){
					if(photoFile.exists()){
						recognizeCard();
					}else{
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		else if(requestCode == 217) {
			if(resultCode == RESULT_OK){
				//At the end of validate we need to finish and go back.
				finish();
				return;
			}
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; views are looked up only afterwards.
		setContentView(R.layout.company_auth_scan_card_to_validate);
		
		super.onCreate(savedInstanceState);
		
		scanButton = findViewById(R.id.scan_button);
		scanButton.setOnClickListener(takePhotoListener);
		
		getNavigationBarHelper().titleText.setText(R.string.text_request_ocr_info_company_auth);
		getNavigationBarHelper().initLeftButton();
		getNavigationBarHelper().leftButton.setOnClickListener(cancelListener);
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	}
	
	
}
