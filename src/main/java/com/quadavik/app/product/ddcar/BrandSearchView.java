package com.quadavik.app.product.ddcar;

import com.quadavik.app.product.ddcar.adapterbean.CarBrandEntityBean;

import java.util.ArrayList;

/**
 * 品牌选择页的显示部分: 由 BrandSearchPresenter 交给它要显示的品牌.
 */
public interface BrandSearchView {

    /** 显示这些品牌 (可在任意线程调用). */
    void setBrands(ArrayList<CarBrandEntityBean> brands);

    /** 重新加载品牌. */
    void refreshBrands(boolean ifShowLoadingDialog);
}
