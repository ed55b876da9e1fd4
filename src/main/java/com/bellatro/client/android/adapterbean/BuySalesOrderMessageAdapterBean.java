/*
 * Parses buy and sell order notifications from a JSON array into adapter rows, one per object
 * entry. Title and content are trimmed, and missing ids and times become 0.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 买卖订单消息 */
public class BuySalesOrderMessageAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mOrderId;
    public int mMsgType;
    public String mTitle = "";
    public String mContent = "";
    /**
     * The send time is kept as the server sent it; nothing here converts its unit.
     */
    public long mSendTime;

    public BuySalesOrderMessageAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mOrderId = JSONUtils.getInt(json, "orderId", 0);
        mMsgType = JSONUtils.getInt(json, "msgType", 0);
        mTitle = JSONUtils.getString(json, "title", "").trim();
        mContent = JSONUtils.getString(json, "content", "").trim();
        mSendTime = JSONUtils.getLong(json, "sendTime", 0);
    }

    /**
     * A null array yields an empty list, and entries that are not objects are skipped, so row
     * order follows the array.
     */
    public static ArrayList<BuySalesOrderMessageAdapterBean> parseList(JSONArray array) {
        ArrayList<BuySalesOrderMessageAdapterBean> list = new ArrayList<BuySalesOrderMessageAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new BuySalesOrderMessageAdapterBean(item));
                }
            }
        }
        return list;
    }
}
