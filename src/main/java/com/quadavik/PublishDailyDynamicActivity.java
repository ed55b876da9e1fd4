/*
 * Lets the user write a text post, attach up to nine images taken with the camera or picked from a
 * gallery screen, and send it through the app service. Images come back through onActivityResult,
 * are decoded into adapter beans on a background thread, and are then added to imageBeans on the
 * handler thread before the grid is refreshed. The delete buttons and item clicks read that same
 * list. On publish each image's bytes are Base64-encoded into a JSON array, and a response with
 * back == 1 saves the text as the user's signature, posts a DynamicPublishEvent and finishes with
 * RESULT_OK. onDestroy recycles the bitmaps still held.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.DynamicPublishEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.DynamicImageGridAdapter;
import com.bellatro.client.android.adapterbean.DynamicImageAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishDailyDynamicActivity extends AbstractBaseActivity {
    
    /**
     * Static, so it is shared by all instances of this activity; takeCameraPhoto assigns it before
     * launching the camera, and it is read again when request code 200 comes back.
     */
    private static File cameraFile;
    private static Uri cameraUri;
    
    @ViewInject(R.id.text)
    private EditText inputText;
    
    @ViewInject(R.id.text_tips)
    private TextView tipsText;
    
    private ExpandGridView imageGrid;
    
    private DynamicImageGridAdapter imageAdapter;
    
    /**
     * Attached images in grid order, so a grid position is an index into this list. A click whose
     * position equals size() is treated as the add slot rather than an image.
     */
    private final List<DynamicImageAdapterBean> imageBeans = new ArrayList<DynamicImageAdapterBean>();
    
    /**
     * Set on each publish click and read later by the response callback for the saved signature
     * and the posted event, so it holds the text sent by the latest click.
     */
    private String content;
    
    /**
     * Read from the launching intent; it only chooses which set of analytics events is logged
     * after a publish.
     */
    private boolean fromFriendTimeline;
    
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(final View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            content = inputText.getText().toString().trim();
            
            // An image-only post gets a default caption, so the emptiness check below rejects only
            // posts that have neither text nor images.
            if (StringUtils.isEmpty(content) && imageBeans.size() > 0) {
                content = getString(R.string.text_share_picture);
            }
            if (StringUtils.isEmpty(content)) {
                // 提示输入信息
                showToast(getString(R.string.text_toast_input), 0);
                // The exit call is repeated before the early return so every enter call is matched
                // by an exit.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            getActivityHelper().showProgressDialog(R.string.text_publishing);// 提示发表中
            // Fires while the current user's signature is empty; because a successful publish
            // stores the content as the signature, it stops firing after the first success.
            if(StringUtils.isEmpty(getCurrentUser().signature) && StringUtils.isNotEmpty(content)){
                AnalyticsTracker.onEvent(PublishDailyDynamicActivity.this, "FirstReleasedUGC", "\u6bcf\u65e5\u52a8\u6001\u7684\u7528\u6237\u6570");
            }
            // Built before the request is sent; one Base64 string per image, in grid order.
            final JSONArray mImageArray = buildImageDataArray();
            getAppService().publishDailyDynamic(content, mImageArray, new JsonCallback() {
                
                // These fields copy the response values so that run(), executed later on the
                // handler thread, can read them.
                private boolean canTopIt;
                
                private boolean canTopItAll;
                
                private boolean hasTop;
                
                private int newsId;
                
                private int backValue;
                
                private String url;
                
                public void handleResponse(final JSONObject responseObject,
                        final ServiceCallback.ResponseInfo responseInfo) {
                    getActivityHelper().dismissProgressDialog();// 隐藏加载等待框
                    
                    // A missing "Result" object falls back to an empty one, so every field takes
                    // its default: back -1 (handled as failure), url empty, newsId 0 and all flags
                    // false.
                    final JSONObject resultJson = JSONUtils.getJSONObject(responseObject, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    backValue = JSONUtils.getInt(resultJson, "back", -1);
                    url = JSONUtils.getString(resultJson, "url", "").trim();
                    newsId = JSONUtils.getInt(resultJson, "newsId", 0);
                    // Each flag counts as true only when the server sends exactly 1; any other
                    // value or a missing key gives false.
                    canTopIt = JSONUtils.getInt(resultJson, "canTopIt", 0) == 1;
                    canTopItAll = JSONUtils.getInt(resultJson, "canTopItAll", 0) == 1;
                    hasTop = JSONUtils.getInt(resultJson, "hasTop", 0) == 1;
                    // The signature is written and saved only on success, so a failed publish
                    // leaves it untouched.
                    if (backValue == 1) {
                        getCurrentUser().signature = content;
                        // 保存新的《动态》签名
                        getCurrentUser().save();
                    }
                    // Posts this callback itself as the Runnable, so the event, setResult and
                    // finish in run() happen on the handler thread.
                    mHandler.post(this);
                }
                
                @Override
                public void onError(final Exception e) {
                    getActivityHelper().showException(e);// 显示异常提示语
                }
                
                @Override
                public void onFinish(final Object result, final ServiceCallback.ResponseInfo responseInfo)
                        throws Exception {
                    // Casts the result to a JSONObject and hands it to handleResponse.
                    handleResponse((JSONObject) result, responseInfo);
                }
                
                @Override
                public void run() {
                    // Only back == 1 counts as success; -1 from a missing field and any other code
                    // fall through to the failure message.
                    if (backValue == 1) {
                        final DynamicPublishEvent event = new DynamicPublishEvent(
                                getCurrentUser().uid, content, getPACN(), newsId, url,
                                canTopIt, canTopItAll, hasTop);
                        EventBus.getDefault().post(event);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        getActivityHelper().showMessage(R.string.text_publish_update_failure);
                    }
                }
            });
            
            // Logged right after the request is sent, before any response, whatever the outcome.
            // content is never empty at this point, so the text-only event fires exactly when no
            // image is attached.
            if (fromFriendTimeline) {
                if(imageBeans.size() == 1){
                    AnalyticsTracker.onEvent(getMainActivity(), "HP_DynamicList_PublishDynamic_v1635_singlephoto", "\u9996\u9875_\u4eba\u8109\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001_\u53d1\u5355\u56fe");
                }else if(imageBeans.size() > 1){
                    AnalyticsTracker.onEvent(getMainActivity(), "HP_DynamicList_PublishDynamic_v1635_manyphotos", "\u9996\u9875_\u4eba\u8109\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001_\u53d1\u591a\u56fe");
                }
                if(StringUtils.isNotEmpty(content) && imageBeans.size() == 0){
                    AnalyticsTracker.onEvent(getMainActivity(), "HP_DynamicList_PublishDynamic_v1635_puretext", "\u9996\u9875_\u4eba\u8109\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001_\u53d1\u7eaf\u6587\u5b57");
                }
            } else {
                if(imageBeans.size() == 1){
                    AnalyticsTracker.onEvent(getMainActivity(), "HP_tradeList_PublishDynamic_v1635_singlephoto", "\u9996\u9875_\u884c\u4e1a\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001_\u53d1\u5355\u56fe");
                }else if(imageBeans.size() > 1){
                    AnalyticsTracker.onEvent(getMainActivity(), "HP_tradeList_PublishDynamic_v1635_manyphotos", "\u9996\u9875_\u884c\u4e1a\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001_\u53d1\u591a\u56fe");
                }else if (StringUtils.isNotEmpty(content) && imageBeans.size() == 0){
                    AnalyticsTracker.onEvent(getMainActivity(), "HP_tradeList_PublishDynamic_v1635_puretext", "\u9996\u9875_\u884c\u4e1a\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001_\u53d1\u7eaf\u6587\u5b57");
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * If encoding one image throws UnsupportedEncodingException, that image is logged and left
     * out, so the array can be shorter than imageBeans. Base64.DEFAULT wraps its output with line
     * breaks.
     */
    private final JSONArray buildImageDataArray() {
        final JSONArray imageDataArray = new JSONArray();
        for (int index = 0; index < imageBeans.size(); index++) {
            try {
                final byte[] imageData = imageBeans.get(index).mImageData;
                
                imageDataArray.put(
                        new String(Base64.encode(imageData, Base64.DEFAULT), "utf-8"));
            } catch (final UnsupportedEncodingException e) {
                LogUtils.printStackTrace(e);
            }
        }
        return imageDataArray;
    }
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }
    
    /**
     * Paths in grid order; the browse screen receives them together with the clicked index, so the
     * two must keep the same order.
     */
    public final ArrayList<String> getImagePaths() {
        final ArrayList<String> imagePaths = new ArrayList<String>();
        for (final DynamicImageAdapterBean imageBean : imageBeans) {
            imagePaths.add(imageBean.mPath);
        }
        return imagePaths;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result. Request code 202 matches chooseGalleryImages.
        if (requestCode == 202) {
            // 从图库中选择图片
            if (resultCode == RESULT_OK) {
                
                // Decoding runs off the UI thread. A bean whose bitmap or byte data failed to load
                // is dropped silently instead of being added.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        getActivityHelper().showProgressDialog(R.string.text_loading_image);
                        
                        final ArrayList<String> imageList = data
                                .getStringArrayListExtra("gallery_list");
                        final List<DynamicImageAdapterBean> loadedBeans = new ArrayList<DynamicImageAdapterBean>();
                        // A null or empty list adds nothing, but the grid is still refreshed and
                        // the dialog is still dismissed below.
                        if (imageList != null && imageList.size() > 0) {
                            for (final String path : imageList) {
                                DynamicImageAdapterBean mImageBean = new DynamicImageAdapterBean(PublishDailyDynamicActivity.this, path);
                                if (mImageBean.mBitmap == null
                                        || mImageBean.mImageData == null) {
                                    // 有图片加载错误，跳过
                                } else {
                                    loadedBeans.add(mImageBean);
                                }
                            }
                        }
                        // The shared list is changed only on the handler thread, so the adapter
                        // and the click handlers never see it mid-update.
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                imageBeans.addAll(loadedBeans);
                                refreshImageAdapter();
                                getActivityHelper().dismissProgressDialog();
                            }
                            
                        });
                    }
                }).start();
            }
        } else if (requestCode == 200) {
            // 系统相机拍照回调
            if (resultCode == RESULT_OK && cameraFile != null) {
                // The camera can report RESULT_OK without writing the file; in that case a toast
                // is shown and nothing is added.
                if (cameraFile.exists()) {
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            getActivityHelper().showProgressDialog(R.string.text_loading_image);
                            final List<DynamicImageAdapterBean> loadedBeans = new ArrayList<DynamicImageAdapterBean>();
                            DynamicImageAdapterBean mImageBean = new DynamicImageAdapterBean(PublishDailyDynamicActivity.this,
                                    cameraFile.getPath());
                            if (mImageBean.mBitmap == null
                                    || mImageBean.mImageData == null) {
                                // 图片加载错误，跳过
                            } else {
                                loadedBeans.add(mImageBean);
                            }
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    imageBeans.addAll(loadedBeans);
                                    refreshImageAdapter();
                                    getActivityHelper().dismissProgressDialog();
                                }
                            });
                        }
                    }).start();
                    
                } else {
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * The adapter puts each item's position in the delete view's tag. A position outside the list
     * is ignored, but the grid is refreshed either way.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The tag must be an Integer; any other type makes this cast throw.
            int position = (Integer)v.getTag();
            if(position>=0 && position<imageBeans.size()){
                imageBeans.remove(position);
            }
            refreshImageAdapter();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate.
        setContentView(R.layout.publish_daily_dynamic);
        super.onCreate(savedInstanceState);
        
        // Defaults to false, which selects the second analytics branch in the publish listener.
        fromFriendTimeline = getIntent().getBooleanExtra("extra_is_friendtimelinelist_come", false);
        
        // 标题
        getNavigationBarHelper().titleView.setText(R.string.text_publish_daily_dynamic_title);
        getNavigationBarHelper().showBackArrow();// 显示导航的箭头
        getNavigationBarHelper().leftView.setVisibility(View.VISIBLE);
        
        getNavigationBarHelper().rightIcon.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_publish);
        // The right-hand button, not a view in the layout, starts the publish.
        getNavigationBarHelper().rightButton.setOnClickListener(publishClickListener);
        
        // tipsText is not assigned in this method; it relies on its @ViewInject injection.
        tipsText.setVisibility(View.INVISIBLE);
        
        // 图片的GridView
        imageGrid = (ExpandGridView) this.findViewById(R.id.gridview);
        // The delete listener is attached to the adapter before the adapter is set on the grid.
        imageAdapter = new DynamicImageGridAdapter(this, imageGrid);
        imageAdapter.onDeleteClickListener = deleteClickListener;
        // 事件
        imageGrid.setOnItemClickListener(itemClickListener);
        imageGrid.setAdapter(imageAdapter);
        
    }
    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        boolean isImageItem;
        
        @Override
        public void onItemClick(final AdapterView<?> parent, final View v, final int position,
                final long id) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);
            // Any position other than size() is an image, which opens the browser; the extra slot
            // opens the camera/gallery dialog.
            isImageItem = position != imageBeans.size();
            
            final String[] items = new String[] {
                    getString(R.string.text_take_photo_by_camera),
                    getString(R.string.text_take_photo_by_gallery), getString(R.string.text_cancel)
            };
            
            if (isImageItem) {
                Intent intent = new Intent(PublishDailyDynamicActivity.this,
                        ImageBrowseChooseActivity.class);
                intent.putStringArrayListExtra("extra_images",
                        getImagePaths());
                intent.putExtra("extra_index", position);
                intent.putExtra("extra_show_bottom", false);
                // The browser receives every path and starts at the clicked index, with its bottom
                // bar hidden.
                startActivityForResult(intent, 246);
            } else {
                new AlertDialog.Builder(getMainActivity())//
                .setTitle(R.string.text_update_a_product_picture_title)//
                .setItems(items, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Indexes follow the items array: 0 camera, 1 gallery, and 2 (cancel)
                        // takes the default case and only closes the dialog.
                        switch (which) {
                            case 0: // 拍照
                                takeCameraPhoto();
                                break;
                            case 1: // 从图库中选择
                                chooseGalleryImages();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                    
                    // Writes to a timestamped file in the app cache directory, so each capture
                    // gets a new name. The URI is passed as EXTRA_OUTPUT so the camera writes the
                    // photo there.
                    void takeCameraPhoto() {
                        // 系统相机拍照
                        cameraFile = new File(getAppService().getCacheDir()
                                + "/take_" + System.currentTimeMillis() + ".jpg");
                        
                        cameraUri = Uri.fromFile(cameraFile);
                        
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 200);
                    }
                    
                    void chooseGalleryImages() {
                        // 从图库中选择图片，最多 9 张
                        final Intent intent = new Intent(PublishDailyDynamicActivity.this,
                                com.likebamboo.imagechooser.ui.MainActivity.class);
                        // The chooser is told how many more images may be added; for example, with
                        // 3 already attached it gets 6.
                        intent.putExtra("max_count", 9-imageBeans.size());
                        startActivityForResult(intent, 202);
                    }
                }).show();
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };
    
    
    /**
     * Passes the live list to the adapter and then tells the grid to redraw.
     */
    public void refreshImageAdapter(){
        imageAdapter.setImageBeans(imageBeans);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled and set to null so their memory is freed; null beans and null
        // bitmaps are skipped.
        for (final DynamicImageAdapterBean mImageBean : imageBeans) {
            if (mImageBean != null && mImageBean.mBitmap != null) {
                mImageBean.mBitmap.recycle();
                mImageBean.mBitmap = null;
            }
        }
        imageBeans.clear();
    }
    
}
