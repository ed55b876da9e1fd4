/*
 * Carries the edited SMS and email push content as public, non-final fields: the texts, links,
 * email title and comma-joined image addresses. The constructor fills them in the given order.
 */
package com.quadavik.app.push;

/** 精准推送的内容已编辑(短信、邮件); 目标客户的选择见 TargetCustomerChosenEvent */
public class PushContentEvent {
    public String smsContent;
    public String smsLink;
    public String emailContent;
    public String emailTitle;
    public String emailLink;
    /** 邮件图片, 以逗号连接的地址 */
    public String emailImages;

    /**
     * emailContent comes before emailTitle, and all six parameters are Strings, so swapped
     * arguments still compile.
     */
    public PushContentEvent(String smsContent, String smsLink, String emailContent, String emailTitle,
            String emailLink, String emailImages) {
        this.smsContent = smsContent;
        this.smsLink = smsLink;
        this.emailContent = emailContent;
        this.emailTitle = emailTitle;
        this.emailLink = emailLink;
        this.emailImages = emailImages;
    }
}
