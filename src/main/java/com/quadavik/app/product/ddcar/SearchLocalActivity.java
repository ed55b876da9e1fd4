/*
 * Lets the user search car models by keyword, tick results and return them to the caller. The
 * search button resets paging and runs searchPage, which replaces the shared results list with up
 * to 20 matches from CarModelParser. loadData, which overrides the list base class's hook, appends
 * further batches to the same list. The confirm button posts the adapter's selected cars as a type
 * 0 CarModelsSelectedEvent, the type AddCarForShopActivity appends, and then closes the screen.
 */
package com.quadavik.app.product.ddcar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.SearchLocalAdapter;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.data.CarModelParser;
import com.quadavik.app.product.ddcar.event.CarModelsSelectedEvent;
import com.quadavik.app.product.ddcar.widget.ClearEditText;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchLocalActivity extends AbstractListActivity implements View.OnClickListener {

    // 搜索按钮
    private TextView searchButton;
    // 关键词输入框
    private ClearEditText keywordEditText;
    // 适配器
    private SearchLocalAdapter adapter;
    /**
     * One list instance is shared with the adapter through setData. Searches clear and refill it
     * instead of replacing it.
     */
    private List<Object> results = new ArrayList<Object>();
    /**
     * Reset to 0 by each new search and advanced by one at the start of each loadData call.
     */
    private int pageIndex = 0;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }//不需要下拉刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_local);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setLeftBackButton();
        initViews();
        getNavigationBarHelper().setRightButton(getResources().getString(R.string.text_ok), confirmListener);
        getNavigationBarHelper().titleText.setText(getResources().getString(R.string.text_purchase_car_model_info));
        keywordEditText.setHint(getResources().getString(R.string.text_keyword_hint_car));
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        searchButton = (TextView) findViewById(R.id.btn_search);
        keywordEditText = (ClearEditText) findViewById(R.id.search_layout_hint_text);
        adapter = new SearchLocalAdapter(this);
        getListView().setAdapter(adapter);
        adapter.setData(results, true);
        searchButton.setOnClickListener(this);
        getListView().setAdapter(adapter);
    }

    private void searchPage(int pageIndex) {
        // Clearing first means a search with no matches leaves the list empty and shows the
        // empty-result message. The adapter is still notified, so the old rows disappear.
        results.clear();
        List<CarModelsBean> caretc = CarModelParser.search(keywordEditText.getText().toString().trim(), 20, pageIndex);
        if (caretc != null && caretc.size() != 0) {
            results.addAll(caretc);
            adapter.setData(results, true);
        } else {
            getActivityHelper().showMessage(R.string.text_search_purchase_list_is_empty);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(boolean ifShowLoadingDialog) {
        // Appends rather than replaces, passing the advanced page number times 20 as the third
        // argument. Starting from pageIndex 0, the first call passes 20 and the next passes 40.
        results.addAll(CarModelParser.search(keywordEditText.getText().toString().trim(), 20, ++pageIndex * 20));
        adapter.setData(results, true);
        adapter.notifyDataSetChanged();
        notifyLaunchDataCompleted(ifShowLoadingDialog, false);
    }
    /*************************************** 事件处理 **************************** */

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            EventBus.getDefault().post(new CarModelsSelectedEvent(adapter.getSelectedCars(), 0));
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.btn_search:
                // Blank or whitespace-only input shows a toast and keeps the current results.
                // Otherwise paging restarts at 0 before the search runs.
                if (StringUtils.isNotEmpty(keywordEditText.getText().toString().trim())) {
                    pageIndex = 0;
                    searchPage(pageIndex);
                } else {
                    Toast.makeText(SearchLocalActivity.this, R.string.text_search_purchase, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
