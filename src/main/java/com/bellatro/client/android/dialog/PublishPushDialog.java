/*
 * Shows a push suggestion after publishing. Its push-now button closes the dialog and opens
 * AccuratePushServiceActivity with the type, id and share JSON as extras, while the close button
 * only dismisses.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.quadavik.R;
import com.quadavik.app.push.AccuratePushServiceActivity;

/**
 * 发布后推送: offers pushing the product (type 1) or purchase (type 2) just published to target
 * customers, on the accurate push screen.
 */
public class PublishPushDialog extends SimpleMessageDialog {

    public PublishPushDialog(final Activity activity, final int id, final int type, final String shareJson) {
        super(activity);
        messageView.setText(R.string.text_publish_push_tip);
        positive(activity.getString(R.string.text_push_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, AccuratePushServiceActivity.class);
                // type, id and shareJson are passed through unchanged; the dialog itself never
                // checks them.
                intent.putExtra("extend_accurate_push_type", type);
                intent.putExtra("extend_accurate_id", id);
                intent.putExtra("extend_accurate_share_json_str", shareJson);
                activity.startActivity(intent);
            }
        });
        negative(activity.getString(R.string.text_close), null);
    }
}
