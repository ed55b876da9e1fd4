/*
 * Hosts a four-tab group of child activities, each started or reused through createIntent. After
 * every tab switch and on resume, postNavControlsInvalidate hides both sides of the shared
 * navigation bar for any selected tab from 1 to 4. Results reaching the group are forwarded to the
 * current child only when it is a TakeBusinessListActivity.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;

public class TabView4Activity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

    @Override
    protected Intent createTab1Intent(boolean requestRefresh) {
        return createIntent(MySupplyDemandActivity.class, requestRefresh);
    }

    @Override
    protected Intent createTab2Intent(boolean requestRefresh) {
        return createIntent(MyWantSaleActivity.class, requestRefresh);
    }

    @Override
    protected Intent createTab3Intent(boolean requestRefresh) {
        return createIntent(MyPurchaseListActivity.class, requestRefresh);
    }

    @Override
    protected Intent createTab4Intent(boolean requestRefresh) {
        return createIntent(MyTakeBusinessListActivity.class, requestRefresh);
    }

    @Override
    public void selectTab(int idx, boolean requestRefresh) {
        super.selectTab(idx, requestRefresh);
    }

    @Override
    protected int getTabGroupId() {
        return 4;
    }

    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    /**
     * A new child is started only when switchToExistingActivity returns false, and the nav bar is
     * redrawn afterwards. The intent built here is returned either way.
     */
    private Intent createIntent(Class<?> cls, boolean requestRefresh) {
        Intent intent = new Intent(TabView4Activity.this, cls);
        if (!switchToExistingActivity(intent)) {
            startChildActivity(intent);
        }

        postNavControlsInvalidate();

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on only when the current child is a TakeBusinessListActivity. For
        // any other child, the superclass handling above is all that runs.
        final Activity item = getCurrentActivity();
        if (item instanceof TakeBusinessListActivity) {
            ((TakeBusinessListActivity) item).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, and all four tab views are found before
        // initTabs runs.
        super.setContentView(R.layout.tab_view_4_ios_white_style_in_lable_title);
        super.onCreate(savedInstanceState);
        tab1View = findViewById(R.id.tab1);
        tab2View = findViewById(R.id.tab2);
        tab3View = findViewById(R.id.tab3);
        tab4View = findViewById(R.id.tab4);

        initTabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        postNavControlsInvalidate();
    }

    /**
     * Each case from 1 to 4 uses GONE, which frees the space of both nav sides. An index outside 1
     * to 4 leaves the bar as it was.
     */
    public final void postNavControlsInvalidate() {
        switch (selectedTabIndex) {
            case 1: {
                getNavigationBarHelper().leftNavLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightNavLayout.setVisibility(View.GONE);
                break;
            }
            case 2: {
                getNavigationBarHelper().leftNavLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightNavLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                getNavigationBarHelper().leftNavLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightNavLayout.setVisibility(View.GONE);
                break;
            }
            case 4: {
                getNavigationBarHelper().leftNavLayout.setVisibility(View.GONE);
                getNavigationBarHelper().rightNavLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

}
