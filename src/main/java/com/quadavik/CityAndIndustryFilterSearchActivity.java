/*
 * Lets the user pick a city, an industry or both, then hands the choice back to the calling
 * screen. onCreate reads the options from intent extras, builds a two-level industry list
 * (FirstLevelAdapter for parents, SecondLevelAdapter for children) and a city list loaded in the
 * background from a raw text resource. Both adapters share the activity fields industryUnionCode,
 * industryType, notUseIndustryCodes and the up/down flags, which must be set before the adapters
 * are built. Each way of finishing (confirm button, a city header tap, a city row, or an industry
 * row when chooseType is 2) posts EventBus events and sets an activity result.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.quadavik.app.mywantbuy.MyWantBuyActivity;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep2Activity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.CityFilterEvent;
import com.quadavik.event.CityChangeEvent;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.CityListAdapter;
import com.bellatro.client.android.adapterbean.CityNamesAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractTabViewActivityGroup;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 城市行业筛选
 */
public class CityAndIndustryFilterSearchActivity extends AbstractTabViewActivityGroup {

    /** 父界面的类名 */
    private String parentActivityClassName;

    /** 是否来自个人信息编辑请求行业筛选 */
    private boolean isFromPersonalInfoEdit;

    /** 是否有上下游行业的筛选 */
    private boolean isIncludeUpDownIndustrySelect = false;
    /** 上下游选择的值 */
    private int upDownIndustryVal;
    /** 行业类型 0.默认行业 1.产品行业　*/
    private int industryType = 0;
    /** 过滤掉不使用的行业码 */
    private String[] notUseIndustryCodes;
    /** 产品行业是否也加入无关联数量的行业 */
    private boolean industryAtProductIsUseAll = false;
    /** 是否增加所有行业可选项 */
    private boolean optionIsUseAllIndustry = false;
    
    /**
     * Shown only when chooseType is 0; for single-purpose picks (1 or 2) it is hidden near the end
     * of onCreate.
     */
    private View subnavLayout;
    private View tab1ContentLayout;
    private View tab2ContentLayout;

    /**
     * Its trimmed text is what confirmClickListener and cityItemClickListener return as the city
     * name, so a typed name is accepted without choosing a list row.
     */
    private AutoCompleteTextView cityInput;
    private ImageView cityClear;
    private Button citySearchButton;
    private ListView cityList;
    /**
     * Holds no cities until the background read in setupCitySearch posts its data back to the main
     * thread.
     */
    private CityListAdapter cityAdapter;
    private PinyinSideBar citySideBar;

    private AutoCompleteTextView industryInput;
    private ImageView industryClear;
    private Button industrySearchButton;
    private ListView firstLevelList;
    private ListView secondLevelList;
    private FirstLevelAdapter firstLevelAdapter;
    private SecondLevelAdapter secondLevelAdapter;

    /**
     * 0 shows the combined filter; 1 makes a city row tap return at once; 2 makes an industry tap
     * return at once. It also picks the title, which nav buttons show and the starting tab index.
     */
    private int chooseType;
    /**
     * Starts from extra_cityName and is overwritten by whichever click ends the screen.
     */
    private String cityName;
    /**
     * Starts from extra_industryUnionCode (null when the extra is absent) and is replaced by the
     * code of the tapped second-level row. The first level matches only its last two characters,
     * the second level the whole code.
     */
    private String industryUnionCode;

    private TextView tab1Text;
    private TextView tab2Text;

    /**
     * Null until the city file has loaded; cityItemClickListener reattaches it, so before loading
     * it reattaches null.
     */
    private ArrayAdapter<String> cityNameAdapter;

    /**
     * Used by the right nav button, citySearchButton and the IME search action. It returns both
     * the typed city and the current industry code, posting CityFilterEvent before CityChangeEvent
     * and then finishing.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            cityName = cityInput.getEditableText().toString().trim();

            // industryUnionCode is sent unchanged, so it can still be the value that came in
            // through the extras if no industry row was tapped.
            EventBus.getDefault().post(new CityFilterEvent(getPACN(), cityName, industryUnionCode, 0));
            
            EventBus.getDefault().post(new CityChangeEvent(getPACN(), cityName));
            
            Intent data = new Intent();
            data.putExtra("result_cityName", cityName);
            data.putExtra("result_industryUnionCode", industryUnionCode);
            setResult(Activity.RESULT_OK, data);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * Parent-level industry list. selectedPosition drives the highlighted background, and count is
     * a snapshot of the list size taken at the end of loadFirstLevel, which getCount returns.
     */
    private class FirstLevelAdapter extends BaseAdapter {
        int selectedPosition;
        int count;
        
        String parentCode;
        /**
         * add is overridden, so every insertion, the synthetic rows included, passes
         * acceptIndustry. Codes listed in notUseIndustryCodes are refused. For product industries
         * (industryType 1) a row is kept only if its code is empty, industryAtProductIsUseAll is
         * set, or industryRelatedCount is above zero. Example: industryType 1, code "05", related
         * count 0, flag false, so add returns false and the row is dropped.
         */
        final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>() {
            
            public boolean acceptIndustry(IndustryUniteCode industry){
            	boolean isAccept = false;
            	if(notUseIndustryCodes != null && notUseIndustryCodes.length > 0 && industry != null){
            		String[] notUseCodes = notUseIndustryCodes;
            		for (String uCode : notUseCodes) {
						if(industry.iuCode.equals(uCode))
							return isAccept;
					}
            	}
            	
                if(industryType != 1 
                        || !StringUtils.isNotEmpty(industry.iuCode) 
                        || industryAtProductIsUseAll
                        || industry.industryRelatedCount > 0){
                	isAccept = super.add(industry);
                }

                return isAccept;
            }

            @Override
            public boolean add(IndustryUniteCode industry) {
                return acceptIndustry(industry);
            }

        };

        /**
         * Loads the unfiltered list at construction, so selectedPosition is valid as soon as
         * onCreate reads it.
         */
        FirstLevelAdapter() {
            loadFirstLevel("");
        }

        /**
         * Returns null outside the list instead of throwing; onCreate depends on this when the
         * filtered list is empty.
         */
        public IndustryUniteCode getIndustryAt(int position) {
            if (position < 0 || position >= industries.size()) {
                return null;
            }

            return industries.get(position);
        }

        /**
         * 更新选中位置
         */
        void updateSelection() {
            String chooseCode = null;
            
            try{
                chooseCode = industryUnionCode.substring(industryUnionCode.length() - 2);
            }catch(Exception ignore){}
            
            selectedPosition = 0;

            if (StringUtils.isNotEmpty(chooseCode)) {
                for (int i = 0; i < industries.size(); i++) {
                    if (industries.get(i).iuCode.equals(chooseCode)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
            
            //选择上下游位置修正
            if(selectedPosition == 0 && isIncludeUpDownIndustrySelect 
                    && (upDownIndustryVal == 1 || upDownIndustryVal == 2)){
            	if(optionIsUseAllIndustry)
            		selectedPosition = 1;
            }

        }

        /**
         * Rebuilds the parent list in this order: optional all-industries row, optional up/down
         * row, then the user (industryType 0) or product first-level collection. With a keyword, a
         * parent is kept when any of its children's names contains it, and the break adds it only
         * once. The keyword is stored in parentCode, which the first-level click later passes on
         * as the child filter keyword.
         */
        void loadFirstLevel(String keyword) {
            
            industries.clear();
            
            parentCode = keyword;
            if(optionIsUseAllIndustry){
                //全部行业
                String text = getString(R.string.text_all_industry);
                IndustryUniteCode industryAll = new IndustryUniteCode("-1", text, "", 0);
                industries.add(industryAll);
            }
            
            if(isIncludeUpDownIndustrySelect){
                String text = getString(R.string.text_industry_up_down);
                IndustryUniteCode upDownInsustry = new IndustryUniteCode("-1", text, "-9", 0);
                industries.add(upDownInsustry);
            }
            
            boolean isEmptyKeywords = StringUtils.isEmpty(keyword);
            
            final IndustryUniteCode[] collection = (industryType==0) 
                    ? UserIndustryConstant.getFirstIndustryCollection() 
                    		: ProductIndustryConstant.getFirstIndustryCollection();

            for (final IndustryUniteCode industryUniteCode : collection) {
                if (isEmptyKeywords) {
                    industries.add(industryUniteCode);
                } else {
                	final IndustryUniteCode[] items = (industryType==0) 
                			? UserIndustryConstant.getIndustryCollection(industryUniteCode.iuCode) 
                					: ProductIndustryConstant.getIndustryCollection(industryUniteCode.iuCode);
                    for (final IndustryUniteCode industryItem : items) {
                        if (industryItem.name.contains(keyword)) {
                            industries.add(industryUniteCode);
                            break;
                        }
                    }
                }
            }
            // Set before updateSelection and before callers notify the list, so getCount matches
            // the rebuilt contents.
            count = industries.size();
            updateSelection();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getIndustryAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through the holder tag. Each bind resets the background, so a recycled row
         * never keeps an old highlight.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FirstLevelHolder holder = null;
            if (convertView == null) {
                holder = new FirstLevelHolder();

                convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list1, null);

                holder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (FirstLevelHolder) convertView.getTag();
            }

            int bgResId = (selectedPosition == position) ? R.drawable.cphy_l_listbg 
                    : R.drawable.item_product_yellow_page_list1_background;
            convertView.setBackgroundResource(bgResId);

            IndustryUniteCode industry = getIndustryAt(position);
            holder.label.setText(industry.name);

            return convertView;
        }

        private class FirstLevelHolder {
            TextView label;
        }
    }

    /**
     * Child list for one parent code. It may also receive keyword-highlighted rows and, for the
     * up/down parent, two synthetic rows.
     */
    private class SecondLevelAdapter extends BaseAdapter {
        int selectedPosition;
        String parentCode = "-1";
        String keyword;
        final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>() {
            
            public boolean acceptIndustry(IndustryUniteCode industry){
                boolean isAccept = false;
            	if(notUseIndustryCodes != null && notUseIndustryCodes.length > 0 && industry != null){
            		String[] notUseCodes = notUseIndustryCodes;
            		for (String uCode : notUseCodes) {
						if(industry.iuCode.equals(uCode))
							return isAccept;
					}
            	}
                if(industryType != 1 
                        || !StringUtils.isNotEmpty(industry.iuCode) 
                        || industryAtProductIsUseAll
                        || industry.industryRelatedCount > 0){
                	isAccept = super.add(industry);
                }
                return isAccept;
            }
            
            @Override
            public boolean add(IndustryUniteCode industry) {
                return acceptIndustry(industry);
            }

        };
        
        /** 来自我的求购时在行业名后显示关联数量 */
        final boolean isMyWantBuy = MyWantBuyActivity.class.getName().equals(parentActivityClassName);
        /**
         * Zero at construction, because the list is still empty; it stays zero until
         * populateIndustries runs.
         */
        int count = industries.size();

        /**
         * No bounds check here, unlike the first-level adapter; callers pass positions below
         * count.
         */
        public IndustryUniteCode getIndustryAt(int position) {
            return industries.get(position);
        }

        /**
         * Same as filterIndustries with an empty keyword, which keeps every child of the code.
         */
        public void loadIndustries(String code) {
            filterIndustries(code, "");
        }

        /**
         * Stores code as parentCode before populating, because populateIndustries looks up the
         * children by the field, not by its argument.
         */
        public void filterIndustries(String code, String keyword) {
            parentCode = code;
            populateIndustries(code, keyword);
        }

        /**
         * Lists the children of parentCode from the user or product constants, filtered by caller
         * and keyword. It then works out selectedPosition and scrolls the list to it.
         */
        public void populateIndustries(String code, String keyword) {

            industries.clear();

            // The up/down parent has code "-9" and gets two synthetic children coded "-78" and
            // "-79". The second-level click handler turns these into upDownIndustryVal 1 and 2.
            if(isIncludeUpDownIndustrySelect && code.equals("-9")){
                String text = getString(R.string.text_interest_up_industry);
                //上游行业
                IndustryUniteCode industry = new IndustryUniteCode("-9", text, "-78", 0);
                industries.add(industry);
                
                text = getString(R.string.text_interest_down_industry);
                //下游行业
                industry = new IndustryUniteCode("-79", text, "-79", 0);
                industries.add(industry);
            }
            
            this.keyword = keyword;

            boolean isEmptyKeywords = StringUtils.isEmpty(keyword);
            final IndustryUniteCode[] collection = (industryType==0) ? 
                    UserIndustryConstant.list(parentCode) : ProductIndustryConstant.list(parentCode);
                    
            for (final IndustryUniteCode industry : collection) {
                LogUtils.println(industry.name + "--------------" + industry.iuCode);
                // Parsed as (caller is neither the personal-info edit nor the registration step)
                // OR (code starts with neither "99" nor "0610"). For those two callers, codes with
                // either prefix are therefore skipped; every other caller sees all codes.
                if (!getPACN().equals(MePersonalInformationEditActivity.class.getName())
                      && !getPACN().equals(ImproveRegistPhoneUserInfoStep2Activity.class.getName())
                      || (!industry.iuCode.startsWith("99") && !industry.iuCode.startsWith("0610"))) {
                    // The keyword filter is a plain substring test on the name; an empty keyword
                    // keeps every row.
                    if (isEmptyKeywords) {
                        industries.add(industry);
                    } else if (industry.name.contains(keyword)) {
                        industries.add(industry);
                    }
                }
            }

            count = industries.size();
            // -1 means no row is highlighted; otherwise it is the first row whose full code equals
            // industryUnionCode.
            selectedPosition = -1;
            for (int i = 0; i < industries.size(); i++) {
                if (industries.get(i).iuCode.equals(industryUnionCode)) {
                    selectedPosition = i;
                    break;
                }
            }
            
            //选择上下游位置修正
            if(isIncludeUpDownIndustrySelect 
                    && ((!optionIsUseAllIndustry && firstLevelAdapter.selectedPosition == 0) 
                            || (optionIsUseAllIndustry&& firstLevelAdapter.selectedPosition == 1))){
            	if(upDownIndustryVal == 1)
            		selectedPosition = 0;
            	else if(upDownIndustryVal == 2)
            		selectedPosition = 1;
            	else
            		selectedPosition = -1;
            }
            // Scrolling is skipped for position 0, since that row is already at the top.
            notifyDataSetChanged();
            if (selectedPosition > 0) {
                secondLevelList.setSelection(selectedPosition);
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getIndustryAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the name, appending the related count in parentheses for the want-to-buy caller,
         * and colours the selected row. With a keyword, the first match in the name is shown in
         * red.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecondLevelHolder holder = null;
            if (convertView == null) {
                holder = new SecondLevelHolder();

                convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list2, null);

                holder.label = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.ic_select);
                convertView.setTag(holder);
            } else {
                holder = (SecondLevelHolder) convertView.getTag();
            }

            IndustryUniteCode industry = getIndustryAt(position);
            holder.label.setText(industry.name);
            
            if(isMyWantBuy && industry.industryRelatedCount > 0){
                String labelText = industry.name + " (" + industry.industryRelatedCount +")";
                holder.label.setText(labelText);
            }
            
            int textColorResId = (selectedPosition == position) ? R.color.trend_name_color 
                    : R.color.text_dark_color;
            holder.label.setTextColor(CityAndIndustryFilterSearchActivity.this.getResources().getColor(textColorResId));

            holder.icon.setVisibility(View.GONE);

            // The highlighted SpannableString is built from the bare name, so when the keyword is
            // found it replaces any count suffix set above. Example: name of 5 characters, keyword
            // of 2 found at index 2, span covers 2 to 4.
            if (StringUtils.isNotEmpty(keyword)) {

                SpannableString spanStr = new SpannableString(industry.name);
                // end is computed even when indexOf returns -1 but is used only when a match
                // exists.
                int start = industry.name.indexOf(keyword);
                int end = start + keyword.length();
                if (start != -1) {
                    spanStr.setSpan(
                            new ForegroundColorSpan(CityAndIndustryFilterSearchActivity.this.getResources().getColor(
                                    R.color.red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.label.setText(spanStr);
                }
            }

            return convertView;
        }

        private class SecondLevelHolder {
            TextView label;
            ImageView icon;
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    public Activity getMainActivity() {
        return this;
    }

    /**
     * Reads every option from the intent first, because the adapters and visibility choices below
     * depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.city_and_industry_filter);

        // Taken from getPACN(), whereas parentActivityClassName comes from the
        // Base_Extra_ParentActivityClassName extra; the two are separate sources.
        isFromPersonalInfoEdit = MePersonalInformationEditActivity.class.getName().equals(getPACN());
        parentActivityClassName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");

        chooseType = getIntent().getIntExtra("extra_chooseType", 0);
        cityName = getIntent().getStringExtra("extra_cityName");
        industryUnionCode = getIntent().getStringExtra("extra_industryUnionCode");
        upDownIndustryVal = getIntent().getIntExtra("extra_upDownIndustryVal", 0);
        notUseIndustryCodes = getIntent().getStringArrayExtra("extra_optionFilterNotUseIndustry");
        industryType = getIntent().getIntExtra("extra_industryType", 0);
        // The defaults are the fields' initial values, so a missing extra leaves each of these
        // three flags false.
        industryAtProductIsUseAll = getIntent().getBooleanExtra("extra_industryAtProductIsUseAll",industryAtProductIsUseAll);
        isIncludeUpDownIndustrySelect = getIntent().getBooleanExtra("extra_isIncludeUpDownIndustrySelect",isIncludeUpDownIndustrySelect);
        optionIsUseAllIndustry = getIntent().getBooleanExtra("extra_optionIsUseAllIndustry",optionIsUseAllIndustry);
        
        //根据区选择类型切换到Tab页签上
        if(chooseType == 1){
            getIntent().putExtra("extra_tabbarIndex", 1);
        }else if (chooseType == 2){
            getIntent().putExtra("extra_tabbarIndex", 2);
        }
        
        super.onCreate(savedInstanceState);
        
        subnavLayout = findViewById(R.id.subnav_layout);
        firstTabView = findViewById(R.id.tab1);
        secondTabView = findViewById(R.id.tab2);
        tab1Text = (TextView) firstTabView.findViewById(R.id.tab1_text);
        tab2Text = (TextView) secondTabView.findViewById(R.id.tab2_text);
        
        tab1ContentLayout = findViewById(R.id.tab1_content_layout);
        tab2ContentLayout = findViewById(R.id.tab2_content_layout);

        firstLevelList = (ListView) findViewById(R.id.list1);
        secondLevelList = (ListView) findViewById(R.id.list2);
        
        firstLevelList.setSelection(0);
        secondLevelList.setSelection(0);

        tab1ContentLayout.setBackgroundResource(R.color.app_bgcolor);
        firstLevelList.setBackgroundResource(R.color.app_bgcolor);
        secondLevelList.setBackgroundResource(R.color.white);
        
        // Built only after the extras are read, because filtering, the up/down rows and
        // isMyWantBuy depend on them. The second level is loaded for the first level's selected
        // row and skipped when there is no row or its code is empty, as for the all-industries
        // row.
        firstLevelAdapter = new FirstLevelAdapter();
        secondLevelAdapter = new SecondLevelAdapter();
        IndustryUniteCode code = firstLevelAdapter.getIndustryAt(firstLevelAdapter.selectedPosition);
        if (code != null && StringUtils.isNotEmpty(code.iuCode)) {
            secondLevelAdapter.loadIndustries(code.iuCode);
        }

        firstLevelList.setAdapter(firstLevelAdapter);
        secondLevelList.setAdapter(secondLevelAdapter);

        firstLevelList.setOnItemClickListener(firstLevelItemClickListener);
        secondLevelList.setOnItemClickListener(secondLevelItemClickListener);
        
        if(firstLevelAdapter.selectedPosition >= 0 
                && firstLevelAdapter.selectedPosition < firstLevelAdapter.getCount()){
            firstLevelList.setSelection(firstLevelAdapter.selectedPosition);
        }
        
        // Requires a position above 0, matching the rule inside populateIndustries that row 0
        // needs no scroll.
        if(secondLevelAdapter.selectedPosition > 0 
                && secondLevelAdapter.selectedPosition < secondLevelAdapter.getCount()){
            secondLevelList.setSelection(secondLevelAdapter.selectedPosition);
        }
        
        subnavLayout.setVisibility((chooseType == 0) ? View.VISIBLE : View.GONE);

        industryInput = (AutoCompleteTextView) findViewById(R.id.input_industry);
        industryClear = (ImageView) findViewById(R.id.industry_clear);
        industrySearchButton = (Button) findViewById(R.id.button_industry_search);

        cityInput = (AutoCompleteTextView) findViewById(R.id.input_city);
        cityClear = (ImageView) findViewById(R.id.city_clear);
        citySearchButton = (Button) findViewById(R.id.button_city_search);
        cityList = (ListView) findViewById(R.id.city_list);
        citySideBar = (PinyinSideBar) findViewById(R.id.city_side_bar);

        // A null cityName shows an empty field and puts the cursor at 0; otherwise the cursor goes
        // to the end of the text.
        cityInput.setText(cityName);
        cityInput.setSelection(StringUtils.isNotEmpty(cityName) ? cityName.length() : 0);
        DialogClickListeners.bindClearButton(cityInput, cityClear, new TextWatcher[0]);
        DialogClickListeners.bindClearButton(industryInput, industryClear, new TextWatcher[0]);

        searchHeaderLayout = findViewById(R.id.search_header_layout);
        searchHeaderLayout.setVisibility(View.GONE);

        // Header row of quick city choices. Each tappable child is handled by headClickListener,
        // which uses the tapped TextView's text as the city. The contacts cell is wired and then
        // hidden, so it is never tapped.
        View v = getLayoutInflater().inflate(R.layout.item_city_filter_head_view, null);
        v.findViewById(R.id.cell_city_contacts).setOnClickListener(headClickListener);
        v.findViewById(R.id.text_all_city).setOnClickListener(headClickListener);

        v.findViewById(R.id.text1).setOnClickListener(headClickListener);
        v.findViewById(R.id.text2).setOnClickListener(headClickListener);

        v.findViewById(R.id.text3).setOnClickListener(headClickListener);
        v.findViewById(R.id.text4).setOnClickListener(headClickListener);

        v.findViewById(R.id.text5).setOnClickListener(headClickListener);
        v.findViewById(R.id.text6).setOnClickListener(headClickListener);

        v.findViewById(R.id.text7).setOnClickListener(headClickListener);
        v.findViewById(R.id.text8).setOnClickListener(headClickListener);

        v.findViewById(R.id.text9).setOnClickListener(headClickListener);
        
        v.findViewById(R.id.cell_city_contacts).setVisibility(View.GONE);

        // Added before setAdapter, which older Android versions require. It also shifts adapter
        // positions by getHeaderViewsCount, which the side-bar handler adds back.
        cityList.addHeaderView(v);
        cityList.setAdapter(cityAdapter = new CityListAdapter(this));
        cityList.setOnItemClickListener(cityItemClickListener);
        // Kept hidden until the city data has loaded and is non-empty.
        citySideBar.setVisibility(View.GONE);
        
        setupCitySearch();
        setupIndustrySearch();

        // The default title applies to chooseType 0; 1 and 2 replace it.
        getNavigationBarHelper().titleView.setText(R.string.text_filter);
        switch (chooseType) {
            case 1:
                getNavigationBarHelper().titleView.setText(R.string.text_select_city);
                break;
            case 2:
                getNavigationBarHelper().titleView.setText(R.string.text_select_industry);
                break;
            default:
                break;
        }
        getNavigationBarHelper().resetButtons();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_ok);
        getNavigationBarHelper().rightButton.setOnClickListener(confirmClickListener);

        citySearchButton.setVisibility(View.GONE);
        citySearchButton.setOnClickListener(confirmClickListener);

        // The left nav button is made invisible for single-purpose picks (1 or 2); any other value
        // leaves the settings made just above.
        switch (chooseType) {
            case 0:
                getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
                citySearchButton.setVisibility(View.GONE);
                break;
            case 1:
                getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
                citySearchButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
                citySearchButton.setVisibility(View.GONE);
                break;
        }

        // Shared by both inputs. DONE always hides the keyboard for cityInput, even when it comes
        // from industryInput. SEARCH runs the confirm flow with citySearchButton as the view, so
        // either field returns the city text and current industry code.
        TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isHandled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getActivityHelper().hideSoftInput(cityInput);
                    isHandled = true;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CityAndIndustryFilterSearchActivity.this.confirmClickListener.onClick(citySearchButton);
                    isHandled = true;
                }

                return isHandled;
            }
        };

        cityInput.setOnEditorActionListener(actionListener);
        industryInput.setOnEditorActionListener(actionListener);

        // Only hides the keyboard; industry filtering already happens live in the watcher set up
        // in setupIndustrySearch.
        industrySearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                getActivityHelper().hideSoftInput(industryInput);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Any scroll-state change in any of the three lists hides the industry keyboard.
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                getActivityHelper().hideSoftInput(industryInput);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };

        cityList.setOnScrollListener(scrollListener);
        firstLevelList.setOnScrollListener(scrollListener);
        secondLevelList.setOnScrollListener(scrollListener);
    }
    
    /**
     * 设置行业搜索
     */
    private final void setupIndustrySearch() {
        if (isIncludeUpDownIndustrySelect) {
            findViewById(R.id.search_industry_head_global_layout).setVisibility(View.GONE);
        } else {
            industryInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    String keyword = s.toString().trim();

                    firstLevelAdapter.loadFirstLevel(keyword);
                    firstLevelAdapter.notifyDataSetChanged();

                    // Used as the parent code when no parent matches the keyword.
                    String remoteId = "-1";
                    if (!firstLevelAdapter.isEmpty()) {
                        IndustryUniteCode industryUniteCode = firstLevelAdapter
                                .getIndustryAt(firstLevelAdapter.selectedPosition);
                        remoteId = industryUniteCode.iuCode;
                    }
                    secondLevelAdapter
                            .filterIndustries(remoteId, keyword);
                    secondLevelAdapter.notifyDataSetChanged();
                }

            });
        }
    }

    /**
     * Swaps content visibility and tab text colours; it returns null rather than an intent.
     */
    @Override
    protected Intent showFirstTab(boolean showAnimation) {
        tab1ContentLayout.setVisibility(View.VISIBLE);
        tab2ContentLayout.setVisibility(View.GONE);

        tab1Text.setTextColor(getResources().getColor(R.color.trend_name_color));
        tab2Text.setTextColor(getResources().getColor(R.color.gray));

        return null;
    }

    /**
     * Also hides the city keyboard when switching away from the city input.
     */
    @Override
    protected Intent showSecondTab(boolean showAnimation) {

        tab1ContentLayout.setVisibility(View.GONE);
        tab2ContentLayout.setVisibility(View.VISIBLE);

        tab1Text.setTextColor(getResources().getColor(R.color.gray));
        tab2Text.setTextColor(getResources().getColor(R.color.trend_name_color));

        getActivityHelper().hideSoftInput(cityInput);

        return null;
    }

    /**
     * Takes the city from the contacts string or from the tapped TextView's text. It posts the
     * filter event with an empty industry code, returns only result_cityName and finishes; views
     * that are neither are ignored.
     */
    private final View.OnClickListener headClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            boolean isHandled = true;

            if (v != null && v.getId() == R.id.cell_city_contacts) {
                cityName = CityAndIndustryFilterSearchActivity.this.getResources().getString(
                        R.string.text_city_contacts);
            } else if (v instanceof TextView) {
                TextView cityView = (TextView) v;
                cityName = cityView.getText().toString().trim();
            } else {
                isHandled = false;
            }

            if (isHandled) {

                //发送筛选消息
                EventBus.getDefault().post(new CityFilterEvent(getPACN(), cityName, "", 0));
                
                EventBus.getDefault().post(new CityChangeEvent(getPACN(), cityName));
                
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_cityName", cityName);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Highlights the tapped parent. An empty-code parent (the all-industries row) returns an empty
     * industry code when chooseType is 2 and, for other types, leaves the children unchanged. Any
     * other parent reloads its children filtered by the current keyword, held in parentCode.
     * Either way, a CityFilterEvent with empty strings is posted.
     */
    private final AdapterView.OnItemClickListener firstLevelItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> list, View v, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);

            IndustryUniteCode industry = (IndustryUniteCode) list.getItemAtPosition(position);

            firstLevelAdapter.selectedPosition = position;
            firstLevelList.invalidateViews();

            if (industry != null) {
                if (StringUtils.isEmpty(industry.iuCode)) {
                    if (chooseType == 2) {

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result_industryUnionCode", "");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                } else {

                    secondLevelAdapter.filterIndustries(industry.iuCode, firstLevelAdapter.parentCode);
                }
                
                EventBus.getDefault().post(new CityFilterEvent(getPACN(), "", "", 0));
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Records the tapped child's code and highlights it. Only with chooseType 2 does the tap end
     * the screen.
     */
    private final AdapterView.OnItemClickListener secondLevelItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> list, View v, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);

            IndustryUniteCode industry = (IndustryUniteCode) list.getItemAtPosition(position);

            if (industry != null) {
            	//个人信息编辑界面
            	if (MePersonalInformationEditActivity.class.getName()
                        .equalsIgnoreCase(getPACN())) {
            	    if(!UserIndustryConstant.isWeiShang(industry)){
            	    }
                }
                industryUnionCode = industry.iuCode;
            }

            secondLevelAdapter.selectedPosition = position;
            secondLevelList.invalidateViews();

            // "-78" and "-79" return upDownIndustryVal 1 or 2 as both the result and the
            // IndustryChangeEvent changeType; any other code returns result_industryUnionCode with
            // changeType 0.
            if (chooseType == 2) {

                Intent resultIntent = new Intent();
                int changeType = 0;
                if(industry.iuCode.equals("-78")){
                    resultIntent.putExtra("result_upDownIndustryVal",1);
                    changeType = 1;
                }else if(industry.iuCode.equals("-79")){
                    resultIntent.putExtra("result_upDownIndustryVal",2);
                    changeType = 2;
                }else{
                    resultIntent.putExtra("result_industryUnionCode", industryUnionCode);
                }
                
                // From personal-info edit the screen stays open and shows a dialog. Its positive
                // button opens UserAuthActivity with the chosen code and sets isAuthRequested, so
                // a later ActionEvent can close this screen.
                if(isFromPersonalInfoEdit){
                    MessageDialogBuilder builder = new MessageDialogBuilder(CityAndIndustryFilterSearchActivity.this);
                    builder.setMessage("你的行业将变更为“"+industry.name+"”\n加V认证通过后生效");
                    builder.setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener);
                    builder.setPositiveButton(R.string.text_go_to_v_auth, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getMainActivity(), UserAuthActivity.class);
                            intent.putExtra("extra_stringPersonIuCode", industryUnionCode);
                            startActivity(intent);
                            isAuthRequested = true;
                        }
                    }).show();
                }else{
                    //换行业通注
                    if((IndustryTimelineActivity.class.getName().equals(getPACN())
                            || FriendTimelineListActivity.class.getName().equals(getPACN())
                            || IndustryNewsTimeLineActivity.class.getName().equals(getPACN())
                            || IndustryUserListActivity.class.getName().equals(getPACN())) 
                            && StringUtils.isNotEmpty(industryUnionCode)){
                        // For the four listed callers, a non-empty code is also stored in
                        // MainActivity's static fields before the event is posted.
                        MainActivity.personIuCode = industryUnionCode;
                        MainActivity.isFirstLaunch = true;
                    }
                    EventBus.getDefault().post(new IndustryChangeEvent(getPACN(), industryUnionCode, changeType));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
               
                // The analytics event fires only when the industry search field has text, meaning
                // the choice came from a search.
                if(industryInput.length() > 0){
                    AnalyticsTracker.onEvent(getMainActivity(), "SearchIndustry", "搜索行业筛选");
                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };
    
    /**
     * Only ever hidden, in onCreate.
     */
    private View searchHeaderLayout;

    /**
     * Attaches a watcher that filters cityAdapter on each edit, then reads the raw city file on a
     * background thread. Lists and views are touched only in the Runnable posted to mHandler,
     * which runs on the main thread.
     */
    public void setupCitySearch() {

        cityInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String keyword = s.toString().trim();

                cityAdapter.filter(keyword);
                cityList.invalidateViews();
            }
        });

        getAppService().runOnBackstageThread(new Runnable() {

            @Override
            public void run() {

                final ArrayList<CityNamesAdapterBean> cityNames = new ArrayList<CityNamesAdapterBean>();
                String line;
                BufferedReader reader = null;

                try {

                    reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.city),
                            "utf-8"));

                    // Reads the file as UTF-8, one entry per line, skipping blank lines and lines
                    // starting with "//".
                    while ((line = reader.readLine()) != null) {

                        line = line.trim();

                        if(StringUtils.isNotEmpty(line) && !line.startsWith("//")){
                            // A line made only of ASCII letters is upper-cased and built with the
                            // two-argument constructor and 1. Example: "b" becomes an entry named
                            // "B"; any other line becomes a plain city entry.
                            if (line.matches("[a-zA-Z]+")) {
                                cityNames.add(new CityNamesAdapterBean(line.toUpperCase(Locale.ENGLISH), 1));
                            } else {
                                cityNames.add(new CityNamesAdapterBean(line));
                            }
                        }

                    }
                } catch (Exception ignored) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                // A separate list is handed to the adapter, while cityNames feeds the autocomplete
                // names.
                final ArrayList<CityNamesAdapterBean> cities = new ArrayList<CityNamesAdapterBean>(cityNames);

                // With an empty result nothing is posted: the side bar stays hidden and the input
                // gets no autocomplete adapter.
                if (!cities.isEmpty()) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // Every entry's name goes into the autocomplete list, the letter
                            // entries included.
                            ArrayList<String> cityAa = new ArrayList<String>();
                            for (CityNamesAdapterBean cityNamesAdapterBean : cityNames) {
                                cityAa.add(cityNamesAdapterBean.mName);
                            }
                            cityNameAdapter = new ArrayAdapter<String>(getMainActivity(),
                                    R.layout.simple_dropdown_item_1line, cityAa);

                            cityInput.setAdapter(cityNameAdapter);

                            cityAdapter.setData(cities);
                            cityAdapter.notifyDataSetChanged();

                            citySideBar.setVisibility(cities.isEmpty() ? View.GONE : View.VISIBLE);

                            // Sections are built before the side-bar listener can call
                            // getPositionForLetter.
                            cityAdapter.initSections();
                            citySideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    int position = cityAdapter.getPositionForLetter(s);
                                    // The adapter position excludes the header row, so the header
                                    // count is added to reach the matching list row.
                                    cityList.setSelection(position + cityList.getHeaderViewsCount());
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the tapped city into the input, then reads it back as cityName. With chooseType 1 it
     * posts the events and returns at once; with other types it only fills the field for a later
     * confirm.
     */
    private final AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> list, View v, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);
            
            // 设置文本期间临时移除自动完成适配器
            cityInput.setAdapter(null);

            CityNamesAdapterBean city = (CityNamesAdapterBean) list.getItemAtPosition(position);

            if (city != null) {
                cityInput.setText(city.mName);
                cityInput.setSelection(city.mName.length());
            }

            // Reattached after setText, so later typing gets suggestions again.
            cityInput.setAdapter(cityNameAdapter);

            cityName = cityInput.getEditableText().toString().trim();

            if (chooseType == 1) {
                
                // The literal "附近" is returned as an empty city name, in both the events and the
                // result.
                if(cityName.equals("附近")){
                    cityName = "";
                }
                //发送筛选消息
                EventBus.getDefault().post(new CityFilterEvent(getPACN(), cityName, "", 0));
                
                EventBus.getDefault().post(new CityChangeEvent(getPACN(), cityName));
                
                
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_cityName", cityName);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Called by EventBus on the main thread. It closes the screen only when an ActionEvent of type
     * 11 arrives after this screen has opened the auth flow.
     */
    public void onEventMainThread(ActionEvent event) {
        // 跳转认证后收到该事件则退出
        if (event != null && event.actionType == 11 && isAuthRequested) {
            finish();
        }
    }
    /**
     * Set only by the dialog's positive button in the second-level click handler.
     */
    private boolean isAuthRequested = false;
}
