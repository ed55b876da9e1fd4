/*
 * Holds one product industry node: its parent code, level, a sort flag, and its product, purchase
 * and special-topic counts. It also carries a selection flag for lists, and toString yields the
 * name.
 */
package com.bellatro.client.android.entity.constant;

/**
 * 产品行业编码：一级两位，二级四位，三级六位，子编码以父编码开头
 */
public class IndustryUniteCodeNew {

    public String iuCode;
    public String name;
    public String parentIUCode;
    /** 层级：1 为一级 */
    public int level;
    /** 专题排序用的序号文本 */
    public String _flag_temp_sort_for_special_topic;
    /** 该行业的产品数 */
    public int productCount;
    /** 该行业的求购数 */
    public int purchaseCount;
    /** 该行业的专题数 */
    public int specialTopicCount;
    /** 列表中是否选中 */
    public boolean selected;

    public IndustryUniteCodeNew(String iuCode, int level, String name, String parentIUCode, String sortFlag,
            int productCount, int purchaseCount) {
        this.iuCode = iuCode;
        this.level = level;
        this.name = name;
        this.parentIUCode = parentIUCode;
        this._flag_temp_sort_for_special_topic = sortFlag;
        this.productCount = productCount;
        this.purchaseCount = purchaseCount;
    }

    public IndustryUniteCodeNew(int level, String name, String iuCode, String parentIUCode, int productCount,
            int purchaseCount) {
        // Shorthand that uses sort flag "0". Its argument order (level, name, code) differs from
        // the main constructor's, so check the positions when calling it.
        this(iuCode, level, name, parentIUCode, "0", productCount, purchaseCount);
    }

    @Override
    public String toString() {
        return name;
    }
}
