/*
 * Lets the signed-in user replace their avatar with a camera shot, a gallery pick, or the profile
 * picture of a linked WeChat, QQ or Weibo account, and then upload it. Camera and gallery results
 * pass through the system crop activity: request codes 200 and 202 both lead to 201, and
 * handleCropResult turns the cropped bitmap into JPEG bytes. The social paths download an image
 * URL in the background instead. Each path that yields an image stores it in avatarBytes and in
 * the cache entry temp_user_avatar.jpg; the save button reads the first and the full-screen
 * preview reads the second. WeChat takes two steps: the click only sends an auth request, and
 * onResume later picks up the returned code.
 */
package com.quadavik.app.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.event.IndustryChangedEvent;
import com.quadavik.wxapi.WXEntryActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.image.AvatarUrls;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * 我的 -> 编辑资料 -> 编辑头像
 * 
 * 
 */
@NBSInstrumented
public class MeEditorMyPhotoActivity extends AbstractBaseActivity implements OnClickListener{
	/**
	 * 拍照的图片文件(拍照得到的那个图片)
	 */
	private static File captureFile;
	/**
	 * File URI of captureFile. It is passed as the output target to the camera and crop
	 * activities, and handleCropResult reads it back when the crop returns no inline bitmap. Both
	 * fields are static, so every instance of this activity in the process shares them.
	 */
	private static Uri captureUri;
	
	@ViewInject(R.id.ln_profile_use_wechat)
	private LinearLayout wechatLayout;
	@ViewInject(R.id.ln_profile_use_qq)
	private LinearLayout qqLayout;
	@ViewInject(R.id.ln_profile_use_weibo)
	private LinearLayout weiboLayout;
	@ViewInject(R.id.ln_profile_use_gallery)
	private LinearLayout galleryLayout;
	@ViewInject(R.id.ln_profile_use_photo)
	private LinearLayout photoLayout;
	
	/**
	 * Snapshot of getCurrentUser taken in onCreate. The Weibo path and the avatar loaders read it,
	 * while the QQ and WeChat paths call getCurrentUser again.
	 */
	private User currentUser;
	
	@ViewInject(R.id.user_icon)
	private SimpleDraweeView avatarView;
	
	/**
	 * 编辑过后的头像数据
	 */
	private byte[] avatarBytes;
	
	/**
	 * 完成
	 */
	public final OnClickListener finishClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes with RESULT_OK even when nothing was saved; the back key does the same in
			// onKeyDown.
			setResult(RESULT_OK);
			finish();
		}
	};
	
	/**QQ授权处理*/
	private final OnClickListener qqLoginListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed by onCancel, onComplete or onError of the listener below.
			getActivityHelper().showLoadingDialog(R.string.text_loading);
			
			fixCodeLoginTencent(getMainActivity(), "get_user_info,get_simple_userinfo,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans", new IUiListener() {
				@Override
				public void onCancel() {
					getActivityHelper().dismissLoadingDialog();
				}
				
				@Override
				public void onComplete(Object response) {
					getActivityHelper().dismissLoadingDialog();
					// A null response becomes a null string before parsing. The token, open id and
					// expiry are read with optString, which yields an empty string for a missing
					// key, and are then committed under the current user's uid.
					JSONObject jsonObj = JSONUtils.newJSONObject(response != null ? response.toString() : null);
					TencentQQConnect.mAccessToken = jsonObj.optString("access_token");
					TencentQQConnect.mOpenId = jsonObj.optString("openid");
					TencentQQConnect.setExpiresIn(jsonObj.optString("expires_in"));
					TencentQQConnect.commit(getMainActivity(), getCurrentUser().uid);
					// On a mismatch the server bind is requested and qqOpenId in memory is updated.
					if(TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)){//TencentQQConnect.mOpenId与当前登录账号保持一致
						getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
					}else{
						getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
						getAppService().bindQQOpenId(TencentQQConnect.mOpenId, null);
					}
					
					// Gives the SDK client the fresh token and open id, so that the profile
					// request below is made as this QQ user.
					getTencent().setAccessToken(TencentQQConnect.mAccessToken, String.valueOf(TencentQQConnect.getExpiresIn()));
	                getTencent().setOpenId(TencentQQConnect.mOpenId);
					// 获取QQ用户信息中的头像
					com.tencent.connect.a_2 info = new com.tencent.connect.a_2(getMainActivity(), getTencent().getQQToken());
					info.a(new IUiListener() {
						@Override
						public void onCancel() {
						}
						
						@Override
						public void onComplete(Object response) {
							JSONObject jsonObject = (JSONObject) response;
							// figureurl_qq_2 is read with an empty default. loadAvatarFromUrl
							// ignores an empty URL, so a missing field leaves the avatar
							// unchanged.
							String avatarUrl = JSONUtils.getString(jsonObject, "figureurl_qq_2", "").trim();
							loadAvatarFromUrl(avatarUrl);
						}
						
						@Override
						public void onError(UiError error) {
						}
					});
				}
				
				@Override
				public void onError(UiError error) {
					getActivityHelper().dismissLoadingDialog();
					Toast.makeText(getMainActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	};
	
	/**微博授权处理*/
	final OnClickListener weiboLoginListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			connectWeibo();
		}
		
		/**微博连接*/
		void connectWeibo(){
			// A new SsoHandler is built on each click and kept in mSsoHandler.
			mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(MeEditorMyPhotoActivity.this, getWeiboAuth());
			
			mSsoHandler.authorize(new WeiboAuthListener(){
				@Override
				public void onCancel() {
				}
				@Override
				public void onComplete(Bundle values) {
					String token = values.containsKey("access_token") ? values.getString("access_token") : null;
					String expiresIn = values.containsKey("expires_in") ? values.getString("expires_in") : null;
					// A missing uid defaults to "0", which fails the uid > 0 check below. In that
					// case only the static WeiboConnect fields are set: nothing is persisted and
					// no avatar is fetched.
					long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");
					
					WeiboConnect.mAccessToken = token;
					WeiboConnect.mWeiboUid = uid;
					WeiboConnect.setExpiresIn(expiresIn);
					
					
					if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
						WeiboConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
						
						// The bind request goes to the server only when the returned uid differs
						// from the one already on currentUser.
						if(currentUser.sinaWeiboId != uid){
							currentUser.sinaWeiboId = uid;
							getAppService().bindSinaWeiboId(currentUser.sinaWeiboId, null);
						}
						getActivityHelper().showCancelableLoading((Runnable) null);
						WeiboConnect.getMyWeiboInfo(getMainActivity(), new com.sina.weibo.sdk.net.RequestListener() {
							@Override
							public void onComplete(String response) {
								getActivityHelper().dismissLoadingDialog();
								// avatar_hd is read with an empty default, so a response without
								// it leads loadAvatarFromUrl to do nothing.
								String avatarUrl = JSONUtils.getString(JSONUtils.newJSONObject(response), "avatar_hd", "").trim();
								loadAvatarFromUrl(avatarUrl);
							}
							
							@Override
							public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
								getActivityHelper().dismissLoadingDialog();
								Toast.makeText(getMainActivity(),R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
								LogUtils.printStackTrace(e);
							}
						});
					}
				}
				@Override
				public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
					Toast.makeText(getMainActivity(),R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
					LogUtils.printStackTrace(e);
				}
			});
		}
	};
	
	/**
	 * 保存
	 */
	private final OnClickListener saveClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// avatarBytes is set only after a crop or a successful download. With neither, the
			// screen closes without calling setResult.
			if(avatarBytes == null || avatarBytes.length == 0){
				finish();
			}else{
				getAppService().uploadAvatar(avatarBytes, new JsonCallback() {
					int resultCode;
					
					@Override
					public void onStart() {
						getActivityHelper().showLoadingDialog(R.string.text_saving);
					}
					
					public void handleResult(org.json.JSONObject json, ServiceCallback.ResponseInfo responseInfo)throws Exception {
						
						getActivityHelper().dismissLoadingDialog();
						// The status lives at Result.back. A missing object or key yields -1, and
						// the runnable treats only 0 as success.
						JSONObject recordJSON = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
						resultCode = JSONUtils.getInt(recordJSON, "back", -1);
						
						// The outcome is applied through mHandler, so the toast, the event post
						// and finish run on the handler's thread rather than inside the callback.
						mHandler.post(resultRunnable);
						
					}
					
					final Runnable resultRunnable = new Runnable() {
						
						@Override
						public void run() {
							if(resultCode == 0){
								Toast.makeText(getMainActivity(), getString(R.string.text_update_user_photo_successful), Toast.LENGTH_SHORT).show();
								
								// 发送用户信息更新事件通知
                                EventBus.getDefault().post(new IndustryChangedEvent());
								
								// On success the screen closes after posting IndustryChangedEvent;
								// on failure it stays open so the user can retry.
								finish();
							}else{
								Toast.makeText(getMainActivity(), getString(R.string.text_update_user_photo_failure), Toast.LENGTH_SHORT).show();
							}
						}
					};

					@Override
					public void onError(Exception e) {
						getActivityHelper().showError(e);
					}

					@Override
					public void onComplete() {
						// After the upload finishes, the current user is refreshed from the server
						// with no callback.
						getAppService().refreshCurrentUser((ServiceCallback) null);
					}

					@Override
					public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						handleResult((JSONObject) o, responseInfo);
					}
				});
			}
			
			
		}
	};
	
	/**
	 * 微信登录
	 */
	private final OnClickListener weChatLoginListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取IWXAPI的实例
			IWXAPI wxApi = WeiXin.getInstance(getMainActivity()).iwxapi;
			//发送登录请求
			final SendAuth.Req req = new SendAuth.Req();
			// Asks for the user-info scope. The timestamped state string is also kept in
			// WeiXin.StateConstant.BIND_STATE.
			req.scope = "snsapi_userinfo";
			req.state = WeiXin.StateConstant.BIND_STATE = "bind_state_" + System.currentTimeMillis();;
			boolean bo = wxApi.sendReq(req);
			// Installation is checked only after sendReq. When the app is missing a toast appears,
			// and the boolean from sendReq is only logged.
			if(!wxApi.isWXAppInstalled()){
				Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
			}
			LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + bo);
		}
	};
	

	/**
	 * Takes the bitmap from the crop result's "data" extra, which is present in startCrop's
	 * return-data case. Otherwise it decodes the file at captureUri that the crop wrote. Decoding
	 * errors, including OutOfMemoryError, leave the bitmap null and end in the toast.
	 */
	private void handleCropResult(Intent data){
		Bitmap headerBitmap = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		if(data != null){
			Bundle extras = data.getExtras();
			if(extras != null){
				headerBitmap = (Bitmap)extras.getParcelable("data");
			}
		}
		
		if(headerBitmap == null){
			try {
				headerBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), captureUri);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} catch (OutOfMemoryError e) {
			}
		}
		
		if(headerBitmap != null){
			// The bitmap is re-encoded as JPEG at quality 90. Those bytes become avatarBytes for
			// saving and overwrite temp_user_avatar.jpg for the preview.
			headerBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			avatarView.setImageBitmap(headerBitmap);
			
			avatarBytes = os.toByteArray();
			getAppService().putCache("temp_user_avatar.jpg",
					avatarBytes);
		}else{
			Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_editor_myprofile);
		super.onCreate(savedInstanceState);
		
		// Injection needs the content view already set to resolve the @ViewInject fields, and
		// setupViews dereferences those fields, so this order must hold.
		ViewUtils.inject(this);
		
		currentUser = getCurrentUser();
		setupViews();
		
		// 显示当前头像
		loadCurrentAvatar();
	}
	
	/**
	 *  设置视图
	 */
	public void setupViews() {
		getNavigationBarHelper().titleView.setText(R.string.text_me_activity_editor_profile_title);
		getNavigationBarHelper().setup();
		
		getNavigationBarHelper().leftButton.setOnClickListener(finishClickListener);
		
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
		
		getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
		//保存
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
		getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);
		
		// The avatar, gallery and camera rows share this activity's onClick, while the three
		// social rows each get their own listener.
		avatarView.setOnClickListener(this);
		wechatLayout.setOnClickListener(weChatLoginListener);
		qqLayout.setOnClickListener(qqLoginListener);
		weiboLayout.setOnClickListener(weiboLoginListener);
		galleryLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
	}
	
	/**
	 * 剪切照片
	 * 
	 * @param uri
	 */
	public void startCrop(Uri uri) {
		// 启动gallery去剪辑这个照片
		final Intent intent = new Intent("com.android.camera.action.CROP");
		// Requests a square crop scaled to 600 by 600 pixels, written as JPEG.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// The bitmap is returned inline only on Samsung devices at SDK 13. Everywhere else the
		// crop writes to a fresh cache file, and its URI replaces captureUri so that
		// handleCropResult can decode it.
		if ("samsung".equalsIgnoreCase(android.os.Build.BRAND) && ((android.os.Build.VERSION.SDK_INT == 13))) {
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("return-data", false);
			
			final File file = captureFile = new File(getAppService().getCacheDir() + "/take_"
					+ System.currentTimeMillis() + ".jpg");
			captureUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 201 routes the cropped result to handleCropResult in onActivityResult.
		startActivityForResult(intent, 201);
	}
	
	/**
	 * 下载图片作为头像并显示
	 * @param imageUrl 
	 */
	public void loadAvatarFromUrl(final String imageUrl){
		// Empty URLs are ignored. The download runs through runOnBackstageThread, and only
		// non-empty bytes replace avatarBytes and the cache file.
		if(StringUtils.isNotEmpty(imageUrl)){
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					final byte[] avatarBytes = IOUtils.getByteArrayData(imageUrl);
					
					if(avatarBytes != null && avatarBytes.length > 0){
						// 缓存头像临时文件
						getAppService().putCache("temp_user_avatar.jpg", avatarBytes);
						MeEditorMyPhotoActivity.this.avatarBytes = avatarBytes;
						mHandler.post(displayRunnable);
					}
				}
				
				final Runnable displayRunnable = new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.fromFile(getAppService().getCacheFile("temp_user_avatar.jpg"));
						// The cache file path never changes, so the entry for this URI is evicted
						// first; otherwise Fresco could keep showing the earlier image stored
						// under it.
						Fresco.getImagePipeline().evictFromCache(uri);
						FrescoUtils.setImageUri(avatarView, uri);
					}
				};
			});
		}
	}
	
	/**
	 * 加载当前用户的头像
	 */
	public void loadCurrentAvatar(){
		// Shows the server avatar at once. The background download of the same URL only fills
		// temp_user_avatar.jpg for the preview. avatarBytes stays null, so saving without a change
		// just closes the screen.
		FrescoUtils.setImageUrl(avatarView, AvatarUrls.buildAvatarUrl(currentUser.uid,currentUser.avatar));
		getAppService().runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				byte[] avatarBytes = IOUtils.getByteArrayData(AvatarUrls.buildAvatarUrl(currentUser.uid,currentUser.avatar));
				
				getAppService().putCache("temp_user_avatar.jpg", avatarBytes);
			}
		});
	}
	/**
	 * 根据access_token,open_id获取图像
	 * @param accessToken
	 */
	public void fetchWeChatAvatar(final String accessToken){
		// Sends the access token with the WeChat open id held on currentUser. The returned
		// headimgurl, trimmed and defaulting to empty, goes to loadAvatarFromUrl.
		WeiXin.getInstance(this).doGetUserProfileIcon(accessToken, currentUser.weChatOpenId,new JsonCallback() {
			public void handleResult(org.json.JSONObject json, ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				String avatarUrl = JSONUtils.getString(json, "headimgurl","").trim();
				loadAvatarFromUrl(avatarUrl);
			}
			
			@Override
			public void onError(Exception e) {
				getActivityHelper().showError(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResult((JSONObject) o, responseInfo);
			}
		});
	}
	
	void takePhoto(){
		// Each shot gets a new cache file named take_ plus the current milliseconds. The camera
		// writes there, and onActivityResult checks that the file exists before cropping.
		final File file = captureFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
		captureUri = Uri.fromFile(file);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(intent, 200);
	}
	
	void pickFromGallery(){
		// The picked image URI comes back as data.getData() under request code 202 and goes
		// straight to startCrop.
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(intent, 202);
	}
	
	/**
	 * 微信登录后，通过返回的code 获取accesstoken
	 */
	public void fetchWeChatAccessToken(){
		// The auth code is read and cleared before the request. Because onResume calls this on
		// every return to the screen, clearing it means each code is exchanged only once.
		if(StringUtils.isNotEmpty(WXEntryActivity.authCode)){
			String wxResultCode = WXEntryActivity.authCode;
			WXEntryActivity.authCode = null;
			WeiXin.getInstance(this).doGetAccessToken(wxResultCode, new JsonCallback() {
				public void handleResult(org.json.JSONObject json, ServiceCallback.ResponseInfo responseInfo)
						throws Exception {
					final String wxOpenId = JSONUtils.getString(json, "openid","").trim();
					final String wxAccessToken = JSONUtils.getString(json, "access_token","").trim();
					// A non-empty open id matching the stored one needs no bind. An empty or
					// different id is stored and sent to bindWeChatOpenId before the avatar is
					// fetched.
					if(StringUtils.isNotEmpty(wxOpenId) && wxOpenId.equals(getCurrentUser().weChatOpenId)){
						getCurrentUser().weChatOpenId = wxOpenId;
					}else{
						getCurrentUser().weChatOpenId = wxOpenId;
						getAppService().bindWeChatOpenId(wxOpenId,null);
					}
					fetchWeChatAvatar(wxAccessToken);
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().showError(e);
				}

				@Override
				public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) o, responseInfo);
				}
			});
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int reqeustCode, int resultCode, Intent data) {
		super.onActivityResult(reqeustCode, resultCode, data);
		
		// Request 200 (camera) crops only if the photo file was written. Request 202 (gallery)
		// crops the picked URI, and request 201 (crop) decodes and stores the result. Results
		// other than RESULT_OK are ignored.
		if(reqeustCode == 200){
			if(resultCode == RESULT_OK && captureFile != null){
				if(captureFile.exists()){
					startCrop(captureUri);
				}else{
					Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
				}
			}
		}else if(reqeustCode == 202){
			if(resultCode == RESULT_OK){
				startCrop(data.getData());
			}
		}else if(reqeustCode == 201){
			if(resultCode == RESULT_OK){
				handleCropResult(data);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_icon://个人头像
			Intent intent = new Intent(getMainActivity(),LookImageActivity.class);
			// Opens the cache file written by whichever avatar source ran last, or by
			// loadCurrentAvatar if none has run.
			intent.putExtra("extra_imageUrl", getAppService().getCacheDir().getAbsolutePath()+"/temp_user_avatar.jpg");
			startActivity(intent);
			break;
		case R.id.ln_profile_use_gallery://本地相册
			pickFromGallery();
			break;
		case R.id.ln_profile_use_photo://拍照
			takePhoto();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back on key-down closes with RESULT_OK, like the left navigation button, and consumes
		// the event. Any other key goes to the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN ) {
				
				setResult(RESULT_OK);
				finish();
				res = true;
		}else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume. This is where an auth code left in WXEntryActivity.authCode is
		// picked up after returning to this screen.
		fetchWeChatAccessToken();
	}
}
