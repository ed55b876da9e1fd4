package com.bellatro.client.android.app;

/**
 * 横向 tab 的页面组（样式由布局决定，行为同 {@link AbstractViewPagerTabViewActivityGroup}）
 */
public abstract class AbstractViewPagerV213StyleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {
}
