/*
 * Flattens the nested province, city and district tree from the city_area raw resource into one
 * insertion-ordered map keyed by area id, and each entry remembers its parent id. A lookup by
 * parent scans that map in file order. The display helpers join names with spaces, either from
 * three given areas or by climbing parent links up from a leaf id. Loading and map reads are
 * synchronized on the class, and the map is filled once unless reload is true.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省/市/区三级地区表，来自 res/raw/city_area.json
 */
public final class CityAreaConstant {

    /** 一个地区 */
    public static class CityArea {
        public int areaID;
        /** 上级地区 id，省为 0 */
        public int parentID;
        public String areaName;
        /** 简称，没有时为 null */
        public String shortName;

        public CityArea(int areaID, int parentID, String name, String shortName) {
            this.areaID = areaID;
            this.parentID = parentID;
            this.areaName = name;
            this.shortName = shortName;
        }

        @Override
        public String toString() {
            return areaName;
        }
    }

    /**
     * Keeps file order, so child lists come out in the order the JSON gives them. A repeated id
     * keeps the later entry's data but the earlier position.
     */
    private static final Map<Integer, CityArea> AREAS = new LinkedHashMap<>();
    private static boolean loaded;

    private CityAreaConstant() {
    }

    public static synchronized void initRawCityArea(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        // Cleared first so a reload does not mix old entries with new ones.
        AREAS.clear();
        add(RawConfig.readArray(context, R.raw.city_area), 0);
        loaded = true;
    }

    private static void add(JSONArray items, int parentID) {
        // Depth-first: each area is stored before its children, and the children get its id as
        // parentID. Top-level items get parent 0. A null children array ends the recursion.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            int id = item.optInt("id");
            // shortName stays null when the key is absent.
            AREAS.put(id, new CityArea(id, parentID, item.optString("name"), item.optString("shortName", null)));
            add(item.optJSONArray("children"), id);
        }
    }

    public static synchronized CityArea getCityArea(int areaID) {
        return AREAS.get(areaID);
    }

    /** 省级地区 */
    public static ArrayList<CityArea> getFirstCityAreas() {
        return getCityAreas(0);
    }

    /** 下级地区 */
    public static synchronized ArrayList<CityArea> getCityAreas(int parentID) {
        ArrayList<CityArea> result = new ArrayList<>();
        // Linear scan over every area on each call.
        for (CityArea area : AREAS.values()) {
            if (area.parentID == parentID)
                result.add(area);
        }
        return result;
    }

    /** 地区名称列表 */
    public static ArrayList<String> getCityAreaNames(List<CityArea> areas) {
        ArrayList<String> names = new ArrayList<>();
        if (areas != null) {
            for (CityArea area : areas) {
                names.add(area.areaName);
            }
        }
        return names;
    }

    /** "省 市 区" 显示文字，以空格分隔，缺的级别略过 */
    public static String getShowProvinceCityAreaText(CityArea province, CityArea city, CityArea district) {
        StringBuilder builder = new StringBuilder();
        // Null areas and areas with null names are skipped without leaving extra spaces. For
        // example, (A, null, C) gives "A C".
        for (CityArea area : new CityArea[] { province, city, district }) {
            if (area == null || area.areaName == null)
                continue;
            if (builder.length() > 0)
                builder.append(' ');
            builder.append(area.areaName);
        }
        return builder.toString();
    }

    /** 由最下级地区 id 得到 "省 市 区" 显示文字；未知 id 为空串 */
    public static synchronized String getShowProvinceCityAreaNameInfo(int areaID) {
        ArrayList<CityArea> chain = new ArrayList<>();
        CityArea area = AREAS.get(areaID);
        while (area != null) {
            // Inserting at index 0 while walking upward puts the province first, giving "province
            // city district".
            chain.add(0, area);
            // The walk stops at parent 0 or at a parent id missing from the map, so a broken link
            // only shortens the text.
            area = area.parentID == 0 ? null : AREAS.get(area.parentID);
        }
        StringBuilder builder = new StringBuilder();
        for (CityArea item : chain) {
            if (builder.length() > 0)
                builder.append(' ');
            builder.append(item.areaName);
        }
        return builder.toString();
    }
}
