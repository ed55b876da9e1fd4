/*
 * Carries the old and new personal industry codes; industryCode and personIUCode repeat iuCode, so
 * receivers may read any of them.
 */
package com.quadavik.event;

/** 用户的个人行业已修改 */
public class PersonIndustryEvent {
    public final String oldIuCode;
    public final String iuCode;
    public final String industryCode;
    public final String personIUCode;

    public PersonIndustryEvent(String oldIuCode, String iuCode) {
        this.oldIuCode = oldIuCode;
        this.iuCode = iuCode;
        this.industryCode = iuCode;
        this.personIUCode = iuCode;
    }
}
