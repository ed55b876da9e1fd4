/*
 * Search entry screen: a text box and search button above the current user's recent keywords from
 * KeywordRStore (category 3, at most 10), with a footer that clears that history. The IME search
 * action, the button and a tap on a history row all call search(). search() uses the typed text
 * when no word is passed and shows a toast for empty input. Otherwise it opens the compound search
 * result screen, saves the keyword, hides the keyboard and logs two analytics events. onResume
 * reloads the history, so a keyword saved by the search just launched is listed when the user
 * comes back.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.KeywordRStore;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.KeywordHistoryAdapter;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/** 
 * 首页的全部搜索输入框Activity
 */
public class IndexSearchAllActivity extends AbstractBaseActivity {
	
	private EditText searchInput;
	private ImageView clearButton;
	private Button searchButton;
	private KeywordHistoryAdapter historyAdapter;
	private ListView listView;
	/**
	 * footerView is the clear-history row added below the list; cutLine inside it is made visible
	 * whenever the history is empty.
	 */
	private View footerView, cutLine;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.index_search_all_view);
		super.onCreate(savedInstanceState);
		
		listView = (ListView) findViewById(R.id.listview);
		// listView must be assigned before initSearchHeader runs, because that method attaches the
		// drag-to-hide-keyboard listener only to a non-null listView.
		listView.setOnItemClickListener(itemClickListener);
		
		footerView = getLayoutInflater().inflate(R.layout.item_clean_keyword_history_footview, null);
		cutLine = footerView.findViewById(R.id.cut_line);
		footerView.setOnClickListener(footerClickListener);
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footerView);
		
		historyAdapter = new KeywordHistoryAdapter(this, listView);
		listView.setAdapter(historyAdapter);

		initSearchHeader();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here instead of in onCreate picks up keywords saved while this screen was in
		// the background.
		refreshHistory();
	}
	
	private final View.OnClickListener footerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			historyAdapter.clearItems();
			historyAdapter.notifyDataSetChanged();
			cutLine.setVisibility(View.VISIBLE);
			// The visible list is cleared first and then the stored keywords for category 3, the
			// same category that search saves to and refreshHistory reads.
			KeywordRStore.clearKeywords(getCurrentUser().uid, 3);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// Positions that carry no history bean, such as the footer, return null and are
			// skipped.
			KeywordRStoreAdapterBean item = (KeywordRStoreAdapterBean) parent.getItemAtPosition(position);
			if (item != null)
				search(item.mWord);
			NBSEventTraceEngine.onItemClickExit();
		}
	};
	
	private void initSearchHeader() {
		View inputContainer = findViewById(R.id.item_search_input_layout_head_view);
		// If the header container is absent, searchInput stays null and search() returns at once,
		// so nothing can be searched.
		if (inputContainer != null) {
			searchButton = (Button) inputContainer.findViewById(R.id.button_search);
			searchInput = (EditText) inputContainer.findViewById(R.id.input);
			clearButton = (ImageView) inputContainer.findViewById(R.id.clear);
			
			searchButton.setVisibility(View.VISIBLE);
			searchInput.setHint(R.string.text_search_all_people_sdr_product);
			DialogClickListeners.bindClearButton(searchInput, clearButton);
			
			searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean ret = false;
					// Only the search action is consumed; other IME actions return false so their
					// default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search(null);
						ret = true;
					}
					return ret;
				}
			});

			if (listView != null) {
				listView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Dragging the history list hides the keyboard; returning false lets the
						// list still scroll.
						if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
							getActivityHelper().hideSoftInput(searchInput);
						}
						return false;
					}
				});
			}
			
			DialogClickListeners.bindSearchButton(searchInput, searchButton, getActivityHelper().searchInputHelper, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					search(null);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
	
	private final void search(String keyword) {
		if (searchInput == null)
			return;
		
		// History taps pass their word, while the IME action and the button pass null so that the
		// trimmed input is used; input of only spaces trims to empty and gets the toast.
		if (StringUtils.isEmpty(keyword)) {
			keyword = searchInput.getText().toString().trim();
		}
		
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class)
					.putExtra("extra_keyword", keyword)
					.putExtra("extra_addPeopleTab", true)
					.putExtra("extra_hiddenInput", true));
	
			// The keyword is saved only after a non-empty search has started.
			KeywordRStore.saveKeyword(getCurrentUser().uid, 3, keyword);
			getActivityHelper().hideSoftInput(searchInput);
			AnalyticsTracker.onEvent(this, "HomeSearchClick1255","首页的综合搜索次数");
			AnalyticsTracker.onEvent(this, "HP_Search_Times_v1635", "首页_综合搜索_搜索次数");
		}
	}
	
	final void refreshHistory() {
		historyAdapter.clearItems();
		// Reads at most 10 keywords for this user in category 3 and replaces the previous rows.
		historyAdapter.addItems(KeywordRStore.queryKeywords(getCurrentUser().uid, 3, 10));
		historyAdapter.notifyDataSetChanged();
		if (historyAdapter.isEmpty()) {
			cutLine.setVisibility(View.VISIBLE);
		} else {
			cutLine.setVisibility(View.INVISIBLE);
		}
	}

}
