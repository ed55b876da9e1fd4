/*
 * Reuses the past-meeting list with meeting type 2 and filter type 1, and changes only those two
 * values and the title.
 */
package com.quadavik;

import android.os.Bundle;

/**
 * 我的活动: 当前用户收藏的全部活动 (活动类型 2, 筛选类型 1 = 我收藏的).
 */
public class MyFavoriteMeetingListActivity extends PastMeetingListActivity {

    @Override
    protected int getMeetingType() {
        return 2;
    }

    @Override
    protected int getFilterType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_my_activity);
    }
}
