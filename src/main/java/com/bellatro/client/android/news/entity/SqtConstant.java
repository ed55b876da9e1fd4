/*
 * Holds news constants; the English site set is a mutable HashSet that starts empty.
 */
package com.bellatro.client.android.news.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * 资讯用到的常量
 */
public final class SqtConstant {

    /** 英文分站的站点 ID：这些站点的正文左对齐，不两端对齐。目前没有已知的英文分站 */
    public static final Set<Integer> mEnglishSiteIds = new HashSet<Integer>();

    private SqtConstant() {
    }
}
