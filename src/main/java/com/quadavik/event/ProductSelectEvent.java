/*
 * Carries the product bean the user picked back to the screen that asked for it.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.ProductAdapterBean;

/** 从我的产品中选择了一个产品 */
public class ProductSelectEvent {
    public final ProductAdapterBean product;

    public ProductSelectEvent(ProductAdapterBean product) {
        this.product = product;
    }
}
