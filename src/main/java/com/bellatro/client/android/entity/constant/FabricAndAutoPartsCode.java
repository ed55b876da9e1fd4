/*
 * Groups the dynamic product parameters for one first-level industry code. Each FabricAndAutoParts
 * carries a display name, a key, a required flag and an input hint.
 */
package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;

/**
 * 面辅料、汽配等行业发布产品时的动态参数
 */
public class FabricAndAutoPartsCode {

    /** 一个动态参数 */
    public static class FabricAndAutoParts {
        /** 显示名 */
        public String paramName;
        /** 参数键 */
        public String paramValue;
        /** "required" 为必填 */
        public String valueType;
        /** 输入提示 */
        public String placeHolder;

        public FabricAndAutoParts(String paramName, String paramValue, String valueType, String placeHolder) {
            this.paramName = paramName;
            this.paramValue = paramValue;
            this.valueType = valueType;
            this.placeHolder = placeHolder;
        }
    }

    /** 适用的一级行业编码 */
    public final String iuCode;

    /**
     * Starts empty; ProductFabricAndAutoPartsConstant fills it after construction, in file order.
     */
    public final ArrayList<FabricAndAutoParts> fabricAutoparts = new ArrayList<>();

    public FabricAndAutoPartsCode(String iuCode) {
        this.iuCode = iuCode;
    }
}
