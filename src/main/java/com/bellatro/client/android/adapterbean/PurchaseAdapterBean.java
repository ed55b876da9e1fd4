/*
 * Builds the rows of the purchase (demand) lists from server JSON. The constructor copies each
 * field under its server key, reads the picture URLs of "picList" into mPicList and stores the
 * view type it is given. fromJSONArray does the array walk. fromJsonArray, both parseList
 * overloads, parsePurchases and parse either return its result or repeat its loop, and the
 * JSONObject overload first takes the array under "list". getBudgetText derives the displayed
 * budget from the price ceiling and the purchase count.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.SearchListResultBackStatisticsBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 采购(求购)列表的一行 */
public class PurchaseAdapterBean implements Serializable, AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = 1L;

    public int mViewType;
    public int mId;
    public long mUid;
    public String mProductName = "";
    /**
     * A double, so fractional quantities such as 2.5 are kept; getBudgetText multiplies it by
     * mPriceCeiling.
     */
    public double mPurchaseCount;
    public String mUnit = "";
    public double mPriceCeiling;
    public String mPic = "";
    public ArrayList<String> mPicList = new ArrayList<String>();
    /**
     * The constructor leaves this list empty.
     */
    public ArrayList<PublishPurchaseImageAdapterBean> mPicBeans = new ArrayList<PublishPurchaseImageAdapterBean>();
    /**
     * Not read from the JSON, so it is false on every row built here.
     */
    public boolean mEvaluatePurchase;
    public int mBidSum;
    public int mBidCount;
    public int mVSupplierCount;
    public long mCreateTime;
    public long mSoldOutTime;
    public long mOfflineTime;
    /**
     * Transient, so this statistics object is not part of the serialized row and is null in a
     * deserialized copy; the constructor does not set it.
     */
    public transient SearchListResultBackStatisticsBean mSearchListResultBackStatisticsBean;
    public int mBidId;
    public String mBrand = "";
    public String mCategory = "";
    public String mCity = "";
    public String mContact = "";
    public String mCraft = "";
    public String mDescription = "";
    public String mIngredient = "";
    public int mNeedPostFee;
    public String mProvince = "";
    public int mPurchaseId;
    public int mPurchaseState;
    public int mPurchaseType;
    public int mReviewStatus;
    public int mSample;
    public String mSpecsParameter = "";
    public String mTel = "";

    public PurchaseAdapterBean(JSONObject json, int viewType) {
        mId = JSONUtils.getInt(json, "id", 0);
        mUid = JSONUtils.getLong(json, "uid", 0);
        mProductName = JSONUtils.getString(json, "productName", "").trim();
        mPurchaseCount = JSONUtils.getDouble(json, "purchaseCount", 0);
        mUnit = JSONUtils.getString(json, "unit", "").trim();
        mPriceCeiling = JSONUtils.getDouble(json, "priceCeiling", 0);
        mPic = JSONUtils.getString(json, "pic", "").trim();
        // The server key is "picList" here, where product rows read "urls"; with the empty default
        // for a missing array, no entries are added.
        JSONArray mPicListArray = JSONUtils.getJSONArray(json, "picList", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < mPicListArray.length(); i++) {
            mPicList.add(mPicListArray.optString(i));
        }
        mBidSum = JSONUtils.getInt(json, "bidSum", 0);
        mBidCount = JSONUtils.getInt(json, "bidCount", 0);
        mVSupplierCount = JSONUtils.getInt(json, "vSupplierCount", 0);
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
        mSoldOutTime = JSONUtils.getLong(json, "soldOutTime", 0);
        mOfflineTime = JSONUtils.getLong(json, "offlineTime", 0);
        mBidId = JSONUtils.getInt(json, "bidId", 0);
        mBrand = JSONUtils.getString(json, "brand", "").trim();
        mCategory = JSONUtils.getString(json, "category", "").trim();
        mCity = JSONUtils.getString(json, "city", "").trim();
        mContact = JSONUtils.getString(json, "contact", "").trim();
        mCraft = JSONUtils.getString(json, "craft", "").trim();
        mDescription = JSONUtils.getString(json, "description", "").trim();
        mIngredient = JSONUtils.getString(json, "ingredient", "").trim();
        mNeedPostFee = JSONUtils.getInt(json, "needPostFee", 0);
        mProvince = JSONUtils.getString(json, "province", "").trim();
        mPurchaseId = JSONUtils.getInt(json, "purchaseId", 0);
        mPurchaseState = JSONUtils.getInt(json, "purchaseState", 0);
        mPurchaseType = JSONUtils.getInt(json, "purchaseType", 0);
        mReviewStatus = JSONUtils.getInt(json, "reviewStatus", 0);
        mSample = JSONUtils.getInt(json, "sample", 0);
        mSpecsParameter = JSONUtils.getString(json, "specsParameter", "").trim();
        mTel = JSONUtils.getString(json, "tel", "").trim();
        // The view type comes from the caller, not from the JSON.
        mViewType = viewType;
    }

    public static ArrayList<PurchaseAdapterBean> fromJSONArray(JSONArray array, int viewType) {
        // Always a new list; a null array gives an empty list, and items that are not JSON objects
        // are skipped.
        ArrayList<PurchaseAdapterBean> list = new ArrayList<PurchaseAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new PurchaseAdapterBean(item, viewType));
                }
            }
        }
        return list;
    }

    /**
     * Returns fromJSONArray's result; parsePurchases and parse below do the same.
     */
    public static ArrayList<PurchaseAdapterBean> fromJsonArray(JSONArray array, int viewType) {
        return fromJSONArray(array, viewType);
    }

    /**
     * Delegates to fromJSONArray; as the method declares JSONException, callers have to catch or
     * declare it.
     */
    public static ArrayList<PurchaseAdapterBean> parseList(JSONArray array, int viewType) throws JSONException {
        return fromJSONArray(array, viewType);
    }

    public static ArrayList<PurchaseAdapterBean> parsePurchases(JSONArray array, int viewType) {
        return fromJSONArray(array, viewType);
    }

    public static ArrayList<PurchaseAdapterBean> parse(JSONArray array, int viewType) {
        return fromJSONArray(array, viewType);
    }

    public static ArrayList<PurchaseAdapterBean> parseList(JSONObject result, int viewType) {
        // Reads the rows from the "list" array of a result object; the loop then matches
        // fromJSONArray's.
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        ArrayList<PurchaseAdapterBean> list = new ArrayList<PurchaseAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new PurchaseAdapterBean(item, viewType));
                }
            }
        }
        return list;
    }

    /** 预算: the purchase's value at the price ceiling ("" when either is unknown). */
    public String getBudgetText() {
        // No budget text when either factor is zero or negative, so a row without a ceiling or a
        // count shows nothing.
        if (mPriceCeiling <= 0 || mPurchaseCount <= 0) {
            return "";
        }
        // Example: mPriceCeiling 12.5 and mPurchaseCount 100 give 1250.0, which
        // NumberUtils.toThousandSymbolString formats before 元 is appended.
        return NumberUtils.toThousandSymbolString(mPriceCeiling * mPurchaseCount) + "元";
    }
}
