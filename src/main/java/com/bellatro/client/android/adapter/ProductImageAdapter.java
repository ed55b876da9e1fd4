/*
 * Backs the product-edit picture grid, where each entry is a local path or a web address drawn
 * through FrescoUtils. While there are fewer than 8 entries, getCount adds one more cell, and
 * getView draws that cell as the add button. Each picture cell's delete button carries that
 * picture's address under tag_image_url and forwards clicks to the listener given to
 * setOnDeleteClickListener, which reads the tag to know which picture to remove.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.List;

/**
 * 编辑产品时的图片网格 (本地路径或网络地址), 不足 8 张时最后一格为"添加".
 * 删除按钮的 tag_image_url 为该图片, 点击交给 setOnDeleteClickListener 给的监听器.
 */
public class ProductImageAdapter extends AbstractBaseAdapter<String> {

    private static final int MAX_IMAGES = 8;

    private View.OnClickListener deleteClickListener;

    public ProductImageAdapter(Context context, Context host, View gridView) {
        super(context, gridView);
    }

    public void setImageList(List<String> images) {
        setData(images);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteClickListener = listener;
        // Rebinding lets cells already on screen pick up the new listener, because getView assigns
        // it to each delete button.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Below the limit one extra cell is counted for adding: 3 images give 4 cells, 7 give 8,
        // and 8 give 8 with no add cell.
        return mItems.size() < MAX_IMAGES ? mItems.size() + 1 : mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_product_image, parent, false);
        }
        // the edit screen takes the clicked cell's picture by the id "image"
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.grid_delete);
        String url = getItem(position);
        // A null entry gets the add icon, and its delete button is hidden and stripped of its
        // listener, since a reused cell may still hold a picture's button state.
        if (url == null) {
            image.setImageResource(R.drawable.icon_add);
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        } else {
            FrescoUtils.setImageUrl(image, url);
            delete.setVisibility(View.VISIBLE);
            delete.setTag(R.id.tag_image_url, url);
            delete.setOnClickListener(deleteClickListener);
        }
        return convertView;
    }
}
