package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.GroupGridAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的群组列表选项卡
 */
public class GroupsListActivity2 extends AbstractBaseActivity {

	/** 我的群组布局容器 */
	private View groupMyLayout;
	/** 官方群组布局容器 */
	private View officialLayout;
	/** 行业群组布局容器 */
	private View industryLayout;
	/** 地域群组布局容器 */
	private View regionalLayout;
	/** 聚会群组布局容器 */
	private View partyLayout;
	/** 我的群组列表 */
	private GridView groupMyGrid;
	/** 官方群组列表 */
	private GridView officialGrid;
	/** 行业群组列表 */
	private GridView industryGrid;
	/** 地域群组列表 */
	private GridView regionalGrid;
	/** 聚会群组列表 */
	private GridView partyGrid;

	/** 我的群组列表适配器 */
	private GroupGridAdapter groupMyAdapter;
	/** 官方群组列表适配器 */
	private GroupGridAdapter officialAdapter;
	/** 行业群组列表适配器 */
	private GroupGridAdapter industryAdapter;
	/** 地域群组列表适配器 */
	private GroupGridAdapter regionalAdapter;
	/** 聚会群组列表适配器 */
	private GroupGridAdapter partyAdapter;

	/** 创建群组导航控件:‘新组’ */
	private final View.OnClickListener createGroupClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
	        // member == 0 means the user is not a member, so an upgrade prompt is shown instead of
	        // the create screen. The click is still counted below in both branches.
	        if(getCurrentUser().member == 0){// 不是会员不能创建群组
                AlertDialog alertDialog = new AlertDialog.Builder(getMainActivity())
                                                         .setMessage(R.string.tips_no_member_can_not_create_group)
                                                         .setPositiveButton(R.string.text_open_vip_member_now_2, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                getActivityHelper().openVipMember();
                                                            }
                                                        }).setNegativeButton(R.string.text_cancel_to_create_group, DialogClickListeners.cancelListener)
                                                          .show();
                // Neither back nor an outside touch closes the prompt; the user has to pick one of
                // its two buttons.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                
            }else {// 已经是会员，可以创建群组
                // 数据采集 - 会员点击建立群组数
                AnalyticsTracker.trackEvent(getMainActivity(), "MemberClickCreatGroup", "会员点击建立群组数");
                
                createGroup();
            }
            
            // 我的群组标题栏新建群组按钮热点点击3次后消失
            userConstant.mGroupListNavRightHotIconClickNum++;
            // The count grows on every click, member or not, and is saved for the current uid.
            // Once it reaches 3, the hot icon stays hidden. The icon is looked up in the parent's
            // layout and may be absent, hence the null check.
            if (groupListHotIcon != null) {
                groupListHotIcon.setVisibility(userConstant.mGroupListNavRightHotIconClickNum >= 3 ? View.GONE : View.VISIBLE);
            }
            userConstant.saveInstance(getMainActivity(), getCurrentUser().uid);
            NBSEventTraceEngine.onClickEventExit();
        }
        
        // Launched for a result with request code 222; any result handler has to match that code.
        void createGroup() {
            Intent createGroupInfoIntent = new Intent(getMainActivity(), CreateGroupInfoActivity.class);
            startActivityForResult(createGroupInfoIntent, 222);
        }
	};
	
	/** 初始化View. */
	private final void initViews() {
		// 显示圆角类型的群组分类布局容器,分别是我的群组，官方群组，行业群组，地域群组，聚会群组
		groupMyLayout = findViewById(R.id.ln_group_my);
		officialLayout = findViewById(R.id.ln_official);
		industryLayout = findViewById(R.id.ln_industry);
		regionalLayout = findViewById(R.id.ln_regional);
		partyLayout = findViewById(R.id.ln_party);

		// 群组列表Grid
		groupMyGrid = (GridView) findViewById(R.id.grid_group_my);
		officialGrid = (GridView) findViewById(R.id.grid_official);
		industryGrid = (GridView) findViewById(R.id.grid_industry);
		regionalGrid = (GridView) findViewById(R.id.grid_regional);
		partyGrid = (GridView) findViewById(R.id.grid_party);

		// Each grid gets its own adapter, and all five grids share the helper's group item click
		// listener.
		groupMyAdapter = new GroupGridAdapter(this, groupMyGrid);
		officialAdapter = new GroupGridAdapter(this, officialGrid);
		industryAdapter = new GroupGridAdapter(this, industryGrid);
		regionalAdapter = new GroupGridAdapter(this, regionalGrid);
		partyAdapter = new GroupGridAdapter(this, partyGrid);
		groupMyGrid.setAdapter(groupMyAdapter);
		officialGrid.setAdapter(officialAdapter);
		industryGrid.setAdapter(industryAdapter);
		regionalGrid.setAdapter(regionalAdapter);
		partyGrid.setAdapter(partyAdapter);

		// 设置元素点击监听器
		groupMyGrid.setOnItemClickListener(getActivityHelper().groupItemClickListener);
		officialGrid.setOnItemClickListener(getActivityHelper().groupItemClickListener);
		industryGrid.setOnItemClickListener(getActivityHelper().groupItemClickListener);
		regionalGrid.setOnItemClickListener(getActivityHelper().groupItemClickListener);
		partyGrid.setOnItemClickListener(getActivityHelper().groupItemClickListener);

		// All sections start hidden; loadGroups shows only those that come back non-empty.
		groupMyLayout.setVisibility(View.GONE);
		officialLayout.setVisibility(View.GONE);
		industryLayout.setVisibility(View.GONE);
		regionalLayout.setVisibility(View.GONE);
		partyLayout.setVisibility(View.GONE);
	}

	/** 刷新未读消息数. */
	private final void refreshUnreadCounts() {
		// Only the joined-groups grid carries unread counts. Rows are updated in place and redrawn
		// with invalidateViews, since the item count does not change. An empty adapter makes this
		// a no-op, e.g. on resume before the first load.
		GroupAdapterBean groupAdapterBean = null;
		for (int i = 0; i < groupMyAdapter.getCount(); i++) {
			groupAdapterBean = groupMyAdapter.getGroupItem(i);
			// 重置群组消息未读计数
			groupAdapterBean.mMessageNumber = getMessageCentre().getGroupUnreadCount(groupAdapterBean.mGroupId);
		}
		groupMyGrid.invalidateViews();
	}
	
	/** 刷新群组 */
	public void refreshGroups() {
		// 如果当前正在加载数据(isLoading=true)，则不刷新
		if (!isLoading) {
			loadGroups(true);
		} 
	}

    private boolean isFirstLoad;
    private boolean isLoading;
	/**加载群组列表 */
	public void loadGroups(boolean isQuiet) {
	    
	    if(!isLoading) {
	        
	        // Only the first load sets isLoading and shows the loading dialog. onComplete clears
	        // the flag, and the success path hides the dialog and ends first-load mode.
	        if(isFirstLoad) {
	            isLoading = true;
	            getActivityHelper().showLoadingDialog();
	        }
	        
	    getAppService().getGroupList(new JsonCallback() {
			
			// These lists belong to this callback and are cleared before each parse, so a repeated
			// onFinish does not duplicate rows.
			private final ArrayList<GroupAdapterBean> joinedGroups = new ArrayList<GroupAdapterBean>();
			private final ArrayList<GroupAdapterBean> officialGroups = new ArrayList<GroupAdapterBean>();
			private final ArrayList<GroupAdapterBean> industryGroups = new ArrayList<GroupAdapterBean>();
			private final ArrayList<GroupAdapterBean> areaGroups = new ArrayList<GroupAdapterBean>();
			private final ArrayList<GroupAdapterBean> meetingGroups = new ArrayList<GroupAdapterBean>();

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				parseResponse((JSONObject) o, responseInfo);
			}

			public void parseResponse(JSONObject rawJsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			    // A missing Result or section key falls back to an empty value, which gives an
			    // empty list and a hidden section.
			    JSONObject result = JSONUtils.getJSONObject(rawJsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
			    JSONArray joinedArray = JSONUtils.getJSONArray(result, "joined", JSONUtils.EMPTY_JSONARRAY);
			    JSONArray officialArray = JSONUtils.getJSONArray(result, "official", JSONUtils.EMPTY_JSONARRAY);
			    JSONArray industrialArray = JSONUtils.getJSONArray(result, "industry", JSONUtils.EMPTY_JSONARRAY);
			    JSONArray areaArray = JSONUtils.getJSONArray(result, "area", JSONUtils.EMPTY_JSONARRAY);
			    JSONArray meetingArray = JSONUtils.getJSONArray(result, "meeting", JSONUtils.EMPTY_JSONARRAY);
			    
			    joinedGroups.clear();
			    officialGroups.clear();
			    industryGroups.clear();
			    areaGroups.clear();
			    meetingGroups.clear();
			    
			    if (JSONUtils.isNotEmpty(joinedArray)) {// 我的群组
			        joinedGroups.addAll(GroupAdapterBean.parseList(getMainActivity(), getCurrentUser(), 
			                getMessageCentre(), joinedArray));			        
                }// end if 
			    
			    if (JSONUtils.isNotEmpty(officialArray)) {// 官方群组
			        officialGroups.addAll(GroupAdapterBean.parseList(getMainActivity(), getCurrentUser(), 
			                getMessageCentre(), officialArray));
                }// end if
			    
			    if (JSONUtils.isNotEmpty(industrialArray)) {// 行业群组
			        industryGroups.addAll(GroupAdapterBean.parseList(getMainActivity(), getCurrentUser(), 
			                getMessageCentre(), industrialArray));
                }// end if
                
			    if (JSONUtils.isNotEmpty(areaArray)) {// 地域群组
			        areaGroups.addAll(GroupAdapterBean.parseList(getMainActivity(), getCurrentUser(), 
			                getMessageCentre(), areaArray));
                }// end if
			    
			    if (JSONUtils.isNotEmpty(meetingArray)) {// 聚会群组
			        meetingGroups.addAll(GroupAdapterBean.parseList(getMainActivity(), getCurrentUser(), 
			                getMessageCentre(), meetingArray));
                }// end if
			    

                // Adapter and view changes are posted to mHandler instead of running inside the
                // service callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 只有当列表条数有变时才notifyDataSetChanged，否则只Invalidate
                        final boolean isGroupMyChanged = groupMyAdapter.getCount() != joinedGroups.size();
                        final boolean isOfficialChanged = officialAdapter.getCount() != officialGroups.size();
                        final boolean isIndustryChanged = industryAdapter.getCount() != industryGroups.size();
                        final boolean isRegionalChanged = regionalAdapter.getCount() != areaGroups.size();
                        final boolean isPartyChanged = partyAdapter.getCount() != meetingGroups.size();
                        
                        groupMyAdapter.clearItems();
                        officialAdapter.clearItems();
                        industryAdapter.clearItems();
                        regionalAdapter.clearItems();
                        partyAdapter.clearItems();

                        // 先设置所有适配器数据，然后再进行显示状态设置
                        if (!joinedGroups.isEmpty()) {
                            groupMyAdapter.addItems(joinedGroups);
                        }
                        if (!officialGroups.isEmpty()) {
                            officialAdapter.addItems(officialGroups);
                        }
                        if (!industryGroups.isEmpty()) {
                            industryAdapter.addItems(industryGroups);
                        }
                        if (!areaGroups.isEmpty()) {
                            regionalAdapter.addItems(areaGroups);
                        }
                        if (!meetingGroups.isEmpty()) {
                            partyAdapter.addItems(meetingGroups);
                        }
                        
                        if(isGroupMyChanged)
                            groupMyAdapter.notifyDataSetChanged();
                        else
                            groupMyGrid.invalidateViews();
                        if(isOfficialChanged)
                            officialAdapter.notifyDataSetChanged();
                        else
                            officialGrid.invalidateViews();
                        if(isIndustryChanged)
                            industryAdapter.notifyDataSetChanged();
                        else
                            industryGrid.invalidateViews();
                        if(isRegionalChanged)
                            regionalAdapter.notifyDataSetChanged();
                        else
                            regionalGrid.invalidateViews();
                        if(isPartyChanged)
                            partyAdapter.notifyDataSetChanged();
                        else
                            partyGrid.invalidateViews();

                        // Visibility is decided only after every adapter is filled; an empty
                        // section stays GONE.
                        groupMyLayout.setVisibility(groupMyAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                        officialLayout.setVisibility(officialAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                        industryLayout.setVisibility(industryGroups.isEmpty() ? View.GONE : View.VISIBLE);
                        regionalLayout.setVisibility(regionalAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                        partyLayout.setVisibility(partyAdapter.isEmpty() ? View.GONE : View.VISIBLE);

                        // Reached only on success, so after a failed first load the next load is
                        // still treated as the first.
                        isFirstLoad = false;
                        getActivityHelper().hideLoadingDialog();
                    }
                });
                
			}

			@Override
			public void onError(Exception e) {
			    getActivityHelper().handleException(e);
			}

			@Override
			public void onComplete() {
			    // Clears the flag set by the first load so that refreshGroups can run again.
			    isLoading = false;
			}
			
		});
	    }
	}

	/**延期加载群组列表 */
	public final void loadGroupsDelayed() {
        // Goes through refreshGroups, so it is skipped while the first load is still in flight.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshGroups();
            }
        }, 250L);
	}
	
	@Override
	public Activity getMainActivity() {
	    // Walks up at most two parent levels: the grandparent if present, else the parent, else
	    // this activity. The result is used as the context for dialogs, intents, analytics and
	    // preferences.
	    Activity activity = getParent();
	    if (activity != null) {
	        activity = activity.getParent() != null ? activity.getParent() : activity;
	    } else {
	        activity = this;
	    }
	    return activity;
	}

    private View groupListHotIcon;
    private UserSharedPrefferencesConstant userConstant;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		// The layout is set before super.onCreate so it is already in place while the base class
		// initialises.
		super.setContentView(R.layout.groups_view);
				
		super.onCreate(savedInstanceState);
		
		isFirstLoad = true;
		isLoading = false;

		// 我的群组标题栏新建群组按钮热点，点击3次后消失
		groupListHotIcon = getParent().findViewById(R.id.ic_hot);
		// The hot icon above comes from the parent's layout, so this activity must run inside a
		// parent. The click count is loaded for the current user's uid.
		userConstant = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);
		
		// Views and adapters must exist before postNavControlsInvalidate schedules the first load.
		initViews();
				
		postNavControlsInvalidate();
	}

	public void onEventMainThread(MessageCountEvent event) {
	    // Null events are ignored; any other event recomputes the counts of all joined groups.
	    if (null != event) {
	        // 刷新消息未读计数
	        refreshUnreadCounts();
	    }
	}
	
	@Override
	protected void onPause() {
	
		super.onPause();
	}

	@Override
	protected void onResume() {
	
		// Counts can change while paused, so they are refreshed on return.
		super.onResume();
		
		// 刷新消息未读计数
		refreshUnreadCounts();		
	}
	

	/** 更新头部控件. */
	public final void postNavControlsInvalidate() {
		// 设置显示标题
		getNavigationBarHelper().titleView.setText(R.string.v2_text_groups);
		
		getNavigationBarHelper().setupBackButton();
		
		// 显示右边控件
		getNavigationBarHelper().rightControls.setVisibility(View.VISIBLE);
		
		// 设置右边按钮为‘新建’
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		// A text button replaces the image button on the right. The method then sets the hot icon,
		// which must not be null here, and schedules the group load.
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.v2_text_create_a_groups);
		// 设置点击事件
		getNavigationBarHelper().rightTextButton.setOnClickListener(createGroupClickListener);
		
        // 新建群组按钮点击过3次后不再显示热点
        groupListHotIcon.setVisibility(userConstant.mGroupListNavRightHotIconClickNum >= 3 ? View.GONE : View.VISIBLE);
				
		// 加载群组
		loadGroupsDelayed();
	}

}
