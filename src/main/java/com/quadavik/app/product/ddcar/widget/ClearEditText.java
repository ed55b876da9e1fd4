/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it holds
 * text. Tapping the icon empties the field. A TextWatcher toggles the icon on every text change.
 * onTouchEvent tests whether a finger lift lands inside the icon's horizontal band, and if so it
 * clears the text before normal touch handling goes on.
 */
package com.quadavik.app.product.ddcar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** 可清空的输入框: a clear icon at the right end, shown while there is text, empties the field. */
public class ClearEditText extends EditText {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable. An icon set from the layout is kept, and the system clear
        // icon is only the fallback.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Bounds are required because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws the drawable with its own bounds, which would otherwise be empty.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Text given in the layout is applied inside the super constructor, before the watcher
        // below exists, so the icon starts hidden even then and appears on the next text change.
        showClearIcon(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows length alone, so clearing the text through setText("") also
                // hides the icon.
                showClearIcon(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The left, top and bottom drawables are passed back unchanged, so only the right slot is
     * toggled.
     */
    private void showClearIcon(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the icon's left edge to the inner edge of the right padding. For
        // example, with width 300, paddingRight 10 and a 40-pixel icon, totalPaddingRight is 50,
        // so a lift at 250 < x < 290 clears the field. The null check skips this while the icon is
        // hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event always reaches EditText, so focus and cursor handling still happen after a
        // clear.
        return super.onTouchEvent(event);
    }
}
