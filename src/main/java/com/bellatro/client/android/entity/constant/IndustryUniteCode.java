/*
 * Plain holder for one person industry with its name, parent code, level and related counts.
 * toString returns the name so list widgets show it directly.
 */
package com.bellatro.client.android.entity.constant;

/**
 * 人脉（个人）行业编码：一级编码两位，二级编码四位，以父编码开头
 */
public class IndustryUniteCode {

    /** 行业编码 */
    public String iuCode;
    /** 行业名 */
    public String name;
    /** 父行业编码，一级行业为空串 */
    public String parentIUCode;
    /** 层级：1 为一级 */
    public int level;
    /** 该行业相关的人脉数 */
    public int industryRelatedCount;
    /** 该行业相关的会议数 */
    public int industryRelatedMeetingCount;

    public IndustryUniteCode(String iuCode, String name, String parentIUCode, int industryRelatedCount) {
        this.iuCode = iuCode;
        this.name = name;
        this.parentIUCode = parentIUCode;
        this.industryRelatedCount = industryRelatedCount;
        // Level is derived here: a null or empty parent means level 1, and any other parent means
        // 2.
        this.level = parentIUCode == null || parentIUCode.length() == 0 ? 1 : 2;
    }

    /**
     * Both related counts stay 0 with this form.
     */
    public IndustryUniteCode(String id, String iuCode, String name, String parentIUCode, int level) {
        this.iuCode = iuCode;
        this.name = name;
        this.parentIUCode = parentIUCode;
        this.level = level;
    }

    @Override
    public String toString() {
        return name;
    }
}
