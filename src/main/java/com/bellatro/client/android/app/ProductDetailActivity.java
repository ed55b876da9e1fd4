/*
 * Shows one product from the server: onCreate reads the product id, owner uid and industry from
 * the intent extras, finds the views and calls loadProduct. loadProduct shows a loading dialog and
 * requests the detail; its callback keeps the "Result" object and posts itself to mHandler, whose
 * run() hides the dialog and calls bindProduct. bindProduct fills the views from "basicInfo" and
 * "picList", and may fill in ownerUid. The owner row is shown only when ownerUid is positive,
 * which is the same test the click listener uses before opening the profile.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情: 图片, 名称, 价格, 销售区域和描述, 以及发布者 (点击打开其资料).
 * <p>extra_productId 为产品 id (整数或数字字符串), extra_friendUid 为发布者 uid, extra_industryUnionCode 为产品行业 (可无).
 */
public class ProductDetailActivity extends AbstractBaseActivity {

    private int productId;
    private long ownerUid;
    private String industryCode;

    private SimpleDraweeView imageView;
    private TextView nameText;
    private TextView priceText;
    private TextView areaText;
    private TextView descriptionText;
    private TextView ownerText;
    private TextView deletedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.product_detail_screen);
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // A missing bundle or extra gives 0; the long is narrowed to int.
        productId = (int) NumberUtils.getLong(extras == null ? null : extras.get("extra_productId"), 0L);
        ownerUid = NumberUtils.getLong(extras == null ? null : extras.get("extra_friendUid"), 0L);
        // getStringExtra gives null when the extra is absent, and that null is passed on to the
        // request unchanged.
        industryCode = getIntent().getStringExtra("extra_industryUnionCode");

        imageView = (SimpleDraweeView) findViewById(R.id.product_detail_image);
        nameText = (TextView) findViewById(R.id.product_detail_name);
        priceText = (TextView) findViewById(R.id.product_detail_price);
        areaText = (TextView) findViewById(R.id.product_detail_area);
        descriptionText = (TextView) findViewById(R.id.product_detail_description);
        ownerText = (TextView) findViewById(R.id.product_detail_owner);
        deletedText = (TextView) findViewById(R.id.product_detail_deleted);
        // ownerClickListener is a final field set when the instance is built, so it is already
        // non-null here.
        ownerText.setOnClickListener(ownerClickListener);

        getNavigationBarHelper().titleText.setText(R.string.screens_product_detail);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the right button but keeps its space in the bar, so the title does not
        // shift.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // Runs after every view is found, because the response path writes into all of them
        // through bindProduct.
        loadProduct();
    }

    private final View.OnClickListener ownerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ownerUid stays 0 when neither the extra nor the response gave a uid; bindProduct
            // then also hides this row.
            if (ownerUid > 0) {
                final Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                intent.putExtra("extra_uid", ownerUid);
                startActivity(intent);
            }
        }
    };

    private void loadProduct() {
        getActivityHelper().showLoadingDialog();
        // ownerUid may still be 0 at this point; bindProduct can fill it in from the response.
        getAppService().getProductDetail(industryCode, productId, ownerUid, new JsonCallback() {

            // Hands the parsed object from onFinish over to run().
            private JSONObject result;

            @Override
            public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A response without "Result" becomes an empty object, so bindProduct falls back
                // to every default and shows blank fields.
                result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // The callback is also the Runnable, so the dialog is dismissed and the views are
                // bound on mHandler's thread rather than in onFinish.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                // On failure the dialog closes and the error is shown; the views keep their layout
                // contents.
                getActivityHelper().dismissLoadingDialog();
                getActivityHelper().showError(e);
            }

            @Override
            public void run() {
                getActivityHelper().dismissLoadingDialog();
                bindProduct(result);
            }
        }, getParentExtraSearchListResultBackStatisticsBean());
    }

    final void bindProduct(JSONObject result) {
        final JSONObject basicInfo = JSONUtils.getJSONObject(result, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray picList = JSONUtils.getJSONArray(result, "picList", JSONUtils.EMPTY_JSONARRAY);
        // An owner uid from the extras always wins; basicInfo "uid" is used only when none was
        // passed.
        if (ownerUid <= 0) {
            ownerUid = JSONUtils.getLong(basicInfo, "uid", 0L);
        }
        String pic = JSONUtils.getString(basicInfo, "pic", "").trim();
        // When "pic" is blank, the "url" of the first picList entry is used instead; that value is
        // not trimmed.
        if (StringUtils.isEmpty(pic) && JSONUtils.isNotEmpty(picList)) {
            pic = JSONUtils.getString(picList.optJSONObject(0), "url", "");
        }
        // An empty url hides the image view, but setImageUrl is still called with the empty
        // string.
        imageView.setVisibility(StringUtils.isNotEmpty(pic) ? View.VISIBLE : View.GONE);
        FrescoUtils.setImageUrl(imageView, pic);

        nameText.setText(JSONUtils.getString(basicInfo, "name", "").trim());
        final double price = JSONUtils.getDouble(basicInfo, "price", 0d);
        final String unit = JSONUtils.getString(basicInfo, "unit", "").trim();
        // Zero, a negative or a missing price shows the negotiable text; for example, 12.5 goes
        // through toCommonPriceStyle together with the unit.
        priceText.setText(price > 0 ? NumberUtils.toCommonPriceStyle(price, unit) : getString(R.string.screens_price_negotiable));
        final String salesArea = JSONUtils.getString(basicInfo, "salesArea", "").trim();
        areaText.setVisibility(StringUtils.isNotEmpty(salesArea) ? View.VISIBLE : View.GONE);
        // The text is set even when the row is hidden, so a blank area shows the resource with an
        // empty argument.
        areaText.setText(getString(R.string.screens_product_sales_area, salesArea));
        descriptionText.setText(JSONUtils.getString(basicInfo, "description", "").trim());

        final String ownerName = JSONUtils.getString(basicInfo, "uname", "").trim();
        final String company = JSONUtils.getString(basicInfo, "company", "").trim();
        // For uname "A" and company "B" this gives "A  B", with two spaces; with an empty company
        // it gives just "A".
        ownerText.setText(getString(R.string.screens_product_owner,
                StringUtils.isNotEmpty(company) ? ownerName + "  " + company : ownerName));
        ownerText.setVisibility(ownerUid > 0 ? View.VISIBLE : View.GONE);
        // Only an isDelete value of exactly 1 shows the deleted mark; a missing value counts as 0.
        deletedText.setVisibility(JSONUtils.getInt(basicInfo, "isDelete", 0) == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
