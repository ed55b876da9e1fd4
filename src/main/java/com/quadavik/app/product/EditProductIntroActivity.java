/*
 * Edits a product description that mixes text and images. onCreate gives the incoming description
 * to RichTextEditor, which splits it into text and image blocks. A camera photo goes through
 * processCropPhoto to uploadPhoto, and gallery photos go through processGalleryPhotos to
 * uploadGalleryPhoto. Photos are uploaded one at a time as Base64, and each returned URL is
 * inserted into the editor through mHandler. The done button joins the blocks back into
 * newline-separated text with <img src="..."/> tags and returns it as
 * "result_stringDescriptionIntro", but only if it holds at least one image and is at most 2000
 * characters long.
 */
package com.quadavik.app.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.androidrichtexteditor.RichTextEditor;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * <p>
 * 编辑产品-产品介绍
 */
@NBSInstrumented
public class EditProductIntroActivity extends AbstractBaseActivity implements View.OnClickListener {
	/**<img src=.*?/>*/
	public static final Pattern IMG_TAG_PATTERN = Pattern.compile("<img src=.*?/>");
	
	@ViewInject(R.id.input)
	private RichTextEditor editor;
	@ViewInject(R.id.layout_add_pic)
	private View addPicLayout;
	@ViewInject(R.id.button_done)
	private Button doneButton;
	
	/**当前上传图片的索引*/
	private int imageIndex;
	/**是否添加有图片*/
	private boolean hasImage = false;
	
	/**
	 * 显示照片源对话框
	 */
	private void showPhotoSourceDialog() {
		// 1. 构建菜单对话框
		new ActionSheetDialog(this).setItems(new String[] { getString(R.string.text_capture_photo), getString(R.string.text_take_photo_from_gallery) }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 2.启动拍照或相册
				switch (which) {
					case 0: {
						getActivityHelper().capturePhoto(197, 0, 0);
						break;
					}
					case 1: {
						getActivityHelper().pickGalleryPhotos(197, 5, false);
						break;
					}
					default:
						break;
				}
			}
		}).show();
	}
	
	/**
	 * 依次上传相册选择的图片
	 * 
	 * @param photoPaths
	 * @param index
	 */
	private void uploadGalleryPhoto(final ArrayList<String> photoPaths, int index) {
		// An out-of-range index ends the chain: after the last photo, the recursive call with
		// index equal to the list size returns here.
		if (photoPaths == null || photoPaths.isEmpty() || index >= photoPaths.size())
			return;
		
		imageIndex = index;

		// 上传对象准备
		String path = photoPaths.get(imageIndex);

		Bitmap bitmap = null;
		byte[] imageArray = null;

		// The photo is scaled and compressed at quality 90, and the bitmap is recycled as soon as
		// its bytes are taken, so only the byte array is kept during the upload.
		if (StringUtils.isNotEmpty(path)) {
			bitmap = BitmapUtils.getScaleScanCardPictureBitmap(path);
			if (bitmap != null && !bitmap.isRecycled()) {
				imageArray = IOUtils.getBitmapData(bitmap, 90);
				bitmap.recycle();
			}
		}

		// A photo that yields no bytes returns here without uploading or scheduling the next one,
		// so later photos in the list are not sent.
		if (imageArray == null || imageArray.length == 0) {
			return;
		}
		
		// Progress shows the 1-based number, for example "2" while the second photo uploads.
		getActivityHelper().showProgress("" + (imageIndex + 1) + "");
		getAppService().uploadImages(new JSONArray().put(Base64.encodeToString(imageArray, Base64.DEFAULT)), new JsonCallback() {
			// Holds the result of one request. It stays null unless the response succeeded with a
			// non-empty result array, and in that case run inserts nothing.
			String imageUrl = null;
			
			public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				if (response.isSuccess() && JSONUtils.isNotEmpty(response.resultArray)) {
					imageUrl = response.resultArray.optString(0);
				}
			}
			
			@Override
			public void onComplete() {
				EditProductIntroActivity.this.getActivityHelper().dismissProgressDialog();
				// The callback itself is the posted Runnable, so run inserts this photo's URL. The
				// next upload starts only after that, which keeps images in the editor in the
				// order they were picked.
				EditProductIntroActivity.this.mHandler.post(this);
				
				// 加载下一个
				uploadGalleryPhoto(photoPaths, ++imageIndex);
			}
			
			@Override
			public void onError(Exception e) {
				EditProductIntroActivity.this.getActivityHelper().handleException(e);
			}
			
			@Override
			public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResponse((ApiResponse) response, responseInfo);
			}
			
			@Override
			public void run() {
				if (StringUtils.isNotEmpty(imageUrl) && editor != null) {
					EditText edt = editor.insertImageByURL(imageUrl);
					if (edt != null) {
						edt.requestFocus();
					}
				}
			}
		});
	}
	
	/**
	 * 上传图片
	 */
	private void uploadPhoto(byte[] imageArray) {
		if (imageArray == null || imageArray.length == 0)
			return;
		
		getActivityHelper().showProgressDialog(R.string.text_uploading);
		// Same flow as the gallery upload, but for a single image with no chaining.
		getAppService().uploadImages(new JSONArray().put(Base64.encodeToString(imageArray, Base64.DEFAULT)), new JsonCallback() {
			String imageUrl = null;
			
			public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				if (response.isSuccess() && JSONUtils.isNotEmpty(response.resultArray)) {
					imageUrl = response.resultArray.optString(0);
				}
			}
			
			@Override
			public void onComplete() {
				EditProductIntroActivity.this.getActivityHelper().dismissProgressDialog();
				
				EditProductIntroActivity.this.mHandler.post(this);
			}
			
			@Override
			public void onError(Exception e) {
				EditProductIntroActivity.this.getActivityHelper().handleException(e);
			}
			
			@Override
			public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResponse((ApiResponse) response, responseInfo);
			}
			
			@Override
			public void run() {
				if (StringUtils.isNotEmpty(imageUrl) && editor != null) {
					EditText edt = editor.insertImageByURL(imageUrl);
					if (edt != null) {
						edt.requestFocus();
					}
				}
			}
		});
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.layout_add_pic:{
			this.showPhotoSourceDialog();
			break;
		}
		case R.id.button_done: {
			//事先置位false
			hasImage = false;
			
			//1.获取编辑器内的内容
			editor.hideKeyBoard();
			StringBuilder sb = new StringBuilder();
			// Each block adds one line: its text if it has any, otherwise an image tag, so a block
			// with both keeps only the text. For example, the blocks "Soft cotton" and image u
			// give "Soft cotton\n<img src=\"u\"/>\n", and the trailing newline is removed below.
			for (RichTextEditor.EditData edtData : editor.buildEditData()) {
				if (StringUtils.isNotEmpty(edtData.inputStr)) {
					sb.append(edtData.inputStr).append("\n");
				}else if (StringUtils.isNotEmpty(edtData.imageUrl)) {
					sb.append("<img src=\""+edtData.imageUrl+"\"/>").append("\n");
					//有图片
					hasImage = true;
				}
			}
			//去掉最后一个\n
			if(sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			
			// Without any image the text is not returned and the screen stays open.
			if(!hasImage) {
				getActivityHelper().showMessage("");
				break;
			}
			//2.检查输入的内容是否符合长度
			if(sb.toString().length() > 2000) {
				getActivityHelper().showMessage("描述不得超过2000字");
				break;
			}
			
			//********** 3. 返回产品介绍
			Intent intent = new Intent().putExtra("result_stringDescriptionIntro", sb.toString());
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		}
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		//设置内容视图
		super.setContentView(R.layout.edit_product_intro);
		
		super.onCreate(paramBundle);
		
		// A missing extra becomes "", so the editor starts empty.
		String description = getIntent().getStringExtra("extra_stringDescriptionIntro");
		if(description == null) {
			description = "";
		}
		
		getNavigationBarHelper().titleView.setText(R.string.text_product_Intro);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				//1.关闭键盘
				editor.hideKeyBoard();
				
				//2.关闭界面
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		//隐藏【完成、编辑按钮】
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		// 内容编辑器显示
		editor.setIntercept(false);
		//从描述中抽取图片
		editor.buildTextAndHtmlImgFlag(description);
		
		addPicLayout.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	@Override
	public void processCropPhoto(int requestCode, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled())
			return;
		
		// 处理拍照裁剪后的照片
		byte[] imageArray = IOUtils.getBitmapData(bitmap);
		uploadPhoto(imageArray);
		
		// 回收位图
		bitmap.recycle();
	}

	@Override
	public void processGalleryPhotos(int requestCode, ArrayList<String> filePaths, ArrayList<Boolean> originalImages) {
		if (filePaths != null && !filePaths.isEmpty()) {
			// 循环上传图片，并插入图片地址
			imageIndex = 0;
			uploadGalleryPhoto(filePaths, imageIndex);
		}
	}
	
}
