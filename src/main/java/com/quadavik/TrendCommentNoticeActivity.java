/*
 * Shows a two-tab screen: the first tab hosts CommentListActivity and the second hosts
 * PraiseListActivity. A badge shows the combined unread comment and praise notice count from the
 * message centre. onCreate binds the badge and both tabs, onResume refreshes the badge, and
 * creating the second tab's intent hides the badge.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;
import com.bellatro.client.android.helper.DialogClickListeners;

/**
 * 评论通知和赞通知
 */
public class TrendCommentNoticeActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {

    private TextView unreadCountView;

    @Override
    protected int getTabCount() {
        // The count is fixed at two, matching the tab1 and tab2 views bound in onCreate.
        return 2;
    }

    @Override
    protected Intent createTab1Intent(boolean startDelayed) {
        Intent intent = new Intent(this.getMainActivity(), CommentListActivity.class);
        prepareTabIntent(intent);
        return intent;
    }

    @Override
    protected Intent createTab2Intent(boolean startDelayed) {
        // Opening the praise tab hides the badge. This relies on onCreate having already bound
        // unreadCountView.
        unreadCountView.setVisibility(View.GONE);

        Intent intent = new Intent(this.getMainActivity(), PraiseListActivity.class);
        prepareTabIntent(intent);
        return intent;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnreadBadge();
    }

    private final void refreshUnreadBadge() {
        // The badge shows the sum of both counts. For example, 3 comment notices and 2 praise
        // notices give formatBadgeCount(5); a sum of 0 hides the badge.
        if (getMessageCentre().getCommentNoticeCount() + getMessageCentre().getPraiseNoticeCount() > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            int unreadCount = getMessageCentre().getCommentNoticeCount() + getMessageCentre().getPraiseNoticeCount();
            unreadCountView.setText(DialogClickListeners.formatBadgeCount(unreadCount));
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_trend_comment_notice_ios_style);
        super.onCreate(savedInstanceState);

        unreadCountView = (TextView) findViewById(R.id.text_num);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);

        initTabs();

        getNavigationBarHelper().titleView.setText(R.string.text_comment_notice);
        getNavigationBarHelper().setBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
