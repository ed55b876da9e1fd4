/*
 * Shows the picked images in a grid with one extra cell after them, drawn with an add icon.
 * getCount reports one more than the item count, and getView draws a null item as that extra cell.
 * Each image cell's delete button carries its position as an Integer tag for
 * onDeleteClickListener.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.client.android.adapterbean.DynamicImageAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.List;

/**
 * 发布时选中的图片网格, 最后一格为"添加". 图片上的删除按钮的 tag 为其位置 (Integer),
 * 点击交给 onDeleteClickListener.
 */
public class DynamicImageGridAdapter extends AbstractBaseAdapter<DynamicImageAdapterBean> {

    public View.OnClickListener onDeleteClickListener;

    public DynamicImageGridAdapter(Context context, View gridView) {
        super(context, gridView);
    }

    public void setImageBeans(List<? extends DynamicImageAdapterBean> imageBeans) {
        setData(imageBeans);
    }

    /** 图片之后还有一格"添加". */
    @Override
    public int getCount() {
        // E.g. 3 images give 4 cells: positions 0–2 are images and 3 is the add cell; an empty
        // list gives only the add cell.
        return mItems.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.grid_image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.grid_delete);
        DynamicImageAdapterBean bean = getItem(position);
        // The cell may be recycled from an image cell, so the delete button is hidden and its
        // listener removed.
        if (bean == null) {
            image.setImageResource(R.drawable.icon_add);
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        } else {
            // A bitmap held in memory takes precedence over loading mPath.
            if (bean.mBitmap != null) {
                image.setImageBitmap(bean.mBitmap);
            } else {
                FrescoUtils.setImageUrl(image, bean.mPath);
            }
            delete.setVisibility(View.VISIBLE);
            // The tag is the position at bind time, so after items are removed the grid must
            // redraw for the tags to match.
            delete.setTag(Integer.valueOf(position));
            delete.setOnClickListener(onDeleteClickListener);
        }
        return convertView;
    }
}
