/*
 * Holds one simple list row: an icon resource id, a title and a subtitle, filled in by the caller
 * after construction.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 简单列表的一行: icon, title and sub title */
public class ListItemBean implements AbstractBaseAdapter.AdapterBean {
    /**
     * 0 until the caller sets a resource id.
     */
    public int iconResId;
    public String title = "";
    public String subTitle = "";

    public ListItemBean() {
    }
}
