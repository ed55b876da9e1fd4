/*
 * Hosts one tab of a combined search result inside a parent activity, listing users who match the
 * inherited keyword, city and industry. The navigation title opens an industry picker and the
 * right text button opens a city picker, both in CityAndIndustryFilterSearchActivity.
 * onActivityResult feeds their answers into setIndustry or setCity, which redraw the bar and post
 * a refresh. loadData then calls searchSDRUsers, and dataCallback parses the reply off the UI
 * thread and merges it into the adapter on mHandler. A wrapped scroll listener hides the keyboard
 * and shows or hides the parent's search bar by scroll direction.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SDRUserListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractSDRAndProductParentActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供求
 */
public class SearchSupplyInnerListActivity extends AbstractSDRAndProductParentActivity {

    protected SDRUserListAdapter adapter;
    protected InputMethodManager inputMethodManager;

    /**
     * Uses the same Result and SDRList extraction as the SDR search screen, with empty JSON
     * defaults when either key is missing.
     */
    Collection<? extends SDRUserAdapterBean> parseUsers(JSONObject rootJsonObject) throws JSONException {
        final JSONObject resultJsonObject = JSONUtils.getJSONObject(rootJsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray contentJsonArray  = JSONUtils.getJSONArray(resultJsonObject, "SDRList", JSONUtils.EMPTY_JSONARRAY);
        return SDRUserAdapterBean.parseList(this, contentJsonArray);
    }

    final ServiceCallback<JSONObject> dataCallback = new JsonCallback() {

        public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo tiImeline) throws Exception {
            // Parsing runs on the service callback thread; only the finished list crosses to
            // mHandler, so the adapter is touched only inside the posted Runnable.
            final ArrayList<TimelineAdapterBean> userBeans = new ArrayList<TimelineAdapterBean>(parseUsers(jsonObject));

            // Each response gets its own userBeans list, which is read on the activity's handler
            // thread.
            final Handler mHandler = SearchSupplyInnerListActivity.this.mHandler;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // isRefresh is read when the Runnable runs. A refresh clears the old rows,
                    // while a later-page load keeps them and appends.
                    if (isRefresh) {
                        adapter.clearItems();
                    }

                    adapter.addItems(userBeans);

                    adapter.notifyDataSetChanged();

                    // The second argument says whether this response alone was empty.
                    notifyLaunchDataCompleted(isRefresh, userBeans.isEmpty());
                }
            });
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResponse((JSONObject) result, responseInfo);
        }
    };

    final View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Taps are ignored while isLoading() is true, so no picker opens in the middle of a
            // load.
            if (!isLoading()) {
                Intent intent = new Intent(getMainActivity(),
                        CityAndIndustryFilterSearchActivity.class);
                // chooseType 1 asks for a city. The only top hot city offered is the all-city
                // option, and request code 213 routes the answer to the city branch of
                // onActivityResult.
                intent.putExtra("extra_chooseType", 1);
                intent.putExtra("extra_cityName", cityName);
                intent.putExtra("extra_optionTopHotCityArray",
                        new String[] { getString(R.string.text_all_city) });
                startActivityForResult(intent, 213);
                // The transition is applied to the parent activity that contains this tab.
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.no_anim);

                AnalyticsTracker.onEvent(getMainActivity(),"HP_Search_CityClick_v1635","首页_综合搜索_点击城市切换");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    final View.OnClickListener industryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (!isLoading()) {
                Intent intent = new Intent(getMainActivity(),
                        CityAndIndustryFilterSearchActivity.class);
                // chooseType 2 asks for an industry. The current code, or an empty string when
                // none is set, preselects it, and request code 212 routes the answer to the
                // industry branch of onActivityResult.
                intent.putExtra("extra_chooseType", 2);

                String industryCode = industryUniteCode != null ? industryUniteCode.iuCode
                        : "";
                intent.putExtra("extra_industryUnionCode", industryCode);
                intent.putExtra("extra_optionIsUseAllIndustry", true);
                // The product subclass gets industry type 1 with an all-products option; every
                // other instance, including this class itself, uses type 0.
                if (SearchSupplyInnerListActivity.this instanceof SearchProductInnerListActivity) {
                    intent.putExtra("extra_industryType", 1);
                    intent.putExtra("extra_industryAtProductIsUseAll", true);
                } else {
                    intent.putExtra("extra_industryType", 0);
                }
                startActivityForResult(intent, 212);
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.no_anim);

                AnalyticsTracker.onEvent(getMainActivity(),"HP_Search_IndustryClick_v1635","首页_综合搜索_点击行业切换");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int paramInt,
                long id) {
            NBSEventTraceEngine.onItemClickEnter(view, paramInt, this);
            SDRUserAdapterBean userBean = (SDRUserAdapterBean) parent
                    .getItemAtPosition(paramInt);
            if (null != userBean) {
                
                // This compares the exact runtime class. The buyer event is logged for the demand
                // subclass, the seller event for this class, and no event for any other class.
                String className = SearchSupplyInnerListActivity.this.getClass().getName();
                if (SearchDemandInnerListActivity.class.getName().equals(className)) {
                    AnalyticsTracker.onEvent(getMainActivity(),"HP_Search_Buyer_Userprofile_v1635","首页_综合搜索_买家_查看用户profile");
                } else if (SearchSupplyInnerListActivity.class.getName().equals(className)) {
                    AnalyticsTracker.onEvent(getMainActivity(),"HP_Search_Seller_Userprofile_v1635","首页_综合搜索_卖家_查看用户profile");
                }
                
                Intent intent = new Intent(getMainActivity(),
                        UserProfileActivity.class);
                intent.putExtra("extra_uid", userBean.getUser().uid);
                intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean",
                        userBean.mSearchListResultBackStatisticsBean);
                getMainActivity().startActivity(intent);
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    void initAdapter() {
        adapter = new SDRUserListAdapter(this, getListView(), 1);
        
        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);

        adapter.userActionListener = getActivityHelper().userActionListener;
    }

    /**
     * 设置行业
     * 
     * @param industry
     */
    public final void setIndustry(IndustryUniteCode industry) {
        // Unlike setCity, this reloads even when the same industry is chosen again. Null stands
        // for all industries: the title then shows the all-industry text and loadData sends an
        // empty code.
        industryUniteCode = industry;
        postNavControlsInvalidate();
        postRefresh();
    }

    /**
     * 设置城市
     * 
     * @param city
     */
    public final void setCity(String city) {
        // Null becomes empty so the equals check cannot throw. Choosing the city already shown
        // leaves the list as it is, while a new city updates the bar and posts a refresh.
        if (null == city) {
            city = "";
        }

        if (!city.equals(cityName)) {
            cityName = city;
            postNavControlsInvalidate();
            postRefresh();
        }
    }

    @Override
    public Activity getMainActivity() {
        // Returns the hosting parent, so intents and transitions go through the activity that
        // contains this tab; when the activity is not embedded, getParent() returns null.
        return getParent();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void loadData(boolean refresh) {
        this.isRefresh = refresh;
        prepareForLaunchData(isRefresh);

        String selectedCity = this.cityName;
        // Both the all label and the all-city label mean no city filter and are sent as empty. For
        // example, a cityName equal to the all-city text becomes "", while a real city name is
        // passed through unchanged.
        if (getString(R.string.text_all).equals(selectedCity)
                || getString(R.string.text_all_city).equals(selectedCity)) {
            selectedCity = "";
        }

        String industryunioncode = industryUniteCode != null ? industryUniteCode.iuCode
                : "";
        // The inherited keyword goes in the supply slot, and the demand and recruit terms are
        // always empty here.
        getAppService().searchSDRUsers(getPage(isRefresh), keyword,
                "", "", selectedCity, industryunioncode, dataCallback);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 212) {
            if (RESULT_OK == resultCode) {
                String result_industryUnionCode = data
                        .getStringExtra("result_industryUnionCode");

                // The returned code is looked up in the product or the user industry table,
                // matching the industry type that industryClickListener requested.
                if (this instanceof SearchProductInnerListActivity) {
                    setIndustry(ProductIndustryConstant.getIndustryUniteCode(result_industryUnionCode));
                } else {
                    setIndustry(UserIndustryConstant.getIndustryUniteCode(result_industryUnionCode));
                }
            }
        } else if (requestCode == 213) {
            if (RESULT_OK == resultCode) {
                String result_cityName = data
                        .getStringExtra("result_cityName");

                setCity(result_cityName);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.pull_to_refresh_listview);

        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initAdapter();

        // Draws the title and the city button from the inherited city and industry before any
        // result arrives.
        postNavControlsInvalidate();

        // 以下是避免在屏幕顶部滑动时，键盘没有收起
        setOnScrollListener(null);
    }

    public void postNavControlsInvalidate() {
        String industryName = industryUniteCode != null ? industryUniteCode.name
                : getString(R.string.text_all_industry);
        NavigationBarHelper.setText(getNavigationBarHelper().titleView, industryName);
        getNavigationBarHelper().titleView.setOnClickListener(industryClickListener);

        getNavigationBarHelper().reset();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);

        // An empty city shows the select-city prompt; otherwise the city name itself is shown,
        // including an all-city label.
        if (StringUtils.isEmpty(this.cityName)) {
            NavigationBarHelper.setText(getNavigationBarHelper().rightTextButton, getString(R.string.text_select_city));
        } else {
            NavigationBarHelper.setText(getNavigationBarHelper().rightTextButton, this.cityName);
        }

        getNavigationBarHelper().rightTextButton.setOnClickListener(cityClickListener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Whatever listener is passed, including the null from onCreate, is wrapped, so the
        // keyboard and search-bar handling runs before the call is forwarded.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            // awaitingScrollStart marks that the next onScroll should record the first visible
            // item at the start of a drag; the two ints hold that start position and the latest
            // first visible item.
            boolean awaitingScrollStart = false;
            int scrollStartFirstItem;
            int currentFirstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 以下是避免在屏幕顶部滑动时，键盘没有收起
                if (inputMethodManager.isActive()) {
                    // Failures while hiding the keyboard, such as the parent having no focused
                    // view, are swallowed, so the scroll state is still handled and forwarded.
                    try {
                        inputMethodManager.hideSoftInputFromWindow(
                                getMainActivity().getCurrentFocus()
                                        .getWindowToken(),
                                0);
                    } catch (Exception e) {
                    }
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    awaitingScrollStart = true;
                    // Both positions reset to 0 until the first onScroll of this drag records the
                    // real start.
                    currentFirstItem = scrollStartFirstItem = 0;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Activity activity = getMainActivity();
                    if (null != activity
                            && activity instanceof CompoundSDRAndProductSearchResultActivity) {
                        CompoundSDRAndProductSearchResultActivity compoundSDRAndProductSearchResultActivity = (CompoundSDRAndProductSearchResultActivity) activity;
                        // The drag direction decides the bar. For example, a drag that started at
                        // item 5 and has reached item 8 when the fling begins hides the bar, while
                        // one back at item 3, or still at 5, shows it.
                        if (currentFirstItem > scrollStartFirstItem) {
                            compoundSDRAndProductSearchResultActivity.hideSearchBar();
                        } else {
                            compoundSDRAndProductSearchResultActivity.showSearchBar();
                        }
                    }
                }

                if (null != l) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Only the first callback after a touch drag begins captures the start position.
                if (awaitingScrollStart) {
                    scrollStartFirstItem = firstVisibleItem;
                    awaitingScrollStart = false;
                }

                currentFirstItem = firstVisibleItem;

                if (null != l) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
    }
}
