/*
 * Holds one car brand read from JSON. It accepts either brandId/brandName or id/name keys and
 * trims each value.
 */
package com.quadavik.app.product.ddcar.adapterbean;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

/** 汽车品牌: id, name and logo. */
public class CarBrandEntityBean {
    public String brandId = "";
    public String brandName = "";
    public String logo = "";

    public CarBrandEntityBean(JSONObject json) {
        // brandId wins when both keys exist. The id key is only the fallback default.
        brandId = JSONUtils.getString(json, "brandId", JSONUtils.getString(json, "id", "")).trim();
        brandName = JSONUtils.getString(json, "brandName", JSONUtils.getString(json, "name", "")).trim();
        logo = JSONUtils.getString(json, "logo", "").trim();
    }
}
