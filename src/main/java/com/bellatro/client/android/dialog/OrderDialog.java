/*
 * Builds a payment prompt for one meeting. The title comes from a string resource. The message is
 * the meeting name, a line break, then the formatted mBuyPrice followed by 元. The positive button
 * is relabelled for paying.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.view.View;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.quadavik.R;

/** 会议预订: the meeting and its price, with a pay button the caller handles. */
public class OrderDialog extends SimpleMessageDialog {

    public OrderDialog(Activity activity, MeetingInfoAdapterBean meeting) {
        super(activity);
        showTitle(activity.getString(R.string.text_order_meeting));
        messageView.setText(meeting.mMeetingName + "\n" + NumberUtils.toThousandSymbolString(meeting.mBuyPrice) + "元");
        positiveButton.setText(R.string.lay_btn_pay);
    }

    public OrderDialog setOnPayClickListener(final View.OnClickListener listener) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and the listener must not be null.
                // This handler replaces any click handler the positive button had before.
                dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }
}
