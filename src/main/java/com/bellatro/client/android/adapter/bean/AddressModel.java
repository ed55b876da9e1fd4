/*
 * A serializable delivery address record with plain getters and setters; its string fields start
 * as empty text rather than null.
 */
package com.bellatro.client.android.adapter.bean;

import java.io.Serializable;

/** 收货地址: who receives, the phone, the area (城市区域 id) and the street address. */
public class AddressModel implements Serializable {
    /**
     * An explicit version id keeps serialized copies readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Has a getter but no setter, so it keeps its default of 0 unless it is filled by
     * deserialization.
     */
    private long userId;
    private int areaId;
    private String consignee = "";
    private String phone = "";
    private String address = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
