/*
 * Converts a bitmap's pixels once, in the constructor, into one grey byte per pixel in row-major
 * order. getRow and getMatrix then hand this data to the zxing decoder.
 */
package com.quadavik.app.me.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 把 Bitmap 转为 zxing 可解码的灰度数据 (用于识别相册中的二维码图片).
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            final int argb = pixels[i];
            // Alpha is ignored. Opaque red (255, 0, 0) gives 255/4 = 63, and white gives 1020/4 =
            // 255.
            final int r = (argb >> 16) & 0xff;
            final int g = (argb >> 8) & 0xff;
            final int b = argb & 0xff;
            // Green counts twice, as in zxing's own RGB source.
            luminances[i] = (byte) ((r + 2 * g + b) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        final int width = getWidth();
        // A missing or too short buffer is replaced. A longer one is reused, and only its first
        // width bytes are written.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at y*width in the flat array. With width 100 and y 3, bytes 300 to 399 are
        // copied.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, so a caller that writes to it changes this source.
        return luminances;
    }
}
