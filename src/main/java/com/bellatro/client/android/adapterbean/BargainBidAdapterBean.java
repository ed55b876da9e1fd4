/*
 * Turns a server array of bargain bids into adapter rows. parseList walks the array and hands each
 * object entry to the constructor. The constructor copies the bid, the buyer's contact and the
 * product owner's contact into public fields. No field is computed: text values are trimmed and
 * numbers default to 0.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 询价(议价)的一条报价: the buyer's request (price and count as whole-number texts) and the product's owner */
public class BargainBidAdapterBean implements AbstractBaseAdapter.AdapterBean {
    /**
     * Not set by the constructor or by parseList, so parsed bids carry view type 0 unless a caller
     * assigns it.
     */
    public int mViewType;
    public int mId;
    public int mProductId;
    public String mProductName = "";
    public String mProductDesc = "";
    public String mPrice = "";
    public String mPurchaseCount = "";
    public String mUnit = "";
    /**
     * The bidder's uid, kept apart from mProductOwner so that both parties of the bid are known.
     */
    public long mUid;
    public String mMobilePhone = "";
    public int mState;
    public long mProductOwner;
    public String mProductOwnerName = "";
    public String mProductOwnerMobilePhone = "";
    public long mCreateTime;

    public BargainBidAdapterBean(Context context, JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mProductId = JSONUtils.getInt(json, "productId", 0);
        mProductName = JSONUtils.getString(json, "productName", "").trim();
        mProductDesc = JSONUtils.getString(json, "productDesc", "").trim();
        // Price and count stay strings with "0" as their default, so a missing price shows as 0
        // without any number parsing here.
        mPrice = JSONUtils.getString(json, "price", "0").trim();
        mPurchaseCount = JSONUtils.getString(json, "purchaseCount", "0").trim();
        mUnit = JSONUtils.getString(json, "unit", "").trim();
        mUid = JSONUtils.getLong(json, "uid", 0);
        mMobilePhone = JSONUtils.getString(json, "mobilePhone", "").trim();
        mState = JSONUtils.getInt(json, "state", 0);
        mProductOwner = JSONUtils.getLong(json, "productOwner", 0);
        mProductOwnerName = JSONUtils.getString(json, "productOwnerName", "").trim();
        mProductOwnerMobilePhone = JSONUtils.getString(json, "productOwnerMobilePhone", "").trim();
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
    }

    /** The bids of a bargain list; user is the current user (kept for the list's rows). */
    public static ArrayList<BargainBidAdapterBean> parseList(Context context, JSONArray array, User user) {
        // A null array gives an empty list; entries that are not objects are skipped and the rest
        // keep the array's order.
        ArrayList<BargainBidAdapterBean> list = new ArrayList<BargainBidAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new BargainBidAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
