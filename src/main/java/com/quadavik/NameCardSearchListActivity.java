/*
 * Searches a shared in-memory list of name cards, NameCardListActivity.cardList, by a keyword
 * typed into the search box, and shows the matches. If that list is empty it is filled from the
 * ".nameCards" disk cache on a background thread. The dataLoaded flag keeps the text watcher from
 * filtering until the list is ready. Tapping a row opens the profile editor under request 98, and
 * tapping a card image opens the image viewer under request 99. onActivityResult uses their
 * results to delete or update cards in the shared list and to clear the adapter's image cache.
 * onCreate sets the layout before the superclass runs and builds the adapter before initSearchView
 * registers the watcher that uses it.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.NameCardAdapter;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardSearchListActivity extends AbstractListActivity {

	private EditText inputEditText;
	private ImageView clearButton;
	private TextView emptyView;
	private InputMethodManager inputMethodManager;

	private NameCardAdapter adapter;
	private ArrayList<NameCardAdapterBean> searchResults = new ArrayList<NameCardAdapterBean>();
	private boolean dataLoaded = false;

	/**
	 * Wires the search box. The search key only hides the keyboard, and filtering runs on every
	 * text change instead. This method also decides when dataLoaded becomes true.
	 */
	private final void initSearchView() {
		inputEditText.setHint(R.string.hint_search_of_name_cards);

		// hide search button
		final View button = findViewById(R.id.button_search);
		button.setVisibility(View.GONE);

		DialogClickListeners.bindClearButton(inputEditText, clearButton);
		inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Returning true marks the editor action as handled.
				return true;
			}
		});

		inputEditText.addTextChangedListener(searchTextWatcher);

		// load the name cards from the disk cache if the list is still empty
		if (NameCardListActivity.cardList.isEmpty()) {
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					final JSONObject response = getFileDiskCacheHelper().readCache(".nameCards");
					// A missing or empty cache leaves the list empty and dataLoaded false, so no
					// search ever runs in this activity.
					if (JSONUtils.isNotEmpty(response)) {
						try {
							loadNameCards(response);
						}
						catch (Exception e) {
							// Parse failures go to the activity helper instead of the background
							// thread's caller.
							getActivityHelper().handleException(e);
						}
					}
				}
			});
		}
		else {
			dataLoaded = true;
		}
	}

	/**
	 * Replaces the shared list with one bean per element of Result.ContactArray. A response
	 * without those keys falls back to empty JSON, which still clears the list and sets
	 * dataLoaded. A non-object element throws partway through, leaving the list partly filled and
	 * dataLoaded false.
	 */
	final void loadNameCards(JSONObject response) throws JSONException {
		final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray namecards = JSONUtils.getJSONArray(result, "ContactArray", JSONUtils.EMPTY_JSONARRAY);
		final int length = namecards.length();
		NameCardListActivity.cardList.clear();
		for (int i = 0; i < length; ++i) {
			NameCardListActivity.cardList.add(new NameCardAdapterBean(namecards.getJSONObject(i)));
		}
		dataLoaded = true;
	}

	final TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Before loading finishes, changes are dropped entirely, so the list and the empty
			// view keep their previous state.
			if (dataLoaded) {
				searchResults.clear();
				// The keyword is trimmed and lowercased with the default locale, so "  Li "
				// becomes "li". contains is case-sensitive, so these lowercase letters only match
				// lowercase text in mSearchGlobalWord.
				final String keyword = String.valueOf(s).trim().toLowerCase(Locale.getDefault());
				// A blank keyword, such as only spaces, leaves searchResults empty, so the list
				// clears and the empty view shows.
				if (keyword.length() > 0) {
					for (NameCardAdapterBean nameCard : NameCardListActivity.cardList) {
						if (nameCard.mSearchGlobalWord.contains(keyword)) {
							searchResults.add(nameCard);
						}
					}
				}
				adapter.clearItems();
				adapter.addItems(searchResults);
				adapter.notifyDataSetChanged();
				// The empty view is visible exactly when there are no matches.
				emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	/**
	 * The list is filled only by the text watcher, never by the base class's load cycle.
	 */
	@Override
	public void loadData(boolean refreshing) {
		// Do nothing
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 1;
	}

	/**
	 * Paging, the refresh header and the loading dialog are all switched off; results come only
	 * from the in-memory filter.
	 */
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	/**
	 * Opens the profile editor only for rows whose bean has view type 1, a local state other than
	 * -1 and a positive id; other rows ignore the click.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The trace enter and exit calls bracket the whole handler, so exit also runs when
			// nothing is opened.
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			final NameCardAdapterBean nameCardAdapterBean = (NameCardAdapterBean) parent
					.getItemAtPosition(position);
			if (nameCardAdapterBean != null
					&& nameCardAdapterBean.mViewType == 1
					&& nameCardAdapterBean.mLocalState != -1
					&& nameCardAdapterBean.mId > 0) {
				Intent intent = new Intent(getMainActivity(),
						ImproveTheScanCardProfileActivity.class);
				intent.putExtra("extra_nameCardAdapterBean",
						nameCardAdapterBean);
				startActivityForResult(intent, 98);
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	/**
	 * Builds the list adapter and gives it an image click handler. That handler reads the bean
	 * from the clicked view's tag_bean tag, and a view without one does nothing.
	 */
	private NameCardAdapter createAdapter() {
		// 名片夹列表 adapter
		final NameCardAdapter adapter = new NameCardAdapter(this, getListView());

		// 名片放大点击事件
		adapter.imageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				final NameCardAdapterBean nameCardAdapterBean = (NameCardAdapterBean) view.getTag(R.id.tag_bean);
				if (nameCardAdapterBean != null) {
					// 查看图片
					Intent intent = new Intent(getMainActivity(),
							HandlerNameCardImageActivity.class);
					intent.putExtra("extra_nameCardId",
							nameCardAdapterBean.mId);
					intent.putExtra("extra_nameCardImageSrc",
							nameCardAdapterBean.mCardPic);
					startActivityForResult(intent, 99);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		};
		return adapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 98) {
			if (resultCode == Activity.RESULT_OK) {
				// Delete result: the card is found by a case-insensitive match on mCardPic, not by
				// id. It is removed from both lists, the adapter is rebuilt, and the server delete
				// is sent by id with no callback. The break right after cardList.remove is needed:
				// advancing the iterator after removing through the list would throw
				// ConcurrentModificationException. Only the first match is removed.
				if (data.getBooleanExtra("result_isDelete", false)) {
					final NameCardAdapterBean temp = (NameCardAdapterBean) data
							.getSerializableExtra("result_nameCardAdapterBean");
					Iterator<NameCardAdapterBean> iterator = NameCardListActivity.cardList.iterator();
					while (iterator.hasNext()) {
						final NameCardAdapterBean nameCardAdapterBean = iterator.next();
						if (nameCardAdapterBean.mCardPic.equalsIgnoreCase(temp.mCardPic)) {
							NameCardListActivity.cardList.remove(nameCardAdapterBean);
							searchResults.remove(nameCardAdapterBean);
							adapter.clearItems();
							adapter.addItems(searchResults);
							adapter.notifyDataSetChanged();
							/*
							 * 删除名片接口
							 */
							getAppService().deleteNameCard(temp.mId, null);
							break;
						}
					}
				}
				else {
					// Non-delete result: the shared bean copies the returned fields only when the
					// edit was saved. Either way the image cache is cleared and the rows redrawn,
					// so pictures reload.
					final boolean isSaveEdit = data.getBooleanExtra(
							"result_saveEdit", false);
					final NameCardAdapterBean temp = (NameCardAdapterBean) data
							.getSerializableExtra("result_nameCardAdapterBean");
					Iterator<NameCardAdapterBean> iterator = NameCardListActivity.cardList.iterator();
					while (iterator.hasNext()) {
						final NameCardAdapterBean nameCardAdapterBean = iterator.next();
						if (nameCardAdapterBean.mCardPic.equalsIgnoreCase(temp.mCardPic)) {
							if (isSaveEdit) {
								nameCardAdapterBean.updateFrom(temp);
							}
							adapter.imageCache.clearCache();
							getListView().invalidateViews();
							break;
						}
					}
				}
			}
		}
		else if (requestCode == 99) {
			// 查看大图后
			if (resultCode == Activity.RESULT_OK) {
				// 旋转名片图像, 修改图像缓存
				if (data.getBooleanExtra("extra_hasRotated", false)) {
					final int nameCardId = data.getIntExtra(
							"extra_nameCardId", 0);
					// An id of 0 is the default for a missing extra and is skipped. The loop only
					// confirms a card with that id exists before clearing the cache; no bean field
					// changes.
					if (nameCardId > 0) {
						Iterator<NameCardAdapterBean> iterator = NameCardListActivity.cardList.iterator();
						while (iterator.hasNext()) {
							NameCardAdapterBean nameCardAdapterBean = iterator.next();
							if (nameCardAdapterBean.mId == nameCardId) {
								adapter.imageCache.clearCache();
								getListView().invalidateViews();
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass finds the views it needs.
		setContentView(R.layout.namecards_search);

		super.onCreate(savedInstanceState);

		inputEditText = (EditText) findViewById(R.id.input);
		clearButton = (ImageView) findViewById(R.id.clear);
		emptyView = (TextView) findViewById(R.id.empty_no_data);

		// The adapter must exist before initSearchView, since the watcher registered there calls
		// its methods.
		adapter = createAdapter();
		setListAdapter(adapter);

		getListView().setOnItemClickListener(itemClickListener);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		getNavigationBarHelper().titleView.setText(R.string.text_search_name_cards);
		getNavigationBarHelper().initBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		initSearchView();
	}

}
