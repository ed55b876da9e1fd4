/*
 * Shows a list of product industry codes as an action sheet and reports the code of the tapped
 * entry. The builder collects the activity, an anchor view, the codes and a listener, and build
 * wraps that builder. show copies the codes, turns each into a display name and opens the menu.
 * The click handler indexes that copy, so calling setIndustryList on the same builder later does
 * not shift the entries of a menu already open.
 */
package com.quadavik.app.mywantbuy.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;

import java.util.ArrayList;
import java.util.List;

/** 行业筛选: the given industries (codes) as a menu; choosing one tells the listener its code. */
public class IndustryFilterPopup {

    public interface OnIndustrySelectListener {
        void onIndustrySelected(String industryCode);
    }

    public static final class Builder {
        private final Activity activity;
        private View anchorView;
        private final List<String> industryCodes = new ArrayList<String>();
        private OnIndustrySelectListener listener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /**
         * Replaces the list rather than appending to it. A null argument leaves it empty.
         */
        public Builder setIndustryList(List<String> codes) {
            industryCodes.clear();
            if (codes != null) {
                industryCodes.addAll(codes);
            }
            return this;
        }

        public Builder setOnIndustrySelectListener(OnIndustrySelectListener listener) {
            this.listener = listener;
            return this;
        }

        public IndustryFilterPopup build() {
            return new IndustryFilterPopup(this);
        }
    }

    private final Builder builder;

    private IndustryFilterPopup(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // The copy is taken per show call so that the menu's names and the codes read on click
        // stay aligned.
        final List<String> codes = new ArrayList<String>(builder.industryCodes);
        String[] names = new String[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            IndustryUniteCodeNew industry = ProductIndustryConstantNew.getIndustryUniteCode(codes.get(i));
            // A code the constants do not know is shown as the raw code, so it still appears as a
            // labeled row.
            names[i] = industry != null ? industry.name : codes.get(i);
        }
        ActionSheetDialog menu = new ActionSheetDialog(builder.activity);
        menu.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into names, and the same index in codes. With no listener
                // set, a tap reports nothing.
                if (builder.listener != null) {
                    builder.listener.onIndustrySelected(codes.get(which));
                }
            }
        });
        menu.show();
    }
}
