/*
 * Shows the labels loaded for one product as a selectable grid and lets the user add new ones,
 * then returns the selected labels as a single space-joined string over the event bus. onCreate
 * reads the product code and the space-separated preselected labels from the intent, and initViews
 * wires the panels and starts the load. The load callback posts itself to mHandler, and its run()
 * fills the adapter, marking labels that appear in selectedLabels. The add panel and the adapter's
 * add item trade the click listener, so only one of them is active at a time.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.ProductLabelEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.LabelAdapter;
import com.bellatro.client.android.adapterbean.LabelBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  商品标签编辑页面
 *
 */
@NBSInstrumented
public class ProductEditLabelActivity extends AbstractBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.grid_view)
	private ExpandGridView gridView;
	@ViewInject(R.id.rl_edit_label)
	private RelativeLayout editLabelLayout;
	@ViewInject(R.id.edit_label)
	private EditText editLabel;
	@ViewInject(R.id.btn_add_label)
	private Button addLabelButton;
	@ViewInject(R.id.btn_cancel)
	private Button cancelButton;
	
	/**
	 * Product code taken from the intent extra; it is passed to both the load and the save
	 * requests.
	 */
	public String extraProductIuCode;

	private LabelAdapter labelAdapter;
	/**
	 *	选中的标签 
	 */
	public String[] selectedLabels = new String[0];
	
	/**
	 * Opens the add panel and clears the adapter's add-item listener, so tapping that item again
	 * does nothing until add or cancel puts the listener back.
	 */
	private final View.OnClickListener showEditPanelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			getActivityHelper().showSoftInput(editLabel);
			editLabelLayout.setVisibility(View.VISIBLE);
			labelAdapter.clearAddItemClickListener();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private final View.OnClickListener doneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			getActivityHelper().hideSoftInput(editLabel);
			// 构造数据
			ArrayList<String> tagList = labelAdapter.getSelectedTags();
			// Joins the selected tags with single spaces, for example ["red", "big"] gives "red
			// big", which is the same format onCreate splits.
			String contents = "";
			for (int i = 0; i < tagList.size(); i++) {
				contents += (i == 0 ? "" : " ") + tagList.get(i);
			}
			EventBus.getDefault().post(new ProductLabelEvent(contents));
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * 标签输入过滤器
	 */
	private final InputFilter labelInputFilter = new InputFilter() {
		// Matches any one character that is not an ASCII letter, digit, CJK ideograph in the range
		// U+4E00 to U+9FA5, underscore or hyphen.
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_\\-]");

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher matcher = pattern.matcher(source);
			// A single disallowed character rejects the whole inserted chunk; returning "" drops
			// it and null keeps it. Pasting "ab c" inserts nothing because of the space.
			if (matcher.find()) {
				return "";
			}
			return null;
		}
	};
	
	/**
	 * 标签输入变化检测
	 */
	private final TextWatcher labelTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The add button is enabled only when the text is non-blank after trimming, and its
			// colour follows that enabled state.
			addLabelButton.setEnabled(StringUtils.isNotEmpty(s.toString().trim()));
			addLabelButton.setTextColor(getResources().getColor(addLabelButton.isEnabled() ? R.color.light_blue_color : R.color.gray_color_BEBEBE));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void initViews() {
		getNavigationBarHelper().titleView.setText(R.string.text_product_label);
		getNavigationBarHelper().showLeftButton();
		getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				getActivityHelper().hideSoftInput(editLabel);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
		getNavigationBarHelper().rightTextButton.setOnClickListener(doneClickListener);

		editLabelLayout.setVisibility(View.GONE);
		addLabelButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		editLabel.setFilters(new InputFilter[] {labelInputFilter});
		editLabel.addTextChangedListener(labelTextWatcher);
		
		labelAdapter = new LabelAdapter(this, gridView);
		gridView.setAdapter(labelAdapter);
		
		loadLabels(extraProductIuCode);
	}
	
	private void loadLabels(String productIuCode) {
		
		getAppService().loadProductLabels(productIuCode, new JsonCallback() {

			// Holds the parsed result between handleResponse and run(); it stays empty when the
			// request fails.
			private ArrayList<LabelBean> labels = new ArrayList<LabelBean>();
			
			public void handleResponse(ApiResponse result, ServiceCallback.ResponseInfo respInfo) throws Exception {
				
				getActivityHelper().dismissLoadingDialog();
				if (result.isSuccess()) {
					labels = LabelBean.parseList(ProductEditLabelActivity.this, result.data);
				} else {
					getActivityHelper().showMessage(result);
				}
				// The callback is also the Runnable, so run() updates the adapter through
				// mHandler. On failure it still runs, clearing the grid and re-enabling the add
				// item.
				mHandler.post(this);
			}
			
			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo respInfo) throws Exception {
				handleResponse((ApiResponse) result, respInfo);
			}
			
			@Override
			public void onStart() {
				
				getActivityHelper().showLoadingDialog();
			}
			
			@Override
			public void run() {
				
				// Selection flags are set on the beans before they enter the adapter, so the first
				// redraw already shows the preselected labels.
				labelAdapter.clear();
				markSelectedLabels(labels);
				labelAdapter.addAll(labels);
				labelAdapter.setAddItemClickListener(showEditPanelListener);
				labelAdapter.notifyDataSetChanged();
				
				labels.clear();
			}
			
			@Override
			public void onComplete() {

				getActivityHelper().dismissLoadingDialog();
			}
			
			@Override
			public void onError(Exception e) {
				
				getActivityHelper().showError(e);
			}
		});
	}
	
	private void saveLabel(String productIuCode, String label) {
		
		// The label is already added locally; a failed save is reported to the user.
		getAppService().addProductLabel(productIuCode, label, new JsonCallback() {

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo respInfo) throws Exception {
				// Only failures are reported; a success needs no change because the label was
				// already added to the adapter.
				if (!respInfo.isSuccess) {
					getActivityHelper().showMessage(result);
				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().showError(e);
			}
		});
	}
	
	private void markSelectedLabels(ArrayList<LabelBean> labels) {
		
		// Compares every preselected tag with every loaded label; tags missing from the loaded
		// list are ignored, and duplicates only set the same flag again.
		if (selectedLabels != null && selectedLabels.length > 0 && labels != null && !labels.isEmpty()) {
			for (int i = 0; i < selectedLabels.length; i++) {
				for(int j = 0; j < labels.size(); j++){
					LabelBean labelBean = labels.get(j);
					if(selectedLabels[i].equals(labelBean.mTag)){
						labelBean.mIsSelect = true;
					}
				}
			}
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch(v.getId()){
		case R.id.btn_add_label:{
			String input = editLabel.getText().toString().trim();
			if (StringUtils.isNotEmpty(input)) {
				// The length is checked after trimming, so "abcde" (5 characters) is accepted and
				// "abcdef" (6) gets an error toast.
				if (input.length() > 5) {
					getActivityHelper().showToast(R.string.text_edit_label_error);
					break;
				}
				// 构造成LabelBean
				LabelBean newLabelBean = new LabelBean(input, labelAdapter.getSelectedTags().size() <= 4, false);
				// A duplicate is rejected before anything is sent, so the server is only asked to
				// save labels that the adapter does not already contain.
				if(labelAdapter.containsLabel(newLabelBean)){
					getActivityHelper().showToast(R.string.text_edit_label_error_2);
					break;
				}
				// The new label is shown at once and saved afterwards; a failed save leaves it
				// visible and only shows a message.
				labelAdapter.add(newLabelBean);
				labelAdapter.notifyDataSetChanged();
				saveLabel(extraProductIuCode, input);
				getActivityHelper().hideSoftInput(editLabel);
				editLabel.setText("");
				editLabelLayout.setVisibility(View.GONE);
				labelAdapter.setAddItemClickListener(showEditPanelListener);
			} else {
				getActivityHelper().showToast(R.string.text_edit_label_hint);
			}
			
		}
		break;
		
		// Cancelling discards the typed text, hides the panel and restores the add-item listener,
		// just as a successful add does.
		case R.id.btn_cancel:
			getActivityHelper().hideSoftInput(editLabel);
			editLabel.setText("");
			editLabelLayout.setVisibility(View.GONE);
			labelAdapter.setAddItemClickListener(showEditPanelListener);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.activity_edit_label);
		// The layout is set before super.onCreate is called.
		super.onCreate(savedInstanceState);

		extraProductIuCode = getIntent().getStringExtra("extra_product_iu_code");
		if(StringUtils.isEmpty(extraProductIuCode)){
			// finish() does not return from onCreate, so the extras are still read and initViews
			// still runs with the empty code.
			finish();
		}
		String extraSelectLabel = getIntent().getStringExtra("extra_select_label");
		if(StringUtils.isNotEmpty(extraSelectLabel)){
			// Splits on single spaces, the same separator doneClickListener uses to join the tags.
			selectedLabels = extraSelectLabel.split(" ");
		}

		initViews();
	}
}
