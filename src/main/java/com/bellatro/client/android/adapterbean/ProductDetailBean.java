/*
 * Holds one product's details, built in two ways. The JSON constructor fills the fields of the
 * product edit screen from a product object, keeping the picture URLs as JSON text and the
 * specification array as a JSONArray. The value constructor sets only the fields a purchase needs
 * and leaves the rest at their initializers. The class is Serializable, so an instance can be
 * passed as one value.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情: everything the product edit screen fills in (from a product's JSON), or, built from
 * values, the product a buy / cart dialog sells.
 */
public class ProductDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int productId;
    public long uid;
    public String productName = "";
    public String productIUCode = "";
    public String tag = "";
    public double postage;
    public String ingredient = "";
    public String craft = "";
    public String productBrand = "";
    public String productArea = "";
    public String postArea = "";
    public String pack = "";
    public String dynamicAttr = "";
    public String customAttr = "";
    public String description = "";
    /**
     * A boxed Double; both constructors assign it from a double, so after construction it is never
     * null.
     */
    public Double price;
    /**
     * Only the value constructor sets this; the JSON constructor leaves it "".
     */
    public String priceText = "";
    public String supportUnit = "";
    public int productStore;
    /**
     * Likewise set only by the value constructor; the JSON constructor leaves it 0.
     */
    public int minBuyCount;
    public String pic = "";
    /** 图片 (JSON array text) */
    public String picsJson = "";
    /** 规格 (each {title, stock, price1, saleVolume1 ... price3, saleVolume3}) */
    public transient JSONArray specs;

    public ProductDetailBean(Context context, JSONObject json) {
        productId = JSONUtils.getInt(json, "id", 0);
        uid = JSONUtils.getLong(json, "uid", 0);
        productName = JSONUtils.getString(json, "name", "").trim();
        productIUCode = JSONUtils.getString(json, "productIUCode", "").trim();
        tag = JSONUtils.getString(json, "tag", "").trim();
        postage = JSONUtils.getDouble(json, "postage", 0);
        ingredient = JSONUtils.getString(json, "ingredient", "").trim();
        craft = JSONUtils.getString(json, "craft", "").trim();
        productBrand = JSONUtils.getString(json, "brand", "").trim();
        productArea = JSONUtils.getString(json, "productArea", "").trim();
        postArea = JSONUtils.getString(json, "postArea", "").trim();
        pack = JSONUtils.getString(json, "pack", "").trim();
        dynamicAttr = JSONUtils.getString(json, "dynamicAttr", "").trim();
        customAttr = JSONUtils.getString(json, "customAttr", "").trim();
        description = JSONUtils.getString(json, "description", "").trim();
        price = JSONUtils.getDouble(json, "price", 0);
        supportUnit = JSONUtils.getString(json, "supportUnit", "").trim();
        productStore = JSONUtils.getInt(json, "store", 0);
        pic = JSONUtils.getString(json, "pic", "").trim();
        JSONArray pics = JSONUtils.getJSONArray(json, "urls", JSONUtils.EMPTY_JSONARRAY);
        // The picture array is kept as its JSON text; a String survives Java serialization, while
        // the transient specs field is null again in a deserialized copy.
        picsJson = pics.toString();
        // When the default is taken, specs refers to the JSONUtils.EMPTY_JSONARRAY instance itself
        // rather than a fresh array.
        specs = JSONUtils.getJSONArray(json, "specs", JSONUtils.EMPTY_JSONARRAY);
    }

    /** A product to buy: minBuyCount, store, id, name, postage, picture, price (text and value), unit, owner. */
    public ProductDetailBean(int minBuyCount, int productStore, int productId, String productName, double postage,
            String pic, String priceText, double price, String supportUnit, long uid) {
        // Only these ten fields are set; the descriptive text fields stay "" and specs stays null.
        this.minBuyCount = minBuyCount;
        this.productStore = productStore;
        this.productId = productId;
        this.productName = productName;
        this.postage = postage;
        this.pic = pic;
        this.priceText = priceText;
        this.price = price;
        this.supportUnit = supportUnit;
        this.uid = uid;
    }
}
