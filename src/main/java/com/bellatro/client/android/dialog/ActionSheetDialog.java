/*
 * A bottom sheet dialog that fills its width. The constructor wires the cancel row, setTitle shows
 * or hides the title row, and setItems rebuilds one centered text row per item. Each row dismisses
 * the sheet and then reports its index. The item listener may be null, and then a tap only closes
 * the sheet.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 底部操作菜单: an optional title, one row per item and a cancel row. Clicking an item closes
 * the menu and calls the listener with the item's index.
 */
public class ActionSheetDialog extends Dialog {
    private final TextView titleView;
    private final LinearLayout itemsLayout;

    public ActionSheetDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_sheet);
        Window window = getWindow();
        if (window != null) {
            // The window is pinned to the bottom and stretched to full width, with its height
            // following the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleView = (TextView) findViewById(R.id.action_sheet_title);
        itemsLayout = (LinearLayout) findViewById(R.id.action_sheet_items);
        findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so any OnCancelListener set on the dialog also
                // fires.
                cancel();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and delegates, so both overloads share the rule for hiding an
        // empty title.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title removes the row with GONE, so it takes no space.
        titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public ActionSheetDialog setItems(String[] items, final DialogInterface.OnClickListener listener) {
        // Clears the old rows, so a second call replaces the items instead of adding to them.
        itemsLayout.removeAllViews();
        float density = getContext().getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length; i++) {
            final int which = i;
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(16);
            item.setTextColor(0xFF333333);
            // Each row is 48 density-independent pixels tall; at density 2.0 that is 96 px.
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        // The index is the item's position in the array, captured per row through
                        // the final copy of i.
                        listener.onClick(ActionSheetDialog.this, which);
                    }
                }
            });
            itemsLayout.addView(item);
        }
        return this;
    }
}
