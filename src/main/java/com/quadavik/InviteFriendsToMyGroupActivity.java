/*
 * Hosts the invite-to-group screen as two tabs, local contacts and friends, and starts each tab
 * with the group id, name and state copied from this activity's own intent.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

public class InviteFriendsToMyGroupActivity extends AbstractViewPagerTabViewActivityGroup {

    private int groupId;
    private String groupName;
    private int groupState;

    @Override
    protected Intent createLocalContactsIntent(boolean isSelf) {
        Intent intent = new Intent(this, InnerInviteLocalContactsToMyGroupActivity.class);
        intent.putExtra("extra_groupId", groupId);
        intent.putExtra("extra_groupName", groupName);
        intent.putExtra("extra_groupState", groupState);
        prepareTabIntent(intent);
        return intent;
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected Intent createMyFriendsIntent(boolean isSelf) {
        Intent intent = new Intent(this, InnerInviteMyFriendsToMyGroupActivity.class);
        intent.putExtra("extra_groupId", groupId);
        intent.putExtra("extra_groupName", groupName);
        intent.putExtra("extra_groupState", groupState);
        prepareTabIntent(intent);
        return intent;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.invite_friends_to_group);
        super.onCreate(savedInstanceState);

        // The extras are read before initTabs, so any tab intent built from then on carries them.
        // The state defaults to 0 here, and because it is always put on the tab intent, the
        // friends tab receives 0 rather than its own default of -1.
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        groupName = getIntent().getStringExtra("extra_groupName");
        groupState = getIntent().getIntExtra("extra_groupState", 0);

        firstTabView = findViewById(R.id.tab1);
        secondTabView = findViewById(R.id.tab2);

        initTabs();

        getNavigationBarHelper().titleView.setText(R.string.text_invite_to_group);
        getNavigationBarHelper().initNavigationBar();
        // This runs after initNavigationBar, so this visibility is the one left in place.
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);

    }

}
