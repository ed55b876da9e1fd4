/*
 * Search screen over the contact beans the list screen hands over through the static searchResults
 * list. It keeps the parent's adapter and invite handling but overrides loadData so nothing is
 * fetched, and filters in memory: each text change rebuilds the adapter from searchResults,
 * keeping beans whose mName contains the trimmed keyword. setSearchResults must fill the list
 * before this activity starts; the list is emptied when the activity finishes.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脉-搜索通讯录
 */
public class MySearchLocalContactsListActivity extends MyLocalContactsListActivity {

	/**
	 * Shared between screens. The parent's search click fills it before starting this activity,
	 * and onDestroy empties it when the screen closes.
	 */
	public static final ArrayList<ContactUserAdapterBean> searchResults = new ArrayList<ContactUserAdapterBean>();

	/** 搜索结果赋值 */
	public final static void setSearchResults(final List<ContactUserAdapterBean> results) {

		// Copies the beans into the static list instead of keeping the caller's list, so later
		// changes to the caller's adapter list leave it as it is; clearing first drops an earlier
		// search's beans.
		searchResults.clear();
		searchResults.addAll(results);
	}

	private InputMethodManager inputMethodManager;

	/** 布局资源ID */
	@Override
	public int getLayoutResId() {
		return R.layout.my_local_contacts_search;
	}

	/** 搜索输入框 */
	private EditText searchInput;
	/** 清空搜索内容按钮 */
	private ImageView clearButton;
	/** 搜索按钮 */
	private Button searchButton;
	/** 没有结果时显示的内容 */
	private View emptyNoDataView;

	/** 搜索页不加载数据 */
	@Override
	public void loadData(boolean isRefresh) {
	}

	/** 搜索的关键词 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate sets this class's layout, builds the adapter and calls loadData,
		// which is empty here, so the adapter starts with no items.
		super.onCreate(savedInstanceState);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchInput = (EditText) findViewById(R.id.input);
		clearButton = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.button_search);
		emptyNoDataView = findViewById(R.id.empty_no_data);
		// Links the clear icon to the search field through the shared helper.
		DialogClickListeners.bindClearButton(searchInput, clearButton);

		bindListeners();

		// 复制所有本地联系人(无搜索条件)
		adapter.addItems(searchResults);
		// Before any typing, every handed-over bean is shown and the no-data view stays hidden,
		// even when the list is empty.
		adapter.notifyDataSetChanged();
		emptyNoDataView.setVisibility(View.GONE);

		// update navigation bar
		getNavigationBarHelper().titleView.setText(R.string.text_add_contacts_friend);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// Unlike on the list screen, the base class's empty view is turned on here.
		return true;
	}

	/**
	 * @see com.bellatro.client.android.app.AbstractListActivity#getActivityFinishAnimationAction()
	 */
	@Override
	protected int getActivityFinishAnimationAction() {

		return 1;
	}

	/**
	 * 获取当前界面所属的Activity
	 * 
	 * @return 当前界面所属的Activity
	 */
	@Override
	public Activity getMainActivity() {

		// Returns itself, so analytics events fired here use this screen as context, not a parent.
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchResults != null && isFinishing()) {
			// Emptied so beans are not kept after the screen closes. A screen made again after a
			// configuration change still needs them. The next search click refills it.
			searchResults.clear();
		}
	}

	/** 绑定事件 */
	private void bindListeners() {
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);

				// The button only hides the keyboard; the filtering already happened on each text
				// change.
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setHint(R.string.hint_input_a_name_to_search);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action hides the keyboard and is consumed; other actions return
				// false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Matching is a case-sensitive substring test on mName; input of only spaces trims
				// to empty and shows the whole list.
				keyword = s.toString().trim();

				// filter list by keyword
				adapter.clearItems();
				if (StringUtils.isNotEmpty(keyword)) {
					for (ContactUserAdapterBean bean : searchResults) {
						if (bean.mName.contains(keyword)) {
							adapter.addItem(bean);
						}
					}
				} else {
					adapter.addItems(searchResults);
				}
				adapter.notifyDataSetChanged();
				// The no-data view shows when the filter kept no bean, such as the keyword "zz"
				// matching no name.
				emptyNoDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
