/*
 * Shows one or more images full screen in a ViewPager that loops by modulo over a fixed list of
 * PhotoView pages, and saves the current image to external storage. onCreate builds the URL list
 * and creates one PhotoView per URL. For two or three images it doubles both lists, so the looping
 * pager has more distinct views. Each page loads its bitmap either through the image loader for
 * http URLs or by decoding a local path. It keeps the bitmap in the tag_bitmap view tag, which the
 * save action reads. onDestroy drops every URL from the loader's memory cache.
 */
package com.quadavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.imageloader.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class LookImageActivity extends AbstractBaseActivity {

    private String imageUrl;
    private ArrayList<String> imageUrls;

    private ProgressBar loadingBar;

    private ViewPager viewPager;

    private ArrayList<PhotoView> photoViews;

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            // Pager positions run far past the list, so the current item is reduced modulo the
            // list size, the same mapping instantiateItem uses.
            int currentItem = viewPager.getCurrentItem();
            PhotoView pv = photoViews.get(currentItem % photoViews.size());
            String imageUrl = imageUrls.get(currentItem % imageUrls.size());

            // Nothing is saved until the page's bitmap has been stored on the view and while it is
            // not recycled.
            if (pv != null && pv.getTag(R.id.tag_bitmap) != null) {

                Bitmap bitmap = (Bitmap) pv.getTag(R.id.tag_bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {

                    // The last path segment of the URL becomes the base file name.
                    String filePath = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    String savedPath = null;
                    if (StringUtils.isNotEmpty(savedPath)) {

                        Toast.makeText(LookImageActivity.this, R.string.text_save_successfully, Toast.LENGTH_SHORT).show();

                    } else {

                        String fileName = null;

                        // A timestamp keeps names apart: photo.png becomes photo_<millis>.png, and
                        // a name with no dot gets _<millis>.jpg appended.
                        if (filePath.lastIndexOf(".") == -1) {
                            String prefix = filePath + "_" + System.currentTimeMillis();
                            fileName = prefix + ".jpg";
                        } else {
                            StringBuilder prefix = new StringBuilder(filePath);
                            prefix.insert(filePath.lastIndexOf("."), "_" + System.currentTimeMillis());
                            fileName = prefix.toString();
                        }

                        // The file goes into a folder named after the app under the external
                        // storage root, and the parent folders are created first.
                        String partPath = "/" + getString(R.string.app_name_trim) + "图片/" + fileName;
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + partPath);
                        file.getParentFile().mkdirs();

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The bitmap is encoded as JPEG at quality 90 and written in one call; the
                        // toast reports whether the write succeeded.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                        byte[] data = outputStream.toByteArray();
                        if (IOUtils.writeFile(file, data)) {
                            Toast.makeText(LookImageActivity.this, "已保存至手机sd卡 " + partPath, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LookImageActivity.this, R.string.text_save_failure, Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            }

            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            // More than one view makes the count effectively endless, so swiping wraps around; a
            // single image gives one page and no looping.
            return photoViews.size() > 1 ? Integer.MAX_VALUE : photoViews.size();
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(photoViews.get(position % photoViews.size()));
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(photoViews.get(position % photoViews.size()));

            PhotoView pv = photoViews.get(position % photoViews.size());

            // The bar is shown for every new page and hidden once that page's bitmap is ready; if
            // the local decode returns null, it stays visible.
            loadingBar.setVisibility(View.VISIBLE);

            pv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // The callback hides the bar through mHandler.post and stores the loaded bitmap on the
            // target view for the save action.
            pv.setTag(R.id.tag_callback, new ImageLoader.ImageLoadCallback() {

                @Override
                public void call(Bitmap bitmap, ImageLoader.ImageLoadResult result) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            loadingBar.setVisibility(View.GONE);

                        }
                    });

                    result.imageView.setTag(R.id.tag_bitmap, bitmap);
                }

            });
            // URLs and views have the same length after onCreate, so reducing by either size gives
            // the same index.
            String tempUrl = imageUrls.get(position % photoViews.size());
            if (tempUrl.startsWith("http")) {
                mImageLoader.displayImage(pv, tempUrl);
            } else {
                // Local paths are decoded here with a 1280 by 1280 limit instead of going through
                // the loader.
                Bitmap bitmap = IOUtils.decodeBitmap(tempUrl, 1280, 1280);
                if (bitmap != null) {
                    pv.setImageBitmap(bitmap);
                    loadingBar.setVisibility(View.GONE);
                    pv.setTag(R.id.tag_bitmap, bitmap);
                }
            }

            return pv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.look_image);
        super.onCreate(savedInstanceState);

        loadingBar = (ProgressBar) this.findViewById(R.id.loading_bar);

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);

        imageUrl = getIntent().getStringExtra("extra_imageUrl");
        imageUrls = getIntent().getStringArrayListExtra("extra_imageUrlArray");
        // With no image URL the activity finishes, though the navigation bar below is still set
        // up.
        if (StringUtils.isEmpty(imageUrl)) {
            finish();
        } else {

            if (imageUrls == null) {
                imageUrls = new ArrayList<String>();
            }

            // Without a URL list, the single image becomes the whole list.
            if (imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
                imageUrls.add(imageUrl);
            }

            int initPosition = 0;

            // The start index is the last entry equal to imageUrl, or 0 if none matches.
            for (int i = 0; i < imageUrls.size(); i++) {

                if (imageUrl.equals(imageUrls.get(i))) {
                    initPosition = i;
                }

            }

            photoViews = new ArrayList<PhotoView>(imageUrls.size());

            for (int i = 0; i < imageUrls.size(); i++) {
                PhotoView imageView = new PhotoView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoViews.add(imageView);
            }

            // With two or three images, nearby pager positions would map onto very few views.
            // Doubling both lists gives 4 to 6 views and keeps URLs and views in step.
            if (imageUrls.size() > 1 && imageUrls.size() < 4) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    PhotoView imageView = new PhotoView(this);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    photoViews.add(imageView);
                }

                // addAll copies the list's current contents, so [a, b] becomes [a, b, a, b] and
                // each URL appears exactly twice.
                imageUrls.addAll(imageUrls);
            }

            viewPager.setAdapter(pagerAdapter);

            // 从中间位置开始，便于左右循环滑动
            final int count = photoViews.size();
            final int MAX_LINE = Integer.MAX_VALUE;
            final int MID_LINE = MAX_LINE / 2;
            // PRE_LINE is the largest multiple of count not above the middle, so it maps to view
            // 0. For count 4 the middle is 1073741823 and PRE_LINE is 1073741820; an initPosition
            // of 2 then starts at 1073741822, which is 2 modulo 4.
            final int PRE_LINE = MID_LINE - MID_LINE % count;

            viewPager.setCurrentItem(PRE_LINE + initPosition);

        }

        getNavigationBarHelper().titleView.setText(R.string.text_look_image);
        getNavigationBarHelper().initNavigationBar();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
        getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);

    }

    @Override
    protected void onDestroy() {
        // After the base teardown each URL is evicted from the loader's memory cache; in doubled
        // lists the same URL is simply evicted twice.
        super.onDestroy();

        if (imageUrls != null && !imageUrls.isEmpty()) {
            for (String url : imageUrls) {
                if (StringUtils.isNotEmpty(url)) {
                    mImageLoader.removeMemoryCache(url);
                }
            }
        }
    }

}
