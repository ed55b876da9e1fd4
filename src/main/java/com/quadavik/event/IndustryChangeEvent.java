/*
 * Announces an industry switch; source and fromClassName repeat the page's class name, and
 * industryCode repeats iuCode, so receivers may read either.
 */
package com.quadavik.event;

/** 当前浏览的行业已切换; sourceClassName 是切换发生的页面 */
public class IndustryChangeEvent {
    public final String sourceClassName;
    public final String source;
    public final String fromClassName;
    public final String iuCode;
    public final String industryCode;
    public final int upDownType;

    public IndustryChangeEvent(String sourceClassName, String iuCode, int upDownType) {
        this.sourceClassName = sourceClassName;
        this.source = sourceClassName;
        this.fromClassName = sourceClassName;
        this.iuCode = iuCode;
        this.industryCode = iuCode;
        this.upDownType = upDownType;
    }

    /** 事件是否来自这个对象的页面(按类名) */
    public boolean isFor(Object receiver) {
        // This is an exact runtime class name match: a subclass, a null receiver or a null
        // sourceClassName gives false.
        return receiver != null && receiver.getClass().getName().equals(sourceClassName);
    }
}
