/*
 * A modal ListPopupWindow under the anchor walks the product industry tree one level at a time. It
 * reuses one adapter and one entry list for every level. show starts at the first level. Each tap
 * either redraws the same popup with the tapped entry's children or, for a leaf, closes it and
 * reports the code. After each redraw, the first row matching a selected code or an ancestor of
 * one is checked. The industries list and the adapter rows must stay in the same order, because a
 * click position indexes industries.
 */
package com.quadavik.app.mywantbuy.popup;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品行业选择弹窗：在 anchor 下列出一级产品行业，点有子行业的一项进入其子行业，点到末级行业时把编码交给监听者。
 * 已选的行业（或包含已选行业的上级）显示为选中。
 */
public class IndustryPopupHelper {

    public interface IndustrySelectListener {
        void onSelect(String iuCode);
    }

    public static final class Builder {
        private final Activity activity;
        private View anchor;
        /**
         * Codes already chosen. They are used only to decide which row to check.
         */
        private final List<String> selected = new ArrayList<String>();
        private IndustrySelectListener listener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder with(Activity activity) {
            return new Builder(activity);
        }

        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder selected(List<String> codes) {
            selected.clear();
            if (codes != null) {
                selected.addAll(codes);
            }
            return this;
        }

        public Builder listener(IndustrySelectListener listener) {
            this.listener = listener;
            return this;
        }

        public IndustryPopupHelper build() {
            return new IndustryPopupHelper(this);
        }
    }

    private final Builder builder;
    private final ListPopupWindow popup;
    private final ArrayAdapter<String> adapter;
    /**
     * Entries of the level on screen, read by position in the item listener.
     */
    private final ArrayList<IndustryUniteCodeNew> industries = new ArrayList<IndustryUniteCodeNew>();

    /**
     * The anchor is read once here, so anchor must be set on the builder before build.
     */
    private IndustryPopupHelper(Builder builder) {
        this.builder = builder;
        adapter = new ArrayAdapter<String>(builder.activity, android.R.layout.simple_list_item_single_choice);
        popup = new ListPopupWindow(builder.activity);
        popup.setAdapter(adapter);
        popup.setAnchorView(builder.anchor);
        // Modal, so the popup takes input focus while it is open.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndustryUniteCodeNew industry = industries.get(position);
                ArrayList<IndustryUniteCodeNew> children = ProductIndustryConstantNew.getIndustryCollection(industry.iuCode);
                // A leaf is an entry whose children list is empty. A non-empty list replaces the
                // rows inside the same open popup.
                if (!children.isEmpty()) {
                    showLevel(children);
                    return;
                }
                // Dismissed before the listener runs, so the listener sees the popup already
                // closed.
                popup.dismiss();
                if (IndustryPopupHelper.this.builder.listener != null) {
                    IndustryPopupHelper.this.builder.listener.onSelect(industry.iuCode);
                }
            }
        });
    }

    public void show() {
        showLevel(ProductIndustryConstantNew.getFirstIndustryCollection());
    }

    /**
     * Refills the data before showing. The first call opens the popup, and later calls redraw it
     * in place.
     */
    private void showLevel(ArrayList<IndustryUniteCodeNew> level) {
        industries.clear();
        industries.addAll(level);
        adapter.clear();
        for (IndustryUniteCodeNew industry : industries) {
            adapter.add(industry.name);
        }
        adapter.notifyDataSetChanged();
        if (!popup.isShowing()) {
            popup.show();
        }
        // The popup's list view exists only after it has been shown, which explains this order and
        // the null check.
        ListView list = popup.getListView();
        if (list != null) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Clearing first drops the check left over from the previous level. Only the first
            // matching row is checked, so if two selected codes sit under different entries of
            // this level, only the earlier row appears chosen.
            list.clearChoices();
            for (int i = 0; i < industries.size(); i++) {
                if (containsSelected(industries.get(i).iuCode)) {
                    list.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    /** code 本身已选，或是某个已选行业的上级 */
    private boolean containsSelected(String code) {
        // For each selected code, this climbs the parent chain until the lookup returns null. For
        // example, with a selected leaf C under B under A, a call with A matches on the third
        // step. The cost per row grows with the number of selected codes times the tree depth.
        for (String selectedCode : builder.selected) {
            IndustryUniteCodeNew industry = ProductIndustryConstantNew.getIndustryUniteCode(selectedCode);
            while (industry != null) {
                if (industry.iuCode.equals(code)) {
                    return true;
                }
                industry = ProductIndustryConstantNew.getIndustryUniteCode(industry.parentIUCode);
            }
        }
        return false;
    }
}
