/*
 * Carries the industry, ingredient and craft codes chosen on a picker back to the screen named by
 * targetClassName, plus a display name for each industry code. The constructor copies the three
 * code lists, so later changes to the caller's lists do not reach the event.
 */
package com.quadavik.event;

import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 行业/成分/工艺已选择. targetClassName is the class name of the screen that asked for the choice
 * (also read as source, className, fromClassName).
 */
public class IndustryChooseEvent {
    public final String targetClassName;
    public final String source;
    public final String className;
    public final String fromClassName;
    public final ArrayList<String> industryCodes;
    public final ArrayList<String> ingredientCodes;
    public final ArrayList<String> craftCodes;
    /** 与 industryCodes 一一对应的行业名称 */
    public final ArrayList<String> industryNames = new ArrayList<String>();

    public IndustryChooseEvent(String targetClassName, List<String> industryCodes, List<String> ingredientCodes,
            List<String> craftCodes) {
        this.targetClassName = targetClassName;
        this.source = targetClassName;
        this.className = targetClassName;
        this.fromClassName = targetClassName;
        // Null lists become empty ones, so receivers never see null.
        this.industryCodes = industryCodes != null ? new ArrayList<String>(industryCodes) : new ArrayList<String>();
        this.ingredientCodes = ingredientCodes != null ? new ArrayList<String>(ingredientCodes) : new ArrayList<String>();
        this.craftCodes = craftCodes != null ? new ArrayList<String>(craftCodes) : new ArrayList<String>();
        // Calling getCodesName once per code on a one-element list keeps the names aligned by
        // index: codes [a, b] give names [name(a), name(b)].
        for (String code : this.industryCodes) {
            industryNames.add(ProductIndustryConstantNew.getCodesName(new ArrayList<String>(Arrays.asList(code)), ","));
        }
    }
}
