/*
 * Static helpers that turn photos and text into bitmaps for display and sharing: EXIF rotation,
 * centre-square crops, size-bounded loading through IOUtils, a JPEG thumbnail pressed under a byte
 * cap, and QR codes with an optional centred logo. Loading goes through IOUtils.decodeBitmap,
 * which downsamples before any rotation, so rotation only ever works on the reduced image. Null
 * bitmaps and failed steps come back as null or as the unchanged input.
 */
package com.bellatro.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理：旋转、裁剪、缩放、二维码
 */
public final class BitmapUtils {

    /** 微信缩略图数据上限 32K */
    private static final int WX_THUMB_MAX_BYTES = 32 * 1024;

    private BitmapUtils() {
    }

    /** 读取照片 EXIF 中的旋转角度 */
    public static int readPictureDegree(String path) {
        // Any failure to read the metadata, such as a missing path, counts as no rotation.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; mirrored and other orientation values fall
            // through to 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 旋转图片 */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // Multiples of 360, including 0 and -360, skip the copy and return the same instance.
        if (bitmap == null || degree % 360 == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With filtering on, the copy is resampled smoothly; for 90 or 270 the result's width and
        // height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 取中间的正方形并缩放到 edgeLength 边长 */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For a 400x300 image, side is 300, so the crop starts at x 50, y 0 and keeps the middle
        // 300x300 before scaling.
        int side = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }

    /** 读入拍摄/截取后的名片图片，限制在 1280 以内并按 EXIF 转正 */
    public static Bitmap getScaleScanCardPictureBitmap(String path) {
        // Decoding first keeps the rotation cheap: a 4000x3000 photo is sampled down to 2000x1500
        // before it is turned.
        Bitmap bitmap = IOUtils.decodeBitmap(path, 1280, 1280);
        return rotaingImageView(readPictureDegree(path), bitmap);
    }

    /** 已加载显示过的图片：本地路径或 file:// 地址直接解码，网络地址下载后解码 */
    public static Bitmap getBitmapFromSimleDraweeView(String url) {
        // A null result from the download or file read passes through decodeBitmap as null.
        return IOUtils.decodeBitmap(IOUtils.getByteArrayData(url), 400, 400);
    }

    /** 微信分享缩略图：缩成不大于 150 的图并压到 32K 以内 */
    public static byte[] getWxThumbData(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // scale never exceeds 1, so small images are not enlarged; a 600x300 bitmap gets 0.25 and
        // becomes 150x75.
        float scale = Math.min(1f, 150f / Math.max(width, height));
        // Math.max keeps a very thin side at one pixel or more after scaling.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
                Math.max(1, (int) (height * scale)), true);
        // Quality drops by 10 after each pass, so attempts run at 90, 80 and so on down to 20; the
        // loop then stops because quality has reached 10, so the last array can still be above
        // 32K.
        int quality = 90;
        byte[] data;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > WX_THUMB_MAX_BYTES && quality > 10);
        return data;
    }

    /** 生成黑白二维码图片 */
    public static Bitmap createQRCode(String text, int size) {
        if (text == null || size <= 0)
            return null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII text encode, level H is the highest error correction and leaves
            // room for the logo that createLogoQRCode paints over the centre, and margin 1 keeps a
            // one-module quiet zone.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row, so index y*size+x matches setPixels with a
                    // stride of size.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            // Encoding failures are logged and reported as null.
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /** 生成中间带 logo（占边长 1/5）的二维码图片 */
    public static Bitmap createLogoQRCode(String text, int size, Bitmap logo) {
        Bitmap qrCode = createQRCode(text, size);
        if (qrCode == null || logo == null)
            return qrCode;
        // The logo is drawn on a mutable ARGB_8888 copy, since Canvas needs a mutable bitmap.
        Bitmap result = qrCode.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // For size 500 the logo square is 100 pixels wide, from 200 to 300 on both axes; with no
        // source rectangle the whole logo is stretched to fill it.
        int logoSize = size / 5;
        int left = (size - logoSize) / 2;
        canvas.drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
        return result;
    }
}
