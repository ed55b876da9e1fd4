/*
 * Shows the results of a keyword search as three or four tabs (buyer, seller and product, with an
 * optional people tab first), each an embedded child activity under one shared search bar. The
 * keyword, city and industry code are read back from whichever child is current and passed to the
 * next tab, through a new intent or by updating the child that already exists. A search typed into
 * the bar goes only to the current child, and later tab switches copy it back out. The flags from
 * the intent must be read in onCreate before the tabs and the search bar are set up, because the
 * tab count, the tab order and the bar's visibility all depend on them.
 */
package com.quadavik;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractSDRAndProductParentActivity;
import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 综合搜索结果Tab封装Activity （采购商、供应商关键字搜索结果）
 */
public class CompoundSDRAndProductSearchResultActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {
	
	/**
	 * These views are found in initSearchBar, so they stay null until onCreate has called it;
	 * submitSearch checks inputEdit for that reason.
	 */
	private EditText inputEdit;
	private TextView searchTextView;
	private ImageView clearButton;
	private Button searchButton;
	
	/**
	 * Copied from the current child by syncFromCurrentActivity before each tab intent is built;
	 * onCreate turns a missing keyword extra into "" because initSearchBar calls keyword.length().
	 */
	private String keyword;
	private String optionCity;
	
	/**
	 * Set from "extra_addPeopleTab" in onCreate; true gives four tabs with people first, false
	 * gives three starting at buyer.
	 */
	private boolean addPeopleTab = false; //是否增加人脉tab，默认为false
	
	/**
	 * 选中的行业分类
	 */
	private IndustryUniteCode industryUniteCode;
	private View searchHeadView;
    /**
     * Set from "extra_hiddenInput"; while true, showSearchBar leaves the search head hidden.
     */
    private boolean hiddenInput = false; 
	/**
	 * Assigned only after super.selectTab returns, so code running inside that call still sees the
	 * previous index, which createTabIntent compares with selectedTabIndex to detect a tap on the
	 * tab that is already selected.
	 */
	private int currentTabIndex;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Builds the intent for a tab's child. If that child does not exist yet it is started;
	 * otherwise its fields are updated in place and it refreshes when anything changed or when the
	 * current tab is tapped again.
	 */
	private Intent createTabIntent(Class<?> cls, boolean manualRefresh) {
		boolean programmaticRefresh = false;
		boolean isSearchProduct = cls == SearchProductInnerListActivity.class;
		
		// Syncing first means the state handed on is taken from the tab being left, including any
		// search the user ran inside it.
		syncFromCurrentActivity();
		
		Intent intent = new Intent(CompoundSDRAndProductSearchResultActivity.this, cls);
		intent.putExtra("extra_keyword", keyword);
		intent.putExtra("extra_optionCity", optionCity);
		// The product tab never gets an industry code, matching syncFromCurrentActivity, which
		// never reads one from the product child.
		if (!isSearchProduct) { // 产品搜索不传分类
			intent.putExtra("extra_optionIndustryUnionCode", (Parcelable) industryUniteCode);
		}
		if (!hasLocalActivity(intent)) {
			startLocalActivity(intent);
		} else {
			String className = intent.getComponent().getClassName();
			LocalActivityManager lam = getLocalActivityManager();
			AbstractSDRAndProductParentActivity activity = (AbstractSDRAndProductParentActivity)lam.getActivity(className);
			if (activity != null) {
				String old_keyword = activity.keyword;
				String old_optionCity = activity.optionCity;
				IndustryUniteCode old_industryUniteCode = activity.industryUniteCode;
				
				// Each differing field is copied and marks the child for refresh. For example,
				// leaving a buyer tab that searched "steel" for a seller child that still holds
				// "iron" sets the seller keyword to "steel" and triggers postRefresh.
				if (!StringUtils.isEquals(old_keyword, keyword)) {
					activity.keyword = keyword;
					programmaticRefresh = true;
				}
				
				if (!StringUtils.isEquals(old_optionCity, optionCity)) {
					activity.optionCity = optionCity;
					programmaticRefresh = true;
				}
				
				
				// 产品分类不处理
				if (!isSearchProduct && !StringUtils.isEquals(old_industryUniteCode == null ? null : old_industryUniteCode.iuCode,
						industryUniteCode == null ? null : industryUniteCode.iuCode)) {
					activity.industryUniteCode = industryUniteCode;
					programmaticRefresh = true;
				}
				
				// The else-if means postRefresh runs at most once, even when a repeat tap
				// coincides with changed fields.
				if (manualRefresh && currentTabIndex == selectedTabIndex) {
					// 重复点击当前tab时刷新
					activity.postRefresh(); 
				}else if(programmaticRefresh) {
					activity.postRefresh();
				}
				
				try {
					// Looks up a public no-argument method by that name on the child's class; a
					// missing method or a failed call is only logged and the tab switch goes on.
					Method method = cls.getMethod("postNavControlsInvalidate");
					method.invoke(activity);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
				
			}
		}
		
		postNavControlsInvalidate();
		
		// The edit box is refilled from the current child's keyword, with null turned into "" so
		// that setSelection gets a valid length.
		Activity currentActivity = getCurrentActivity();
		if (currentActivity != null && currentActivity instanceof AbstractSDRAndProductParentActivity) {
			String keyword = ((AbstractSDRAndProductParentActivity)currentActivity).getKeyword();
			if(keyword == null) keyword = "";
			inputEdit.setText(keyword);
			inputEdit.setSelection(keyword.length());
		}
		
		if(inputMethodManager.isActive())
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		
		return intent;
	}
	
	/**
	 * Each of the four builders logs two analytics events and then hands its child class to
	 * createTabIntent.
	 */
	private final Intent buildPeopleTabIntent(boolean manualRefresh) {
		AnalyticsTracker.onEvent(getMainActivity(), "ComplexSearchBuyer","复合搜索人脉tab点击数");
		AnalyticsTracker.onEvent(getMainActivity(), "HP_Search_Contacts_v1635","首页_综合搜索_点击人脉tab");
		return createTabIntent(SearchPeopleInnerListActivity.class, manualRefresh);
	}
	
	/**
	 * 	
	 * 创建采购商广场列表界面Intent
	 * @param manualRefresh 是否手动刷新数据
	 * @return 采购商广场列表界面Intent
	 */
	private final Intent buildBuyerTabIntent(boolean manualRefresh) {
		AnalyticsTracker.onEvent(getMainActivity(), "ComplexSearchBuyer","复合搜索买家tab点击数");
		AnalyticsTracker.onEvent(getMainActivity(), "HP_Search_Buyer_v1635","首页_综合搜索_点击买家tab");
		return createTabIntent(SearchDemandInnerListActivity.class, manualRefresh);
	}
	
	/**
	 * 创建供应商广场页面Intent
	 * @param manualRefresh 是否手动刷新
	 * @return 供应广场跳转Intent
	 */
	private final Intent buildSellerTabIntent(boolean manualRefresh) {
		AnalyticsTracker.onEvent(getMainActivity(), "ComplexSearchSeller","复合搜索卖家tab点击数");
		AnalyticsTracker.onEvent(getMainActivity(), "HP_Search_Seller_v1635","首页_综合搜索_点击卖家tab");
		return createTabIntent(SearchSupplyInnerListActivity.class, manualRefresh);
	}
	
	/**
	 * 创建产品搜索页面Intent
	 * @param manualRefresh 是否手动刷新
	 * @return 产品搜索跳转Intent
	 */
	private final Intent buildProductTabIntent(boolean manualRefresh) {
		AnalyticsTracker.onEvent(getMainActivity(), "ComplexSearchProduct","复合搜索产品tab点击数");
		AnalyticsTracker.onEvent(getMainActivity(), "HP_Search_Goods_v1635","首页_综合搜索_点击商品tab");
		return createTabIntent(SearchProductInnerListActivity.class, manualRefresh);
	}
	
	@Override
	protected Intent firstTabIntent(boolean manualRefresh) {
		// With the people tab the order is people, buyer, seller, product; without it the order is
		// buyer, seller, product, and fourthTabIntent returns null.
		return addPeopleTab ? buildPeopleTabIntent(manualRefresh) : buildBuyerTabIntent(manualRefresh);
	}
	
	@Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
	
	@Override
	protected Intent secondTabIntent(boolean manualRefresh) {
		return addPeopleTab ? buildBuyerTabIntent(manualRefresh) : buildSellerTabIntent(manualRefresh);
	}
	
	@Override
	protected Intent thirdTabIntent(boolean manualRefresh) {
		return addPeopleTab ? buildSellerTabIntent(manualRefresh) : buildProductTabIntent(manualRefresh);
	}
	
	@Override
	protected Intent fourthTabIntent(boolean manualRefresh) {
		return addPeopleTab ? buildProductTabIntent(manualRefresh) : null;
	}
	
	/**
	 * 请求所有的Tab数量
	 */
	@Override
	protected int tabCount() {
		// Must match the non-null tab intents: four with the people tab, three without.
		return addPeopleTab ? 4 : 3;
	}
	
	@Override
	public void selectTab(int tabIndex, boolean manualRefresh) {
		super.selectTab(tabIndex, manualRefresh);
		this.currentTabIndex = tabIndex;
	}
	
	public final void hideSearchBar() {
		searchHeadView.setVisibility(View.GONE);
	}
	
	public final void showSearchBar() {
		if(!hiddenInput)
			searchHeadView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化搜索区域
	 */
	private void initSearchBar() {
		// Requires keyword to be non-null, which onCreate guarantees before calling this method.
		searchHeadView = findViewById(R.id.item_search_input_layout_head_view);
		searchButton = (Button) searchHeadView.findViewById(R.id.button_search);
		inputEdit = (EditText) searchHeadView.findViewById(R.id.input);
		clearButton = (ImageView) searchHeadView.findViewById(R.id.clear);
		searchButton.setVisibility(View.VISIBLE);
		DialogClickListeners.bindClearButton(inputEdit, clearButton, new TextWatcher[0]);
		inputEdit.setHint(R.string.hint_search_sdr_or_product);
		inputEdit.setText(keyword);
		inputEdit.setSelection(keyword.length());
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Other editor actions return false so they keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
					result = true;
				}
				return result;
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				submitSearch();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		if(hiddenInput) {
			searchHeadView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 以当前的Activity同步keyword和industryUniteCode字段值
	 */
	private final void syncFromCurrentActivity() {
		// Only children of the shared parent type are read; any other current activity leaves the
		// stored values as they are.
		Activity activity = getCurrentActivity();
		if (activity != null && activity instanceof AbstractSDRAndProductParentActivity) {
			keyword = ((AbstractSDRAndProductParentActivity)activity).keyword;
			optionCity = ((AbstractSDRAndProductParentActivity)activity).optionCity;
			
			// 产品Activity类型的不处理
			if (!(activity instanceof SearchProductInnerListActivity)) {
				industryUniteCode = ((AbstractSDRAndProductParentActivity)activity).industryUniteCode;
			}
			
		}
	}
	
	private final void submitSearch() {
		
		if(inputEdit == null) {
			return;
		}
		
		// The trimmed text is handed to the current child's searchKeyword; this class's own
		// keyword field is not updated until the next sync. Blank input only shows a toast.
		String keyword = inputEdit.getText().toString().trim();
		if(StringUtils.isEmpty(keyword)){
	    	Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
	    	return;
		}
		
		Activity activity = getCurrentActivity();
		if (activity != null && activity instanceof AbstractSDRAndProductParentActivity) {
			((AbstractSDRAndProductParentActivity)activity).searchKeyword(keyword);
		}
		
		if(inputMethodManager.isActive())
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		
	}
	
	/**
	 * 刷新导航栏控件并调整按钮宽度
	 */
	public final void postNavControlsInvalidate() {
		// With the people tab the back and left buttons wrap their content. Without it the back,
		// left and right buttons are each set to 100 dp converted with the screen density, and the
		// title fills the width to the right of nav_left_layout.
		getNavigationBarHelper().resetControls();
		
		if (addPeopleTab) {
			LayoutParams params = (LayoutParams) getNavigationBarHelper().backButton.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			getNavigationBarHelper().backButton.setLayoutParams(params);
			
			LayoutParams c_params = (LayoutParams) getNavigationBarHelper().leftButton.getLayoutParams();
			c_params.width = LayoutParams.WRAP_CONTENT;
			getNavigationBarHelper().leftButton.setLayoutParams(c_params);
			
		}else{
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = DisplayUtil.dip2px(100, dm.density);
			LayoutParams params = (LayoutParams) getNavigationBarHelper().backButton.getLayoutParams();
			params.width = width;
			getNavigationBarHelper().backButton.setLayoutParams(params);
			
			LayoutParams c_params = (LayoutParams) getNavigationBarHelper().leftButton.getLayoutParams();
			c_params.width = width;
			getNavigationBarHelper().leftButton.setLayoutParams(c_params);
			
			LayoutParams b_params = (LayoutParams) getNavigationBarHelper().rightButton.getLayoutParams();
			b_params.width = width;
			getNavigationBarHelper().rightButton.setLayoutParams(b_params);
			
			LayoutParams p_params = (LayoutParams)getNavigationBarHelper().titleView.getLayoutParams();
			p_params.width = LayoutParams.MATCH_PARENT;
			p_params.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left_layout);
			getNavigationBarHelper().titleView.setLayoutParams(p_params);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Both flags keep their false defaults when the extras are absent.
		hiddenInput = getIntent().getBooleanExtra("extra_hiddenInput", hiddenInput);
		addPeopleTab = getIntent().getBooleanExtra("extra_addPeopleTab", addPeopleTab);
		
		// 外层布局
		super.setContentView(R.layout.compound_sdr_and_product_search_result_tab_view_ios_style);
		super.onCreate(savedInstanceState);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		searchTextView = (TextView) getNavigationBarHelper().rootView.findViewById(R.id.search_text);
		
		// The keyword extra is read after super.onCreate but before setupTabs and initSearchBar,
		// which both use it.
		keyword = getIntent().getStringExtra("extra_keyword");
		if(keyword == null) keyword = "";
		
		tab1View = findViewById(R.id.tab1);
		tab2View = findViewById(R.id.tab2);
		tab3View = findViewById(R.id.tab3);
		tab4View = findViewById(R.id.tab4);
		setupTabs();
		
		if (addPeopleTab) {
			searchTextView.setVisibility(View.VISIBLE);
			searchTextView.setText(keyword);
			getNavigationBarHelper().titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		}else{
			searchTextView.setVisibility(View.GONE);
			
			// 不显示人脉tab时，隐藏第一个tab，其余tab依次前移
			tab1View.setVisibility(View.GONE);
			tab1View = tab2View;
			tab1Index = tab2Index;
			tab2View = tab3View;
			tab2Index = tab3Index;
			tab3View = tab4View;
			tab3Index = tab4Index;
		}
		// 初始化下面的输入区域
		initSearchBar();
	}

}
