/*
 * Carries a chosen city and industry filter, tagged with the asking page's class name; receivers
 * compare sourceClassName themselves, as this class has no isFor check.
 */
package com.quadavik.event;

/** 城市/行业筛选条件已选择 */
public class CityFilterEvent {
    public final String sourceClassName;
    public final String cityName;
    public final String industryUnionCode;
    public final int type;

    public CityFilterEvent(String sourceClassName, String cityName, String industryUnionCode, int type) {
        this.sourceClassName = sourceClassName;
        this.cityName = cityName;
        this.industryUnionCode = industryUnionCode;
        this.type = type;
    }
}
