/*
 * Hosts a two-tab group of child activities: tab 1 shows ProductLineNewActivity and tab 2
 * TakeBusinessListActivity, each started or brought back through createIntent. After every tab
 * switch and on resume, postNavControlsInvalidate rebuilds the shared navigation bar for the
 * selected tab. refreshMessageBadge recomputes the tab 2 unread number and red dot from the
 * message centre, both on resume and from onEventMainThread. Results delivered to this group are
 * forwarded by hand to the current child activity. The search bar and the tab 1 nav button share
 * one listener that opens product search.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.event.PromoteRefreshEvent;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;
import com.bellatro.client.android.event.MessageCountEvent;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class TabView3Activity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

    @ViewInject(R.id.product_search_bar_layout)
    private LinearLayout productSearchBarLayout;
    @ViewInject(R.id.tab2_number)
    private TextView tab2NumberText;
    @ViewInject(R.id.red_point_2)
    private View redPoint2View;

    private int currentTab;

    @Override
    public Intent createTab1Intent(boolean requestRefresh) {
        return createIntent(ProductLineNewActivity.class, requestRefresh);
    }

    @Override
    protected Intent createTab2Intent(boolean requestRefresh) {
        // A PromoteRefreshEvent is posted on every tab 2 request, before the child is switched to
        // or started, so it fires even when an existing child is reused.
        EventBus.getDefault().post(new PromoteRefreshEvent());
        return createIntent(TakeBusinessListActivity.class, requestRefresh);
    }

    @Override
    public void selectTab(int idx, boolean requestRefresh) {
        super.selectTab(idx, requestRefresh);
        currentTab = idx;
    }

    @Override
    protected int getTabGroupId() {
        return 1;
    }

    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    /**
     * This group is used as the intent's context. switchToExistingActivity is tried first, and a
     * new child is started only when it returns false. The nav bar is then redrawn for the
     * selected tab, and the intent built here is returned in both cases.
     */
    private Intent createIntent(Class<?> cls, boolean requestRefresh) {
        Intent intent = new Intent(TabView3Activity.this, cls);
        if (!switchToExistingActivity(intent)) {
            startChildActivity(intent);
        }

        postNavControlsInvalidate();

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 对返回事件的分发
        if (requestCode == 212 && resultCode == Activity.RESULT_OK) {
            // Request code 212 with RESULT_OK carries a new industry code in
            // result_industryUnionCode. Only a current child of either timeline type receives it;
            // any other child ignores it.
            final String industryUnionCode = data.getStringExtra("result_industryUnionCode");
            final Activity item = getCurrentActivity();
            if (item instanceof FriendTimelineListActivity) {
                ((FriendTimelineListActivity) item).changeIndustry(industryUnionCode);
            } else if (item instanceof IndustryNewsTimeLineActivity) {
                ((IndustryNewsTimeLineActivity) item).changeIndustry(industryUnionCode);
            }
        }

        // This second dispatch runs for every result, 212 included. A purchase-publish or
        // product-line child sees its result only through these explicit calls.
        final Activity item = getCurrentActivity();
        if (item instanceof PublishPurchaseActivity) {
            ((PublishPurchaseActivity) item).onActivityResult(requestCode, resultCode, data);
        } else if (item instanceof ProductLineNewActivity) {
            ((ProductLineNewActivity) item).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the tab views are looked up after it, so
        // initTabs at the end runs with tab1View and tab2View taken from this layout.
        super.setContentView(R.layout.tab_view_3_ios_white_style_in_lable_title);
        super.onCreate(savedInstanceState);
        tab1View = findViewById(R.id.tab1);
        tab2View = findViewById(R.id.tab2);

        bindSearchBar();

        initTabs();
    }

    private void bindSearchBar() {
        productSearchBarLayout.setOnClickListener(searchClickListener);
    }

    /**
     * The event's content is never read. A non-null event only triggers a full badge recount from
     * the message centre.
     */
    public void onEventMainThread(MessageCountEvent event) {
        if (event != null) {
            refreshMessageBadge();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both are redone on resume because the selected tab and the unread counts may have
        // changed while the group was paused.
        postNavControlsInvalidate();
        refreshMessageBadge();
    }

    /**
     * Case 1 puts the search icon on the left and hides the right side with INVISIBLE, which keeps
     * its space. Case 2 hides the left side and shows a text button on the right. Any other index
     * leaves the bar as the previous call set it, so each case must set every control it relies
     * on.
     */
    public final void postNavControlsInvalidate() {
        switch (selectedTabIndex) {
            case 1: {
                getNavigationBarHelper().rightNavLayout.setVisibility(View.INVISIBLE);
                getNavigationBarHelper().leftNavLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().leftTextButton.setVisibility(View.GONE);
                getNavigationBarHelper().leftImageButton.setVisibility(View.VISIBLE);

                getNavigationBarHelper().leftImageButton.setImageResource(R.drawable.nav_control_search_2);
                getNavigationBarHelper().leftImageButton.setOnClickListener(searchClickListener);
                break;
            }
            case 2: {
                getNavigationBarHelper().leftNavLayout.setVisibility(View.INVISIBLE);
                getNavigationBarHelper().rightNavLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
                getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);

                getNavigationBarHelper().rightTextButton.setText(R.string.text_my_purchasing_item_info20);
                getNavigationBarHelper().rightTextButton.setOnClickListener(takeBusinessClickListener);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The take-business list is opened with the host from getMainActivity as context. The trace
     * engine enter and exit calls bracket the click.
     */
    private final View.OnClickListener takeBusinessClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent i = new Intent(getMainActivity(), MyTakeBusinessListActivity.class);
            startActivity(i);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Search type 3 is passed along with the industry code kept as a static on
            // ProductLineNewActivity. Two analytics events are logged on every click.
            Intent intent = new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class);
            intent.putExtra("extra_type_search", 3);
            intent.putExtra("extra_product_line_industry_code",
                    ProductLineNewActivity.sharedIndustryCode);
            startFadeActivity(intent);

            AnalyticsTracker.trackEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
            AnalyticsTracker.trackEvent(getMainActivity(), "Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
            NBSEventTraceEngine.onClickEventExit();
        }

    };

    /**
     * Worked cases: 3 unread messages show "3" and hide the red dot. 0 messages with 2 unread
     * notices hide the number and show the dot. 0 and 0 hide both. The dot therefore appears only
     * with no unread messages and at least one notice.
     */
    public final void refreshMessageBadge() {

        final int unreadCount = getMessageCentre().getUnreadMessageCount();
        tab2NumberText.setText(String.valueOf(unreadCount));
        tab2NumberText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        redPoint2View.setVisibility((unreadCount > 0 || getMessageCentre().getUnreadNoticeCount() <= 0) ? View.GONE : View.VISIBLE);
    }
}
