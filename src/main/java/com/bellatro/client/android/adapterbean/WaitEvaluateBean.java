/*
 * Turns one server JSON object into a flat bean of public fields for an adapter row of an item
 * awaiting evaluation, and parseList turns the "list" array of a reply into such beans. The
 * constructor reads each key with a fallback of 0 or "" and trims every string. parseList keeps
 * the array's order and skips entries that are not JSON objects.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 待评价的采购或报价 (mType 0 purchase, 1 bid) */
public class WaitEvaluateBean implements Serializable, AbstractBaseAdapter.AdapterBean {
    /**
     * Explicit serial version, so Java serialization does not derive one from the class shape when
     * fields change.
     */
    private static final long serialVersionUID = 1L;

    public int mType;
    public int mId;
    public int mPurchaseId;
    public int mBidId;
    public double mBidPrice;
    public double mPurchaseCount;
    public long mCreateTime;
    /**
     * String fields start as "" and are filled with trimmed values, so a fully constructed bean
     * holds no null strings.
     */
    public String mCity = "";
    public String mCompany = "";
    public String mContactTel = "";
    public String mDescription = "";
    public String mPic = "";
    public String mProductName = "";
    public int mSupportType;
    public String mUName = "";
    public String mUnit = "";

    public WaitEvaluateBean(Context context, JSONObject json) {
        mType = JSONUtils.getInt(json, "type", 0);
        mId = JSONUtils.getInt(json, "id", 0);
        mPurchaseId = JSONUtils.getInt(json, "purchaseId", 0);
        mBidId = JSONUtils.getInt(json, "bidId", 0);
        mBidPrice = JSONUtils.getDouble(json, "bidPrice", 0);
        mPurchaseCount = JSONUtils.getDouble(json, "purchaseCount", 0);
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
        mCity = JSONUtils.getString(json, "city", "").trim();
        mCompany = JSONUtils.getString(json, "company", "").trim();
        mContactTel = JSONUtils.getString(json, "contactTel", "").trim();
        mDescription = JSONUtils.getString(json, "description", "").trim();
        mPic = JSONUtils.getString(json, "pic", "").trim();
        mProductName = JSONUtils.getString(json, "productName", "").trim();
        mSupportType = JSONUtils.getInt(json, "supportType", 0);
        mUName = JSONUtils.getString(json, "uName", "").trim();
        mUnit = JSONUtils.getString(json, "unit", "").trim();
    }

    public static ArrayList<WaitEvaluateBean> parseList(Context context, JSONObject result) {
        // A reply without "list" falls back to the empty array and yields an empty list; the null
        // check below also covers a null return.
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        ArrayList<WaitEvaluateBean> list = new ArrayList<WaitEvaluateBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for entries that are not objects, so ["x", {...}]
                // yields one bean, not two.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new WaitEvaluateBean(context, item));
                }
            }
        }
        return list;
    }
}
