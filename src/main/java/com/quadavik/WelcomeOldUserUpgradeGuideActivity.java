/*
 * Shows upgrading users a swipeable guide of images and then sends them on into the app. onCreate
 * builds one page view and one indicator dot for each entry of guideImageIds, storing them in
 * pageViews and indicatorViews. The pager adapter serves those prebuilt views, and the page
 * listener recolors the dots and, on the last page, swaps the dots for the start button. Tapping
 * that button opens MainActivity for a logged-in user with a positive uid, otherwise
 * Index2Activity. The static currentActivity holds the running instance from onCreate until
 * onDestroy.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quadavik.app.reg.Index2Activity;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 老用户升级启动引导界面
 */
public final class WelcomeOldUserUpgradeGuideActivity extends AbstractBaseActivity {

	/**
	 * 当前Activity
	 */
	public static AbstractBaseActivity currentActivity;
	
	private ViewPager viewPager;

    private ViewGroup indicatorGroup;

    private Button startButton;

    private final List<View> pageViews = new ArrayList<View>();

    private final List<ImageView> indicatorViews = new ArrayList<ImageView>();

	/**
	 * Recomputed on each page change; true only while the final guide image is showing.
	 */
	private boolean lastPage = false;

    /**
     * Its length sets the page count, the dot count and which position counts as last.
     */
    private int[] guideImageIds = {R.drawable.reg_guide_start_new_1, R.drawable.reg_guide_start_new_2, R.drawable.reg_guide_start_new_3};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.setContentView(R.layout.guide_old);
        super.onCreate(savedInstanceState);

		// 记录当前Activity
		WelcomeOldUserUpgradeGuideActivity.currentActivity = this;

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        indicatorGroup = (ViewGroup)findViewById(R.id.indicatorGroup);
        startButton = (Button)findViewById(R.id.reg_start_button);

        startButton.setOnClickListener(startClickListener);

        LayoutInflater inflater = getLayoutInflater();
        pageViews.clear();
        indicatorGroup.removeAllViews();
        // Each pass builds one page and its dot. CENTER_INSIDE scales the image down without
        // cropping, and the 240-pixel bottom padding leaves space below it.
        for(int i = 0; i<guideImageIds.length; i++) {
            View pageView = inflater.inflate(R.layout.viewpager_image, null);
            ImageView imageView = (ImageView)pageView.findViewById(R.id.viewpage_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(0, 0, 0, 240);
            imageView.setImageResource(guideImageIds[i]);
            pageViews.add(pageView);

            View indicatorParentView = getLayoutInflater().inflate(R.layout.image_pager_indicator, null);
            ImageView indicatorView = (ImageView)indicatorParentView.findViewById(R.id.image);
            // Dot 0 gets reg_pager_indicator and every other dot gets reg_pager_indicator_focused,
            // the same scheme onPageSelected applies to the current page and the others.
            indicatorView.setImageResource(R.drawable.reg_pager_indicator_focused);
            if(i == 0) {
            	indicatorView.setImageResource(R.drawable.reg_pager_indicator);
            }
            indicatorViews.add(indicatorView);
            indicatorGroup.addView(indicatorParentView);
        }

        // The listener is attached after setCurrentItem(0), so the first page's button and dot
        // visibility come from the layout, not from onPageSelected.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer holds the destroyed instance.
		WelcomeOldUserUpgradeGuideActivity.currentActivity = null;
    }

	View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            // Both branches call finish(), so this screen does not stay on the back stack.
            if(getCurrentUser().uid > 0 && getCurrentUser().isLogin){
                Intent intent = new Intent(WelcomeOldUserUpgradeGuideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }else{
            	Intent intent = new Intent(WelcomeOldUserUpgradeGuideActivity.this, Index2Activity.class);
            	startActivity(intent);
            	finish();
            }

            NBSEventTraceEngine.onClickEventExit();
        }
    };
	

	private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        // Pages stay in pageViews for the activity's lifetime. Removing one from the pager only
        // detaches it, so instantiateItem can add the same view back later.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        	// do nothing
        }

        // Returning null means the pager restores no adapter state; the pages are rebuilt in
        // onCreate instead.
        @Override
        public Parcelable saveState() {
        	// do nothing
            return null;
        }

        @Override
        public void startUpdate(View container) {
        	// do nothing
        }

        @Override
        public void finishUpdate(View container) {
        	// do nothing
        }
    };

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
        	indicatorGroup.setVisibility(View.VISIBLE);
			// With three images, position 2 sets lastPage, shows startButton and hides the dots.
			// Positions 0 and 1 hide the button and keep the dots visible.
			lastPage = position == (guideImageIds.length-1);
			if (lastPage) {
				startButton.setVisibility(View.VISIBLE);
				indicatorGroup.setVisibility(View.GONE);
			}else{
				startButton.setVisibility(View.GONE);
			}
            // Each pass sets the current dot to reg_pager_indicator and every other index to
            // reg_pager_indicator_focused, so exactly one dot differs.
            for(int i = 0; i < indicatorViews.size(); i++) {
                indicatorViews.get(position).setImageResource(R.drawable.reg_pager_indicator);
                if(position != i) {
                    indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    };

}
