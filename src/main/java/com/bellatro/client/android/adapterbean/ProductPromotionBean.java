/*
 * Turns the server's product promotion records into list rows. The constructor copies the record
 * id, product id and name, amount, count and time, and fromJsonArray builds one row per JSON
 * object of an array.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 产品推广记录 */
public class ProductPromotionBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mProductId;
    public String mProductName = "";
    public double mAmount;
    public int mCount;
    public long mCreateTime;

    public ProductPromotionBean(Context context, JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mProductId = JSONUtils.getInt(json, "productId", 0);
        mProductName = JSONUtils.getString(json, "productName", "").trim();
        // Amount is read as a double and count as an int, each with 0 as the default passed.
        mAmount = JSONUtils.getDouble(json, "amount", 0);
        mCount = JSONUtils.getInt(json, "count", 0);
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
    }

    public static ArrayList<ProductPromotionBean> fromJsonArray(Context context, JSONArray array) {
        // Returns an empty list for a null array and skips entries that are not objects.
        ArrayList<ProductPromotionBean> list = new ArrayList<ProductPromotionBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new ProductPromotionBean(context, item));
                }
            }
        }
        return list;
    }
}
