/*
 * Holds one delivery address in final fields; null text fields become empty strings, so readers
 * never get null text from it.
 */
package main.com.jiutong.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;

/**
 * 一个收货地址: 收货人, 电话, 地区 id 和详细地址.
 */
public class RecepientAdapterBean implements AbstractBaseAdapter.AdapterBean, Serializable {

    /**
     * Fixed serial id, so serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public final long id;
    public final long userId;
    public final long areaId;
    public final String consignee;
    public final String phone;
    public final String address;

    public RecepientAdapterBean(long id, long userId, long areaId, String consignee, String phone, String address) {
        this.id = id;
        this.userId = userId;
        this.areaId = areaId;
        this.consignee = consignee == null ? "" : consignee;
        this.phone = phone == null ? "" : phone;
        this.address = address == null ? "" : address;
    }
}
