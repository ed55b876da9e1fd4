/*
 * Shows caller-supplied tips with a call button whose listener reads the phone field only when
 * clicked, so setPhone may run before or after construction and still take effect. An empty number
 * makes the button do nothing.
 */
package com.bellatro.client.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quadavik.R;

/** 咨询: tips and a call button that dials the given phone number. */
public class ConsultCompanyDialog extends SimpleMessageDialog {
    private String phone = "";

    public ConsultCompanyDialog(final Context context) {
        super(context);
        positive(context.getString(R.string.text_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call.
                if (phone.length() > 0) {
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        });
    }

    public ConsultCompanyDialog setTips(String tips) {
        messageView.setText(tips);
        return this;
    }

    public ConsultCompanyDialog setPhone(String phone) {
        this.phone = phone != null ? phone.trim() : "";
        return this;
    }
}
