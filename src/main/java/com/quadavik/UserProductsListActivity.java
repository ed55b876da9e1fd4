/*
 * Lists the products one user has published, fetching the whole list in one request for the uid
 * from the intent, or for the current user. onCreate builds the adapter, lets subclasses add
 * headers before the adapter is set, and sends item clicks to the shared product click listener.
 * In onFinish the callback parses Result.productList, fills in missing owner uids and drops
 * taken-down products when excludeDeleted is set. It then posts to mHandler to update the adapter
 * and report completion. Subclasses set the adapter's public flags to choose checkboxes, status
 * text or spread counts.
 */
package com.quadavik;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某位用户 (extra_userUid, 缺省为当前用户) 发布的产品列表; 点一项打开产品.
 * <p>子类 (我的产品, 推广产品) 换用自己的布局 (getListLayoutId), 列表头 (initHeaderView, addEmptyHeader),
 * 导航栏 (postNavControlsInvalidate) 与请求 (loadData); 列表项的勾选框, 状态和推广信息由 productAdapter 的开关控制.
 */
public class UserProductsListActivity extends AbstractListActivity {

    /**
     * Created in onCreate before initHeaderView runs, so subclass header code can already use it.
     */
    protected UserProductsAdapter productAdapter;

    /** 本次请求解析出的产品 (子类的回调使用). */
    protected List<ProductAdapterBean> productList = new ArrayList<ProductAdapterBean>();
    protected List<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

    /** 列表所属用户. */
    protected long userUid;
    /** 产品没有 uid 时补上的所有者 uid (同 userUid). */
    protected long ownerUid;

    /**
     * Set by loadData and read later by the posted update to decide whether to clear the adapter
     * first.
     */
    protected boolean isRefresh;
    protected boolean clearOldData;
    /** 选择要推广的产品时为 true. */
    protected boolean isSpreading;
    /** 为 true 时不显示已删除 (下架) 的产品. */
    protected boolean excludeDeleted;

    /** 列表页的布局, 须含 android:id/list 的 ListView. */
    public int getListLayoutId() {
        return R.layout.listview;
    }

    /** 在设置 Adapter 之前添加列表头. */
    protected void initHeaderView() {
    }

    /** 在设置 Adapter 之前添加列表为空时的列表头. */
    public void addEmptyHeader() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(getListLayoutId());
        super.onCreate(savedInstanceState);
        // With no extra the list belongs to the current user, which also selects the "my products"
        // title.
        userUid = getIntent().getLongExtra("extra_userUid", getCurrentUser().uid);
        ownerUid = userUid;
        // Other users' lists never show what they took down.
        excludeDeleted = userUid != getCurrentUser().uid;

        // initHeaderView and addEmptyHeader run between creating the adapter and setting it, as
        // their descriptions require.
        productAdapter = new UserProductsAdapter(getMainActivity(), getListView());
        initHeaderView();
        addEmptyHeader();
        setListAdapter(productAdapter);
        getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
        // Not postNavControlsInvalidate: subclasses' versions read views they find after this.
        setupDefaultNav();
    }

    private void setupDefaultNav() {
        getNavigationBarHelper().titleText.setText(userUid == getCurrentUser().uid
                ? R.string.label_q_my_products : R.string.screens_user_products);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    /** 设置导航栏. */
    @Override
    public void postNavControlsInvalidate() {
        setupDefaultNav();
    }

    private final ServiceCallback<JSONObject> shopProductsCallback = new JsonCallback() {

        @Override
        public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // Missing Result or productList keys fall back to empty JSON, which gives an empty
            // list.
            final JSONArray array = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result",
                    JSONUtils.EMPTY_JSONOBJECT), "productList", JSONUtils.EMPTY_JSONARRAY);
            final ArrayList<ProductAdapterBean> loaded = new ArrayList<ProductAdapterBean>();
            for (ProductAdapterBean bean : ProductAdapterBean.parseList(getMainActivity(), -1, array, 2)) {
                // Products whose uid is -1 or 0 take ownerUid, so mUid always names an owner.
                if (bean.mUid == -1 || bean.mUid == 0) {
                    bean.mUid = ownerUid;
                }
                // Deleted products are kept only while excludeDeleted is false, which onCreate
                // sets only for the current user's own list.
                if (!excludeDeleted || bean.mIsDelete == 0) {
                    loaded.add(bean);
                }
            }
            // The adapter is changed in this posted Runnable, through mHandler, not directly in
            // onFinish.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A screen that is already finishing gets no update.
                    if (isFinishing()) {
                        return;
                    }
                    // Only a refresh clears the old rows before the new ones are added.
                    if (isRefresh) {
                        productAdapter.clearItems();
                    }
                    productAdapter.addItems(loaded);
                    productAdapter.notifyDataSetChanged();
                    // Completion is reported only after the rows are in the adapter.
                    notifyLaunchDataCompleted(isRefresh, true);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }
    };

    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;
        prepareForLaunchData(isRefresh);
        // The uid is the only request parameter. No page is sent, because isNeedLoadMore is false.
        getAppService().getShopProductList(userUid, shopProductsCallback);
    }

    @Override
    protected boolean isNeedLoadMore() {
        // The whole list comes in one answer.
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * 产品列表项: 勾选框 (showCheckBox), 图片, 名称, 价格与状态. 名称控件的 tag_bean 为该项产品.
     */
    public static class UserProductsAdapter extends AbstractBaseAdapter<ProductAdapterBean> {

        /** 显示勾选框 (编辑, 选择模式). */
        public boolean showCheckBox;
        /** 只能选一项 (由页面在点击时保证; 这里只用于显示). */
        public boolean singleSelectMode;
        /** 不显示审核与下架状态. */
        public boolean hideStatus;
        /** 推广列表: 状态处显示推广次数. */
        public boolean spreadMode;

        public UserProductsAdapter(Context context, View listView) {
            super(context, listView);
        }

        /** 以 items 替换全部内容. */
        public void setItems(List<? extends ProductAdapterBean> items) {
            setData(items);
        }

        /**
         * Reuses convertView when one is given and sets every child on each call, so a recycled
         * row carries nothing over from a previous product. A price of 0 or less shows the
         * negotiable text instead of a number.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user_product, parent, false);
            }
            final ProductAdapterBean bean = getItem(position);
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.product_check);
            check.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            // The checked state comes from the bean's mIsSelected, so selection lives in the data,
            // not in the recycled view.
            check.setChecked(bean.mIsSelected);
            FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.product_image), bean.mPicUrl);
            final TextView name = (TextView) convertView.findViewById(R.id.text_name);
            name.setText(bean.mName);
            // Storing the bean on the name view lets code that holds the view find its product.
            name.setTag(R.id.tag_bean, bean);
            ((TextView) convertView.findViewById(R.id.product_price)).setText(bean.mPrice > 0
                    ? NumberUtils.toCommonPriceStyle(bean.mPrice, bean.mSupportUnit)
                    : mContext.getString(R.string.screens_price_negotiable));
            final TextView status = (TextView) convertView.findViewById(R.id.product_status);
            String statusText = "";
            // spreadMode takes priority over hideStatus. A product with mPromoteNo 3 gets the
            // spread-count string formatted with 3.
            if (spreadMode) {
                statusText = mContext.getString(R.string.screens_product_spread_count, bean.mPromoteNo);
            } else if (!hideStatus) {
                // Being taken down outranks a failed review: a deleted product with review status
                // 2 shows only the offline text, and any other status shows nothing.
                if (bean.mIsDelete != 0) {
                    statusText = mContext.getString(R.string.adapter_product_offline);
                } else if (bean.mReviewStatus == 2) {
                    statusText = mContext.getString(R.string.adapter_product_review_failed);
                }
            }
            status.setText(statusText);
            // An empty status is set to GONE so that it takes no space.
            status.setVisibility(StringUtils.isNotEmpty(statusText) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
