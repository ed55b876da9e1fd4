/*
 * Filters the current user's locally stored friends as they type and shows the matches in a list.
 * Each text change trims the input into searchKeyword and calls refreshSearchResults. That method
 * runs a LIKE query on a per-user table in "myfriends.db", swaps the adapter's cursor, then closes
 * the old cursor; an empty keyword clears the list instead. A friend event with refresh set reruns
 * the same query. The keyboard is hidden on the IME action, on scroll state changes and on a
 * search button click. finish returns hasDeleted as "result_HasDelete", and onDestroy logs an
 * analytics event only if a non-empty keyword was ever typed.
 */
package com.quadavik;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.events.event;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.InviteFriendsAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractCursorListActivity;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.db.DbTableNames;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MyFriendSearchListActivity extends AbstractCursorListActivity {

	private EditText searchInput;
	private Button searchButton;
	private ImageView clearButton;
	private TextView emptyView;

	private InputMethodManager inputMethodManager;
	private String searchKeyword;
	private boolean hasDeleted;
	/**
	 * Per-user table that every search query reads; it is set at the start of onCreate, before any
	 * text listener can fire a query.
	 */
	private String tableName;
	private InviteFriendsAdapter adapter;
	
	/**
	 * Becomes true once any non-empty trimmed keyword is seen and is never reset, so onDestroy
	 * logs at most one event per screen.
	 */
	private boolean hasSearched = false;

	/**
	 * Shared by the search button; it hides the soft keyboard only if the input method manager
	 * reports it is active.
	 */
	private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public String getDatabaseName() {
		return "myfriends.db";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The table name is keyed by the current user's uid, so each account searches only its own
		// friend rows.
		tableName = DbTableNames.getTableName(UserAdapterBean.class, getCurrentUser().uid);

		setContentView(R.layout.myfriends_search);
		super.onCreate(savedInstanceState);
		emptyView = (TextView) findViewById(R.id.empty_no_data);
		searchInput = (EditText) findViewById(R.id.input);
		clearButton = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.button_search);
		searchButton.setOnClickListener(hideKeyboardListener);

		// The adapter starts on the inherited cursor; refreshSearchResults later replaces it
		// through changeCursor.
		adapter = new InviteFriendsAdapter(this, cursor, true);
		adapter.activityHelper = getActivityHelper().userItemHelper;
		adapter.chatHelper = getJMessageChatActivityHelper().chatCallback;

		setListAdapter(adapter);
		// Row taps and scrolling use helpers from the base activity; the scroll listener only
		// hides the keyboard.
		getListView().setOnItemClickListener(getActivityHelper().listItemClickListener);
		getListView().setOnScrollListener(scrollListener);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchInput.setHint(R.string.hint_search_of_my_friends);
		setupSearchInput();
		DialogClickListeners.bindClearButton(searchInput, clearButton);

		getNavigationBarHelper().titleText.setText(R.string.text_search);
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		if(hasSearched){
			AnalyticsTracker.onEvent(getMainActivity(), "ActionSearchPeople");
		}
		super.onDestroy();
	}
	
	private void setupSearchInput() {

		// The button is hidden because the search reruns on every keystroke rather than on a
		// button press.
		searchButton.setVisibility(View.GONE);

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Returning false leaves the action unconsumed, so the default IME handling still
				// runs after the keyboard is hidden.
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming makes whitespace-only input count as empty, which clears the list
				// rather than querying.
				searchKeyword = s.toString().trim();
				refreshSearchResults();
				// Checked after the refresh, so the "no data" view reflects the new cursor,
				// including the cleared state.
				emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

				if (StringUtils.isNotEmpty(searchKeyword)) {
					hasSearched = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putExtra("result_HasDelete", hasDeleted));
		super.finish();
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 1;
	}

	private void refreshSearchResults() {
		// The old cursor is kept so it can be closed only after the adapter has moved to the new
		// one, so the adapter never holds a closed cursor.
		final Cursor cursorToRelease = cursor;

		if (searchKeyword == null || searchKeyword.length() == 0) {
			adapter.changeCursor(null);
		} else {
			SQLiteDatabase db = database;
			String tableName = this.tableName;
			// Example: keyword "an" gives args {"0", "%an%"}, matching rows with mViewType 0 whose
			// mSearchGlobalWord contains "an"; SQLite's LIKE ignores ASCII case by default.
			String whereClause = "mViewType = ? AND mSearchGlobalWord like ?";
			String[] whereArgs = new String[] { String.valueOf(0), '%' + searchKeyword + '%' };
			String orderBy = "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC";
			// db is declared as SQLiteDatabase, so the instanceof test is true for any non-null db
			// and the query goes through the instrumentation wrapper.
			cursor = (!(db instanceof SQLiteDatabase)) ? db.query(tableName, null, whereClause, whereArgs, null, null, orderBy) : NBSSQLiteInstrumentation.query((SQLiteDatabase) db, tableName, null, whereClause, whereArgs, null, null, orderBy);
			adapter.changeCursor(cursor);
		}

		if (cursorToRelease != null && !cursorToRelease.isClosed()) {
			cursorToRelease.close();
		}
	}

	/**
	 * Left empty because rows come only from refreshSearchResults, driven by typing and friend
	 * events.
	 */
	@Override
	public void loadData(boolean refresh) {}

	// 是否需要刷新下拉头部操作
	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	/**
	 * Reruns the current keyword search whenever an event asks for a refresh. The muted check is
	 * skipped for uid 0 and -1.
	 */
	public void onEventMainThread(event friendEvent) {
		if (friendEvent != null && friendEvent.refresh) {
			long followingEventUid = friendEvent.uid;
			if (followingEventUid != 0 && followingEventUid != -1) {
				getCurrentUser().isUidMuted(followingEventUid);
			}

			refreshSearchResults();
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// Any scroll state change, including the start of a drag, hides the keyboard so it
			// does not cover results.
			getActivityHelper().hideSoftInput((View) null);
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};
}
