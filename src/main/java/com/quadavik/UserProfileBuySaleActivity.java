/*
 * Shows a user's products, purchase requests and supply/demand/recruit texts, all taken from a
 * profile JSON string passed in the "extra_user_profile" intent extra. onCreate parses that string
 * and hides all three sections. If the profile is not empty, parseProfileFields copies its fields
 * into instance state, isMyProfile is computed, and showProfileSections fills each section that
 * has data. bindProductItem and bindPurchaseItem attach click listeners that read friendUid,
 * isMyProfile and isFriend only when clicked. The two event handlers update isFriend, so later
 * clicks on another user's purchase entries use the new friend state without redrawing anything.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.OtherPurchaseListActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.quadavik.event.CardExchangeProcessedEvent;
import com.quadavik.event.FriendStateChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买卖供求
 */
@NBSInstrumented
public class UserProfileBuySaleActivity extends AbstractBaseActivity {

    @ViewInject(R.id.ln_product)
    private View productSection;

    @ViewInject(R.id.ln_purchase)
    private View purchaseSection;

    @ViewInject(R.id.ln_sdr)
    private View sdrSection;

    @ViewInject(R.id.ln_sdr_group)
    private LinearLayout sdrGroup;

    @ViewInject(R.id.tx_all_product)
    private View allProductView;

    /**
     * Four fixed product slots; showProductItems shows at most the first four parsed products and
     * ignores the rest.
     */
    @ViewInject(R.id.item_product_1)
    private LinearLayout productItem1;
    @ViewInject(R.id.item_product_2)
    private LinearLayout productItem2;
    @ViewInject(R.id.item_product_3)
    private LinearLayout productItem3;
    @ViewInject(R.id.item_product_4)
    private LinearLayout productItem4;
    @ViewInject(R.id.text_product_title)
    private TextView productTitle;

    @ViewInject(R.id.tx_all_purchase)
    private View allPurchaseView;

    /**
     * Three fixed purchase slots; showPurchaseItems shows at most the first three parsed purchase
     * entries.
     */
    @ViewInject(R.id.item_purchase_1)
    private LinearLayout purchaseItem1;
    @ViewInject(R.id.item_purchase_2)
    private LinearLayout purchaseItem2;
    @ViewInject(R.id.item_purchase_3)
    private LinearLayout purchaseItem3;

    @ViewInject(R.id.text_purchase_title)
    private TextView purchaseTitle;

    /**
     * One bean per slot. A bean is assigned only when the parsed list reaches that index;
     * otherwise it stays null, and its slot is hidden.
     */
    private ProductAdapterBean firstProductBean;
    private ProductAdapterBean secondProductBean;
    private ProductAdapterBean thirdProductBean;
    private ProductAdapterBean fourthProductBean;
    private PurchaseAdapterBean firstPurchaseBean;
    private PurchaseAdapterBean secondPurchaseBean;
    private PurchaseAdapterBean thirdPurchaseBean;

    private String profileJsonString;

    private JSONObject userProfile;

    private JSONArray productListArray, purchaseListArray;
    private String supplyInfo, demandInfo, recruitInfo;
    /**
     * markCode is read as bit flags for the "you" icon: bit 0 for demand text, bit 1 for supply
     * text, bit 2 for recruit text. For example, 5 (binary 101) gives (5>>1)%2 = 0, so there is no
     * icon on supply, and 1 for demand and recruit. A negative value never yields 1 from %2, so it
     * shows no icons.
     */
    private int recruitType, markCode;

    /**
     * Starts at 0; parseProfileFields passes the current value as the default, so a profile
     * without "uid" keeps 0.
     */
    private long friendUid;
    private String friendName;
    private boolean isFriend;
    private boolean isMyProfile;

    /**
     * 初始化其它个人资料的供求信息(供需招)
     */
    private View addInfoItem(String info, int typeTextRes, boolean isYou, int typeBgRes, boolean showGoRight) {
        // Inflates one row without a parent and appends it to sdrGroup. Callers ignore the
        // returned view, so all setup happens here.
        RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_profile_sdr_info, null);
        TextView typeText = (TextView) itemLayout.findViewById(R.id.text_label); // 我要 供
        View youImage = itemLayout.findViewById(R.id.ic_you); // 你有 icon
        TextView sdrInfoText = (TextView) itemLayout.findViewById(R.id.text_info); // 描述 信息
        View arrowRight = itemLayout.findViewById(R.id.arrow_right);
        youImage.setVisibility(isYou ? View.VISIBLE : View.GONE);
        typeText.setText(typeTextRes); // 我要 供
        typeText.setBackgroundResource(typeBgRes);
        sdrInfoText.setText(info);
        arrowRight.setVisibility(showGoRight ? View.VISIBLE : View.GONE);
        sdrGroup.addView(itemLayout);
        return itemLayout;
    }

    /**
     * 初始化个人资料，我的产品列表
     */
    private void showProductItems(JSONArray productListArray) {
        // A null or empty parse result hides the whole product section instead of leaving four
        // blank slots.
        List<ProductAdapterBean> productItems = ProductAdapterBean.parseList(this, 0L, productListArray, 0);
        if (productItems != null && productItems.size() > 0) {
            productSection.setVisibility(View.VISIBLE);
            // Depends on isMyProfile, which onCreate sets before showProfileSections calls this
            // method.
            productTitle.setText(isMyProfile?R.string.text_my_product:R.string.text_part_product);
            firstProductBean = productItems.get(0);
            // With two products, for example, slots 1 and 2 are bound and slots 3 and 4 become
            // INVISIBLE. INVISIBLE keeps their space in the row, unlike the GONE used for purchase
            // slots.
            if (productItems.size() > 1)
                secondProductBean = productItems.get(1);
            if (productItems.size() > 2)
                thirdProductBean = productItems.get(2);
            if (productItems.size() > 3)
                fourthProductBean = productItems.get(3);

            if (firstProductBean != null) {
                productItem1.setVisibility(View.VISIBLE);
                bindProductItem(productItem1, firstProductBean);
            } else {
                productItem1.setVisibility(View.INVISIBLE);
            }

            if (secondProductBean != null) {
                productItem2.setVisibility(View.VISIBLE);
                bindProductItem(productItem2, secondProductBean);
            } else {
                productItem2.setVisibility(View.INVISIBLE);
            }

            if (thirdProductBean != null) {
                productItem3.setVisibility(View.VISIBLE);
                bindProductItem(productItem3, thirdProductBean);
            } else {
                productItem3.setVisibility(View.INVISIBLE);
            }

            if (fourthProductBean != null) {
                productItem4.setVisibility(View.VISIBLE);
                bindProductItem(productItem4, fourthProductBean);
            } else {
                productItem4.setVisibility(View.INVISIBLE);
            }
            // The uid and name travel as view tags because the shared listener from the activity
            // helper reads them from the clicked view.
            allProductView.setTag(R.id.tag_user_uid, friendUid);
            allProductView.setTag(R.id.tag_uname, friendName);
            allProductView.setOnClickListener(getActivityHelper().userProductListClickListener);
        } else {
            productSection.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有part 区域
     */
    private void hideSections() {
        productSection.setVisibility(View.GONE);
        purchaseSection.setVisibility(View.GONE);
        sdrSection.setVisibility(View.GONE);
    }

    /**
     * 初始化个人资料，我的求购信息
     */
    private void showPurchaseItems(JSONArray purchaseListArray) {
        try {
            // parseList is the only call here that can throw JSONException. If it throws, the
            // trace is printed and this section keeps the GONE state set by hideSections.
            List<PurchaseAdapterBean> purchaseItems = PurchaseAdapterBean.parseList(purchaseListArray, 2);
            if (purchaseItems != null && purchaseItems.size() > 0) {
                purchaseSection.setVisibility(View.VISIBLE);
                purchaseTitle.setText(isMyProfile?R.string.text_my_purchasing_title:R.string.text_part_purchase);
                firstPurchaseBean = purchaseItems.get(0);
                if (purchaseItems.size() > 1)
                    secondPurchaseBean = purchaseItems.get(1);
                if (purchaseItems.size() > 2)
                    thirdPurchaseBean = purchaseItems.get(2);

                if (firstPurchaseBean != null) {
                    purchaseItem1.setVisibility(View.VISIBLE);
                    bindPurchaseItem(purchaseItem1, firstPurchaseBean);
                } else {
                    // Empty purchase slots are GONE, so the list collapses; for example, one entry
                    // leaves only purchaseItem1 taking space.
                    purchaseItem1.setVisibility(View.GONE);
                }

                if (secondPurchaseBean != null) {
                    purchaseItem2.setVisibility(View.VISIBLE);
                    bindPurchaseItem(purchaseItem2, secondPurchaseBean);
                } else {
                    purchaseItem2.setVisibility(View.GONE);
                }

                if (thirdPurchaseBean != null) {
                    purchaseItem3.setVisibility(View.VISIBLE);
                    bindPurchaseItem(purchaseItem3, thirdPurchaseBean);
                } else {
                    purchaseItem3.setVisibility(View.GONE);
                }

                allPurchaseView.setOnClickListener(purchaseListClickListener);
            } else {
                purchaseSection.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击求购显示全部 打开求购列表页面
     *
     */
    private final View.OnClickListener purchaseListClickListener = new View.OnClickListener() {
        // On your own profile this opens your purchase list. For another user it first requires
        // isFriend, which the event handlers may have changed since the screen was built.
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent();
            if (isMyProfile){//进入我的供求信息列表页面
                intent.setClass(getMainActivity(), MyPurchaseListActivity.class);
            }else{//进入他人的供求信息列表页面
                if(!isFriend) {//非好友不可以看商机
                    // Non-friends get a toast and no navigation; onClickEventExit is called before
                    // the early return so each enter trace is matched by an exit.
                    getActivityHelper().showToast(R.string.text_need_add_friend_tips);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                intent.setClass(getMainActivity(), OtherPurchaseListActivity.class);
                intent.putExtra("EXTRA_PURCHASE_UID", friendUid);
            }

            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 初始化个人资料的产品、供需招等区域
     */
    private void showProfileSections() {
        // 1 显示个人资料的产品区域
        if (JSONUtils.isNotEmpty(productListArray)) {
            showProductItems(productListArray);
        }

        // 2 显示个人资料的求购信息区域
        if (JSONUtils.isNotEmpty(purchaseListArray)) {
            showPurchaseItems(purchaseListArray);
        }

        // 3 显示个人资料的供需招 区域
        showSdrInfo();
    }
    /**
     * 显示供求信息
     */
    private void showSdrInfo() {
        // The section appears only if at least one of the three texts is non-empty. The texts were
        // trimmed in parseProfileFields, so whitespace-only input is an empty string here.
        if (!(StringUtils.isEmpty(supplyInfo) && StringUtils.isEmpty(demandInfo) && StringUtils.isEmpty(recruitInfo))) {
            sdrSection.setVisibility(View.VISIBLE);
            // Clearing first keeps rows from accumulating if this runs more than once.
            sdrGroup.removeAllViews(); // 先删除之前的view
            // 供需招 我要供信息
            if (StringUtils.isNotEmpty(supplyInfo)) {
                addInfoItem(supplyInfo, R.string.text_demand, (markCode >> 1) % 2 == 1, R.drawable.shape_text_demand, false);
            }
            // 供需招 我要需信息
            if (StringUtils.isNotEmpty(demandInfo)) {
                addInfoItem(demandInfo, R.string.text_supply, (markCode >> 0) % 2 == 1, R.drawable.shape_text_supply, false);
            }
            // 供需招 我要招信息
            if (StringUtils.isNotEmpty(recruitInfo)) {
                // recruitType 1 selects the apply-for label; any other value, including the
                // default 0, selects the recruit label.
                addInfoItem(recruitInfo, recruitType==1?R.string.text_apply_for:R.string.text_recruit, (markCode >> 2) % 2 == 1, R.drawable.shape_text_recruit, false);
            }
        }
    }


    @Override
    public Activity getMainActivity() {
        // This activity is the context used to start every detail and list page opened from this
        // screen.
        return getPowerMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_user_profile_buy_sale_info);
        super.onCreate(savedInstanceState);
        profileJsonString = getIntent().getStringExtra("extra_user_profile");
        if (StringUtils.isNotEmpty(profileJsonString)){
            try {
                // If the extra is missing or fails to parse, userProfile stays null and only the
                // trace is printed.
                userProfile = NBSJSONObjectInstrumentation.init(profileJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Hiding everything first means any section that later finds no data stays hidden,
        // including after the early return below.
        hideSections();
        if (JSONUtils.isEmpty(userProfile)) return;
        parseProfileFields();
        // Must come after parseProfileFields, which sets friendUid, and before
        // showProfileSections, whose titles and listeners depend on it.
        isMyProfile = friendUid == getCurrentUser().uid;
        showProfileSections();
    }

    /**
     * 解析profile中供求信息的关键字段
     */
    public void parseProfileFields() {
        // 1 解析供求信息
        JSONObject profileJsonObject = JSONUtils.getJSONObject(userProfile, "Profile", JSONUtils.EMPTY_JSONOBJECT);
        friendUid = JSONUtils.getLong(profileJsonObject, "uid", friendUid);
        friendName = JSONUtils.getString(profileJsonObject, "chineseName", "");
        isFriend = JSONUtils.getBoolean(userProfile, "isFriend", false);

        productListArray = JSONUtils.getJSONArray(userProfile, "productList", JSONUtils.EMPTY_JSONARRAY);
        purchaseListArray = JSONUtils.getJSONArray(userProfile, "purchaseList", JSONUtils.EMPTY_JSONARRAY);
        supplyInfo = JSONUtils.getString(profileJsonObject, "supplyInfo", "").trim();
        demandInfo = JSONUtils.getString(profileJsonObject, "demandInfo", "").trim();
        recruitInfo = JSONUtils.getString(profileJsonObject, "recruitInfo", "").trim();
        recruitType = JSONUtils.getInt(profileJsonObject, "recruitType", 0);
        markCode = JSONUtils.getInt(profileJsonObject, "markCode", 0);
    }

    public void bindProductItem(LinearLayout existItem, final ProductAdapterBean bean) {
        SimpleDraweeView image = (SimpleDraweeView) existItem.findViewById(R.id.image);
        TextView tx_price = (TextView) existItem.findViewById(R.id.tx_price);

        FrescoUtils.setImageUrl(image, bean.mPicUrl);
        // A price of zero or less shows "面议"; otherwise the price is formatted by NumberUtils, for
        // example 12000 as a thousands-grouped string.
        tx_price.setText(bean.mPrice <= 0 ? "面议" : NumberUtils.toThousandSymbolString(bean.mPrice));
        // Product clicks open the product detail page with the product id and friendUid, without
        // any friend check.
        existItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent();
                intent.setClass(getMainActivity(), ProductDetailActivity.class);
                intent.putExtra("extra_productId", bean.mId);
                intent.putExtra("extra_friendUid", friendUid);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void bindPurchaseItem(LinearLayout existItem, final PurchaseAdapterBean bean) {
        SimpleDraweeView image = (SimpleDraweeView) existItem.findViewById(R.id.image_purchase_pic);
        TextView tx_product_name = (TextView) existItem.findViewById(R.id.text_purchase_name);
        TextView tx_count = (TextView) existItem.findViewById(R.id.text_purchase_num);

        FrescoUtils.setImageUrl(image, bean.mPic);
        tx_product_name.setText(bean.mProductName);
        // Shows "采购 " followed by the count and unit, each separated by a space, for example "采购
        // 50 件".
        tx_count.setText("采购 "+bean.mPurchaseCount+" "+bean.mUnit);
        existItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent();
                // Your own entries open your purchase detail. Another user's entries open the
                // business detail page, but only when isFriend is true at click time.
                if(isMyProfile){//进入我的供求详情页面
                    intent.setClass(getMainActivity(), MyPurchaseDetailActivity.class);
                    intent.putExtra("extra_purchaseId", bean.mId);
                }else{//进入他人的供求详情页面
                    if(!isFriend) {//非好友不可以看商机
                        getActivityHelper().showToast(R.string.text_need_add_friend_tips);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    intent.setClass(getMainActivity(), TakeBusinessDetailActivity.class);
                    intent.putExtra("extra_purchaseId", bean.mId);
                }

                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Only an accepted card exchange changes state, and only toward friendship; this handler never
     * sets isFriend to false.
     */
    public void onEventMainThread(CardExchangeProcessedEvent event) {
        if(event != null && event.accepted){
            isFriend = true;
        }
    }

    /**
     * Copies the new friend state either way, so a removed friend loses access on the next
     * purchase click.
     */
    public void onEventMainThread(FriendStateChangedEvent event) {
        if(event != null){
            isFriend = event.isFriend;
        }
    }

}
