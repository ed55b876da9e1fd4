/*
 * Shows a list of industry groups built from the configured product unite codes, each row a title
 * above a TagView of that group's industry tags. The adapter builds its rows once, in its
 * constructor, and every row's TagView gets the codes passed in through the intent and one shared
 * click listener. Tapping any tag posts an IndustryChooseEvent carrying just that tag's code on
 * the default EventBus, then closes the screen.
 */
package com.quadavik.app.industrycontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.IndustryChooseEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MoreAppIndustryChooseActivity extends AbstractBaseActivity {

    @ViewInject(R.id.list1)
    private ListView listView;
    private IndustryAdapter adapter;

    /**
     * Codes from the "extra_industry_list" extra. It is never null after onCreate and is handed
     * as-is to every row's TagView.
     */
    private ArrayList<String> industryList;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.industry_more_app_choose);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        industryList = intent.getStringArrayListExtra("extra_industry_list");
        // A missing extra becomes an empty list, so getView never passes null to addIndustryData.
        if (industryList == null) {
            industryList = new ArrayList<String>();
        }

        getNavigationBarHelper().titleView.setText(R.string.text_industry_title);
        getNavigationBarHelper().showCloseButton();
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);

        adapter = new IndustryAdapter(getMainActivity());
        // The listener is set before the adapter is attached, because getView reads tagListener
        // each time it binds a row.
        adapter.tagListener = tagClickListener;
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private final TagView.OnTagClickListener tagClickListener = new TagView.OnTagClickListener() {

        @Override
        public void onTagClick(String industryCode, boolean isEditActive) {
            // The event always carries a one-element list with the tapped code, and empty lists in
            // its last two slots.
            ArrayList<String> selectedIndustryList = new ArrayList<String>();
            selectedIndustryList.add(industryCode);

            EventBus.getDefault().post(
                    new IndustryChooseEvent(getPACN(), selectedIndustryList,
                            StringUtils.EMPTY_LIST_ARRAY, StringUtils.EMPTY_LIST_ARRAY));
            // Closes right after posting, so exactly one tag can be chosen per visit.
            finish();
        }
    };

    private class IndustryAdapter extends BaseAdapter {

        private Context context;
        /**
         * Filled by loadItems from the constructor and not rebuilt afterwards, so getCount stays
         * fixed for the adapter's life.
         */
        private List<IndustryItem> items = new ArrayList<IndustryItem>();
        private TagView.OnTagClickListener tagListener;

        public IndustryAdapter(Context context) {
            this.context = context;
            loadItems();
        }

        public IndustryItem getIndustryItem(int position) {
            return items.get(position);
        }

        /**
         * Clears the list, then adds one IndustryItem per code from MultiAppConfigInfo, in the
         * order the config returns them. Calling it again replaces the rows instead of appending.
         */
        final void loadItems() {
            items.clear();
            String[] codeArray = MultiAppConfigInfo.getProductIUCodeArray().toArray(new String[0]);
            for (String iuCode : codeArray) {
                items.add(new IndustryItem(iuCode));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getIndustryItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            @ViewInject(R.id.tx_title)
            TextView titleView;
            @ViewInject(R.id.business_tagview)
            TagView tagView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and injected only when no recycled view is offered. Otherwise
            // the holder stored in the view's tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_more_app_industry_yellow_page_list, null);
                com.lidroid.xutils.ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IndustryItem item = getIndustryItem(position);
            holder.titleView.setText(item.name);
            // Rebinds the tags on every call, including recycled views, so each row shows its own
            // codes.
            holder.tagView.addIndustryData(item.codes, industryList, tagListener);

            return convertView;
        }

        /**
         * Turns one unite code into a row's title, group code and tag list. Empty codes, and codes
         * that are neither four nor six characters long, leave name and code as "" and codes
         * empty.
         */
        private class IndustryItem {
            public String name = "";
            public String code = "";
            public ArrayList<IndustryUniteCodeNew> codes = new ArrayList<IndustryUniteCodeNew>();

            public IndustryItem(String uniteCode1) {
                if (StringUtils.isNotEmpty(uniteCode1)) {
                    // A four-character code is itself the group. Its name comes from the lookup,
                    // staying "" if the lookup returns null, and codes holds every entry that
                    // list(code) returns.
                    if (uniteCode1.length() == 4) {

                        IndustryUniteCodeNew iuCode = ProductIndustryConstantNew
                                .getIndustryUniteCode(uniteCode1);
                        code = uniteCode1;

                        name = iuCode != null ? iuCode.name : name;

                        List<IndustryUniteCodeNew> iuCodeList = java.util.Arrays.asList(ProductIndustryConstantNew
                                .list(code));
                        for (IndustryUniteCodeNew industryUniteCode : iuCodeList) {
                            codes.add(industryUniteCode);
                        }

                    } else if (uniteCode1.length() == 6) {
                        // A six-character code is grouped under its first four characters. For
                        // example, "123456" gives code "1234" and the name of "1234", while codes
                        // holds only the single entry for "123456".
                        String subCode = uniteCode1.substring(0, 4);

                        IndustryUniteCodeNew iuCode = ProductIndustryConstantNew
                                .getIndustryUniteCode(subCode);
                        code = subCode;
                        name = iuCode != null ? iuCode.name : name;

                        codes.add(ProductIndustryConstantNew.getIndustryUniteCode(uniteCode1));

                    }
                }
            }
        }

    }

}
