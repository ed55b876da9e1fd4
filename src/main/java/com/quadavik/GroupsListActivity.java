/*
 * Lists the user's groups in sections below a fixed header row for join applications, with a
 * search bar above. onCreate builds the header, adapter and search bar; loadData fetches the group
 * index and flattens its five categories into one list of section title rows and group rows. A new
 * group created from the navigation button, or a call to refresh, reloads the list, while message
 * count events only update the counts already shown. The loading and showLoadDialog flags keep
 * loads from running at the same time and show a dialog only on the first load.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.GroupAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsListActivity extends AbstractListActivity {

	// 用户配置文件常量
    UserSharedPrefferencesConstant userSettings;
	
	/**
	 * Set true only in a load that shows the dialog, and cleared in onComplete; while true,
	 * refresh and loadData do nothing.
	 */
	private boolean loading;
	/**
	 * True from onCreate until the first result is shown, so later reloads run without a dialog.
	 */
	private boolean showLoadDialog;

	private GroupAdapter groupAdapter;

	private View headerView;
	private TextView messageCountView;
    
    private AutoCompleteTextView searchInput;
    private InputMethodManager inputMethodManager;
	
    private ImageView clearButton;
    private Button searchButton;
    
	/**
	 * Non-members get a dialog that can't be dismissed by back or an outside touch and offers the
	 * VIP page; members go to the create screen. The click counter is raised and saved in both
	 * cases.
	 */
	private final View.OnClickListener createGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    NBSEventTraceEngine.onClickEventEnter(v, this);
		    if(getCurrentUser().member == 0) {// 不是会员，弹出对话框。
                AlertDialog dialog = new AlertDialog.Builder(getMainActivity()).setMessage(R.string.tips_no_member_can_not_create_group)
                        .setPositiveButton(R.string.text_open_vip_member_now_2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                getActivityHelper().openVipMemberPage();
                            }
                        })
                        .setNegativeButton(R.string.text_cancel_to_create_group, DialogClickListeners.dismissListener).show();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } else {// 是会员
                AnalyticsTracker.trackEvent(getMainActivity(), "MemberClickCreatGroup", "会员点击建立群组数");
                openCreateGroup();
            }
		    userSettings.mGroupListNavRightHotIconClickNum++;
            userSettings.saveInstance(getMainActivity(), getCurrentUser().uid);
            NBSEventTraceEngine.onClickEventExit();
		}
		
		void openCreateGroup(){
            final Intent intent = new Intent(getMainActivity(), CreateGroupInfoActivity.class);
	        // Request code 222 is matched in onActivityResult to reload the list once a group has
	        // been created.
	        startActivityForResult(intent, 222);
		}
	};

	private final View.OnClickListener applyMemberListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final Intent intent = new Intent(getMainActivity(), GroupApplyMemberListActivity.class);
			startActivity(intent);

			// 搜人脉_群组_查看入群申请
			AnalyticsTracker.trackEvent(getMainActivity(), "SC_Group_ApplyClick_v1635", "搜人脉_群组_查看入群申请");
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
    /**
     * The keyword is trimmed first, so input of only spaces is treated as empty and shows a toast
     * instead of opening the search.
     */
    private final View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            String keyword = searchInput.getText().toString().trim();
            if(StringUtils.isEmpty(keyword)) {
                Toast.makeText(getMainActivity(), R.string.text_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                final Intent intent = new Intent(getMainActivity(), GroupsSearchListActivity.class);
                intent.putExtra("extra_keyword", keyword);
                startActivity(intent);
                //群组搜索功能的点击次数
                AnalyticsTracker.trackEvent(getMainActivity(), "serachInGroup", "群组页面搜索点击数");
                AnalyticsTracker.trackEvent(getMainActivity(), "SearchGroupClick1255", "群组搜索次数");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
	
    private void initSearchBar() {
        findViewById(R.id.item_search_input_layout_head_view).setVisibility(View.GONE);
        
        searchInput = (AutoCompleteTextView) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);
        
        searchButton.setOnClickListener(searchListener);
      
        // Links the clear icon to the input field with no extra text watchers.
        DialogClickListeners.bindClearButton(searchInput, clearButton, new TextWatcher[0]);
        searchInput.setHint(R.string.hint_input_group_name_or_group_no);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search key goes through searchListener, so it follows the same
        // empty-keyword check as the button.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchListener.onClick(searchButton);
                return true;
              }
              return false;
            }
        });
        
        // hide the soft keyboard while the list is scrolled
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event == null)
                    return false;
                
                // Only ACTION_MOVE hides the keyboard; returning false leaves the touch to the
                // list so scrolling still works.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if(inputMethodManager.isActive())
                            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });
	}
    
	/**
	 * Built once and cached; messageCountView is kept so refreshMessageCounts can update the count
	 * later.
	 */
	private final View createHeaderView() {
		if (headerView == null) {
			headerView = getLayoutInflater().inflate(R.layout.item_group, null);

			ImageView iconView = (ImageView) headerView.findViewById(R.id.image);
			View newView = headerView.findViewById(R.id.ic_new);
			TextView nameView = (TextView) headerView.findViewById(R.id.text_name);
			TextView dateView = (TextView) headerView.findViewById(R.id.text_state);
			TextView unreadCountView = (TextView) headerView.findViewById(R.id.text_state_2);
			messageCountView = (TextView) headerView.findViewById(R.id.text_num);

			iconView.setImageResource(R.drawable.groupiconapply);
			newView.setVisibility(View.GONE);
			nameView.setText(R.string.text_member_apply_group);
			dateView.setVisibility(View.GONE);
			unreadCountView.setVisibility(View.GONE);

			
			messageCountView.setText(String.valueOf(getMessageCentre().getGroupApplyCount()));
			// The count is hidden when there are no pending applications.
			messageCountView.setVisibility(getMessageCentre().getGroupApplyCount() > 0 ? View.VISIBLE : View.GONE);

			headerView.setOnClickListener(applyMemberListener);
		}
		return headerView;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	/**
	 * Climbs at most two levels: returns the grandparent when there is one, otherwise the parent,
	 * otherwise this activity. For an activity hosted in a tab group inside another host, the
	 * outer host is returned and used for dialogs and intents.
	 */
	@Override
	public Activity getMainActivity() {
		Activity parent = getParent();
		if (parent != null) {
			parent = parent.getParent();
			if (parent == null)
				parent = getParent();
		} else
			parent = this;
		return parent;
	}

	@Override
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return showLoadDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.groups_listview);
		super.onCreate(savedInstanceState);

	    userSettings = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);
		showLoadDialog = true;
		loading = false;
		groupAdapter = new GroupAdapter(this, getListView());
		// The header is added before setListAdapter, which older Android versions require.
		getListView().addHeaderView(createHeaderView());
		setListAdapter(groupAdapter);
		getListView().setOnItemClickListener(getActivityHelper().itemClickListener);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initSearchBar();
	}

	/** A group created (request 222, RESULT_OK) shows in the list at once. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 222 && resultCode == RESULT_OK) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		if (!loading)
			loadData(true);
	}

	@Override
	public void loadData(boolean loadNew) {
		// A second request is not started while one is still running.
		if (loading)
			return;
		if (showLoadDialog) {
			loading = true;
			getActivityHelper().showSimpleLoadingDialog();
		}
		getAppService().getGroupIndex(new JsonCallback() {
			// Belongs to this one callback: filled in onResult, handed to the adapter on the UI
			// thread, then cleared.
			final ArrayList<GroupAdapterBean> groups = new ArrayList<GroupAdapterBean>();

			public void onResult(JSONObject obj,
					ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// 都是自己的
				obj = JSONUtils.getJSONObject(obj, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray aryJoined = JSONUtils.getJSONArray(obj, "joined", JSONUtils.EMPTY_JSONARRAY);
				// 官方推荐群组
				JSONArray aryOfficial=JSONUtils.getJSONArray(obj, "official", JSONUtils.EMPTY_JSONARRAY);
				// 同行业
				JSONArray aryIndustry = JSONUtils.getJSONArray(obj, "industry", JSONUtils.EMPTY_JSONARRAY);
				// 同地区
				JSONArray aryArea = JSONUtils.getJSONArray(obj, "area", JSONUtils.EMPTY_JSONARRAY);
				// 同会展
				JSONArray aryMeeting = JSONUtils.getJSONArray(obj, "meeting", JSONUtils.EMPTY_JSONARRAY);

				// The promo titles at index 0 to 4 match the categories joined, official,
				// industry, area and meeting in that order. A category with an empty array adds
				// neither its title nor rows; for example joined with 2 groups, official empty and
				// industry with 3 gives title 0, 2 rows, title 2, 3 rows: 7 items.
				String[] titles = getResources().getStringArray(
						R.array.group_index_promos);
				groups.clear();
				if (JSONUtils.isNotEmpty(aryJoined)) {
					groups.add(new GroupAdapterBean(titles[0]));
					groups.addAll(GroupAdapterBean.fromJSONArray(getMainActivity(),
							getCurrentUser(), getMessageCentre(), aryJoined));
				}
				if (JSONUtils.isNotEmpty(aryOfficial)) {
					groups.add(new GroupAdapterBean(titles[1])); // 官方推荐群
					groups.addAll(GroupAdapterBean.fromJSONArray(getMainActivity(),
							getCurrentUser(), getMessageCentre(), aryOfficial));
				}
				if (JSONUtils.isNotEmpty(aryIndustry)) {
					groups.add(new GroupAdapterBean(titles[2]));// 同行业群
					groups.addAll(GroupAdapterBean.fromJSONArray(getMainActivity(),
							getCurrentUser(), getMessageCentre(), aryIndustry));
				}
				if (JSONUtils.isNotEmpty(aryArea)) {
					groups.add(new GroupAdapterBean(titles[3]));// 同地区群
					groups.addAll(GroupAdapterBean.fromJSONArray(getMainActivity(),
							getCurrentUser(), getMessageCentre(), aryArea));
				}
				if (JSONUtils.isNotEmpty(aryMeeting)) {
					groups.add(new GroupAdapterBean(titles[4]));// 同会展的群
					groups.addAll(GroupAdapterBean.fromJSONArray(getMainActivity(),
							getCurrentUser(), getMessageCentre(), aryMeeting));
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The list jumps back to the top only when the number of items changed, so
						// a reload with the same count keeps the scroll position.
						int previousCount = groupAdapter.getCount();

						groupAdapter.clearItems();
						groupAdapter.addItems(groups);
						groupAdapter.notifyDataSetChanged();
						groups.clear();

						// Later loads run without the dialog.
						showLoadDialog = false;
						getActivityHelper().dismissLoadingDialog();
						if (groupAdapter.getCount() != previousCount)
							getListView().setSelection(0);
					}
				});
			}

			@Override
			public void onComplete() {
				// Clears the guard so the next refresh can load again.
				loading = false;
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				onResult((JSONObject) o, responseInfo);
			}
		});
	}
	
    /**
     * A null event is ignored; any other event only updates counts, without reloading.
     */
    public void onEventMainThread(MessageCountEvent event) {
        if (event != null) {
            refreshMessageCounts();
        }
    }

	/**
	 * Reads the pending application count for the header and each row's unread number from the
	 * message centre, then redraws the visible rows; the adapter's data set is not reloaded.
	 */
	private final void refreshMessageCounts() {
		if (messageCountView != null) {
			messageCountView.setText(String.valueOf(getMessageCentre().getGroupApplyCount()));
			messageCountView.setVisibility(getMessageCentre().getGroupApplyCount() > 0 ? View.VISIBLE : View.GONE);
		}

		for (int i = 0; i < groupAdapter.getCount(); i++) {
			GroupAdapterBean model = groupAdapter.getBean(i);
			model.mMessageNumber = getMessageCentre().getGroupMessageNumber(model.mGroupId);
		}
		getListView().invalidateViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each navigation bar view is checked for null before use.
		if (getNavigationBarHelper().titleView != null) {
			getNavigationBarHelper().titleView.setText(R.string.v2_text_groups);
		}
		if (getNavigationBarHelper().leftButton != null) {
			getNavigationBarHelper().refresh();
		}
	    if (getNavigationBarHelper().rightLayout != null) {
            getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
            getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightTextButton.setText(R.string.v2_text_create_a_groups);
            getNavigationBarHelper().rightTextButton.setOnClickListener(createGroupListener);
            NavigationBarHelper.styleRightButton(getNavigationBarHelper().rightTextButton);
        }
	    
		// Counts may have changed while another screen was shown.
		refreshMessageCounts();
	}

	/**
	 * Schedules a refresh and sets up the right-hand create button the same way onResume does.
	 */
	public final void postNavControlsInvalidate() {
		postRefresh();
		if (getNavigationBarHelper().rightLayout != null) {
            getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
            getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightTextButton.setText(R.string.v2_text_create_a_groups);
            getNavigationBarHelper().rightTextButton.setOnClickListener(createGroupListener);
            NavigationBarHelper.styleRightButton(getNavigationBarHelper().rightTextButton);
        }
	}

}
