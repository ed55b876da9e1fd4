/*
 * Lists chosen car models straight from the caller's own list. Delete taps go to one shared
 * listener, which finds the row through the button's tag.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.List;

/**
 * 店铺已选的车型: 车型名, 品牌与车系, 删除按钮 (tag 为其位置, Integer, 点击交给 onDeleteClickListener).
 * 显示调用者给的列表本身, 调用者改动后刷新即可.
 */
public class CarModelAdapter extends BaseAdapter {

    /**
     * Rows bound while this is null get no delete action. The listener reads the clicked view's
     * Integer tag to find the position.
     */
    public View.OnClickListener onDeleteClickListener;

    private final List<CarModelsBean> cars;
    private final Context context;

    /**
     * A null list is allowed and shows no rows.
     */
    public CarModelAdapter(List<CarModelsBean> cars, Context context) {
        this.cars = cars;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cars == null ? 0 : cars.size();
    }

    @Override
    public CarModelsBean getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_model, parent, false);
        }
        CarModelsBean car = getItem(position);
        ((TextView) convertView.findViewById(R.id.car_name)).setText(car.name);
        ((TextView) convertView.findViewById(R.id.car_brand)).setText(car.brand + " " + car.series);
        Button delete = (Button) convertView.findViewById(R.id.car_delete);
        delete.setText(R.string.adapter_delete);
        // The tag and listener are set again on every call because a recycled row may now stand
        // for another position. The listener must read the tag at click time.
        delete.setTag(Integer.valueOf(position));
        delete.setOnClickListener(onDeleteClickListener);
        return convertView;
    }
}
