/*
 * Moves bytes between streams, files, HTTP URLs and bitmaps. readStream is the common sink: the
 * file and network readers hand it their streams, and it closes them and turns read errors into
 * null. The bitmap decoders first read only the image bounds, choose a power-of-two sample size
 * from them, and then decode again at that reduced size; BitmapUtils relies on this to keep large
 * photos small in memory. Failures are logged and reported as null or false, except in
 * toByteArray, which throws when the file cannot be opened.
 */
package com.bellatro.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读写文件、流与图片数据
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** 读完整个流并关闭它；读取失败返回 null */
    public static byte[] readStream(InputStream in) {
        // A null stream gives null, and an IOException during the read discards the partial data
        // and gives null.
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on success and on failure alike, so callers must not use it
            // afterwards.
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static byte[] toByteArray(File file) throws IOException {
        // Opening the file throws FileNotFoundException before readStream runs; read errors after
        // that come back as null.
        return readStream(new FileInputStream(file));
    }

    /**
     * 取得数据：http(s) 地址从网络下载，其余当作本地文件路径（可带 file:// 前缀）。失败返回 null
     */
    public static byte[] getByteArrayData(String urlOrPath) {
        // Blank or whitespace-only input gives null without touching the network or the disk.
        if (urlOrPath == null || urlOrPath.trim().length() == 0)
            return null;
        String location = urlOrPath.trim();
        try {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                // Timeouts are in milliseconds: 15 seconds to connect and 30 to read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                try {
                    // Any final status other than 200 gives null.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return null;
                    return readStream(connection.getInputStream());
                } finally {
                    // disconnect runs after readStream has consumed and closed the body.
                    connection.disconnect();
                }
            }
            if (location.startsWith("file://"))
                location = location.substring("file://".length());
            File file = new File(location);
            // Directories and missing paths give null.
            return file.isFile() ? toByteArray(file) : null;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /** 写文件（覆盖），成功返回 true */
    public static boolean writeFile(File file, byte[] data) {
        if (file == null || data == null)
            return false;
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // fails and false is returned.
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null)
            return null;
        // decodeByteArray returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** 解码图片数据，按 2 的幂缩小到不超过 maxWidth x maxHeight 左右 */
    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
        if (data == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds fills only outWidth and outHeight, so no pixel
        // memory is used until the second pass with the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** 解码图片文件，按 2 的幂缩小到不超过 maxWidth x maxHeight 左右 */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass scheme as the byte-array overload, so the file is read twice.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles sample while both halved sides still reach their limits, so sampling never takes
     * either side below its limit: 4000x3000 with limits of 1280 stops at 2 (2000x1500), because 4
     * would give 1000x750. Limits of zero or less disable sampling, and the -1 sizes left by a
     * failed bounds decode keep it at 1.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0)
            return sample;
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static byte[] getBitmapData(Bitmap bitmap) {
        return getBitmapData(bitmap, 100);
    }

    /** 把图片压成 JPEG 数据 */
    public static byte[] getBitmapData(Bitmap bitmap, int quality) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so any transparency in the bitmap is lost in the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** 设备内存总量（字节） */
    public static long getTotalMemory(Context context) {
        // If the activity service is unavailable, the zero-filled MemoryInfo is returned as is and
        // the result is 0.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null)
            activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
