package com.bellatro.client.android.app;

/**
 * 横向 tab 的页面组（样式由布局决定，行为同 {@link AbstractViewPagerTabViewActivityGroup}）
 */
public abstract class AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

    /** 为 tab 按钮设点击，并选中初始 tab */
    public void setupTabs() {
        initTabs();
    }
}
