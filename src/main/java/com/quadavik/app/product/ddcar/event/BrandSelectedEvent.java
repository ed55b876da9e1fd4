/*
 * Carries the id and display name of a chosen car brand as two final fields that the constructor
 * sets once, with no null checks.
 */
package com.quadavik.app.product.ddcar.event;

/** 汽车品牌已选择 */
public class BrandSelectedEvent {
    public final String brandId;
    public final String brandName;

    public BrandSelectedEvent(String brandId, String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
    }
}
