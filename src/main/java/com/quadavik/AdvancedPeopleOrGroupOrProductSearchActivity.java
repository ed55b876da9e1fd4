/*
 * Runs one search screen for four kinds of search: all, group, people and product. searchType
 * comes from the launch intent (default 2). In all mode (-1), selectedTab, picked from a popup,
 * also decides where a search goes. Typed text, the keyboard search action, hot-tag clicks and
 * history-row clicks each open a result activity and save the keyword to KeywordRStore under a
 * history type derived from searchType and selectedTab. Loading and clearing history use the same
 * derivation, so the three must stay in step. onCreate wires views and listeners, onResume loads
 * hot tags and recent keywords, and people search also gets cached server suggestions driven by
 * delayed Handler tasks.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavik.app.timeline.TimelineListV213Activity;
import com.quadavik.event.ActionEvent;
import com.quadavik.db.KeywordRStore;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.adapter.KeywordHistoryAdapter;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.widget.AutoChangeLineViewGroup;
import com.bellatro.client.android.widget.PopupFix70Window;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索或高级搜索共同使用的Activity
 * {@link #searchType} 搜索类型
 * {@link #industryCode} 商品分类搜索需要的行业分类
 */
public class AdvancedPeopleOrGroupOrProductSearchActivity extends AbstractBaseActivity {

	/**
	 * 搜索类型：-1 全部，1 群组，2 人脉，3 商品
	 */
	public int searchType;
	/**
	 * 搜索商品时的行业分类代码
	 */
	public String industryCode;
	
	/**
	 * 全部 或 联系人 或 产品
	 */
	public int selectedTab = 0;
	
	/**
	 * Shared text source for the search listener and the suggestion task; it is rewritten with the
	 * chosen keyword after every search, which also fires its text watchers.
	 */
	private AutoCompleteTextView searchInput;
	private ImageView clearButton;
	private Button searchButton;
	
	private LinearLayout headerView;
	private ViewGroup tagsLayout;
	private View textHeadTips;
	private View tagsLayoutParent;
	private LinearLayout historyFootView;
	private View footCutLine;
	private ListView peopleStoreListView;
	/**
	 * Created last in onCreate; every listener that touches it relies on onCreate having run
	 * first.
	 */
	private KeywordHistoryAdapter historyAdapter;
	
	private InputMethodManager inputMethodManager;
	@ViewInject(R.id.icon_search) private View iconSearch;
	@ViewInject(R.id.all_action) private TextView allActionText;
	/**
	 * Only created when searchType is 2; it stays null for the other search types.
	 */
	private ArrayAdapter<String> suggestionAdapter;
	/**
	 * Built lazily on the first tap of the all-mode selector and reused for later taps.
	 */
	private PopupWindow filterPopup;
	
	/****
	 * 热搜标签
	 */
	private final ArrayList<SearchTag> hotTags = new ArrayList<SearchTag>();
	
	/**
	 * 点击搜索
	 */
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		// This copy logs three analytics events; the copy in historyItemClickListener logs only
		// the first two.
		void openGroupSearch(String keyword){
			Intent intent = new Intent(getMainActivity(), GroupsSearchListActivity.class);
			intent.putExtra("extra_keyword", keyword);
			startActivity(intent);
			
			//统计“群组”页面搜索的点击数
			AnalyticsTracker.onEvent(getMainActivity(), "serachInGroup", "群组页面搜索点击数");
			AnalyticsTracker.onEvent(getMainActivity(), "SearchGroupClick1255", "群组搜索次数");
			AnalyticsTracker.onEvent(getMainActivity(), "SC_GroupSearch_Times_v1635", "搜人脉_群组搜索_搜索次数");
		}
		
		// keywordId is -1 for typed text; any other value is a hot-tag id forwarded as
		// extra_keywordTagId, so the result list knows the search came from a tag.
		void openPeopleSearch(String keyword, int keywordId){
			Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, AdvancedPeopleSearchUserListActivity.class);
			intent.putExtra("extra_keyword", keyword);
			if (keywordId != -1) {
				intent.putExtra("extra_keywordTagId", keywordId);
			}
			startActivity(intent);
			// In all mode this screen closes once results open, and the slide animation is applied
			// to that closing.
			if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == -1) {
				// 首页顶部搜索时，打开结果列表并关闭当前的Activity
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//右到左
			}
			
			//统计“搜人脉”页面搜索的总点击数
			if (keywordId == -1) {
				// Searches without a tag log the action without a label; tag searches use the
				// keyword as the label instead.
				AnalyticsTracker.onEvent(getMainActivity(), "ContactsSearchAction");
				AnalyticsTracker.onEvent(getMainActivity(), "SearchContacts", "人脉搜索点击数");
			}else {
				AnalyticsTracker.onEvent(getMainActivity(), "ContactsSearchAction", keyword);
			}
			AnalyticsTracker.onEvent(getMainActivity(), "SearchPeopleClick1255", "搜人脉次数");
			AnalyticsTracker.onEvent(getMainActivity(), "SC_Search_Times_v1635", "搜人脉_人脉搜索_搜索次数");
		}
		
		// industryCode is forwarded as-is, including when the intent carried none; isHotKeyword
		// only adds the extra tag-click log.
		void openProductSearch(String keyword, boolean isHotKeyword){
			Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, SearchProductListActivity.class);
			intent.putExtra("extra_searchKeyWord", keyword);
			intent.putExtra("extra_product_line_industry_code", industryCode);
			startActivity(intent);
			
			if (isHotKeyword) {
				getAppService().logEvent("click_home_profilecard", "热搜点击", 0, 0L, 0, keyword, null);
			}
		}
		
		// All-mode search with tab 0 opens the combined result list, which takes its keyword under
		// a different extra name than the other screens.
		void openAllSearch(String keyword) {
			Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, AdvancedPeopleOrGroupOrProductSearchAllListActivity.class);
			intent.putExtra("extra_stringKeyword", keyword);
			startActivity(intent);
		}
		
		@Override
		public void onClick(View v) {
			// v is null when the keyboard search action calls this, and views without tags, such
			// as the search button, also yield the default -1, so only hot-tag views produce a
			// real id.
			int keywordId = v != null ? NumberUtils.getInt(v.getTag(R.id.tag_id),-1) : -1;
			String tagText = v != null ? StringUtils.getString(v.getTag(R.id.tag_text),null) : null;
			
			// The typed text is the default keyword; a view carrying both an id and non-empty text
			// replaces it. Example: a tag built from a "keywords" entry has id 0, which is not -1,
			// so text "b" becomes the keyword, isHotKeyword is true and people search gets
			// extra_keywordTagId 0.
			String keyword = searchInput.getEditableText().toString().trim();
			boolean isHotKeyword = false;
			if (keywordId != -1 && StringUtils.isNotEmpty(tagText)) {
				keyword = tagText;
				isHotKeyword = true;
			}
			
			// Input made of only spaces trims to empty and falls through to the cancel-or-toast
			// branch.
			if (StringUtils.isNotEmpty(keyword)) {
				if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == -1) {
					// 首页顶部全部搜索
					if (selectedTab == 1) {
						openPeopleSearch(keyword, keywordId);
						getAppService().logEvent("home_search_tab_renmai", "首页顶部人脉Tab搜索", 0, 0L, 0, keyword, null);
					}else if (selectedTab == 2) {
						openProductSearch(keyword, isHotKeyword);
						getAppService().logEvent("home_search_tab_product", "首页顶部商品Tab搜索", 0, 0L, 0, keyword, null);
					}else {
						openAllSearch(keyword);
						getAppService().logEvent("home_search_tab_all", "首页顶部全部Tab搜索", 0, 0L, 0, keyword, null);
					}
				}else if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == 1 ) {
					// 群
					openGroupSearch(keyword);
				}else if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == 2) {
					// 人脉
					openPeopleSearch(keyword, keywordId);
				}else if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == 3) {
					// 商品
					openProductSearch(keyword, isHotKeyword);
				}
				
				// Writing the keyword back shows a tag's text in the box; moving the cursor to the
				// end keeps typing natural. This also flips the button label to search.
				searchInput.setText(keyword);
				searchInput.setSelection(searchInput.length());
				
				// History type mapping: all mode with tab 1 saves as 2 (people), tab 2 as 3
				// (product), and tab 0 keeps -1; non-all modes save under searchType itself.
				int type = AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType;
				if (type == -1) {
					if (selectedTab == 1) {
						type = 2;
					}else if (selectedTab == 2) {
						type = 3;
					}
				}

				// 有效的搜索词需要保存到历史记录
				KeywordRStore.saveKeyword(getCurrentUser().uid, type, keyword);
			} else {
				// “取消”
				if (v == searchButton && getString(R.string.text_cancel).equals(searchButton.getText())) {
					// The watcher in setupInputHint labels the button cancel whenever the input is
					// empty, so an empty tap on the button closes the screen, while an empty
					// keyboard action (v null) shows the hint toast.
					finish();
				}else {
					// “搜索”
					getActivityHelper().showToast(R.string.hint_search_keyword);
				}
			}
		}
	};
	
	/**
	 * 人脉搜索建议 缓存
	 */
	private HashMap<String, ArrayList<String>> suggestionCache = new HashMap<String,ArrayList<String>>();
	
	/**
	 * 点击结果
	 */
	AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
		
		// Same routing as the search listener, but history rows never carry a tag id, and product
		// search here logs nothing extra.
		void openGroupSearch(String keyword){
			Intent intent = new Intent(getMainActivity(), GroupsSearchListActivity.class);
			intent.putExtra("extra_keyword", keyword);
			startActivity(intent);
			
			//统计“群组”页面搜索的点击数
			AnalyticsTracker.onEvent(getMainActivity(), "serachInGroup", "群组页面搜索点击数");
			AnalyticsTracker.onEvent(getMainActivity(), "SearchGroupClick1255", "群组搜索次数");
		}
		
		void openPeopleSearch(String keyword, int keywordId){
			Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, AdvancedPeopleSearchUserListActivity.class);
			intent.putExtra("extra_keyword", keyword);
			if (keywordId != -1) {
				intent.putExtra("extra_keywordTagId", keywordId);
			}
			startActivity(intent);
			if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == -1) {
				// 首页顶部搜索时，打开结果列表并关闭当前的Activity
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//右到左
			}
			//统计“搜人脉”页面搜索的总点击数
			if (keywordId == -1) {
				AnalyticsTracker.onEvent(getMainActivity(), "ContactsSearchAction");
				AnalyticsTracker.onEvent(getMainActivity(), "SearchContacts", "人脉搜索点击数");
			}else {
				AnalyticsTracker.onEvent(getMainActivity(), "ContactsSearchAction", keyword);
			}
			AnalyticsTracker.onEvent(getMainActivity(), "SearchPeopleClick1255", "搜人脉次数");
		}
		
		void openProductSearch(String keyword){
			Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, SearchProductListActivity.class);
			intent.putExtra("extra_searchKeyWord", keyword);
			intent.putExtra("extra_product_line_industry_code", industryCode);
			startActivity(intent);
			
		}
		
		void openAllSearch(String keyword) {
			Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, AdvancedPeopleOrGroupOrProductSearchAllListActivity.class);
			intent.putExtra("extra_stringKeyword", keyword);
			startActivity(intent);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header and footer rows do not hold a KeywordRStoreAdapterBean, so keyword stays null
			// and the click is ignored.
			Object obj = parent.getItemAtPosition(position);
			String keyword = null;
			if (obj != null && obj instanceof KeywordRStoreAdapterBean) {
				keyword =  ((KeywordRStoreAdapterBean) obj).mWord;
			}
			if (StringUtils.isNotEmpty(keyword)) {
				if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == -1) {
					// 首页顶部全部搜索
					if (selectedTab == 1) {
						// History keywords always start people search without a tag id, even if
						// they were first saved from a tag.
						openPeopleSearch(keyword, -1);
					}else if (selectedTab == 2) {
						openProductSearch(keyword);
					}else {
						openAllSearch(keyword);
					}
				}else if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == 1 ) {
					// 群
					openGroupSearch(keyword);
				}else if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == 2) {
					// 人脉
					openPeopleSearch(keyword, -1);
				}else if (AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType == 3) {
					// 商品
					openProductSearch(keyword);
				}
				
				// Same write-back as the search listener: the box shows the chosen history keyword
				// with the cursor at its end.
				searchInput.setText(keyword);
				searchInput.setSelection(searchInput.length());
				
				// Re-saving under the same mapped type as the listing keeps the tapped keyword in
				// the history bucket it came from.
				int type = AdvancedPeopleOrGroupOrProductSearchActivity.this.searchType;
				if (type == -1) {
					if (selectedTab == 1) {
						type = 2;
					}else if (selectedTab == 2) {
						type = 3;
					}
				}
				// 搜索词保存到历史记录
				KeywordRStore.saveKeyword(getCurrentUser().uid, type, keyword);
			}
		}
	};
	
	/**
	 * 手动隐藏键盘
	 */
	View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the keyboard on any touch of the list; returning false leaves the touch to the
			// list, so scrolling and item clicks still work.
			if(inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); //隐藏键盘
			}
			return false;
		}
	};
	
	/**
	 * 清除历史搜索记录
	 */
	View.OnClickListener clearHistoryClickListener = new View.OnClickListener() {
		
		// Clears the visible list first, then the stored keywords for the mapped type, then
		// recomputes the separator, footer and tips header from the now-empty adapter.
		void refreshHistory() {
			// 清空搜索列表
			historyAdapter.clearItems();
			historyAdapter.notifyDataSetChanged();
			// 清空数据库，类型与保存历史记录时一致
			int type = searchType;
			if (type == -1) {
				if (selectedTab == 1) {
					type = 2;
				}else if (selectedTab == 2) {
					type = 3;
				}
			}
			KeywordRStore.deleteKeywords(getCurrentUser().uid, type);
			// 显示
			updateHistoryEmptyState();
			// An empty history hides the footer, so the clear action cannot be reached again until
			// keywords exist; the tips header hides with it.
			historyFootView.setVisibility(historyAdapter.isEmpty()?View.GONE:View.VISIBLE);
			textHeadTips.setVisibility(!historyAdapter.isEmpty()?View.VISIBLE:View.GONE);
		}
		
		void confirmClearHistory(){
			// Only the positive button clears anything; cancel uses the shared dismiss listener.
			new MessageDialogBuilder(getMainActivity()).setMessage(R.string.confirm_delete_search_keyword_history).setNegativeButton(R.string.text_cancel,DialogClickListeners.dismissClickListener).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshHistory();
					dialog.dismiss();
				}
			}).show();
		}
		
		@Override
		public void onClick(View v) {
			// No dialog is shown when there is nothing to clear.
			if(!historyAdapter.isEmpty()){
				confirmClearHistory();
			}
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		// getPACN() is compared with the timeline activity's class name to choose the finish
		// animation code; any other value uses 1.
		if (TimelineListV213Activity.class.getName().equals(getPACN())) {
			// 从首页时间线打开时使用另一种关闭动画
			return 2;
		}
		return 1;
	}
	
	/**
	 * 配置输入框
	 */
	private void setupInputHint() {
		// Hint text follows searchType; an unknown type gets an empty hint.
		if (searchType == -1) {
			searchInput.setHint(R.string.text_search_people_or_product);
		} else if (searchType == 1) {
			searchInput.setHint(R.string.hint_input_group_name_or_group_no);
		} else if (searchType == 2) {
			searchInput.setHint(R.string.hint_input_a_name_or_company_name);
		} else if (searchType == 3) {
			searchInput.setHint(R.string.hint_input_a_key_search_product);
		} else {
			searchInput.setHint("");
		}
		
		// The keyboard's search key calls the click listener with a null view, so it can never
		// take the cancel path and never carries a tag.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 搜索按钮
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Returning true consumes the action so the keyboard does not handle it
					// further.
					searchClickListener.onClick(null);
					return true;

				}
				return false;
			}
		});
		// The button label tracks emptiness: empty text shows cancel, anything else shows search;
		// the click listener reads this label to decide whether to finish.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchButton.setText(StringUtils.isEmpty(s)
						? R.string.text_cancel :
						R.string.text_search);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}
	
	/**
	 * 配置自动完成
	 */
	@SuppressWarnings("deprecation")
	private void setupSuggestions() {
		// Only people search gets suggestions; other types leave the view without a suggestion
		// adapter.
		if (searchType == 2) {
			suggestionAdapter = new ArrayAdapter<String>(this,
					R.layout.simple_dropdown_item_1line,StringUtils.EMPTY_STRING_ARRAY);
			
			// Any exception while attaching the adapter or watcher is swallowed, leaving the
			// screen without suggestions.
			try {
				searchInput.setAdapter(suggestionAdapter);
				
				// Every text change schedules one run of suggestionTask after 750 ms. lastQuery
				// and idle make repeated runs for the same text skip the network request, and they
				// serve cached hints instead.
				searchInput.addTextChangedListener(new TextWatcher() {
					// 最近一次请求建议的关键词
					String lastQuery;
					// 当前没有进行中的建议请求
					boolean idle = true;
					// 已重设过一次文字以重新过滤的关键词
					String refilteredQuery;
					// First branch: new non-empty text while no request is pending starts a
					// lookup. Second branch: unchanged text with cached hints fills the dropdown.
					Runnable suggestionTask = new Runnable(){
						@Override
						public void run() {
							String editable = searchInput.getEditableText().toString().trim();
							
							if (StringUtils.isNotEmpty(editable)&&!editable.equals(lastQuery) && idle) {
								idle = false;
								lastQuery = editable;
								refilteredQuery = null;
								// A non-empty cached list means no request; idle is restored at
								// once and the adapter is left for the second branch on a later
								// run.
								if (suggestionCache.containsKey(lastQuery) && !suggestionCache.get(lastQuery).isEmpty()) {
									idle = true;
								}else {
									getAppService().getSearchHints(editable, new JsonCallback() {
										public void handleResult(JSONObject jo, ServiceCallback.ResponseInfo info) throws Exception {
											// Hints are read from Result.hintList; a missing or
											// empty array caches nothing, so the second branch
											// never fires for that text.
											JSONArray arr = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jo,"Result", JSONUtils.EMPTY_JSONOBJECT),"hintList", JSONUtils.EMPTY_JSONARRAY);
											if (JSONUtils.isNotEmpty(arr)) {
												ArrayList<String> list = new ArrayList<String>();
												for (int i = 0; i < arr.length(); i++) {
													list.add(arr.getString(i));
												}
												// lastQuery cannot change while idle is false, so it
												// still equals the text this request was made for.
												suggestionCache.put(lastQuery, list);
											}
										}
										
										@Override
										public void onFinish(Object obj,ServiceCallback.ResponseInfo info) throws Exception {
											JSONObject rtnData = (JSONObject) obj;
											handleResult(rtnData, info);
										}
										
										@Override
										public void onComplete() {
											// Clears the busy flag and reruns the task after 250
											// ms. Unchanged text then fills the dropdown from
											// cache; changed text starts a new lookup.
											idle = true;
											mHandler.postDelayed(suggestionTask, 250);
										}
									});
								}
							} else if (StringUtils.isNotEmpty(editable)
									&& editable.equals(lastQuery) && idle
									&& suggestionCache.containsKey(lastQuery)) {

								// The adapter's contents are replaced, not appended, so hints from
								// an earlier keyword never mix in.
								suggestionAdapter.clear();
								for (String hint : suggestionCache.get(lastQuery)) {
									suggestionAdapter.add(hint);
								}
								suggestionAdapter.notifyDataSetChanged();
								// Setting the same text again makes the view filter and the
								// watcher schedule another run. This covers the case where hints
								// were added but the adapter still reports none. It is done once
								// for each keyword: hints that the view's filter leaves out stay
								// out, and the text is not set again.
								if (suggestionAdapter.getCount() == 0 && !suggestionCache.get(lastQuery).isEmpty()
										&& !lastQuery.equals(refilteredQuery)) {
									refilteredQuery = lastQuery;
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											searchInput.setText(lastQuery);
											searchInput.setSelection(lastQuery.length());
										}
									});
								}
							}
						}
					};

					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						// Scheduled after each edit, so a burst of typing queues several runs;
						// only runs that find the checks satisfied do any work.
						mHandler.postDelayed(suggestionTask, 750);
					}
				});
			}catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * 历史记录列表为空的状况下，分割线显示
	 */
	private void updateHistoryEmptyState(){
		// The separator is shown only when history is empty, the opposite of the footer's
		// visibility.
		if (!historyAdapter.isEmpty()) {
			footCutLine.setVisibility(View.GONE);
		}else {
			footCutLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; iconSearch and allActionText are never assigned
		// in this class yet are used after that call.
		super.setContentView(R.layout.advanced_people_search);
		super.onCreate(savedInstanceState);
		// A missing extra defaults to people search (2).
		searchType = getIntent().getIntExtra("extra_type_search", 2);
		industryCode = getIntent().getStringExtra("extra_product_line_industry_code");
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		searchInput = (AutoCompleteTextView)findViewById(R.id.input);
		clearButton = (ImageView)findViewById(R.id.clear);
		searchButton = (Button)findViewById(R.id.button_search);
		// The search button shares the listener used by tags and the keyboard action.
		searchButton.setOnClickListener(searchClickListener);
		// 配置头部
		if (getNavigationBarHelper().titleView != null) {
			getNavigationBarHelper().titleView.setText(R.string.text_search);
			getNavigationBarHelper().setup();
			getNavigationBarHelper().actionButton.setVisibility(View.INVISIBLE);
		}
		// 绑定输入框的清空按钮
		DialogClickListeners.bindClearButton(searchInput, clearButton);
		
		// 配置自动完成
		setupSuggestions();
		
		// 配置输入框
		setupInputHint();
		
		// All mode shows the tab selector text in place of the search icon.
		iconSearch.setVisibility(searchType == -1? View.GONE : View.VISIBLE);
		allActionText.setVisibility(searchType == -1? View.VISIBLE : View.GONE);
		
		// 配置历史记录列表
		peopleStoreListView = (ListView)findViewById(R.id.peoplestore_listview);
		peopleStoreListView.setOnItemClickListener(historyItemClickListener);
		peopleStoreListView.setOnTouchListener(hideKeyboardTouchListener);
		
		// Inflated with no parent, so the list supplies its layout when it is added as a header.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.advanced_people_search_headerview, null);
		peopleStoreListView.addHeaderView(headerView);
		// The tips view is taken out of the activity layout and re-added as a second list header.
		// Its old layout params are replaced with the list's type.
		textHeadTips = findViewById(R.id.text_head_tips);
		((ViewGroup) textHeadTips.getParent()).removeView(textHeadTips);
		textHeadTips.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		peopleStoreListView.addHeaderView(textHeadTips);
		
		tagsLayoutParent = headerView.findViewById(R.id.tags_layout_parent);
		tagsLayout = (ViewGroup)headerView.findViewById(R.id.tags_layout);
		// Hidden until hot tags arrive; loadHotTags fades it in.
		tagsLayoutParent.setVisibility(View.GONE);
		// Group search hides the tag area, matching loadHotTags, which makes no request for type
		// 1.
		if (searchType == 1) {
			tagsLayout.setVisibility(View.GONE);
		}
		
		// The whole footer row acts as the clear-history button.
		historyFootView = (LinearLayout)getLayoutInflater().inflate(R.layout.item_clean_keyword_history_footview, null);
		footCutLine = (View) historyFootView.findViewById(R.id.cut_line);
		historyFootView.setOnClickListener(clearHistoryClickListener);
		peopleStoreListView.addFooterView(historyFootView);
		// Headers and footer are added before setAdapter, which older ListView versions require.
		historyAdapter = new KeywordHistoryAdapter(this, peopleStoreListView);
		peopleStoreListView.setAdapter(historyAdapter);
	
	}
	
	/**
	 * ActionEvent types 10 and 15 both close this screen; any other type and a null event are
	 * ignored.
	 */
	public void onEventMainThread(ActionEvent event) {
		if (event != null) {
			if (event.type == 10) {
				finish();
			}
			if (event.type == 15) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so keywords saved by searches made elsewhere show up
		// in the history list.
		super.onResume();
		// 加载热搜标签
		loadHotTags();
		// 历史记录
		reloadHistory();
		// 更新空状态
		updateHistoryEmptyState();
	}
	
	/**
	 * 热搜标签
	 */
	public static class SearchTag{
		/**
		 * Tag text shown on the chip and used as the search keyword.
		 */
		public String content;
		/**
		 * Server tag id, or 0 for tags built from a "keywords" entry.
		 */
		public int id;
		public SearchTag(int tagId, String text) {
			this.content = text;
			this.id = tagId;
		}
	}
	
	/****
	 * 加载 热搜标签
	 */
	private final void loadHotTags(){
		// Tags load once per mode: group search never loads, and a non-empty list skips the
		// request, so switching tabs must clear hotTags first.
		if (searchType != 1 && hotTags.isEmpty()) {
			JsonCallback jsonCallback = new JsonCallback() {
				public void handleResult(JSONObject jo, ServiceCallback.ResponseInfo info) throws Exception {
					// Tags come from Result.tagList; a missing array keeps the current list and
					// just rebuilds the views.
					JSONArray tagsArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jo, "Result",JSONUtils.EMPTY_JSONOBJECT), "tagList",JSONUtils.EMPTY_JSONARRAY);
					if (JSONUtils.isNotEmpty(tagsArray)) {
						hotTags.clear();
						for (int i = 0; i < tagsArray.length(); i++) {
							 JSONObject item = tagsArray.getJSONObject(i);
							// Example: {"content":" a ","id":7} becomes SearchTag(7,"a");
							// {"keywords":"b"} becomes SearchTag(0,"b"). Entries whose text trims
							// to empty are dropped.
							if (!item.isNull("content")) {
								String text = JSONUtils.getString(item, "content", "").trim();
								int keywordTagId = JSONUtils.getInt(item, "id", 0);
								if (StringUtils.isNotEmpty(text)) {
									hotTags.add(new SearchTag(keywordTagId,text));
								}
							}else if (!item.isNull("keywords")) {
								String text = JSONUtils.getString(item, "keywords", "").trim();
								if (StringUtils.isNotEmpty(text)) {
									hotTags.add(new SearchTag(0,text));
								}
							}
						}
					}
					
					// The callback posts itself as a Runnable, so the views are rebuilt by run()
					// through mHandler.
					mHandler.post(this);
				}

				@Override
				public void onFinish(Object object, ServiceCallback.ResponseInfo info) throws Exception {
					handleResult((JSONObject)object, info);
				}

				@Override
				public void run() {
					// Old chips are removed first so repeated loads do not stack.
					tagsLayout.removeAllViews();
					
					AutoChangeLineViewGroup tagsChangeLineLayout = new AutoChangeLineViewGroup(getMainActivity());
					tagsChangeLineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// 8 dp gaps between chips, converted to pixels with the screen density.
					tagsChangeLineLayout.horizontalSpacing = DisplayUtil.dip2px(8, getResources().getDisplayMetrics().density);
					tagsChangeLineLayout.verticalSpacing = DisplayUtil.dip2px(8, getResources().getDisplayMetrics().density);
					
					for(SearchTag item: hotTags){
						View tagsItemLayout = getLayoutInflater().inflate(R.layout.item_hot_people_search_tag_text, null);
						TextView tagTextView = (TextView)tagsItemLayout.findViewById(R.id.text);
						tagTextView.setText(item.content);
						// searchClickListener reads these two view tags to search by tag and pass
						// its id.
						tagTextView.setTag(R.id.tag_id, item.id);
						tagTextView.setTag(R.id.tag_text, item.content);
						tagTextView.setOnClickListener(searchClickListener);
						tagsChangeLineLayout.addView(tagsItemLayout);
					}
					tagsLayout.addView(tagsChangeLineLayout);
					
					// The area appears only when tags exist, and the fade plays only on the change
					// from hidden to visible.
					if (!hotTags.isEmpty()) {
						if (tagsLayoutParent.getVisibility() != View.VISIBLE) {
							tagsLayoutParent.setVisibility(View.VISIBLE);
							tagsLayoutParent.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), android.R.anim.fade_in));
						}
					}
				}
			};
			// All mode picks the tag source by tab; other search types map directly, and an
			// unknown type makes no request.
			if (searchType == -1) {
				if (selectedTab == 1) {
					getAppService().getHotPeopleSearchTags(jsonCallback);
				}else if (selectedTab == 2) {
					getAppService().getHotProductSearchTags(industryCode, jsonCallback);
				}else {
					getAppService().getHotSearchTags(10, jsonCallback);
				}
			}else if (searchType == 2) {
				getAppService().getHotPeopleSearchTags(jsonCallback);
			}else if (searchType == 3) {
				getAppService().getHotProductSearchTags(industryCode, jsonCallback);
			}
		}
	}
	
	final void reloadHistory(){
		// The list is cleared before reloading so a tab switch never shows keywords from another
		// type.
		historyAdapter.clearItems();
		
		int type = searchType;
		if (searchType == -1) {
			if (selectedTab == 1) {
				type = 2;
			}else if (selectedTab == 2) {
				type = 3;
			}
		}
		
		/**
		 * 加载最近 搜索的10条关键词
		 */
		historyAdapter.addItems(KeywordRStore.getRecentKeywords(getCurrentUser().uid, type, 10));
		// After the refresh, the footer and tips header show only when keywords exist.
		historyAdapter.notifyDataSetChanged();
		historyFootView.setVisibility(historyAdapter.isEmpty()?View.GONE:View.VISIBLE);
		textHeadTips.setVisibility(!historyAdapter.isEmpty()?View.VISIBLE:View.GONE);
	}	
	
	@OnClick(R.id.all_action)
	public void allActionSelectClick(View v){
		// The popup and its tab listeners are created once; later taps only show it again.
		if (filterPopup == null){
			View filterView = getLayoutInflater().inflate(R.layout.pop_view_in_index_all_search_filter, null, false);
			filterPopup = new PopupFix70Window(filterView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			filterPopup.setFocusable(true);
			filterPopup.setOutsideTouchable(true);
			// A non-null background lets outside touches dismiss the popup on older Android
			// versions.
			filterPopup.setBackgroundDrawable(new ColorDrawable());
			filterPopup.setAnimationStyle(R.style.popupWindowFadeAnimation);
		
			View.OnClickListener tabClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					
					// Tags, history and input are reset only when the tab actually changes;
					// tapping the current tab just closes the popup.
					int preSelectedTab = selectedTab;
					if (id == R.id.tab1) {
						allActionText.setText(R.string.text_all);
						selectedTab = 0;
					}else if (id == R.id.tab2) {
						allActionText.setText(R.string.text_contacts);
						selectedTab = 1;
					}else if (id == R.id.tab3) {
						allActionText.setText(R.string.text_product);
						selectedTab = 2;
					}
					if (preSelectedTab != selectedTab) {
						// Needed because loadHotTags skips loading while hotTags is non-empty.
						hotTags.clear();
						loadHotTags();
						reloadHistory();
						
						// Clearing the input also turns the button label back to cancel.
						searchInput.setText("");
					}
					filterPopup.dismiss();
				}
			};
			// Content background alpha 245 of 255 makes the popup nearly opaque.
			filterPopup.getContentView().getBackground().setAlpha(245);
			filterPopup.getContentView().findViewById(R.id.tab1).setOnClickListener(tabClickListener);
			filterPopup.getContentView().findViewById(R.id.tab2).setOnClickListener(tabClickListener);
			filterPopup.getContentView().findViewById(R.id.tab3).setOnClickListener(tabClickListener);
		}
		
		// Shown below the selector text, moved up by 5 dp converted to pixels.
		filterPopup.showAsDropDown(findViewById(R.id.all_action), 
				0, (int) -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
	}
}
