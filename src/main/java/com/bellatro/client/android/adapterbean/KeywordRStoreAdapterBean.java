/*
 * Holds one search-history keyword for a list adapter; the word is kept as given, without
 * trimming.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 搜索历史的一个关键词 */
public class KeywordRStoreAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public String mWord = "";

    public KeywordRStoreAdapterBean(String word) {
        this.mWord = word;
    }
}
