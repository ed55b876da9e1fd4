/*
 * A row of the city picker list, holding a name and a view type.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 城市列表的一行: a city name, or (view type 1) a letter header */
public class CityNamesAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
    public String mName = "";

    public CityNamesAdapterBean(String name) {
        // Leaves mViewType at 0, the city row.
        this.mName = name;
    }

    public CityNamesAdapterBean(String name, int viewType) {
        this.mName = name;
        this.mViewType = viewType;
    }
}
