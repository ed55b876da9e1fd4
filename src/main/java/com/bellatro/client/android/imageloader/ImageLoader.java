/*
 * displayImage records the requested URL in the view's tag and answers at once from an in-memory
 * LRU cache when it can. Otherwise it shows the placeholder and queues load on a fixed pool of
 * daemon threads. load picks the source by prefix (content resolver, http(s) through a hashed file
 * in cacheDir/images, or a local file path) and reports it through a one-element array. Back on
 * the main thread, the bitmap is set only if the view still asks for that URL. A callback stored
 * in the view's tag is told the outcome of every request for a non-null view.
 */
package com.bellatro.client.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.cache.FileNameHasher;
import com.quadavik.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 轻量的图片加载：本地路径、file:// 与 content:// 地址直接读，http(s) 地址下载后存到磁盘缓存；
 * 解码后的图片留在内存缓存中。加载完成时调用控件 tag（R.id.tag_callback）上的 {@link ImageLoadCallback}。
 */
public class ImageLoader {

    /** 加载结果回调 */
    public interface ImageLoadCallback {
        /**
         * Gets a null bitmap when result.source is FAILURE. After a background load it runs on the
         * main thread.
         */
        void call(Bitmap bitmap, ImageLoadResult result);
    }

    /** 加载结果：显示图片的控件、地址与来源 */
    public static class ImageLoadResult {
        /** 从内存缓存取得 */
        public static final int MEMORY = 0;
        /** 从本地文件或磁盘缓存取得 */
        public static final int DISK = 1;
        /** 从网络下载 */
        public static final int NETWORK = 2;
        /** 没有取得 */
        public static final int FAILURE = 3;

        public final ImageView imageView;
        public final String url;
        /** MEMORY、DISK、NETWORK 或 FAILURE */
        public final int source;

        ImageLoadResult(ImageView imageView, String url, int source) {
            this.imageView = imageView;
            this.url = url;
            this.source = source;
        }

        /**
         * Every source other than FAILURE counts as success, including a memory hit.
         */
        public boolean isSuccess() {
            return source != FAILURE;
        }
    }

    /** 图片最长边 */
    private static final int MAX_SIZE = 1280;

    protected final Context context;
    protected final int defaultResId;
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;

    public ImageLoader(Context context, int threadCount, int defaultResId) {
        this.context = context.getApplicationContext();
        this.defaultResId = defaultResId;
        // The threads are daemons, so queued loads do not keep the process alive. The pool has at
        // least one thread even when threadCount is zero or negative.
        this.executor = Executors.newFixedThreadPool(Math.max(1, threadCount), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "image-loader");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The budget is in kilobytes: a sixteenth of the heap limit, but at least 1024 KB. For
        // example, a 256 MB limit gives 262144 / 16 = 16384 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        this.memoryCache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are measured in KB to match the budget unit; integer division makes a
                // bitmap under 1 KB count as zero.
                return value.getByteCount() / 1024;
            }
        };
    }

    public void displayImage(ImageView view, String url) {
        displayImage(view, defaultResId, url);
    }

    /** 同 {@link #displayImage(ImageView, int, String)}；图片按控件显示，不另外按宽高裁剪 */
    public void displayImage(ImageView view, int defaultResId, String url, int width, int height, boolean round) {
        displayImage(view, defaultResId, url);
    }

    /** 先显示 defaultResId（为 0 时不变），取得图片后显示图片 */
    public void displayImage(final ImageView view, int defaultResId, final String url) {
        if (view == null)
            return;
        // The tag marks the view's latest request, so a slower earlier load that finishes later
        // cannot overwrite a recycled row.
        view.setTag(R.id.tag_image_url, url);
        // A null url skips the lookup because LruCache throws on a null key.
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            notifyCallback(view, url, cached, ImageLoadResult.MEMORY);
            return;
        }
        if (defaultResId != 0)
            view.setImageResource(defaultResId);
        // Null or blank urls fail right away, after the placeholder has been shown.
        if (url == null || url.trim().length() == 0) {
            notifyCallback(view, url, null, ImageLoadResult.FAILURE);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // load writes its source into source[0]; a null bitmap overrides that with
                // FAILURE.
                int[] source = new int[1];
                final Bitmap bitmap = load(url, source);
                final int finalSource = bitmap == null ? ImageLoadResult.FAILURE : source[0];
                // The bitmap is cached from the worker thread before posting, so a repeat request
                // made during delivery already hits memory.
                if (bitmap != null)
                    memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // url is non-null here because blank urls returned earlier. The callback
                        // still runs when the view has moved to another url, and it receives this
                        // url.
                        if (bitmap != null && url.equals(view.getTag(R.id.tag_image_url)))
                            view.setImageBitmap(bitmap);
                        notifyCallback(view, url, bitmap, finalSource);
                    }
                });
            }
        });
    }

    private static void notifyCallback(ImageView view, String url, Bitmap bitmap, int source) {
        // Only a tag under R.id.tag_callback that implements the interface is called; anything
        // else is ignored.
        Object callback = view.getTag(R.id.tag_callback);
        if (callback instanceof ImageLoadCallback)
            ((ImageLoadCallback) callback).call(bitmap, new ImageLoadResult(view, url, source));
    }

    /** 在后台线程读图片 */
    protected Bitmap load(String url, int[] result) {
        try {
            String location = url.trim();
            if (location.startsWith("content://")) {
                result[0] = ImageLoadResult.DISK;
                return IOUtils.decodeBitmap(IOUtils.readStream(context.getContentResolver().openInputStream(Uri.parse(location))),
                        MAX_SIZE, MAX_SIZE);
            }
            if (location.startsWith("http://") || location.startsWith("https://")) {
                File cacheFile = getDiskCacheFile(location);
                // An existing non-empty cache file counts as DISK and skips the network.
                if (cacheFile.isFile() && cacheFile.length() > 0) {
                    result[0] = ImageLoadResult.DISK;
                    return IOUtils.decodeBitmap(cacheFile.getPath(), MAX_SIZE, MAX_SIZE);
                }
                byte[] data = IOUtils.getByteArrayData(location);
                // A failed download returns null and writes nothing to the cache.
                if (data == null)
                    return null;
                // The raw bytes are written before decoding, so the next load of this url reads
                // them from disk.
                IOUtils.writeFile(cacheFile, data);
                result[0] = ImageLoadResult.NETWORK;
                return IOUtils.decodeBitmap(data, MAX_SIZE, MAX_SIZE);
            }
            if (location.startsWith("file://"))
                location = location.substring("file://".length());
            result[0] = ImageLoadResult.DISK;
            // A path that is not an existing file gives null, which displayImage reports as
            // FAILURE.
            return new File(location).isFile() ? IOUtils.decodeBitmap(location, MAX_SIZE, MAX_SIZE) : null;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding is treated like any other failure, but without
            // logging.
            return null;
        }
    }

    /** 网络图片的磁盘缓存文件 */
    protected File getDiskCacheFile(String url) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists())
            dir.mkdirs();
        // The file is named from FileNameHasher.hash of the trimmed url, and mkdirs runs only when
        // the folder is missing.
        return new File(dir, FileNameHasher.hash(url));
    }

    /** 从内存缓存移除该地址的图片 */
    public void removeMemoryCache(String url) {
        if (url != null)
            memoryCache.remove(url);
    }

    /** 清空内存缓存 */
    public void clearCache() {
        memoryCache.evictAll();
    }
}
