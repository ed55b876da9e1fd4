/*
 * Grid adapter over at most four image beans, where getCount adds one trailing "add" cell while
 * fewer than four exist. getView draws the add icon for a position whose getItem is null, and
 * draws the other cells from the local path or, failing that, the remote URL. On submit,
 * getImageArray turns each readable local file into a Base64 string, while server images the user
 * removed are collected as ids through addDeletedImageId and read back with
 * getDeletedImageJSONArray.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布采购/报价时的图片网格, 最多 4 张, 不足时最后一格为"添加".
 * 提交时每张本地图片转成一个 Base64 字符串; 编辑时要删除的服务器图片 id 另列.
 */
public class ImageGridAdapter extends AbstractBaseAdapter<PublishPurchaseImageAdapterBean> {

    /**
     * Cap on images; addImage, getCount and isAddButton all test against it.
     */
    private static final int MAX_IMAGES = 4;

    /**
     * Server ids to delete, kept without duplicates in the order they were added.
     */
    private final ArrayList<Integer> deletedImageIds = new ArrayList<Integer>();

    public ImageGridAdapter(Context context, View gridView) {
        super(context, gridView);
    }

    public int getImageCount() {
        return mItems.size();
    }

    @Override
    public int getCount() {
        // Example: 2 images give 3 cells (the last is "add"); 4 images give 4 cells and no add
        // cell.
        return mItems.size() < MAX_IMAGES ? mItems.size() + 1 : mItems.size();
    }

    public boolean isImage(int position) {
        return position >= 0 && position < mItems.size();
    }

    public boolean isImageItem(int position) {
        return isImage(position);
    }

    public boolean isAddButton(int position) {
        // True only for the index just past the last image, and only while below the cap.
        return position == mItems.size() && mItems.size() < MAX_IMAGES;
    }

    public boolean isAddItem(int position) {
        return isAddButton(position);
    }

    public void addImage(PublishPurchaseImageAdapterBean image) {
        // A null image, or a fifth one, is dropped without notice.
        if (image != null && mItems.size() < MAX_IMAGES) add(image);
    }

    /** 各图片的本地路径 (没有时为地址). */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (PublishPurchaseImageAdapterBean image : mItems) {
            // Images that have no local path fall back to their remote URL.
            paths.add(StringUtils.isNotEmpty(image.mPath) ? image.mPath : image.mUrl);
        }
        return paths;
    }

    /** 每张本地图片的 Base64 数据. */
    public JSONArray getImageArray() {
        JSONArray array = new JSONArray();
        for (PublishPurchaseImageAdapterBean image : mItems) {
            // Remote-only images and missing files are skipped, and an image that fails to encode
            // is logged and skipped, so the array can be shorter than the image count and its
            // positions need not match the grid.
            if (StringUtils.isEmpty(image.mPath)) continue;
            File file = new File(image.mPath);
            if (!file.isFile()) continue;
            try {
                // Base64.DEFAULT inserts line breaks into long output.
                array.put(Base64.encodeToString(IOUtils.toByteArray(file), Base64.DEFAULT));
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return array;
    }

    public JSONArray getImageJSONArray() {
        return getImageArray();
    }

    /** 编辑时要从服务器删去的图片. */
    public void addDeletedImageId(int imageId) {
        // contains compares boxed Integers by value, so adding the same id twice keeps one copy.
        if (!deletedImageIds.contains(imageId)) deletedImageIds.add(imageId);
    }

    public JSONArray getDeletedImageJSONArray() {
        JSONArray array = new JSONArray();
        for (Integer id : deletedImageIds) {
            array.put(id.intValue());
        }
        return array;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
            // The delete badge is hidden only when a cell is first inflated; recycled cells are
            // not touched again.
            convertView.findViewById(R.id.grid_delete).setVisibility(View.GONE);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.grid_image);
        PublishPurchaseImageAdapterBean bean = getItem(position);
        if (bean == null) {
            image.setImageResource(R.drawable.icon_add);
        } else {
            // The local path is preferred over the URL, matching getImagePaths.
            FrescoUtils.setImageUrl(image, StringUtils.isNotEmpty(bean.mPath) ? bean.mPath : bean.mUrl);
        }
        return convertView;
    }
}
