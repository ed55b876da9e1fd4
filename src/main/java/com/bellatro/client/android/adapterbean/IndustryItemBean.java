package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;


/** 行业标签: an industry and whether it is chosen */
public class IndustryItemBean {
    public IndustryUniteCodeNew industry;
    public boolean selected;

    public IndustryItemBean(IndustryUniteCodeNew industry) {
        this.industry = industry;
    }
}
