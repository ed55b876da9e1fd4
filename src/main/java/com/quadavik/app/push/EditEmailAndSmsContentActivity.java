/*
 * Edits the SMS, email and xms text, links and images of a group push, then either updates an
 * existing push on the server or hands the content back through an EventBus event. onCreate sets
 * the title and reads the intent extras, which pick the visible sections and, in edit or activity
 * mode, prefill the fields. Images come from the camera (request 200) or a gallery picker (request
 * 202) and are decoded on a worker thread. A new push keeps them as local image beans and uploads
 * them on submit, while edit and activity modes upload each batch at once and keep the returned
 * URLs in imageUrlList. submitContent validates the fields and calls sendAccuratePush when
 * pushEditId is set, otherwise uploadImagesAndPublish, which ends in postPushEvent.
 */
package com.quadavik.app.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.DynamicImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * 群发助手的邮件和短信内容编辑
 *
 */
@NBSInstrumented
public class EditEmailAndSmsContentActivity extends AbstractBaseActivity {

	@ViewInject(R.id.sms_bar)
	LinearLayout smsBar;
	
	@ViewInject(R.id.sms_text)
	EditText smsText;
	
	@ViewInject(R.id.sms_lianjie_txt)
	EditText smsLinkText;
	
	@ViewInject(R.id.xms_bar)
	LinearLayout xmsBar;
	
	@ViewInject(R.id.xms_text)
	EditText xmsText;
	
	@ViewInject(R.id.xms_lianjie_txt)
	EditText xmsLinkText;
	
	@ViewInject(R.id.xms_layout)
	LinearLayout xmsLayout;
	
	@ViewInject(R.id.email_bar)
	LinearLayout emailBar;

	@ViewInject(R.id.email_title)
	EditText emailTitleText;
	
	@ViewInject(R.id.email_text)
	EditText emailText;
	
	@ViewInject(R.id.gridview)
	ExpandGridView  imageGrid;
		
	@ViewInject(R.id.email_lianjie_text)
	EditText emailLinkText;
	
	@ViewInject(R.id.sms_layout)
	LinearLayout smsLayout;
	
	@ViewInject(R.id.email_layout)
	LinearLayout emailLayout;
	
	/**要修改的推送 id，-1 表示新建*/
	int pushEditId;
	/**
	 * Grid adapter for a new push, fed with imageBeans; only initEmailSection creates it, and only
	 * when neither edit nor activity mode is set.
	 */
	private com.bellatro.client.android.adapter.DynamicImageGridAdapter imageAdapter;
	/**
	 * Grid adapter for edit and activity modes, fed with the URL strings in imageUrlList;
	 * loadImageUrls creates it.
	 */
	private PushImageAdapter pushImageAdapter;
	/**
	 * Images picked for a new push, each holding a decoded bitmap and raw bytes; the bytes are
	 * Base64-encoded and uploaded only on submit.
	 */
	private final List<DynamicImageAdapterBean> imageBeans = new ArrayList<DynamicImageAdapterBean>();
	/**
	 * Image URLs shown in edit and activity modes: seeded from the comma-separated intent extra
	 * and extended with the URLs that uploadAccurateImages gets back.
	 */
	private final List<String> imageUrlList = new ArrayList<String>();
	/**
	 * Comma-joined image URLs sent with the push; in a new push it stays null until an upload
	 * returns URLs, which is what onComplete in uploadImagesAndPublish checks.
	 */
	private String joinedImageUrls;
	/**
	 * Edit or activity mode images waiting for upload; cleared before each gallery or camera batch
	 * so that earlier images are not uploaded twice.
	 */
	private final List<AccuratePushImageHelper> imageHelpers = new ArrayList<AccuratePushImageHelper>();
	
	/**
	 * Selects the sections to show and validate: 0 SMS only, 1 email only, 2 both; any other
	 * value, including the default -1, shows neither and skips the content checks.
	 */
	private int pushContentType = -1;
	/**
	 * Together with isPushActivity, this switches image handling from local beans to uploaded
	 * URLs.
	 */
	private boolean isPushEdit = false;
	/**
	 * submitContent copies the EditText values into these fields, and postPushEvent and
	 * sendAccuratePush read them from there.
	 */
	String smsContent = "";
	String smsLink = "";
	String emailContent = "";
	String emailTitle = "";
	String emailLink = "";
	String xmsContent = "";
	String xmsLink = "";
	
	boolean isPushActivity = false;

	/**临时文件*/
	private static File cameraFile;
	/**
	 * URI handed to the camera as EXTRA_OUTPUT; takePhoto builds it from cameraFile.
	 */
	private static Uri cameraUri;

	/**
	 * Attaches the URL-based adapter to the grid and fills imageUrlList from a comma-separated
	 * string, so "a.jpg,b.jpg" gives two entries. A null or empty string leaves the list empty and
	 * the adapter without data.
	 */
	private void loadImageUrls(String images) {
		pushImageAdapter = new PushImageAdapter(EditEmailAndSmsContentActivity.this, imageGrid);
		pushImageAdapter.onDeleteClickListener = pushImageDeleteListener;
		imageGrid.setOnItemClickListener(imageItemClickListener);
		imageGrid.setAdapter(pushImageAdapter);
		imageUrlList.clear();
		if (!TextUtils.isEmpty(images)) {
			imageUrlList.addAll(new ArrayList<String>(Arrays.asList(images
					.split(","))));
			pushImageAdapter.setData(imageUrlList);
			pushImageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads the mode flags and content type from the intent, then shows and prefills the matching
	 * sections; it runs after initNavigationBar so its titles replace the default one.
	 */
	private void readIntentExtras() {
		pushContentType = getIntent().getIntExtra(
				"extra_push_content_type", -1);
		isPushEdit = getIntent().getBooleanExtra("extra_push_edit_type", false);
		pushEditId = getIntent().getIntExtra("extra_push_edit_id", -1);
		isPushActivity = getIntent().getBooleanExtra("extra_push_activity", false);//true:推送活动(包括：邮件、短信和系统消息)，false：推送资讯(邮件和短信)
		if(isPushEdit && pushEditId == -1){
			finish();
		}
		// The xms section is prepared only in edit or activity mode; activity mode then replaces
		// the title once more below.
		if(isPushEdit || isPushActivity){
			getNavigationBarHelper().titleText.setText(R.string.text_accurate_update_push_content_title);
			initXmsSection();
		}
		if(isPushActivity){
			getNavigationBarHelper().titleText.setText(R.string.text_xms_title);
		}
		if (pushContentType == 2) {
			initSmsSection();
			initEmailSection();
		} else if (pushContentType == 0) {
			initSmsSection();
		} else if (pushContentType == 1) {
			// initEmailSection makes emailBar visible, so an email-only push hides it again after
			// the call.
			initEmailSection();
			emailBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the email section. In edit or activity mode it prefills title, text, link and the URL
	 * grid from the extras; for a new push it attaches the bean-based adapter, so images stay
	 * local until submit.
	 */
	private void initEmailSection() {
		emailLayout.setVisibility(View.VISIBLE);
		emailBar.setVisibility(View.VISIBLE);
		if (isPushEdit || isPushActivity) {
			emailTitle = getIntent().getStringExtra(
					"extend_accurate_push_email_title");
			emailContent = getIntent().getStringExtra(
					"extend_accurate_push_email_content");
			emailLink = getIntent().getStringExtra(
					"extend_accurate_push_email_link");
			String images = getIntent().getStringExtra(
					"extend_accurate_push_images");

			// Null extras are shown as empty text.
			emailTitleText.setText(TextUtils.isEmpty(emailTitle) ? "" : emailTitle);
			emailText.setText(TextUtils.isEmpty(emailContent) ? "" : emailContent);
			emailLinkText.setText(TextUtils.isEmpty(emailLink) ? "" : emailLink);
			loadImageUrls(images);
		}else{
			imageAdapter = new com.bellatro.client.android.adapter.DynamicImageGridAdapter(EditEmailAndSmsContentActivity.this, imageGrid);
			imageAdapter.onDeleteClickListener = imageDeleteListener;
			imageGrid.setOnItemClickListener(imageItemClickListener);
			imageGrid.setAdapter(imageAdapter);
		}

	}

	/**
	 * Reads the xms text and link; the section stays hidden unless the text extra is non-empty,
	 * and submitContent requires xms text under the same condition. The extra key must match,
	 * character for character, the one the starting intent uses.
	 */
	private void initXmsSection() {
		xmsContent = getIntent().getStringExtra(
				"extend_accurate_push_xms_contnet");
		xmsLink = getIntent().getStringExtra(
				"extend_accurate_push_xms_link");
		if(!TextUtils.isEmpty(xmsContent)){
			xmsLayout.setVisibility(View.VISIBLE);
			xmsBar.setVisibility(View.VISIBLE);
			xmsText.setText(xmsContent);
			xmsLinkText.setText(xmsLink);
		}
	}

	/**
	 * Prefills the SMS text and link in edit or activity mode, then shows the SMS section in every
	 * mode.
	 */
	private void initSmsSection() {
		if (isPushEdit || isPushActivity) {
			smsContent = getIntent().getStringExtra(
					"extend_accurate_push_sms_contnet");
			smsLink = getIntent().getStringExtra(
					"extend_accurate_push_sms_link");
			smsText.setText(TextUtils.isEmpty(smsContent) ? "" : smsContent);
			smsLinkText.setText(TextUtils.isEmpty(smsLink) ? "" : smsLink);
		}
		smsLayout.setVisibility(View.VISIBLE);
		smsBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies every field into the string fields, then checks what the content type needs: SMS text
	 * for 0, an email title for 1, both for 2. It shows a toast and stops at the first empty one;
	 * email body and links are never required.
	 */
	private void submitContent() {
		smsContent = smsText.getText().toString();
		smsLink = smsLinkText.getText().toString();
		emailContent = emailText.getText().toString();
		emailTitle = emailTitleText.getText().toString();
		emailLink = emailLinkText.getText().toString();
		xmsContent = xmsText.getText().toString();
		xmsLink = xmsLinkText.getText().toString();
		switch (pushContentType) {
		case 0:
			if (TextUtils.isEmpty(smsContent)) {
				showToast(
						getResources().getString(
								R.string.text_sms_content_not_empty),
						Toast.LENGTH_SHORT);
				return;
			}
			break;
		case 1:
			if (TextUtils.isEmpty(emailTitle)) {
				showToast(
						getResources().getString(
								R.string.text_email_title_not_empty),
						Toast.LENGTH_SHORT);
				return;
			}
			break;
		case 2:
			if (TextUtils.isEmpty(smsContent)) {
				showToast(
						getResources().getString(
								R.string.text_sms_content_not_empty),
						Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(emailTitle)) {
				showToast(
						getResources().getString(
								R.string.text_email_title_not_empty),
						Toast.LENGTH_SHORT);
				return;
			}
			break;
		}
		// The xms text is required only when the screen was opened with xms text, the same
		// condition under which initXmsSection showed the section.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("extend_accurate_push_xms_contnet"))){
			if(TextUtils.isEmpty(xmsContent)){
				showToast(
						getResources().getString(
								R.string.text_xms_contnet_not_empty),
						Toast.LENGTH_SHORT);
				return;
			}
		}
		// An existing push id leads to a server update; otherwise the content goes back to the
		// caller through the event.
		if (pushEditId != -1) {
			sendAccuratePush();
		} else {
			uploadImagesAndPublish();
		}
	}

	/**
	 * Sets the default title and a right-hand OK button that submits the same way as the confirm
	 * button in the layout.
	 */
	private void initNavigationBar() {
		getNavigationBarHelper().titleText.setText(R.string.text_accurate_push_content_title);
		getNavigationBarHelper().initLeftButton();
		getNavigationBarHelper().setRightButton(
				getResources().getString(R.string.text_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitContent();
					}
				});
		if (getNavigationBarHelper().rightButton != null)
			getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Base64-encodes the raw bytes of each new-push image into a JSON array of strings for
	 * uploadImages. An image whose string conversion fails is logged and left out, so the array
	 * can be shorter than imageBeans.
	 */
	private final JSONArray encodeImagesToJsonArray() {
		JSONArray imageJsonArray = new JSONArray();
		for (int index = 0; index < imageBeans.size(); index++) {
			try {
				imageJsonArray
						.put(new String(Base64.encode(
								imageBeans.get(index).mImageData, Base64.DEFAULT), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtils.printStackTrace(e);
			}
		}
		return imageJsonArray;
	}
	
	/**
	 * In activity mode this branch joins the existing URLs into joinedImageUrls; with edit also
	 * set, nothing is uploaded, no PushContentEvent is posted and the activity stays open.
	 */
	private void uploadImagesAndPublish() {
		// Activity mode already holds uploaded URLs, so they are only joined: ["a","b"] gives
		// "a,b".
		if(isPushActivity){
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < imageUrlList.size(); i++) {
				if(i == imageUrlList.size() - 1){
					buffer.append(imageUrlList.get(i));
				}else{
					buffer.append(imageUrlList.get(i)+",");
				}
			}
			joinedImageUrls = buffer.toString();
			if(!isPushEdit){
				postPushEvent();
			}
		}else{
			JSONArray imageDatas = encodeImagesToJsonArray();
			if (imageDatas != null && imageDatas.length() > 0) {
				getActivityHelper().showProgressDialog(R.string.text_uploading);
				getAppService().uploadImages(imageDatas, new JsonCallback() {

					public void onSuccess(ApiResponse response,
							ServiceCallback.ResponseInfo responseInfo) throws Exception {
						// The returned URLs are joined in the order the server sends them; a
						// failed or empty response leaves joinedImageUrls unchanged.
						if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataArray)) {
							JSONArray imageUrls = response.dataArray;
							StringBuffer buffer = new StringBuffer();
							for (int i = 0; i < imageUrls.length(); i++) {
								if(i == imageUrls.length() - 1){
									buffer.append(imageUrls.optString(i));
								}else{
									buffer.append(imageUrls.optString(i)+",");
								}
							}
							joinedImageUrls = buffer.toString();
						}
					}

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleException(e);
					}

					@Override
					public void onComplete() {
						getActivityHelper().dismissProgressDialog();
						// onComplete runs after success and after error alike, so the event is
						// posted and the screen closed only when the upload returned image URLs.
						if (joinedImageUrls != null) {
							postPushEvent();
						}
					}

					@Override
					public void onFinish(Object result,
							ServiceCallback.ResponseInfo responseInfo) throws Exception {
						// onFinish casts the raw result to ApiResponse and passes it to onSuccess.
						onSuccess((ApiResponse) result, responseInfo);
					}
				});
			} else {
				// With no local images the event goes out at once, and joinedImageUrls is still
				// null unless it was set earlier.
				postPushEvent();
			}
		}
	}

	/**
	 * Posts the SMS and email fields and the joined image URLs on the default EventBus, then
	 * closes the screen; the xms text and link are not part of the event.
	 */
	private void postPushEvent() {
		EventBus.getDefault().post(
				new PushContentEvent(smsContent, smsLink, emailContent,
						emailTitle, emailLink, joinedImageUrls));
		finish();
	}

	/**
	 * 根据用户输入的内容发送精准推送
	 */
	private void sendAccuratePush() {
		// The activity finishes only when the server reports success; onSuccess does nothing
		// with the response.
		StringBuffer buffer = new StringBuffer();
		// Joins imageUrlList with commas, so images deleted in the grid are dropped and newly
		// uploaded ones are included; an empty list sends an empty string.
		for (int i = 0; i < imageUrlList.size(); i++) {
			if(i == imageUrlList.size() - 1){
				buffer.append(imageUrlList.get(i));
			}else{
				buffer.append(imageUrlList.get(i)+",");
			}
		}
		joinedImageUrls = buffer.toString();
		// Sends every field, xms included, together with the id of the push being edited.
		getAppService().updateAccuratePush(pushEditId, smsContent, smsLink,
				emailTitle, emailContent, emailLink, joinedImageUrls, xmsContent,
				xmsLink, new JsonCallback() {

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleException(e);
					}

					@Override
					public void onComplete() {
						getActivityHelper().dismissProgressDialog();
					}

					public void onSuccess(ApiResponse response,
							ServiceCallback.ResponseInfo responseInfo) throws Exception {
						
					}

					@Override
					public void onFinish(Object result,
							ServiceCallback.ResponseInfo responseInfo) throws Exception {
						onSuccess((ApiResponse) result, responseInfo);
						// Only a successful response closes the screen; on failure the edits stay
						// on screen.
						if (((ApiResponse) result).isSuccess()) {
							finish();
						}
					}
				});
	}
	
	/**
	 * Uploads the pending imageHelpers batch in edit or activity mode and appends the returned
	 * URLs to imageUrlList; nothing happens when no bytes could be encoded.
	 */
	private void uploadAccurateImages() {
		JSONArray imageDatas = new JSONArray();
		for (int index = 0; index < imageHelpers.size(); index++) {
			try {
				imageDatas
						.put(new String(Base64.encode(imageHelpers.get(index).mImageData, Base64.DEFAULT),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtils.printStackTrace(e);
			}
		}
		if (imageDatas != null && imageDatas.length() > 0) {
			getActivityHelper().showProgressDialog(R.string.text_uploading);
			getAppService().uploadImages(imageDatas, new JsonCallback() {

				public void onSuccess(ApiResponse response,
						ServiceCallback.ResponseInfo responseInfo) throws Exception {
					if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataArray)) {
						JSONArray imageUrls = response.dataArray;
						for (int i = 0; i < imageUrls.length(); i++) {
							// URLs are appended, so the new images follow those already shown.
							imageUrlList.add(imageUrls.optString(i));
						}
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onComplete() {
					getActivityHelper().dismissProgressDialog();
					// The grid is rebound through mHandler after success and failure alike, so it
					// shows whatever URLs were added.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							imageGrid.invalidateViews();
							pushImageAdapter.setData(imageUrlList);
							pushImageAdapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onFinish(Object result,
						ServiceCallback.ResponseInfo responseInfo) throws Exception {
					onSuccess((ApiResponse) result, responseInfo);
				}
			});
		}
	}

	/**
	 * New pushes take paths from imageBeans; edit and activity modes take the URLs in imageUrlList,
	 * which the grid shows.
	 */
	public final ArrayList<String> getImagePaths() {
		ArrayList<String> dataList = new ArrayList<String>();
		if(!isPushEdit && !isPushActivity){
			for (DynamicImageAdapterBean item : imageBeans) {
				dataList.add(item.mPath);
			}
		}else{
			dataList.addAll(imageUrlList);
		}
		return dataList;
	}

	/**
	 * Rebinds imageBeans to the new-push adapter; the callers shown reach it only when neither
	 * edit nor activity mode is set.
	 */
	public void refreshImageAdapter() {
		if (!isPushEdit) {
			imageAdapter.setData(imageBeans);
			imageAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected int getActivityFinishAnimationAction() {
		return 3;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Gallery result: the selected paths arrive in the "gallery_list" extra.
	    if (requestCode == 202) {//选择图片
			if (resultCode == RESULT_OK) {
				// Image decoding runs on a worker thread, and the UI work that follows goes back
				// through mHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						getActivityHelper().showProgressDialog(R.string.text_loading_image);
						ArrayList<String> paths = data.getStringArrayListExtra("gallery_list");
						if (paths != null && paths.size() > 0) {
							imageHelpers.clear();
							for (String string : paths) {
								// For a new push, an image whose bitmap or bytes failed to load is
								// dropped; in edit or activity mode, every path becomes an upload
								// helper.
								if(!isPushEdit && !isPushActivity){
									DynamicImageAdapterBean adapterBean = new DynamicImageAdapterBean(EditEmailAndSmsContentActivity.this, string);
									if (adapterBean.mBitmap != null
											&& adapterBean.mImageData != null){
										imageBeans.add(adapterBean);
									}
								}else{
									AccuratePushImageHelper imageHelper = new AccuratePushImageHelper(EditEmailAndSmsContentActivity.this, string);
									imageHelpers.add(imageHelper);
								}
							}
						}
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(!isPushEdit && !isPushActivity){
									refreshImageAdapter();
								}else{
									uploadAccurateImages();
								}
								getActivityHelper().dismissProgressDialog();
							}
						});
					}
				}).start();
			}
		} else if (requestCode == 200) {//照相
			// Camera result: cameraFile is the file named in takePhoto, and the photo is used only
			// if the camera actually wrote that file.
			if (resultCode == RESULT_OK && cameraFile != null) {
				if(cameraFile.exists()){
					new Thread(new Runnable() {
	
						@Override
						public void run() {
							getActivityHelper().showProgressDialog(R.string.text_loading_image);
							if(!isPushEdit && !isPushActivity){
								DynamicImageAdapterBean adapterBean = new DynamicImageAdapterBean(EditEmailAndSmsContentActivity.this, cameraFile.getPath());
								if (adapterBean.mBitmap != null
										&& adapterBean.mImageData != null){
									imageBeans.add(adapterBean);
								}
							}else{
								AccuratePushImageHelper imageHelper = new AccuratePushImageHelper(EditEmailAndSmsContentActivity.this, cameraFile.getPath());
								// A camera shot replaces the pending batch, so only this photo is
								// uploaded.
								imageHelpers.clear();
								imageHelpers.add(imageHelper);
							}
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if(!isPushEdit && !isPushActivity){
										refreshImageAdapter();
									}else{
										uploadAccurateImages();
									}
									getActivityHelper().dismissProgressDialog();
								}
							});
						}
					}).start();
				}else{
					Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_accurate_push_service_email_content);
		super.onCreate(savedInstanceState);
		// initNavigationBar runs first so that readIntentExtras can replace its default title.
		initNavigationBar();
		readIntentExtras();
	}

	/**
	 * Does the same as the OK button in the navigation bar.
	 */
	@OnClick({ R.id.push_conent_ok })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_conent_ok://确定发布
			submitContent();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens an image, or opens the add menu when the tapped position equals the current image
	 * count, one past the last image. For example, with two images, position 2 opens the menu.
	 * isPhotoItem is recomputed on every click.
	 */
	final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {
		boolean isPhotoItem;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				if(!isPushEdit && !isPushActivity){
					isPhotoItem = position != imageBeans.size();
				}else{
					isPhotoItem = position != imageUrlList.size();
				}
			final String[] items = {
					getString(R.string.text_take_photo_by_camera),
					getString(R.string.text_take_photo_by_gallery),
					getString(R.string.text_cancel) };
			if (isPhotoItem) {
				// The browser opens unless the edit and activity flags are both set; it receives
				// the paths from getImagePaths and starts at the tapped index.
				if(!isPushEdit || !isPushActivity){
					Intent intent = new Intent(
							EditEmailAndSmsContentActivity.this,
							ImageBrowseChooseActivity.class);
					intent.putStringArrayListExtra(
							"extra_images",
							getImagePaths());
					intent.putExtra("extra_index",
							position);
					intent.putExtra(
							"extra_show_bottom",
							false);
					startActivityForResult(intent,
							246);
				}
			} else {
				new AlertDialog.Builder(getMainActivity())
				.setTitle(R.string.text_update_a_product_picture_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 starts the camera, 1 the gallery, and 2 (cancel) only dismisses
						// the dialog.
						switch (item) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickFromGallery();
							break;
						default:
							break;
						}
						dialog.dismiss();
					}

					// Names a new file in the app service cache dir, such as take_<millis>.jpg,
					// and asks the camera to write there; request 200 in onActivityResult reads it
					// back through the static cameraFile.
					void takePhoto() {
						cameraFile = new File(
								(getAppService().getCacheDir()
										+ "/take_" + System
										.currentTimeMillis() + ".jpg"));
						cameraUri = Uri.fromFile(cameraFile);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								cameraUri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// 调用系统相机
						startActivityForResult(intent,
								200);
					}

					void pickFromGallery() {
						Intent intent = new Intent(
								EditEmailAndSmsContentActivity.this,
								MainActivity.class);
						// Caps the total at four images: with one image already attached, the
						// picker may return three.
						final int maxCount = !isPushEdit && !isPushActivity ? 4
								- imageBeans.size()
								: 4
										- imageUrlList.size();
						intent.putExtra("max_count", maxCount);
						startActivityForResult(intent,
								202);
					}
				}).show();
			}
		}
	};
	
	View.OnClickListener imageDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The view tag holds the grid position; an out-of-range position is ignored, but the
			// grid is still rebound.
			int position = (Integer) view.getTag();
			if (position >= 0&& position < imageBeans.size()) {
				imageBeans.remove(position);
			}
			refreshImageAdapter();
		}
	};
	
	View.OnClickListener pushImageDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Removes the URL only from the local list; the change reaches the server or the
			// caller when the list is next joined on submit.
			int position = (Integer) view.getTag();
			if (position >= 0&& position < imageUrlList.size()) {
				imageUrlList.remove(position);
			}
			pushImageAdapter.setData(imageUrlList);
			pushImageAdapter.notifyDataSetChanged();
		}
	};

}
