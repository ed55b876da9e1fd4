/*
 * Keeps a static map from industry ID to a count. removeIndustry deletes one ID's entry under the
 * class lock; an ID that is not in the map leaves it unchanged.
 */
package com.bellatro.client.android.news.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 各行业近五日资讯数量的内存缓存（按行业 ID）；行业的资讯页关闭时移除该行业，下次重新统计
 */
public final class NewsFiveDaysNumberService {

    private static final Map<Integer, Integer> NUMBERS = new HashMap<Integer, Integer>();

    private NewsFiveDaysNumberService() {
    }

    /** 从五日资讯数量中移除该行业 */
    public static synchronized void removeIndustry(int industryId) {
        NUMBERS.remove(industryId);
    }
}
