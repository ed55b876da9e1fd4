/*
 * Lets the user attach a business card photo, taken with the system camera or picked from the
 * gallery, and submits it with the card details passed in by the previous screen. A tap on the
 * card area opens a two-item chooser, and each choice starts an activity for a result.
 * onActivityResult hands the returned image to loadCardImage, which decodes, downscales, rotates
 * and JPEG-encodes it, shows it, and keeps the encoded bytes as a tag on the photo view. The
 * submit button reads those bytes back and calls submitCard only when they are present. submitCard
 * uploads the bytes with the text fields and closes the screen with RESULT_OK once the server
 * reports success.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写名片信息：调起系统拍照或图库选择
 */
public class BusinessCardImageActivity extends AbstractBaseActivity {

    /**
     * 英文名
     */
    private String englishName;
    /**
     * 公司名称
     */
    private String companyName;
    /**
     * 公司地址
     */
    private String companyAddress;
    /**
     * 行业代码
     */
    private String industryUnionCode;
    /**
     * 职务
     */
    private String job;
    /**
     * 手机
     */
    private String phone;
    /**
     * 邮件
     */
    private String email;
    /**
     * 发送名片地址
     */
    private String expressAddress;
    /**
     * 是否快递名片
     */
    private int isExpress;

    /**
     * photoView also carries the JPEG bytes to upload, as its R.id.tag_data tag; loadCardImage
     * sets that tag and submitClickListener reads it.
     */
    private ImageView photoView;
    private TextView buttonText;
    private ViewGroup cardLayout;

    // 用于缓存相机拍照保存的临时文件
    private static File cameraPhotoFile;
    /**
     * Static, so the target path chosen in takePhoto outlives this instance and is still known
     * when the camera result arrives in onActivityResult; both fields are assigned together, in
     * takePhoto only.
     */
    private static Uri cameraPhotoUri;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 图库选择图片返回
        if (requestCode == 202) {
            // A cancelled pick gives a non-OK result and is ignored; on success the chosen image's
            // Uri comes in data.
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                // 读取文件内容,并缩放图片
                loadCardImage(selectedImage);
            }
        }
        // 调用系统相机拍摄
        else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo is read from the file takePhoto named as EXTRA_OUTPUT, not from data;
                // if takePhoto has not run in this process the static field is null and the result
                // is ignored.
                if (cameraPhotoFile == null) {
                    return;
                }
                if (cameraPhotoFile.exists()) {
                    loadCardImage(cameraPhotoUri);
                } else {
                    // An OK result with no file at the chosen path shows an error toast instead of
                    // trying to load an image.
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.business_card_image);

        super.onCreate(savedInstanceState);

        // 取出上一页传来的 用户信息
        englishName = getIntent().getStringExtra("mEnglishName");
        companyName = getIntent().getStringExtra("mCompanyName");
        companyAddress = getIntent().getStringExtra("mCompanyAddress");
        industryUnionCode = getIntent().getStringExtra("mIndustryUnionCode");
        job = getIntent().getStringExtra("mJob");
        phone = getIntent().getStringExtra("mPhone");
        // The e-mail arrives under the key mEmaill; string extras that are absent stay null, and
        // the express flag defaults to 0.
        email = getIntent().getStringExtra("mEmaill");
        expressAddress = getIntent().getStringExtra("mAddress");
        isExpress = getIntent().getIntExtra("mIsExpress", 0);

        photoView = (ImageView) findViewById(R.id.business_card_photo);
        cardLayout = (ViewGroup) findViewById(R.id.business_card_layout);
        buttonText = (TextView) findViewById(R.id.business_card_button_text);

        // 点击区域
        cardLayout.setOnClickListener(pickPhotoClickListener);

        // 上方导航相关
        getNavigationBarHelper().titleView.setText(R.string.text_business_card_info0);
        getNavigationBarHelper().setupWithRightButton();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);

        getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE); // 重点按键
        getNavigationBarHelper().rightButton.setText(R.string.text_submit); // "提交"
        getNavigationBarHelper().leftButtonText.setText(R.string.text_back);

        // Submit goes through submitClickListener, which refuses to upload until loadCardImage has
        // stored image bytes on photoView.
        getNavigationBarHelper().rightButton.setOnClickListener(submitClickListener);

    }

    /**
     * 加载名片图片
     * @param uri
     */
    private void loadCardImage(Uri uri) {
        // bm stays null if every decode path fails or throws, and then neither the image on screen
        // nor the stored bytes change.
        Bitmap bm = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Decoding is tried in three steps: the raw bytes of the file at the Uri's path, then
            // IOUtils.getByteArrayData on the same path, and only when both give nothing, the
            // content resolver's bitmap for the Uri; byte data is decoded with 1280 by 1280 passed
            // as limits.
            byte[] data = IOUtils.toByteArray(new File(uri.getPath()));
            if (data == null || data.length == 0) {
                data = IOUtils.getByteArrayData(uri.getPath());
            }
            if (data == null || data.length == 0) {
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } else {
                bm = IOUtils.decodeBitmap(data, 1280, 1280);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            LogUtils.printStackTrace(e);
        }
        if (bm != null) {
            int bmpWidth = bm.getWidth();
            int bmpHeight = bm.getHeight();

            // 缩放目标尺寸
            float dstWidth = 1280f;
            // Target box is 1280 by 600. The scale fits the longer side to 1280 and is kept only
            // if it is at least the ratio that fits the shorter side to 600; otherwise it becomes
            // 0 and the image keeps its size. E.g. 3000x2000: 1280/3000 is about 0.427, which is
            // at least 600/2000 = 0.3, so it is kept, giving about 1280x853. For 2000x500, 0.64 is
            // less than 600/500 = 1.2, so scale is 0 and there is no resize.
            float dstHeight = 600f;

            float scale = 0f;
            if(bmpWidth > bmpHeight) { // 宽大于长
                scale = dstWidth / bmpWidth;
                if(scale >= dstHeight / bmpHeight) { // 如果有满足压缩条件，以满足一边的最短值为准
                    // 保留scale
                } else {
                    scale = 0f; // 原图不压缩, 且scale <= 0表示不压缩
                }
            } else if(bmpWidth >= bmpHeight) { // 宽等于长
                scale = dstWidth / bmpWidth;
            } else { // 长大于宽
                // Portrait case: 1500 wide by 2000 high gives 1280/2000 = 0.64, which is at least
                // 600/1500 = 0.4, so the result is about 960x1280.
                scale = dstWidth / bmpHeight;
                if(scale >= dstHeight / bmpWidth) { // 如果有满足压缩条件，以满足一边的最短值为准
                    // 保留scale
                } else {
                    scale = 0f; // 原图不压缩, 且scale <= 0表示不压缩
                }
            }
            // Only shrinking is done. A scale of 0, or of 1 or more (e.g. 1000x800 gives 1.28),
            // leaves the bitmap as decoded.
            if(scale < 1f && scale > 0f) {
                int scaledWidth = (int) (bmpWidth*scale);
                int scaledHeight = (int) (bmpHeight*scale);
                LogUtils.i("产品图片处理", "bmpWidth=" + bmpWidth + ", bmpHeight=" + bmpHeight+"; dstWidth="+scaledWidth+", dstHeight="+scaledHeight+"; scale="+scale);
                // A very thin image can truncate one side to 0, and createScaledBitmap rejects
                // sizes of 0 or less, so that case keeps the original.
                if(scaledWidth >0 && scaledHeight > 0) {
                    Bitmap newBmp = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
                    // createScaledBitmap can return the same object when the size is unchanged;
                    // recycling it then would free the bitmap still in use, hence the identity
                    // check.
                    if(newBmp != bm) bm.recycle();
                    bm = newBmp;
                }
            }

            if (bm != null && !bm.isRecycled()) {
                // Orientation is read from the file at the Uri's path and applied after scaling,
                // so the rotation works on the smaller bitmap.
                int degree = BitmapUtils.readPictureDegree(uri.getPath());
                if (degree != 0) {
                    Bitmap newBmp = BitmapUtils.rotaingImageView(degree, bm);
                    bm.recycle(); // 手动释放内存
                    bm = newBmp;
                }
                // Encoded at JPEG quality 90. These bytes, not the bitmap, are what submitCard
                // uploads, and the button text changes only once they are stored.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                photoView.setImageBitmap(bm);
                photoView.setTag(R.id.tag_data, baos.toByteArray());

                buttonText.setText(R.string.text_business_card_info26);
            }
        }
    }

    /**
     * Tap handler for the card area: it shows the chooser and starts the camera or the gallery,
     * whose results come back to onActivityResult under request codes 200 and 202.
     */
    private final View.OnClickListener pickPhotoClickListener = new View.OnClickListener() {
        void takePhoto() {
            // 以当前时间生成一个图片文件路径
            cameraPhotoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraPhotoUri = Uri.fromFile(cameraPhotoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 指定图片文件保存路径（系统调用保存）
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 设置为最高画质

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 若已经存在实例则直接Reset

            startActivityForResult(intent, 200);
        }

        void pickFromGallery() {
            // ACTION_PICK on the external images collection, restricted to image types; the chosen
            // item's Uri is returned in the result data.
            Intent newIntent = new Intent(Intent.ACTION_PICK);
            newIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // 进入系统图库
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 若已经存在实例则直接Reset
            startActivityForResult(newIntent, 202);
        }

        @Override
        public void onClick(View v) {
            // Click tracing enter and exit calls wrap the handler body.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row of R.array.take_picture_choose: row 0 is the camera
                    // and row 1 the gallery, so the array's order must match these cases.
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            pickFromGallery();
                            break;
                        default:
                            break;
                    }
                }
            };
            new AlertDialog.Builder(getMainActivity())
                    .setItems(R.array.take_picture_choose, dialogClickListener)
                    .show();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The tag is null until loadCardImage succeeds; a null or empty array shows a prompt
            // instead of uploading.
            byte[] cardImage = (byte[]) (photoView.getTag(R.id.tag_data) != null ? photoView.getTag(R.id.tag_data) : null);
            if (cardImage != null && cardImage.length > 0) {
                submitCard(cardImage);
            } else {
                Toast.makeText(BusinessCardImageActivity.this, "请" + getString(R.string.text_business_card_info16), Toast.LENGTH_SHORT).show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public void submitCard(byte[] image) {
        try {
            // org.json's put with a null value removes the key, so fields whose extras were absent
            // are left out of the request; isExpress is an int and is always sent.
            JSONObject params = new JSONObject();
            params.put("englishName", englishName);
            params.put("company", companyName);
            params.put("job", job);
            params.put("phone", phone);
            params.put("email", email);
            params.put("personIUCode", industryUnionCode);
            params.put("companyAddress", companyAddress);
            params.put("isExpress", isExpress);
            params.put("expressAddress", expressAddress);

            // 显示提交中
            getActivityHelper().showProgressDialog(R.string.text_submiting);

            // The upload sends params and the JPEG bytes and reports through this callback; the
            // progress dialog shown above is dismissed at the start of handleResult.
            getAppService().uploadBusinessCard(params, image, new JsonCallback() {
                // result is kept on the callback object so the Runnable posted below can read the
                // value parsed in handleResult.
                int result;

                @Override
                public void onError(Exception e) {
                    // Errors go to the activity helper's exception handling.
                    getActivityHelper().handleException(e);
                }

                public void handleResult(JSONObject response,
                                         ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // 隐藏提交中
                    getActivityHelper().dismissProgressDialog();

                    JSONObject jsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    // Success is Result.back equal to 1; a missing Result object or back field
                    // yields -1, which counts as failure.
                    result = JSONUtils.getInt(jsonObject, "back", -1);

                    if (result == 1) {
                        // On success the current user's _businessCardActivityCardState is reset to
                        // 0 before the UI is updated.
                        getCurrentUser()._businessCardActivityCardState = 0;
                    }

                    // The dialog or toast is shown from a Runnable posted to mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 1) {
                                // 弹出提示
                                MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(BusinessCardImageActivity.this);
                                messageDialogBuilder.setMessage(R.string.text_business_card_info27);
                                messageDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // RESULT_OK tells the starting activity the card was
                                        // submitted; the dialog is single-button and ignores
                                        // outside taps, so this button is how the screen closes
                                        // after success.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });

                                messageDialogBuilder.setSingleButton(true);
                                messageDialogBuilder.setTouchOutsideCancelable(false);

                                messageDialogBuilder.show();
                            } else {
                                Toast.makeText(BusinessCardImageActivity.this, R.string.text_submit_failure,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // onFinish forwards to handleResult, which does all the parsing.
                    handleResult(response, responseInfo);
                }
            });
        } catch (JSONException e) {
            // A JSONException is only logged.
            LogUtils.printStackTrace(e);
        }
    }
}
