/*
 * Gives ShareLinkHelper a name under common by extending StatisticsUtils.ShareLinkHelper without
 * adding anything.
 */
package com.bellatro.client.android.common;

import com.bellatro.client.android.helper.StatisticsUtils;

/**
 * 分享统计（同 {@link StatisticsUtils}）
 */
public final class ShareStatistics {

    private ShareStatistics() {
    }

    /** 一次分享流程中的计数 */
    public static final class ShareLinkHelper extends StatisticsUtils.ShareLinkHelper {
    }
}
