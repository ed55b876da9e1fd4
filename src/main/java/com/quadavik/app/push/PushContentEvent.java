package com.quadavik.app.push;

/** 精准推送的内容已编辑(短信、邮件), 或目标客户已选择(行业、省份) */
public class PushContentEvent {
    public String smsContent;
    public String smsLink;
    public String emailContent;
    public String emailTitle;
    public String emailLink;
    /** 邮件图片, 以逗号连接的地址 */
    public String emailImages;

    public String industryStr;
    public String provinceStr;
    /** 0: 选中了全部 */
    public int industryAll = -1;
    public int provinceAll = -1;

    public PushContentEvent(String smsContent, String smsLink, String emailContent, String emailTitle,
            String emailLink, String emailImages) {
        this.smsContent = smsContent;
        this.smsLink = smsLink;
        this.emailContent = emailContent;
        this.emailTitle = emailTitle;
        this.emailLink = emailLink;
        this.emailImages = emailImages;
    }

    public PushContentEvent(String industryStr, String provinceStr, int industryAll, int provinceAll) {
        this.industryStr = industryStr;
        this.provinceStr = provinceStr;
        this.industryAll = industryAll;
        this.provinceAll = provinceAll;
    }
}
