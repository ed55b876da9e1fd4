/*
 * Runs the first step of company verification: shows the card image passed in by the caller,
 * prefills company name, industry and email from the intent and the current user, and submits them
 * to the app service. The submit response decides the next screen: the email-check step (request
 * 509), a lookup of an existing application that may lead to the contacts list (request 218), or
 * an error dialog. onActivityResult closes this screen with RESULT_OK when either later step
 * returns RESULT_OK, so a finished flow unwinds back to the caller. The decoded card bitmap is
 * held in a field and recycled in onDestroy.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

/**
 * 公司认证--第一步
 */
@NBSInstrumented
public class CompanyValidateActivity extends AbstractBaseActivity {
	/**
	 * Sent unchanged to requestCompanyValidate; this screen never loads it, and the shown image
	 * comes from cardData instead.
	 */
	private String cardUrl;
	/**
	 * Raw image bytes from the intent; null or undecodable bytes make decodeCardBitmap return
	 * null, which hides the image view.
	 */
	private byte[] cardData;
	private String defaultEmail;
	
	private ImageView cardImageView;
	private Bitmap cardBitmap;
	
	private EditText companyNameInput;
	private Button industrySelectButton; // 行业
	/**
	 * Set only from a resolvable industry union code, either the user's saved one in onCreate or a
	 * request 212 result; it stays null otherwise and is sent as is.
	 */
	private String industryCode;// 行业标识
	private EditText emailInput;
	private Button nextButton;

	/**
	 * Read from the inputs on each submit and kept as fields because the success runnable passes
	 * email to the next screen after the request returns.
	 */
	private String companyName;// 公司名称
	private String email;// 邮箱

	/**  Decode card Bitmap */
	private Bitmap decodeCardBitmap() {
		// Decodes cardData and turns portrait images (height greater than width) by 270 degrees
		// about the centre so they lie landscape. It then scales the image to the display width,
		// keeping the aspect ratio.
		Bitmap originalBitmap = null;
		Bitmap scaledBitmap = null;
		try {
			// A null cardData throws here and, like any Exception or OutOfMemoryError below, is
			// swallowed so the method returns null.
			originalBitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(cardData, 0, cardData.length);
			if(originalBitmap != null && originalBitmap.getHeight() > originalBitmap.getWidth()) {
				int degrees = 270;
				Matrix matrix = new Matrix();
				try {
					matrix.setRotate(degrees, originalBitmap.getWidth() / 2, originalBitmap.getHeight()/2);
					scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
					// The rotated copy replaces the source, so the source is freed at once and
					// both are not held together.
					originalBitmap.recycle();
				} catch (Exception e) {
					System.out.print("创建图片失败！" + e);
					// If rotation fails, the unrotated image is used and still scaled below.
					scaledBitmap = originalBitmap;
				}
			}else{
				scaledBitmap = originalBitmap;
			}
			if(scaledBitmap != null) {
				// Example: a 2160x1200 bitmap on a 1080-pixel-wide screen gives ratio 0.5 and a
				// 1080x600 result; narrower images are scaled up the same way.
				float ratio = (float)this.getResources().getDisplayMetrics().widthPixels / scaledBitmap.getWidth(); 
				originalBitmap = Bitmap.createScaledBitmap(scaledBitmap,
						(int)(ratio * scaledBitmap.getWidth()), 
						(int)(ratio * scaledBitmap.getHeight()),
				true);
				// createScaledBitmap can return the same object when the size does not change;
				// recycling it then would free the bitmap being returned.
				if(originalBitmap != scaledBitmap) {
					scaledBitmap.recycle();
					scaledBitmap = originalBitmap;
				}
			}
		
			return scaledBitmap;
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Fires only on key release, so one back press logs the cancel event once; the event still
		// goes to the superclass, so back handling is unchanged.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			AnalyticsTracker.onEvent(this, "CertificationOCRCancel");
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 212 carries a picked industry union code under result_industryUnionCode; a code the
		// constant table cannot resolve leaves the current selection unchanged.
		if (requestCode == 212) {
			if (resultCode == RESULT_OK) {
				// retrieve the industry union code
				String selectedIUCode = data.getStringExtra("result_industryUnionCode");
				IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(selectedIUCode);
				if (iuCode != null) {
					industryCode = iuCode.iuCode;
					industrySelectButton.setText(iuCode.name);
				}
			}
		} else if (requestCode == 509) {
			// 509 is the email-check step started by the submit success path; its RESULT_OK means
			// the flow finished, so the result is passed on.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 218) {
			// 218 is the contacts list started for an application in state 2 and is handled the
			// same way as 509.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.company_request_validate);
		super.onCreate(savedInstanceState);

		// initial property's value
		Intent intent = getIntent();
		cardUrl = intent.getStringExtra("extra_cardUrl");
		cardData = intent.getByteArrayExtra("extra_cardData");
		defaultEmail = intent.getStringExtra("extra_email");

		// The first non-empty email wins: the intent extra, then the user's primary, second and
		// third addresses; if all are empty, the last value tried is shown.
		if (StringUtils.isEmpty(defaultEmail)) {
			defaultEmail = getCurrentUser().emailAddress;
		}
		if (StringUtils.isEmpty(defaultEmail)) {
			defaultEmail = getCurrentUser().email2nd;
		}
		if (StringUtils.isEmpty(defaultEmail)) {
			defaultEmail = getCurrentUser().email3rd;
		}

		cardImageView = (ImageView) findViewById(R.id.card_image);
		companyNameInput = (EditText) findViewById(R.id.input_company_name);
		industrySelectButton = (Button) findViewById(R.id.button_select_industry);
		emailInput = (EditText) findViewById(R.id.input_company_email);
		nextButton = (Button) findViewById(R.id.button_next);

		// Set name tips
		String name = getCurrentUser().company;

		companyNameInput.setText(name);
		
		// Set card image
		cardBitmap = decodeCardBitmap();
		// With no decodable card, the image view is removed from the layout instead of showing an
		// empty frame.
		if(cardBitmap != null) {
			cardImageView.setImageBitmap(cardBitmap);
		} else {
			cardImageView.setVisibility(View.GONE);
		}
		
		// Set industry tips
		IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
		// The user's saved industry preselects the button and industryCode; without a match the
		// button keeps its layout text and industryCode stays null.
		if (iuCode != null) {
			industryCode = iuCode.iuCode;
			industrySelectButton.setText(iuCode.name);
		}

		// Set email default value
		emailInput.setText(defaultEmail);

		industrySelectButton.setOnClickListener(getActivityHelper().industrySelectClickListener);
		nextButton.setOnClickListener(submitClickListener);
		// Initial NavigationBar
		getNavigationBarHelper().titleView.setText(R.string.text_company_validate);
		getNavigationBarHelper().initNavigationBar();
		
		// Set Cancel button
		getNavigationBarHelper().leftButton.setOnClickListener(cancelClickListener);
		// INVISIBLE hides the right button but keeps its space in the bar.
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// recycle card image
		if(cardBitmap != null && !cardBitmap.isRecycled()) {
			cardBitmap.recycle();
		}
	}

	final View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The fields are refreshed on every tap, so a retry sends the current input.
			companyName = companyNameInput.getText().toString().trim();
			email = emailInput.getText().toString().trim();
			// The company name is checked before the email, so only one dialog appears per tap;
			// nothing is sent until both checks pass.
			if (StringUtils.isEmpty(companyName)) {
				new AlertDialog.Builder(getMainActivity())
				.setMessage(R.string.error_must_enter_the_company_name)
				.setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS_LISTENER)
				.show();
			} else if (TextValidator.isEmail(email) == false) {
				new AlertDialog.Builder(getMainActivity())
				.setMessage(R.string.error_must_enter_the_correct_mailbox)
				.setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS_LISTENER)
				.show();
			} else {
				
					// The progress dialog shown here is dismissed in handleResponse before any
					// branch runs.
					getActivityHelper().showProgressDialog(R.string.text_sending);
					getAppService().requestCompanyValidate(email, companyName, industryCode, cardUrl, new JsonCallback() {
						// Shared by the messageCode 2 branch and by an existing application in
						// state 1: both open the email-check screen with the email just submitted
						// and expect result 509.
						final Runnable successRunnable = new Runnable() {
							
							@Override
							public void run() {
								// go to the email validate tips
								Intent intent = new Intent(getMainActivity(), CompanyValidateEmailActivity.class);
								intent.putExtra("extra_email", email);
								startActivityForResult(intent, 509);
								AnalyticsTracker.onEvent(CompanyValidateActivity.this, "CertifiedMail");
							}
						};
						// Defaults to -1, which stays when Result or messageCode is missing and
						// falls to the error branch; it is kept as a field so the posted runnable
						// below reads the final value.
						int messageCode = -1;

						public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseContext) throws Exception {
							JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
							messageCode = JSONUtils.getInt(result, "messageCode", messageCode);
							getActivityHelper().dismissProgressDialog();
							// 2 means accepted; 1100005 and 1100003 lead to fetching the existing
							// application's state instead of reporting an error.
							if (messageCode == 2) {
								mHandler.post(successRunnable);
							} else if (messageCode == 1100005 || messageCode == 1100003) {
								// 查询已有的认证申请状态
								getAppService().getCompanyValidateApplyInfo(new JsonCallback() {
									
									public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseContext) throws Exception {
										JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
										final JSONObject data = JSONUtils.getJSONObject(result, "applyInfo", JSONUtils.EMPTY_JSONOBJECT);
										// An empty applyInfo ends the flow silently; verified
										// values other than 0 to 3, including the -1 default, do
										// nothing.
										if (JSONUtils.isNotEmpty(data)) {
											final int applyId = JSONUtils.getInt(data, "id", -1);
											int verified = JSONUtils.getInt(data, "verified", -1);
											// Skipped if the activity is closing, so no dialog or
											// activity start is posted for a finishing screen.
											if (!isFinishing()) {
												switch (verified) {
												case 0:
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															// State 0: the application is still pending, shown
															// with the text registered for code 1100005; the
															// dialog ignores outside taps.
															new AlertDialog.Builder(getMainActivity())
															.setMessage(ErrorCode.getMessage(1100005))
															.setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS_LISTENER)
															.show().setCanceledOnTouchOutside(false);
														}
													});
													break;
												case 2:
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															// State 2: opens the contacts list for this
															// application id; its RESULT_OK closes this screen
															// through request 218.
															Intent intent = new Intent(getMainActivity(), CompanyLocalContactsListActivity.class);
															intent.putExtra("extra_applyId", applyId);
															startActivityForResult(intent, 218);
														}
													});
													break;
												case 1:
													mHandler.post(successRunnable);
													break;
												case 3:
													// 认证已完成
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															// State 3: already verified; confirming returns
															// RESULT_OK and closes this screen.
															new AlertDialog.Builder(getMainActivity())
															.setMessage(R.string.text_company_validate_completed_and_thanks)
															.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	setResult(RESULT_OK);
																	finish();
																}
															}).show().setCanceledOnTouchOutside(false);
														}
													});
													break;
												}
											}
											
										}
									}
									
									@Override
									public void onFinish(Object result, ServiceCallback.ResponseInfo responseContext) throws Exception {
										handleResponse((JSONObject) result, responseContext);
									}
								});
							} else {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Codes without a registered message show nothing, so the
										// user only sees the progress dialog disappear.
										String message = ErrorCode.getMessage(messageCode);
										if (!isFinishing() && StringUtils.isNotEmpty(message)) {
											new AlertDialog.Builder(getMainActivity())
											.setMessage(message)
											.setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS_LISTENER)
											.show();
										}
									}
								});
							}
						}

						@Override
						public void onError(Exception e) {
							// Failures skip handleResponse and go to the shared helper.
							getActivityHelper().handleException(e);
						}

						@Override
						public void onFinish(Object result, ServiceCallback.ResponseInfo responseContext) throws Exception {
							// Delegates to handleResponse, casting the result to JSONObject.
							handleResponse((JSONObject) result, responseContext);
						}

					});
				}
			NBSEventTraceEngine.onClickEventExit();
			}
	};
	
	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Cancel logs the same event as the back key, then closes without setting a result, so
			// the caller sees no success.
			AnalyticsTracker.onEvent(CompanyValidateActivity.this, "CertificationOCRCancel");
			// close current page
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
}
