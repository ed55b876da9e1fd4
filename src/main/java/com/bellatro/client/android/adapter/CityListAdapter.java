/*
 * Shows a city list interleaved with letter header rows (mViewType 1). An unfiltered copy is kept
 * in allCities so that filter can rebuild mItems from it. filter with a keyword keeps only city
 * rows whose name contains it, dropping every header, while a null or empty keyword restores
 * everything. initSections records the first position of each header name in mItems and
 * getPositionForLetter reads that map, so initSections must run after mItems changes for the
 * positions to match.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.CityNamesAdapterBean;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表: mViewType 1 的项为字母标题, 0 为城市. filter 按关键字只留下名字含它的城市.
 */
public class CityListAdapter extends AbstractBaseAdapter<CityNamesAdapterBean> {

    /** 全部城市 (过滤前) */
    private final ArrayList<CityNamesAdapterBean> allCities = new ArrayList<CityNamesAdapterBean>();
    /**
     * Header name to its index in mItems, filled only by initSections.
     */
    private final HashMap<String, Integer> sections = new HashMap<String, Integer>();

    public CityListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public void setData(List<? extends CityNamesAdapterBean> cities) {
        // The copy is taken before super.setData so allCities holds the full list that later
        // filter calls start from.
        allCities.clear();
        if (cities != null) allCities.addAll(cities);
        super.setData(cities);
    }

    /** 关键字为空时显示全部, 否则只显示名字含关键字的城市. */
    public void filter(String keyword) {
        mItems.clear();
        if (keyword == null || keyword.length() == 0) {
            mItems.addAll(allCities);
        } else {
            for (CityNamesAdapterBean city : allCities) {
                // Only city rows are kept, so a filtered list has no headers; contains is a
                // case-sensitive substring test.
                if (city.mViewType == 0 && city.mName.contains(keyword)) {
                    mItems.add(city);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** 记下每个字母标题的位置. */
    public void initSections() {
        sections.clear();
        for (int i = 0; i < mItems.size(); i++) {
            CityNamesAdapterBean city = mItems.get(i);
            // A repeated header name keeps the index of its first occurrence.
            if (city.mViewType == 1 && !sections.containsKey(city.mName)) {
                sections.put(city.mName, i);
            }
        }
    }

    /** 字母标题的位置, 没有为 -1. */
    public int getPositionForLetter(String letter) {
        Integer position = sections.get(letter);
        // Gives -1 when no header was recorded, including before initSections has run.
        return position != null ? position : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).mViewType == 1 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityNamesAdapterBean city = getItem(position);
        if (convertView == null) {
            // The layout follows the item's type; a recycled view already matches because
            // getItemViewType uses the same test.
            convertView = mInflater.inflate(city.mViewType == 1 ? R.layout.item_letter_section : R.layout.item_city, parent, false);
        }
        ((TextView) convertView.findViewById(city.mViewType == 1 ? R.id.section_letter : R.id.city_name)).setText(city.mName);
        return convertView;
    }
}
