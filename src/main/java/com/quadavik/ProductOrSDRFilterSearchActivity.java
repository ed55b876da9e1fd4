/*
 * Shows a keyword search box with a short history list below it, and opens one of three result
 * screens chosen by the integer "extra_type" that onCreate stores in searchType (0, 1 or 2).
 * onCreate inflates the layout, sets the title and hint for the type, and wires the listeners.
 * onResume restores the category selection (type 1 only) and reloads history from KeywordRStore. A
 * typed search and a tapped history row take the same routing: type 1 sends the keyword under one
 * of three extras picked by SelectTypeHolder's selectedType, plus the city and industry filters,
 * while types 0 and 2 send only the keyword. Typed keywords are saved per user and search type
 * before routing, so they appear in the history on the next resume.
 */
package com.quadavik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.KeywordRStore;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.KeywordHistoryAdapter;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 产品、供需信息搜索页面
 * 包含搜索历史检索（显示最近5条），可单独按产品进行搜索，可单独按供需信息进行搜索，还可以按产品|供需信息进行综合搜索
 *
 */
public class ProductOrSDRFilterSearchActivity extends AbstractBaseActivity {

    /**
     * Source of the keyword for typed searches; its hint is set by onCreate and replaced by the
     * category handlers when searchType is 1.
     */
    private EditText keywordInput;
    private ImageView clearInputButton;
    private View magnifierIcon;
    private Button searchButton;
    /**
     * Created at the end of onCreate; refreshKeywordHistory and both history listeners use it, so
     * they must not run before onCreate finishes.
     */
    private KeywordHistoryAdapter historyAdapter;
    private View selectTypeView;
    /**
     * Built in onCreate for every search type, although its views are only shown when searchType
     * is 1.
     */
    private SelectTypeHolder typeHolder; //供应需求切换UI
    /**
     * Sent with type 1 searches as "extra_city"; a non-empty value here or in industryUnionCode
     * also logs the filter analytics event.
     */
    private String cityName;
    private String industryUnionCode;

    /**
     * 产品 | 供需全局搜索
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        // Reads the category first, then the trimmed keyword; an empty or whitespace-only keyword
        // only shows a hint toast, so nothing is saved, launched or tracked.
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            int selectedType = typeHolder.getSelectedType();
            String keyword = keywordInput.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                Toast.makeText(ProductOrSDRFilterSearchActivity.this, R.string.hint_search_keyword, Toast.LENGTH_SHORT).show();
        	} else {
                // Saving comes before routing, so the keyword is stored even when searchType
                // matches no branch; for example, typing "  steel " stores "steel".
                KeywordRStore.saveKeyword(getCurrentUser().uid, searchType, keyword);
                if (searchType == 1) {
                    Intent intent = new Intent(getMainActivity(), SearchSDRListActivity.class);
                    // Exactly one of the three keyword extras carries the text. For example,
                    // selectedType 1 sends supply null, demand "steel" and recruit null.
                    intent.putExtra("extra_supplyKeyword", selectedType == 0 ? keyword : null);
                    intent.putExtra("extra_demandKeyword", selectedType == 1 ? keyword : null);
                    intent.putExtra("extra_recruitKeyword", selectedType == 2 ? keyword : null);
                    intent.putExtra("extra_city", cityName);
                    intent.putExtra("extra_industryUnionCode", industryUnionCode);
                    startActivity(intent);
                    AnalyticsTracker.trackEvent(getMainActivity(), "SearchContacts", "供求搜索点击数");
                    // The filter event is logged only when at least one of city or industry code
                    // is non-empty; otherwise only the click event is logged.
                    if (StringUtils.isNotEmpty(cityName) || StringUtils.isNotEmpty(industryUnionCode)) {
                        AnalyticsTracker.trackEvent(getMainActivity(), "SearchFilterHits", "供求搜索筛选点击数");
                    }
                } else if (searchType == 0) {
                    Intent intent = new Intent(getMainActivity(), SearchProductListActivity.class);
                    intent.putExtra("extra_searchKeyWord",keyword);
                    startActivity(intent);
                    AnalyticsTracker.trackEvent(getMainActivity(), "SearchContacts", "产品搜索点击数");
                    if (StringUtils.isNotEmpty(cityName) || StringUtils.isNotEmpty(industryUnionCode)) {
                        AnalyticsTracker.trackEvent(getMainActivity(), "SearchFilterHits", "产品搜索筛选点击数");
                    }
                } else if (searchType == 2) {
                    Intent intent = new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class);
                    intent.putExtra("extra_keyword", keyword);
                    startActivity(intent);
                }
                // Logged for every non-empty keyword whatever the search type, and it is the only
                // event logged for type 2.
                AnalyticsTracker.trackEvent(getMainActivity(), "OpportunitySearchClick1255", "找商机搜索次数");
        	}
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Called from onCreate once keywordInput, searchButton and searchType are set, since the
     * listeners it installs read all three.
     */
    private void bindSearchInput() {
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean resultValue = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key reuses the button handler and passes searchButton
                    // as the view, so both paths share validation, saving and routing.
                    searchClickListener.onClick(searchButton);
                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    resultValue = true;
                }
                return resultValue;
            }
        });
        // Only type 1 shows the category dropdown, so only then does typing collapse it if it is
        // open.
        if (searchType == 1) {
            keywordInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (typeHolder.isExpanded()) {
                        typeHolder.collapse();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Gives 2 when the caller passed TradeActivity's class name, otherwise 1; a missing extra
     * leaves parentActivityClassName null, which equals() treats as a mismatch, so the result is
     * 1.
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        if (TradeActivity.class.getName().equals(parentActivityClassName)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Looks up its views in the constructor, so it must be created after setContentView.
     * selectedType (0 to 2) is the category read by both search paths.
     */
    private class SelectTypeHolder {

        /**
         * Resets all three backgrounds before highlighting the clicked one, so at most one option
         * is highlighted. It always closes the dropdown afterwards.
         */
        final View.OnClickListener typeClickListener = new View.OnClickListener() {

            void selectSupply() {
                // Sets the category, the label text, the highlight and the input hint together so
                // all four stay in step.
                selectedType = 0;
                searchTextView.setText(R.string.text_supply);
                supplyView.setBackgroundResource(R.drawable.xk_td_bg);
                keywordInput.setHint(R.string.hint_search_all_supply);
            }

            void selectDemand() {
                selectedType = 1;
                searchTextView.setText(R.string.text_demand);
                demandView.setBackgroundResource(R.drawable.xk_td_bg);
                keywordInput.setHint(R.string.hint_search_all_demand);
            }

            void selectRecruit() {
                selectedType = 2;
                searchTextView.setText(R.string.text_recruit);
                recruitView.setBackgroundResource(R.drawable.xk_td_bg);
                keywordInput.setHint(R.string.hint_search_all_recruit);
            }

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                supplyView.setBackgroundResource(R.drawable.xk_td_bg_background);
                demandView.setBackgroundResource(R.drawable.xk_td_bg_background);
                recruitView.setBackgroundResource(R.drawable.xk_td_bg_background);
                int id = v.getId();
                // A view whose id matches no case leaves all three backgrounds reset and
                // selectedType unchanged.
                switch (id) {
                case R.id.select_type_supply:
                    selectSupply();
                    break;
                case R.id.select_type_demand:
                    selectDemand();
                    break;
                case R.id.select_type_recruit:
                    selectRecruit();
                    break;
                }
                dropdownPanel.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.sxx_bottom_icon);
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        /**
         * Tapping the selector opens the dropdown when it is gone and closes it otherwise,
         * swapping the arrow image to match.
         */
        final View.OnClickListener toggleClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (dropdownPanel.getVisibility() == View.GONE) {
                    dropdownPanel.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.sxx_bottom_icon01);
                } else {
                    dropdownPanel.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.sxx_bottom_icon);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        
        /**
         * Registers one shared listener on all three options and starts collapsed, with the arrow
         * in its closed state.
         */
        SelectTypeHolder() {
            typeContainer = (ViewGroup) findViewById(R.id.select_type);
            searchTextView = (TextView) findViewById(R.id.search_text);
            arrowImage = (ImageView) findViewById(R.id.ic_select_arrow);
            dropdownPanel = (ViewGroup) findViewById(R.id.select_type_down);
            
            supplyView = (TextView) dropdownPanel.findViewById(R.id.select_type_supply);
            demandView = (TextView) dropdownPanel.findViewById(R.id.select_type_demand);
            recruitView = (TextView) dropdownPanel.findViewById(R.id.select_type_recruit);
            
            supplyView.setOnClickListener(typeClickListener);
            demandView.setOnClickListener(typeClickListener);
            recruitView.setOnClickListener(typeClickListener);

            typeContainer.setOnClickListener(toggleClickListener);

            dropdownPanel.setVisibility(View.GONE);
            arrowImage.setImageResource(R.drawable.sxx_bottom_icon);
        }
        
        /**
         * Same closing steps as a category pick, but without changing the selection.
         */
        public void collapse() {
            dropdownPanel.setVisibility(View.GONE);
            arrowImage.setImageResource(R.drawable.sxx_bottom_icon);
        }

        public boolean isExpanded() {
            return dropdownPanel.getVisibility() == View.VISIBLE;
        }

        /**
         * Re-applies the current category by replaying a click on its view; for example,
         * selectedType 2 picks recruitView, which runs selectRecruit and closes the dropdown.
         */
        public void showSelectedType() {
            TextView clickView = null;
            int selectedType = getSelectedType();
            switch (selectedType) {
            case 0:
                clickView = supplyView;
                break;
            case 1:
                clickView = demandView;
                break;
            case 2:
                clickView = recruitView;
                break;
            }
            
            // Any selectedType outside 0 to 2 falls back to the supply option.
            if (clickView == null) {
                clickView = supplyView;
            }
            // The direct call also runs the trace enter and exit calls, and it overwrites the hint
            // that onCreate set.
            typeClickListener.onClick(clickView);
        }
        
        public int getSelectedType() {
            return selectedType;
        }

        ViewGroup typeContainer;
        ViewGroup dropdownPanel;
        ImageView arrowImage;
        TextView searchTextView;
        TextView recruitView;
        TextView demandView;
        TextView supplyView;
        // 0 供应，1 需求，2 招聘
        int selectedType = 0;
    }

    /**
     * 触摸列表时隐藏键盘
     */
    View.OnTouchListener hideKeyboardOnTouchListener = new View.OnTouchListener() {
        // Hides the keyboard only while the input method is active, and returns false so the list
        // still scrolls and receives clicks.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * Reloads the history for the current user and search type. It asks the store for up to 10
     * keywords and keeps the first 5; for example, 7 stored keywords show 5.
     */
    final void refreshKeywordHistory() {
        List<String> historyKeywords = KeywordRStore.getKeywords(getCurrentUser().uid, searchType, 10);
        // subList gives a view of the first five entries rather than a new list.
        if (historyKeywords.size() > 5) {
            historyKeywords = historyKeywords.subList(0, 5);
        }
        KeywordHistoryAdapter listAdapter = historyAdapter;
        // Clearing before adding keeps repeated resumes from stacking duplicate rows.
        listAdapter.clearItems();
        listAdapter.addKeywords(historyKeywords);
        // The cut line is hidden when rows exist; this method never shows it, and only the
        // clear-history listener makes it visible again.
        if (!listAdapter.isEmpty()) {
            footerCutLine.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the displayed rows first, then removes the stored keywords for this user and search
     * type, then shows the cut line.
     */
    View.OnClickListener clearHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            final KeywordHistoryAdapter listAdapter = historyAdapter;
            listAdapter.clearItems();
            listAdapter.notifyDataSetChanged();
            KeywordRStore.clearKeywords(getCurrentUser().uid, searchType);
            footerCutLine.setVisibility(View.VISIBLE);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Routes exactly like the search button, using the tapped history keyword; that keyword is not
     * re-saved or checked for emptiness.
     */
    AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            int selectedType = typeHolder.getSelectedType();
            final KeywordHistoryAdapter listAdapter = historyAdapter;
            // Keyword text of the row at the clicked position in the adapter.
            final String keyword = listAdapter.getKeywordItem(position).mWord;
            if (searchType == 1) {
                Intent intent = new Intent(getMainActivity(), SearchSDRListActivity.class);
                intent.putExtra("extra_supplyKeyword", selectedType == 0 ? keyword : null);
                intent.putExtra("extra_demandKeyword", selectedType == 1 ? keyword : null);
                intent.putExtra("extra_recruitKeyword", selectedType == 2 ? keyword : null);
                intent.putExtra("extra_city", cityName);
                intent.putExtra("extra_industryUnionCode", industryUnionCode);
                startActivity(intent);
                AnalyticsTracker.trackEvent(getMainActivity(), "SearchContacts", "供求搜索点击数");
                if (StringUtils.isNotEmpty(cityName) || StringUtils.isNotEmpty(industryUnionCode)) {
                    AnalyticsTracker.trackEvent(getMainActivity(), "SearchFilterHits", "供求搜索筛选点击数");
                }
            } else if (searchType == 0) {
                Intent intent = new Intent(getMainActivity(), SearchProductListActivity.class);
                intent.putExtra("extra_searchKeyWord", keyword);
                startActivity(intent);
                AnalyticsTracker.trackEvent(getMainActivity(), "SearchContacts", "产品搜索点击数");
                if (StringUtils.isNotEmpty(cityName) || StringUtils.isNotEmpty(industryUnionCode)) {
                    AnalyticsTracker.trackEvent(getMainActivity(), "SearchFilterHits", "产品搜索筛选点击数");
                }
            } else if (searchType == 2) {
                Intent intent = new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class);
                intent.putExtra("extra_keyword", keyword);
                startActivity(intent);
            }
            AnalyticsTracker.trackEvent(getMainActivity(), "OpportunitySearchClick1255", "找商机搜索次数");
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Only delegates to the base class; no result is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ListView historyListView;
    private View historyFooterView;
    private String parentActivityClassName;
    private InputMethodManager inputManager;
    private ImageView footerCutLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before any findViewById call below.
        super.setContentView(R.layout.product_or_sdr_info_search);
        super.onCreate(savedInstanceState);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        parentActivityClassName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
        // Defaults to 0 (product search) when the extra is absent; any value outside 0 to 2 leaves
        // the title and hint unchanged.
        searchType = getIntent().getIntExtra("extra_type", 0);
        //初始化导航头
        switch (searchType) {
        case 0:
            getNavigationBarHelper().titleView.setText(R.string.v2_text_product_search);
            break;
        case 1:
            getNavigationBarHelper().titleView.setText(R.string.v2_text_supply_search);
            break;
        case 2:
            getNavigationBarHelper().titleView.setText(R.string.v2_text_product_and_supply_search);
            break;
        }
        getNavigationBarHelper().initNavigationBar();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        // 初始化搜索框
        typeHolder = new SelectTypeHolder();
        selectTypeView = findViewById(R.id.select_type);
        magnifierIcon = findViewById(R.id.ic_magnifier);
        keywordInput = (EditText) findViewById(R.id.input_search);
        clearInputButton = (ImageView) findViewById(R.id.input_clear);
        searchButton = (Button) findViewById(R.id.button_search);
        switch (searchType) {
        case 0:
            keywordInput.setHint(R.string.hint_search_all_products);
            break;
        case 1:
            keywordInput.setHint(R.string.hint_search_all_supply);
            break;
        case 2:
            keywordInput.setHint(R.string.hint_search_all_products_sd);
            break;
        }
        // The category selector and the magnifier icon are mutually exclusive: type 1 shows the
        // selector, and every other type shows the icon.
        selectTypeView.setVisibility(searchType == 1 ? View.VISIBLE : View.GONE);
        magnifierIcon.setVisibility(searchType == 1 ? View.GONE : View.VISIBLE);

        searchButton.setOnClickListener(searchClickListener);
        // Links the clear icon to the input and passes an empty array of extra watchers.
        DialogClickListeners.bindClearButton(keywordInput, clearInputButton, new TextWatcher[0]);
        // Must run after keywordInput and searchButton are assigned above.
        bindSearchInput();

        historyListView = (ListView) findViewById(R.id.productorsdrstore_listview);
        historyListView.setOnItemClickListener(historyItemClickListener);
        historyListView.setOnTouchListener(hideKeyboardOnTouchListener);

        // Inflated with no parent, then attached as the list footer below.
        historyFooterView = getLayoutInflater().inflate(R.layout.item_clean_keyword_history_footview, null);
        historyFooterView.setOnClickListener(clearHistoryListener);
        // 添加列别尾部（清除历史记录按钮）
        historyListView.addFooterView(historyFooterView);

        // Divider inside the footer; refreshKeywordHistory and clearHistoryListener toggle its
        // visibility.
        footerCutLine = (ImageView) historyFooterView.findViewById(R.id.cut_line);
        // The footer is added before setAdapter, which older ListView versions require.
        historyAdapter = new KeywordHistoryAdapter(this, historyListView);
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restoring the category only for type 1 matches the selector being shown only for that
        // type.
        if (searchType == 1) {
            typeHolder.showSelectedType();
        }
        // Runs on every resume, so keywords saved by a search appear when the user comes back to
        // this screen.
        refreshKeywordHistory();
    }

    /**
     * 搜索类型：0 产品（默认），1 供需，2 产品+供需
     */
    private int searchType;

}
