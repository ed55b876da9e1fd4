/*
 * Shows the current user's products and changes behavior according to intent flags read in
 * onCreate. In plain mode the list can be edited, bulk-deleted or long-press-deleted, and it has a
 * publish button. Purchasing and spreading modes allow a single selection that the right
 * navigation button acts on, and offer mode posts the tapped product on the event bus and closes.
 * Data goes from loadData through the app service into productLoadCallback, which fills
 * productList and then hands it to productAdapter on mHandler. postNavControlsInvalidate rebuilds
 * the navigation bar after every load or mode change, and all selection listeners work on the
 * mIsSelected flags of the adapter's items.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.common.ProductListScrollListener;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.event.ProductChangedEvent;
import com.quadavik.event.ProductDeletedEvent;
import com.quadavik.event.ProductSelectEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.TipsDialog;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的产品列表
 */
public class MyProductsListActivity extends UserProductsListActivity {

    /**
     * Bottom bar holding the select-all and delete buttons; it is visible only while editMode is
     * true.
     */
    private LinearLayout selectOrDeleteLayout;
    private Button selectAllButton;
    private Button deleteButton;
    @ViewInject(R.id.publish_product)
    private View publishButton;
    private View emptyHeaderView;
    /**
     * Id of the product chosen by selectItemClickListener, or -1 when nothing is chosen;
     * spreadClickListener acts only on values above 0.
     */
    private int selectedProductId = -1;
    /**
     * Read from the "extra_purchaseId" extra in onCreate, and -1 when the extra is absent.
     */
    private int purchaseId = -1;
    /**
     * Tag, name and clear-image description are copied together with the selection and joined into
     * a keyword by spreadClickListener; deselecting resets only selectedProductId, not these
     * three.
     */
    private String selectedTag = "";
    private String selectedName = "";
    private String selectedClearImageDesc = "";
    /**
     * Stored as the tag_type tag on the right navigation button; editToggleListener tracks an
     * analytics event when it finds this value.
     */
    private final String emptyOnClickTag = "emptyOnclick";
    /**
     * Flips after every press of selectAllButton, so presses alternate between select-all and
     * invert-each.
     */
    private boolean selectAllState = true; //全选时为true，反选时为false
    /**
     * True while checkboxes and the select/delete bar are shown; postNavControlsInvalidate reads
     * it to pick the button text and the long-press handler.
     */
    private boolean editMode = false;
    private View hotIcon;
    /**
     * Created at most once per activity instance, so the no-store tip is shown no more than once
     * even if the list reloads.
     */
    private TipsDialog tipsDialog;
    /**
     * Per-user preferences loaded in onCreate, updated when the tip is shown, and saved again in
     * onDestroy.
     */
    private UserSharedPrefferencesConstant userPrefs;
    /**
     * Chooses which finish animation code getActivityFinishAnimationAction returns.
     */
    private boolean openWithSlideFromBottom;

    /**
     * 是否快速启动拟定产品信息
     */
    private boolean quickToOpenAddProduct;

    /**
     * Purchasing mode: single selection, a bidding button, and no empty view.
     */
    private boolean isPurchasing;

    /**
     * Offer mode: tapping an item returns it as a ProductSelectEvent.
     */
    private boolean isOffer;

    /**
     * Switches edit mode on and off. Selections are cleared first, so either state starts with
     * nothing checked. Leaving edit mode restores the normal item click, which is the choose
     * listener in offer mode and the helper's default otherwise.
     */
    final View.OnClickListener editToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            clearAllSelections();
            if (editMode) {
                productAdapter.showCheckBox = false;
                selectOrDeleteLayout.setVisibility(View.GONE);
                editMode = false;
                postNavControlsInvalidate();
                getListView().setOnItemClickListener(isOffer ? chooseItemClickListener : getActivityHelper().defaultItemClickListener);
            } else {
                // The analytics event fires only for this exact class, not for a subclass.
                if (MyProductsListActivity.this.getClass().getName().equals(MyProductsListActivity.class.getName())) {
                    if (getCurrentUser().member > 0) {
                        AnalyticsTracker.trackEvent(getMainActivity(), "MemberclickAddProducts", "我的店铺会员点击添加产品信息");
                    } else {
                        AnalyticsTracker.trackEvent(getMainActivity(), "noMemberclickAddProducts", "我的店铺非会员点击添加产品信息");
                    }
                }
                // 已发布商品页中编辑的点击
                String tag = (String) v.getTag(R.id.tag_type);
                // The tag is set by postNavControlsInvalidate, so clicks coming from the
                // navigation button are tracked.
                if (StringUtils.isNotEmpty(tag)) {
                    if (tag.equals(emptyOnClickTag)) {
                        AnalyticsTracker.trackEvent(getMainActivity(), "PublishedGoodsclick", "我要推广推送商品页发布商品点击");
                    }
                }

                productAdapter.showCheckBox = true;
                selectOrDeleteLayout.setVisibility(View.VISIBLE);
                editMode = true;
                postNavControlsInvalidate();
                // While editing, tapping a row toggles its checkbox instead of opening the
                // product.
                getListView().setOnItemClickListener(toggleItemClickListener);
            }
            // Both calls are needed so every visible row redraws with the new checkbox visibility.
            productAdapter.notifyDataSetChanged();
            getListView().invalidateViews();
        }
    };

    /**
     * Deletes one product through a confirmation dialog; it is attached only in plain mode when
     * not editing.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Holds the pressed item between the long press and the dialog's OK button.
        ProductAdapterBean selectedBean;

        // Removes the item from the adapter before sending the request, so the list updates at
        // once; the server reply is not inspected, and onComplete only detaches the service
        // callback.
        void deleteSelectedProduct() {
            if (selectedBean != null) {
                productAdapter.removeItem(selectedBean);
                productAdapter.notifyDataSetChanged();
                // If the last item was removed, a reload is posted and edit mode is left so the
                // empty state can show.
                if (productAdapter.isEmpty()) {
                    postRefresh();
                    editMode = false;
                    selectOrDeleteLayout.setVisibility(View.GONE);
                }
                postNavControlsInvalidate();
                // Single deletes pass the product id with an empty array, whereas the bulk delete
                // passes 0 with an array of ids.
                getAppService().deleteProducts(selectedBean.mId, new JSONArray(), new JsonCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                        getAppService().setServiceCallback((ServiceCallback) null);
                    }
                });
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedBean = (ProductAdapterBean) parent.getItemAtPosition(position);

            // The dialog is shown first and then made non-cancelable by outside touches.
            final MessageDialogBuilder dialog = new MessageDialogBuilder(getMainActivity()).setMessage(R.string.confirm_delete_your_product)
                    .setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedProduct();
                        }
                    });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            // Returning true consumes the long press, so no item click follows it.
            return true;
        }

    };

    /**
     * Resets every item's mIsSelected flag without redrawing; callers notify the adapter
     * themselves.
     */
    private void clearAllSelections() {
        for (ProductAdapterBean productAdapterBean : productAdapter.getItems()) {
            productAdapterBean.mIsSelected = false;
        }
    }

    /**
     * Opens the product editor without a request code, so its result does not reach
     * onActivityResult, unlike addProductClickListener which uses 220.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final Intent intent = new Intent(getMainActivity(), ProductEditActivityV2.class);
            startActivity(intent);
        }
    };

    /**
     * Acts as both the load callback and a Runnable: the product array is parsed in onFinish, then
     * the callback posts itself to mHandler so run() updates the adapter.
     */
    protected final ServiceCallback<JSONObject> productLoadCallback = new JsonCallback() {

        public void parseProducts(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {

            // A missing "Result" object or "productList" array falls back to empty defaults, which
            // gives an empty list instead of an error.
            JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result",
                    JSONUtils.EMPTY_JSONOBJECT), "productList", JSONUtils.EMPTY_JSONARRAY);

            productList.clear();

            if (JSONUtils.isNotEmpty(jsonArray)) {
                // The last argument is 0 in spreading, purchasing or offer mode, and 2 in plain
                // mode.
                List<ProductAdapterBean> productBeans = ProductAdapterBean.parseList(getMainActivity(), -1, jsonArray, isSpreading
                        || isPurchasing || isOffer ? 0 : 2);
                productList.addAll(productBeans);
            }

            for (ProductAdapterBean productAdapterBean : productList) {
                // Items with no owner id (-1 or 0) take ownerUid, so every bean carries an owner.
                if (productAdapterBean.mUid == -1 || productAdapterBean.mUid == 0) {
                    productAdapterBean.mUid = ownerUid;
                }
            }

            // 是推广，剔除已删除
            if (isSpreading) {
                // In spreading mode, productList is replaced by a new list holding only items
                // whose mIsDelete is 0.
                ArrayList<ProductAdapterBean> adapterBeans = new ArrayList<ProductAdapterBean>();
                for (ProductAdapterBean productAdapterBean : productList) {
                    if (productAdapterBean.mIsDelete == 0) {
                        adapterBeans.add(productAdapterBean);
                    }
                }
                productList = adapterBeans;
            }

            mHandler.post(this);
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            parseProducts((JSONObject) result, responseInfo);
        }

        @Override
        public void run() {
            // The result is skipped if the activity is already finishing.
            if (!isFinishing()) {
                // On refresh the old items are dropped; otherwise setItems is applied on top of
                // the current adapter content.
                if (isRefresh) {
                    productAdapter.clear();
                }
                productAdapter.setItems(productList);
                productAdapter.notifyDataSetChanged();
                notifyLaunchDataCompleted(isRefresh, true);
                postNavControlsInvalidate();

                // The no-store tip appears only for a non-empty list in plain mode, and only until
                // the preference records that it was shown for this user.
                if (!productList.isEmpty()
                        && !userPrefs.mTipsMyProductList1NoStoreTipsDialogIsShowned
                        && !isOffer
                        && !isPurchasing
                        && !isSpreading) {
                    if (tipsDialog == null) {
                        tipsDialog = new TipsDialog(getActivityHelper(), MyProductsListActivity.this);
                        tipsDialog.setMessage(R.string.text_tips_proudct_is_no_store_go_to_edit_to_up);
                        tipsDialog.setButton(R.string.text_i_know_less, null);
                        tipsDialog.setCloseVisible(false);
                        tipsDialog.setCancelable(false);
                        tipsDialog.setCanceledOnTouchOutside(false);
                        tipsDialog.show();
                        userPrefs.mTipsMyProductList1NoStoreTipsDialogIsShowned = true;
                        // The flag is saved right away under the current uid, so the tip is not
                        // shown again in later sessions.
                        userPrefs.saveInstance(MyProductsListActivity.this, getCurrentUser().uid);
                    }
                }

                productList.clear();
            }
        }
    };

    @Override
    public int getListLayoutId() {
        return R.layout.my_products_listview;
    }

    /**
     * Only purchasing and offer modes add this header; tapping it opens the editor with request
     * code 220.
     */
    @Override
    public void addEmptyHeader() {
        if (isPurchasing || isOffer) {
            emptyHeaderView = getLayoutInflater().inflate(R.layout.product_empty, null);
            emptyHeaderView.findViewById(R.id.product_empty).setOnClickListener(addProductClickListener);
            getListView().addHeaderView(emptyHeaderView);
        }
    }

    /**
     * Detaches the shared service callback after the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        getAppService().setServiceCallback((ServiceCallback) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every mode flag and the user uid extra are set before super.onCreate runs.
        openWithSlideFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
        getIntent().putExtra("extra_userUid", getCurrentUser().uid);
        isPurchasing = getIntent().getBooleanExtra("extra_ispurchasing", false);
        isOffer = getIntent().getBooleanExtra("extra_isoffer", false);
        purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
        isSpreading = getIntent().getBooleanExtra("extra_isspreading", false);
        super.onCreate(savedInstanceState);

        hotIcon = findViewById(R.id.ic_hot);

        userPrefs = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);
        productAdapter.hideStatus = true;
        // In quick-start mode the editor opens at once with code 220; results 6000 or 411 then
        // close this activity as well.
        quickToOpenAddProduct = getIntent().getBooleanExtra("extra_quickToOpenAddProduct", false);
        if (quickToOpenAddProduct) {
            startActivityForResult(new Intent(getMainActivity(), ProductEditActivityV2.class), 220);
        }

        // Purchasing and spreading use single selection with visible checkboxes.
        if (isPurchasing || isSpreading) {
            productAdapter.showCheckBox = true;
            productAdapter.singleSelectMode = true;
            getListView().setOnItemClickListener(selectItemClickListener);
        }

        // Offer mode sets its listener after the purchasing/spreading one, so it wins if both
        // flags are set.
        if (isOffer) {
            getListView().setOnItemClickListener(chooseItemClickListener);
        }

        selectOrDeleteLayout = (LinearLayout) findViewById(R.id.select_or_delete);
        selectAllButton = (Button) findViewById(R.id.btn_all_select);
        deleteButton = (Button) findViewById(R.id.btn_delete);

        selectAllButton.setOnClickListener(selectAllClickListener);
        deleteButton.setOnClickListener(deleteClickListener);

        // The publish button starts hidden; postNavControlsInvalidate shows it in plain mode when
        // the list has items and editing is off.
        publishButton.setOnClickListener(addProductClickListener);
        publishButton.setVisibility(View.GONE);
        // The scroll listener that works with the publish button is installed only in plain mode.
        if (!isPurchasing && !isSpreading && !isOffer) {
            setOnScrollListener(new ProductListScrollListener(this, publishButton));
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the preferences before the parent tears down.
        userPrefs.saveInstance(this, getCurrentUser().uid);
        super.onDestroy();
    }

    /**
     * Any deletion or change event reloads the list; EventBus finds these handlers by their
     * onEventMainThread name and runs them on the main thread.
     */
    public void onEventMainThread(final ProductDeletedEvent productDeletedEvent) {
        if (productDeletedEvent != null) {
            postRefresh();
        }
    }

    public void onEventMainThread(final ProductChangedEvent productChangedEvent) {
        if (productChangedEvent != null) {
            postRefresh();
        }
    }

    /**
     * Opens the editor with request code 220, so onActivityResult can reload or finish.
     */
    final private View.OnClickListener addProductClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getMainActivity(), ProductEditActivityV2.class);
            startActivityForResult(intent, 220);
        }
    };

    @Override
    public void loadData(boolean isRefresh) {
        // The flag is stored in a field because productLoadCallback.run() reads it later to decide
        // whether to clear the adapter.
        this.isRefresh = isRefresh;

        prepareForLaunchData(this.isRefresh);

        getAppService().loadProducts(productLoadCallback);
    }

    /**
     * Spreading mode gets a layout with an add-product button; plain and offer modes get the
     * common empty layout with a publish button; purchasing mode gets null.
     */
    @Override
    protected View getDefaultEmptyView() {
        View emptyView = null;
        if (isSpreading) {
            emptyView = getLayoutInflater().inflate(R.layout.product_spread_listview_empty, null);
            emptyView.findViewById(R.id.product_empty_add_product).setOnClickListener(addProductClickListener);
        } else if (!isPurchasing) {
            emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
            ((TextView) emptyView.findViewById(R.id.text_hint)).setText(R.string.text_my_product_list_empty);
            ((ImageView) emptyView.findViewById(R.id.image_hint)).setImageResource(R.drawable.product_empty);
            Button btnHint = ((Button) emptyView.findViewById(R.id.btn_hint));
            btnHint.setText(R.string.text_publish_product);
            btnHint.setOnClickListener(publishClickListener);
        }

        return emptyView;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // Purchasing and offer modes never ask for an empty view; other modes defer to the parent.
        return isPurchasing || isOffer ? false : super.isNeedEmptyViewIfAdapterDataIsEmpty();
    }

    /**
     * Rebuilds the navigation bar for one of three modes. Purchasing and spreading show a bidding
     * or spread action, offer shows an edit button with no back button, and plain mode also drives
     * the edit UI state.
     */
    @Override
    public void postNavControlsInvalidate() {
        if (isPurchasing || isSpreading) {
            getNavigationBarHelper().resetViews();
            getNavigationBarHelper().titleText.setText(R.string.text_purchasing_detail_bt_info);
            getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().hiddenView.setVisibility(View.INVISIBLE);
            // The action button is hidden on an empty list because there is nothing to select.
            getNavigationBarHelper().rightButton.setVisibility(productAdapter.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            getNavigationBarHelper().rightButton.setText(R.string.text_my_bidding_right);
            getNavigationBarHelper().rightButton.setOnClickListener(biddingClickListener);
            hotIcon.setVisibility(View.GONE);

            // Spreading reuses the purchasing layout but replaces the title and the action
            // handler.
            if (isSpreading) {
                getNavigationBarHelper().titleText.setText(R.string.text_product_spread);
                getNavigationBarHelper().rightButton.setOnClickListener(spreadClickListener);
            }
        } else if (isOffer) {
            getNavigationBarHelper().titleText.setText(R.string.text_my_products_list);
            getNavigationBarHelper().resetViews();
            getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().hiddenView.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton.setText(R.string.text_edit);
            getNavigationBarHelper().rightButton.setTag(R.id.tag_type, emptyOnClickTag);
            getNavigationBarHelper().rightButton.setOnClickListener(editToggleListener);
            hotIcon.setVisibility(View.GONE);
        } else {
            getNavigationBarHelper().titleText.setText(R.string.text_my_products_list);
            getNavigationBarHelper().resetViews();
            getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().hiddenView.setVisibility(View.INVISIBLE);
            // With an empty list, plain mode hides both the edit button and the publish button.
            if (productAdapter.isEmpty()) {
                getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
                publishButton.setVisibility(View.GONE);
            } else {
                getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
                if (editMode) {
                    getNavigationBarHelper().rightButton.setText(R.string.text_cancel);
                    productAdapter.showCheckBox = true;
                    selectOrDeleteLayout.setVisibility(View.VISIBLE);
                    publishButton.setVisibility(View.GONE);
                    // Long-press delete is switched off while editing so it does not mix with the
                    // checkbox selection.
                    getListView().setOnItemLongClickListener(null);
                } else {
                    getNavigationBarHelper().rightButton.setText(R.string.text_edit);
                    productAdapter.showCheckBox = false;
                    selectOrDeleteLayout.setVisibility(View.GONE);
                    publishButton.setVisibility(View.VISIBLE);
                    getListView().setOnItemLongClickListener(itemLongClickListener);
                }
            }
            getNavigationBarHelper().rightButton.setTag(R.id.tag_type, emptyOnClickTag);
            getNavigationBarHelper().rightButton.setOnClickListener(editToggleListener);
            hotIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Code 220 is the product editor. RESULT_OK, 412 and 413 reload; 6000 finishes only in
     * quick-start mode; 411 finishes in quick-start mode and reloads otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 220: {
                if (resultCode == RESULT_OK) {
                    postRefresh();
                } else if (resultCode == 6000) {
                    if (quickToOpenAddProduct) {
                        finish();
                    }
                } else if (resultCode == 411) {
                    if (quickToOpenAddProduct) {
                        finish();
                    }else{
                        postRefresh();
                    }
                } else if (resultCode == 412 || resultCode == 413) {
                    postRefresh();
                }
                break;
            }

            // Results 411 or 413 for code 215 reload the list.
            case 215: {
                if (resultCode == 411 || resultCode == 413) {
                    postRefresh();
                }
                break;
            }

            // A successful result for codes 226 or 247 is passed on to this activity's caller, and
            // this activity closes.
            case 226: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }

            case 247: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Single-selection toggle: it walks every adapter position, flips the tapped item and clears
     * all others. Example: tapping position 2 while it is selected deselects it and sets
     * selectedProductId back to -1; tapping it again reselects it with its id.
     */
    public final AdapterView.OnItemClickListener selectItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            final int childCount = parent.getAdapter().getCount();

            for (int i = 0; i < childCount; i++) {
                ProductAdapterBean bean = (ProductAdapterBean) parent.getItemAtPosition(i);
                // Positions whose item is null are skipped.
                if (bean != null) {
                    if (i == position) {
                        bean.mIsSelected = !bean.mIsSelected;
                        productAdapter.notifyDataSetChanged();
                        selectedProductId = bean.mId;
                        selectedTag = bean.mTag;
                        selectedName = bean.mName;
                        selectedClearImageDesc = bean.mClearImageDesc;
                        if (!bean.mIsSelected) {
                            selectedProductId = -1;
                        }
                    } else {
                        bean.mIsSelected = false;
                    }
                }
            }
        }
    };

    /**
     * Sends the tapped product to whichever subscriber listens for ProductSelectEvent, then
     * closes.
     */
    public final AdapterView.OnItemClickListener chooseItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

            ProductAdapterBean productAdapterBean = (ProductAdapterBean) parent.getItemAtPosition(position);
            if (productAdapterBean != null) {
                EventBus.getDefault().post(new ProductSelectEvent(productAdapterBean));
                finish();
            }
        }
    };

    /**
     * Opens the potential-user chooser for the selected product with code 247. The keyword joins
     * tag, name and description with commas: tag "a", name "b" and an empty description give
     * "a,b", while an empty tag with name "b" gives ",b".
     */
    public final View.OnClickListener spreadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedProductId > 0 && selectedProductId != -1) {
                Intent intent = new Intent(getMainActivity(), PotentialUserListChooseActivity.class);
                intent.putExtra("extra_productId", selectedProductId);
                StringBuilder keyWord = new StringBuilder();
                if (StringUtils.isNotEmpty(selectedTag)) {
                    keyWord.append(selectedTag);
                }
                if (StringUtils.isNotEmpty(selectedName)) {
                    keyWord.append(",").append(selectedName);
                }

                if (StringUtils.isNotEmpty(selectedClearImageDesc)) {
                    keyWord.append(",").append(selectedClearImageDesc);
                }

                if (StringUtils.isNotEmpty(keyWord.toString())) {
                    intent.putExtra("extra_key_word", keyWord.toString());
                }

                // A RESULT_OK for 247 makes this activity finish with RESULT_OK as well.
                startActivityForResult(intent, 247);
            } else {
                Toast.makeText(getMainActivity(), R.string.text_my_bidding_item_info5,
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Shows a hint only in purchasing mode when nothing is selected; in every other case the click
     * does nothing.
     */
    final View.OnClickListener biddingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPurchasing && selectedProductId < 0) {
                Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bidding_item_info5),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The first press selects every item and relabels the button; the next press inverts each flag
     * and restores the label. Example: after select-all, unchecking one of three items and
     * pressing again leaves just that one selected.
     */
    View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<ProductAdapterBean> productAdapterBeans = (ArrayList<ProductAdapterBean>) productAdapter.getItems();
            if (selectAllState) {
                for (ProductAdapterBean productAdapterBean : productAdapterBeans) {
                    productAdapterBean.mIsSelected = true;
                }
                selectAllButton.setText(getString(R.string.text_reverse_select));
            } else {
                for (ProductAdapterBean productAdapterBean : productAdapterBeans) {
                    productAdapterBean.mIsSelected = !productAdapterBean.mIsSelected;
                }
                selectAllButton.setText(getString(R.string.text_all_select));
            }
            selectAllState = !selectAllState;
            productAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Edit-mode row tap that flips only the tapped item's flag.
     */
    AdapterView.OnItemClickListener toggleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductAdapterBean productAdapterBean = (ProductAdapterBean) parent.getItemAtPosition(position);
            productAdapterBean.mIsSelected = !productAdapterBean.mIsSelected;
            productAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Bulk delete: the click collects the checked items, asks for confirmation, then sends all
     * their ids in one request.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        // Reused across clicks and cleared at the start of each one; the result handler later
        // removes exactly these items from the adapter.
        final ArrayList<ProductAdapterBean> selectedList = new ArrayList<ProductAdapterBean>();
        // Set by the response handler and then read in the posted Runnable.
        int resultCode;

        void showDeleteConfirm() {
            new MessageDialogBuilder(getMainActivity()).setMessage(R.string.confrim_are_you_sure_delete_product)
                    .setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                            deleteProducts();
                        }
                    }).show();
        }

        void deleteProducts() {
            JSONArray jsonArray = new JSONArray();

            for (ProductAdapterBean productAdapterBean : selectedList) {
                jsonArray.put(productAdapterBean.mId);
            }

            getActivityHelper().showProgress(R.string.text_deleteing);

            // The leading 0 together with the id array selects the bulk form of deleteProducts.
            getAppService().deleteProducts(0, jsonArray, new JsonCallback() {
                public void handleDeleteResult(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    getActivityHelper().hideProgress();
                    JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);

                    // A missing messageCode counts as -1, which is treated as failure.
                    resultCode = JSONUtils.getInt(result, "messageCode", -1);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // Any positive messageCode counts as success; the removal and UI
                                // changes run on mHandler and are skipped if the activity is
                                // finishing.
                                if (resultCode > 0) {
                                    productAdapter.removeItems(selectedList);
                                    productAdapter.notifyDataSetChanged();
                                    // As with a single delete, an empty list leaves edit mode and
                                    // reloads.
                                    if (productAdapter.isEmpty()) {
                                        editMode = false;
                                        selectOrDeleteLayout.setVisibility(View.GONE);
                                        postRefresh();
                                    }
                                    postNavControlsInvalidate();
                                    Toast.makeText(getMainActivity(), R.string.text_delete_ok, Toast.LENGTH_SHORT).show();
                                    getAppService().setServiceCallback((ServiceCallback) null); //清除服务。
                                } else {
                                    getActivityHelper().showTip(R.string.text_delete_fail);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    handleDeleteResult((JSONObject) result, responseInfo);
                }
            });
        }

        @Override
        public void onClick(View v) {
            selectedList.clear();
            for (ProductAdapterBean productAdapterBean : productAdapter.getItems()) {
                if (productAdapterBean.mIsSelected) {
                    selectedList.add(productAdapterBean);
                }
            }

            if (selectedList.isEmpty()) {
                getActivityHelper().showTip(R.string.tips_please_select_product);
            } else {
                showDeleteConfirm();
            }
        }
    };

    /**
     * Returns 3 when the activity was opened with the slide-from-bottom extra, and 2 otherwise.
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return openWithSlideFromBottom ? 3 : 2;
    }
}
