package com.bellatro.client.android.adapter.bean;

/** 动态顶部滚动的头条: two article titles per item. */
public class TimelineTopNewsAdapterBean {
    public String mText1;
    public String mText2;
}
