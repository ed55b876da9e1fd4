/*
 * Lets a user whose verification status is under review (state 1) or completed (state 3) see their
 * stored profile, and photograph a business card to resubmit it. onCreate lays out the screen,
 * then updateView and loadUserInfo fill it, and onResume runs updateView again. The photo button
 * starts the camera (request 205). A successful shot goes through recognizeCard, which uploads the
 * image for recognition. The recognized fields then go to UserAuthOcrInfoActivity (request 217),
 * and when that returns OK the profile is fetched again.
 */
package com.quadavik.app.me.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;

import org.json.JSONObject;

/**
 * 认证V界面
 */
public class UserAuthReviewOrSuccessActivity extends AbstractBaseActivity {
	/**
	 * Static, so one capture target is shared by every instance of this activity. It stays set if
	 * the activity is recreated in the same process while the camera is open. onActivityResult
	 * reads cameraFile and recognizeCard reads cameraUri.
	 */
	private static Uri cameraUri;
	private static File cameraFile;

	@ViewInject(R.id.pick_picture)
	private Button pickPictureButton;
	@ViewInject(R.id.text_name)
	private TextView nameText;
	@ViewInject(R.id.text_company)
	private TextView companyText;
	@ViewInject(R.id.text_job)
	private TextView jobText;
	@ViewInject(R.id.text_phone)
	private TextView phoneText;
	@ViewInject(R.id.card_image)
	private ImageView cardImageView;
	@ViewInject(R.id.text_v_auth_state)
	private TextView vAuthStateText;
	@ViewInject(R.id.text_hint_1)
	private TextView hint1Text;
	@ViewInject(R.id.text_hint_2)
	private TextView hint2Text;

	@ViewInject(value = R.id.image_logo)
	private SimpleDraweeView logoImage;

	int userId;
	String chineseName;
	String job;
	String company;
	String mobilePhone;
	String picUrl;
	private User currentUser;
	
	/**
	 * Kept as a field so the Runnable in recognizeCard can pass the same bytes it uploaded on to
	 * UserAuthOcrInfoActivity.
	 */
	private byte[] cardImageData;

	private final View.OnClickListener takePhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			takePhoto();
			NBSEventTraceEngine.onClickEventExit();
		}
		
		// Gives each capture a unique cache path stamped with the current milliseconds, so a new
		// shot never overwrites an earlier one. It then asks the system camera to write the full
		// image there instead of returning a thumbnail.
		void takePhoto() {
			cameraFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			cameraUri = Uri.fromFile(cameraFile);
			// 定 义Intent入 口 为Action
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);// 告诉相机拍摄完毕输出图片的位置
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 输出质量
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 205 is matched in onActivityResult, which checks that the file really
			// exists before recognizing it.
			startActivityForResult(intent, 205);
			
			AnalyticsTracker.onEvent(UserAuthReviewOrSuccessActivity.this, "ScanForVIP");
			AnalyticsTracker.onEvent(UserAuthReviewOrSuccessActivity.this.getMainActivity(), "Me_Certification_Scaning_v1635","我_加V认证_点击拍摄名片" );
		}
	};
	
	private final View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}		
	};

	/**
	 * Reads the captured photo back from cameraUri. A read failure is only logged, so it ends up
	 * in the same "no image data" toast as an empty result.
	 */
	private void recognizeCard() {
		cardImageData = null;
		try {
			cardImageData = getActivityHelper().getImageBytes(cameraUri, true);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

		if (cardImageData != null && cardImageData.length > 0) {
			getActivityHelper().showLoadingDialog(R.string.text_orc_card_please_waiting);

			// Per the JsonCallback contract, onFinish forwards to onSuccess, so the loading dialog
			// is dismissed on the success path.
			getAppService().recognizeNameCard(1, cardImageData, new JsonCallback() {
				public void onSuccess(final JSONObject json, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					getActivityHelper().dismissLoadingDialog();
					
					// A missing "Result" or "card" falls back to an empty object, so every lookup
					// below gets its default rather than failing.
					JSONObject resultJson = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
					final JSONObject card = JSONUtils.getJSONObject(resultJson, "card", JSONUtils.EMPTY_JSONOBJECT);
					
					// The intent is built and started on the UI thread because the callback may
					// arrive on another thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String chineseName = JSONUtils.getString(card, "chineseName", "").trim();
								String company = JSONUtils.getString(card, "Company", "").trim();
								// Unlike the other fields, job has a null default and is not
								// trimmed. A card with no "Job" key sends extra_job as null while
								// the other extras are "".
								String job = JSONUtils.getString(card, "Job", null);
								String mobile = JSONUtils.getString(card, "MobilePhone", "").trim();
								String email = JSONUtils.getString(card, "EmailAddress", "").trim();
								
								Intent intent = new Intent(getMainActivity(), UserAuthOcrInfoActivity.class);
								intent.putExtra("extra_chineseName", chineseName);
								intent.putExtra("extra_company", company);
								intent.putExtra("extra_job", job);
								intent.putExtra("extra_mobile", mobile);
								intent.putExtra("extra_email", email);
								intent.putExtra("extra_cardData", cardImageData);	
								// Request 217 comes back to onActivityResult, which reloads the
								// profile only on RESULT_OK.
								startActivityForResult(intent, 217);
							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}
					});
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

	/**
	 * Called from both onCreate and onResume, so every step here must be safe to repeat: listeners
	 * are simply re-set.
	 */
	public void updateView() {
		int appId = App20Utils.getCurrentAppId();
		// App id 0 uses the bundled placeholder drawable; any other app id loads the configured
		// icon URL.
		if (appId == 0) {
			logoImage.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.snspanelrmt));
		}else {
			FrescoUtils.setImageUrl(logoImage, MultiAppConfigInfo.appIcon);
		}
		
		// Only states 1 and 3 change the title, state text and hints. Any other vAuthState keeps
		// whatever the layout or an earlier call showed.
		if (currentUser.vAuthState == 1) {
			getNavigationBarHelper().titleText.setText(R.string.text_v_auth_2);
			vAuthStateText.setText(getString(R.string.text_me_auth_info_review_1));
			hint1Text.setVisibility(View.VISIBLE);
			hint2Text.setVisibility(View.VISIBLE);
		} else if (currentUser.vAuthState == 3) {
			getNavigationBarHelper().titleText.setText(R.string.text_v_auth_2);
			vAuthStateText.setText(getString(R.string.text_me_auth_info_review_8));
			hint1Text.setVisibility(View.GONE);
			hint2Text.setVisibility(View.GONE);
		}
		getNavigationBarHelper().setup();
		getNavigationBarHelper().backButton.setOnClickListener(finishListener);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		pickPictureButton.setOnClickListener(takePhotoListener);
	}

	/**
	 * Fetches the verification profile and fills the name, company, job and phone fields. It runs
	 * at creation and again after the OCR edit screen returns OK.
	 */
	public void loadUserInfo() {
		JsonCallback callback = new JsonCallback() {
			public void onSuccess(JSONObject json, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				JSONObject resultJson = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);

				// The fields are written on the callback thread and only read inside the Runnable
				// posted below. Missing keys give 0 or "".
				userId = JSONUtils.getInt(resultJson, "id", 0);
				chineseName = JSONUtils.getString(resultJson, "chineseName", "");
				// If chineseName is empty or missing, "UName" is shown in its place.
				if(StringUtils.isEmpty(chineseName)) { // 中文名为空时显示用户名
					chineseName = JSONUtils.getString(resultJson, "UName", "");
				}
				job = JSONUtils.getString(resultJson, "job", "");
				company = JSONUtils.getString(resultJson, "company", "");
				mobilePhone = JSONUtils.getString(resultJson, "mobilePhone", "");
				picUrl = JSONUtils.getString(resultJson, "pic", "");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mNameCardImageLoader.displayImage(cardImageView, R.drawable.image_city_user_empty, userId, picUrl, 0, 0);

						nameText.setText(chineseName);
						companyText.setText(company);
						jobText.setText(job);
						phoneText.setText(mobilePhone);
					}
				});
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				onSuccess((JSONObject) result, responseInfo);
			}
		};

		getAppService().getUserAuthInfo(callback);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Overrides the base class's finish-animation hook.
	 */
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 205:
			if (resultCode == RESULT_OK) {
				// cameraFile is null if no capture was started in this process, and then a camera
				// result is silently ignored.
				if (cameraFile != null) {
					// 增加判断文件是否存在,此为防止NoSaved错误
					if (cameraFile.exists()) {
						recognizeCard();
					} else {
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case 217:
			if (resultCode == RESULT_OK) {
				// 信息修改成功则重新获取用户信息
				loadUserInfo();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and ViewUtils.inject comes after it.
		// That way the @ViewInject fields resolve against inflated views before updateView touches
		// them.
		super.setContentView(R.layout.me_auth_user_auth_review);
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		// currentUser must be set before updateView, which reads its vAuthState.
		currentUser = getCurrentUser();

		updateView();
		loadUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears any service callback before the view refreshes on each resume.
		getAppService().setCallback((ServiceCallback) null);

		updateView();
	}
}
