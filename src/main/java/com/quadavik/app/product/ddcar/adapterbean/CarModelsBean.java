/*
 * Serializable value for one car model, built either from a bare code or from a JSON object with
 * every field trimmed.
 */
package com.quadavik.app.product.ddcar.adapterbean;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** 车型: its code and the brand, series and model names. */
public class CarModelsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code = "";
    public String brandId = "";
    public String brand = "";
    public String series = "";
    public String name = "";

    /**
     * A null code becomes empty, and the code also serves as the display name, so code K1 shows as
     * K1 while brand, series and brandId stay empty.
     */
    public CarModelsBean(String code) {
        this.code = code != null ? code : "";
        this.name = this.code;
    }

    public CarModelsBean(JSONObject json) {
        code = JSONUtils.getString(json, "code", "").trim();
        brandId = JSONUtils.getString(json, "brandId", "").trim();
        brand = JSONUtils.getString(json, "brand", "").trim();
        series = JSONUtils.getString(json, "series", "").trim();
        name = JSONUtils.getString(json, "name", "").trim();
    }
}
