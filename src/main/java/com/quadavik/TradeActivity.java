/*
 * Drives a trading dashboard screen that is hosted inside a parent activity, which is used as the
 * context for intents, toasts and dialogs. Three inner panels bind to views from the content
 * layout: a top grid of counters and shortcuts, a list of other users' purchase requests for the
 * current industry, and a list of the user's own products. The activity adds supply, demand and
 * recruit entries, two visitor charts and a keyword search bar. Every refresh reads from the
 * shared current-user object, and network callbacks post their view updates through mHandler.
 * onCreate must set the layout before it builds the panels, because their field initializers call
 * findViewById; onResume then refreshes every section.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ChartView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 交易中心
 *
 */
public final class TradeActivity extends AbstractBaseActivity {

    /**
     * Request code for the publish screen that supply, demand and recruit clicks start;
     * onActivityResult matches on it to offer completing the profile.
     */
    private static final int ACTION_PUBLISH_SDRINFO = 227;

    /**
     * Request code whose OK result carries an industry code; onActivityResult checks that code and
     * stores it as the user's latest product industry.
     */
    private static final int ACTION_SELECT_INDUSTRY = 212;

    /**
     * Shows the user's own products as a vertical list of inflated rows, or an empty placeholder
     * when there are none; its view fields are looked up at construction time, so it must be built
     * after the content view is set.
     */
    private final class ProductPanel {

        /**
         * Container that refreshProducts clears and refills with one row per product.
         */
        ViewGroup productsLayout = (ViewGroup) findViewById(R.id.products_layout);

        /**
         * Placeholder shown instead of productsLayout whenever the product list is empty.
         */
        View productEmptyView = findViewById(R.id.product_empty_parent);

        /**
         * Starts in the empty state until refreshProducts runs, and makes the placeholder's click
         * target open the same product handler used by the product rows.
         */
        ProductPanel() {
            productEmptyView.setVisibility(View.VISIBLE);
            productsLayout.setVisibility(View.GONE);
            findViewById(R.id.product_empty).setOnClickListener(getActivityHelper().productClickListener);
        }

        /**
         * 构造某一个产品view
         *
         * @param productJsonObject
         * @return
         * @throws JSONException
         */
        public final View buildProductView(JSONObject productJsonObject) throws JSONException {
            // Builds one product row from a JSON object, with defaults for missing keys: id 0,
            // empty strings, price 0 and business model 0. The row and its image are tagged with
            // the id so the shared productClickListener can tell which product was tapped. Thrown
            // JSONExceptions are left to refreshProducts, which logs them and skips that row.
            final int productId = JSONUtils.getInt(productJsonObject, "id", 0);
            final String productImageUrl = JSONUtils.getString(productJsonObject, "url", "").trim();
            final String productIUCode = JSONUtils.getString(productJsonObject, "productIUCodeN", "").trim();
            final String productName = JSONUtils.getString(productJsonObject, "name", "").trim();
            final String productUnit = JSONUtils.getString(productJsonObject, "supportUnit", "").trim();
            // Price is read as a double and narrowed to float, so it is later printed in float
            // form; for example 12.5 prints as "12.5".
            final float productPrice = Double.valueOf(JSONUtils.getDouble(productJsonObject, "price", 0)).floatValue();
            final int productBusinessModel = JSONUtils.getInt(productJsonObject, "businessModel", 0);

            // Resolves the raw code string to an industry entry; a null result means an unknown
            // code, and the row then shows no industry label.
            final IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(productIUCode);

            // Inflated with no parent, so the row gets its own layout params only when
            // productsLayout adds it.
            final View productView = getLayoutInflater().inflate(R.layout.item_trade_centre_product, null);

            final View layout = productView.findViewById(R.id.product_layout);
            final SimpleDraweeView imageView = (SimpleDraweeView) productView.findViewById(R.id.image1);
            final TextView nameTextView = (TextView) productView.findViewById(R.id.text_product_name);
            final TextView industryTextView = (TextView) productView.findViewById(R.id.text_product_industry);
            final TextView unitTextView = (TextView) productView.findViewById(R.id.text_product_unit);

            // The layout is tagged with the resolved industry code, or "" when the code is
            // unknown, while the image below is tagged with the raw code string as read from JSON.
            layout.setTag(R.id.tag_id, productId);
            layout.setTag(R.id.tag_user_uid, getCurrentUser().uid);
            layout.setTag(R.id.tag_industry_union_code, industryUniteCode != null ? industryUniteCode.iuCode : "");
            layout.setOnClickListener(getActivityHelper().productClickListener);
            layout.setVisibility(View.VISIBLE);
            // Every view starts hidden or blank and is filled in below, so a row never shows
            // partly built content.
            imageView.setVisibility(View.INVISIBLE);
            nameTextView.setText("");
            industryTextView.setText("");
            unitTextView.setText("");

            // 是否销售、代理、采购
            boolean[] businessModels = new boolean[]{false, false, false};
            // The sale-mode string array must hold at least three entries, one for each bit tested
            // below.
            final String[] productBusinessModels = getResources().getStringArray(R.array.product_sale_mode);
            // Bits 0, 1 and 2 of businessModel each switch on one sale mode; for example
            // businessModel 5 (binary 101) turns on modes 0 and 2 and leaves mode 1 off.
            businessModels[0] = ((productBusinessModel >> 0) % 2 == 1);
            businessModels[1] = ((productBusinessModel >> 1) % 2 == 1);
            businessModels[2] = ((productBusinessModel >> 2) % 2 == 1);

            // Joins the enabled mode names with ", " so that no separator appears before the first
            // name; with bits 0 and 2 set the result is "mode0, mode2".
            StringBuilder buffer = new StringBuilder();
            if (businessModels[0]) {
                buffer.append(productBusinessModels[0]);
            }
            if (businessModels[1]) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(productBusinessModels[1]);
            }
            if (businessModels[2]) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(productBusinessModels[2]);
            }
            // A zero price omits the price part entirely. Otherwise " ￥price" is added, and
            // "/unit" only when the unit is non-empty; for example price 12.5 with unit "kg" gives
            // " ￥12.5/kg".
            if (productPrice != 0) {
                buffer.append(" ").append("￥").append(productPrice);
                if (StringUtils.isNotEmpty(productUnit)) {
                    buffer.append("/").append(productUnit);
                }
            }

            final float desiredHeight = 65.0f;
            final float density = getResources().getDisplayMetrics().density;

            DisplayUtil.dip2px(desiredHeight, density);

            // The image is tagged and wired to the same listener as the row, so a tap on either
            // reaches productClickListener with a product id. Fresco loads the image only for a
            // non-empty URL; otherwise the drawee keeps its default content.
            imageView.setVisibility(View.VISIBLE);
            imageView.setTag(R.id.tag_id, productId);
            imageView.setTag(R.id.tag_industry_union_code, productIUCode);
            if (StringUtils.isNotEmpty(productImageUrl)) {
                FrescoUtils.setImageUrl(imageView, productImageUrl);
            }
            imageView.setOnClickListener(getActivityHelper().productClickListener);

            nameTextView.setText(productName);
            // The industry name is wrapped in square brackets, and the label is blank when the
            // code did not resolve.
            industryTextView.setText(industryUniteCode == null ? "" : "[" + industryUniteCode.name + "]");
            unitTextView.setText(buffer.toString());

            nameTextView.setVisibility(View.VISIBLE);
            industryTextView.setVisibility(View.VISIBLE);
            unitTextView.setVisibility(View.VISIBLE);

            return productView;
        }

        /**
         * Rebuilds the product list from getMyProducts on each call, switches between list and
         * placeholder, and updates the top grid's product tip and the product chart's visibility
         * to match the count.
         */
        public void refreshProducts() {
            // All old rows are removed first, so repeated calls never duplicate entries.
            this.productsLayout.removeAllViews();

            // 刷新我的产品
            View productView = null;
            final JSONArray products = getCurrentUser().getMyProducts();
            final int productsCount = products.length();
            // A count of zero shows the placeholder and hides the list; any positive count does
            // the reverse.
            if (productsCount > 0) {
                productEmptyView.setVisibility(View.GONE);
                productsLayout.setVisibility(View.VISIBLE);
            } else {
                productEmptyView.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.GONE);
            }

            // 设置产品列视图
            for (int i = 0; i < productsCount; i++) {
                // Each row is built in its own try, so one malformed product is logged and skipped
                // while the rest still appear.
                try {
                    productView = this.buildProductView(products.getJSONObject(i));
                    productsLayout.addView(productView);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }

            // 刷新数量
            if (topGridPanel != null && topGridPanel.productInfoTips != null) {
                // The tip that invites adding products shows only when the user has none; both
                // this tip and the chart layout are null-checked because they are created
                // elsewhere.
                topGridPanel.productInfoTips.setVisibility(productsCount > 0 ? View.GONE : View.VISIBLE);
            }
            // productChartLayout is assigned in initProductChart; the chart shows only when at
            // least one product exists.
            if (productChartLayout != null) {
                productChartLayout.setVisibility(productsCount > 0 ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Loads purchase requests for the user's latest product industry, leaves out those with uid -1
     * and the user's own, and shows at most five of them as tappable rows; it also handles the
     * "more" link.
     */
    @NBSInstrumented
    private final class PurchasePanel implements View.OnClickListener {

        /**
         * Loading placeholder, inflated on first use in showLoading and reused afterwards.
         */
        View loadingView;

        /**
         * Industry code of the last load; refreshPurchaseChance compares it with the user's
         * current code to decide whether to reload.
         */
        String industryUnionCode;

        /**
         * Filtered results of the last load, replaced in onFinish; showPurchaseViews reads it to
         * decide whether the container is shown.
         */
        final ArrayList<PurchaseAdapterBean> purchaseBeans = new ArrayList<PurchaseAdapterBean>();

        /**
         * One inflated row per bean, rebuilt by buildPurchaseViews in the same order as
         * purchaseBeans.
         */
        final ArrayList<View> purchaseViews = new ArrayList<View>();

        /**
         * Set while showPurchaseViews adds rows; it ends at the index of the last row added.
         */
        int visibleCount = 0;

        boolean loaded = false;

        /**
         * The panel's views are found inside this top section, so each lookup below depends on it
         * being present in the layout.
         */
        View purchaseChanceView = findViewById(R.id.top_purchase_chance);

        ViewGroup purchasesContainer = (ViewGroup) purchaseChanceView.findViewById(R.id.purchases_container);

        TextView purchaseChanceTitle = (TextView) purchaseChanceView.findViewById(R.id.purchase_chance_title);

        TextView changeIndustryText = (TextView) purchaseChanceView.findViewById(R.id.purchage_change_industry);

        /**
         * Routes the "more" link to this panel's onClick, where the missing bean tag sends it to
         * the purchase plaza; the container starts hidden and empty.
         */
        PurchasePanel() {
            purchaseChanceView.findViewById(R.id.more_layout).setOnClickListener(this);
            changeIndustryText.setOnClickListener(getActivityHelper().changeIndustryClickListener);
            purchasesContainer.setVisibility(View.GONE);
            purchasesContainer.removeAllViews();
        }

        /**
         * 加载商机
         */
        void loadPurchaseList() {
            // Requests the purchase list for industryUnionCode with the other filters left at zero
            // or empty. onStart and onComplete post UI work to mHandler, and onFinish only fills
            // purchaseBeans, so view changes run on the handler's thread.
            getAppService().getPurchaseList(0L, "", industryUnionCode, "", 0, new JsonCallback<JSONObject>() {

                @Override
                public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {

                    // A missing "Result" or "PurchaseArray" falls back to an empty object or
                    // array, which yields an empty list instead of an exception.
                    final JSONObject jsonResultObject = JSONUtils.getJSONObject(response, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);

                    // 解析商机信息
                    final List<PurchaseAdapterBean> adapterBeans = PurchaseAdapterBean.fromJSONArray(
                            JSONUtils.getJSONArray(jsonResultObject, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY), -1);

                    // Cleared before the filtered results are added, so each load replaces the
                    // earlier list.
                    purchaseBeans.clear();

                    // 排除无效用户和自己发布的采购
                    for (PurchaseAdapterBean purchaseBean : adapterBeans) {
                        // Skips beans whose uid is -1 and those posted by the current user; for
                        // example with current uid 42, beans with uid -1 or 42 are dropped and a
                        // bean with uid 7 is kept.
                        if (purchaseBean.mUid != -1 && purchaseBean.mUid != getCurrentUser().uid) {
                            purchaseBeans.add(purchaseBean);
                        }
                    }

                }

                // Builds the rows and then shows them, in that order, because showPurchaseViews
                // reads the purchaseViews list that buildPurchaseViews fills.
                @Override
                public void onComplete() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            buildPurchaseViews();
                            showPurchaseViews();
                        }
                    });
                }

                // Errors go to the helper's error display; purchaseBeans is not touched in this
                // callback.
                @Override
                public void onError(Exception error) {
                    getActivityHelper().showError(error);
                }

                // Replaces the container's contents with the loading placeholder while the request
                // runs.
                @Override
                public void onStart() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showLoading();
                        }

                    });
                }
            });
        }

        /**
         * Reloads only when no industry was loaded yet, when the user's latest industry has
         * changed since the last load, or when the last load produced no beans; otherwise the rows
         * already shown stay as they are.
         */
        final void refreshPurchaseChance() {
            if (StringUtils.isEmpty(this.industryUnionCode)
                    || !this.industryUnionCode.equals(getCurrentUser()._myProductLastestIndustryUnionCode)
                    || this.purchaseBeans.isEmpty()) {

                // The new code is stored before loading so the next call can compare against it,
                // even if the load fails.
                this.industryUnionCode = getCurrentUser()._myProductLastestIndustryUnionCode;

                final IndustryUniteCode industryUniteCode = ProductIndustryConstant
                        .getIndustryUniteCode(this.industryUnionCode);
                // The title becomes "<purchase chance>：<industry name>" and is shown only for a
                // known code; for an unknown code it is hidden and keeps its old text.
                if (industryUniteCode != null) {
                    this.purchaseChanceTitle.setText(getString(R.string.text_purchase_chance) + "："
                            + industryUniteCode.name);
                }
                this.purchaseChanceTitle.setVisibility(industryUniteCode != null ? View.VISIBLE : View.GONE);

                // Called even when the code does not resolve, in which case the raw code is sent
                // as the filter.
                loadPurchaseList();
            }
        }

        /**
         * Puts the shared loading view alone in the container and makes the container visible.
         */
        final void showLoading() {
            // Inflated only once, then reused by every later load.
            if (loadingView == null) {
                loadingView = getLayoutInflater().inflate(R.layout.empty_textview, null);
                TextView loadingText = (TextView) loadingView.findViewById(R.id.text);
                loadingText.setText(R.string.text_loading);
            }
            // removeAllViews runs before addView, which also detaches the reused loading view left
            // from an earlier call.
            purchasesContainer.setVisibility(View.VISIBLE);
            purchasesContainer.removeAllViews();
            purchasesContainer.addView(loadingView);
        }

        /**
         * Inflates one row per bean, fills its name, spec, budget and bid text, hides parts that
         * have no data, and tags the row with its bean for onClick.
         */
        final void buildPurchaseViews() {
            View purchaseView;
            PurchaseAdapterBean purchaseBean;
            TextView nameText;
            TextView specificationsText;
            TextView purchaseBudgetText;
            TextView stateText;
            View purchaseBudgetLayout;
            View purchaseSpecificationsLayout;
            View item;
            // Cleared first so rows from an earlier load are not kept.
            purchaseViews.clear();
            final int count = purchaseBeans.size();
            for (int i = 0; i < count; i++) {
                purchaseBean = purchaseBeans.get(i);

                purchaseView = getLayoutInflater().inflate(R.layout.item_trade_centre_of_purchase_chance, null);

                item = purchaseView.findViewById(R.id.item);
                nameText = (TextView) purchaseView.findViewById(R.id.text_name);
                specificationsText = (TextView) purchaseView.findViewById(R.id.text_purchase_spec_value);
                purchaseBudgetText = (TextView) purchaseView.findViewById(R.id.text_purchase_budget_value);
                purchaseSpecificationsLayout = purchaseView.findViewById(R.id.purchase_spec_layout);
                purchaseBudgetLayout = purchaseView.findViewById(R.id.purchase_budget_layout);
                stateText = (TextView) purchaseView.findViewById(R.id.text_state);

                // The name is followed by a space, the formatted count and the unit only when the
                // count is positive; a count of 0 shows the bare product name.
                nameText.setText(purchaseBean.mProductName
                        + (purchaseBean.mPurchaseCount > 0.0 ? (" " + NumberUtils.toString(purchaseBean.mPurchaseCount) + purchaseBean.mUnit)
                                : ""));
                specificationsText.setText(purchaseBean.mSpecsParameter);
                purchaseBudgetText.setText(purchaseBean.getBudgetText());

                // For the poster's own purchase only mBidCount is shown; for anyone else it is
                // mBidCount plus mVSupplierCount, so 3 bids and 2 suppliers give 5.
                stateText.setText(getString(
                        R.string.text_purchase_info_already_has_people_bid,
                        purchaseBean.mUid == getCurrentUser().uid ? purchaseBean.mBidCount : (purchaseBean.mBidCount
                                + purchaseBean.mVSupplierCount)));

                // The spec row is hidden when the spec text is empty.
                purchaseSpecificationsLayout.setVisibility(StringUtils.isEmpty(purchaseBean.mSpecsParameter) ? View.GONE
                        : View.VISIBLE);
                // The budget row needs both a positive price ceiling and a positive count; for
                // example ceiling 100 with count 0 hides it.
                purchaseBudgetLayout.setVisibility(purchaseBean.mPriceCeiling <= 0
                        || purchaseBean.mPurchaseCount <= 0 ? View.GONE : View.VISIBLE);

                // The tag is what onClick reads to open the detail page for this bean.
                item.setTag(R.id.tag_bean, purchaseBean);
                item.setOnClickListener(this);

                purchaseViews.add(purchaseView);
            }
        }

        /**
         * Hides the container when there are no beans; otherwise replaces its contents with up to
         * the first five rows.
         */
        final void showPurchaseViews() {
            if (purchaseBeans.isEmpty()) {
                purchasesContainer.setVisibility(View.GONE);
            } else {
                purchasesContainer.setVisibility(View.VISIBLE);
                purchasesContainer.removeAllViews();
                // Reset before the loop so each call starts counting from the first row.
                visibleCount = 0;
                // 最多显示5条
                for (int i = visibleCount; i < Math.min(purchaseViews.size(), 5); i++) {
                    // Bounded by min(size, 5), so with 8 rows only indexes 0 to 4 are added.
                    purchasesContainer.addView(purchaseViews.get(i));
                    visibleCount = i;
                }
            }
        }

        /**
         * Shared by purchase rows and the "more" link: a tagged bean with a positive id opens its
         * detail page, and any other view, including the untagged "more" link, opens the purchase
         * plaza.
         */
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Views without a bean tag return null here, which leads to the plaza branch below.
            PurchaseAdapterBean purchaseBean = (PurchaseAdapterBean) view.getTag(R.id.tag_bean);
            // The detail page receives the purchase id and the bean's statistics object under
            // fixed extra keys.
            if (purchaseBean != null && purchaseBean.mId > 0) {
                Intent intent = new Intent(getMainActivity(), PurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", purchaseBean.mId);
                intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean",
                        purchaseBean.mSearchListResultBackStatisticsBean);
                startActivity(intent);
            } else {

                // 做生意_中采购_点击需求
                AnalyticsTracker.onEvent(getMainActivity(), "PurchaseListClick", "做生意中采购需求点击");

                // 进入采购广场
                final Intent intent = new Intent(getMainActivity(), PurchasePlazaActivity.class);
                startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * 顶部网格数据控制器
     */
    @NBSInstrumented
    private final class TopGridPanel implements View.OnClickListener {

        /**
         * Raw recommend count cast to int in refreshTopGrid.
         */
        int sdrCount;

        int productCount;

        /**
         * Looked up at construction; all other grid views are found only when this layout exists,
         * and refreshTopGrid uses them without null checks.
         */
        View gridLayout = findViewById(R.id.top_grid);

        View supplyTab;

        View purchaseTab;

        View bidTab;

        View mySupplyDemandTab;

        View productsTab;

        View favoritedTab;

        TextView supplyCountText;

        TextView purchaseCountText;

        TextView bidCountText;

        TextView supplyDemandCountText;

        TextView productCountText;

        TextView favCountText;

        Button sdrInfoButton;

        Button productInfoButton;

        TextView sdrInfoTips;

        TextView productInfoTips;

        View sdrInfoButtonLayout;

        View productInfoButtonLayout;

        /**
         * Finds the tabs, counters, tips and buttons, wires their clicks to this panel, and fills
         * them once through refreshTopGrid.
         */
        TopGridPanel() {
            if (gridLayout != null) {
                supplyTab = gridLayout.findViewById(R.id.tab1);
                purchaseTab = gridLayout.findViewById(R.id.tab2);
                bidTab = gridLayout.findViewById(R.id.tab3);
                mySupplyDemandTab = gridLayout.findViewById(R.id.tab5);
                productsTab = gridLayout.findViewById(R.id.tab6);
                favoritedTab = gridLayout.findViewById(R.id.tab7);

                supplyCountText = (TextView) gridLayout.findViewById(R.id.text1);
                purchaseCountText = (TextView) gridLayout.findViewById(R.id.text2);
                bidCountText = (TextView) gridLayout.findViewById(R.id.text3);
                supplyDemandCountText = (TextView) gridLayout
                        .findViewById(R.id.text5);
                productCountText = (TextView) gridLayout.findViewById(R.id.text6);
                favCountText = (TextView) gridLayout.findViewById(R.id.text7);

                sdrInfoButton = (Button) findViewById(R.id.trade_sdr_info_button);
                productInfoButton = (Button) findViewById(R.id.trade_product_info_button);

                sdrInfoTips = (TextView) findViewById(R.id.trade_sdr_info_tips);
                productInfoTips = (TextView) findViewById(R.id.trade_product_info_tips);

                sdrInfoButtonLayout = findViewById(R.id.trade_sdr_info_button_layout);
                productInfoButtonLayout = findViewById(R.id.trade_product_info_button_layout);

                sdrInfoButton.setOnClickListener(this);
                productInfoButton.setOnClickListener(this);

                supplyTab.setOnClickListener(this);
                purchaseTab.setOnClickListener(this);
                bidTab.setOnClickListener(this);
                mySupplyDemandTab.setOnClickListener(this);
                productsTab.setOnClickListener(this);
                favoritedTab.setOnClickListener(this);

                // The first fill runs here, so the user's industry code must already be set;
                // onCreate sets a default before building this panel.
                refreshTopGrid();
            }
        }

        /**
         * Refills every counter and tip from the current user object; callers post it to mHandler
         * after a trade-info refresh so it runs with fresh values.
         */
        public void refreshTopGrid() {
            // recommendCount is narrowed to int for display; a count of exactly 0 is replaced
            // below by the zero string resource.
            sdrCount = (int) getCurrentUser().recommendCount;
            supplyCountText.setText(String.valueOf(sdrCount));
            purchaseCountText.setText(String.valueOf(getCurrentUser().purchaseCount));
            bidCountText.setText(String.valueOf(getCurrentUser().bidCount));

            // Counts how many of supply, demand and recruit are non-empty, so the value is in the
            // range 0 to 3; supply and recruit set with no demand gives 2.
            int count = 0;
            if (StringUtils.isNotEmpty(getCurrentUser().supply)) {
                ++count;
            }
            if (StringUtils.isNotEmpty(getCurrentUser().demand)) {
                ++count;
            }
            if (StringUtils.isNotEmpty(getCurrentUser().recruit)) {
                ++count;
            }
            supplyDemandCountText.setText(String.valueOf(count));

            // Shows the length of the user's own product list.
            productCountText.setText(String.valueOf(getCurrentUser().getMyProducts().length()));

            favCountText.setText(String.valueOf(getCurrentUser().productFavCount));
            // A zero count shows the R.string.zero text rather than "0".
            if (getCurrentUser().recommendCount == 0) {
                supplyCountText.setText(R.string.zero);
            }

            // Falls back to the literal label "我的" when the latest industry code does not resolve.
            final IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser()._myProductLastestIndustryUnionCode);
            final String productIndustry = industryUniteCode != null ? industryUniteCode.name : "我的";
            if (gridLayout != null) {
                gridLayout.setVisibility(View.VISIBLE);
            }
            // The supply-and-demand tip visibility comes from the two-argument StringUtils.isEmpty
            // check on supply and demand.
            sdrInfoTips
                    .setVisibility(StringUtils.isEmpty(getCurrentUser().supply, getCurrentUser().demand) ? View.VISIBLE
                            : View.GONE);
            // The product tip shows while the user's product array is empty.
            productInfoTips.setVisibility(JSONUtils.isEmpty(getCurrentUser().getMyProducts()) ? View.VISIBLE : View.GONE);

            // The supply-and-demand button and its layout are hidden on every refresh.
            sdrInfoButton.setVisibility(View.GONE);
            sdrInfoButtonLayout.setVisibility(View.GONE);

            // productCount is the number of products in that industry, not the length of the
            // user's own list that productCountText shows.
            productCount = ProductIndustryConstantNew.getProductCount(getCurrentUser()._myProductLastestIndustryUnionCode);
            // Formats the tip with the industry name and product count and trims it, since the
            // span offsets below are computed on this trimmed string.
            String productTipsFormat = getString(R.string.text_trade_product_title_tips_xxx, productIndustry,
                    productCount).trim();

            SpannableString spannableString = new SpannableString(productTipsFormat);
            // 设置高亮样式
            int startIndex = productTipsFormat.lastIndexOf(String.valueOf(productCount));
            // Enlarges the last occurrence of the count digits by 1.4x; for count 12 the span
            // covers the two characters starting where "12" last appears.
            int length = String.valueOf(productCount).length();
            int endIndex = startIndex + length;
            spannableString.setSpan(new RelativeSizeSpan(1.4f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置字体状态
            endIndex = productTipsFormat.length();
            // Colors the final run of characters whose length matches the click-to-look string, so
            // the formatted tip is expected to end with that text.
            startIndex = productTipsFormat.length() - getString(R.string.text_click_to_look).length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The styled text goes on the product button, whose click opens the full product list
            // for this industry.
            productInfoButton.setText(spannableString);
        }

        /**
         * Dispatches by view id. The tabs open the user's lists, some with startActivityForResult,
         * and the customer-service entry calls a phone number for members or opens membership for
         * others. The two info buttons open the plaza and product list screens, each followed by
         * analytics events.
         */
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // customerServiceLayout also has this listener, so its id is matched in the tab4
            // branch below.
            final int id = view.getId();
            if (id == R.id.tab1) {

                // 潜在客户
                final Intent intent = new Intent(getMainActivity(), SupplyMainActivity.class);
                startActivity(intent);

                AnalyticsTracker.onEvent(getMainActivity(), "ClickDealPotentialCustomers", "交易界面点击潜在客户");

            } else if (id == R.id.tab2) {

                // 做生意_中采购_点击我的采购
                AnalyticsTracker.onEvent(getMainActivity(), "MyPurchaseClick", "做生意中我的采购点击");

                // 我的采购列表
                final Intent intent = new Intent(getMainActivity(), MyPurchaseListActivity.class);
                // Started for a result from the parent context, unlike the plain startActivity
                // tabs.
                startActivityForResult(intent, 228);
            } else if (id == R.id.tab3) {
                // 我的竞标列表
                final Intent intent = new Intent(getMainActivity(), MySendBidListActivity.class);
                startActivity(intent);
            } else if (id == R.id.tab4 || id == R.id.trade_special_customer_service) {

                // A positive member value means a member, who gets the phone call; zero or below
                // opens the membership flow instead.
                if (getCurrentUser().member > 0) {
                    // 联系专属客服
                    getActivityHelper().callPhone(getString(R.string.text_member_customer_service_phone_number));
                } else {
                    // 打开会员
                    getActivityHelper().openMember();
                }

                AnalyticsTracker.onEvent(getMainActivity(), "ClickDealSuperService", "交易界面点击超级客服");
            } else if (id == R.id.tab5) {
                // 供求列表
                final Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
                // Passed as false so the list screen opens without its slide-from-bottom entry.
                intent.putExtra("extra_openWithSlideFromBottom", false);
                startActivity(intent);
            } else if (id == R.id.tab6) {
                // 我的产品
                final Intent intent = new Intent(getMainActivity(), MyProductsListActivity.class);
                startActivity(intent);
            } else if (id == R.id.tab7) {
                // 我的收藏
                final Intent intent = new Intent(getMainActivity(), MyFavoritedProductListActivity.class);
                startActivityForResult(intent, 228);
            } else if (id == R.id.trade_sdr_info_button) {

                // 进入供求平台
                final Intent intent = new Intent(getMainActivity(), SDRPlazaActivity.class);
                startActivity(intent);

                // 交易_点击产品信息-按钮
                AnalyticsTracker.onEvent(getMainActivity(), "ClickDealProducts", "交易界面点击产品信息-按钮");
                // 交易_点击查看新产品
                AnalyticsTracker.onEvent(getMainActivity(), "ClickDealNewProducts", "交易界面点击查看新产品");
            } else if (id == R.id.trade_product_info_button) {
                // 进入更多产品列表
                final Intent intent = new Intent(getMainActivity(), IndustryProductAllActivity.class);
                // The product list opens filtered to the user's latest product industry, the same
                // code used by the purchase panel.
                intent.putExtra("extra_industryCode", getCurrentUser()._myProductLastestIndustryUnionCode);
                startActivity(intent);

                // 交易_点击产品信息-按钮
                AnalyticsTracker.onEvent(getMainActivity(), "ClickDealProducts", "交易界面点击产品信息-按钮");
                // 交易_点击查看新供求
                AnalyticsTracker.onEvent(getMainActivity(), "ClickDealNewSupplyandDemand", "交易界面点击查看新供求");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * The three panels are created once in onCreate, in a fixed order, and are shared by the
     * callbacks below.
     */
    private TopGridPanel topGridPanel;

    private PurchasePanel purchasePanel;

    private ProductPanel productPanel;

    private View customerServiceLayout;

    private View goToOpenLayout;

    private EditText searchInput;
    /**
     * Holds cached chart data; loadSdrChart reads it under the "sdrChartData" key before fetching
     * from the network.
     */
    private final ChartView.Support chartSupport = new ChartView.Support();

    private ImageView clearImage;
    private Button searchButton;
    /**
     * 供求信息
     */
    private TextView supplyText;
    private TextView demandText;
    private TextView recruitText;
    private TextView recruitLabelText;
    private View supplyLayout;
    private View demandLayout;
    private View recruitLayout;
    private Button refreshButton;
    /**
     * 用户浏览记录
     */
    private TextView mySupplyNumText;
    private ChartView sdrChart;
    private View sdrChartLayout;
    TextView productSysNumText;
    ChartView productChart;
    View productChartLayout;
    /**
     * 软件盘
     */
    private InputMethodManager inputMethodManager;

    private boolean resumed;

    /**
     * Opens the publish screen for the tapped entry, passing the matching SDRMethod name as
     * extra_infoType and ACTION_PUBLISH_SDRINFO as the request code. keywordBarClickListener also
     * calls it directly with a layout view.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            int id = view.getId();
            // Only the three layout ids are handled; a click from any other view id does nothing
            // beyond the trace hooks.
            if (id == R.id.supply_layout) {

                // 供需_点击供应
                AnalyticsTracker.onEvent(getMainActivity(), "DealSubClick", "交易内点击供应");

                final Intent intent = new Intent(TradeActivity.this, PublishSDRInfoActivity.class);
                // The extra carries the enum constant's name string, for example "SUPPLY".
                intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
                startActivityForResult(intent, ACTION_PUBLISH_SDRINFO);

            } else if (id == R.id.demand_layout) {

                // 供需_点击需求
                AnalyticsTracker.onEvent(getMainActivity(), "DealSubClick", "交易内点击需求");

                final Intent intent = new Intent(TradeActivity.this, PublishSDRInfoActivity.class);
                intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
                startActivityForResult(intent, ACTION_PUBLISH_SDRINFO);

            } else if (id == R.id.recruit_layout) {

                // 供需_点击招聘
                AnalyticsTracker.onEvent(getMainActivity(), "DealSubClick", "交易内点击招聘");

                final Intent intent = new Intent(TradeActivity.this, PublishSDRInfoActivity.class);
                intent.putExtra("extra_infoType", SDRMethod.RECRUIT.name());
                startActivityForResult(intent, ACTION_PUBLISH_SDRINFO);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Chart and visitor-count clicks both open the visitor list; any other id is ignored.
     */
    private final View.OnClickListener sdrChartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            final int id = view.getId();
            if (id == R.id.sdr_chart_view || id == R.id.text_my_supply_num) {
                AnalyticsTracker.onEvent(getMainActivity(), "DealImageClick", "交易内点击查看我供求折线图");
                // 查看我的供求，用户列表
                final Intent intent = new Intent(getMainActivity(), MyVisitorListActivity.class);
                startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Sends the user's current supply, demand and recruit texts to be refreshed on the server,
     * then shows a success or failure toast on the handler thread.
     */
    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        // Outcome of the latest refresh: -1 until a response arrives, then the "back" value. Only
        // 1 is treated as success by the toast.
        int result = -1;
        // Records the analytics event and shows the toast for whatever result holds when the
        // callback completes.
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // 做生意内_点击一键更新
                AnalyticsTracker.onEvent(getMainActivity(), "DealRefreshSDH", "交易内点击一键更新");
                Toast.makeText(getMainActivity(), result == 1 ? R.string.text_refresh_successful : R.string.text_refresh_failure,
                        Toast.LENGTH_SHORT).show();
            }
        };
        // onFinish stores the result and stamps the last publish time, and onComplete posts the
        // toast, so the toast reads the value set in onFinish.
        final ServiceCallback<JSONObject> refreshCallback = new JsonCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A missing "Result" gives an empty object, so back falls back to -1 and the toast
                // reports failure.
                final JSONObject jResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                result = JSONUtils.getInt(jResult, "back", -1);
                // The publish time is set to now and saved after any parsed response, whatever its
                // back value.
                getCurrentUser().lastPublishSDRInfoTime = System.currentTimeMillis();
                getCurrentUser().save();
            }

            @Override
            public void onComplete() {
                mHandler.post(refreshRunnable);
            }
        };

        // Resets result to -1 before the request, so an earlier success is never shown for a call
        // that produced no response.
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            result = -1;
            getAppService().refreshSDRInfo(
                    getCurrentUser().supply,
                    getCurrentUser().demand,
                    getCurrentUser().recruit,
                    refreshCallback
            );
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Handles a trade-info style response: it shows any server message, and on back 0 it
     * re-fetches trade info and then refreshes the top grid on the handler thread.
     */
    final ServiceCallback<JSONObject> tradeInfoCallback = new JsonCallback<JSONObject>() {

        @Override
        public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            final JSONObject jResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // Defaults to -2 when "back" is missing, which never equals the success value 0
            // checked below.
            final int back = JSONUtils.getInt(jResult, "back", -2);
            // The message is looked for first at the top level and then inside "Result"; an empty
            // or missing message shows nothing.
            JSONObject messageObject = JSONUtils.getJSONObject(response, "Message", null);
            if (messageObject == null) {
                messageObject = JSONUtils.getJSONObject(jResult, "Message", null);
            }
            if (JSONUtils.isNotEmpty(messageObject)) {
                getActivityHelper().showMessage(messageObject);
            }

            // Only back 0 triggers the follow-up refresh, which posts refreshTopGrid after
            // refreshTradeInfo completes.
            if (back == 0) {
                getAppService().refreshTradeInfo(new JsonCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                topGridPanel.refreshTopGrid();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onError(Exception error) {
            getActivityHelper().showError(error);
        }

    };

    /**
     * Opens the visitors list for the product id stored in the tapped view's tag.
     */
    final View.OnClickListener productChartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // A missing or non-numeric tag becomes -1, which returns early after closing the
            // trace; initProductChart sets the tag to 0, which passes this check and is sent as
            // product id 0.
            final int productId = NumberUtils.getInt(view.getTag(R.id.tag_id), -1);
            if (productId == -1) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // 交易内_点击查看我的产品折线图
            AnalyticsTracker.onEvent(getMainActivity(), "DealImageClick", "交易内点击查看我产品折线图");

            final Intent intent = new Intent(getMainActivity(), MyVisitorProductUserListActivity.class);
            intent.putExtra("extra_productId", productId);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Keyword bars for supply and demand: with no text yet, the click is forwarded to the publish
     * flow; otherwise it opens the keyword editor with the stored keywords.
     */
    private View.OnClickListener keywordBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            final int id = view.getId();
            // Passing supplyLayout makes publishClickListener take its supply branch, exactly as a
            // direct tap on that layout would.
            if (id == R.id.ln_tagview_s) {
                if (StringUtils.isEmpty(getCurrentUser().supply)) {
                    // 没有供应时先发布供应
                    publishClickListener.onClick(supplyLayout);
                } else {
                    AnalyticsTracker.onEvent(getMainActivity(), "KeywordBarClick", "供应关键字栏点击");
                    final Intent intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.SUPPLY_KEYDOWN.name());
                    intent.putExtra("extra_keywords", getCurrentUser().supply_keywords);
                    startActivity(intent);
                }
            } else if (id == R.id.ln_tagview_d) {
                if (StringUtils.isEmpty(getCurrentUser().demand)) {
                    // 没有需求时先发布需求
                    publishClickListener.onClick(demandLayout);
                } else {
                    AnalyticsTracker.onEvent(getMainActivity(), "KeywordBarClick", "需求关键字栏点击");
                    final Intent intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.DEMAND_KEYDOWN.name());
                    intent.putExtra("extra_keywords", getCurrentUser().demand_keywords);
                    startActivity(intent);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Returns 2 as the finish animation action that the base activity requests.
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * The parent activity that hosts this screen; intents, toasts and dialogs use it as their
     * context.
     */
    @Override
    public Activity getMainActivity() {return getParent();}

    /**
     * Handles three request codes: 215 refreshes products and charts; a publish result with
     * RESULT_OK, when the helper reports missing profile info, shows a dialog that opens the
     * user's profile; an industry result stores the chosen industry.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 215 triggers the same reload as refreshTradeData, whatever the result code.
        if (requestCode == 215) {
            refreshTradeData();
        } else if (requestCode == ACTION_PUBLISH_SDRINFO) {
            // The dialog appears only after a successful publish and only while
            // needPerfectUserInfo returns true.
            if (resultCode == RESULT_OK && getActivityHelper().needPerfectUserInfo()) {

                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                        intent.putExtra("extra_uid", getCurrentUser().uid);
                        startActivity(intent);
                    }
                };

                // Built on the parent activity; the negative button just dismisses the dialog.
                new AlertDialog.Builder(getMainActivity())
                        .setMessage(R.string.text_sdr_perfectdialog_info1)
                        .setPositiveButton(R.string.text_immediately_perfect, clickListener)
                        .setNegativeButton(R.string.text_cancel, DialogClickListeners.dismissListener).show();
            }
        } else if (requestCode == ACTION_SELECT_INDUSTRY) {
            if (resultCode == RESULT_OK) {
                // The returned string is resolved first, so an unknown code leaves the saved
                // industry unchanged.
                final IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(data
                        .getStringExtra("result_industryUnionCode"));
                if (industryUniteCode != null) {
                    // Only the stored code changes here; on Android onActivityResult runs before
                    // onResume, so refreshPurchaseChance then sees the new code and reloads
                    // purchases.
                    getCurrentUser()._myProductLastestIndustryUnionCode = industryUniteCode.iuCode;
                    getCurrentUser().save();
                }
            }
        }
    }

    /**
     * Reloads the user's products from the server, then rebuilds the product list and grid counter
     * on the handler thread and starts a product chart load.
     */
    public final void refreshTradeData() {
        getAppService().refreshMyProducts(new JsonCallback<JSONObject>() {
            @Override
            public void onComplete() {
                // The list rebuild and counter update are posted, while loadProductChart below is
                // called directly because it only starts a request.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        productPanel.refreshProducts();
                        if (topGridPanel != null && topGridPanel.productCountText != null) {
                            final int count = getCurrentUser().getMyProducts().length();
                            topGridPanel.productCountText.setText(String.valueOf(count));
                        }
                    }
                });
                loadProductChart();
            }
        });
    }

    public void refreshHeader() {
    }

    /**
     * Feeds the raw response to the product chart and derives the visitor caption from the same
     * object.
     */
    void updateProductChart(JSONObject paramObject) {
        productChart.setProductChartDataInfo(paramObject);
        showVisitCount(productSysNumText, R.string.text_my_product_sys_num, paramObject);
    }

    /**
     * 加载产品图表
     */
    public void loadProductChart() {
        // The response is handed to updateProductChart through mHandler, so the chart and caption
        // are set on the handler thread.
        getAppService().getProductChartData(new JsonCallback<JSONObject>() {
            @Override
            public void onFinish(final JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProductChart(response);
                    }
                });
            }
        });
    }

    /**
     * 初始化产品表
     */
    public void initProductChart() {
        // Must run after onCreate sets the layout; refreshProducts null-checks productChartLayout
        // because it relies on this assignment.
        productChartLayout = findViewById(R.id.product_chart_view_layout);
        productSysNumText = (TextView) findViewById(R.id.text_my_product_sys_num);
        productChart = (ChartView) findViewById(R.id.product_chart_view);

        // Tag 0 lets productChartClickListener pass its -1 check.
        productChart.setTag(R.id.tag_id, 0);
        productChart.setOnClickListener(productChartClickListener);

        productSysNumText.setTag(R.id.tag_id, 0);
        productSysNumText.setOnClickListener(productChartClickListener);

        // Hidden until refreshProducts finds at least one product.
        productChartLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化搜索控件
     */
    private void initSearchBar() {
        // Sets up the search bar only when its header layout is present: the search button appears
        // only with non-blank text, the IME search action and the button both run searchKeyword,
        // and dragging the scroll view hides the keyboard.
        final View searchInputLayout = findViewById(R.id.item_search_input_layout_head_view);
        if (null != searchInputLayout) {
            // 初始化控件
            searchButton = (Button) searchInputLayout.findViewById(R.id.button_search);
            searchInput = (EditText) searchInputLayout.findViewById(R.id.input);
            clearImage = (ImageView) searchInputLayout.findViewById(R.id.clear);

            // 设置默认状态
            searchButton.setVisibility(View.GONE);
            // The button stays hidden until text is typed, and the hint describes the combined
            // search.
            searchInput.setHint(R.string.hint_search_sdr_or_product);

            // The clear icon is bound to the input by the shared helper.
            DialogClickListeners.bindClearButton(searchInput, clearImage);

            // 设置搜索事件
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Only the search action is consumed; any other IME action returns false so default
            // handling continues.
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchKeyword();
                        return true;
                    }
                    return false;
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace-only text such as "  " trims to empty and keeps the button
                    // hidden.
                    searchButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    searchKeyword();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // inputMethodManager must be set before a touch arrives; onCreate assigns it before
            // calling initSearchBar.
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only move events hide the keyboard, and the handler returns false so the
                    // scroll view still scrolls.
                    if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 搜索关键字
     */
    private final void searchKeyword() {
        // Blank input shows a toast and stops. Otherwise the trimmed keyword opens the combined
        // search screen, the keyboard is hidden, and two analytics events are logged.
        if (searchInput != null) {
            final String keyword = searchInput.getText().toString().trim();
            // The keyword is already trimmed, so text of spaces only counts as empty.
            if (StringUtils.isEmpty(keyword)) {
                Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The keyword is passed under extra_keyword.
            final Intent intent = new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class);
            intent.putExtra("extra_keyword", keyword);
            startActivity(intent);

            // 隐藏软件盘
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            // 做生意_综合查找_点击数
            AnalyticsTracker.onEvent(getMainActivity(), "ComplexSearchDeal", "交易界面复合搜索点击数");
            // 做生意_综合查找次数
            AnalyticsTracker.onEvent(TradeActivity.this, "BusinessSearchClick1255", "做生意综合搜索次数");
        }
    }

    /**
     * 访客数显示
     * @param textButton
     * @param formationResID
     * @param data
     */
    private final void showVisitCount(final TextView textButton, final int formationResID, final JSONObject data) {
        // Sums vCount over Result.data and builds a caption with the sum enlarged and the
        // click-to-look text colored, then sets it on the handler thread. Any exception leaves the
        // old text in place.
        try {
            final JSONObject jsonObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "data", JSONUtils.EMPTY_JSONARRAY);

            // Missing entries count as 0; for example values 3 and 4 give 7.
            int vCount = 0;
            int jsonArraySize = jsonArray.length();
            for (int i = 0; i < jsonArraySize; i++) {
                vCount += JSONUtils.getInt(jsonArray.getJSONObject(i), "vCount", 0);
            }
            final String vCountText = String.valueOf(vCount);
            final String ssidText = getString(R.string.text_click_to_look).trim();
            // The caption is the trimmed formatted text with the trimmed click-to-look string
            // added, for example "…7" plus the click text.
            final String caption = getString(formationResID, vCountText).trim() + ssidText;

            // 设置高亮样式
            int startIndex = caption.lastIndexOf(vCountText);
            // The 1.4x span covers the last place the sum's digits appear in the caption.
            int length = vCountText.length();
            int endIndex = startIndex + length;
            final SpannableString ss = new SpannableString(caption);
            ss.setSpan(new RelativeSizeSpan(1.4F), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体颜色
            startIndex = caption.lastIndexOf(ssidText);
            // The color span starts at the last place the click-to-look text appears, which is the
            // end, since that text was appended last.
            length = ssidText.length();
            endIndex = startIndex + length;
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color));
            ss.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Posted because callers may run on the network or background thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    textButton.setText(ss);
                }
            });
        } catch (Exception e) {
            // 当错误时，不显示统计数据
        }
    }

    /**
     * 刷新供需
     */
    private void refreshSupplyDemand() {
        // 填充供求内容
        supplyText.setText(getCurrentUser().supply);
        // Fills the three text fields and picks the recruit label from recruitType (1 gives the
        // apply-for text). With any of the three texts non-empty it shows the chart, starts
        // loading it and shows the refresh button; otherwise it hides both and resets the caption.
        demandText.setText(getCurrentUser().demand);
        recruitText.setText(getCurrentUser().recruit);
        recruitLabelText.setText(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);

        // A single non-empty field, such as demand alone, is enough to show the chart and the
        // refresh button.
        if (StringUtils.isNotEmpty(getCurrentUser().supply)
                || StringUtils.isNotEmpty(getCurrentUser().demand)
                || StringUtils.isNotEmpty(getCurrentUser().recruit)) {
            sdrChartLayout.setVisibility(View.VISIBLE);

            loadSdrChart();
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            sdrChartLayout.setVisibility(View.GONE);
            // Plain caption with no visitor count, since no chart data is loaded in this case.
            mySupplyNumText.setText(getString(R.string.text_my_supply).toString().trim());
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * 加载供求图表
     */
    public void loadSdrChart() {
        // Runs off the main thread: cached data is used when present, and only a cache miss
        // fetches from the network.
        getAppService().runOnBackstageThread(new Runnable() {

            @Override
            public void run() {
                // Reads the cache entry under the same key that a fetch stores below.
                final JSONObject jsonObject = chartSupport.getReportChartDataJsonCache("sdrChartData");
                // A non-empty cached object fills the chart and caption with no network call.
                if (JSONUtils.isNotEmpty(jsonObject)) {
                    sdrChart.SetInfo(jsonObject);
                    showVisitCount(mySupplyNumText, R.string.text_my_supply_num, jsonObject);
                } else {
                    // On success the response fills the chart and caption and is then cached, so
                    // later loads take the branch above.
                    getAppService().getSDRChartData(new JsonCallback<JSONObject>() {
                        @Override
                        public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                            sdrChart.SetInfo(response);
                            showVisitCount(mySupplyNumText, R.string.text_my_supply_num, response);
                            // 缓存obj
                            chartSupport.putReportChartDataJsonCache("sdrChartData", response);
                        }

                        @Override
                        public void onError(Exception error) {
                            // A failed fetch hides the chart layout on the handler thread and then
                            // shows the error.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sdrChartLayout.setVisibility(View.GONE);
                                }
                            });
                            getActivityHelper().showError(error);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化
        super.setContentView(R.layout.trade_centre);
        // The layout is set before super.onCreate and before the panels, whose field initializers
        // call findViewById.
        super.onCreate(savedInstanceState);

        // Gives the user a default industry code before the panels are built, because
        // TopGridPanel's constructor reads it through refreshTopGrid.
        if (StringUtils.isEmpty(getCurrentUser()._myProductLastestIndustryUnionCode)) {
            getCurrentUser()._myProductLastestIndustryUnionCode = ProductIndustryConstant.getFirstStringUniteCode();
        }

        // Built in this order: topGridPanel first, so that later refreshProducts calls can update
        // its product tip.
        topGridPanel = new TopGridPanel();
        purchasePanel = new PurchasePanel();
        productPanel = new ProductPanel();

        customerServiceLayout = findViewById(R.id.trade_special_customer_service);
        goToOpenLayout = customerServiceLayout.findViewById(R.id.text_go_to_open);
        // Customer-service clicks go to TopGridPanel.onClick, which matches this view's id.
        customerServiceLayout.setOnClickListener(topGridPanel);

        supplyText = (TextView) findViewById(R.id.text_supply);
        demandText = (TextView) findViewById(R.id.text_demand);
        recruitText = (TextView) findViewById(R.id.text_recruit);
        recruitLabelText = (TextView) findViewById(R.id.lable_recruit);

        supplyLayout = findViewById(R.id.supply_layout);
        demandLayout = findViewById(R.id.demand_layout);
        recruitLayout = findViewById(R.id.recruit_layout);
        refreshButton = (Button) findViewById(R.id.once_refresh_btn);
        refreshButton.setOnClickListener(refreshClickListener);
        mySupplyNumText = (TextView) findViewById(R.id.text_my_supply_num);
        sdrChart = (ChartView) findViewById(R.id.sdr_chart_view);
        sdrChartLayout = findViewById(R.id.sdr_chart_view_layout);

        sdrChart.setOnClickListener(sdrChartClickListener);

        mySupplyNumText.setOnClickListener(sdrChartClickListener);

        // 设置事件
        supplyLayout.setOnClickListener(publishClickListener);
        demandLayout.setOnClickListener(publishClickListener);
        recruitLayout.setOnClickListener(publishClickListener);
        // Fetched before initSearchBar, whose touch handler and searchKeyword use it.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initSearchBar();
        // Run last, so productChartLayout exists before onResume triggers refreshProducts.
        initProductChart();
    }

    /**
     * Clears the resumed flag after the base teardown, as onPause does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Each return to the screen refreshes, in order, the supply-and-demand section, the purchase
     * panel (reloading only if needed), the product list and the membership badge. It then fetches
     * trade info and refreshes the top grid on the handler thread when that finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Runs first so the supply-and-demand chart load starts as early as possible.
        refreshSupplyDemand();
        purchasePanel.refreshPurchaseChance();
        productPanel.refreshProducts();
        refreshHeader();
        if (goToOpenLayout != null) {
            goToOpenLayout.setVisibility(getCurrentUser().member > 0 ? View.GONE : View.VISIBLE);
        }
        // The top grid is refreshed only after the server call completes, so its counters reflect
        // the fetched values.
        getAppService().refreshTradeInfo(new JsonCallback<JSONObject>() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        topGridPanel.refreshTopGrid();
                    }
                });
            }
        });
    }
}
