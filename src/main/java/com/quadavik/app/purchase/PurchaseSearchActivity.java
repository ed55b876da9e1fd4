/*
 * Search entry screen with a text field, a clear button and a search button. The button and the
 * keyboard's search action both run one listener. It trims the keyword and writes it back into the
 * field. If the keyword is non-empty it opens PurchaseSearchResultListActivity with the keyword
 * under "extra_keyword", and it always hides the keyboard. onCreate gets the input method manager
 * before initViews wires the listeners that use it.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

@Deprecated
public class PurchaseSearchActivity extends AbstractBaseActivity {

    /**
     * Fetched in onCreate. It is used only to hide the soft keyboard after a search.
     */
    private InputMethodManager inputMethodManager;

    private EditText searchInput;

    private ImageView clearButton;

    private Button searchButton;

    /**
     * 初始化界面
     */
    private final void initViews() {
        searchInput = (EditText) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);
        searchInput.setHint(R.string.hint_search_all_purchases);
        searchButton.setOnClickListener(searchClickListener);

        // Binds the clear button to the input with no extra text watchers.
        DialogClickListeners.bindClearButton(searchInput, clearButton, new TextWatcher[0]);

        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action calls the same listener as the button. It returns true only
        // for that action, so other actions get default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean returnValue = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClickListener.onClick(searchButton);
                    returnValue = true;
                }
                return returnValue;
            }
        });

    }

    /**
     * A field initializer, but it reads searchInput only when clicked, which is after initViews
     * has assigned it.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Example: "  pump  " becomes "pump", the field is set to "pump" and the cursor is
            // placed at position 4.
            String keyword = searchInput.getText().toString().trim();
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            // A keyword that is empty after trimming opens nothing, but the keyboard is still
            // hidden below.
            if (StringUtils.isNotEmpty(keyword)) {
                Intent intent = new Intent(getMainActivity(), PurchaseSearchResultListActivity.class);
                intent.putExtra("extra_keyword", keyword);
                startActivity(intent);
            }

            // The keyboard is only asked to hide when the input method manager reports it is
            // active.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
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
        // The layout is set before super.onCreate, so views can be looked up by the time initViews
        // runs.
        setContentView(R.layout.purchase_search);

        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();

        getNavigationBarHelper().titleText.setText(R.string.text_search);

        getNavigationBarHelper().setLeftBackButton();

        // INVISIBLE rather than GONE, so the button keeps its space in the bar.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
