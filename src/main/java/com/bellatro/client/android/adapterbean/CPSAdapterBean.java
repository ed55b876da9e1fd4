package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 推广赚钱(CPS)的产品 */
public class CPSAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mProductId;
    public String mProductName = "";
    public String mPic = "";
    public double mPrice;
    public double mCommission;

    public CPSAdapterBean(Context context, JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mProductId = JSONUtils.getInt(json, "productId", 0);
        mProductName = JSONUtils.getString(json, "productName", "").trim();
        mPic = JSONUtils.getString(json, "pic", "").trim();
        mPrice = JSONUtils.getDouble(json, "price", 0);
        mCommission = JSONUtils.getDouble(json, "commission", 0);
    }

    public static ArrayList<CPSAdapterBean> parseList(Context context, JSONArray array, boolean flag) {
        ArrayList<CPSAdapterBean> list = new ArrayList<CPSAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CPSAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
