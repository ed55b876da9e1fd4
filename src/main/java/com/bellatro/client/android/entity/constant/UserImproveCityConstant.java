/*
 * Supplies the two columns of the location picker from CityAreaConstant and loads the area table
 * first if it has not been loaded. The first column puts ALL_COUNTRY in front of the province
 * names. The second column lists the cities of the chosen province.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import java.util.ArrayList;

/**
 * 完善资料时选择所在地：一级为 "全国" 与各省，二级为省下的城市
 */
public final class UserImproveCityConstant {

    public static final String ALL_COUNTRY = "全国";

    private UserImproveCityConstant() {
    }

    public static ArrayList<String> getFirstCities(Context context) {
        CityAreaConstant.initRawCityArea(context, false);
        ArrayList<String> names = new ArrayList<>();
        names.add(ALL_COUNTRY);
        names.addAll(CityAreaConstant.getCityAreaNames(CityAreaConstant.getFirstCityAreas()));
        return names;
    }

    /** 省下的城市；"全国" 或未知省份时只有该名称本身 */
    public static ArrayList<String> getSecondCities(Context context, String province) {
        CityAreaConstant.initRawCityArea(context, false);
        // Provinces are matched by exact name. For ALL_COUNTRY or an unknown name the loop finds
        // nothing, and the fallback below returns a one-item list holding that name, or an empty
        // list when the name is null.
        for (CityAreaConstant.CityArea area : CityAreaConstant.getFirstCityAreas()) {
            if (area.areaName.equals(province))
                return CityAreaConstant.getCityAreaNames(CityAreaConstant.getCityAreas(area.areaID));
        }
        ArrayList<String> names = new ArrayList<>();
        if (province != null)
            names.add(province);
        return names;
    }
}
