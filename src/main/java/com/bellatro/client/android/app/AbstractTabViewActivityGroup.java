/*
 * Tab host that embeds one child activity per tab into a container inside this activity. Tab
 * buttons come from several alias fields per position. initTabs, run from onPostCreate if the
 * subclass never called it, sets their click listener and chooses the initial tab, deferring the
 * choice to onStart when called earlier. Selecting a tab updates the index fields and highlight,
 * asks getTabIntent for that position's intent through a fixed chain of overridable methods, and
 * starts it in the container that getTabContainer finds or creates. A group id lets the last
 * chosen tab be remembered across instances in a static map.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 带 tab 的页面组：每个 tab 是一个嵌在本页面里的子页面（LocalActivityManager）。
 * <p>
 * 子类把 tab 按钮赋给 tab1View...（或其别名）字段，选中第 n 个 tab（从 1 开始）时调用该 tab 的 Intent 方法
 * （createTab1Intent、createFirstTabIntent 等，子类只覆盖其中一组），返回的 Intent 在 tab 容器中启动。
 * 初始 tab 为 intent 的 extra_tabbarIndex，否则为 {@link #getDefaultTab()}。
 */
public abstract class AbstractTabViewActivityGroup extends AbstractBaseActivity {

    /** 启动时选中的 tab（从 1 开始） */
    public static final String EXTRA_TABBAR_INDEX = "extra_tabbarIndex";
    /** 标记 tab 切换时渐显 */
    static final String EXTRA_TAB_ANIMATION = "Base_Extra_TabAnimation";

    /** 各 tab 组上次选中的 tab */
    private static final SparseIntArray LAST_TABS = new SparseIntArray();

    /** 主页的当前人脉行业，供各 tab 共用 */
    public static String currentPersonIUCode;
    /** 当前行业 */
    public static String currentIndustryCode;
    /** 各 tab 是否共用 currentPersonIUCode */
    public static boolean useSharedPersonIndustry;

    // ---- tab 按钮（同一位置的多个名字）
    public View tab1View, tab2View, tab3View, tab4View, tab5View;
    public View tabView1, tabView2, tabView3, tabView4;
    public View firstTabView, secondTabView, thirdTabView, fourthTabView;
    public View tab1, tab2, tab3, tab4;
    public View tab1Layout, tab2Layout, tab3Layout, tab4Layout, tab5Layout;
    /** tab 文字 */
    public TextView tab1TextView, tab2TextView, tab3TextView, tab4TextView;

    /** 每个 tab 按钮原来的位置（子类隐藏一个 tab、把后面的按钮前移时随按钮一起前移；选中哪个 tab 由按钮此刻所在的位置决定） */
    public int tab1Index = 1, tab2Index = 2, tab3Index = 3, tab4Index = 4, tab5Index = 5;

    /** 当前选中的 tab（从 1 开始，0 为尚未选中） */
    public int currentTabIndex;
    /**
     * Mirrors of currentTabIndex; onTabSelected writes the same index to all of them.
     */
    public int currentTab;
    public int selectedTabIndex;
    public int currentPage;
    /** 要选中的 tab 与上次选中的 tab（供 updateTabs 使用） */
    public int selectedTab = 1;
    /**
     * Starts at -1, so the first updateTabs call always selects selectedTab.
     */
    public int lastSelectedTab = -1;
    /** tab 数（子类也可覆盖 getTabCount） */
    public int tabCount;

    /**
     * Set by initTabs, so onPostCreate does not run it a second time.
     */
    private boolean tabsInitialized;
    /** onStart 已过；此前（子类的 onCreate 中）调用 initTabs 时，初始 tab 等到 onStart 再选中 */
    private boolean started;
    /**
     * Set when initTabs ran before onStart; onStart then selects the initial tab once.
     */
    private boolean initialTabPending;
    /**
     * Cached container, reused only while it is still attached to a parent.
     */
    private ViewGroup tabContainer;

    @Override
    protected void onStart() {
        super.onStart();
        // started is set before the pending check, so any later initTabs selects immediately.
        started = true;
        if (initialTabPending) {
            initialTabPending = false;
            selectInitialTab();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so when initTabs is first called here the initial tab
        // is selected right away.
        if (!tabsInitialized)
            initTabs();
    }

    // ------------------------------------------------------------------ 可覆盖

    /** tab 数，0 为按 tab 按钮数 */
    protected int getTabCount() {
        return 0;
    }

    protected int tabCount() {
        return getTabCount();
    }

    /** 默认 tab */
    protected int getDefaultTab() {
        return 1;
    }

    /** 大于 0 时记住这一组上次选中的 tab */
    protected int getTabGroupId() {
        return 0;
    }

    protected Intent createTab1Intent(boolean refresh) {
        return null;
    }

    protected Intent createTab2Intent(boolean refresh) {
        return null;
    }

    protected Intent createTab3Intent(boolean refresh) {
        return null;
    }

    protected Intent createTab4Intent(boolean refresh) {
        return null;
    }

    protected Intent createFirstTabIntent(boolean refresh) {
        return null;
    }

    protected Intent createSecondTabIntent(boolean refresh) {
        return null;
    }

    protected Intent firstTabIntent(boolean refresh) {
        return null;
    }

    protected Intent secondTabIntent(boolean refresh) {
        return null;
    }

    protected Intent thirdTabIntent(boolean refresh) {
        return null;
    }

    protected Intent fourthTabIntent(boolean refresh) {
        return null;
    }

    protected Intent getFirstTabIntent(boolean refresh) {
        return null;
    }

    protected Intent getSecondTabIntent(boolean refresh) {
        return null;
    }

    protected Intent getThirdTabIntent(boolean refresh) {
        return null;
    }

    protected Intent getFourthTabIntent(boolean refresh) {
        return null;
    }

    protected Intent showFirstTab(boolean refresh) {
        return null;
    }

    protected Intent showSecondTab(boolean refresh) {
        return null;
    }

    /** 主页的五个 tab：动态、人脉、买、店铺、我 */
    protected Intent createTimelineIntent(boolean refresh) {
        return null;
    }

    protected Intent createHomeIntent(boolean refresh) {
        return null;
    }

    protected Intent createBuyIntent(boolean refresh) {
        return null;
    }

    protected Intent createStoreIntent(boolean refresh) {
        return null;
    }

    /** 推荐：买、卖（两个 tab 时买为第一个） */
    protected Intent createSellIntent(boolean refresh) {
        return null;
    }

    protected Intent createMeIntent(boolean refresh) {
        return null;
    }

    /** 群组：话题、成员、资料 */
    protected Intent getTopicListIntent(boolean refresh) {
        return null;
    }

    protected Intent getMemberTabIntent(boolean refresh) {
        return null;
    }

    protected Intent getIntroTabIntent(boolean refresh) {
        return null;
    }

    /** 人脉：行业人脉、我的好友 */
    protected Intent createIndustryTabIntent(boolean refresh) {
        return null;
    }

    protected Intent createFriendListIntent(boolean refresh) {
        return null;
    }

    /** 首页：行业资讯、行业动态 */
    protected Intent createIndustryNewsIntent(boolean refresh) {
        return null;
    }

    protected Intent createIndustryTimelineIntent(boolean refresh) {
        return null;
    }

    /** 邀请入群：通讯录、我的好友 */
    protected Intent createLocalContactsIntent(boolean refresh) {
        return null;
    }

    protected Intent createMyFriendsIntent(boolean refresh) {
        return null;
    }

    /** 第 index 个 tab 的 Intent（各组方法中子类覆盖的那个） */
    protected Intent getTabIntent(int index, boolean refresh) {
        // Each position tries its own chain and takes the first non-null intent, so of two methods
        // overridden for one position the earlier one wins; positions outside 1 to 5 give null.
        Intent intent = null;
        switch (index) {
            case 1:
                intent = createTab1Intent(refresh);
                if (intent == null) intent = createFirstTabIntent(refresh);
                if (intent == null) intent = firstTabIntent(refresh);
                if (intent == null) intent = getFirstTabIntent(refresh);
                if (intent == null) intent = showFirstTab(refresh);
                if (intent == null) intent = createTimelineIntent(refresh);
                if (intent == null) intent = getTopicListIntent(refresh);
                if (intent == null) intent = createIndustryTabIntent(refresh);
                if (intent == null) intent = createIndustryNewsIntent(refresh);
                if (intent == null) intent = createLocalContactsIntent(refresh);
                // createBuyIntent fills position 1 when there are exactly two tabs and position 3
                // otherwise; for example, three buttons with no count declared put it on tab 3.
                if (intent == null && effectiveTabCount() == 2) intent = createBuyIntent(refresh);
                break;
            case 2:
                intent = createTab2Intent(refresh);
                if (intent == null) intent = createSecondTabIntent(refresh);
                if (intent == null) intent = secondTabIntent(refresh);
                if (intent == null) intent = getSecondTabIntent(refresh);
                if (intent == null) intent = showSecondTab(refresh);
                if (intent == null) intent = createHomeIntent(refresh);
                if (intent == null) intent = getMemberTabIntent(refresh);
                if (intent == null) intent = createFriendListIntent(refresh);
                if (intent == null) intent = createIndustryTimelineIntent(refresh);
                if (intent == null) intent = createMyFriendsIntent(refresh);
                if (intent == null) intent = createSellIntent(refresh);
                break;
            case 3:
                intent = createTab3Intent(refresh);
                if (intent == null) intent = thirdTabIntent(refresh);
                if (intent == null) intent = getThirdTabIntent(refresh);
                if (intent == null && effectiveTabCount() != 2) intent = createBuyIntent(refresh);
                if (intent == null) intent = getIntroTabIntent(refresh);
                break;
            case 4:
                intent = createTab4Intent(refresh);
                if (intent == null) intent = fourthTabIntent(refresh);
                if (intent == null) intent = getFourthTabIntent(refresh);
                if (intent == null) intent = createStoreIntent(refresh);
                break;
            case 5:
                intent = createMeIntent(refresh);
                break;
            default:
                break;
        }
        return intent;
    }

    /** tab 数：getTabCount、tabCount() 与 tabCount 字段中最大者，均为 0 时按 tab 按钮数 */
    private int effectiveTabCount() {
        // The largest declared count wins; only when all three are 0 are the non-null buttons
        // counted, so buttons at positions 1 and 2 give 2.
        int count = Math.max(getTabCount(), Math.max(tabCount(), tabCount));
        if (count > 0)
            return count;
        for (View view : getTabViews()) {
            if (view != null)
                count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ tab 按钮

    /** 各位置的 tab 按钮（取该位置第一个不为 null 的别名） */
    protected View[] getTabViews() {
        // Five positions; within each, the first non-null alias in the listed order is the button,
        // and position 5 has only two aliases.
        return new View[] { first(tab1View, tabView1, firstTabView, tab1, tab1Layout),
                first(tab2View, tabView2, secondTabView, tab2, tab2Layout),
                first(tab3View, tabView3, thirdTabView, tab3, tab3Layout),
                first(tab4View, tabView4, fourthTabView, tab4, tab4Layout), first(tab5View, tab5Layout) };
    }

    private static TextView tabText(TextView text, View tab) {
        // An explicit text view is kept; otherwise a TextView button serves as its own text.
        return text == null && tab instanceof TextView ? (TextView) tab : text;
    }

    private static View first(View... views) {
        for (View view : views) {
            if (view != null)
                return view;
        }
        return null;
    }

    /** tab 按钮的点击：选中按钮此刻所在位置的 tab（子类在 initTabs 之后可能隐藏、前移 tab 按钮） */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks the clicked button up by identity among the current buttons on every click, so
            // a button moved to another position selects that position.
            View[] views = getTabViews();
            for (int i = 0; i < views.length; i++) {
                if (views[i] == v) {
                    selectTab(i + 1, true);
                    return;
                }
            }
        }
    };

    /**
     * 为 tab 按钮设点击，并选中初始 tab；在 onCreate 中调用时，初始 tab 等 onCreate 做完（onStart）再选中，
     * 那时子类已建好 tab 页面要用到的控件
     */
    public void initTabs() {
        tabsInitialized = true;
        View[] views = getTabViews();
        // tab 按钮本身是 TextView 时，它也是该 tab 的文字
        tab1TextView = tabText(tab1TextView, views[0]);
        tab2TextView = tabText(tab2TextView, views[1]);
        tab3TextView = tabText(tab3TextView, views[2]);
        tab4TextView = tabText(tab4TextView, views[3]);
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(tabClickListener);
        }
        // Before onStart the subclass may still be building views that the tab pages need, so
        // selection waits.
        if (started)
            selectInitialTab();
        else
            initialTabPending = true;
    }

    private void selectInitialTab() {
        // The order is the intent extra, then the group's remembered tab, then getDefaultTab. A
        // value above the declared count falls back to 1, so extra 6 with count 4 selects tab 1;
        // with no count declared the value is not checked.
        int initial = getIntent().getIntExtra(EXTRA_TABBAR_INDEX, 0);
        if (initial <= 0 && getTabGroupId() > 0)
            initial = LAST_TABS.get(getTabGroupId(), 0);
        if (initial <= 0)
            initial = getDefaultTab();
        int count = Math.max(getTabCount(), Math.max(tabCount(), tabCount));
        if (count > 0 && initial > count)
            initial = 1;
        selectTab(initial, false);
    }

    public void initTabViews() {
        initTabs();
    }

    /** 取消所有 tab 的选中样式 */
    protected void updateTabIcons() {
        for (View view : getTabViews()) {
            if (view != null)
                view.setSelected(false);
        }
    }

    /** 第 index 个 tab 的选中样式 */
    protected void highlightTab(int index) {
        View[] views = getTabViews();
        if (index >= 1 && index <= views.length && views[index - 1] != null)
            views[index - 1].setSelected(true);
    }

    /** 只改变 tab 的选中样式（不切换内容） */
    public void highlightTab(int index, boolean refresh) {
        updateTabIcons();
        highlightTab(index);
    }

    /** 取消选中样式（供 updateTabs 重新选中） */
    public void resetTabs() {
        updateTabIcons();
    }

    /** 选中 selectedTab（与上次不同时） */
    public void updateTabs() {
        // Switches only when selectedTab differs from the last value handled here, so repeated
        // calls do nothing.
        if (selectedTab != lastSelectedTab) {
            lastSelectedTab = selectedTab;
            selectTab(selectedTab, false);
        }
    }

    public void setCurrentTab(int index, boolean refresh) {
        selectTab(index, refresh);
    }

    public void selectTab(int index, boolean refresh) {
        onTabSelected(index, refresh);
    }

    /**
     * 选中第 index 个 tab：先更新当前序号与样式，再取该 tab 的 Intent 并在 tab 容器中显示
     */
    public void onTabSelected(int index, boolean refresh) {
        // onTabChanged runs before any state changes, so an override still sees the previous
        // currentTabIndex.
        onTabChanged(index, true);
        currentTabIndex = index;
        currentTab = index;
        selectedTabIndex = index;
        currentPage = index;
        selectedTab = index;
        // Remembered before the intent is built, so even a tab without an intent is restored next
        // time.
        if (getTabGroupId() > 0)
            LAST_TABS.put(getTabGroupId(), index);
        updateTabIcons();
        highlightTab(index);
        Intent intent = getTabIntent(index, refresh);
        // A null intent, or one without a component, changes only the highlight and leaves the
        // content as it is.
        if (intent != null && intent.getComponent() != null)
            startTabActivity(intent);
    }

    /** 选中的 tab 变了（在显示该 tab 之前调用） */
    public void onTabChanged(int index, boolean selected) {
    }

    // ------------------------------------------------------------------ 子页面

    /**
     * tab 内容的容器：R.id.tab_content 或 @android:id/tabcontent；布局中没有时加一个：tab 按钮在上方时加在 tab 按钮那一栏之后，
     * 在下方（最后一栏）时加在它之前
     */
    protected ViewGroup getTabContainer() {
        // A cached container that has been detached, for example by a new setContentView, is
        // looked up again.
        if (tabContainer != null && tabContainer.getParent() != null)
            return tabContainer;
        View view = findViewById(R.id.tab_content);
        if (!(view instanceof ViewGroup))
            view = findViewById(android.R.id.tabcontent);
        if (view instanceof ViewGroup) {
            tabContainer = (ViewGroup) view;
            return tabContainer;
        }
        // When the layout has no container, one FrameLayout with R.id.tab_content is added to
        // content's first child, or to content itself when that child is not a ViewGroup.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup
                ? (ViewGroup) content.getChildAt(0) : content;
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.tab_content);
        if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == LinearLayout.VERTICAL) {
            int index = root.getChildCount();
            View tabRow = findChildContaining(root, first(getTabViews()));
            if (tabRow != null) {
                int tabIndex = root.indexOfChild(tabRow);
                // With three rows, a tab row at index 0 puts the container at 1, after it; a tab
                // row at index 2, the last, puts it at 2, before it. If no tab row is found, the
                // container is appended at the end.
                index = tabIndex == root.getChildCount() - 1 ? tabIndex : tabIndex + 1;
            }
            // Zero height with weight 1 makes the container take all the space the other rows
            // leave.
            root.addView(container, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (root instanceof RelativeLayout) {
            root.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            root.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tabContainer = container;
        return container;
    }

    /** root 的直接子控件中包含 view 的那一个 */
    private static View findChildContaining(ViewGroup root, View view) {
        View current = view;
        // Climbs parents until reaching the one whose parent is root; it returns null when view is
        // null or is not under root.
        while (current != null && current.getParent() instanceof View && current.getParent() != root)
            current = (View) current.getParent();
        return current != null && current.getParent() == root ? current : null;
    }

    /** 子页面是否已启动 */
    public boolean isTabActivityStarted(Intent intent) {
        // Asks LocalActivityManager for an activity registered under the component's class name.
        return intent != null && intent.getComponent() != null
                && getLocalActivityManager().getActivity(intent.getComponent().getClassName()) != null;
    }

    public boolean isTabActivityCreated(Intent intent) {
        return isTabActivityStarted(intent);
    }

    public boolean hasTabIntent(Intent intent) {
        return isTabActivityStarted(intent);
    }

    public boolean hasLocalActivity(Intent intent) {
        return isTabActivityStarted(intent);
    }

    public boolean isLocalActivityStarted(Intent intent) {
        return isTabActivityStarted(intent);
    }

    public boolean isActivityStarted(Intent intent) {
        return isTabActivityStarted(intent);
    }

    /** 在 tab 容器中显示该子页面（已是当前子页面时不变） */
    public void startTabActivity(Intent intent) {
        if (intent == null || intent.getComponent() == null)
            return;
        ViewGroup container = getTabContainer();
        startActivityInContainer(intent, container);
        // The fade applies only when applyTabAnimation flagged the intent, and it runs on the
        // container's first child for 200 ms.
        if (intent.getBooleanExtra(EXTRA_TAB_ANIMATION, false) && container.getChildCount() > 0) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            container.getChildAt(0).startAnimation(fade);
        }
    }

    public void startLocalActivity(Intent intent) {
        startTabActivity(intent);
    }

    public void startChildActivity(Intent intent) {
        startTabActivity(intent);
    }

    public void showActivity(Intent intent) {
        startTabActivity(intent);
    }

    public void setupTabIntent(Intent intent) {
        startTabActivity(intent);
    }

    /** 子页面已启动时切换到它并返回 true，否则返回 false */
    public boolean switchToExistingActivity(Intent intent) {
        // Returns false without starting anything when the activity is not yet running.
        if (!isTabActivityStarted(intent))
            return false;
        startTabActivity(intent);
        return true;
    }

    /** tab Intent 的准备：记下父页面 */
    public void prepareTabIntent(Intent intent) {
        onTabIntentPrepared(intent);
    }

    public void onTabIntentPrepared(Intent intent) {
        // A parent class name already in the intent is kept.
        if (intent != null && intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null)
            intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
    }

    /** tab 切换时渐显 */
    public void applyTabAnimation(Intent intent) {
        if (intent != null)
            intent.putExtra(EXTRA_TAB_ANIMATION, true);
    }

    /** 把本页面收到的 extra（初始 tab 除外）带给子页面 */
    public void attachTabExtras(Intent intent) {
        if (intent == null || getIntent().getExtras() == null)
            return;
        // A copy, so removing the tab index and parent class does not change this activity's own
        // intent.
        Bundle extras = new Bundle(getIntent().getExtras());
        extras.remove(EXTRA_TABBAR_INDEX);
        extras.remove(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
        intent.putExtras(extras);
    }

    /** 重新设置标题栏（子类按当前 tab 覆盖） */
    public void postNavControlsInvalidate() {
    }

    /** 当前子页面 */
    public Activity getCurrentTabActivity() {
        return getCurrentActivity();
    }
}
