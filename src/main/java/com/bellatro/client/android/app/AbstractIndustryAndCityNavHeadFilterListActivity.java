/*
 * Puts an industry and city filter bar above a list and keeps the chosen filter in several
 * parallel fields that subclasses read. onCreate builds one NavHeadFilterView, stores it under
 * every bar field, wires its two halves to open the chooser, and applies the city and industry
 * from the launching intent. A result from the chooser goes through setFilter, which rewrites all
 * filter fields and the bar and then refreshes. setFilter must run after the bar fields are set,
 * since it writes to navHeadFilterBar.
 */
package com.bellatro.client.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;

/**
 * 列表顶部带 "行业 | 城市" 筛选条的列表页。城市、行业先取自调用方（extra_city、extra_industryUnionCode），点筛选条
 * 打开行业（用户行业）/城市选择页，选择结果显示在筛选条上并重新加载。
 */
public abstract class AbstractIndustryAndCityNavHeadFilterListActivity extends AbstractListActivity {

    /** 行业、城市筛选条 */
    public static class NavHeadFilterView extends LinearLayout {

        final TextView industryText;
        final TextView cityText;

        public NavHeadFilterView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // Converts 10 dp to pixels, for example 20 px at density 2.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            industryText = new TextView(context);
            cityText = new TextView(context);
            for (TextView text : new TextView[] { industryText, cityText }) {
                text.setGravity(Gravity.CENTER);
                text.setPadding(padding, padding, padding, padding);
                // A width of 0 with weight 1 each splits the bar into two equal halves.
                addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            industryText.setText(R.string.core_text_all_industry);
            cityText.setText(R.string.core_text_all_city);
        }

        /** 选择列表收起（选择在单独的页面中进行，这里只保证筛选条可见） */
        public void hideIndustryList() {
            setVisibility(VISIBLE);
        }

        public void hideCityList() {
            setVisibility(VISIBLE);
        }

        public void setIndustry(String iuCode, String name) {
            // The code is kept as the view tag; a null or empty name shows the all-industries text
            // instead.
            industryText.setTag(iuCode);
            industryText.setText(name == null || name.length() == 0
                    ? getContext().getString(R.string.core_text_all_industry) : name);
        }

        public void setSelectedIndustry(String iuCode, String name) {
            setIndustry(iuCode, name);
        }

        /** 显示该行业（null 为全部行业） */
        public void setIndustryPosition(IndustryUniteCode industry) {
            setIndustry(industry == null ? null : industry.iuCode, industry == null ? null : industry.name);
        }

        public void setCityName(String cityName) {
            cityText.setText(cityName == null || cityName.length() == 0
                    ? getContext().getString(R.string.core_text_all_city) : cityName);
        }

        /** 筛选条上的行业文字 */
        public void setIndustryText(String text) {
            industryText.setText(text);
        }

        public TextView getIndustryTextView() {
            return industryText;
        }

        public TextView getCityTextView() {
            return cityText;
        }
    }

    /** 当前行业（null 为全部） */
    public IndustryUniteCode mIndustryUniteCode;
    public IndustryUniteCode selectedIndustry;
    public IndustryUniteCode industryUniteCode;
    /** 当前城市（空串为全部） */
    public String mCity = "";
    public String selectedCity = "";
    public String cityName = "";

    /** 筛选条（几个名字指同一个控件） */
    public NavHeadFilterView mIndustryFilterView;
    public NavHeadFilterView mCityFilterView;
    public NavHeadFilterView mIndustryNavHead;
    public NavHeadFilterView mCityNavHead;
    public NavHeadFilterView navHeadFilterBar;
    public NavHeadFilterView industryPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavHeadFilterView bar = new NavHeadFilterView(this);
        // One view is shared by all six fields, so a change made through any of them shows on the
        // same bar.
        mIndustryFilterView = mCityFilterView = mIndustryNavHead = mCityNavHead = navHeadFilterBar = industryPicker = bar;
        bar.getIndustryTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser takes 2 for industry and 1 for city.
                openFilter(2);
            }
        });
        bar.getCityTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter(1);
            }
        });
        // The bar is placed as the sticky header only when both hooks return true; it is still
        // built and updated otherwise.
        if (isNavHeadFilterEnabled() && isFilterVisible())
            setStickyListHeadView(bar);
        setFilter(getIntent().getStringExtra("extra_city"), getIntent().getStringExtra("extra_industryUnionCode"));
    }

    /** 城市、行业记在各子类读的名字上，并显示在筛选条上 */
    protected void setFilter(String city, String iuCode) {
        // A null city becomes the empty string, meaning all cities. The industry code is resolved
        // through UserIndustryConstant. The three names of each value are assigned together so
        // they stay equal.
        mCity = selectedCity = cityName = city == null ? "" : city;
        mIndustryUniteCode = selectedIndustry = industryUniteCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
        navHeadFilterBar.setCityName(cityName);
        navHeadFilterBar.setIndustryPosition(industryUniteCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's own request, with data, is used. An extra the
        // chooser did not return keeps the current city or industry code.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
            setFilter(data.hasExtra("result_cityName") ? data.getStringExtra("result_cityName") : cityName,
                    data.hasExtra("result_industryUnionCode") ? data.getStringExtra("result_industryUnionCode")
                            : industryUniteCode == null ? null : industryUniteCode.iuCode);
            postRefresh();
        }
    }

    /** 打开选择页：1 为城市，2 为行业 */
    protected void openFilter(int chooseType) {
        Intent intent = new Intent(this, CityAndIndustryFilterSearchActivity.class);
        intent.putExtra("extra_chooseType", chooseType);
        intent.putExtra("extra_cityName", cityName);
        // Falls back to selectedIndustry when mIndustryUniteCode is null. With neither set, no
        // industry extra is sent and the chooser gets only the city.
        IndustryUniteCode industry = mIndustryUniteCode != null ? mIndustryUniteCode : selectedIndustry;
        if (industry != null)
            intent.putExtra("extra_industryUnionCode", industry.iuCode);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_FILTER = 0x6f1;

    /** 是否显示筛选条 */
    protected boolean isNavHeadFilterEnabled() {
        return true;
    }

    protected boolean isFilterVisible() {
        return true;
    }
}
