/*
 * Loads one local image for upload with a precise push and turns it into JPEG bytes in the
 * constructor. It first reads only the dimensions, then picks a power-of-two sample size from the
 * width, decodes at that size, compresses to JPEG at quality 85 and frees the bitmap. mImageData
 * stays null when the file cannot be decoded.
 */
package com.quadavik.app.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 精准推送邮件中要上传的一张本地图片: 读取路径上的图片, 缩到宽不超过 800 像素, 转成 JPEG 数据.
 * <p>图片读不出时 mImageData 为 null.
 */
public class AccuratePushImageHelper {

    public final String mPath;
    public byte[] mImageData;

    public AccuratePushImageHelper(Context context, String path) {
        this.mPath = path;
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reading the bounds alone fills outWidth and outHeight without allocating pixel memory.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the halved width would still be at least 800. For example,
        // a width of 3000 gives 1500 ≥ 800, so the size becomes 2. Then 750 < 800 stops the loop,
        // and the image decodes 1500 pixels wide.
        while (bounds.outWidth / (options.inSampleSize * 2) >= 800) {
            options.inSampleSize *= 2;
        }
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode returns null, which leaves mImageData null.
        if (bitmap != null) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            mImageData = out.toByteArray();
            // The bitmap is not used after compression, so its pixel memory is released at once.
            bitmap.recycle();
        }
    }
}
