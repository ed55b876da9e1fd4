/*
 * Converts dip lengths to pixels for a given density; for example, 10 dip at density 1.5 gives 15.
 */
package com.bellatro.android.util;

/**
 * 尺寸换算
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** dip 转 px，四舍五入 */
    public static int dip2px(float dipValue, float density) {
        return (int) (dipValue * density + 0.5f);
    }
}
