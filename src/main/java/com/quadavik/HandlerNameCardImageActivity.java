/*
 * Shows one name card image, lets the user turn it in 90-degree steps, and sends the cached image
 * file through an ACTION_SEND chooser. Each rotate click starts a view animation and updates
 * rotationAngle at once. When the animation ends, the server is asked to rotate the stored image.
 * The reply either re-enables the rotate buttons or hides them and shows a toast. On back, the
 * activity returns whether the net angle differs from zero, together with the card id.
 */
package com.quadavik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.CacheFileNames;
import com.bellatro.client.android.cache.FileNameHasher;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 名片图片Activity
 */
public final class HandlerNameCardImageActivity extends AbstractBaseActivity {

	private int nameCardId;
	private String nameCardImageSrc;
	private ImageView cardImageView;
	private ImageView rotateLeftButton, rotateRightButton;
	/**
	 * Net displayed angle, always one of 0, 90, 180 or 270 after each click because of
	 * normalizeRotationAngle.
	 */
	private float rotationAngle = 0F;
	/**
	 * Delta of the latest click, read later in onAnimationEnd.
	 */
	private float rotateDelta;
	
	/** 旋转按钮点击监听器. */
	private final View.OnClickListener rotateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			boolean isRotateLeft = view.getId() == R.id.rotate_left;
			
			rotateDelta = isRotateLeft ? 90F : -90F;
			
			// Rotates from the current angle by the delta around the view's centre; setFillAfter
			// keeps the image at the final angle.
			RotateAnimation rotate = new RotateAnimation(
					rotationAngle, rotationAngle + rotateDelta, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5F,
		            RotateAnimation.RELATIVE_TO_SELF, 0.5F);
			
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setDuration(350);//设置动画持续时间
			rotate.setFillAfter(true);
			rotate.setAnimationListener(new Animation.AnimationListener() {
				
				// Set by the service callback and read in onComplete to pick the outcome.
				private boolean rotationSucceeded = false;
				
				@Override
				public void onAnimationStart(Animation animation) {
					
					// 动画执行期间暂时禁用按钮点击
					rotateLeftButton.setEnabled(false);
					// Both buttons stay disabled until the server replies, so a second click
					// cannot overwrite rotateDelta before onAnimationEnd reads it.
					rotateRightButton.setEnabled(false);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					cardImageView.postInvalidate();
							
					// The server is sent 90 or 270: a delta of -90 becomes 270, and +90 stays 90.
					int rotateAngle = (int) rotateDelta;
					
					if (rotateAngle == -90) {
						rotateAngle = 270;
					}
					
					getAppService().rotateNameCardImage(nameCardImageSrc, rotateAngle, new JsonCallback() {
						
						@Override
						public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
							parseResponse((byte[]) o, responseInfo);
						}
						
						public void parseResponse(byte[] o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			                
			                // Only a UTF-8 body that reads exactly SUCCESS after trimming counts;
			                // any other body leaves the flag false.
			                if (!"SUCCESS".equals(new String(o, "utf-8").trim())) {
			                	
							} else {
			                	rotationSucceeded = true;
			                }
			                
						}
						
						@Override
						public void onError(Exception e) {
							
							rotationSucceeded = false;
						}
						
						@Override
						public void onComplete() {
							
							// The button and toast changes are made on the UI thread via
							// runOnUiThread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
							
							// On failure the buttons are hidden rather than re-enabled, so no
							// further rotation can be tried.
							if (rotationSucceeded) {
								
								rotateLeftButton.setEnabled(true);
								rotateRightButton.setEnabled(true);
							} else {
								// 旋转失败，隐藏旋转按钮
								rotateLeftButton.setVisibility(View.GONE);
								rotateRightButton.setVisibility(View.GONE);
								
								Toast.makeText(getMainActivity(), R.string.error_rotate_name_card_image_failed, Toast.LENGTH_SHORT)
									 .show();
							}
								}
							});
							
						}
						
					});
					
				}
			});
			
			// The angle is updated before the animation starts; the animation object already
			// captured the old value.
			rotationAngle += rotateDelta;
			
			normalizeRotationAngle();
			
			cardImageView.startAnimation(rotate);
            NBSEventTraceEngine.onClickEventExit();
		}
		
	};
	
	/** 发送按钮点击监听器. */
	private final View.OnClickListener sendClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
			Intent sendMail = new Intent(Intent.ACTION_SEND);
			
			sendMail.putExtra("subject", "");
			sendMail.putExtra("body", "");
			// Attaches the cached file whose name comes from the user's uid, the card id and the
			// same hash of the image source used for display in onCreate.
			sendMail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getAppService().getCacheFile(
					CacheFileNames.getNameCardImageName(getCurrentUser().uid, nameCardId, FileNameHasher.hash(nameCardImageSrc)))));
			
			sendMail.setType("application/octet-stream");
			
			try {
				
				startActivity(sendMail);
			} catch (ActivityNotFoundException e) {
				
				// No app can handle the send intent, so a toast is shown instead.
				Toast.makeText(getMainActivity(), R.string.text_can_not_open_email, Toast.LENGTH_SHORT).show();
			}
            NBSEventTraceEngine.onClickEventExit();
		}
		
	};
	
	/**
	 * One step from a value in 0..270 can only leave that range as -90 or 360. For example, 0 - 90
	 * = -90 becomes 270, and 270 + 90 = 360 becomes 0.
	 */
	private final void normalizeRotationAngle() {
		
		if (rotationAngle == -90F) {
			rotationAngle = 270F;
		} else if (rotationAngle == 360F) {
			rotationAngle = 0F;
		}
	}
	
	@Override
	public void finish() {
		if (mNameCardImageLoader != null) {
			mNameCardImageLoader.clearCache();
		}
		
		super.finish();
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.handler_namecard_image);

		super.onCreate(savedInstanceState);
		
		cardImageView = (ImageView) findViewById(R.id.card_image);
		rotateLeftButton = (ImageView) findViewById(R.id.rotate_left);
		rotateRightButton = (ImageView) findViewById(R.id.rotate_right);
		
		// A missing id defaults to 0, which the check below rejects.
		nameCardId = getIntent().getIntExtra("extra_nameCardId", 0);
		nameCardImageSrc = getIntent().getStringExtra("extra_nameCardImageSrc");
		
		if (nameCardId <= 0 || StringUtils.isEmpty(nameCardImageSrc)) {
			finish();
		}
		
		getNavigationBarHelper().titleView.setText(R.string.text_view_name_card_image);

	    // 返回
		getNavigationBarHelper().leftControls.setVisibility(View.VISIBLE);
	    getNavigationBarHelper().leftImageButton.setImageResource(R.drawable.nav_control_back);
	    getNavigationBarHelper().leftImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            NBSEventTraceEngine.onClickEventEnter(v, this);
	            // Routes the button through onKeyDown so the result is set the same way as for the
	            // hardware back key.
	            onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	            NBSEventTraceEngine.onClickEventExit();
			}
		});

	    // 邮件
		getNavigationBarHelper().rightControls.setVisibility(View.VISIBLE);
	    getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_letter);
	    getNavigationBarHelper().rightImageButton.setOnClickListener(sendClickListener);
	    
		rotateLeftButton.setOnClickListener(rotateClickListener);
		rotateRightButton.setOnClickListener(rotateClickListener);
		
		mNameCardImageLoader.displayNameCardImage(cardImageView, R.drawable.namecard, 
				nameCardId, FileNameHasher.hash(nameCardImageSrc), -1, -1);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// -1 is RESULT_OK. Left then right brings the angle back to 0, so extra_hasRotated is
			// false.
			setResult(-1, new Intent()
					.putExtra("extra_hasRotated", rotationAngle != 0)
					.putExtra("extra_nameCardId", nameCardId));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
