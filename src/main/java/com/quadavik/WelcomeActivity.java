/*
 * Splash screen that may show an advertisement, prepares services and configuration, then opens
 * the next screen. onCreate sets up channel statistics and schedules initTask, which requests the
 * ad and starts a worker that loads news, syncs base data and loads configuration tables before
 * posting enterMainTask. While an ad is on screen adShowing is set and enterMainTask returns
 * early, so the ad is left through the skip button, the end of its countdown or an ActionEvent
 * with action 6. newsData and newsLoading are public static fields that outlive this activity;
 * onCreate resets them.
 */
package com.quadavik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.reg.Index2Activity;
import com.quadavik.event.ActionEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.DebugLogger;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.AppConfig;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.jmessage.chat.helper.ChatSessionInitializer;
import com.bellatro.client.android.jmessage.chat.common.ChatContentChecker;
import com.bellatro.client.android.jmessage.chat.util.ChatNavigator;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏页面
 */
public final class WelcomeActivity extends AbstractBaseActivity {
	
	/** 广告图片 **/
	@ViewInject(R.id.ad_image)
	private SimpleDraweeView adImage;
	
	/** 广告视频 **/
	@ViewInject(R.id.ad_video)
	private VideoView adVideo;
	
	/** 广告动画图 **/
	@ViewInject(R.id.ad_webview)
	private WebView adWebView;
	
	/** 跳过 **/
	@ViewInject(R.id.button_skip)
	private Button skipButton;
	
	/** 详情 **/
	@ViewInject(R.id.button_go)
	private Button goButton;
	
	@ViewInject(R.id.welcome_layout)
	private View welcomeLayout;
	
	@ViewInject(R.id.img_sf_logo)
	private ImageView sfLogo;
	
	@ViewInject(R.id.more_app_welcome_layout)
	private View moreAppLayout;
	@ViewInject(R.id.text_app_name)
	private TextView appNameText;
	@ViewInject(R.id.more_app_welcome_image)
    private SimpleDraweeView moreAppImage;

	/** 是否正在显示广告 **/
	private boolean adShowing = false;
	
	/** 初始化任务 **/
	final Runnable initTask = new Runnable() {
		@Override
		public void run() {
			// Return values are unused; the services are fetched only for the work these calls do.
			getAppService();//结识同步类
			getNewsAppService();//资讯同步类
			
            //新用户统计
            if (getCurrentUser().uid<=0) {
                // A uid of zero or less counts as a new user for this event.
                AnalyticsTracker.trackEvent(getMainActivity(), "NewUser");
            }

            // 加载广告
            loadAdvertisement();
            
            //开始获取资讯
            new Thread(new Runnable() {
				@Override
				public void run() {
					//获取我的资讯
					if (getCurrentUser().isLoggedIn() && StringUtils.isNotEmpty(getCurrentUser().personIUCode)) {
						// News is fetched only for a logged-in user with a non-empty personIUCode;
						// newsLoading stays true from here until the request's onComplete.
						newsLoading = true;
						getAppService().getUserNews(1, 0, getCurrentUser().personIUCode, new JsonCallback() {
							public void onNewsLoaded(JSONObject json, ServiceCallback.ResponseInfo responseInfo) throws Exception {
								JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
								JSONArray foreword = JSONUtils.getJSONArray(result, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
								// newsData keeps the whole reply, not just the array, and only
								// when Result.UserNewsArray has entries; otherwise it stays null
								// as set in onCreate.
								if (JSONUtils.isNotEmpty(foreword)) {
									newsData = json;
								}
							}
							
							@Override
							public void onFinish(Object data, ServiceCallback.ResponseInfo responseInfo) throws Exception {
								onNewsLoaded((JSONObject) data, responseInfo);
							}
							
							@Override
							public void onComplete() {
								// The flag is cleared before an ActionEvent with action 8 is
								// posted on the default bus, so a subscriber reading newsLoading
								// then sees false.
								newsLoading = false;
								
								EventBus.getDefault().post(new ActionEvent(8));
							}
						});
						
						try {
							// The worker pauses 1250 ms after sending the news request and before
							// the sync below; an interrupt is only logged and the thread carries
							// on.
							Thread.sleep(1250);
						} catch (final Exception e) {
		                    LogUtils.printStackTrace(e);
		                }
					}
					
					//先同步一遍
					getNewsAppService().doGetIndustryTree(null);
					// Industry tree and base data sync run on this worker thread, followed by the
					// raw configuration tables; each of those init calls is given true as its
					// second argument.
					getAppService().syncBaseData();
					
					// 初始化图标
					getNewsAppService().initIndustryIcons(WelcomeActivity.this);
					
                    //获取聊天相关配置文件
                    ChatSessionInitializer.init(getRmtApplication());
                    //获取配置
                    MultiAppConfigInfo.initRawIndustry(WelcomeActivity.this,true);
                    //获取配置
                    UserIndustryConstant.initRawIndustry(WelcomeActivity.this,true);
                    //获取配置
                    ProductIndustryConstantNew.initRawIndustry(WelcomeActivity.this,true);
                    //获取配置
                    UserIdentityConstant.initRawIdentity(WelcomeActivity.this,true);
                    //获取配置
                    SysConfigThirdAppKeySecretRedirectUrlConstant.initRawData(WelcomeActivity.this,true);
                    
                    //获取聊天内容检测对象
                    ChatContentChecker.init(WelcomeActivity.this,true);
                    //获取配置
                    ProductFabricAndAutoPartsConstant.initRawIndustry(WelcomeActivity.this,true);
                    
                    //地区表
                    CityAreaConstant.initRawCityArea(WelcomeActivity.this,true);
                    /** 行业对应的app行业 **/
                    PersonIndustry2ProductIndustry.initIndustryMap(WelcomeActivity.this, true);

                    AppConfig.initAppConfig(WelcomeActivity.this, true);
					
			    	DebugLogger.log("测试");
					
				    // enterMainTask is posted only after all of the initialisation above has
				    // finished, plus 1250 ms; for a logged-in user with personIUCode that is at
				    // least 2500 ms after this thread starts.
				    mHandler.postDelayed(enterMainTask, 1250);
				}
			}).start();
		}
	};
	
	/** 跳入主页的任务 **/
	final Runnable enterMainTask = new Runnable() {
		@Override
		public void run() {
			//如果正在显示广告，则不跳入下一页面
			if (adShowing || isFinishing()) {
				return;
			}

			Intent intent;
			
			// MainActivity needs both a positive uid and a logged-in state; anything else goes to
			// Index2Activity.
			if (getCurrentUser().uid > 0 && getCurrentUser().isLoggedIn()) {
				intent = new Intent(WelcomeActivity.this, MainActivity.class);
			} else {
				intent = new Intent(WelcomeActivity.this, Index2Activity.class);
			}
			
			startFadeActivity(intent);
			//聊天开启
            ChatNavigator.start(WelcomeActivity.this);

			finish();

            // The app data refresh starts after finish(), given 0 and no callback.
            getAppService().refreshAppData(0, null);
		}
	};
	
	/** 需要加载默认首页的资讯 **/
	public static JSONObject newsData;
	
	/** 正在加载资讯 **/
	public static boolean newsLoading;
	
	private final boolean shouldSkipInit() {
		// Always false, so onCreate always runs the statistics and start-up block.
		return false;
	}
	
	/**
     * 加载广告
     */
	private void loadAdvertisement(){
		// A logged-out user asks for ads with an empty personIUCode. The callback is also a
		// Runnable: it parses and caches the ad, then posts itself to mHandler to show it, keeping
		// marketAd and countdown as its own state.
		getAppService().getMarketAds(0, getCurrentUser().isLoggedIn() ? getCurrentUser().personIUCode : "", new JsonCallback() {
			MarketAdBeans.MarketAdBean marketAd;
			/** 倒计时时间 **/
			int countdown = 0;
			
			public void onAdLoaded(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				//解析广告
				marketAd = new MarketAdBeans(response.data, true).first();
				// Only the first parsed ad is used; a null ad shows nothing and leaves
				// enterMainTask to proceed as scheduled.
				if (marketAd != null) {
					if (marketAd.isImage()) {
						int width = WelcomeActivity.this.adImage.getWidth();
						int height = WelcomeActivity.this.adImage.getHeight();
						// Before layout the view can report 0 by 0, so it is measured with
						// unspecified specs to get a size.
						if (width == 0 || height == 0) {
							WelcomeActivity.this.adImage.measure(0,0);
							width = WelcomeActivity.this.adImage.getMeasuredWidth();
							height = WelcomeActivity.this.adImage.getMeasuredHeight();
						}
						// Example: a 720 by 1280 view turns imgHref into
						// imgHref?imageView2/1/w/720/h/1280; an href that already has a query
						// string, or a size still 0, leaves it unchanged.
						if (width != 0 && height != 0 && StringUtils.isNotEmpty(marketAd.imgHref) && marketAd.imgHref.indexOf("?") == -1) {
							//增加图片直接缩小
							marketAd.imgHref += "?imageView2/1/w/" + width + "/h/" + height;
						}
					}
					
					// skipSeconds seeds the countdown; zero or less means no timer runs.
					countdown = marketAd.skipSeconds;
					
					//增加广告缓存
					String cacheKey = getAppService().getHash(marketAd.imgHref);
					File cacheFile = getAppService().getCacheFile(cacheKey);
					// The bytes are fetched and cached under the hash of the final imgHref only
					// when no cache file exists; run() recomputes that hash to find the same file,
					// so imgHref must not change in between.
					if (!cacheFile.exists() && cacheFile.length() <= 0L) {
						getAppService().putCache(cacheKey, IOUtils.getByteArrayData(marketAd.imgHref));
					}
					
					// Ads that are none of image, GIF or video are cached but never shown, and
					// adShowing stays false.
					if (marketAd.isImage() || marketAd.isGif() || marketAd.isVideo()) {
						mHandler.post(this);// 显示广告
					}
				}
			}

			@Override
			public void onFinish(Object data, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				onAdLoaded((ApiResponse) data, responseInfo);
			}

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				
				// Set first, so any enterMainTask run from now on returns until the skip button,
				// the countdown or the action-6 event clears it.
				adShowing = true;
				
				welcomeLayout.setVisibility(View.GONE);

				//设置跳过
				if (countdown <= 0) {
					skipButton.setText(R.string.text_skip);
				} else {
					skipButton.setText(getString(R.string.text_skip) + " " + countdown);
				}
				skipButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                NBSEventTraceEngine.onClickEventEnter(v, this);
		                // The flag is cleared first because enterMainTask returns early while it
		                // is set.
		                adShowing = false;
		                enterMainTask.run();
		                NBSEventTraceEngine.onClickEventExit();
		            }
		        });
				
				//设置详情
				goButton.setText(R.string.text_see_detail);
				goButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	NBSEventTraceEngine.onClickEventEnter(v, this);
		            	getActivityHelper().openMarketAd(marketAd);
		            	NBSEventTraceEngine.onClickEventExit();
		            }
		        });
				
				// Every media type is shown from the local cache file, not from the remote href.
				Uri imageUri = Uri.fromFile(getAppService().getCacheFile(getAppService().getHash(marketAd.imgHref)));

				//显示 
				if (marketAd.isImage()) {
					adImage.setVisibility(View.VISIBLE);
					FrescoUtils.setImageUri(adImage, imageUri);
				} else {
					adImage.setVisibility(View.GONE);
				}
				
				//显示视频
				if (marketAd.isVideo()) {
					adVideo.setVisibility(View.VISIBLE);
					adVideo.setVideoURI(imageUri);
					adVideo.start();
					adVideo.requestFocus();
				} else {
					adVideo.setVisibility(View.GONE);
				}
				
				//显示Gif
				if (marketAd.isGif()) {
					// A GIF is shown through a small HTML page that centres the cached file in a
					// table cell filling the WebView; scrolling and zoom controls are turned off.
					adWebView.setVisibility(View.VISIBLE);
					String asWord = "*{padding:0;margin:0;width:100%;height:100%;}"; 
					String html = "<html><style type='text/css'>" + asWord + "</style><body bgcolor='#fff' style='display:table;'><div style='display:table-cell;vertical-align:middle;'><img src='" + imageUri.toString() + "' style='height:auto;'/></div></body></html>";
					adWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
					adWebView.setHorizontalScrollBarEnabled(false);
					adWebView.setVerticalScrollBarEnabled(false);
					adWebView.getSettings().setLoadWithOverviewMode(true);
					adWebView.getSettings().setBuiltInZoomControls(false);
				} else {
					adWebView.setVisibility(View.GONE);
				}

				// Example with skipSeconds 3: the label starts at 3, then every 1100 ms shows 2,
				// 1, and the plain skip text at 0, which schedules one more tick; the tick that
				// reaches -1 clears adShowing and runs enterMainTask, about 4.4 s in. Without a
				// countdown the ad stays until the skip button or the action-6 event.
				if (countdown > 0) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//倒计时
							countdown--;
							if (countdown <= 0) {
								skipButton.setText(R.string.text_skip);
							} else {
								skipButton.setText(getString(R.string.text_skip) + " " + countdown);
							}
							
							if (countdown >= 0) {
								mHandler.postDelayed(this, 1100);
							} else {
								adShowing = false;
				                enterMainTask.run();
							}
						}
					}, 1100);
				}

				//广告曝光
				getAppService().reportAdExposure(marketAd.id, null);
			}
		});
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The static news state is reset on every creation, so data from an earlier launch does
		// not carry over.
		newsData = null;
		newsLoading = false;
		
		// welcomeLayout is used right after super.onCreate, so the layout is set before it.
		super.setContentView(R.layout.welcome_20151026);
		super.onCreate(savedInstanceState);
		
		this.welcomeLayout.setVisibility(View.VISIBLE);

		// A positive current app id switches to the alternate welcome layout, showing the
		// WelcomeScreenPicture file from app storage when it exists and is not empty.
		if (App20Utils.getCurrentAppId()>0) {
		    moreAppLayout.setVisibility(View.VISIBLE);
		    this.moreAppLayout.setBackgroundResource(R.color.app_theme_color);
		    appNameText.setText(R.string.app_name);
		    
		    File offlinePicFile = new File(getFilesDir().getPath()+"/WelcomeScreenPicture");
		    if (offlinePicFile.exists() && offlinePicFile.length()>0L) {
                FrescoUtils.setImageUrl(moreAppImage, offlinePicFile.getPath());
		    }
		    
		} else {
		    moreAppLayout.setVisibility(View.GONE);
		}
		
        getActivityHelper().onWelcomeCreate();
		
		if (!shouldSkipInit()) {
            /** 渠道统计 **/

			String appChannel = getString(R.string.umeng_channel);
			// Statistics are enabled only for the qq channel, with key and channel set before the
			// service is enabled and the first event tracked; every other channel disables them.
			if ("qq".equals(appChannel)) {
				StatConfig.setAppKey("YOUR_MTA_APP_KEY");
				StatConfig.setInstallChannel(appChannel);
				StatConfig.setDebugEnable(false);
				StatConfig.setEnableStatService(true);

				StatService.trackCustomEvent(this, "onCreate", "");
			} else {
				StatConfig.setEnableStatService(false);
			}
			
			sfLogo = (ImageView) findViewById(R.id.img_sf_logo);
			// app_version is parsed only when the channel is 360, and the logo shows only if it
			// equals 2.0; a non-numeric version string there throws NumberFormatException.
			if ("360".equalsIgnoreCase(appChannel) && Double.valueOf(getString(R.string.app_version)) == 2.0d) {
				sfLogo.setVisibility(View.VISIBLE);
			} else {
				sfLogo.setVisibility(View.INVISIBLE);
			}
	
			// The thread only posts initTask to mHandler with a 250 ms delay, so initTask itself
			// runs on mHandler's thread, not on this one.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(initTask, 250);
				}
			}).start();
		}
	}

	public void onEventMainThread(ActionEvent evt) {
		// Action 6 leaves the ad the same way the skip button does; null events and other actions
		// are ignored.
		if (evt != null && evt.action == 6) {
			adShowing = false;
			
			enterMainTask.run();
		}
	}
}
