/*
 * Edits company, job and major business categories before the user starts selling. onCreate copies
 * these from the cached user into fields, and refreshViews mirrors those fields into the views.
 * Categories chosen in BusinessChooseActivity come back as a CategoryChangedEvent of type 0 and
 * replace the list. Saving validates the input and sends it with saveCompanyInfo. Only on server
 * success does it update the cached user, post an IndustryChangedEvent, open ProductEditActivityV2
 * and finish this screen.
 */
package com.quadavik.app.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.event.CategoryChangedEvent;
import com.quadavik.event.IndustryChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.jmessage.chat.response.ServerResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <b>功能描述：</b>我要卖东西或服务之前,修改个人资料界面<br>
 * <Br>
 */
@NBSInstrumented
public class WantSaleBeforeEditMyInfoActivity extends AbstractBaseActivity {

	@ViewInject(R.id.input_company)
	private EditText companyEdit;

	@ViewInject(R.id.input_job)
	private EditText jobEdit;

	@ViewInject(R.id.select_mode)
	private TextView selectModeView;

	private String company;

	private String job;

	/**
	 * The list is final, so the same instance is passed to the chooser and refilled in place when
	 * an event arrives.
	 */
	private final ArrayList<String> businessCategories = new ArrayList<String>();

	/**
	 * The text boxes are overwritten from the company and job fields, so those fields must hold
	 * the latest typed text before this runs. The cursor is then moved to the end of whichever
	 * field has focus.
	 */
	private void refreshViews() {
		companyEdit.setText(this.company);
		jobEdit.setText(this.job);
		selectModeView.setText(ProductIndustryConstantNew.getCodesName(
				businessCategories, ","));
		if (companyEdit.hasFocus()) {
			companyEdit.setSelection(companyEdit.length());
		} else if (jobEdit.hasFocus()) {
			jobEdit.setSelection(jobEdit.length());
		}
	}

	@OnClick(R.id.save)
	public void buttonDoneClick(View view) {
		final String companyInput = companyEdit.getText().toString().trim();
		final String jobInput = jobEdit.getText().toString().trim();
		// Symbol validation runs before the emptiness checks; failing it shows a combined
		// company/job error toast.
		if (TextValidator.isNameWithSymbols(companyInput)
				&& TextValidator.isNameWithSymbols(companyInput)
				&& TextValidator.isNameWithSymbols(jobInput)
				&& TextValidator.isNameWithSymbols(jobInput)) {
			// Each failed check shows its own toast and returns before any request is sent.
			if (StringUtils.isEmpty(companyInput)) {
				getActivityHelper().showToast(
						R.string.hint_input_me_activity_company_info1);
				return;
			}

			if (StringUtils.isEmpty(jobInput)) {
				getActivityHelper().showToast(
						R.string.hint_input_me_activity_company_info2);
				return;
			}
			// 选定主营业务行业
			if (businessCategories.isEmpty()) {
				getActivityHelper().showToast(
						R.string.text_tips_please_select_business_category);
				return;
			}
			// The cached user is changed only once the server accepts the save.
			// Stored as a JSON array string, for example ["101","205"]. The request sends the same
			// string.
			final String majorBusinessInput = JSONUtils.newJSONArray(
					businessCategories).toString();

			// 保存中
			getActivityHelper().showLoadingDialog(R.string.text_saveing);
			getAppService().saveCompanyInfo(companyInput,
					jobInput,
					majorBusinessInput,
					new JsonCallback() {

						public void handleResponse(JSONObject jsonObject,
								ResponseInfo info) throws Exception {
							ServerResponse response = new ServerResponse(jsonObject);
							// The cached user receives exactly the values sent, including the JSON
							// array string.
							if (response.isSuccess()) {
								getCurrentUser().company = companyInput;
								getCurrentUser().job = jobInput;
								getCurrentUser().majorBusiness = majorBusinessInput;

								// 保存成功
								getActivityHelper()
										.dismissLoadingDialog();
								getActivityHelper().showToast(
										R.string.text_save_successfully);

								// Navigation is posted to mHandler, so it runs after this callback
								// has returned.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										EventBus.getDefault().post(new IndustryChangedEvent());
										Intent intent = new Intent(getMainActivity(), ProductEditActivityV2.class);
										// The index flag is forwarded only when this screen
										// received it as true.
										if (getIntent().getBooleanExtra("Base_Extra_Is_Index", false)) {
											intent.putExtra("Base_Extra_Is_Index", true);
										}
										startActivity(intent);
										finish();
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);

									}
								});

							} else {
								getActivityHelper().showResponseError(
										response,
										R.string.text_save_failure);
							}
						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleException(e);
						}

						@Override
						public void onFinish(Object result, ResponseInfo info)
								throws Exception {
							handleResponse((JSONObject) result, info);
						}
					});

		} else {
			getActivityHelper().showToast(
					R.string.error_company_or_job_input_validate_please_try_again);
			return;
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_i_want_sale_edit_my_info);
		super.onCreate(savedInstanceState);

		company = getCurrentUser().company;
		job = getCurrentUser().job;
		// The cached user's category list is copied, so edits here leave the cached list unchanged
		// until a save succeeds.
		businessCategories.addAll(getCurrentUser().getMajorBusinessList());
		refreshViews();
		// On start the cursor goes to the end of the company text, whatever field has focus.
		companyEdit.setSelection(companyEdit.length());

		getNavigationBarHelper().titleText
				.setText(R.string.text_i_want_to_sale_product);
		getNavigationBarHelper().initLeftBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

	}

	public void onEventMainThread(CategoryChangedEvent event) {
		if (event != null) {
			// Only type 0 events apply, which matches the extra_type 0 this screen sends to the
			// chooser. A null event is ignored.
			if (event.type == 0) {
				businessCategories.clear();
				businessCategories.addAll(event.codes);
				refreshViews();
			}
		}
	}

	@OnClick(R.id.select_mode_container)
	public void selectBussinessCategoryModeClick(View view) {
		// Typed text is kept in the fields because refreshViews, run when the category event comes
		// back, rewrites both boxes from them.
		company = companyEdit.getText().toString().trim();
		job = jobEdit.getText().toString().trim();

		Intent intent = new Intent(this, BusinessChooseActivity.class);
		// Multiple choice is allowed, and the current codes are passed along as the starting
		// selection.
		intent.putExtra("extra_single_choose", false);
		intent.putStringArrayListExtra(
				"extra_industry_list", businessCategories);
		intent.putExtra("extra_type", 0);
		startActivity(intent);
	}
}
