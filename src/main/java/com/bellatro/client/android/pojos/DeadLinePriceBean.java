/*
 * Membership term read from JSON, with defaults of 0 for the numbers and "" for the description.
 * The Parcelable form writes and reads month, price, discount and desc in that order; the two
 * lists must stay in step.
 */
package com.bellatro.client.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

/**
 * 会员的一种期限: months, price, discount against the full price and a description.
 * Parcelable, as the pay screen reads it with getParcelableExtra.
 */
public class DeadLinePriceBean implements Parcelable {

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

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would assign
     * values to the wrong fields.
     */
    DeadLinePriceBean(Parcel in) {
        month = in.readInt();
        price = in.readDouble();
        discount = in.readDouble();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(month);
        out.writeDouble(price);
        out.writeDouble(discount);
        out.writeString(desc);
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<DeadLinePriceBean> CREATOR = new Parcelable.Creator<DeadLinePriceBean>() {
        @Override
        public DeadLinePriceBean createFromParcel(Parcel in) {
            return new DeadLinePriceBean(in);
        }

        @Override
        public DeadLinePriceBean[] newArray(int size) {
            return new DeadLinePriceBean[size];
        }
    };
}
