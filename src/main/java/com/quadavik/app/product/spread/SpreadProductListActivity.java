/*
 * Lists the signed-in user's promoted products, built on UserProductsListActivity's list, adapter
 * and paging state. onCreate puts the current user's uid into the intent before the base setup
 * runs, then shows or hides a points hint from the user's membership and points. loadData asks the
 * service for the spread list; productListCallback rebuilds products, fills in missing owner uids,
 * drops deleted entries when excludeDeleted is set, and posts the adapter update to mHandler. The
 * header areas and the spread button share onClick, which opens a screen chosen by view id, and an
 * OK result from the product picker (request 247) refreshes the list. Tapping a row opens
 * SpreadProductDetailActivity for that product.
 */
package com.quadavik.app.product.spread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.UserProductsListActivity;
import com.quadavik.app.me.MeBasicInformationEditActivity;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SpreadProductListActivity extends UserProductsListActivity implements View.OnClickListener {

	/**
	 * Assigned in initHeaderView; headerView is reassigned again in getDefaultEmptyView.
	 */
	private ViewGroup headerView;
	private ViewGroup integralLayout;
	private ViewGroup profileLayout;
	private ViewGroup authLayout;
	private ViewGroup explanationLayout;
	private Button spreadButton;

    @Override
    protected void initHeaderView() {
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.product_spread_header_view, null);
        integralLayout = (ViewGroup) headerView.findViewById(R.id.spread_integral_layout);
        profileLayout = (ViewGroup) headerView.findViewById(R.id.spread_profile_layout);
        authLayout = (ViewGroup) headerView.findViewById(R.id.spread_auth_layout);
        explanationLayout = (ViewGroup) headerView.findViewById(R.id.spread_explanation);
        // The spread button is looked up on the activity layout, not inside headerView.
        spreadButton = (Button) findViewById(R.id.button_spread);

        explanationLayout.setOnClickListener(this);
        spreadButton.setOnClickListener(this);
        authLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);

        getListView().addHeaderView(headerView);
    }

    @Override
    public int getListLayoutId() {
        return R.layout.my_spread_products_listview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("extra_userUid", getCurrentUser().uid);// 在调用super.onCreate之前设置这个参数
        super.onCreate(savedInstanceState);
        // integralLayout is read here, so initHeaderView must have run by the time super.onCreate
        // returns. Worked cases: a member with 9 points hides the hint, a non-member with 9 shows
        // it, and a negative member value always falls to the hidden branch.
        if (getCurrentUser().member > 0 && getCurrentUser().integral < 8) {// 会员 && 积分<8
            integralLayout.setVisibility(View.VISIBLE);
        } else if (getCurrentUser().member == 0 && getCurrentUser().integral < 10) {// 非会员  && 积分<10
            integralLayout.setVisibility(View.VISIBLE);
        } else {
            integralLayout.setVisibility(View.GONE);
        }

        getListView().setOnItemClickListener(itemClickListener);

        // Set after super.onCreate, so the adapter must already exist by then.
        productAdapter.spreadMode = true;

    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    // 列表为空时，使用隐藏了标签区域的新头部视图作为空视图
    @Override
    protected View getDefaultEmptyView() {
        // The current header is emptied, and the field is pointed at a freshly inflated copy with
        // its label area hidden; later uses of headerView then refer to this empty view.
        headerView.removeAllViews();
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.product_spread_header_view, null);
        headerView.findViewById(R.id.spread_lable_layout).setVisibility(View.GONE);
        return headerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title and buttons are reset on every resume, not only on creation.
        postNavControlsInvalidate();
    }

    protected final ServiceCallback<JSONObject> productListCallback = new JsonCallback() {

        @Override
        public void onFinish(JSONObject jsonObj, ServiceCallback.ResponseInfo info) throws Exception {

            JSONObject resultJson = JSONUtils.getJSONObject(jsonObj, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray jsonArray = JSONUtils.getJSONArray(resultJson, "productList", JSONUtils.EMPTY_JSONARRAY);

            // The shared products list is emptied on every reply, whether the page is being
            // replaced or appended.
            products.clear();

            if (JSONUtils.isNotEmpty(jsonArray)) {
                // Beans are built with -1 as the uid, and the loop below treats -1 and 0 as
                // missing.
                List<ProductAdapterBean> beans = ProductAdapterBean.createList(getMainActivity(), -1l, jsonArray, 3);
                products.addAll(beans);
            }

            // 设置uid
            for (ProductAdapterBean bean : products) {
                // e.g. a bean with mUid 0 gets userUid, the uid placed in the intent in onCreate.
                if (bean.mUid == -1l || bean.mUid == 0l) {
                    bean.mUid = userUid;
                }
            }

            // 不显示删除的项
            if (excludeDeleted) {
                ArrayList<ProductAdapterBean> shownProductsList = new ArrayList<ProductAdapterBean>();
                for (ProductAdapterBean productAdapterBean : products) {
                    if (productAdapterBean.mIsDelete==0) {
                        shownProductsList.add(productAdapterBean);
                    }
                }

                // Filtering builds a new list and reassigns products rather than removing entries
                // from the old one.
                products = shownProductsList;
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // clearOldData, stored by loadData, decides whether existing rows are dropped
                    // before the new ones are added.
                    if (clearOldData) {
                        productAdapter.clearItems();
                    }

                    productAdapter.addItems(products);
                    productAdapter.notifyDataSetChanged();
                    notifyLaunchDataCompleted(clearOldData, true);

                    // This checks the list after filtering, so a reply with only deleted items
                    // also hides both buttons, including back.
                    if (products.size()==0) {
                        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
                        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }

        @Override
        public void onError(Exception ex) {
            // Failures go to the base class's fail handler, which ends the load.
            notifyLaunchDataFail(ex);
        }

    };

    @Override
    public void loadData(boolean isClearOldData) {
        // Kept in a field because the callback reads it later, after the request returns.
        clearOldData = isClearOldData;
        prepareForLaunchData(clearOldData);
        getPage(clearOldData);
        getAppService().getSpreadProductList(productListCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 247 is the request code onClick uses when opening the product picker; only an OK result
        // triggers a refresh.
        if (requestCode == 247 && resultCode == Activity.RESULT_OK) {
            postRefresh();
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // One Intent is built for each click; ids not handled in the switch leave it unused.
        Intent intent = new Intent();
        int id = v.getId();
        switch (id) {
            case R.id.button_spread:
                intent.setClass(this, MyProductsListActivity.class);
                // The picker is opened with extra_isspreading set to true.
                intent.putExtra("extra_isspreading", true);
                startActivityForResult(intent, 247);// 经过选择和推送之后会刷新该页
                AnalyticsTracker.onEvent(getMainActivity(), "Iwanttopushothercommoditiesclick", "我要推送其他商品点击");
                break;
            case R.id.spread_explanation:
                intent.setClass(this, ExplanationWebViewActivity.class);
                // The explanation page is opened with extra_type 1.
                intent.putExtra("extra_type", 1);
                startActivity(intent);
                break;
            case R.id.spread_profile_layout:
                intent.setClass(this, MeBasicInformationEditActivity.class);
                startActivity(intent);
                break;
            case R.id.spread_auth_layout:
                intent.setClass(this, UserAuthActivity.class);
                startActivity(intent);
                break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void postNavControlsInvalidate() {
        getNavigationBarHelper().titleText.setText(R.string.text_spread_product);// 设置标题
        getNavigationBarHelper().reset();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightActionButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // The bean comes from the tag on the row's name view; rows without that view or tag do
            // nothing.
            View itemtext = view.findViewById(R.id.text_name);
            if(itemtext != null){
                ProductAdapterBean tag = (ProductAdapterBean) itemtext.getTag(R.id.tag_bean);
                if(tag != null){
                    // The product id and creation time are passed under the same extra keys that
                    // SpreadProductDetailActivity reads in onCreate.
                    int id1 = tag.mId;
                    long createtime = tag.mCreateTime;
                    Intent intent = new Intent(SpreadProductListActivity.this, SpreadProductDetailActivity.class);
                    intent.putExtra("extra_productId", id1);
                    intent.putExtra("extra_productCreateTime", createtime);
                    startActivity(intent);
                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

}
