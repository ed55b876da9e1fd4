/*
 * Builds quote rows for a purchase from server JSON. All three static factories go through
 * createList, which makes one bean per object entry in the array. createList stamps every bean
 * with the view type the caller passes, so one parsed list is tied to a chosen row layout. Beans
 * are serializable, so a whole quote with its picture list can be stored or passed as one object.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 一条报价 */
public class BidAdapterBean implements Serializable, AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = 1L;

    public int mViewType;
    public int mId;
    public int mPurchaseId;
    public int mProductId;
    public long mUID;
    public String mUName = "";
    /**
     * A double, so the price keeps fractions, for example 12.5.
     */
    public double mBidPrice;
    /**
     * Starts empty and is filled by the constructor, with picture addresses kept in array order.
     */
    public ArrayList<String> mPicList = new ArrayList<String>();
    public boolean mEvaluateBid;
    public String mBrand = "";
    public String mCity = "";
    public String mCompany = "";
    public String mContactTel = "";
    public String mDescription = "";
    public String mPic = "";
    public String mProductArea = "";
    public String mProductIUCode = "";
    public String mProductName = "";
    public int mReviewStatus;
    public int mSupportType;
    public String mUnit = "";

    public BidAdapterBean(Context context, JSONObject json, int viewType) {
        mId = JSONUtils.getInt(json, "id", 0);
        mPurchaseId = JSONUtils.getInt(json, "purchaseId", 0);
        mProductId = JSONUtils.getInt(json, "productId", 0);
        mUID = JSONUtils.getLong(json, "uid", 0);
        mUName = JSONUtils.getString(json, "chineseName", "").trim();
        mBidPrice = JSONUtils.getDouble(json, "bidPrice", 0);
        JSONArray mPicListArray = JSONUtils.getJSONArray(json, "picList", JSONUtils.EMPTY_JSONARRAY);
        // optString yields text for each element, with numbers in their string form, so every
        // index adds one entry.
        for (int i = 0; i < mPicListArray.length(); i++) {
            mPicList.add(mPicListArray.optString(i));
        }
        mBrand = JSONUtils.getString(json, "brand", "").trim();
        mCity = JSONUtils.getString(json, "city", "").trim();
        mCompany = JSONUtils.getString(json, "company", "").trim();
        mContactTel = JSONUtils.getString(json, "contactTel", "").trim();
        mDescription = JSONUtils.getString(json, "description", "").trim();
        mPic = JSONUtils.getString(json, "pic", "").trim();
        mProductArea = JSONUtils.getString(json, "productArea", "").trim();
        mProductIUCode = JSONUtils.getString(json, "productIUCode", "").trim();
        mProductName = JSONUtils.getString(json, "productName", "").trim();
        mReviewStatus = JSONUtils.getInt(json, "reviewStatus", 0);
        mSupportType = JSONUtils.getInt(json, "supportType", 0);
        mUnit = JSONUtils.getString(json, "unit", "").trim();
        // Set last, from the argument rather than from JSON, so the caller decides which layout
        // the row uses.
        mViewType = viewType;
    }

    public static ArrayList<BidAdapterBean> createList(Context context, JSONArray array, int viewType) {
        ArrayList<BidAdapterBean> list = new ArrayList<BidAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new BidAdapterBean(context, item, viewType));
                }
            }
        }
        return list;
    }

    /**
     * Gives exactly the result of createList.
     */
    public static ArrayList<BidAdapterBean> fromJSONArray(Context context, JSONArray array, int viewType) {
        return createList(context, array, viewType);
    }

    /**
     * Also delegates to createList, so all three factories share the same null handling and
     * skipping.
     */
    public static ArrayList<BidAdapterBean> parseList(Context context, JSONArray array, int viewType) {
        return createList(context, array, viewType);
    }
}
