/*
 * Shows a fixed menu of four meeting categories and a search bar. `loadData` fills the adapter
 * with four items in a set order, and the item click listener maps each list position, in that
 * same order, to the activity it opens. The search bar starts `SearchMeetingActivity` with a fade
 * transition.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.adapterbean.ListItemBean;
import com.bellatro.client.android.app.AbstractAliceListActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MeetingGroundActivity extends AbstractAliceListActivity {

  /**
   * Positions must follow the order `loadData` adds items: 0 hot, 1 forum (opens
   * `RecentMeetingListActivity`), 2 past, 3 favorites. Any other position does nothing.
   */
  private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      NBSEventTraceEngine.onItemClickEnter(view,position,this);
      switch (position) {
      case 0:
        openHotMeetingList();
        break;
      case 1:
        openRecentMeetingList();
        break;
      case 2:
        openPastMeetingList();
        break;
      case 3:
        openMyFavoriteMeetingList();
        break;
      }
      NBSEventTraceEngine.onItemClickExit();
    }

  };


  private void openHotMeetingList() {
    startActivity(new Intent(getMainActivity(), HotMeetingListActivity.class));
  }

  private void openRecentMeetingList() {
    startActivity(new Intent(getMainActivity(), RecentMeetingListActivity.class));
  }

  private void openPastMeetingList() {
    startActivity(new Intent(getMainActivity(), PastMeetingListActivity.class));
  }

  private void openMyFavoriteMeetingList() {
    startActivity(new Intent(getMainActivity(), MyFavoriteMeetingListActivity.class));
  }

  @Override
  public AdapterView.OnItemClickListener getOnItemClickListener() {
    return itemClickListener;
  }

  @Override
  protected int getActivityFinishAnimationAction() {
    return 2;
  }

  @Override
  public void loadData(boolean refresh) {
    // Only a refresh clears the adapter, so each non-refresh call appends another four rows after
    // the existing ones.
    if (refresh) {
      listAdapter.clearItems();
    }
    ListItemBean item = new ListItemBean();
    item.iconResId = R.drawable.hy_hot;
    item.title = getString(R.string.text_hot_exhibition);
        item.subTitle = getString(R.string.text_hot_exhibition_sub_desc);
    listAdapter.addItem(item);

    item = new ListItemBean();
    item.iconResId = R.drawable.zhlt_jjhy_icon;
    item.title = getString(R.string.text_exhibition_forum);
        item.subTitle = getString(R.string.text_exhibition_forum_sub_desc);
    listAdapter.addItem(item);

    item = new ListItemBean();
    item.iconResId = R.drawable.zhlt_gwzh_icon;
    item.title = getString(R.string.text_past_activity);
    item.subTitle = getString(R.string.text_past_activity_sub_desc);
    listAdapter.addItem(item);

    item = new ListItemBean();
    item.iconResId = R.drawable.hy_w;
    item.title = getString(R.string.text_my_activity);
    item.subTitle = getString(R.string.text_my_activity_sub_desc);
    listAdapter.addItem(item);

    // The adapter is told once, after all four items are added.
    listAdapter.notifyDataSetChanged();
  }

  private View searchLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before `super.onCreate`, and the `findViewById` just after relies on it.
    super.setContentView(R.layout.meeting_ground);
    super.onCreate(savedInstanceState);
    searchLayout = findViewById(R.id.search_layout);
    searchLayout.setOnClickListener(searchClickListener);

    this.getNavigationBarHelper().titleView.setText(R.string.text_meeting_and_activity);
    this.getNavigationBarHelper().setupBackButton();
    this.getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
  }

  private View.OnClickListener searchClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      startFadeActivity(new Intent(getMainActivity(), SearchMeetingActivity.class));
      NBSEventTraceEngine.onClickEventExit();
    }

  };


}
