/*
 * Builds the rows of the product lists from server JSON. The JSON constructor copies each product
 * field under its server key into a public field and reads the picture URL array "urls" into
 * mPicList. The four-argument constructor does the same and adds the view type the adapter draws
 * the row with. parseList turns a JSON array into rows, and createList, parseProducts and
 * fromJsonArray return exactly what it returns. removeDuplicates trims a new page in place against
 * the rows already loaded.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.SearchListResultBackStatisticsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** 产品列表的一行 (also ads and other rows of the product lists: mOpType > 0 or -987 is an ad / link row opening mHref) */
public class ProductAdapterBean implements AbstractBaseAdapter.AdapterBean {
    /**
     * Set only by the four-argument constructor; rows made by the other constructors keep 0.
     */
    public int mViewType;
    public int mId;
    public long mUid;
    public String mName = "";
    public double mPrice;
    public double mBidPrice;
    public String mSupportUnit = "";
    public String mPicUrl = "";
    public ArrayList<String> mPicList = new ArrayList<String>();
    public boolean mIsFavorited;
    public int mFavoriteCount;
    public boolean mIsSelected;
    public long mCreateTime;
    public SearchListResultBackStatisticsBean mSearchListResultBackStatisticsBean;
    public int mBestCode;
    public String mBrand = "";
    public String mClearImageDesc = "";
    public String mHref = "";
    public int mInsertPosition;
    public int mIsDelete;
    public int mOpType;
    public String mPersonIUCode = "";
    public String mProductArea = "";
    public String mProductIUCode = "";
    public int mPromoteNo;
    public int mReviewStatus;
    public String mSalesArea = "";
    public int mStore;
    public String mTag = "";

    /**
     * Leaves every field at its initializer: text "", mPicList empty, numbers 0 and flags false.
     */
    public ProductAdapterBean() {
    }

    public ProductAdapterBean(Context context, JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mUid = JSONUtils.getLong(json, "uid", 0);
        mName = JSONUtils.getString(json, "name", "").trim();
        mPrice = JSONUtils.getDouble(json, "price", 0);
        mBidPrice = JSONUtils.getDouble(json, "bidPrice", 0);
        mSupportUnit = JSONUtils.getString(json, "supportUnit", "").trim();
        mPicUrl = JSONUtils.getString(json, "pic", "").trim();
        // The default passed for a missing "urls" is the shared empty array, so the loop then adds
        // nothing; optString turns each element into text.
        JSONArray mPicListArray = JSONUtils.getJSONArray(json, "urls", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < mPicListArray.length(); i++) {
            mPicList.add(mPicListArray.optString(i));
        }
        mIsFavorited = JSONUtils.getBoolean(json, "isFavorited", false);
        mFavoriteCount = JSONUtils.getInt(json, "favoriteCount", 0);
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
        mBestCode = JSONUtils.getInt(json, "bestCode", 0);
        mBrand = JSONUtils.getString(json, "brand", "").trim();
        mClearImageDesc = JSONUtils.getString(json, "clearImageDesc", "").trim();
        mHref = JSONUtils.getString(json, "href", "").trim();
        mInsertPosition = JSONUtils.getInt(json, "insertPosition", 0);
        mIsDelete = JSONUtils.getInt(json, "isDelete", 0);
        mOpType = JSONUtils.getInt(json, "opType", 0);
        mPersonIUCode = JSONUtils.getString(json, "personIUCode", "").trim();
        mProductArea = JSONUtils.getString(json, "productArea", "").trim();
        mProductIUCode = JSONUtils.getString(json, "productIUCode", "").trim();
        mPromoteNo = JSONUtils.getInt(json, "promoteNo", 0);
        mReviewStatus = JSONUtils.getInt(json, "reviewStatus", 0);
        mSalesArea = JSONUtils.getString(json, "salesArea", "").trim();
        mStore = JSONUtils.getInt(json, "store", 0);
        mTag = JSONUtils.getString(json, "tag", "").trim();
    }

    /** viewerUid: the user the list is shown to (-1 / 0 if none). */
    public ProductAdapterBean(Context context, long viewerUid, JSONObject json, int viewType) {
        // Runs the JSON constructor first, so every field it reads is set before the view type is
        // stored.
        this(context, json);
        mViewType = viewType;
    }

    public static ArrayList<ProductAdapterBean> parseList(Context context, long viewerUid, JSONArray array, int viewType) {
        // Always returns a new list, empty for a null array; array items that are not JSON objects
        // are skipped, and every row gets the same viewType.
        ArrayList<ProductAdapterBean> list = new ArrayList<ProductAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new ProductAdapterBean(context, viewerUid, item, viewType));
                }
            }
        }
        return list;
    }

    /**
     * Returns parseList's result unchanged, as do parseProducts and fromJsonArray below.
     */
    public static ArrayList<ProductAdapterBean> createList(Context context, long viewerUid, JSONArray array, int viewType) {
        return parseList(context, viewerUid, array, viewType);
    }

    public static ArrayList<ProductAdapterBean> parseProducts(Context context, long viewerUid, JSONArray array, int viewType) {
        return parseList(context, viewerUid, array, viewType);
    }

    public static ArrayList<ProductAdapterBean> fromJsonArray(Context context, long viewerUid, JSONArray array, int viewType) {
        return parseList(context, viewerUid, array, viewType);
    }

    /** Drops from products those already in existing (same id) or repeated in products. */
    @SuppressWarnings("rawtypes")
    public static void removeDuplicates(List existing, ArrayList<ProductAdapterBean> products) {
        // ids first holds the positive ids of the product rows already in existing; other objects
        // in that raw list and rows with id 0 or less are ignored.
        Set<Integer> ids = new HashSet<Integer>();
        if (existing != null) {
            for (Object o : existing) {
                if (o instanceof ProductAdapterBean && ((ProductAdapterBean) o).mId > 0) {
                    ids.add(((ProductAdapterBean) o).mId);
                }
            }
        }
        // Removal goes through the iterator so the list can shrink while it is walked; products
        // itself must not be null.
        for (Iterator<ProductAdapterBean> it = products.iterator(); it.hasNext();) {
            ProductAdapterBean bean = it.next();
            // Set.add returns false for an id already present, so a product is removed when its id
            // is in existing or on an earlier kept product, while products with id 0 or less
            // always stay. Example: existing ids {4} and products with ids 4, 6, 6, 0, 0 leave 6,
            // 0, 0.
            if (bean.mId > 0 && !ids.add(bean.mId)) {
                it.remove();
            }
        }
    }
}
