/*
 * Keeps one running int counter for each entry type and industry in SharedPreferences, through one
 * application-scoped instance.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地累计各行业（按入口分开）的点击次数
 */
public class IndustryClickService {

    private static IndustryClickService instance;

    private final SharedPreferences prefs;

    private IndustryClickService(Context context) {
        prefs = context.getSharedPreferences("news_industry_clicks", Context.MODE_PRIVATE);
    }

    public static synchronized IndustryClickService getServiceInstance(Context context) {
        if (instance == null) {
            instance = new IndustryClickService(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void addCount(IndustryClickCountBean bean) {
        // Type 2, industry 15 and count 3 turn key "2-15" from 4 into 7. Because the method is
        // synchronized, the read and the write of a key happen together.
        String key = bean.mType + "-" + bean.mIndustryId;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + bean.mCount).apply();
    }

}
