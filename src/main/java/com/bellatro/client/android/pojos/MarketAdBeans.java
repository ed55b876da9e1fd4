/*
 * An ArrayList of ads. The array constructor skips entries that are not objects and treats a null
 * array as empty. The result-object constructor reads "AD", falls back to "list", and then to an
 * empty array. The filtering constructor builds the full list first and then removes ads with an
 * empty imgHref. first gives the first ad or null.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告列表. Built from an array of ads, or from a Result object holding them under "AD"
 * (or "list").
 */
public class MarketAdBeans extends ArrayList<MarketAdBeans.MarketAdBean> {
    private static final long serialVersionUID = 1L;

    public MarketAdBeans(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    add(new MarketAdBean(item));
                }
            }
        }
    }

    public MarketAdBeans(JSONObject result) {
        // The "list" lookup is the default value of the "AD" lookup, so "AD" is used whenever it
        // is present.
        this(JSONUtils.getJSONArray(result, "AD",
                JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY)));
    }

    /** With onlyWithPicture, ads without a picture (or video) address are left out. */
    public MarketAdBeans(JSONObject result, boolean onlyWithPicture) {
        this(result);
        if (onlyWithPicture) {
            // The loop runs backwards so that removing index i does not shift entries not yet
            // checked. Example: with sizes 3 and empty addresses at 0 and 2, index 2 is removed,
            // then 1 is kept, then 0 is removed.
            for (int i = size() - 1; i >= 0; i--) {
                if (get(i).imgHref.length() == 0) {
                    remove(i);
                }
            }
        }
    }

    /** The first ad, or null. */
    public MarketAdBean first() {
        // Returns null instead of throwing on an empty list.
        return isEmpty() ? null : get(0);
    }

    /** 一条广告: picture (or video) with its link. */
    public static class MarketAdBean implements AbstractBaseAdapter.AdapterBean {
        public String id = "";
        /** 图片(或视频)地址 */
        public String imgHref = "";
        /** 点击后打开的地址 */
        public String url = "";
        public String description = "";
        /** 0 image, 1 gif, 2 video */
        public int mediaType;
        public int picWidth;
        public int picHeight;
        public double price;
        /** 几秒后可跳过 (0: 立即) */
        public int skipSeconds;
        /** 插入的位置, 从 1 开始 */
        public int framePosition;
        /** 本次已记录过展示 */
        public boolean isSaveAdShowLog;

        public MarketAdBean(JSONObject json) {
            id = JSONUtils.getString(json, "id", "").trim();
            imgHref = JSONUtils.getString(json, "imgHref", "").trim();
            url = JSONUtils.getString(json, "url", "").trim();
            description = JSONUtils.getString(json, "description", "").trim();
            mediaType = JSONUtils.getInt(json, "mediaType", 0);
            picWidth = JSONUtils.getInt(json, "picWidth", 0);
            picHeight = JSONUtils.getInt(json, "picHeight", 0);
            price = JSONUtils.getDouble(json, "price", 0);
            skipSeconds = JSONUtils.getInt(json, "skipSeconds", 0);
            // 0 when the key is absent, which is below the documented start at 1.
            framePosition = JSONUtils.getInt(json, "framePosition", 0);
        }

        public boolean isImage() {
            return mediaType == 0;
        }

        public boolean isGif() {
            return mediaType == 1;
        }

        public boolean isVideo() {
            return mediaType == 2;
        }
    }
}
