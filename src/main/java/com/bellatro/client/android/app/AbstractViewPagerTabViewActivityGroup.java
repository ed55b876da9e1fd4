package com.bellatro.client.android.app;

/**
 * 横向 tab 的页面组（tab 按钮在上方，内容为子页面）
 */
public abstract class AbstractViewPagerTabViewActivityGroup extends AbstractTabViewActivityGroup {
}
