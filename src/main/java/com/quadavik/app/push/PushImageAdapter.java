/*
 * A grid adapter for push images given as server URLs. It shows at most four image cells and,
 * while there are fewer than four, an extra trailing add cell. Each image cell's delete button
 * carries its position as an Integer tag and shares the single onDeleteClickListener. A handler
 * can read the tag to find which item to remove.
 */
package com.quadavik.app.push;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 精准推送已有的图片 (服务器地址) 网格, 不足 4 张时最后一格为"添加". 删除按钮的 tag 为其位置 (Integer),
 * 点击交给 onDeleteClickListener.
 */
public class PushImageAdapter extends AbstractBaseAdapter<String> {

    /**
     * getView reads this listener when it binds a cell. A listener set later only reaches cells
     * bound after that point.
     */
    public View.OnClickListener onDeleteClickListener;

    public PushImageAdapter(Context context, View gridView) {
        super(context, gridView);
    }

    /** 一次推送最多 4 张图片 */
    private static final int MAX_IMAGES = 4;

    @Override
    public int getCount() {
        // The add cell is one extra count while there is room. Two images give 3 cells, and four
        // images give exactly 4 with no add cell.
        return mItems.size() < MAX_IMAGES ? mItems.size() + 1 : mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.grid_image);
        ImageView delete = (ImageView) convertView.findViewById(R.id.grid_delete);
        String url = getItem(position);
        // A null item is drawn as the add cell.
        if (url == null) {
            image.setImageResource(R.drawable.icon_add);
            delete.setVisibility(View.GONE);
            // A recycled image cell may still hold the delete listener, so it is removed here
            // along with hiding the button.
            delete.setOnClickListener(null);
        } else {
            FrescoUtils.setImageUrl(image, url);
            delete.setVisibility(View.VISIBLE);
            // The tag is set again on every bind, so a recycled button never reports an old
            // position.
            delete.setTag(Integer.valueOf(position));
            delete.setOnClickListener(onDeleteClickListener);
        }
        return convertView;
    }
}
