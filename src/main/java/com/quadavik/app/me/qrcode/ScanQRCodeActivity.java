/*
 * Scans QR codes and barcodes from the back camera, or from one image picked from the gallery, and
 * either routes recognised app content to another screen or shows the raw text in a dialog. The
 * surface callback opens the camera when the preview surface appears, configures and starts the
 * preview once its size is known, and releases the camera when the surface goes away. Scanning
 * runs as a loop: each autofocus completion arms a one-shot preview callback, and a frame that
 * yields no code posts an autofocus retry after 100 ms. A shown result pauses the loop until a
 * dialog button reposts the retry. The gallery path decodes the chosen file and sends its text
 * through the same handleQrContent and showResultDialog steps.
 */
package com.quadavik.app.me.qrcode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二维码/条形码扫面Activity
 */
@NBSInstrumented
public class ScanQRCodeActivity extends AbstractBaseActivity {

	/** 摄像头显示的宽 */
	static int previewWidth;
	/** 摄像头显示的高 */
	static int previewHeight;
	/** 解码器 */
	private MultiFormatReader reader;

	/** 表示摄像是否已经打开 */
	private boolean cameraOpened;

	private SurfaceHolder surfaceHolder;
	private Camera camera;

	@ViewInject(R.id.surfaceview)
	private SurfaceView surfaceView;// 用于显示摄像头捕获的图像
	@ViewInject(R.id.scan_line)
	private ImageView scanLine;

	/**
	 * Restarts the scan loop, because autofocus completion arms the next one-shot frame. The null
	 * check makes a retry that was posted just before the surface was destroyed do nothing.
	 */
	final Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			if (camera != null) {
				camera.autoFocus(autoFocusCallback);
			}
		}
	};

	/**
	 * Called for one frame after each autofocus; it decodes that frame and either handles the
	 * result or schedules another focus attempt.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Result rawResult = null;
			// Preview frames default to NV21, whose first width*height bytes are the luminance
			// plane. The whole frame is therefore passed as a crop starting at 0,0, using the size
			// read in surfaceChanged, with no rotation applied.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth,
					previewHeight, false);
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source)); // 把source转成二进制
				try {
					rawResult = reader.decodeWithState(bitmap);
				} catch (NotFoundException e) {
					// 当前帧中未识别出二维码
				} finally {
					// Resetting in finally clears the reader's decode state, so the next frame
					// starts fresh whether or not this one decoded.
					reader.reset();
				}
			}

			// A decoded frame does not repost focusRunnable, so scanning stops here. It resumes
			// only from a dialog button, or not at all when handleQrContent has opened another
			// screen.
			if (rawResult != null) {
				String result = rawResult.getText();
				// 处理结果
				boolean isHandled = false;
				try {
					// Exceptions from handleQrContent, such as text that is not a URL, are logged
					// and treated as unhandled, so the raw text still reaches the dialog.
					isHandled = handleQrContent(result);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
				if (!isHandled) {
					// 显示结果对话框
					showResultDialog(result);
				}
			} else if (rawResult == null && ScanQRCodeActivity.this.camera != null) {
				// 如果没有聚焦到二维码则重新聚焦
				mHandler.postDelayed(focusRunnable, 100L);
			}
		}
	};

	/**
	 * Runs whether or not focus succeeded, so an unfocused frame is still tried and a miss simply
	 * retries.
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			ScanQRCodeActivity.this.camera.setOneShotPreviewCallback(previewCallback);
		}
	};

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		// SurfaceView大小变化
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// If surfaceCreated could not open the camera, there is nothing to configure.
			if (cameraOpened) {
				// 开启预览
				Camera.Parameters parameters = camera.getParameters();

				// Stored in static fields because previewCallback needs the frame size to build
				// its luminance source.
				previewWidth = parameters.getPreviewSize().width;
				previewHeight = parameters.getPreviewSize().height;

				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.set("orientation", "portrait");
				parameters.set("rotation", 90); // 镜头角度转90度（默认摄像头是横拍）
				// setDisplayOrientation exists from API level 8 and is called by reflection in
				// setCameraDisplayOrientation.
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					setCameraDisplayOrientation(ScanQRCodeActivity.this.camera, 90);
				}
				// Parameters are applied before startPreview, and autoFocus needs a running
				// preview; its callback starts the first scan.
				camera.setParameters(parameters);
				camera.startPreview();// 开始预览
				camera.autoFocus(autoFocusCallback);// 自动对焦
				Log.i("Camera", "surfaceChanged");
			}
		}

		// SurfaceView创建
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Camera.open() opens the first back-facing camera and returns null when the
				// device has none, which leads to the dialog below.
				camera = Camera.open();
				cameraOpened = (camera != null);
			} catch (RuntimeException e) {
				// 抛出RuntimeException表示相机被其他程序锁定或当前应用无法使用相机
				if (cameraOpened) {
					camera.release();
					camera = null;
					cameraOpened = false;
				}
				getActivityHelper().showMessage("抱歉，当前应用无法使用相机，请在设置中允许示例应用使用拍照和录像功能");
				finish();
				// Returning keeps the rest of the method from running after finish().
				return;
			}
			if (cameraOpened && camera != null) {
				try {
					// The holder has to be attached before surfaceChanged calls startPreview, or
					// no image is shown.
					camera.setPreviewDisplay(holder);
					Log.i("Camera", "surfaceCreated");
				} catch (IOException e) {
					camera.release();
					camera = null;
					cameraOpened = false;
					getActivityHelper().showMessage("抱歉，当前应用无法使用相机，请在设置中允许示例应用使用拍照和录像功能");
					finish();
				} catch (RuntimeException e) {
					camera.release();
					camera = null;
					cameraOpened = false;
					getActivityHelper().showMessage("抱歉，当前应用无法使用相机，请在设置中允许示例应用使用拍照和录像功能");
					finish();
				} catch (Exception e) {
					camera.release();
					camera = null;
					cameraOpened = false;
				}
			} else {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
				// OK finishes the activity. The dialog is not cancelable, so that button is its
				// only exit.
				MessageDialogBuilder builder = new MessageDialogBuilder(getMainActivity());
				builder.setMessage("您的手机上没有后置摄像头").setPositiveButton(R.string.text_ok, listener)
						.setSingleButton(true).setCancelable(false).show();
			}
		}

		// SurfaceView销毁
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (cameraOpened) {
				// The callback is cleared before stopping and releasing the camera. Nulling camera
				// afterwards makes any pending focusRunnable post do nothing.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
				cameraOpened = false;
				Log.i("Camera", "surfaceDestroyed");
			}
		}
	};

	/** 添加扫描线的动画效果 */
	private void startScanAnimation() {
		Resources resources = getResources();
		DisplayMetrics display = resources.getDisplayMetrics();
		float density = display.density;
		// Half the height of a 250dp box in pixels. The line sweeps from -height+50 to height-50
		// pixels about its laid-out position; for example, a half-height of 250 px gives -200 to
		// 200. It reverses at each end every 2.5 s and repeats forever.
		int height = DisplayUtil.dip2px(250, density) / 2;
		ObjectAnimator animator = ObjectAnimator.ofFloat(scanLine, "translationY", -height + 50, height - 50).setDuration(
				2500);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.start();
	}

	private final View.OnClickListener galleryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The trace calls wrap the click for instrumentation; openGallery is the actual
			// action.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			openGallery();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/** 打开相册 */
	private final void openGallery() {
		Intent intent = new Intent(this, MainActivity.class);
		// Asks the picker for a single image. 202 is the request code that onActivityResult
		// matches.
		intent.putExtra("max_count", 1);
		this.startActivityForResult(intent, 202);
	}

	/** 设置照相机预览显示成与屏幕同一个方向 */
	protected void setCameraDisplayOrientation(Camera camera, int degrees) {
		try {
			// The method is looked up by reflection, so where it is absent the call fails only at
			// run time and the exception is logged.
			Method m = camera.getClass().getMethod("setDisplayOrientation", int.class);
			if (m != null) {
				m.invoke(camera, degrees);
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/** 处理Qr码内容，如果是本应用定义的内容则进行相应跳转处理；如果已经处理了则返回true，否则返回false */
	final boolean handleQrContent(String qrcode) throws Exception {
		boolean isHandled = false;
		if (!StringUtils.isEmpty(qrcode)) {
			// Group invites are checked first. Text that contains the marker but no numeric
			// groupId falls through to the card check.
			if (qrcode.contains("inviteGroupMember")) {
				// 处理邀请进群的二维码
				// 提取groupId参数值
				Pattern pattern = Pattern.compile("groupId=(\\d+)");
				// group() returns the full match, e.g. "groupId=123", so the prefix is stripped
				// below to leave "123".
				Matcher matcher = pattern.matcher(qrcode);
				if (matcher.find()) {
					String group = matcher.group();
					group = group.replace("groupId=", "").trim();
					if (TextUtils.isDigitsOnly(group)) {
						long groupId = Long.valueOf(group);

						// 启动显示群资料页面
						Intent intent = new Intent(getMainActivity(), GroupIntroInfoActivity.class);
						intent.putExtra("extra_intGroupId", groupId);
						startActivity(intent);
						// This branch closes the scanner after opening the group page; the card
						// branch below leaves it open.
						finish();
						isHandled = true;
					}
				}
			}

			// new URL throws for text that is not an absolute URL. The exception reaches the
			// caller, which treats the content as unhandled.
			if (!isHandled) {
				// 检查是否是名片二维码,如果是则跳转到对应名片
				// 查询串要求以"AppId=10"开头，去掉"AppId=10,"后的数值除以3即为名片的用户ID
				URL url = new URL(qrcode);
				String query = url.getQuery();
				if (query.startsWith("AppId=10")) {
					// 先处理名片的二维码逻辑
					query = query.replace("AppId=10,", "");
					query = query.trim();
					// Example: query "AppId=10,300" becomes "300" and gives user ID 100; integer
					// division drops any remainder.
					long uid = Long.valueOf(query) / 3;

					// 打开名片详情
					Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
					intent.putExtra("extra_uid", uid);
					// 启动Activity
					startActivity(intent);

					isHandled = true;
				}
			}
		}

		return isHandled;
	}

	/** 扫描结果对话框 */
	final void showResultDialog(final String result) {
		// Every button dismisses the dialog and then reposts focusRunnable to resume the camera
		// loop, since the preview callback stopped it on success.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getMainActivity());
		builder.setMessage(result);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 重新对焦，继续扫描
				mHandler.postDelayed(focusRunnable, 100L);
			}
		});
		builder.setPositiveButton(R.string.text_copy, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 复制到剪切板中
				android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboardManager != null) {
					clipboardManager.setText(result);
					Toast.makeText(getMainActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
				}
				// 重新对焦，继续扫描
				mHandler.postDelayed(focusRunnable, 100L);
			}
		});

		// Only text beginning with "http" gets an open-link button. A failed launch is logged, and
		// scanning still resumes.
		if (result.startsWith("http")) {
			// 对于http开头的内容，提供打开链接的按钮
			builder.setNeutralButton(R.string.text_open_site_link, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 当做网页打开
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
						startActivity(intent);
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
					// 重新对焦，继续扫描
					mHandler.postDelayed(focusRunnable, 100L);
				}
			});
		}

		// The dialog is not cancelable and not closed by outside touches, so scanning resumes only
		// through a button.
		builder.setCancelable(false);

		android.app.AlertDialog alertDialog = builder.show();

		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 完成图片二维码的解析工作
	 * 
	 * @param path
	 *            图片路径
	 * @return 解析之后的结果
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Result decodeQrFromFile(String path) throws Exception {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		Result result = null;
		// A separate reader with a UTF8 character-set hint, so the camera reader's state is left
		// untouched.
		MultiFormatReader reader = new MultiFormatReader();
		Hashtable hints = new Hashtable();
		// 解码设置编码方式为：utf-8，
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		reader.setHints(hints);

		BinaryBitmap bitmap1 = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
		// returns no pixels.
		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, opts);
		// 获取像素
		opts.inJustDecodeBounds = false;
		// Scales the height to roughly 200 px. A 1000 px tall image gives sample size 5; images
		// under 200 px give 0, which is raised to 1 for full size.
		int sampleSize = (int) (opts.outHeight / 200.0f);
		opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, opts);

		BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
		bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		try {
			result = reader.decodeWithState(bitmap1);
		} catch (NotFoundException e) {
			// No code found returns null, the same as an empty path; callers show a failure toast
			// for it.
			return null;
		} finally {
			reader.reset();
		}
		return result;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册中选取二维码照片 返回结果为图片路径的列表集合
		switch (requestCode) {
		// 202 matches the request code from openGallery. Other codes and non-OK results are
		// ignored.
		case 202:
			if (resultCode == RESULT_OK) {
				try {
					Result rawResult = null;
					// Only the first path is decoded. Any exception while reading the extras or
					// decoding shows the same failure toast as an undecodable image.
					List<String> paths = data.getStringArrayListExtra("gallery_list");
					rawResult = decodeQrFromFile(paths.get(0));
					if (rawResult != null) {
						boolean isHandled = false;
						try {
							isHandled = handleQrContent(rawResult.getText());
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
						if (!isHandled) {
							showResultDialog(rawResult.getText());
						}
					} else {
						Toast.makeText(getMainActivity(), "解析失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getMainActivity(), "解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first; ViewUtils.inject then fills the @ViewInject fields from it, so
		// surfaceView is ready for getHolder below.
		super.setContentView(R.layout.me_qrcode_scan);
		super.onCreate(savedInstanceState);
		// 使用xUtils
		ViewUtils.inject(this);

		// Created once and reused for every camera frame, with a reset after each decode.
		if (reader == null) {
			reader = new MultiFormatReader();
		}

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// Push-buffer surfaces are required for camera preview on older Android versions; newer
		// versions set this automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		getNavigationBarHelper().titleText.setText(R.string.text_me_qrcode_scan_qrcode);
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setText("相册");
		// The right button opens the gallery picker, and the left one is hidden.
		getNavigationBarHelper().rightButton.setOnClickListener(galleryClickListener);
		getNavigationBarHelper().refresh();

		startScanAnimation();
	}

}
