/*
 * Holds the search state for supply-demand and product result lists. keyword and searchKeyword
 * carry the same trimmed text, optionCity and areaObjectId the same city, alongside the industry
 * filters. onCreate copies them from the launching intent, and searchKeyword sets a new term and
 * queues a refresh through postRefresh. prepareForLaunchData copies keyword into searchKeyword
 * before each request, so a keyword written directly by a container is still used.
 */
package com.bellatro.client.android.app;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;

/**
 * 供需与产品搜索结果的列表页：保存搜索词、行业与城市条件
 */
public abstract class AbstractSDRAndProductParentActivity extends AbstractListActivity {

    /** 行业条件（null 为全部） */
    public IndustryUniteCode industryUniteCode;
    /** 城市条件（空串为全部） */
    public String cityName = "";
    /** 搜索词 */
    public String keyword = "";
    /** 当前请求是否为刷新 */
    public boolean isRefresh;
    /** 搜索词（同 keyword） */
    public String searchKeyword = "";
    /** 地区条件（城市名；"全部" 表示不限） */
    public String areaObjectId = "";
    /** 产品搜索的行业条件 */
    public com.bellatro.client.android.entity.constant.IndustryUniteCodeNew productIndustry;
    /** 人脉搜索的行业条件 */
    public IndustryUniteCode userIndustry;
    /** 用户选的城市条件（空串为未选） */
    public String optionCity = "";

    /** 容器（综合搜索结果）传来的搜索词、城市与行业条件 */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Intent intent = getIntent();
        // Absent extras leave the empty defaults; the keyword is trimmed, but the city is not.
        if (intent.getStringExtra("extra_keyword") != null)
            keyword = searchKeyword = intent.getStringExtra("extra_keyword").trim();
        if (intent.getStringExtra("extra_optionCity") != null)
            optionCity = areaObjectId = intent.getStringExtra("extra_optionCity");
        // A parcelable of any other type is ignored, and the industry stays null, meaning all
        // industries.
        if (intent.getParcelableExtra("extra_optionIndustryUnionCode") instanceof IndustryUniteCode)
            industryUniteCode = (IndustryUniteCode) intent.getParcelableExtra("extra_optionIndustryUnionCode");
    }

    /** 容器改了 keyword 后请求：searchKeyword 跟着它 */
    @Override
    public void prepareForLaunchData(boolean refresh) {
        searchKeyword = keyword;
        super.prepareForLaunchData(refresh);
    }

    public String getKeyword() {
        return keyword;
    }

    /** 按新的搜索词重新加载 */
    public void searchKeyword(String newKeyword) {
        // Null becomes an empty keyword; postRefresh skips this refresh once if pageState.reload
        // was cleared.
        keyword = newKeyword == null ? "" : newKeyword.trim();
        searchKeyword = keyword;
        postRefresh();
    }
}
