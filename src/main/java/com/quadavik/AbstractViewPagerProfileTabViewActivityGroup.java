/*
 * Profile tab activity group. After the base group is set up, onPostCreate looks up the
 * add-contact button unless a subclass has already set it. The tab indicator is hidden by default,
 * and subclasses can override isTabIndicatorHidden to change that.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

/**
 * 用户资料的 tab 页面组：上方为资料，下方为各 tab 的子页面
 */
public abstract class AbstractViewPagerProfileTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

    /** 要查看的用户 uid */
    public static final String EXTRA_UID = "extra_uid";

    /** 资料区的 "加为人脉" 按钮 */
    public View addButton;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (addButton == null)
            addButton = findViewById(R.id.ln_bt_add_contact);
    }

    /** 是否隐藏 tab 下的指示条 */
    protected boolean isTabIndicatorHidden() {
        return true;
    }
}
