/*
 * Shows a publish-done message whose buttons depend on the event. When the user may still pin the
 * item, the positive button opens the pin-to-top screen with the event's data and the negative
 * button shares. Otherwise the positive button shares and the negative one closes. Sharing builds
 * a PublishShareHelper from the activity's main activity and shows a ShareDialog, and only when
 * the activity is an AbstractBaseActivity.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.quadavik.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.timeline.TopTimelineSelectActivity;
import com.quadavik.event.DynamicPublishEvent;

/**
 * 动态发布成功: offers pinning the new item to the top (when the user still may) and sharing it.
 */
public class PublishDialog extends SimpleMessageDialog {

    public PublishDialog(final Activity activity, final DynamicPublishEvent event) {
        super(activity);
        messageView.setText(R.string.text_publish_dynamic_done);
        // Pinning is offered when either pin permission is set and the item is not already pinned;
        // e.g. canTopIt true with hasTop true gives false.
        final boolean canTop = (event.canTopIt || event.canTopItAll) && !event.hasTop;
        if (canTop) {
            positive(activity.getString(R.string.text_publish_top_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, TopTimelineSelectActivity.class);
                    // The whole event is sent along with its id and both permission flags, each
                    // under its own extra key.
                    intent.putExtra("extra_busSignaturePublishedEvent", event);
                    intent.putExtra("extra_intNewsId", event.newsId);
                    intent.putExtra("extra_booleanCanTopAll", event.canTopItAll);
                    intent.putExtra("extra_booleanCanTopMyPersonIuCode", event.canTopIt);
                    activity.startActivity(intent);
                }
            });
        }
        DialogInterface.OnClickListener share = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With any other activity type the share click does nothing, because the helper
                // needs the base activity and its main activity.
                if (activity instanceof AbstractBaseActivity) {
                    AbstractBaseActivity owner = (AbstractBaseActivity) activity;
                    PublishShareHelper helper = new PublishShareHelper(owner, owner.getMainActivity())
                            .setup("publish", event.content, event.dynamicId, event.uid, event.imageUrl);
                    new ShareDialog(owner.getMainActivity(), helper).show();
                }
            }
        };
        // With the positive slot taken by pinning, share moves to the negative button, so this
        // layout has no separate close button.
        if (canTop) {
            negative(activity.getString(R.string.text_share), share);
        } else {
            positive(activity.getString(R.string.text_share), share);
            negative(activity.getString(R.string.text_close), null);
        }
    }
}
