package com.quadavik.app.push;

import java.io.Serializable;

/**
 * 一次精准推送的订单内容: 推送什么 (产品/采购), 推给谁 (行业, 省份, 选中或排除的用户), 以及短信和邮件的内容.
 */
public class AccuratePushRequestInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 推送类型: 1 产品, 2 采购, 0 仅推送内容. */
    public int pushType;
    public int productId = -1;
    public int purchaseId = -1;

    /** 选中的行业与省份 (逗号分隔); industryAll/provinceAll 为 0 表示不限, -1 表示按所选. */
    public String industryStr = "";
    public String provinceStr = "";
    public int industryAll;
    public int provinceAll;
    /** 地区 (城市) 条件, 逗号分隔. */
    public String areaStr = "";

    /** 选中的推送人数, 以及列表中手动选中和排除的用户 uid (逗号分隔). */
    public int chosenCount;
    public String chosenUids = "";
    public String excludedUids = "";

    /** 1 开启, 0 关闭. */
    public int smsSwitch;
    public int emailSwitch;

    public String smsContent = "";
    public String smsLink = "";
    public String emailTitle = "";
    public String emailContent = "";
    public String emailLink = "";
    /** 邮件图片地址, 逗号分隔. */
    public String emailImages = "";

    /** 本次需要支付的金额 (元). */
    public double payAmount;
}
