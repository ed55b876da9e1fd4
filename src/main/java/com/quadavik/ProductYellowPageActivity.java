/*
 * Shows a two-pane browser of product industries. The left list holds top-level industries, with
 * the current user's industry first, and the right list holds the sub-industries of the selected
 * tab that have a positive product count, shown as "name(count)". Counts live in the shared
 * industryCounts map. loadIndustryCounts fills it first from a cached response and then from a
 * network request, and each fill ends with countAdapter.reload() so the right list refilters. A
 * tab click changes the count adapter's industry code. A count click opens that industry's product
 * list. Buttons and the search bar open the global list, the publish flow and the search screen.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

@NBSInstrumented
public class ProductYellowPageActivity extends AbstractBaseActivity {


    private Button publishButton;
    private Button lookButton;

    private ListView industryTabList;
    private ListView industryCountList;

    private IndustryTabAdapter tabAdapter;
    private IndustryCountAdapter countAdapter;

    /**
     * Opens GlobalProductsListActivity with the slide transition; it is bound to the "look" button
     * in onCreate.
     */
    private final View.OnClickListener globalListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            Intent intent = new Intent(ProductYellowPageActivity.this, GlobalProductsListActivity.class);
            startSlideActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            // Two analytics events are recorded for one tap before the product list is opened for
            // result.
            AnalyticsTracker.trackEvent(ProductYellowPageActivity.this, "ClickPublishProduct", "\u4ea7\u54c1\u9ec4\u9875\u5e95\u90e8\u53d1\u5e03\u4ea7\u54c1");

            AnalyticsTracker.trackEvent(ProductYellowPageActivity.this, "PublishedUGC", "\u4ea7\u54c1\u9ec4\u9875\u4e2d\u53d1\u5e03\u4ea7\u54c1");

            Intent intent = new Intent(ProductYellowPageActivity.this, MyProductsListActivity.class);
            // The boolean extra asks MyProductsListActivity to go straight to adding a product;
            // the request code passed below is the one any result handler has to match.
            intent.putExtra("extra_quickToOpenAddProduct", true);
            startActivityForResult(intent, 221);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Handles a click on the left list. It points the right list at the clicked industry and moves
     * the highlight.
     */
    private final AdapterView.OnItemClickListener tabItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);

            IndustryUniteCode industryUniteCode = (IndustryUniteCode) parent.getItemAtPosition(position);
            if (industryUniteCode != null) {
                countAdapter.setIndustryCode(industryUniteCode.iuCode);
            }

            // The tab adapter picks each row's background from selectedIndex in getView, so
            // invalidateViews is needed to repaint the old and new highlighted rows.
            tabAdapter.selectedIndex = position;
            industryTabList.invalidateViews();
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Handles a click on the right list. It opens IndustryProductAllActivity for the clicked
     * sub-industry, passing its display name and code.
     */
    private final AdapterView.OnItemClickListener countItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);

            IndustryUniteCode industryUniteCode = (IndustryUniteCode) parent.getItemAtPosition(position);
            if (industryUniteCode != null) {
                Intent intent = new Intent(ProductYellowPageActivity.this, IndustryProductAllActivity.class);
                intent.putExtra("extra_industryName", industryUniteCode.name);
                intent.putExtra("extra_industryCode", industryUniteCode.iuCode);
                startActivity(intent);
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Product counts keyed by industry code (iuCode). The cached counts are shown first, and the
     * network result then replaces them all, so a code missing from it is no longer shown.
     */
    private HashMap<String, Integer> industryCounts = new HashMap<String, Integer>();

    /**
     * Replaces the search bar's hint text. It makes the whole bar a button that fades into the
     * product search screen with extra_type 0.
     */
    private void setupSearchBar() {

        View searchBar = findViewById(R.id.search_layout);

        TextView hintText = (TextView) searchBar.findViewById(R.id.search_layout_hint_text);
        hintText.setText(R.string.hint_search_all_products);

        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                Intent intent = new Intent(ProductYellowPageActivity.this, ProductOrSDRFilterSearchActivity.class);
                intent.putExtra("extra_type", 0);
                startFadeActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.product_yellow_page);

        super.onCreate(savedInstanceState);

        setupSearchBar();
        publishButton = (Button)findViewById(R.id.button_publish);
        lookButton = (Button)findViewById(R.id.button_look);

        // list1 is the industry tab column and list2 is the sub-industry count column.
        industryTabList = (ListView)findViewById(R.id.list1);
        industryCountList = (ListView)findViewById(R.id.list2);

        industryTabList.setBackgroundResource(R.color.app_bgcolor);
        industryCountList.setBackgroundResource(R.color.white);

        // The tab adapter must be built before the count adapter is seeded, because the seed is
        // the first tab's code. An empty industry collection would make getIndustryAt(0) throw
        // IndexOutOfBoundsException.
        tabAdapter = new IndustryTabAdapter();
        countAdapter = new IndustryCountAdapter();
        countAdapter.setIndustryCode(tabAdapter.getIndustryAt(0).iuCode);

        lookButton.setOnClickListener(globalListClickListener);
        publishButton.setOnClickListener(publishClickListener);

        industryTabList.setAdapter(tabAdapter);
        industryCountList.setAdapter(countAdapter);
        industryTabList.setOnItemClickListener(tabItemClickListener);
        industryCountList.setOnItemClickListener(countItemClickListener);

        getNavigationBarHelper().titleText.setText(R.string.text_product_yellow_page);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

        // Runs last so that countAdapter exists when the cached counts trigger reload().
        loadIndustryCounts();
    }

    /**
     * Fills industryCounts in two stages. It reads the cached response synchronously, then
     * requests fresh counts and writes the raw response back to the same cache key. Both stages
     * read Result.industryCountArray, an object that maps an industry code to an int count, and
     * fall back to an empty object when a level is missing.
     */
    void loadIndustryCounts() {

        try {
            byte[] currentCache = getAppService().getCache("/.u/list/.productIndustryCount");
            // With no cache entry, the right list stays empty until the network result arrives.
            // Any exception while decoding or parsing the cache is swallowed, so the request below
            // still runs.
            if(currentCache != null && currentCache.length > 0) {
                JSONObject result = JSONUtils.getJSONObject(
                        JSONUtils.getJSONObject(
                                NBSJSONObjectInstrumentation.init(new String(currentCache, "utf-8")), "Result", JSONUtils.EMPTY_JSONOBJECT),
                                "industryCountArray", JSONUtils.EMPTY_JSONOBJECT);
                for(Iterator<String> keys = result.keys();keys.hasNext();) {
                    String code = keys.next();
                    // Cached values are merged into the map without clearing it first. They are
                    // only visible until the network result replaces the whole map.
                    industryCounts.put(code, result.getInt(code));
                }
                countAdapter.reload();
            }
        }catch(Exception e){}

        getAppService().requestProductIndustryCount(new JsonCallback() {

            public void handleResult(JSONObject jo, ServiceCallback.ResponseInfo context) throws Exception {

                JSONObject result = JSONUtils.getJSONObject(
                        JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT),
                        "industryCountArray", JSONUtils.EMPTY_JSONOBJECT);

                // Counts are collected before the reload is posted, which swaps them in on the UI
                // thread, so fresh counts replace any cached ones shown.
                final HashMap<String, Integer> freshCounts = new HashMap<String, Integer>();
                for(Iterator<String> keys = result.keys();keys.hasNext();) {
                    String code = keys.next();
                    freshCounts.put(code, result.getInt(code));
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        industryCounts.clear();
                        industryCounts.putAll(freshCounts);
                        countAdapter.reload();
                    }
                });
                // The raw bytes are cached only after a response has parsed without an exception.
                // The next launch then shows these counts immediately.
                getAppService().putCache("/.u/list/.productIndustryCount", context.rawData);
            }

            @Override
            public void onError(Exception e) {

                LogUtils.printStackTrace(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo context) throws Exception {

                // onFinish casts the generic result to JSONObject and reuses the same parsing path
                // as handleResult.
                handleResult((JSONObject) result, context);
            }
        });
    }

    /**
     * Provides the left-column industries. The order is fixed at construction and a single
     * highlighted row is tracked in selectedIndex.
     */
    private class IndustryTabAdapter extends BaseAdapter {

        /**
         * count is cached from the list size at construction, and the list is never changed
         * afterwards.
         */
        int count;

        ArrayList<IndustryUniteCode> tabIndustries = new ArrayList<IndustryUniteCode>();

        int selectedIndex;

        IndustryTabAdapter() {

            // 将当前活跃用户的行业放到TAB的最前面
            IndustryUniteCode firstTabIndustry = null;
            IndustryUniteCode[] industries = ProductIndustryConstant.getIndustryCollection("");
            // Finds the first industry whose numeric code equals the user's industry value. For
            // example, with [A, B, C] and a user matching B, the tabs become [B, A, C]. With no
            // match the original order is kept.
            for(IndustryUniteCode industry : industries) {
                if(Integer.valueOf(industry.iuCode) == getCurrentUser().getPersonIUCodeValue()) {
                    firstTabIndustry = industry;
                    break;
                }
            }
            if(firstTabIndustry != null) {
                tabIndustries.add(firstTabIndustry);
            }

            for(IndustryUniteCode industry : industries) {
                // Reference inequality skips only the one entry already placed first, so every
                // other industry keeps its relative order.
                if(industry != firstTabIndustry) {
                    tabIndustries.add(industry); // 添加剩余的行业
                }
            }

            count = tabIndustries.size();

            selectedIndex = 0;
        }

        public IndustryUniteCode getIndustryAt(int location) {

            return tabIndustries.get(location);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            IndustryTabViewHolder holder;
            if (convertView == null) {
                holder = new IndustryTabViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list1, null);
                holder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);

            } else {
                holder = (IndustryTabViewHolder) convertView.getTag();
            }

            // Only the row at selectedIndex gets the highlighted background. Recycled views are
            // reset here, so a reused row never keeps a stale highlight.
            convertView.setBackgroundResource(selectedIndex == position ? R.drawable.cphy_l_listbg:R.drawable.item_product_yellow_page_list1_background);

            // 初始化标题
            holder.label.setText(getIndustryAt(position).name);

            return convertView;
        }

        private class IndustryTabViewHolder {

            TextView label;
        }
    }

    /**
     * Provides the right-column sub-industries of industryCode, filtered by the counts in
     * industryCounts. It holds nothing until setIndustryCode or reload fills it.
     */
    private class IndustryCountAdapter extends BaseAdapter {

        int count;

        String industryCode;

        ArrayList<IndustryUniteCode> filteredIndustries = new ArrayList<IndustryUniteCode>();

        IndustryCountAdapter() {

            // The filtered list is empty here, so count starts at 0 and the list shows nothing
            // until the first reload.
            count = filteredIndustries.size();
        }

        public IndustryUniteCode getIndustryAt(int location) {

            return filteredIndustries.get(location);
        }

        /**
         * Rebuilds the visible rows. It keeps each sub-industry of industryCode with a count above
         * zero, then moves the user's own industry to the front. For example, with sub-industries
         * [X=3, Y=0, Z=5] and a user code of Z, the result is [Z, X]. Y is absent because its
         * count is zero. A code missing from the map is treated the same way.
         */
        public void reload() {

            filteredIndustries.clear();

            for(IndustryUniteCode iuc : ProductIndustryConstant.list(industryCode)) {
                if(industryCounts.containsKey(iuc.iuCode) && industryCounts.get(iuc.iuCode) > 0) {
                    filteredIndustries.add(iuc);
                }
            }

            for(IndustryUniteCode iuc : filteredIndustries) {
                if(iuc.iuCode.equals(getCurrentUser().personIUCode)) {
                    // The list is modified inside the for-each, and the break that follows at once
                    // stops the iterator from advancing. Without the break, the next step would
                    // throw ConcurrentModificationException.
                    filteredIndustries.remove(iuc);
                    filteredIndustries.add(0, iuc);
                    break;
                }
            }

            // count must be refreshed before notifyDataSetChanged, because getCount returns this
            // cached value rather than the list size.
            count = filteredIndustries.size();
            notifyDataSetChanged();
        }

        /**
         * Stores the parent industry code and refilters at once. It is called for the initial tab
         * in onCreate and on each tab click.
         */
        public void setIndustryCode(String code) {

            this.industryCode = code;
            reload();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            IndustryCountViewHolder holder;
            if (convertView == null) {
                holder = new IndustryCountViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list2, null);
                holder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);

            } else {
                holder = (IndustryCountViewHolder) convertView.getTag();
            }

            IndustryUniteCode countCode = getIndustryAt(position);
            StringBuilder labelBuilder = new StringBuilder(40);

            labelBuilder.append(countCode.name);
            // The count comes from the shared map at draw time. For a sub-industry named Foo with
            // 12 products, the label reads "Foo(12)".
            labelBuilder.append("(").append(industryCounts.get(countCode.iuCode)).append(")");

            // 初始化标题
            holder.label.setText(labelBuilder.toString());

            return convertView;
        }

        private class IndustryCountViewHolder {

            TextView label;
        }
    }

}
