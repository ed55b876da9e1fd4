package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** 会员的一种期限: months, price, discount against the full price and a description */
public class DeadLinePriceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int month;
    public double price;
    public double discount;
    public String desc = "";

    public DeadLinePriceBean(JSONObject json) {
        month = JSONUtils.getInt(json, "month", 0);
        price = JSONUtils.getDouble(json, "price", 0);
        discount = JSONUtils.getDouble(json, "discount", 0);
        desc = JSONUtils.getString(json, "desc", "").trim();
    }
}
