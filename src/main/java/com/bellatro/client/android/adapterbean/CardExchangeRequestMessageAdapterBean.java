/*
 * Builds the rows of the card exchange request list from two sources. fromJSONArray parses server
 * JSON. fromDBObjects rebuilds beans from stored records: it parses each record's saved JSON, then
 * takes id, state and time from the record's own columns. createTipBean makes the placeholder row
 * shown when there are no requests. The UserAdapterBean constructor fills the user fields, and
 * this class adds only the request fields.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.User;
import com.quadavik.db.CardExchangeRequestMessageAdapterBeanFixDBObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交换名片请求: who asked (the user fields), when (mRequestTime) and its state mTypeOf
 * (0 received and open, 1 new, 3 accepted, 4 refused). View type 1 is the "no requests" tip row.
 * A request that came from the phone's own store keeps its record in mDBObject.
 */
public class CardExchangeRequestMessageAdapterBean extends UserAdapterBean {
    public int mId;
    public int mTypeOf;
    public long mRequestTime;
    public int mIconResId;
    public CardExchangeRequestMessageAdapterBeanFixDBObject mDBObject;

    public CardExchangeRequestMessageAdapterBean(Context context, User user, JSONObject json) {
        // The superclass fills the user fields from the same JSON; the user argument is not passed
        // on.
        super(context, json, false);
        mId = JSONUtils.getInt(json, "id", 0);
        mTypeOf = JSONUtils.getInt(json, "typeOf", 0);
        mRequestTime = JSONUtils.getLong(json, "requestTime", 0);
    }

    /**
     * Private, so tip rows come only from createTipBean; the view type goes to the superclass.
     */
    private CardExchangeRequestMessageAdapterBean(int viewType) {
        super(viewType);
    }

    /** The "no requests" row with its picture. */
    public static CardExchangeRequestMessageAdapterBean createTipBean(int iconResId) {
        // Apart from the view type and icon, every field keeps its default, so code that reads
        // request fields should check the view type first.
        CardExchangeRequestMessageAdapterBean bean = new CardExchangeRequestMessageAdapterBean(1);
        bean.mIconResId = iconResId;
        return bean;
    }

    public static List<CardExchangeRequestMessageAdapterBean> fromJSONArray(Context context, User user, JSONArray array) {
        List<CardExchangeRequestMessageAdapterBean> list = new ArrayList<CardExchangeRequestMessageAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CardExchangeRequestMessageAdapterBean(context, user, item));
                }
            }
        }
        return list;
    }

    public static List<CardExchangeRequestMessageAdapterBean> fromDBObjects(Context context, User user,
            List<CardExchangeRequestMessageAdapterBeanFixDBObject> objects) {
        List<CardExchangeRequestMessageAdapterBean> list = new ArrayList<CardExchangeRequestMessageAdapterBean>();
        if (objects != null) {
            for (CardExchangeRequestMessageAdapterBeanFixDBObject object : objects) {
                // Parsed first so that the user fields come from the saved JSON. The three request
                // fields are then overwritten with the record's columns, so the row shows what the
                // record holds even when its JSON says otherwise.
                CardExchangeRequestMessageAdapterBean bean = new CardExchangeRequestMessageAdapterBean(context, user, object.json);
                bean.mId = object.id;
                bean.mTypeOf = object.typeOf;
                bean.mRequestTime = object.requestTime;
                // Keeps the stored record with the bean; beans from fromJSONArray leave this null,
                // which tells the two sources apart.
                bean.mDBObject = object;
                list.add(bean);
            }
        }
        return list;
    }
}
