/*
 * Picture carousel. The url list feeds a PagerAdapter that creates one image view per page and
 * loads it through FrescoUtils, and a text view in the bottom-right corner shows the current page.
 * startScroll posts a repeating main-thread task that moves forward one page every SCROLL_INTERVAL
 * and wraps to the first page; detaching stops it. Setting the urls rebuilds all pages and the
 * indicator. When init gave a picture size, onMeasure fixes the height to that aspect ratio.
 */
package com.bellatro.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播: pictures in a pager with a "n/total" indicator; startScroll() turns the pages every
 * few seconds. init(activity, w, h) makes it as high as a w x h picture across its width.
 */
public class ImageGalleryViewPagerLayout extends FrameLayout {
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private final ViewPager pager;
    private final TextView indicator;
    private final List<String> urls = new ArrayList<String>();
    /**
     * The handler is bound to the main looper, so the page-turn task runs on the UI thread that
     * owns the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int placeholderResId;
    private int picWidth;
    private int picHeight;
    private boolean scrolling;

    /**
     * The task reposts itself after each turn, so one post keeps the carousel turning until
     * scrolling is cleared or the callbacks are removed. With one picture or none it stops without
     * reposting. Example: with 3 pictures on index 2, the next item is (2+1)%3 = 0.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (scrolling && urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
                handler.postDelayed(this, SCROLL_INTERVAL);
            }
        }
    };

    public ImageGalleryViewPagerLayout(Context context) {
        this(context, null);
    }

    /** 布局中使用 */
    public ImageGalleryViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The pager is added before the indicator, so the indicator draws on top of it in the
        // frame.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setShadowLayer(2, 0, 0, 0xFF000000);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A resource id of 0 means no placeholder was set.
                if (placeholderResId != 0) {
                    image.setImageResource(placeholderResId);
                }
                FrescoUtils.setImageUrl(image, urls.get(position));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a
                // new url list replaces pages already on screen.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        // Default size is the full parent width by 180 dp.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (180 * context.getResources().getDisplayMetrics().density)));
    }

    /**
     * Returns this for chaining without setting a picture size, so onMeasure keeps the height it
     * is given.
     */
    public ImageGalleryViewPagerLayout init(Activity activity) {
        return this;
    }

    /** Pictures are picWidth x picHeight; the gallery keeps that shape across its width. */
    public ImageGalleryViewPagerLayout init(Activity activity, int picWidth, int picHeight) {
        // The size is only stored here; the new shape takes effect at the next measure pass.
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        return this;
    }

    public void setPlaceholderImage(int resId) {
        this.placeholderResId = resId;
    }

    public void setImageUrls(List<String> imageUrls) {
        urls.clear();
        if (imageUrls != null) {
            urls.addAll(imageUrls);
        }
        // The indicator is updated directly because the list size changes its text even when the
        // current page stays the same.
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    /** The ads' pictures. */
    public void setImageUrls(MarketAdBeans ads) {
        List<String> list = new ArrayList<String>();
        if (ads != null) {
            for (MarketAdBeans.MarketAdBean ad : ads) {
                list.add(ad.imgHref);
            }
        }
        setImageUrls(list);
    }

    public void startScroll() {
        // Removing any queued task first stops repeated calls from stacking several turning loops.
        handler.removeCallbacks(nextPage);
        scrolling = true;
        handler.postDelayed(nextPage, SCROLL_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Turning stops here, so startScroll must be called again after the view is reattached.
        scrolling = false;
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the picture ratio. Example: width 1080 with a 750 x 400 picture gives
        // 1080*400/750 = 576 px. This is skipped when the width is unspecified, since there is
        // then no size to scale from.
        if (picWidth > 0 && picHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * picHeight / picWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateIndicator() {
        // The text is blank for zero or one picture. Otherwise it shows the one-based page number,
        // for example "2/5" on the second of five.
        indicator.setText(urls.size() > 1 ? (pager.getCurrentItem() + 1) + "/" + urls.size() : "");
    }
}
