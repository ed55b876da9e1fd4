/*
 * Shows a list of car brands, or in select mode 1 only a "no limit" option, and reports the chosen
 * brand through the event bus. Loading is driven by the inherited BrandSearchPresenter. onCreate
 * shows a loading dialog and registers this activity as the view with setView. The presenter then
 * hands its results to setBrands, which fills the adapter and dismisses the dialog. Picking a row
 * posts a BrandSelectedEvent with that row's id and name, then finishes.
 */
package com.quadavik.app.product.ddcar;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.BrandListAdapter;
import com.quadavik.app.product.ddcar.adapterbean.CarBrandEntityBean;
import com.quadavik.app.product.ddcar.event.BrandSelectedEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class BrandSearchActivity extends BrandSearchPresenter implements BrandSearchView {
    @Override
    public void setBrands(ArrayList<CarBrandEntityBean> brands) {
        // A final copy lets the anonymous Runnable capture the list. The adapter update and dialog
        // dismissal then run from mHandler's queue rather than on the calling thread.
        final ArrayList<CarBrandEntityBean> brands_ = brands;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BrandSearchActivity.this.brandAdapter.setData(brands_);
                BrandSearchActivity.this.brandAdapter.notifyDataSetChanged();
                getActivityHelper().dismissLoadingDialog();
            }
        });
    }

    @Override
    public void refreshBrands(boolean ifShowLoadingDialog) {
        // Reloads with both loadBrands flags set to true, whatever value is passed in.
        loadBrands(true, true);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.brand_search);
        super.onCreate(savedInstanceState);
        getActivityHelper().showLoadingDialog(getResources().getString(R.string.text_loading));
        initViews();
        initSearchBar();
        anyBrandLayout = (LinearLayout) findViewById(R.id.local_any);
        searchHandler = new BrandSearchPresenter.SearchHandler();
        dataLayout = (FrameLayout) findViewById(R.id.data);
        getBrandListView().setOnItemClickListener(this);
        setView(this);
        brandAdapter = new BrandListAdapter(this);
        getBrandListView().setAdapter(brandAdapter);

        if (selectMode == 1) {// 模式 1 时显示“不限”选项，隐藏品牌列表
            dataLayout.setVisibility(View.GONE);
            anyBrandLayout.setVisibility(View.VISIBLE);
            anyBrandLayout.setOnClickListener(anyBrandClickListener);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            anyBrandLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // The id and name are read from brandList by the clicked position, so brandList must stay
        // in the same order as the adapter's rows.
        EventBus.getDefault().post(new BrandSelectedEvent(brandList.get(position).brandId, brandList.get(position).brandName));
        finish();
        NBSEventTraceEngine.onItemClickExit();
    }
}
