/*
 * Lets the user edit a comment on a news article and post it, with a link to the article, to one
 * of four channels picked by the share-type extra: LinkedIn, Weibo, WeChat or QQ. onCreate reads
 * the article fields from the launching intent and fills the text box with the title in brackets.
 * It then shows the controls for the chosen channel and, when a WeChat thumbnail URL is given,
 * downloads and shrinks that image on a background thread. The send button branches on mShareType.
 * LinkedIn first opens a login screen whose result returns in onActivityResult, and Weibo
 * authorizes through SSO when no token is stored. Each successful share logs analytics events,
 * saves the article and reports the share, and the screen is then closed through the back
 * listener.
 */
package com.bellatro.client.android.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑评论后分享
 */
@NBSInstrumented
public class ShareWithCommentActivity extends AbstractBaseActivity {

	/**
	 * Intent extra keys read once in onCreate; callers must use these exact keys.
	 */
	public static final String EXTRA_NEWS_ID = "extra_news_id";
	public static final String EXTRA_NEWS_CONTENT_ID = "extra_news_content_id";
	public static final String EXTRA_NEWS_TITLE = "extra_newsTitle";
	public static final String EXTRA_NEWS_DESCRIPTION = "extra_newsDescription";
	public static final String EXTRA_NEWS_ORIGINAL_URL = "extra_newsOriginalUrl";
	public static final String EXTRA_NEWS_INDUSTRY_ID = "extra_newsIndustryId";
	public static final String EXTRA_NEWS_ARTICLE_ID = "extra_newsArticleId";
	
	/** 本享类型 */
	public static final String EXTRA_SHARE_TYPE = "extra_shareType";
	
	public static final String EXTRA_NEWS_IMAGE_PATH = "extra_news_image_path";

	/**
	 * Each of these is -1 when the launching intent lacks the matching extra, and that -1 then
	 * goes into the share URLs and the recordShare calls.
	 */
	private int mIndustryId, mArticleId, mContentId;
	private String mNewsTitle, mNewsDescription, mNewsOriginalUrl;
	
	public static final String EXTRA_SHARE_TO_WEIXIN_ONE_IMAGE_URL = "extra_shareToWeixinOneImageUrl";
	/**
	 * When this is non-empty, onCreate starts a background download of the image into
	 * mShareWeiXinOneImageData.
	 */
	private String mShareWeiXinOneImageUrl;
	public static final String EXTRA_SHARE_WECHAT_SESSION = "extra_share_wechat_session";
	public static final String EXTRA_SHARE_CONTENT_IMAGE_PATH = "extra_shareContentImage";
	public static final String EXTRA_SHARE_QQ_ZONE = "extra_share_qq_zone";
	
	/** 本享类型标示LinkedIn */
	public static final int SHARE_TYPE_LINKEDIN = 0;
	
	/** 本享类型标示Weibo */
	public static final int SHARE_TYPE_WEIBO = 1;
	
	/** 本享类型标示Weixin */
	public static final int SHARE_TYPE_WEIXIN = 2;
	
	/** 本享类型标示Tencent QQ Space */
	public static final int SHARE_TYPE_QQ_SPACE = 3;
	
	/** 当前分享类型  */
	private int mShareType;
	
	private Tencent mTencent;
	
	/** 分享到空间时传递的圖片路径 , 多张圖片使用分号分割 */
	private String mShareQQImagePath;
	/** 分享到QQ空间或者好友的标志 */
	private boolean mQQIsZone = false;
	/**
	 * Passed to the LinkedIn login screen and matched again in onActivityResult to start the
	 * actual post.
	 */
	public static final int REQUEST_CODE_OPEN_BIND_LINKEDIN = 100;
	
	/**
	 * Both are hidden in onCreate and made visible only for a Weibo share whose image file exists
	 * and decodes.
	 */
	private ImageView mShareContentImage,mShareContentAttachImage;
	private String mShareContentImagePath;

	private EditText mInputMessage;
	private TextView mTextOver;
	
	/**
	 * Only shown for WeChat shares; the two icons choose between a chat session and the timeline.
	 */
	private ViewGroup mWxShareContainer;
	private ImageView mWxSessionIcon,mWxTimeLineIcon;
	/**
	 * mWxSentMessageToSession picks the WeChat scene and is changed by the icon listener.
	 * mWxIsSent holds the result of sendReq, and onResume uses it to close the screen.
	 */
	private boolean mWxSentMessageToSession,mWxIsSent;
	/**
	 * Written by the background thread in onCreate and read on the UI thread when sending to
	 * WeChat. Until the download and recompression finish it is null or holds the raw downloaded
	 * bytes.
	 */
	private byte[] mShareWeiXinOneImageData;

	/**
	 * Builds the "imageUrl" list for a QQ share from the given URLs, dropping null and empty ones;
	 * for example ("", "a.jpg") gives ["a.jpg"].
	 */
	public static final void assemblyShareToQQZoneImageUrlParam(Context context, Bundle params,String... imageUrls) {
		ArrayList<String> list = new ArrayList<String>();
		if(imageUrls !=null && imageUrls.length >0){
			for (String string : imageUrls) {
				if(StringUtils.isNotEmpty(string)){
					list.add(string);
				}
			}
		}
		// With no usable URL, one fallback image is added: the configured app icon when
		// getCurrentAppId() is positive, otherwise a URL taken from a string resource.
		if(list.isEmpty()){
			if(App20Utils.getCurrentAppId()>0){
				list.add(MultiAppConfigInfo.appIcon);
			}else{
				list.add(context.getString(R.string.text_share_tencent_qq_qzone_images));
			}
		}
		
		params.putStringArrayList("imageUrl", list);
	}
	
	/**
	 * Keeps the remaining-characters hint current by refreshing it on key events and after every
	 * text change, and once immediately so the prefilled title is counted.
	 */
	private void bindLeaveMessageInputLengthHint() {
		mInputMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				refreshLeaveMessageInputLength();
				// Returning false lets the EditText still handle the key normally.
				return false;
			}
		});
		mInputMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				refreshLeaveMessageInputLength();
			}
		});

		refreshLeaveMessageInputLength();
	}

	/**
	 * Shows 100 minus the current text length; a prefilled title of 7 characters gives 93, and
	 * nothing here stops the number from going below zero.
	 */
	private void refreshLeaveMessageInputLength() {
		mTextOver.setText(getString(R.string.can_input_n_word, 100 - mInputMessage.getText().length()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; the navigation views used further down are
		// inherited fields.
		super.setContentView(R.layout.sqt_share);
		super.onCreate(savedInstanceState);

		mInputMessage = (EditText) findViewById(R.id.text);
		mTextOver = (TextView) findViewById(R.id.text_tips);
		
		mWxShareContainer = (ViewGroup) findViewById(R.id.wx_share_layout);
		mWxSessionIcon = (ImageView) findViewById(R.id.ic_wx_session);
		mWxTimeLineIcon = (ImageView) findViewById(R.id.ic_wx_timeline);
		
		//附加图片
		mShareContentImage = (ImageView) findViewById(R.id.share_image);
		mShareContentAttachImage = (ImageView) findViewById(R.id.share_attach);
		
		mIndustryId = getIntent().getIntExtra(EXTRA_NEWS_INDUSTRY_ID, -1);
		mArticleId = getIntent().getIntExtra(EXTRA_NEWS_ARTICLE_ID, -1);
		mContentId = getIntent().getIntExtra(EXTRA_NEWS_CONTENT_ID, -1);
		mNewsTitle = getIntent().getStringExtra(EXTRA_NEWS_TITLE);
		mNewsDescription = getIntent().getStringExtra(EXTRA_NEWS_DESCRIPTION);
		mNewsOriginalUrl = getIntent().getStringExtra(EXTRA_NEWS_ORIGINAL_URL);
		// A missing share type defaults to 0, which is SHARE_TYPE_LINKEDIN.
		mShareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, 0);
		mShareWeiXinOneImageUrl = getIntent().getStringExtra(EXTRA_SHARE_TO_WEIXIN_ONE_IMAGE_URL);
		mWxSentMessageToSession = getIntent().getBooleanExtra(EXTRA_SHARE_WECHAT_SESSION, false);
		mShareContentImagePath = getIntent().getStringExtra(EXTRA_SHARE_CONTENT_IMAGE_PATH);
		mQQIsZone = getIntent().getBooleanExtra(EXTRA_SHARE_QQ_ZONE, false);
		// For QQ, only the part before the first semicolon of the image-path extra is kept. A
		// value with no semicolon becomes empty, so shareQQSpace then adds no image parameter.
		if(mShareType == SHARE_TYPE_QQ_SPACE){
			mShareQQImagePath = getIntent().getStringExtra(EXTRA_NEWS_IMAGE_PATH);
			if(mShareQQImagePath.indexOf(";") != -1){
				mShareQQImagePath = mShareQQImagePath.substring(0, mShareQQImagePath.indexOf(";"));
			}else{
				mShareQQImagePath = "";
			}
		}

		// The title is wrapped in 【】 brackets and becomes the start of the editable comment.
		if (StringUtils.isNotEmpty(mNewsTitle)) {
			mInputMessage.setText("【" + mNewsTitle + "】");
		}
		
		if(mShareType == SHARE_TYPE_WEIXIN){
			mWxShareContainer.setVisibility(View.VISIBLE);
		
			mWxSessionIcon.setOnClickListener(mWxIconOnClickListner);
			mWxTimeLineIcon.setOnClickListener(mWxIconOnClickListner);

			// Only the icon for the initial choice gets its highlighted image here; the click
			// listener later sets both icons.
			if(mWxSentMessageToSession){
				mWxSessionIcon.setImageResource(R.drawable.sqt_wx_icon);
			}else{
				mWxTimeLineIcon.setImageResource(R.drawable.sqt_pyq_icon);
			}
			
			mWxIsSent = false;
		}else{
			mWxShareContainer.setVisibility(View.GONE);
		}
		
		mShareContentImage.setVisibility(View.GONE);
		mShareContentAttachImage.setVisibility(View.GONE);
		
		// The image is decoded twice: first for bounds only, then scaled down. Exceptions and
		// OutOfMemoryError are swallowed, which leaves both image views hidden.
		if(mShareType == SHARE_TYPE_WEIBO && new File(mShareContentImagePath).exists()){
			try{
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				opt.inJustDecodeBounds = true;
				NBSBitmapFactoryInstrumentation.decodeFile(mShareContentImagePath, opt);
				opt.inJustDecodeBounds = false;
				// Scales relative to a width of 150 px: a 600 px image gives 4, and a width under
				// 150 gives 0, which BitmapFactory treats as no scaling.
				opt.inSampleSize = opt.outWidth/150;
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(mShareContentImagePath, opt);
				mShareContentImage.setImageBitmap(bitmap);
				mShareContentImage.setVisibility(View.VISIBLE);
				mShareContentAttachImage.setVisibility(View.VISIBLE);
				
				// Widens the right padding by 85 dp so the text does not run under the thumbnail
				// shown beside it.
				mInputMessage.setPadding(mInputMessage.getPaddingLeft(), mInputMessage.getPaddingTop(), 
						DisplayUtil.dip2px(85, getResources().getDisplayMetrics().density), mInputMessage.getPaddingBottom());
			}catch (Exception e) {
			}catch (OutOfMemoryError e2) {
			}
		}
		
		mLabelTitle.setText(R.string.sent_your_comment);
		mNavLeftGroup.setVisibility(View.VISIBLE);
		mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		mNavRightGroup.setVisibility(View.VISIBLE);
		mNavRightControl.setImageResource(R.drawable.sqt_nav_control_sent);
		mNavRightControl.setOnClickListener(mNavRightShareOnClickListener);

		bindLeaveMessageInputLengthHint();

		// Places the cursor after the prefilled text.
		mInputMessage.setSelection(mInputMessage.getText().length());
		
		if(StringUtils.isNotEmpty(mShareWeiXinOneImageUrl)){
			getNewsAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					try {
						mShareWeiXinOneImageData = IOUtils.getByteArrayData(mShareWeiXinOneImageUrl);
						if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0) {
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							NBSBitmapFactoryInstrumentation.decodeByteArray(mShareWeiXinOneImageData, 0, mShareWeiXinOneImageData.length, opt);
							opt.inJustDecodeBounds = false;
							// Aims for a width of about 100 px: an 800 px image gives a sample
							// size of 8. The result is then re-encoded as JPEG at quality 90.
							opt.inSampleSize = opt.outWidth / 100;
							Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(mShareWeiXinOneImageData, 0, mShareWeiXinOneImageData.length, opt);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
							baos.close();

							// Replaces the raw download with the smaller JPEG, and this is the
							// size that shareThisCommentToWeixin checks against 32768 bytes.
							mShareWeiXinOneImageData = baos.toByteArray();
						}
					} catch (Exception e) {
						// On any failure the thumbnail is dropped, so the WeChat share falls back
						// to the launcher icon.
						mShareWeiXinOneImageData = null;
					}
				}
			});
		}
	}

	/**
	 * 分享到LinkedIn
	 */
	private final void shareThisCommentTolinkedIn() {
		// Called only from onActivityResult after the LinkedIn login returns RESULT_OK. The
		// loading dialog stays up until mUiRunnable dismisses it.
		showSimpleLoadDialog(R.string.text_shareing);
		getNewsAppService().runOnBackstageThread(new Runnable() {
			// Set on the background callback just before mUiRunnable is posted, so the UI runnable
			// sees the final value.
			private boolean success = false;

			private Runnable mUiRunnable = new Runnable() {
				@Override
				public void run() {
					dismissSimpleLoadDialog();
					if(success){
						MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaLinkedIn");
						AnalyticsTracker.trackEvent(ShareWithCommentActivity.this, "ShareNews", "分享文章到LinkedIn");
						// Sharing also saves the article; 3 is the channel code passed for
						// LinkedIn, where Weibo passes 1, WeChat 2 and QQ 4.
						getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
						ServerConfig.getInstance(getMainActivity()).recordShare(mNewsTitle, mArticleId, mIndustryId, 3, null);
					}
					
					Toast.makeText(ShareWithCommentActivity.this, success ? R.string.text_share_successfully : R.string.text_share_failure, Toast.LENGTH_SHORT).show();
					
					// The screen closes whether the share succeeded or failed.
					BACK_CLICK_LISTENER.onClick(mNavLeftControl);
				}
			};

			@Override
			public void run() {
				// Of the strings built here, only shareTitle and url are passed to the LinkedIn
				// call, together with the app name as the title.
				String content = mInputMessage.getText().toString().trim() + " " + mNewsOriginalUrl + " ( " + getString(R.string.share_sign_with_sqt_no_brackets) + " " + getString(R.string.link_9tong) + " )";
				String shareTitle = mInputMessage.getText().toString().trim() + " " + mNewsOriginalUrl + " ( " + getString(R.string.share_sign_with_sqt_no_rmt) + " " + getString(R.string.link_9tong) + " )";
				String title = getString(R.string.app_name).trim();
				String url = getString(R.string.link_9tong_down);

				LinkedInConnect.getInstance().shareContentToLinkedIn(getMainActivity(), title, "", shareTitle,url, "", new JsonCallback<JSONObject>() {
					@Override
					public void onError(Exception e) {
						// On error only the service error is shown; mUiRunnable is not posted.
						showServiceError(e);
					}

					@Override
					public void onFinish(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
						success = true;
						runOnUiThread(mUiRunnable);
					}
				});
			}
		});
	}

	final View.OnClickListener mNavRightShareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Any share type outside 0 to 3 makes the send button do nothing.
			switch (mShareType) {
				case SHARE_TYPE_LINKEDIN:
					shareLinkedIn();
					break;
				case SHARE_TYPE_WEIBO:
					shareWeibo();
					break;
				case SHARE_TYPE_WEIXIN:
					shareWeixin();
					break;
				case SHARE_TYPE_QQ_SPACE:
					shareQQSpace();
					break;
				default:
					break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}

		final void shareLinkedIn() {
			LinkedInConnect.startLinkedInLogin(ShareWithCommentActivity.this, REQUEST_CODE_OPEN_BIND_LINKEDIN);
		}

		final void shareQQSpace() {
			// A new Tencent instance is created on every tap and kept in mTencent.
			mTencent = Tencent.createInstance(TencentQQConnect.APP_ID, getApplicationContext());
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", mNewsTitle + " " + getString(R.string.link_9tong));
			params.putString("summary", mNewsDescription);
			// The shared link points at the article page built from the industry id and article
			// id.
			params.putString("targetUrl", "http://news.example/app/industry/showNews.do?inid=" + mIndustryId + "&newsid=" + mArticleId);
			
			if(StringUtils.isNotEmpty(mShareQQImagePath)){
				assemblyShareToQQZoneImageUrlParam(ShareWithCommentActivity.this, params, mShareQQImagePath);
			}
			
			params.putString("appName", getString(R.string.app_name));
			// cflag is set to 1 only when the intent asked for the QQ zone variant.
			if(mQQIsZone){
				params.putInt("cflag", 1);
			}
			
			mTencent.shareToQQ(getMainActivity(), params, new IUiListener() {
				@Override
				public void onCancel() {
					// Cancelling closes the screen without recording anything. An error does
					// nothing, so the user stays on this screen.
					BACK_CLICK_LISTENER.onClick(mNavLeftControl);
				}

				@Override
				public void onComplete(Object response) {
					MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaQQ");
					AnalyticsTracker.trackEvent(ShareWithCommentActivity.this, "ShareNews", "分享文章到QQ");
					getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
					ServerConfig.getInstance(getMainActivity()).recordShare(mNewsTitle, mArticleId, mIndustryId, 4, null);
					BACK_CLICK_LISTENER.onClick(mNavLeftControl);
				}

				@Override
				public void onError(UiError uiError) {

				}
			});
		}

		final void shareWeibo() {
			// The Weibo token is held in a static field of WeiboConnect, so a token obtained once
			// is reused by later shares.
			if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
				shareThisCommentToWeibo();
			} else {
				mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(ShareWithCommentActivity.this, getWeiboAuth());
				mSsoHandler.authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {
					@Override
					public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onComplete(Bundle values) {
						// The token is stored only if the SSO result contains "access_token", and
						// sharing goes ahead only when it is non-empty. Cancel and exception leave
						// the screen as it is.
						WeiboConnect.mAccessToken = values.containsKey("access_token") ? values.getString("access_token") : null;

						if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
							shareThisCommentToWeibo();
						}
					}
				});
			}
		}

		final void shareWeixin(){
			shareThisCommentToWeixin();
		}
	};

	/**
	 * Posts the comment as a Weibo status, attaching the image from mShareContentImagePath when
	 * possible, then reports the outcome on the UI thread.
	 */
	private final void shareThisCommentToWeibo() {
		File adweiboWombBackgroundImage = getNewsAppService().getCacheFile("adweibo.jpg");
		// Copies the bundled asset into the cache once; a failed copy is ignored and only stops
		// the picture from being attached.
		if (!adweiboWombBackgroundImage.exists()) {
			try {
				IOUtils.writeFile(adweiboWombBackgroundImage, IOUtils.readStream(getAssets().open("adweibo.jpg")));
			} catch (Exception e) {

			}
		}

		WeiboParameters r = new WeiboParameters(WeiboConnect.WEIBO_KEY);

		
		String content = mInputMessage.getText().toString().trim() + "(" + getString(R.string.share_sign_with_sqt_no_brackets) + getString(R.string.link_9tong) + " )";
		String shareTitle = mInputMessage.getText().toString().trim() + "(" + getString(R.string.share_sign_with_sqt_no_rmt) + getString(R.string.link_9tong) + " )";
		
		r.put("source", WeiboConnect.WEIBO_KEY);
		r.put("access_token", WeiboConnect.mAccessToken);
		
		// The picture is attached only when the cached asset copy exists and the content image
		// file exists as well.
		if(adweiboWombBackgroundImage.exists() && StringUtils.isNotEmpty(mShareContentImagePath)){
			if(new File(mShareContentImagePath).exists()){
				r.put("pic", mShareContentImagePath);
			}
		}
		// The status text is the trimmed comment followed by the signature and link strings.
		r.put("status", shareTitle);

		showSimpleLoadDialog(R.string.text_shareing);
		WeiboConnect.shareStatusesUpdate(this, r, new RequestListener() {
			@Override
			public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
				LogUtils.printStackTrace(exception);
			}

			@Override
			public void onComplete(final String response) {
				// The Weibo callback may not arrive on the UI thread, so the dialog, toast and
				// closing are posted through mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissSimpleLoadDialog();
						long id = 0;
						try {
							// A response with a positive "id" counts as success; a missing id
							// gives -1 and a parse failure leaves 0, and both show the failure
							// toast.
							id = JSONUtils.getLong(NBSJSONObjectInstrumentation.init(response), "id", -1);
						} catch (JSONException e) {
						}
						String answer = null;
						if (id > 0) {
							answer = getString(R.string.text_share_successfully);
							MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaWeibo");
							ServerConfig.getInstance(getMainActivity()).recordShare(mNewsTitle, mArticleId, mIndustryId, 1, null);
						} else {
							answer = getString(R.string.text_share_failure);
						}
						
						// These steps run on success and on failure alike: the toast, the
						// analytics events, saving the article and closing the screen.
						Toast.makeText(ShareWithCommentActivity.this, answer, Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(ShareWithCommentActivity.this, "ShareViaWeibo");
						AnalyticsTracker.trackEvent(ShareWithCommentActivity.this, "ShareNews", "分享文章到微博");
						getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
						BACK_CLICK_LISTENER.onClick(mNavLeftControl);
					}
				});
			}
		});
	}

	/**
	 * Switches the WeChat target between session and timeline by swapping the highlighted and
	 * background images of both icons.
	 */
	final View.OnClickListener mWxIconOnClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			int id = view.getId();
			if (id == R.id.ic_wx_session) {
				mWxSentMessageToSession = true;
				mWxSessionIcon.setImageResource(R.drawable.sqt_wx_icon);
				mWxTimeLineIcon.setImageResource(R.drawable.sqt_hs_pyq_icon_background);
			} else if (id == R.id.ic_wx_timeline) {
				mWxSentMessageToSession = false;
				mWxSessionIcon.setImageResource(R.drawable.sqt_hs_wx_icon_background);
				mWxTimeLineIcon.setImageResource(R.drawable.sqt_pyq_icon);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the LinkedIn login started by shareLinkedIn goes on to
		// post the comment.
		if (requestCode == REQUEST_CODE_OPEN_BIND_LINKEDIN && resultCode == Activity.RESULT_OK) {
			shareThisCommentTolinkedIn();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After sendReq has succeeded, the next resume, on coming back from WeChat, closes this
		// screen after 250 ms.
		if(mWxIsSent){
			mHandler.postDelayed(new Runnable() {
				public void run() {
					BACK_CLICK_LISTENER.onClick(mNavLeftControl);
				}
			}, 250);
		}
	}
	
	/**
	 * Sends a webpage message to WeChat whose title is the comment plus a signature and whose
	 * description is the article description.
	 */
	private final void shareThisCommentToWeixin() {
		String title = mInputMessage.getText().toString().trim() +" "+ getString(R.string.share_sign_with_sqt);
		
		WeiXin weiXin = WeiXin.getInstance(this);
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = mNewsDescription;
	
		// The downloaded thumbnail is used only when it is non-empty and under 32768 bytes;
		// otherwise the launcher icon is read from raw resources.
		if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0 && mShareWeiXinOneImageData.length < 32768) {
			msg.thumbData = mShareWeiXinOneImageData;
		} else {
			msg.thumbData = IOUtils.readStream(getResources().openRawResource(com.quadavik.R.drawable.ic_launcher_2));
		}

		WXWebpageObject webpage = new WXWebpageObject();
		// Formats the article link from the two ids; industry 5 and article 123 give
		// ".../wap/5/123".
		webpage.webpageUrl = String.format("http://news.example/app/wap/%d/%d",mIndustryId, mArticleId);
		msg.mediaObject = webpage;
		
		// The scene comes from the current icon choice, and the current time in milliseconds
		// serves as the transaction id.
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		//0 分享到会话  1 分享到朋友圈
		req.scene = mWxSentMessageToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// sendReq returning false is taken to mean WeChat could not be opened, which shows an
		// error and leaves the screen open.
		mWxIsSent = weiXin.iwxapi.sendReq(req);
	
		if (!mWxIsSent) {
			Toast.makeText(this, R.string.error_do_not_open_wx, Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(this, "ShareViaWechat");
			AnalyticsTracker.trackEvent(this, "ShareNews", "分享文章到微信");
			getNewsAppService().doSaveArticle(mIndustryId, mContentId, null);
			ServerConfig.getInstance(getMainActivity()).recordShare(mNewsTitle, mArticleId, mIndustryId, 2, null);
		}
	}
	
}
