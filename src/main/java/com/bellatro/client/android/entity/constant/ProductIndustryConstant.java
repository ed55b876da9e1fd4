/*
 * Presents ProductIndustryConstantNew results as IndustryUniteCode objects. Each call builds fresh
 * objects, so changing them does not touch the stored table. A product industry's productCount
 * becomes industryRelatedCount.
 */
package com.bellatro.client.android.entity.constant;

/**
 * 产品行业表的旧接口：以 {@link IndustryUniteCode} 给出 {@link ProductIndustryConstantNew} 中的行业
 */
public final class ProductIndustryConstant {

    private ProductIndustryConstant() {
    }

    private static IndustryUniteCode convert(IndustryUniteCodeNew code) {
        if (code == null)
            return null;
        // The four-argument constructor derives level only as 1 or 2, so the stored level is
        // copied over it and third-level codes keep 3.
        IndustryUniteCode result = new IndustryUniteCode(code.iuCode, code.name, code.parentIUCode, code.productCount);
        result.level = code.level;
        return result;
    }

    private static IndustryUniteCode[] convert(IndustryUniteCodeNew[] codes) {
        IndustryUniteCode[] result = new IndustryUniteCode[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // Null elements stay null.
            result[i] = convert(codes[i]);
        }
        return result;
    }

    public static IndustryUniteCode getIndustryUniteCode(String iuCode) {
        return convert(ProductIndustryConstantNew.getIndustryUniteCode(iuCode));
    }

    /** 一级行业 */
    public static IndustryUniteCode[] getFirstIndustryCollection() {
        // An empty parent selects first-level industries.
        return convert(ProductIndustryConstantNew.list(""));
    }

    /** 第一个一级行业的编码 */
    public static String getFirstStringUniteCode() {
        return ProductIndustryConstantNew.getFirstStringUniteCode();
    }

    public static IndustryUniteCode[] getIndustryCollection(String parentIUCode) {
        return convert(ProductIndustryConstantNew.list(parentIUCode));
    }

    public static IndustryUniteCode[] list(String parentIUCode) {
        return convert(ProductIndustryConstantNew.list(parentIUCode));
    }
}
