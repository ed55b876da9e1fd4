/*
 * Hosts up to four shopping tab activities, one per product industry code read from
 * MultiAppConfigInfo, under a navigation bar that carries a search button. onCreate loads the code
 * list before the base-class setup, binds the tab views and the publish button, and then
 * updateIndustryNameViews labels the tabs and hides unused ones. Each createTabNIntent call goes
 * through createTabIntent, which attaches the code at that tab's position and restores the search
 * button. getTabCount follows the size of the code list. onResume reloads the list and labels if
 * it was empty.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.helper.DialogClickListeners;

import java.util.ArrayList;

/**
 * 我要买商品容器
 */
public class TabViewShoppingContainerActivity extends
        AbstractViewPagerShoppingTabViewActivityGroup {

    private ArrayList<String> productIndustryCodes = new ArrayList<String>();
    public View publishProductView;
    protected View publishTipsView;
    private LinearLayout subnavLayout;
    private int currentTabIndex;

    /**
     * Builds the intent for one tab class. The tab's code is picked by position:
     * TabViewShoppingActivity1 takes index 0 and TabViewShoppingActivity4 takes index 3. This
     * means the code list must hold at least as many entries as the tab's position, or
     * ArrayList.get throws. A class outside these four gets no code extra.
     */
    private Intent createTabIntent(
            @SuppressWarnings("rawtypes") Class typeActivity,
            boolean startDelayed) {
        Intent intent = new Intent(this, typeActivity);
        
        // Classes are matched by their full name, so only these exact four classes receive the
        // extra_stringProductIndustryCode value.
        if (typeActivity.getName().equals(TabViewShoppingActivity1.class.getName())) {
            intent.putExtra("extra_stringProductIndustryCode", productIndustryCodes.get(0));
        } 
        else if (typeActivity.getName().equals(TabViewShoppingActivity2.class.getName())) {
            intent.putExtra("extra_stringProductIndustryCode", productIndustryCodes.get(1));
        }
        else if (typeActivity.getName().equals(TabViewShoppingActivity3.class.getName())) {
            intent.putExtra("extra_stringProductIndustryCode", productIndustryCodes.get(2));
        } 
        else if (typeActivity.getName().equals(TabViewShoppingActivity4.class.getName())) {
            intent.putExtra("extra_stringProductIndustryCode", productIndustryCodes.get(3));
        }

        // 尚未处理过的 intent 才设置标签页参数
        if (!isTabIntentPrepared(intent)) {
            prepareTabIntent(intent);
        }
        
        // 重置样式
        postNavControlsInvalidate();

        return intent;
    }

    /**
     * Re-reads the code list, replacing the field that getTabCount and createTabIntent use. For
     * each visible tab, the label is the configured name at the same index if it is present and
     * not empty. Otherwise it falls back to the name from ProductIndustryConstantNew, or to an
     * empty string when that lookup returns null. Example: with codes [A, B] and names ["",
     * "Shoes"], tab1 shows the looked-up name of A and tab2 shows "Shoes".
     */
    private void updateIndustryNameViews() {
        productIndustryCodes = MultiAppConfigInfo.getProductIUCodeArray();
        int size = productIndustryCodes.size();
        ArrayList<String> productIUCodeNameArray = MultiAppConfigInfo.getProductIUCodeNameArray();

        // With no codes, the sub-navigation stays INVISIBLE as set in onCreate and no labels are
        // written.
        if (size > 0) {
            subnavLayout.setVisibility(View.VISIBLE);
            // Each case hides the tabs beyond the code count, so case 2 hides tab3 and tab4 and
            // labels only tab1 and tab2.
            switch (size) {
                case 1:
                    tab2.setVisibility(View.GONE);
                    tab3.setVisibility(View.GONE);
                    tab4.setVisibility(View.GONE);

                    // The name list can be shorter than the code list, so its size is checked
                    // before each get; a missing name falls through to the lookup.
                    if (productIUCodeNameArray.size() > 0 && StringUtils.isNotEmpty(productIUCodeNameArray.get(0))) {
                        tab1Text.setText(productIUCodeNameArray.get(0));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(0));
                        tab1Text.setText((iu != null) ? iu.name : "");
                    }
                    
                    break;
                case 2:

                    tab3.setVisibility(View.GONE);
                    tab4.setVisibility(View.GONE);
                    
                    if (productIUCodeNameArray.size() > 0 && StringUtils.isNotEmpty(productIUCodeNameArray.get(0))) {
                        tab1Text.setText(productIUCodeNameArray.get(0));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(0));
                        tab1Text.setText((iu != null) ? iu.name : "");
                    }

                    if (productIUCodeNameArray.size() > 1 && StringUtils.isNotEmpty(productIUCodeNameArray.get(1))) {
                        tab2Text.setText(productIUCodeNameArray.get(1));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(1));
                        tab2Text.setText((iu != null) ? iu.name : "");
                    }
                    
                    break;
                case 3:
                    
                    tab4.setVisibility(View.GONE);

                    if (productIUCodeNameArray.size() > 0 && StringUtils.isNotEmpty(productIUCodeNameArray.get(0))) {
                        tab1Text.setText(productIUCodeNameArray.get(0));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(0));
                        tab1Text.setText((iu != null) ? iu.name : "");
                    }

                    if (productIUCodeNameArray.size() > 1 && StringUtils.isNotEmpty(productIUCodeNameArray.get(1))) {
                        tab2Text.setText(productIUCodeNameArray.get(1));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(1));
                        tab2Text.setText((iu != null) ? iu.name : "");
                    }

                    if (productIUCodeNameArray.size() > 2 && StringUtils.isNotEmpty(productIUCodeNameArray.get(2))) {
                        tab3Text.setText(productIUCodeNameArray.get(2));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(2));
                        tab3Text.setText((iu != null) ? iu.name : "");
                    }

                    break;
                case 4:

                    if (productIUCodeNameArray.size() > 0 && StringUtils.isNotEmpty(productIUCodeNameArray.get(0))) {
                        tab1Text.setText(productIUCodeNameArray.get(0));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(0));
                        tab1Text.setText((iu != null) ? iu.name : "");
                    }

                    if (productIUCodeNameArray.size() > 1 && StringUtils.isNotEmpty(productIUCodeNameArray.get(1))) {
                        tab2Text.setText(productIUCodeNameArray.get(1));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(1));
                        tab2Text.setText((iu != null) ? iu.name : "");
                    }

                    if (productIUCodeNameArray.size() > 2 && StringUtils.isNotEmpty(productIUCodeNameArray.get(2))) {
                        tab3Text.setText(productIUCodeNameArray.get(2));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(2));
                        tab3Text.setText((iu != null) ? iu.name : "");
                    }

                    if (productIUCodeNameArray.size() > 3 && StringUtils.isNotEmpty(productIUCodeNameArray.get(3))) {
                        tab4Text.setText(productIUCodeNameArray.get(3));
                    } else {
                        IndustryUniteCodeNew iu = ProductIndustryConstantNew.getIndustryUniteCode(productIndustryCodes.get(3));
                        tab4Text.setText((iu != null) ? iu.name : "");
                    }
                    
                    break;
                // With more than four codes, the sub-navigation is shown but no tab is labelled or
                // hidden here.
                default:
                    break;
            }
        }
    }

    @Override
    public Intent createTab1Intent(boolean startDelayed) {
        return createTabIntent(TabViewShoppingActivity1.class, startDelayed);
    }

    @Override
    protected Intent createTab2Intent(boolean startDelayed) {
        return createTabIntent(TabViewShoppingActivity2.class, startDelayed);
    }

    @Override
    protected Intent createTab3Intent(boolean startDelayed) {
        return createTabIntent(TabViewShoppingActivity3.class, startDelayed);
    }

    @Override
    protected Intent createTab4Intent(boolean startDelayed) {
        return createTabIntent(TabViewShoppingActivity4.class, startDelayed);
    }

    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    @Override
    public void onTabSelected(int index, boolean startDelayed) {
        super.onTabSelected(index, startDelayed);
        currentTabIndex = index;
    }

    /**
     * The tab count equals the number of configured codes, and createTabIntent indexes that same
     * list.
     */
    @Override
    protected int getTabCount() {
        return productIndustryCodes.size();
    }

    /**
     * Opens the product editor using the parent activity as the intent's context, then records a
     * click event with the analytics tracker.
     */
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // publish_product
            startActivity(new Intent(getMainActivity(),
                    ProductEditActivityV2.class));
            AnalyticsTracker.onEvent(getMainActivity(),
                    "MyBusiness_ProductClick_V173", "我的生意_浏览商品_点击发布商品");
        }
    };

    /**
     * Opens the search screen with search type 3 and the industry code held in the static
     * ProductLineNewActivity.sharedIndustryCode, using the fade transition. It then logs two
     * analytics events for the same click.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getMainActivity(),
                    AdvancedPeopleOrGroupOrProductSearchActivity.class);
            intent.putExtra("extra_type_search", 3);
            intent.putExtra("extra_product_line_industry_code",
                    ProductLineNewActivity.sharedIndustryCode);
            startFadeActivity(intent);
            AnalyticsTracker.onEvent(getMainActivity(),"IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
            AnalyticsTracker.onEvent(getMainActivity(),"Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
        }
    };

    // 导航栏：显示搜索按钮
    public final void postNavControlsInvalidate() {

        // The plain right button is made INVISIBLE and the text button GONE, so the image button
        // with the search icon is the only right-side control.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_search_2);
        getNavigationBarHelper().rightImageButton.setOnClickListener(searchClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The codes are read first, so any getTabCount or createTabIntent call made during
        // base-class setup sees the configured list rather than the initial empty one.
        productIndustryCodes = MultiAppConfigInfo.getProductIUCodeArray();
        
        // The layout is set before super.onCreate, so views the base class looks up already exist
        // when it runs.
        setContentView(R.layout.tab_view_shopping_ios_white_style_in_lable_title);
        super.onCreate(savedInstanceState);

        subnavLayout = (LinearLayout) findViewById(R.id.subnav_layout);
        // Kept INVISIBLE, which still reserves its space, until updateIndustryNameViews finds at
        // least one code.
        subnavLayout.setVisibility(View.INVISIBLE);

        // The tab views must be assigned before initTabs attaches their listeners.
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);

        // 对应的事件监听器
        initTabs();

        // publish_product ...
        publishProductView = findViewById(R.id.publish_product);
        publishTipsView = findViewById(R.id.publish_tips);
        // The tips view starts hidden and is handed to DialogClickListeners.initTipsView for
        // setup.
        publishTipsView.setVisibility(View.GONE);
        DialogClickListeners.initTipsView(publishTipsView);
        publishProductView.setOnClickListener(publishClickListener);

        // 显示正确的行业名称
        updateIndustryNameViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        postNavControlsInvalidate();
        // Labels are only rebuilt when the earlier read produced no codes, so a list that was
        // empty at creation gets filled on a later resume.
        if (productIndustryCodes.isEmpty()) {
            updateIndustryNameViews();
        }
    }

}
