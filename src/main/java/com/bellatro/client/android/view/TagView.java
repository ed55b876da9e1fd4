/*
 * Fills a wrapping tag group with TextView tags in two modes. The add methods append toggle tags
 * after any children already present, taking names and values from the given lists and marking the
 * tags whose value is in the selected list; each public variant wraps its own listener type in the
 * private Toggle. The set methods clear the group and build a single-choice list, where a click
 * highlights one tag and clears the rest. In both modes each tag stores its value as its view tag,
 * and setSelected keeps the view's selected state and its colours in step.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProvinceInfo;
import com.bellatro.client.android.widget.AutoChangeLineViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组: tags in lines that wrap. Depending on how it is filled, one tag can be chosen (the
 * chosen one is highlighted and the listener hears its value and position) or several (each
 * click toggles the tag and the listener hears its value and new state).
 */
public class TagView extends AutoChangeLineViewGroup {

    /** Single choice: value (code or text) and position of the clicked tag. */
    public interface OnTagItemClickListener {
        void onTagItemClick(String value, int position);
    }

    /**
     * Same shape as OnTagItemClickListener; the single-choice methods report the value and
     * position through it, and setCharSequenceDataArrayAndOnTagItemClickListener takes one
     * directly.
     */
    public interface TagItemClickListener {
        void onTagItemClick(String itemText, int position);
    }

    /** Several choices: the tag's value and whether it is now chosen. */
    public interface OnTagClickListener {
        void onTagClick(String value, boolean isSelected);
    }

    /**
     * Receives the toggle results of addBusinessData.
     */
    public interface OnTagSelectListener {
        void onTagSelect(String tagCode, boolean selected);
    }

    /**
     * Receives the toggle results of one addIndustryData overload.
     */
    public interface OnIndustryCheckedListener {
        void onIndustryChecked(String iuCode, boolean checked);
    }

    /**
     * Also receives, with each toggle, the category code that was given to
     * addIngredientOrCraftData.
     */
    public interface OnIngredientOrCraftCheckedListener {
        void onIngredientOrCraftChecked(String iuCode, String categoryCode, boolean checked);
    }

    /** Told when a tag's state changes: its value, position and new state. */
    private interface Toggle {
        void onToggle(String value, int position, boolean selected);
    }

    /**
     * Border and text colour of an unchosen tag; COLOR_SELECTED is used for a chosen one.
     */
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF7F32;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ---- plain tags ----

    /** Adds a tag that only shows text. */
    public void addData(String text) {
        // A plain tag has no click listener and no stored value, so
        // setProductOrPersonIndustryUniteCodeDataSelectUI never highlights it.
        addView(createTag(text, false));
    }

    // ---- several choices ----

    public void addBusinessData(ArrayList<IndustryUniteCodeNew> industries, ArrayList<String> selectedCodes,
            final OnTagSelectListener listener) {
        addNewCodes(industries, selectedCodes, new Toggle() {
            @Override
            public void onToggle(String value, int position, boolean selected) {
                if (listener != null) {
                    listener.onTagSelect(value, selected);
                }
            }
        });
    }

    public void addIndustryData(ArrayList<IndustryUniteCodeNew> industries, ArrayList<String> selectedCodes,
            final OnIndustryCheckedListener listener) {
        addNewCodes(industries, selectedCodes, new Toggle() {
            @Override
            public void onToggle(String value, int position, boolean selected) {
                if (listener != null) {
                    listener.onIndustryChecked(value, selected);
                }
            }
        });
    }

    /**
     * Overload chosen by listener type; each item's name is shown and its iuCode is the value the
     * listener hears.
     */
    public void addIndustryData(ArrayList<IndustryUniteCodeNew> industries, ArrayList<String> selectedCodes,
            final OnTagClickListener listener) {
        addNewCodes(industries, selectedCodes, clickToggle(listener));
    }

    public void addIngredientOrCraftData(final String categoryCode, ArrayList<IndustryUniteCodeNew> items,
            ArrayList<String> selectedCodes, final OnIngredientOrCraftCheckedListener listener) {
        addNewCodes(items, selectedCodes, new Toggle() {
            @Override
            public void onToggle(String value, int position, boolean selected) {
                if (listener != null) {
                    listener.onIngredientOrCraftChecked(value, categoryCode, selected);
                }
            }
        });
    }

    /**
     * Works like the IndustryUniteCodeNew variants, but for IndustryUniteCode items.
     */
    public void addIndustryDataForAccuratePush(ArrayList<IndustryUniteCode> industries, List<String> selectedCodes,
            OnTagClickListener listener) {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (IndustryUniteCode industry : industries) {
            names.add(industry.name);
            values.add(industry.iuCode);
        }
        addToggles(names, values, selectedCodes, clickToggle(listener));
    }

    public void addProvinceData(ArrayList<ProvinceInfo> provinces, List<String> selectedNames, OnTagClickListener listener) {
        List<String> names = new ArrayList<String>();
        for (ProvinceInfo province : provinces) {
            names.add(province.name);
        }
        // Province names are both the shown text and the value, so selectedNames and the listener
        // deal in names.
        addToggles(names, names, selectedNames, clickToggle(listener));
    }

    /**
     * Adapts OnTagClickListener to Toggle and drops the position; with a null listener, clicks
     * still flip the tag but report nothing.
     */
    private static Toggle clickToggle(final OnTagClickListener listener) {
        return new Toggle() {
            @Override
            public void onToggle(String value, int position, boolean selected) {
                if (listener != null) {
                    listener.onTagClick(value, selected);
                }
            }
        };
    }

    /**
     * names and values line up by index: each item's name is shown and its iuCode is the value.
     */
    private void addNewCodes(List<IndustryUniteCodeNew> industries, List<String> selectedCodes, Toggle toggle) {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (IndustryUniteCodeNew industry : industries) {
            names.add(industry.name);
            values.add(industry.iuCode);
        }
        addToggles(names, values, selectedCodes, toggle);
    }

    private void addToggles(List<String> names, final List<String> values, List<String> selected, final Toggle toggle) {
        for (int i = 0; i < names.size(); i++) {
            // The position is the child count before this tag is added, so tags already in the
            // group count too; with three plain tags present, the first toggle tag gets position
            // 3.
            final int position = getChildCount();
            final String value = values.get(i);
            // selected may be null, and then every tag starts unchosen.
            final TextView tag = createTag(names.get(i), selected != null && selected.contains(value));
            tag.setTag(value);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is read from the view's own selected flag, which setSelected
                    // keeps current, so clicks flip it off, on, off in turn.
                    boolean nowSelected = !v.isSelected();
                    setSelected(tag, nowSelected);
                    // The listener hears the state after the flip.
                    toggle.onToggle(value, position, nowSelected);
                }
            });
            addView(tag);
        }
    }

    // ---- single choice ----

    public void setPersonIndustryUniteCodeDataAndOnTagItemClickListener(ArrayList<IndustryUniteCode> industries,
            String selectedCode, final OnTagItemClickListener listener) {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (IndustryUniteCode industry : industries) {
            names.add(industry.name);
            values.add(industry.iuCode);
        }
        // indexOf returns -1 when selectedCode is null or not in the list, so no tag starts
        // chosen.
        setChoices(names, values, values.indexOf(selectedCode), new TagItemClickListener() {
            @Override
            public void onTagItemClick(String value, int position) {
                if (listener != null) {
                    listener.onTagItemClick(value, position);
                }
            }
        });
    }

    public void setProductIndustryUniteCodeDataAndOnTagItemClickListener(ArrayList<IndustryUniteCodeNew> industries,
            String selectedCode, final OnTagItemClickListener listener) {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (IndustryUniteCodeNew industry : industries) {
            names.add(industry.name);
            values.add(industry.iuCode);
        }
        setChoices(names, values, values.indexOf(selectedCode), new TagItemClickListener() {
            @Override
            public void onTagItemClick(String value, int position) {
                if (listener != null) {
                    listener.onTagItemClick(value, position);
                }
            }
        });
    }

    /** Highlights the tag whose value is code (the others are cleared). */
    public void setProductOrPersonIndustryUniteCodeDataSelectUI(String code) {
        // Compares code with each child's stored value; a null code clears every tag.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            setSelected(child, code != null && code.equals(child.getTag()));
        }
    }

    /** The texts as tags, the one at selectedIndex chosen; the listener gets the text and position. */
    public void setCharSequenceDataArrayAndOnTagItemClickListener(ArrayList<? extends CharSequence> texts,
            int selectedIndex, TagItemClickListener listener) {
        List<String> names = new ArrayList<String>();
        for (CharSequence text : texts) {
            names.add(text.toString());
        }
        // Each text is also its value, and the position is its index in texts.
        setChoices(names, names, selectedIndex, listener);
    }

    private void setChoices(List<String> names, List<String> values, int selectedIndex, final TagItemClickListener listener) {
        // The group is cleared first, so positions run from 0 and match the list index.
        removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            final String value = values.get(i);
            TextView tag = createTag(names.get(i), i == selectedIndex);
            tag.setTag(value);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click selects only the clicked tag and clears all others; clicking the
                    // chosen tag again keeps it chosen and still notifies.
                    for (int j = 0; j < getChildCount(); j++) {
                        setSelected(getChildAt(j), j == position);
                    }
                    if (listener != null) {
                        listener.onTagItemClick(value, position);
                    }
                }
            });
            addView(tag);
        }
    }

    // ---- the tag view ----

    private TextView createTag(String text, boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextSize(13);
        tag.setGravity(Gravity.CENTER);
        tag.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
        setSelected(tag, selected);
        return tag;
    }

    /**
     * Builds a new background each time, with 4 dp corners, a 1 px border in the state colour and
     * a white fill; view.setSelected stores the state that toggle clicks read back.
     */
    private void setSelected(View view, boolean selected) {
        view.setSelected(selected);
        int color = selected ? COLOR_SELECTED : COLOR_NORMAL;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        background.setStroke(1, color);
        background.setColor(0xFFFFFFFF);
        view.setBackground(background);
        // Only TextViews get the text colour; any other view gets just the background.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }
}
