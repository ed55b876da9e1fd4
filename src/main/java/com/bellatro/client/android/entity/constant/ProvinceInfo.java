/*
 * Builds the province choice list for targeting customers: a fixed entry with id 0 comes first,
 * then each first-level area from CityAreaConstant, in the order that class returns them.
 */
package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;

/**
 * 省份（用于按省份选择目标客户），第一项为 "全部"
 */
public class ProvinceInfo {

    public final int id;
    public final String name;

    public ProvinceInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** "全部" 加上地区表中的各省 */
    public static ArrayList<ProvinceInfo> provinceInfoArrayList() {
        ArrayList<ProvinceInfo> result = new ArrayList<>();
        result.add(new ProvinceInfo(0, "全部"));
        for (CityAreaConstant.CityArea area : CityAreaConstant.getFirstCityAreas()) {
            result.add(new ProvinceInfo(area.areaID, area.areaName));
        }
        return result;
    }
}
