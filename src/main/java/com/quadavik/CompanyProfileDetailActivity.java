/*
 * Shows one company's profile and up to five member avatars. When the signed-in user belongs to
 * that company, it also lets them edit the profile, replace the logo and leave the company.
 * onCreate binds the views, blanks them, sets up the navigation bar according to edit permission
 * and calls loadCompanyProfile. That call's callback fills companyProfile and then requests
 * members, and refreshRunnable redraws the screen from these fields after each response. Edits
 * stay in companyProfile and mLogoData until Save validates them, uploads the logo if one was
 * picked, then posts the profile. Logo picking runs camera or gallery, then the crop activity,
 * then onPickedBitmap, linked by request codes and the static photoFile and photoUri.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.CacheFileNames;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.pojos.CompanyProfile;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司信息详情页面，本公司成员可编辑公司资料
 */
public class CompanyProfileDetailActivity extends AbstractBaseActivity {

	/**
	 * Shows the company logo. refreshRunnable makes it clickable to pick a new one only when
	 * canEdit is true.
	 */
	private ImageView companyLogoView;

	private TextView companyTitleText;
	private ImageView pickIcon;
	private TextView industryText;
	private EditText companyNameInput;
	private Button industryButton;
	private EditText profileInput;
	private Button sizeButton;
	private Button natureButton;
	private EditText placeInput;
	private EditText phoneInput;
	private EditText homepageInput;

	private ViewGroup nameLayout;
	private ViewGroup industryLayout;
	private ViewGroup profileLayout;
	private ViewGroup sizeLayout;
	private ViewGroup natureLayout;

	private ViewGroup placeLayout;
	private ViewGroup phoneLayout;
	private ViewGroup homepageLayout;

	private ImageView telActionView;
	private ImageView homepageActionView;

	private TextView memberCountText;
	private TextView memberCountTipsText;
	private ViewGroup memberLayout;
	private ViewGroup iconsLayout;
	private SimpleDraweeView userIcon0;
	private SimpleDraweeView userIcon1;
	private SimpleDraweeView userIcon2;
	private SimpleDraweeView userIcon3;
	private SimpleDraweeView userIcon4;

	private ImageView vipBadge0;
	private ImageView vipBadge1;
	private ImageView vipBadge2;
	private ImageView vipBadge3;
	private ImageView vipBadge4;

	private ViewGroup userIconLayout0;
	private ViewGroup userIconLayout1;
	private ViewGroup userIconLayout2;
	private ViewGroup userIconLayout3;
	private ViewGroup userIconLayout4;

	private Button exitButton;

	/**
	 * True when the current user's companyId equals companyId. onCreate sets it first for the
	 * navigation bar, and loadCompanyProfile sets it again after companyId may have been replaced
	 * by the loaded profile id. refreshRunnable uses it to choose between edit and read-only
	 * layouts.
	 */
	private boolean canEdit = false;
	/**
	 * Comes from the "extra_companyId" intent extra and defaults to -1. onCreate finishes at once
	 * unless it is above 0, and the member list click is ignored unless it is above 0.
	 */
	private int companyId;
	/**
	 * Total members reported by the profile response. It drives the member count text and the page
	 * size of the member request.
	 */
	private int memberCount;
	/**
	 * Null until the profile response arrives. The pickers, onActivityResult and Save write into
	 * this same object, so it holds the pending edits.
	 */
	private CompanyProfile companyProfile;

	/**
	 * Member slots 0 to 4 hold the first five entries of the member response in order. The value
	 * -1 marks an empty slot, and refreshRunnable hides any slot whose uid is -1. When slot 0 is
	 * -1, the whole icon row is hidden.
	 */
	private long memberUid0 = -1;
	private long memberUid1 = -1;
	private long memberUid2 = -1;
	private long memberUid3 = -1;
	private long memberUid4 = -1;

	/**
	 * Trimmed avatar strings from the member response, passed together with the matching uid to
	 * AvatarUrls to build the image address.
	 */
	private String avatarUrl0;
	private String avatarUrl1;
	private String avatarUrl2;
	private String avatarUrl3;
	private String avatarUrl4;

	/**
	 * Per-slot vAuth values. Only a value of 1 shows the matching badge; any other value makes the
	 * badge INVISIBLE, which keeps its space in the layout.
	 */
	private int memberAuth0 = 0;
	private int memberAuth1 = -1;
	private int memberAuth2 = -1;
	private int memberAuth3 = -1;
	private int memberAuth4 = -1;

	/**
	 * Attached to memberLayout in onCreate. It opens CompanyMemberListActivity for this company,
	 * passing the id under the same extra key this screen reads.
	 */
	private final View.OnClickListener memberListClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View paramView) {
			NBSEventTraceEngine.onClickEventEnter(paramView, this);
			if (companyId > 0) {
				Intent intent = new Intent(getMainActivity(), CompanyMemberListActivity.class);
				intent.putExtra("extra_companyId", companyId);
				startActivity(intent);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Wired to the left navigation button only in edit mode. After confirmation it finishes
	 * without saving, so everything typed or picked is dropped.
	 */
	private final View.OnClickListener undoEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			new AlertDialog.Builder(getMainActivity()).setMessage(R.string.confrim_undo_save_current_edit)
			.setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelClickListener)
			.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Save button handler for edit mode. onClick validates the inputs and builds companyJson, then
	 * either uploadLogo or saveCompany runs. Because uploadLogo chains into saveCompany from its
	 * callback, companyJson must be assigned before either call and must not be rebuilt while a
	 * save is in flight.
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {

		JSONObject companyJson;

		// Posts companyJson. The progress dialog shown in onClick is dismissed here for both
		// outcomes. A messageCode of 2 takes the success path. A missing code stays -1 and falls
		// to the error branch, which shows a dialog only when ErrorCode has a non-empty message
		// and the screen is not finishing.
		void saveCompany() {
			getAppService().updateCompanyProfile(companyJson, new JsonCallback() {
				int messageCode = -1;

				public void handleResult(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
					messageCode = JSONUtils.getInt(resultObject, "messageCode", messageCode);
					getActivityHelper().dismissProgressDialog();
					if (messageCode == 2) {
						// UI work and finish() go through runOnUiThread so they run on the main
						// thread whatever thread delivers the callback. Copying the title into the
						// current user keeps the user's company name in step with the saved
						// profile.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								getCurrentUser().company = companyProfile.title;
								Toast.makeText(getMainActivity(), R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String message = ErrorCode.getMessage(messageCode);
								if (!isFinishing() && StringUtils.isNotEmpty(message)) {
									new AlertDialog.Builder(getMainActivity()).setMessage(message)
									.setPositiveButton(R.string.text_ok, DialogClickListeners.okClickListener)
									.show();
								}
							}
						});
					}
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleException(error);
				}

				@Override
				public void onFinish(Object jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) jsonData, responseInfo);
				}
			});
		}

		// Uploads the JPEG bytes in mLogoData for companyId. After any result reaches
		// handleResult, it calls saveCompany, so the profile is saved even when the logo upload
		// reports an error. The progress dialog stays up until saveCompany's callback dismisses
		// it.
		void uploadLogo() {
			getAppService().uploadCompanyLogo(companyId, mLogoData, new JsonCallback() {

				int messageCode = -1;
				// Posted to the UI thread after handleResult stores messageCode. On 2, it writes
				// the uploaded bytes into the cache file named for this company, clears the logo
				// loader cache and redisplays the logo so the new image shows. Otherwise it shows
				// ErrorCode's message, or the generic failure string when that message is empty.
				Runnable resultRunnable = new Runnable() {
					public void run() {
						if (!isFinishing()) {
							if (messageCode == 2) {
								{// 更新信息点头像
									String fileName = CacheFileNames.getCompanyLogoFileName(companyId);
									getAppService().putCache(fileName, mLogoData);
								}

								// App内刷新信息点头像
								mCompanyLogoImageLoader.clearCache();
								mCompanyLogoImageLoader.displayLogo(companyLogoView, R.drawable.gsqz_com_prologo, companyId);
							} else {
								String errorMessage = ErrorCode.getMessage(messageCode);
								if (StringUtils.isEmpty(errorMessage)) {
									errorMessage = getString(R.string.text_update_company_icon_failure);
								}
								Toast.makeText(getMainActivity(), errorMessage, Toast.LENGTH_SHORT).show();
							}
						}
					};
				};

				public void handleResult(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
					messageCode = JSONUtils.getInt(resultObject, "messageCode", messageCode);
					runOnUiThread(resultRunnable);

					// 服务端返回信息点图标的上传结果后，接着保存信息点
					saveCompany();
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleException(error);
				}

				@Override
				public void onFinish(Object jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) jsonData, responseInfo);
				}
			});
		}

		// Copies the trimmed text inputs into companyProfile; size, nature and industry were
		// already stored by their pickers. The checks run in order: empty title, empty industry,
		// then a title flagged by TextValidator.containsLongNumber. Each failure shows a dialog
		// and sends nothing. For example, a title of "   " trims to "" and stops at the first
		// check. Any exception is logged and swallowed, so a failed click shows nothing.
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			try {
				if (companyProfile != null) {
					companyProfile.title = companyNameInput.getText().toString().trim();
					companyProfile.profile = profileInput.getText().toString().trim();
					companyProfile.companyPlace = placeInput.getText().toString().trim();
					companyProfile.phoneNumber = phoneInput.getText().toString().trim();
					companyProfile.homepage = homepageInput.getText().toString().trim();

					if (StringUtils.isEmpty(companyProfile.title)) {
						new AlertDialog.Builder(getMainActivity()).setMessage(
								getString(R.string.text_input_n_can_not_be_empty,
										getString(R.string.text_company_name))).setPositiveButton(R.string.text_ok,
								DialogClickListeners.okClickListener).show();
					} else if (StringUtils.isEmpty(companyProfile.industry)) {
						new AlertDialog.Builder(getMainActivity()).setMessage(
								getString(R.string.text_input_n_can_not_be_empty,
										getString(R.string.text_company_industry))).setPositiveButton(R.string.text_ok,
								DialogClickListeners.okClickListener).show();
					} else if (TextValidator.containsLongNumber(companyProfile.title)) {
						// 公司名称未通过输入校验
						new AlertDialog.Builder(getMainActivity()).setMessage(
								R.string.error_company_input_validate_please_try_again).setPositiveButton(
								R.string.text_ok, DialogClickListeners.okClickListener).show();
					} else {
						// The body carries nine fields, including the id, so the server knows
						// which company to update.
						companyJson = new JSONObject();
						companyJson.put("id", companyProfile.id);
						companyJson.put("title", companyProfile.title);
						companyJson.put("industry", companyProfile.industry);
						companyJson.put("companySize", companyProfile.companySize);
						companyJson.put("companyPlace", companyProfile.companyPlace);
						companyJson.put("profile", companyProfile.profile);
						companyJson.put("homepage", companyProfile.homepage);
						companyJson.put("phoneNumber", companyProfile.phoneNumber);
						companyJson.put("nature", companyProfile.nature);

						// Dismissed by saveCompany's callback, whichever path is taken below.
						getActivityHelper().showProgressDialog(R.string.text_saving);

						// mLogoData is non-null only after a crop produced a bitmap in this
						// screen. In that case the logo goes first and the profile save is chained
						// after it.
						if (mLogoData != null) {
							uploadLogo();
						} else {
							saveCompany();
						}

					}
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Size picker, attached only in edit mode. The option array is loaded on the first click and
	 * kept in the field. The tapped index reads from that same array, so which=2 stores the third
	 * entry as companySize and shows it on the button.
	 */
	private final View.OnClickListener sizePickClickListener = new View.OnClickListener() {
		String[] sizeOptions;

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (sizeOptions == null) {
				sizeOptions = getResources().getStringArray(R.array.company_profile_size);
			}

			new AlertDialog.Builder(getMainActivity()).setItems(sizeOptions, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					companyProfile.companySize = sizeOptions[which];
					sizeButton.setText(companyProfile.companySize);
				}
			}).show();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Nature picker, built the same way as the size picker: the array is loaded once and the
	 * tapped entry is stored in companyProfile.nature and shown on the button.
	 */
	private final View.OnClickListener naturePickClickListener = new View.OnClickListener() {
		String[] natureOptions;

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (natureOptions == null) {
				natureOptions = getResources().getStringArray(R.array.company_profile_nature);
			}

			new AlertDialog.Builder(getMainActivity()).setItems(natureOptions, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					companyProfile.nature = natureOptions[which];
					natureButton.setText(companyProfile.nature);
				}
			}).show();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * JPEG bytes (quality 90) of the latest cropped logo, set by onPickedBitmap. Null means the
	 * logo was not changed, and Save skips the upload.
	 */
	private byte[] mLogoData;
	/**
	 * Static, so shared by all instances of this activity. takePhoto sets it to the camera target
	 * file, and startCrop may replace it with the crop output file. onActivityResult and
	 * onPickedBitmap read whichever value was set last.
	 */
	private static Uri photoUri;
	private static File photoFile;
	/**
	 * Logo tap handler in edit mode. It offers the take_picture_choose items: index 0 opens the
	 * camera, index 1 opens the gallery, and any other index does nothing.
	 */
	final View.OnClickListener avatarPickClickListener = new View.OnClickListener() {

		void takePhoto() {
			// A timestamped name in the app cache dir, for example take_<millis>.jpg, gives each
			// capture its own file. The camera writes the full image there through EXTRA_OUTPUT,
			// and result 200 checks that the file exists before cropping.
			photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			photoUri = Uri.fromFile(photoFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 200);
		}

		// Gallery pick with request code 202. onActivityResult passes the returned content URI
		// from data.getData() to startCrop.
		void pickFromGallery() {
			Intent intent = new Intent(Intent.ACTION_PICK);
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			getActivityHelper();
			intent.setDataAndType(uri, "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 202);
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			new AlertDialog.Builder(getMainActivity()).setItems(R.array.take_picture_choose, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						takePhoto();
						break;
					case 1:
						pickFromGallery();
						break;
					}
				}
			}).show();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Launches the crop activity for a square (1:1) JPEG scaled to 600x600 pixels, with result
	 * code CROP_PICTURE_RESULT. It uses one of two return modes, chosen by device brand and SDK
	 * level, and onPickedBitmap handles both.
	 */
	public void startCrop(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		getActivityHelper();
		intent.setDataAndType(uri, "image/*");

		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);

		// 输出格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// return-data为true时，会直接返回bitmap数据
		if ("samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION_CODES.HONEYCOMB_MR2 == Build.VERSION.SDK_INT) {
			intent.putExtra("return-data", true);
		} else {
			// return-data为false时，裁剪完返回的数据由output指定
			intent.putExtra("return-data", false);
			// Every other device gets a new timestamped output file, so the crop writes to a
			// different file than the capture it read. onPickedBitmap then loads it through
			// photoUri.
			photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			photoUri = Uri.fromFile(photoFile);
			// Logs the source URI and the crop output URI.
			LogUtils.println("\u88c1\u526a\u56fe\u7247 " + uri.toString() + " \u5230 " + photoUri.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, CROP_PICTURE_RESULT);

	}

	/**
	 * Looks first for an inline bitmap in the "data" extra, then falls back to loading photoUri
	 * through MediaStore. An exception is logged and an OutOfMemoryError is swallowed; either
	 * leaves the bitmap null, which only shows a toast and keeps mLogoData as before.
	 */
	private void onPickedBitmap(Intent data) {
		Bitmap bitmap = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// 根据属性获取 bitmap
		if (data != null) {
			Bundle extra = data.getExtras();
			if (extra != null) {
				bitmap = (Bitmap) extra.getParcelable("data");
			}
		}

		// 根据媒体uri获取 bitmap
		if (bitmap == null) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} catch (OutOfMemoryError oom) {
			}
		}

		if (bitmap != null) {
			// The compressed bytes, not the bitmap, are what uploadLogo sends and what later goes
			// into the cache.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

			mLogoData = byteArrayOutputStream.toByteArray();

			companyLogoView.setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The other request codes are written as literals (200 camera, 202 gallery, 212 industry), so
	 * any new code must not repeat one of them.
	 */
	private static final int CROP_PICTURE_RESULT = 201;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 212) {
			// 选择行业
			if (resultCode == RESULT_OK) {
				// The returned union code is mapped to an IndustryUniteCode. An unknown code gives
				// null and leaves the profile and labels unchanged.
				IndustryUniteCode industryCode = UserIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));

				if (industryCode != null) {
					companyProfile.industry = industryCode.iuCode;
					industryText.setText(getString(R.string.text_company_industry_pre) + industryCode.name);
					industryButton.setText(industryCode.name);
				}
			}
		} else if (requestCode == 200) {
			// 拍照
			if (resultCode == RESULT_OK && photoFile != null) {
				if (photoFile.exists()) {
					startCrop(photoUri);
				} else {
					Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 202) {
			// 从相册选择
			if (resultCode == RESULT_OK) {
				startCrop(data.getData());
			}
		} else if (requestCode == CROP_PICTURE_RESULT) {
			if (resultCode == RESULT_OK) {
				onPickedBitmap(data);
			}
		}
	}

	/**
	 * Redraws the whole screen from companyProfile, canEdit, memberCount and the member slot
	 * fields. It must run on the UI thread and after companyProfile is set. It runs once after the
	 * profile response and again after a non-empty member response.
	 */
	final Runnable refreshRunnable = new Runnable() {
		public void run() {
			companyTitleText.setText(companyProfile.title);

			IndustryUniteCode industryCode = UserIndustryConstant.getIndustryUniteCode(companyProfile.industry);

			String industryName = "";
			if (industryCode != null) {
				industryName = industryCode.name;
			}

			industryText.setText(getString(R.string.text_company_industry_pre) + industryName);
			companyNameInput.setText(companyProfile.title);
			industryButton.setText(industryName);
			profileInput.setText(companyProfile.profile);
			sizeButton.setText(companyProfile.companySize);
			natureButton.setText(companyProfile.nature);
			placeInput.setText(companyProfile.companyPlace);
			phoneInput.setText(companyProfile.phoneNumber);
			homepageInput.setText(companyProfile.homepage);
			
			telActionView.setTag(R.id.tag_tel, companyProfile.phoneNumber);
			telActionView.setOnClickListener(getActivityHelper().callPhoneClickListener);
			homepageActionView.setTag(R.id.tag_link, companyProfile.homepage);
			homepageActionView.setOnClickListener(getActivityHelper().openLinkClickListener);

			// Edit mode enables every input, wires the pickers and shows all rows, including empty
			// ones, so each field can be filled. The quick call and link icons are hidden.
			if (canEdit) {
				pickIcon.setVisibility(View.VISIBLE);
				companyLogoView.setOnClickListener(avatarPickClickListener);

				companyNameInput.setEnabled(true);
				industryButton.setEnabled(true);
				profileInput.setEnabled(true);
				sizeButton.setEnabled(true);
				natureButton.setEnabled(true);
				placeInput.setEnabled(true);
				phoneInput.setEnabled(true);
				homepageInput.setEnabled(true);

				industryButton.setOnClickListener(getActivityHelper().selectIndustryClickListener);
				sizeButton.setOnClickListener(sizePickClickListener);
				natureButton.setOnClickListener(naturePickClickListener);

				nameLayout.setVisibility(View.VISIBLE);
				industryLayout.setVisibility(View.VISIBLE);
				
				profileLayout.setVisibility(View.VISIBLE);
				sizeLayout.setVisibility(View.VISIBLE);
				natureLayout.setVisibility(View.VISIBLE);
				placeLayout.setVisibility(View.VISIBLE);
				phoneLayout.setVisibility(View.VISIBLE);
				homepageLayout.setVisibility(View.VISIBLE);

				// 隐藏快捷拨打电话和快捷打开主页地址
				telActionView.setVisibility(View.INVISIBLE);
				homepageActionView.setVisibility(View.INVISIBLE);
			} else {
				pickIcon.setVisibility(View.INVISIBLE);
				companyLogoView.setOnClickListener(null);

				companyNameInput.setEnabled(false);
				industryButton.setEnabled(false);
				profileInput.setEnabled(false);
				sizeButton.setEnabled(false);
				natureButton.setEnabled(false);
				placeInput.setEnabled(false);
				phoneInput.setEnabled(false);
				homepageInput.setEnabled(false);

				// 隐藏一些可编辑项目，空的项目也不显示
				nameLayout.setVisibility(View.GONE);
				industryLayout.setVisibility(View.GONE);

				profileLayout.setVisibility(StringUtils.isEmpty(companyProfile.profile) ? View.GONE : View.VISIBLE);
				sizeLayout.setVisibility(StringUtils.isEmpty(companyProfile.companySize) ? View.GONE : View.VISIBLE);
				natureLayout.setVisibility(StringUtils.isEmpty(companyProfile.nature) ? View.GONE : View.VISIBLE);
				placeLayout.setVisibility(StringUtils.isEmpty(companyProfile.companyPlace) ? View.GONE : View.VISIBLE);
				phoneLayout.setVisibility(StringUtils.isEmpty(companyProfile.phoneNumber) ? View.GONE : View.VISIBLE);
				homepageLayout.setVisibility(StringUtils.isEmpty(companyProfile.homepage) ? View.GONE : View.VISIBLE);
				
				// 显示快捷拨打电话和快捷打开主页地址
				telActionView.setVisibility(View.VISIBLE);
				homepageActionView.setVisibility(View.VISIBLE);
			}

			// Registered again on every refresh. It copies the name input into the header on both
			// focus gain and focus loss, so the title shows unsaved edits.
			companyNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					companyTitleText.setText(companyNameInput.getText().toString());
				}
			});
			memberCountText.setText(getString(R.string.text_company_member_count, memberCount));

			if (memberCount > 0) {
				memberCountText.setVisibility(View.VISIBLE);
			} else {
				memberCountText.setVisibility(View.GONE);
			}

			// While memberCount is above 0 but no member has loaded yet (slot 0 is -1), the
			// loading tips and the tappable memberLayout are shown. This is the only place
			// memberLayout leaves the INVISIBLE state set in onCreate.
			if (memberCount > 0 && memberUid0 == -1) {
				memberLayout.setVisibility(View.VISIBLE);
				memberCountTipsText.setVisibility(View.VISIBLE);
			} else {
				memberCountTipsText.setVisibility(View.GONE);
			}
			if (memberUid0 == -1) {
				iconsLayout.setVisibility(View.GONE);
			} else {
				iconsLayout.setVisibility(View.VISIBLE);

				if (memberUid0 != -1) {
					userIconLayout0.setVisibility(View.VISIBLE);
					FrescoUtils.setImageUrl(userIcon0, AvatarUrls.getAvatarUrl(memberUid0, avatarUrl0));
					userIcon0.setTag(R.id.tag_user_uid, memberUid0);
					userIcon0.setOnClickListener(getActivityHelper().userProfileClickListener);
					vipBadge0.setVisibility((memberAuth0 == 1) ? View.VISIBLE : View.INVISIBLE);
				} else {
					userIconLayout0.setVisibility(View.GONE);
				}

				if (memberUid1 != -1) {
					userIconLayout1.setVisibility(View.VISIBLE);
					FrescoUtils.setImageUrl(userIcon1, AvatarUrls.getAvatarUrl(memberUid1, avatarUrl1));
					userIcon1.setTag(R.id.tag_user_uid, memberUid1);
					userIcon1.setOnClickListener(getActivityHelper().userProfileClickListener);
					vipBadge1.setVisibility((memberAuth1 == 1) ? View.VISIBLE : View.INVISIBLE);
				} else {
					userIconLayout1.setVisibility(View.GONE);
				}

				if (memberUid2 != -1) {
					userIconLayout2.setVisibility(View.VISIBLE);
					FrescoUtils.setImageUrl(userIcon2, AvatarUrls.getAvatarUrl(memberUid2, avatarUrl2));
					userIcon2.setTag(R.id.tag_user_uid, memberUid2);
					userIcon2.setOnClickListener(getActivityHelper().userProfileClickListener);
					vipBadge2.setVisibility((memberAuth2 == 1) ? View.VISIBLE : View.INVISIBLE);
				} else {
					userIconLayout2.setVisibility(View.GONE);
				}

				if (memberUid3 != -1) {
					userIconLayout3.setVisibility(View.VISIBLE);
					FrescoUtils.setImageUrl(userIcon3, AvatarUrls.getAvatarUrl(memberUid3, avatarUrl3));
					userIcon3.setTag(R.id.tag_user_uid, memberUid3);
					userIcon3.setOnClickListener(getActivityHelper().userProfileClickListener);
					vipBadge3.setVisibility((memberAuth3 == 1) ? View.VISIBLE : View.INVISIBLE);
				} else {
					userIconLayout3.setVisibility(View.GONE);
				}

				if (memberUid4 != -1) {
					userIconLayout4.setVisibility(View.VISIBLE);
					FrescoUtils.setImageUrl(userIcon4, AvatarUrls.getAvatarUrl(memberUid4, avatarUrl4));
					userIcon4.setTag(R.id.tag_user_uid, memberUid4);
					userIcon4.setOnClickListener(getActivityHelper().userProfileClickListener);
					vipBadge4.setVisibility((memberAuth4 == 1) ? View.VISIBLE : View.INVISIBLE);
				} else {
					userIconLayout4.setVisibility(View.GONE);
				}

				// The exit button is shown only for members of this company, and only once at
				// least one member slot has loaded.
				exitButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
			}
		};
	};

	/**
	 * Shows a progress dialog and fetches the profile. The callback may replace companyId with the
	 * profile's id, recomputes canEdit, dismisses the dialog and refreshes. Then it requests page
	 * 1 of members with size max(memberCount, 5): a count of 3 asks for 5, and a count of 12 asks
	 * for 12. Only the first five entries are read.
	 */
	void loadCompanyProfile(final boolean flag) {
		getActivityHelper().showProgressDialog(R.string.text_loading);
		getAppService().getCompanyProfile(companyId, new JsonCallback() {

			public void handleResult(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				final JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject profileObject = JSONUtils.getJSONObject(resultObject, "profile", JSONUtils.EMPTY_JSONOBJECT);
				memberCount = JSONUtils.getInt(resultObject, "memberCount", 0);
				companyProfile = new CompanyProfile(profileObject);

				if (companyProfile != null && companyProfile.id != -1) {
					companyId = companyProfile.id;
				}

				canEdit = (getCurrentUser().companyId == companyId);

				getActivityHelper().dismissProgressDialog();
				runOnUiThread(refreshRunnable);
				// 加载最多前 5 位成员的头像
				getAppService().getCompanyMembers(companyId, 1, Math.max(memberCount, 5), new JsonCallback() {

					public void handleResult(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {

						JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
						JSONArray membersObjects = JSONUtils.getJSONArray(resultObject, "members", JSONUtils.EMPTY_JSONARRAY);

						// Resetting every slot to -1 before parsing means a shorter list leaves
						// the later slots empty. For example, two members fill slots 0 and 1, and
						// slots 2 to 4 are hidden.
						memberUid0 = memberUid1 = memberUid2 = memberUid3 = memberUid4 = -1;
						int memberObjectsNum = membersObjects.length();
						if (memberObjectsNum > 0) {
							JSONObject memberObject = membersObjects.getJSONObject(0);
							// A member without UID gets -1, which the slot logic treats as empty.
							memberUid0 = JSONUtils.getLong(memberObject, "UID", -1);
							avatarUrl0 = JSONUtils.getString(memberObject, "avatar", "").trim();
							memberAuth0 = JSONUtils.getInt(memberObject, "vAuth", 0);
						}

						if (memberObjectsNum > 1) {
							JSONObject memberObject = membersObjects.getJSONObject(1);
							memberUid1 = JSONUtils.getLong(memberObject, "UID", -1);
							avatarUrl1 = JSONUtils.getString(memberObject, "avatar", "").trim();
							memberAuth1 = JSONUtils.getInt(memberObject, "vAuth", 0);
						}

						if (memberObjectsNum > 2) {
							JSONObject memberObject = membersObjects.getJSONObject(2);
							memberUid2 = JSONUtils.getLong(memberObject, "UID", -1);
							avatarUrl2 = JSONUtils.getString(memberObject, "avatar", "").trim();
							memberAuth2 = JSONUtils.getInt(memberObject, "vAuth", 0);
						}

						if (memberObjectsNum > 3) {
							JSONObject memberObject = membersObjects.getJSONObject(3);
							memberUid3 = JSONUtils.getLong(memberObject, "UID", -1);
							avatarUrl3 = JSONUtils.getString(memberObject, "avatar", "").trim();
							memberAuth3 = JSONUtils.getInt(memberObject, "vAuth", 0);
						}

						if (memberObjectsNum > 4) {
							JSONObject memberObject = membersObjects.getJSONObject(4);
							memberUid4 = JSONUtils.getLong(memberObject, "UID", -1);
							avatarUrl4 = JSONUtils.getString(memberObject, "avatar", "").trim();
							memberAuth4 = JSONUtils.getInt(memberObject, "vAuth", 0);
						}

						// An empty member list does not trigger a refresh, so the loading tips
						// from the first refresh stay on screen.
						if (memberObjectsNum > 0) {
							runOnUiThread(refreshRunnable);
						}
					};

					@Override
					public void onFinish(Object jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						handleResult((JSONObject) jsonData, responseInfo);
					}
				});
			}

			@Override
			public void onError(Exception error) {
				getActivityHelper().handleException(error);
			}

			@Override
			public void onFinish(Object jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResult((JSONObject) jsonData, responseInfo);
			}
		});
	}

	/**
	 * Exit button handler. It asks the service to remove the current user from their company. On
	 * messageCode 2 it sets the user's companyId to 0, saves the user, and finishes with RESULT_OK
	 * through mHandler unless the screen is already finishing. Other codes go to
	 * handleMessageCode.
	 */
	private final View.OnClickListener exitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			getActivityHelper().showProgressDialog(R.string.text_exiting);
			getAppService().exitCompany(new JsonCallback() {
				public void handleResult(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);

					getActivityHelper().dismissProgressDialog();
					if (messageCode == 2) {
						// With companyId at 0, canEdit works out false for any company id above 0
						// from now on.
						getCurrentUser().companyId = 0;
						getCurrentUser().save();

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (!isFinishing()) {
									setResult(RESULT_OK);
									finish();
								}
							}
						});
					} else {
						getActivityHelper().handleMessageCode(messageCode);
					}
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleException(error);
				}

				@Override
				public void onFinish(Object jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) jsonData, responseInfo);
				}
			});
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * If the id is not above 0, the activity finishes without binding any views. Otherwise it
	 * binds and blanks the views, sets up the navigation bar according to canEdit and starts
	 * loadCompanyProfile.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.company_profile);
		super.onCreate(savedInstanceState);

		companyId = getIntent().getIntExtra("extra_companyId", -1);
		// This first value decides which navigation buttons are set up below. loadCompanyProfile
		// recomputes it after loading, but the navigation bar is not rebuilt.
		canEdit = (getCurrentUser().companyId == companyId);

		if (companyId > 0) {
			companyLogoView = (ImageView) findViewById(R.id.company_icon);

			companyTitleText = (TextView) findViewById(R.id.text_company);
			pickIcon = (ImageView) findViewById(R.id.ic_action_pick);
			industryText = (TextView) findViewById(R.id.text_company_industry);
			companyNameInput = (EditText) findViewById(R.id.text_company_inputname);
			industryButton = (Button) findViewById(R.id.button_company_industry);

			profileInput = (EditText) findViewById(R.id.text_company_profile);
			sizeButton = (Button) findViewById(R.id.text_company_size);
			natureButton = (Button) findViewById(R.id.text_company_nature);
			placeInput = (EditText) findViewById(R.id.text_company_place);
			phoneInput = (EditText) findViewById(R.id.text_company_phone);
			homepageInput = (EditText) findViewById(R.id.text_company_homepage);

			nameLayout = (ViewGroup) findViewById(R.id.company_name_layout);
			industryLayout = (ViewGroup) findViewById(R.id.company_industry_layout);
			profileLayout = (ViewGroup) findViewById(R.id.company_profile_layout);
			sizeLayout = (ViewGroup) findViewById(R.id.company_size_layout);
			natureLayout = (ViewGroup) findViewById(R.id.company_nature_layout);
			placeLayout = (ViewGroup) findViewById(R.id.company_place_layout);
			phoneLayout = (ViewGroup) findViewById(R.id.company_phone_layout);
			homepageLayout = (ViewGroup) findViewById(R.id.company_homepage_layout);

			memberCountText = (TextView) findViewById(R.id.text_company_member_count);
			memberCountTipsText = (TextView) findViewById(R.id.text_company_member_count_load_tips);
			memberLayout = (ViewGroup) findViewById(R.id.company_member_layout);
			iconsLayout = (ViewGroup) findViewById(R.id.icons_layout);
			
			telActionView = (ImageView) findViewById(R.id.image_action_tel);
			homepageActionView = (ImageView) findViewById(R.id.image_action_homepage);
			
			
			userIcon0 = (SimpleDraweeView) findViewById(R.id.user_icon_0);
			userIcon1 = (SimpleDraweeView) findViewById(R.id.user_icon_1);
			userIcon2 = (SimpleDraweeView) findViewById(R.id.user_icon_2);
			userIcon3 = (SimpleDraweeView) findViewById(R.id.user_icon_3);
			userIcon4 = (SimpleDraweeView) findViewById(R.id.user_icon_4);

			vipBadge0 = (ImageView) findViewById(R.id.ic_vip_0);
			vipBadge1 = (ImageView) findViewById(R.id.ic_vip_1);
			vipBadge2 = (ImageView) findViewById(R.id.ic_vip_2);
			vipBadge3 = (ImageView) findViewById(R.id.ic_vip_3);
			vipBadge4 = (ImageView) findViewById(R.id.ic_vip_4);

			userIconLayout0 = (ViewGroup) findViewById(R.id.user_icon_0_layout);
			userIconLayout1 = (ViewGroup) findViewById(R.id.user_icon_1_layout);
			userIconLayout2 = (ViewGroup) findViewById(R.id.user_icon_2_layout);
			userIconLayout3 = (ViewGroup) findViewById(R.id.user_icon_3_layout);
			userIconLayout4 = (ViewGroup) findViewById(R.id.user_icon_4_layout);

			exitButton = (Button) findViewById(R.id.button_exit);
			exitButton.setOnClickListener(exitClickListener);

			// Uses the same loader and company id that uploadLogo clears and redraws after a
			// successful upload.
			mCompanyLogoImageLoader.displayLogo(companyLogoView, R.drawable.gsqz_com_prologo, companyId);

			companyTitleText.setText("");
			pickIcon.setVisibility(View.INVISIBLE);
			industryText.setText("");
			profileInput.setText("");
			sizeButton.setText("");
			natureButton.setText("");
			placeInput.setText("");
			phoneInput.setText("");
			homepageInput.setText("");

			nameLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			
			// INVISIBLE keeps the rows' space while loading. refreshRunnable later switches them
			// to VISIBLE or GONE.
			profileLayout.setVisibility(View.INVISIBLE);
			sizeLayout.setVisibility(View.INVISIBLE);
			natureLayout.setVisibility(View.INVISIBLE);
			placeLayout.setVisibility(View.INVISIBLE);
			phoneLayout.setVisibility(View.INVISIBLE);
			homepageLayout.setVisibility(View.INVISIBLE);

			memberCountText.setText("");

			memberCountTipsText.setVisibility(View.VISIBLE);
			memberCountText.setVisibility(View.GONE);
			iconsLayout.setVisibility(View.GONE);
			memberLayout.setVisibility(View.INVISIBLE);
			
			memberLayout.setOnClickListener(memberListClickListener);
			exitButton.setVisibility(View.GONE);

			getNavigationBarHelper().titleText.setText(R.string.text_company_info);
			getNavigationBarHelper().setup();

			// Members of this company get the Save button and a confirm-before-discard back
			// button. Everyone else gets an invisible right area.
			if (canEdit) {
				getNavigationBarHelper().leftButton.setOnClickListener(undoEditClickListener);
				getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
				getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);

				getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
				getNavigationBarHelper().rightButton.setText(R.string.text_save);
				getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
			} else {
				getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
			}

			loadCompanyProfile(true);
		} else {
			finish();
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		companyTitleText.setText(companyNameInput.getText().toString());
	}
}
