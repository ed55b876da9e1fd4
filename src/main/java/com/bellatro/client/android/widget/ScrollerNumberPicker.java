package com.bellatro.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a wheel of texts. The listener hears selecting() while the wheel turns and
 * endSelect() when it stops on an item.
 */
public class ScrollerNumberPicker extends NumberPicker {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private final ArrayList<String> data = new ArrayList<String>();
    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onSelectListener != null) {
                    onSelectListener.selecting(newVal, getSelectedText());
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && onSelectListener != null) {
                    onSelectListener.endSelect(getSelected(), getSelectedText());
                }
            }
        });
    }

    /** Shows the texts, with the item at index selected. */
    public void setData(List<String> texts, int index) {
        data.clear();
        if (texts != null) {
            data.addAll(texts);
        }
        // The displayed values must be replaced while the range fits both the old and new lists.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? new String[] { "" } : data.toArray(new String[data.size()]));
        setValue(Math.max(0, Math.min(index, data.size() - 1)));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /** Index of the selected item. */
    public int getSelected() {
        return getValue();
    }

    /** Text of the selected item ("" when empty). */
    public String getSelectedText() {
        int index = getValue();
        return index >= 0 && index < data.size() ? data.get(index) : "";
    }
}
