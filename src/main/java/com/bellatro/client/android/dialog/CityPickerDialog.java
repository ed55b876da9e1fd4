/*
 * Each of the three wheels is filled by fill(), which sets the data and select listener and then
 * makes the wheel visible. Every other setter only forwards to one of the three fill paths, and
 * every getter returns the first or second wheel. The dialog is pinned to the bottom of the screen
 * and spans its width. The cancel button cancels it. The confirm button calls the stored listener
 * and then dismisses it if it is still open, so the listener must read the selection from the
 * wheels before returning.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quadavik.R;
import com.bellatro.client.android.widget.ScrollerNumberPicker;

import java.util.List;

/**
 * 滚轮选择对话框 at the bottom of the screen: one wheel (a list of options), two (province and
 * city) or three (province, city, district). A wheel shows once it is given items. The confirm
 * listener gets BUTTON_POSITIVE and then the dialog closes; the caller reads the wheels.
 * The setters and getters have several names for the same wheel.
 */
public class CityPickerDialog extends Dialog {
    /**
     * The wheels are found once in the constructor and never replaced, so the getters always
     * return these same views.
     */
    private final ScrollerNumberPicker firstWheel;
    private final ScrollerNumberPicker secondWheel;
    private final ScrollerNumberPicker thirdWheel;
    /**
     * Null until a confirm setter is called; the ok button then only closes the dialog.
     */
    private DialogInterface.OnClickListener onConfirmListener;

    public CityPickerDialog(Context context) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_city_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        firstWheel = (ScrollerNumberPicker) findViewById(R.id.picker_dialog_first);
        secondWheel = (ScrollerNumberPicker) findViewById(R.id.picker_dialog_second);
        thirdWheel = (ScrollerNumberPicker) findViewById(R.id.picker_dialog_third);
        findViewById(R.id.picker_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires any OnCancelListener, unlike the ok path, which uses
                // dismiss().
                cancel();
            }
        });
        findViewById(R.id.picker_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    // The listener runs while the dialog is still open, so it can read each
                    // wheel's current selection.
                    onConfirmListener.onClick(CityPickerDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                // The listener may already have dismissed the dialog, so dismiss is called only if
                // it is still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    private static void fill(ScrollerNumberPicker wheel, List<String> items, int index,
            ScrollerNumberPicker.OnSelectListener listener) {
        // Data is set before the listener is attached, so the listener is in place from then on.
        wheel.setData(items, index);
        wheel.setOnSelectListener(listener);
        // A wheel becomes visible only here, so a wheel that is never filled keeps its layout
        // visibility.
        wheel.setVisibility(View.VISIBLE);
    }

    // ---- first wheel ----

    public CityPickerDialog setItems(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        // Fills the first wheel; setData, setOptions, setFirstItems and setProvinces all end here.
        fill(firstWheel, items, index, listener);
        return this;
    }

    /**
     * Same as setItems.
     */
    public CityPickerDialog setData(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        return setItems(items, index, listener);
    }

    public CityPickerDialog setOptions(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        return setItems(items, index, listener);
    }

    public CityPickerDialog setFirstItems(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        return setItems(items, index, listener);
    }

    public CityPickerDialog setProvinces(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        return setItems(items, index, listener);
    }

    /**
     * Every getter from here down to getProvinceWheel returns the first wheel.
     */
    public ScrollerNumberPicker getPicker() {
        return firstWheel;
    }

    public ScrollerNumberPicker getPickerView() {
        return firstWheel;
    }

    public ScrollerNumberPicker getWheelView() {
        return firstWheel;
    }

    public ScrollerNumberPicker getFirstPicker() {
        return firstWheel;
    }

    public ScrollerNumberPicker getFirstWheel() {
        return firstWheel;
    }

    public ScrollerNumberPicker getFirstWheelView() {
        return firstWheel;
    }

    public ScrollerNumberPicker getProvinceWheel() {
        return firstWheel;
    }

    // ---- second wheel ----

    public CityPickerDialog setSecondItems(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        // Fills the second wheel; setCities forwards here.
        fill(secondWheel, items, index, listener);
        return this;
    }

    public CityPickerDialog setCities(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        return setSecondItems(items, index, listener);
    }

    public ScrollerNumberPicker getSecondPicker() {
        return secondWheel;
    }

    public ScrollerNumberPicker getSecondWheel() {
        return secondWheel;
    }

    public ScrollerNumberPicker getSecondWheelView() {
        return secondWheel;
    }

    public ScrollerNumberPicker getCityWheel() {
        return secondWheel;
    }

    // ---- third wheel ----

    public CityPickerDialog setDistricts(List<String> items, int index, ScrollerNumberPicker.OnSelectListener listener) {
        // Fills the third wheel; this is the only setter that reaches it.
        fill(thirdWheel, items, index, listener);
        return this;
    }

    // ---- confirm ----

    public CityPickerDialog setOnConfirmListener(DialogInterface.OnClickListener listener) {
        // A later call replaces the earlier listener; setOnOkClickListener and
        // setOnConfirmClickListener also land here.
        this.onConfirmListener = listener;
        return this;
    }

    public CityPickerDialog setOnOkClickListener(DialogInterface.OnClickListener listener) {
        return setOnConfirmListener(listener);
    }

    public CityPickerDialog setOnConfirmClickListener(DialogInterface.OnClickListener listener) {
        return setOnConfirmListener(listener);
    }
}
