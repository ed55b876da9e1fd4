/*
 * Parses deal records from JSON. convertData builds one bean per object in the list array, and
 * DealRecordAdapter reads the public fields directly.
 */
package main.com.jiutong.order_lib.adapter.bean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条交易 (收入) 记录. status: 0 待开启, 1 已到账.
 */
public class DealRecordAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public int id;
    /** 记录类型: 1 支出, 2 收入. */
    public int type;
    public double money;
    public String title = "";
    public String description = "";
    public long createTime;
    public int status;

    public DealRecordAdapterBean(JSONObject json, int type) {
        this.id = JSONUtils.getInt(json, "id", 0);
        // A record's own type wins; the caller's type only fills in when the key is absent.
        this.type = JSONUtils.getInt(json, "type", type);
        this.money = JSONUtils.getDouble(json, "money", 0);
        // Trimmed, so a whitespace-only title has length 0 and the adapter shows the description
        // instead.
        this.title = JSONUtils.getString(json, "title", "").trim();
        this.description = JSONUtils.getString(json, "description", "").trim();
        this.createTime = JSONUtils.getLong(json, "createTime", 0L);
        this.status = JSONUtils.getInt(json, "status", 0);
    }

    /**
     * 解析 data 中 "list" 数组的各条记录; 没有的字段取默认值.
     *
     * @param type 记录类型, 记录自身没有 "type" 时使用
     */
    public static ArrayList<DealRecordAdapterBean> convertData(Context context, JSONObject data, int type) {
        final ArrayList<DealRecordAdapterBean> beans = new ArrayList<DealRecordAdapterBean>();
        // A missing list yields the shared empty array, so the result is an empty list, not null.
        final JSONArray list = JSONUtils.getJSONArray(data, "list", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < list.length(); i++) {
            final JSONObject json = list.optJSONObject(i);
            // Entries that are not objects, such as numbers or null, are skipped.
            if (json != null) {
                beans.add(new DealRecordAdapterBean(json, type));
            }
        }
        return beans;
    }
}
