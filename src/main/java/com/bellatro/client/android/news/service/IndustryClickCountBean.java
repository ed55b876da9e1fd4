/*
 * A plain holder whose three values IndustryClickService.addCount combines into a counter key and
 * an amount to add.
 */
package com.bellatro.client.android.news.service;

/**
 * 一次行业点击计数：industryId 被点了 count 次，type 为入口（1 行业列表，2 行业网站页）
 */
public class IndustryClickCountBean {

    public int mIndustryId;
    public int mCount;
    public int mType;

    public IndustryClickCountBean(int industryId, int count, int type) {
        mIndustryId = industryId;
        mCount = count;
        mType = type;
    }
}
