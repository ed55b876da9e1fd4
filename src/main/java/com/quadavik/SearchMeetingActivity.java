/*
 * Runs a keyword search for meetings and shows the results in the list that
 * AbstractMeetingListActivity manages. The keyword field is set only when the search button is
 * clicked or the keyboard's search action fires, and loadData does nothing while it is empty. Both
 * triggers go through searchClickListener, which trims the input, hides the tips image and
 * keyboard, and calls loadData(true). The JSON reply is passed to appendMeetingData, which uses
 * parseMeetingBeans to read Result.MeetingArray. Emptying the text box clears the adapter and
 * shows the tips image again.
 */
package com.quadavik;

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
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMeetingActivity extends AbstractMeetingListActivity {
	private EditText searchInput;
	private Button searchButton;
	private ImageView tipsImage;
	private InputMethodManager inputMethodManager;

	/**
	 * Trimmed text from the most recent search click. It stays null until the first search, and a
	 * blank click stores an empty value.
	 */
	private String keyword;
	/**
	 * Flag of the latest loadData call. The callback reads this field rather than the parameter,
	 * so a reply is handled with whichever flag was set last.
	 */
	private boolean refreshing;
	
	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		// Paging or refreshing before any search, or after a blank one, returns here, before
		// prepareForLaunchData runs and before any request is sent.
		if (!StringUtils.isNotEmpty(keyword)) {
			return;
		}
		prepareForLaunchData(refreshing);

		int page = getPage(refresh);
		getAppService().searchMeetings(page, keyword, new JsonCallback() {

			@Override
			public void onFinish(final JSONObject jsonData, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// The number of meetings appended decides the second argument: a page with 0
				// meetings passes true.
				int count = appendMeetingData(refreshing, jsonData);
				notifyLaunchDataCompleted(refreshing, count == 0);
			}

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

		});
	}

	@Override
	public Collection<? extends MeetingAdapterBean> parseMeetingBeans(JSONObject jsonData) throws JSONException {
		// The defaults mean a reply without Result or MeetingArray parses as an empty array
		// instead of failing on a missing key.
		JSONObject jsonResult = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray jsonArray = JSONUtils.getJSONArray(jsonResult, "MeetingArray", JSONUtils.EMPTY_JSONARRAY);
		return MeetingAdapterBean.parseMeetings(jsonArray);
	}

	private final View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// The field is overwritten even when the input is blank, so later loadData calls
			// return early until a non-empty search.
			keyword = searchInput.getText().toString().trim();
			if (StringUtils.isEmpty(keyword)) {
				Toast.makeText(SearchMeetingActivity.this, R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
			} else {
				tipsImage.setVisibility(View.GONE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				// Every new search starts with refresh set to true, never by appending to the
				// earlier results.
				loadData(true);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the base
		// class's onCreate runs.
		super.setContentView(R.layout.search_meeting);
		super.onCreate(savedInstanceState);

		searchInput = (EditText) findViewById(R.id.input_search);
		searchButton = (Button) findViewById(R.id.button_search);
		tipsImage = (ImageView) findViewById(R.id.image_tips);
		
		searchButton.setOnClickListener(searchClickListener);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
	    getNavigationBarHelper().titleView.setText(R.string.text_search_exhibition);
	    getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
	    getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	    getNavigationBarHelper().leftIcon.setImageResource(R.drawable.nav_control_back);
	    getNavigationBarHelper().leftIcon.setOnClickListener(getActivityHelper().backClickListener);
	    
	    searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// an emptied search box clears the results and shows the tips again
				if(StringUtils.isEmpty(s)) {
					// Only the list and tips image are reset; keyword keeps the old search, so a
					// later loadData still queries it.
					meetingAdapter.clearItems();
					meetingAdapter.notifyDataSetChanged();
					tipsImage.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	    searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// The click listener is reused with searchButton as the view, so the empty
					// check and toast apply here too.
					searchClickListener.onClick(searchButton);
				}
				// Returning true consumes every editor action, including ones that are not
				// IME_ACTION_SEARCH.
				return true;
			}
		});
	    
	}

}
