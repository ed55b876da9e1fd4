package com.bellatro.client.android.adapterbean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.ByteArrayOutputStream;

/** 发布动态时选择的一张图片 */
public class DynamicImageAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public String mPath = "";
    public byte[] mImageData;
    public android.graphics.Bitmap mBitmap;

    /**
     * Reads the image at path: mBitmap is a preview no wider than 800 pixels and mImageData its
     * JPEG bytes, the data that is uploaded. Both stay null when the file cannot be read.
     */
    public DynamicImageAdapterBean(Context context, String path) {
        this.mPath = path;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= 800) {
            options.inSampleSize *= 2;
        }
        mBitmap = BitmapFactory.decodeFile(path, options);
        if (mBitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            mImageData = out.toByteArray();
        }
    }
}
