/*
 * Shows car search results whose items may be CarModelsBean or any other object. Other items are
 * drawn as text through String.valueOf, with no checkbox and no click action. When the list is
 * selectable, tapping a model row toggles its entry in a code-keyed LinkedHashMap and redraws the
 * list. The map lives in the adapter rather than in results, so setData can swap in new results
 * without losing earlier choices.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 车型搜索结果. 可选时点一行切换其勾选; 选中的车型 (按 code) 在换一批结果后仍保留,
 * getSelectedCars 按选中的先后返回.
 */
public class SearchLocalAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A mixed list: models become checkable rows, and anything else becomes a plain text row.
     */
    private List<Object> results = new ArrayList<Object>();
    private boolean selectable;
    /**
     * Keyed by code, so two beans with the same code count as one selection. Insertion order gives
     * getSelectedCars its order.
     */
    private final LinkedHashMap<String, CarModelsBean> selected = new LinkedHashMap<String, CarModelsBean>();

    public SearchLocalAdapter(Context context) {
        this.context = context;
    }

    /** 显示 results (调用者的列表本身); selectable 为 true 时每行可勾选. */
    public void setData(List<Object> results, boolean selectable) {
        // Does not call notifyDataSetChanged, so the caller must do that after setData.
        this.results = results != null ? results : new ArrayList<Object>();
        this.selectable = selectable;
    }

    public List<CarModelsBean> getSelectedCars() {
        // Returns a new list on each call, so changing it does not change the selection.
        return new ArrayList<CarModelsBean>(selected.values());
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_local_car, parent, false);
        }
        Object item = getItem(position);
        final CarModelsBean car = item instanceof CarModelsBean ? (CarModelsBean) item : null;
        CheckBox check = (CheckBox) convertView.findViewById(R.id.car_check);
        TextView name = (TextView) convertView.findViewById(R.id.car_name);
        TextView brand = (TextView) convertView.findViewById(R.id.car_brand);
        if (car == null) {
            name.setText(String.valueOf(item));
            brand.setText("");
            check.setVisibility(View.GONE);
            // A recycled row may still carry a listener from a model row, so it is cleared here.
            convertView.setOnClickListener(null);
            return convertView;
        }
        name.setText(car.name);
        brand.setText(car.brand + " " + car.series);
        check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The check state comes from the map on every bind, not from the recycled view.
        check.setChecked(selected.containsKey(car.code));
        convertView.setOnClickListener(!selectable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns the previous value, so null means the code was not selected and
                // is added now. Tapping a row twice adds and then removes it, and selecting it
                // again moves it to the end of the order.
                if (selected.remove(car.code) == null) selected.put(car.code, car);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
