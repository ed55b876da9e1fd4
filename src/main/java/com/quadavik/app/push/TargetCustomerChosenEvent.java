/*
 * Carries the chosen target industries and provinces as strings, plus an all-flag for each list.
 * All four fields are final and set once by the constructor.
 */
package com.quadavik.app.push;

/** 精准推送的目标客户(行业、省份)已选择 */
public class TargetCustomerChosenEvent {
    public final String industryStr;
    public final String provinceStr;
    /** 0: 选中了全部 */
    public final int industryAll;
    public final int provinceAll;

    public TargetCustomerChosenEvent(String industryStr, String provinceStr, int industryAll, int provinceAll) {
        this.industryStr = industryStr;
        this.provinceStr = provinceStr;
        this.industryAll = industryAll;
        this.provinceAll = provinceAll;
    }
}
