/*
 * Thin entry points that forward badge count text and show-then-hide tips to DialogClickListeners.
 */
package com.bellatro.client.android.common;

import android.view.View;

import com.bellatro.client.android.helper.DialogClickListeners;

/**
 * 界面小工具
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** 角标数字，超过 99 为 "99+" */
    public static String formatBadgeCount(int count) {
        return DialogClickListeners.formatCount(count);
    }

    /** 显示几秒后隐藏 */
    public static void showAndFadeOut(View view) {
        DialogClickListeners.showTips(view);
    }
}
