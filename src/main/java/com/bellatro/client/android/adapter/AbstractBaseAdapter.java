/*
 * Base for list adapters that keep their rows in one ArrayList and give them to ListView through
 * count, item and position-based ids. The add and remove methods ignore null items and
 * out-of-range positions instead of throwing, and several names are plain aliases of one another.
 * Constructing any adapter also records the application context that AdapterHtmlConfig's image
 * getter needs.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表 Adapter 的基类: 持有一组 bean, 供子类在 getView 中显示.
 * 增删方法不会自动刷新, 调用者自己调用 notifyDataSetChanged().
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {

    /** 列表项 bean 的标记接口. */
    public interface AdapterBean {
    }

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * The list is handed out by getItems, so changes made outside go straight into the rows shown.
     */
    protected final ArrayList<T> mItems = new ArrayList<T>();

    /** listView: 显示本 Adapter 的列表 (可为 null). */
    public AbstractBaseAdapter(Context context, View listView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Only the first non-null context is kept, so later adapters do not replace it.
        AdapterHtmlConfig.rememberContext(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null rather than an IndexOutOfBoundsException.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so they change when rows are inserted or removed.
        return position;
    }

    public T getBean(int position) {
        return getItem(position);
    }

    /** 列表本身 (不是副本). */
    public ArrayList<T> getItems() {
        return mItems;
    }

    public void add(T item) {
        // Null items are dropped, and since addAll goes through here, nulls inside a collection
        // are dropped too.
        if (item != null) mItems.add(item);
    }

    public void addItem(T item) {
        add(item);
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            for (T item : items) add(item);
        }
    }

    public void addItems(Collection<? extends T> items) {
        addAll(items);
    }

    public void appendItems(Collection<? extends T> items) {
        addAll(items);
    }

    public void insert(int position, T item) {
        if (item == null) return;
        // Positions are clamped: with three rows, 10 appends at index 3 and -2 inserts at 0.
        mItems.add(Math.max(0, Math.min(position, mItems.size())), item);
    }

    public void insertItem(int position, T item) {
        insert(position, item);
    }

    public void remove(T item) {
        // Removes only the first equal element.
        mItems.remove(item);
    }

    public void removeItem(T item) {
        mItems.remove(item);
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mItems.size()) mItems.remove(position);
    }

    public void removeItems(Collection<? extends T> items) {
        // removeAll drops every equal element, not just the first.
        if (items != null) mItems.removeAll(items);
    }

    public void clear() {
        mItems.clear();
    }

    public void clearItems() {
        clear();
    }

    /** 价格文字: ¥12 或 ¥12/吨; 0 或负数为空. */
    protected String priceText(double price, String unit) {
        // doubleTrans turns 12.0 into "12", and a null or empty unit selects the string without a
        // unit.
        if (price <= 0) return "";
        String value = com.bellatro.android.util.StringUtils.doubleTrans(price);
        return unit == null || unit.length() == 0
                ? mContext.getString(com.quadavik.R.string.adapter_price, value)
                : mContext.getString(com.quadavik.R.string.adapter_price_unit, value, unit);
    }

    /** 以 items 替换全部内容. */
    public void setData(List<? extends T> items) {
        // Because the list is cleared first, passing getItems() itself leaves the adapter empty.
        mItems.clear();
        addAll(items);
    }
}
