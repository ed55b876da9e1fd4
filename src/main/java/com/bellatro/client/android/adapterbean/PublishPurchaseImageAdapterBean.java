/*
 * Holds one picture of a purchase being published. The only constructor stores the given text as
 * the local path and leaves the id 0 and the URL empty; the class is Serializable, as is
 * PurchaseAdapterBean, which holds a list of these in mPicBeans.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 发布采购时的一张图片: a local file (mPath) or one already on the server (mId, mUrl) */
public class PublishPurchaseImageAdapterBean implements Serializable, AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = 1L;

    public int mId;
    public String mPath = "";
    public String mUrl = "";

    public PublishPurchaseImageAdapterBean(Context context, String text) {
        mPath = text;
    }
}
