/*
 * Builds one row of an industry picker from the product industry table at construction time. The
 * row holds the name and third-level children of a second-level code and their summed product
 * count. For fabric industries it also holds copies of the ingredient and craft lists.
 */
package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;

/**
 * 行业选择右侧列表的一行：一个二级产品行业及其三级行业；面辅料行业还带成分与工艺
 */
public class IndustryTwoModel {

    public final String iuCode;
    public final String name;
    /** 计入的三级行业的产品数之和 */
    public int productCount;
    /** 是否展开 */
    public boolean isShow;
    /** 三级行业 */
    public final ArrayList<IndustryUniteCodeNew> mIndustryCodes = new ArrayList<>();
    /** 成分（仅面辅料） */
    public final ArrayList<IndustryUniteCodeNew> mIngredientCodes = new ArrayList<>();
    /** 工艺（仅面辅料） */
    public final ArrayList<IndustryUniteCodeNew> mCraftCodes = new ArrayList<>();

    /**
     * @param showEmptyData 为 false 时略过没有产品的三级行业
     * @param iuCode 二级行业编码
     */
    public IndustryTwoModel(boolean showEmptyData, String iuCode) {
        this.iuCode = iuCode;
        IndustryUniteCodeNew industry = ProductIndustryConstantNew.getIndustryUniteCode(iuCode);
        // An unknown code gives an empty name rather than null.
        this.name = industry == null ? "" : industry.name;
        for (IndustryUniteCodeNew sub : ProductIndustryConstantNew.list(iuCode)) {
            // With showEmptyData false, children with no products are left out of both the list
            // and the sum. For example, children with 3, 0 and 5 products give two rows and
            // productCount 8.
            if (showEmptyData || sub.productCount > 0) {
                mIndustryCodes.add(sub);
                productCount += sub.productCount;
            }
        }
        if (ProductIndustryConstantNew.isFabricIndustry(iuCode)) {
            mIngredientCodes.addAll(ProductIndustryConstantNew.getIngredients());
            mCraftCodes.addAll(ProductIndustryConstantNew.getCrafts());
        }
    }
}
