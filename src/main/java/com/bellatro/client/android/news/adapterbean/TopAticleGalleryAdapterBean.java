/*
 * Builds headline beans from server JSON, one bean for each object in an array.
 */
package com.bellatro.client.android.news.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 头条轮播的一篇文章: its id, site, title and picture */
public class TopAticleGalleryAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mSiteId;
    public String mTitle = "";
    public String mPic = "";

    /**
     * Missing keys give id 0, site id 0 and empty strings, and the title and picture URL are
     * trimmed. The site id is read from the key "websitId" as spelled.
     */
    public TopAticleGalleryAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mSiteId = JSONUtils.getInt(json, "websitId", 0);
        mTitle = JSONUtils.getString(json, "articleName", "").trim();
        mPic = JSONUtils.getString(json, "pic", "").trim();
    }

    public static ArrayList<TopAticleGalleryAdapterBean> convert(JSONArray array) {
        // A null array gives an empty list, and entries that are not JSON objects are skipped, so
        // [{"id":3}, 5] yields one bean with id 3.
        ArrayList<TopAticleGalleryAdapterBean> list = new ArrayList<TopAticleGalleryAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new TopAticleGalleryAdapterBean(item));
                }
            }
        }
        return list;
    }
}
