/*
 * Edits the list of car models attached to a shop entry before it is saved. The starting list
 * comes from the launching intent under "car_data" and backs a CarModelAdapter. The add button
 * opens SearchLocalActivity, whose confirmed picks arrive as a type 0 CarModelsSelectedEvent and
 * are appended to the same list. Row delete buttons remove entries by position, and the save
 * button posts the whole list as a type 1 event and closes the screen.
 */
package com.quadavik.app.product.ddcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.adapter.CarModelAdapter;
import com.quadavik.app.product.ddcar.event.CarModelsSelectedEvent;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class AddCarForShopActivity extends AbstractBaseActivity implements View.OnClickListener {
    private ListView carListView;
    private TextView addCarButton;
    // 分割线
    @ViewInject(R.id.cut_line)
    private View cutLine;
    /**
     * 数据数据
     */
    private ArrayList<CarModelsBean> cars = new ArrayList<CarModelsBean>();
    // adapter
    private CarModelAdapter adapter;

    public void updateCutLineVisibility() {
        // The divider is shown only when the adapter exists and has at least one row. With 0 rows,
        // or before onCreate builds the adapter, it is GONE. It is refreshed on resume and after
        // each delete.
        cutLine.setVisibility(adapter != null && adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.txt_add_car:
                startActivity(new Intent(this, SearchLocalActivity.class));
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.addcar_act);
        super.onCreate(savedInstanceState);

        // 设置标题
        getNavigationBarHelper().titleText.setText(getResources().getString(R.string.text_car_title));
        // 设置导航栏替换操作view
        getNavigationBarHelper().setLeftBackButton();
        getNavigationBarHelper().setRightButton(getResources().getString(R.string.text_save), saveListener);
        Intent data = this.getIntent();
        // The adapter is built on this same list object. Later addAll and remove calls on cars
        // therefore show up after notifyDataSetChanged without handing the adapter a new list.
        cars = (ArrayList<CarModelsBean>) data.getSerializableExtra("car_data");
        addCarButton = (TextView) findViewById(R.id.txt_add_car);
        carListView = (ListView) findViewById(R.id.list_car);
        addCarButton.setOnClickListener(this);
        adapter = new CarModelAdapter(cars, this);
        adapter.onDeleteClickListener = deleteListener;
        carListView.setAdapter(adapter);
    }

    //选择车型
    public void onEventMainThread(CarModelsSelectedEvent event) {
        if (event != null) {
            // Type 0 events carry picks from the search screen. Other types, such as the type 1
            // this screen posts on save, are ignored here.
            if (event.type == 0) {
                cars.addAll(event.cars);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCutLineVisibility();
    }

    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Type 1 marks the finished list, so it differs from the type 0 picks this screen
            // itself consumes.
            EventBus.getDefault().post(new CarModelsSelectedEvent(cars, 1));
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The tag holds the row position as an Integer. Unboxing with intValue selects
            // List.remove(int); passing the Integer itself would call remove(Object) and look for
            // an equal element instead. For example, tag 2 removes the third car.
            cars.remove(((Integer) v.getTag()).intValue());
            adapter.notifyDataSetChanged();
            updateCutLineVisibility();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
