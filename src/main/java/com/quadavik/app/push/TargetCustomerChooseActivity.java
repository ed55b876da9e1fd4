/*
 * Lets the user pick industries and provinces as tags for a targeted push. The picks are seeded
 * from intent extras and kept in two lists. In each list a single marker means "all": "0000" for
 * industries and "全部" for provinces. The tag click listeners keep that marker apart from specific
 * items and redraw the tag view after every click. Pressing OK expands an "all" marker into every
 * listed item and joins each list with commas. It then posts a TargetCustomerChosenEvent with both
 * strings and two flags (0 for all, -1 otherwise) on the default EventBus, and finishes the
 * screen.
 */
package com.quadavik.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProvinceInfo;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 业务类型和目标客户精准推送
 */
public class TargetCustomerChooseActivity extends AbstractBaseActivity {


    @ViewInject(R.id.business_tagview)
    private TagView businessTagView;//业务类型
    @ViewInject(R.id.province_tagview)
    private TagView provinceTagView;//省份

    /**
     * Holds the selected industry codes. The single entry "0000" stands for every industry and is
     * cleared whenever a specific code is chosen.
     */
    private List<String> selectedIndustryCodes = new ArrayList<String>();//已选择行业编码
    private List<String> selectedProvinceNames = new ArrayList<String>();//已选择省份名称

    /**
     * Index 0 always holds the "0000" entry added in setupIndustryView, so postSelectionResult
     * starts from index 1 when it expands "all".
     */
    private ArrayList<IndustryUniteCode> industryList = new ArrayList<IndustryUniteCode>();//行业集合数据
    private ArrayList<ProvinceInfo> provinceList = new ArrayList<ProvinceInfo>();//省份集合数据

    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already in place when
        // the base class's onCreate runs.
        setContentView(R.layout.activity_target_customer_choose);
        super.onCreate(savedInstanceState);
        initNavigationBar();
        // Selections must load before the two setup calls, because those calls turn an empty list
        // into the "all" marker and hand the lists to the tag views for display.
        loadIntentSelection();
        setupIndustryView();
        setupProvinceView();
    }


    /**
     * 载入上一页面已经选择过的标签
     */
    private void loadIntentSelection() {
        // A missing flag reads as -1, meaning "not all". The flags are only checked when the
        // matching string is non-empty.
        String industryString = getIntent().getStringExtra("extra_industry_str");
        String provinceString = getIntent().getStringExtra("extra_province_str");
        int industryAll = getIntent().getIntExtra("extra_industry_all", -1);
        int provinceAll = getIntent().getIntExtra("extra_province_all", -1);
        if (!TextUtils.isEmpty(industryString)) {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; the
            // click handlers and postSelectionResult later clear it and add to it. For example,
            // "A,B" gives ["A","B"].
            selectedIndustryCodes = new ArrayList<String>(Arrays.asList(industryString.split(",")));
            // A flag of 0 replaces the received codes with the single marker, so only the "all"
            // tag shows as selected.
            if (industryAll == 0) {//全选
                selectedIndustryCodes.clear();
                selectedIndustryCodes.add("0000");
            }
        }
        if (!TextUtils.isEmpty(provinceString)) {
            selectedProvinceNames = new ArrayList<String>(Arrays.asList(provinceString.split(",")));
            if (provinceAll == 0) {//全选
                selectedProvinceNames.clear();
                selectedProvinceNames.add("全部");
            }
        }
    }

    private void initNavigationBar() {
        getNavigationBarHelper().leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        getNavigationBarHelper().initLeftText();
        getNavigationBarHelper().titleView.setText(R.string.choose_target_customer_activity_title);
        // OK posts the result and then finishes. The left text only finishes, so no event is sent.
        getNavigationBarHelper().setRightText(getResources().getString(R.string.text_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                postSelectionResult();
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 设置行业标签布局
     */
    private void setupIndustryView() {
        industryList.clear();
        // This entry's code is "0000", so its tag value matches the "all" marker kept in
        // selectedIndustryCodes.
        industryList.add(new IndustryUniteCode("0","0000","全部","0000",1));
        for (IndustryUniteCode code : UserIndustryConstant.getFirstIndustryCollection()) {
            if (code != null) {
                industryList.add(code);
            }
        }
        // When nothing was passed in, the selection defaults to "all".
        if (selectedIndustryCodes.size() <= 0) {
            selectedIndustryCodes.add("0000");
        }
        businessTagView.addIndustryDataForAccuratePush(industryList, selectedIndustryCodes, industryTagListener);
    }

    //行业标签点击事件
    TagView.OnTagClickListener industryTagListener = new TagView.OnTagClickListener() {
        @Override
        public void onTagClick(String value, boolean isSelected) {
            // Examples: with ["A"] selected, tapping "0000" gives ["0000"]; with ["0000"], tapping
            // "B" drops the marker and gives ["B"]; deselecting that last "B" gives ["0000"]
            // again. Deselecting the marker itself is ignored, so "all" stays selected.
            if (isSelected) {
                //选择
                if ("0000".equals(value)) {//选择了全部
                    selectedIndustryCodes.clear();
                    selectedIndustryCodes.add(value);
                } else {
                    for (int i = 0; i < selectedIndustryCodes.size(); i++) {
                        if ("0000".equals(selectedIndustryCodes.get(i))) {
                            selectedIndustryCodes.remove(i);
                        }
                    }
                    selectedIndustryCodes.add(value);
                }
            } else {
                //取消选择
                if (!"0000".equals(value)) {
                    selectedIndustryCodes.remove(value);
                    if (selectedIndustryCodes.size() == 0) {
                        selectedIndustryCodes.add("0000");
                    }
                }
            }
            // Redraws with the updated list and the same listener, so the tag states match the
            // list after each click.
            businessTagView.addIndustryDataForAccuratePush(industryList, selectedIndustryCodes, industryTagListener);
        }
    };

    /**
     * 设置省份标签布局
     */
    private void setupProvinceView() {
        provinceList.clear();
        // provinceList is replaced by the list from ProvinceInfo. postSelectionResult skips its
        // entry at index 0 when it expands "all".
        provinceList = ProvinceInfo.provinceInfoArrayList();
        if (selectedProvinceNames.size() <= 0) {
            selectedProvinceNames.add("全部");
        }
        provinceTagView.addProvinceData(provinceList, selectedProvinceNames, provinceTagListener);
    }

    //省份标签点击事件
    TagView.OnTagClickListener provinceTagListener = new TagView.OnTagClickListener() {
        @Override
        public void onTagClick(String value, boolean isSelected) {
            // Follows the same rules as the industry listener, with "全部" as the marker.
            if (isSelected) {
                //选择
                if ("全部".equals(value)) {//选择了全部
                    selectedProvinceNames.clear();
                    selectedProvinceNames.add(value);
                } else {
                    for (int i = 0; i < selectedProvinceNames.size(); i++) {
                        if ("全部".equals(selectedProvinceNames.get(i))) {
                            selectedProvinceNames.remove(i);
                        }
                    }
                    selectedProvinceNames.add(value);
                }
            } else {
                //取消选择
                if (!"全部".equals(value)) {
                    selectedProvinceNames.remove(value);
                    if (selectedProvinceNames.size() == 0) {
                        selectedProvinceNames.add("全部");
                    }
                }
            }
            // Redraws so the province tag states match selectedProvinceNames after each click.
            provinceTagView.addProvinceData(provinceList, selectedProvinceNames, provinceTagListener);
        }
    };

    private void postSelectionResult(){
        StringBuffer provinceSB = new StringBuffer();
        StringBuffer industrySB = new StringBuffer();
        // Flag values: 0 means all were chosen, -1 means a specific subset.
        int isIndustryAll = -1;//是否选中全部行业  0:是
        int isProvinceAll = -1;//是否选中全部省份  0:是
        //省份为全部
        if(selectedProvinceNames.size() == 1 && "全部".equals(selectedProvinceNames.get(0))){
            selectedProvinceNames.clear();
            for (int i = 1; i < provinceList.size(); i++) {
                selectedProvinceNames.add(provinceList.get(i).name);
            }
            isProvinceAll = 0;
        }
        // Joins with commas and no trailing comma: ["X","Y","Z"] gives "X,Y,Z", and an empty list
        // gives "".
        for (int i = 0; i < selectedProvinceNames.size(); i++) {
            if (i == selectedProvinceNames.size() - 1) {
                provinceSB.append(selectedProvinceNames.get(i));
            } else {
                provinceSB.append(selectedProvinceNames.get(i));
                provinceSB.append(",");
            }
        }
        //行业为全部
        if(selectedIndustryCodes.size() == 1 && "0000".equals(selectedIndustryCodes.get(0))){
            selectedIndustryCodes.clear();
            for (int i = 1; i < industryList.size(); i++) {
                selectedIndustryCodes.add(industryList.get(i).iuCode);
            }
            isIndustryAll = 0;
        }
        for (int i = 0; i < selectedIndustryCodes.size(); i++) {
            if (i == selectedIndustryCodes.size() - 1) {
                industrySB.append(selectedIndustryCodes.get(i));
            } else {
                industrySB.append(selectedIndustryCodes.get(i));
                industrySB.append(",");
            }
        }
        // The event takes the industry string, then the province string, then the two flags in
        // that same order.
        TargetCustomerChosenEvent chosenEvent = new TargetCustomerChosenEvent(industrySB.toString(),provinceSB.toString(),isIndustryAll,isProvinceAll);
        EventBus.getDefault().post(chosenEvent);
    }
}
