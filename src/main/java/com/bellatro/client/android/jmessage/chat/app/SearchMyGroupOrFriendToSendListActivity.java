/*
 * A variant of the group-and-contact chooser that filters by the text typed into its head input.
 * Groups come from the list passed in by the chooser screen; contacts are queried from the local
 * database on every text change. Loading, pull-to-refresh and load-more are all turned off, so the
 * list shows only filter results, while the row tap, the send dialog and the event handlers come
 * from the base class.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.db.ChatContactDao;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupChangedEvent;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索我的群组和联系人列表（转发消息使用）
 */
public class SearchMyGroupOrFriendToSendListActivity extends ChooseMyGroupOrFriendToSendListActivity implements AbsListView.OnScrollListener {

	@ViewInject(R.id.input)
	private AutoCompleteTextView searchInput;
	
	@ViewInject(R.id.clear)
	private ImageView clearButton;
	
	@ViewInject(R.id.button_search)
	private Button searchButton;
	/**
	 * The trimmed current input; it is updated on every text change.
	 */
	private String keyword;
	/**
	 * The chooser's full group list, taken from the Intent extra in onCreate and set to null in
	 * onDestroy.
	 */
	private ArrayList<ImGroupBean> allGroups = new ArrayList<ImGroupBean>();
	
	private void setupSearchInput() {
		searchInput.setHint(R.string.hint_search_myfriend_or_mygroup);
		searchButton.setVisibility(View.GONE);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Hides the keyboard on the search key and returns false, so the action is not marked as
		// consumed.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // 隐藏软键盘
		    	if(getActivityHelper().getInputMethodManager().isActive()) {
		    		getActivityHelper().getInputMethodManager()
	                    .hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		    	}
				return false;
			}
		});
		
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Every edit re-runs the filter at once; there is no separate search button.
            	keyword = s.toString().trim();
            	applyKeywordFilter();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	
	/**
	 * Rebuilds the list from nothing each time; an empty keyword leaves it empty. A group matches
	 * when its search text contains the keyword (case-sensitive), so "ab" matches "xabc". Contacts
	 * are matched by the database query, with no row limit.
	 */
	private void applyKeywordFilter() {
		adapter.clearItems();
		if(StringUtils.isNotEmpty(keyword)) {
			ArrayList<ImGroupBean> tmpMyGroups = new ArrayList<ImGroupBean>();
			for (ImGroupBean aEntry : allGroups) {
				if(aEntry.getSearchText().contains(keyword)) {
					tmpMyGroups.add(aEntry);
				}
			}
			if(!tmpMyGroups.isEmpty()) {
		        adapter.addItem(new UserAdapterBean("加入的群聊", 1));
		        adapter.addItems(tmpMyGroups);
			}
			
	        List<UserAdapterBean> tmpMyContacts = ChatContactDao.queryContacts(getCurrentUser().getUid(), 0, Integer.MAX_VALUE, keyword);
			if(!tmpMyContacts.isEmpty()) {
		        adapter.addItem(new UserAdapterBean("我的人脉", 1));
		        adapter.addItems(tmpMyContacts);
			}
		}
	    adapter.notifyDataSetChanged();
	    // Each rebuild is reported as a finished refresh.
	    notifyLaunchDataCompleted(true, true);
	}
	
	@Override
    public int getHeadLayoutId() {
        return R.layout.listview_contain_item_search_input_layout_head_view;
    }
	
    @Override
    protected void initSearchView() {

    }
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 1;
    }
    
    /**
     * This override and the next two turn off the refresh header, the automatic first load and
     * load-more, which the empty loadData below depends on.
     */
    @Override
    protected boolean isNeedRefreshHeaderView() {
    	return false;
    }
    
    @Override
    protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
    	return false;
    }
    
    @Override
    protected boolean isNeedLoadMore() {
    	return false;
    }

	/**
	 * Empty: the list is filled only by applyKeywordFilter.
	 */
	@Override
	public void loadData(boolean refreshing) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate installs this class's head layout and the adapter before the input is
		// wired below.
		super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_send_to_chat_friend_or_group);
		
        DialogClickListeners.bindClearButton(searchInput, clearButton);
        setupSearchInput();
        // Replaces the base class's scroll listener; this one also hides the keyboard.
        setOnScrollListener(this);
        // 获取搜索的群聊列表
        this.allGroups.addAll((ArrayList<ImGroupBean>) getIntent()
                .getSerializableExtra("extra_arrayListMyAllGroupsData"));
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(allGroups != null && !allGroups.isEmpty()) {
        	allGroups.clear();
        	allGroups = null;
        }
    };

    /**
     * Both event overrides only call the base handlers, so this screen also closes on action 7 and
     * redraws its rows on group changes.
     */
    @Override
    public void onEventMainThread(ActionEvent event) {
    	super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(GroupChangedEvent event) {
    	super.onEventMainThread(event);
    }
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Scrolling the results hides the soft keyboard.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 隐藏软键盘
    	getActivityHelper().hideSoftInput(null);
	}

}
