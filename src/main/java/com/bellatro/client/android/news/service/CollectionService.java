/*
 * Stores favourite articles as one JSON array string in SharedPreferences, through a single
 * application-scoped instance. Every operation reparses the whole array through queryAll, and add
 * and delete then rewrite the whole array. All of this happens under the instance lock, so
 * concurrent read-modify-write calls do not lose each other's changes.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的资讯收藏，按收藏先后保存在 SharedPreferences 里，以 contentId 区分
 */
public class CollectionService {

    private static final String PREFS = "news_collections";
    private static final String KEY = "list";

    private static CollectionService instance;

    private final SharedPreferences prefs;

    private CollectionService(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CollectionService getServiceInstance(Context context) {
        if (instance == null) {
            // The singleton keeps the application context, so it never holds an Activity passed in
            // by the first caller.
            instance = new CollectionService(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** 收藏；已收藏的同一条先去掉再加到最后 */
    public synchronized void addFav(CollectionBean bean) {
        List<CollectionBean> all = queryAll();
        // The loop iterates backwards so that removing an element does not shift the next
        // unchecked one. Every existing copy with the same contentId is removed and then the bean
        // is appended, so saving an article again moves it to the end.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).mContentId == bean.mContentId) {
                all.remove(i);
            }
        }
        all.add(bean);
        store(all);
    }

    public synchronized void delFav(int contentId) {
        List<CollectionBean> all = queryAll();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).mContentId == contentId) {
                all.remove(i);
            }
        }
        // The list is rewritten even when nothing matched.
        store(all);
    }

    public synchronized CollectionBean queryOne(int contentId) {
        for (CollectionBean bean : queryAll()) {
            if (bean.mContentId == contentId) {
                return bean;
            }
        }
        return null;
    }

    /** 全部收藏，按收藏先后 */
    public synchronized List<CollectionBean> queryAll() {
        List<CollectionBean> list = new ArrayList<CollectionBean>();
        try {
            // An absent key parses as an empty array. A corrupt string also yields an empty list,
            // and the next store replaces it.
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    list.add(CollectionBean.fromJson(o));
                }
            }
        } catch (Exception e) {
            // 损坏时当作没有收藏
        }
        return list;
    }

    private void store(List<CollectionBean> all) {
        JSONArray array = new JSONArray();
        try {
            for (CollectionBean bean : all) {
                array.put(bean.toJson());
            }
        } catch (Exception e) {
            // 只含数字与字符串
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // queryAll already sees this list.
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
