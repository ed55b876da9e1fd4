/*
 * Holds one row of my store: a product read from JSON through ProductAdapterBean, a section title,
 * or a special given as a SpecialBean, each picked by its constructor and mViewType. For products,
 * the viewer's uid decides mIsMyProduct, and "waitingOpenIncomeIds" is copied into a list of ints.
 * parseProductList builds product rows for one section.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的店铺的一行: a product (view type 0), a section title (1) or a special (2 big, 3 small) */
public class MyStoreProductAdapterBean extends ProductAdapterBean {
    public boolean mIsMyProduct;
    public SpecialBean mSpecialBean;
    /**
     * Filled only for product rows; empty on title and special rows.
     */
    public ArrayList<Integer> mWaitingOpenIncomeIds = new ArrayList<Integer>();
    public String mTitle = "";

    /** A section title. */
    public MyStoreProductAdapterBean(String title) {
        // Other fields keep the defaults of ProductAdapterBean's no-argument constructor.
        this.mTitle = title;
        this.mViewType = 1;
    }

    /** A special (view type 2 big, 3 small). */
    public MyStoreProductAdapterBean(int viewType, SpecialBean specialBean) {
        this.mViewType = viewType;
        this.mSpecialBean = specialBean;
        if (specialBean != null) {
            // The special's id is copied into mId so the row carries an id; with a null special
            // mId keeps its default.
            this.mId = specialBean.mId;
        }
    }

    public MyStoreProductAdapterBean(Context context, long viewerUid, JSONObject json) {
        super(context, json);
        // The viewerUid > 0 check stops a 0 viewer from matching a product whose mUid is also 0;
        // viewer 5 and mUid 5 give true.
        mIsMyProduct = viewerUid > 0 && mUid == viewerUid;
        JSONArray ids = JSONUtils.getJSONArray(json, "waitingOpenIncomeIds", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < ids.length(); i++) {
            // optInt gives 0 for an entry that is not a number.
            mWaitingOpenIncomeIds.add(ids.optInt(i));
        }
    }

    /** The products of one section of my store; viewerUid is the current user. */
    public static ArrayList<MyStoreProductAdapterBean> parseProductList(Context context, long viewerUid, JSONArray array) {
        // Non-object entries are skipped and a null array gives an empty list.
        ArrayList<MyStoreProductAdapterBean> list = new ArrayList<MyStoreProductAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new MyStoreProductAdapterBean(context, viewerUid, item));
                }
            }
        }
        return list;
    }
}
