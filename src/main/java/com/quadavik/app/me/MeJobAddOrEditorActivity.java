/*
 * Lets the user create or change one work-experience entry: company name, job title, start and end
 * month, and industry. onCreate reads the mode, the job object and a preset company name from the
 * launching intent. It then runs initViews to wire the navigation bar and click handlers, and
 * loadJob to fill the fields, so both depend on the injected views. The two date pickers keep the
 * start month before the end month, and the industry row opens a chooser whose answer comes back
 * in onActivityResult. saveJob validates the form, builds one JSON record and sends it through
 * updateJobExperiences; on success it refreshes the user info, posts an IndustryChangedEvent and
 * finishes with result -1 (RESULT_OK).
 */
package com.quadavik.app.me;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.event.IndustryChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息-->职位编辑
 */
@NBSInstrumented
public class MeJobAddOrEditorActivity extends AbstractBaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.ed_company_name)//公司的名称
	private EditText companyNameEdit;
	@ViewInject(R.id.ed_job)//职位
	private EditText jobTitleEdit;	
	@ViewInject(R.id.company_start_time)//开始的时间
	private TextView startTimeView;
	@ViewInject(R.id.company_end_time)//结束时间
	private TextView endTimeView;
	@ViewInject(R.id.tx_industry)//行业
	private TextView industryView;//行业
	
	
	/**
	 * Both calendars are only used to read the current month; the chosen months live in the int
	 * fields below.
	 */
	private Calendar startCalendar = null;
	private Calendar endCalendar = null;
	
	/**
	 * Two month conventions are kept side by side: startYear/startMonth hold the 1-based month
	 * that is saved and displayed, while pickerStartYear/pickerStartMonth hold the 0-based month
	 * DatePickerDialog expects, so March gives startMonth 3 and pickerStartMonth 2.
	 */
	int startYear;
	int startMonth;
	int pickerStartYear;
	int pickerStartMonth;
	
	/**
	 * Same pairing as the start fields: endMonth is 1-based for saving and display, pickerEndMonth
	 * is 0-based for reopening the picker.
	 */
	int endYear;
	int endMonth;
	int pickerEndYear;
	int pickerEndMonth;
	
	/**
	 * Scratch flags reset to true at the top of each onDateSet and cleared by any failed check
	 * before the fields are updated.
	 */
	boolean startPicked;
	boolean endPicked;
	
	public String industryCode;
	
	/**
	 * Becomes true only after an accepted start pick; saveJob demands it in add mode, since edit
	 * mode already has the stored start month.
	 */
	boolean startTimeSet;
	
	/**
	 * Read from "extra_mejobtype": 0 means add, any other value means edit, and -1 when the extra
	 * is missing.
	 */
	private int editMode;
	/**
	 * These arrays are recreated in initViews and again on each save, so a save sends one entry in
	 * addedJobs or updatedJobs; deletedJobs stays empty on this screen.
	 */
	public JSONArray addedJobs;
	public JSONArray updatedJobs;
	public JSONArray deletedJobs;
	
	
	/**
	 * The entry being written: passed in through the intent for edit mode, created fresh by
	 * loadJob for add mode, and overwritten field by field in saveJob.
	 */
	User.TimeRangeWithDetail job;
	/**
	 * Sent as "id"; 0 for a new entry, the stored index when editing.
	 */
	private int jobId;
	private String presetCompanyName;
	private User currentUser;
	
	private final Intent resultIntent = new Intent();
	
	//初始化视图的
	public void initViews() {
		int textId = R.string.text_me_activity_editor_job_title;
		// A preset company name comes from the list's placeholder row, which opens this screen
		// with mode 0, yet the title still reads as editing.
		if (StringUtils.isNotEmpty(presetCompanyName)) {
			getNavigationBarHelper().titleView.setText(R.string.text_me_activity_editor_job_title);
		} else {
			textId = editMode == 0 ?
					R.string.text_me_activity_add_job_title:R.string.text_me_activity_editor_job_title;
			getNavigationBarHelper().titleView.setText(textId);
		}
		getNavigationBarHelper().enableBackKey();
		getNavigationBarHelper().actionLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().nextButton.setVisibility(View.GONE);
		getNavigationBarHelper().saveButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().saveButton.setText(R.string.text_save);
		getNavigationBarHelper().saveButton.setOnClickListener(saveClickListener);
		
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		industryView.setOnClickListener(this);
		
		addedJobs = new JSONArray();
		updatedJobs = new JSONArray();
		deletedJobs = new JSONArray();
	}
	
	/**
	 * Fills the form from the mode: add mode defaults both start and end to the current month and
	 * the industry to the user's own code; edit mode copies everything from job.
	 */
	public void loadJob() {
		if (editMode == 0) {
		    job = new User.TimeRangeWithDetail();
			jobId = 0;
			
			startCalendar = Calendar.getInstance();
			startCalendar.setTime(new Date());
			
			startYear = startCalendar.get(Calendar.YEAR);
			startMonth = startCalendar.get(Calendar.MONTH) + 1;
			pickerStartYear = startYear;
			pickerStartMonth = startCalendar.get(Calendar.MONTH);
			
			endCalendar = Calendar.getInstance();
			endCalendar.setTime(new Date());
			endYear = endCalendar.get(Calendar.YEAR);
			endMonth = endCalendar.get(Calendar.MONTH) + 1;
			pickerEndYear = endYear;
			pickerEndMonth = endCalendar.get(Calendar.MONTH);
			
			// industryCode is what saveJob sends as "industry"; the chooser result in
			// onActivityResult replaces it.
			industryCode = currentUser.personIUCode;
			
			IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
			if(iuc != null) {
				industryView.setText(iuc.name);
				industryView.setTextColor(Color.BLACK);
			}
			
			if (StringUtils.isNotEmpty(presetCompanyName)) {
				companyNameEdit.setText(presetCompanyName);
			}
		} else if (job != null) {
			jobId = job.index;
			startYear = job.startYear;
			startMonth = job.startMonth;
			
			endYear = job.endYear;
			endMonth = job.endMonth;
			
			pickerStartYear = job.startYear;
			// Stored months are 1-based, so one is subtracted for the picker; a stored month 1
			// becomes picker month 0.
			pickerStartMonth = job.startMonth - 1;
			pickerEndYear = job.endYear;
			pickerEndMonth = job.endMonth - 1;
			
			startTimeView.setText(startYear + "-" + startMonth);
			startTimeView.setTextColor(Color.BLACK);
			endTimeView.setText(endYear + "-" + endMonth);

			companyNameEdit.setText(job.label);
			jobTitleEdit.setText(job.detail);
			
			// The job's remark carries its industry code; when blank the user's personal code is
			// used instead, and an unknown code shows an empty label.
			industryCode = job.remark;
			if (StringUtils.isNotEmpty(industryCode)) {
				IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(industryCode);	
				industryView.setText((iuc!=null)?iuc.name:"");
				industryView.setTextColor(Color.BLACK);
			} else {
				industryCode = currentUser.personIUCode;
				
				IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(industryCode);			
				industryView.setText((iuc!=null)?iuc.name:"");
				industryView.setTextColor(Color.BLACK);
			}
		}
	}


	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			saveJob();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Checks run in order: start month (add mode only), company name, then job title; the first
	 * failure shows a toast and nothing is sent.
	 */
	public void saveJob() {
		String companyName = companyNameEdit.getText().toString();  
		String jobTitle = jobTitleEdit.getText().toString();
		if (!startTimeSet && editMode == 0) {
			Toast.makeText(getMainActivity(), 
					getString(R.string.hint_input_me_activity_add_job_start_time), Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(companyName)) {
			Toast.makeText(getMainActivity(), 
					getString(R.string.hint_input_me_activity_company_info1), Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(jobTitle)) {
			Toast.makeText(getMainActivity(), 
					getString(R.string.hint_input_me_activity_company_info2), Toast.LENGTH_SHORT).show();
		} else {
			job.index = this.jobId;
			job.detail = jobTitle;
			job.label = companyName;
			
			job.startYear = startYear;
			job.startMonth = startMonth;
			
			job.endYear = endYear;
			job.endMonth = endMonth;
			
			job.remark = industryCode;
			
			JSONObject jo = new JSONObject();
			try {
				jo.put("id", job.index);
				jo.put("UID", currentUser.uid);
				jo.put("title", job.detail);
				jo.put("companyName", job.label);
				jo.put("startYear", job.startYear);
				jo.put("startMonth", job.startMonth);
				jo.put("endYear", job.endYear);
				jo.put("endMonth",job.endMonth);
				// location and description have no fields on this screen and are always sent as
				// empty strings.
				jo.put("location", "");
				jo.put("description", "");
				jo.put("industry", job.remark);
				addedJobs = new JSONArray();
				updatedJobs = new JSONArray();
				if (editMode == 0) {
					addedJobs.put(jo);
				} else {
					updatedJobs.put(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// deletedJobs is the empty array from initViews, so the request carries only the one
			// added or updated record.
			getAppService().updateJobExperiences(this.addedJobs, this.updatedJobs, this.deletedJobs, new JsonCallback() {

				int resultCode;

				// Reads response.Result.back, falling back to -1 when either level is missing;
				// only 0 counts as success.
				final void parseResult(JSONObject response)
						throws JSONException {
					resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "back", -1);
				}

				@Override
				public void onStart() {
					getActivityHelper().showProgressDialog(R.string.text_saving);
				}

				public void handleResponse(final JSONObject response,
						final ServiceCallback.ResponseInfo responseInfo) throws Exception {
					parseResult(response);
					// On success the user info is refreshed before finishing, so the caller
					// reloads from up-to-date data.
					if (resultCode == 0) {
						getAppService().refreshCurrentUserInfo(
								new JsonCallback<JSONObject>() {
									@Override
									public void onComplete() {
										getActivityHelper().dismissProgressDialog();
										EventBus.getDefault().post(new IndustryChangedEvent());
										// The dialog is dismissed and the event posted inside
										// onComplete, while the toast, result and finish go
										// through mHandler.
										mHandler.post(new Runnable() {//将消息发送到UI线程中显示
											
											@Override
											public void run() {
												Toast.makeText(getMainActivity(), 
														getString(R.string.text_save_successfully), Toast.LENGTH_SHORT).show();
												setResult(-1);//设置当前页面返回的数据
												finish();
											}
										});
									}
						});
					} else {
						// A non-zero back code keeps the screen open with its input, so the user
						// can save again.
						getActivityHelper().dismissProgressDialog();
						getActivityHelper().showToast(R.string.text_save_failure);
					}
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleException(error);
				}

				@Override
				public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					// The raw result is cast to JSONObject and routed through handleResponse,
					// where all success and failure handling lives.
					handleResponse((JSONObject) result, responseInfo);
				}
			});
		}
	}

	/**
	 * Opens only when no start dialog is showing, so repeated taps do not stack dialogs; it starts
	 * at pickerStartYear/pickerStartMonth, day 1.
	 */
	@SuppressLint("NewApi")
	public void showStartDatePicker() {
		if (startDatePicker == null || !startDatePicker.isShowing()) {
			startCalendar = Calendar.getInstance();
			startCalendar.setTime(new Date());

			startDatePicker = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startPicked = true;
					// The start must fall in a strictly earlier month than the end: with end month
					// 5 of the same year, month 6 is refused as later, month 5 is refused as the
					// same month, and month 4 is accepted.
					if (endYear < year) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_lte_end_time, Toast.LENGTH_SHORT).show();
						startPicked = false;
					} else if (endYear == year 
							&& endMonth < monthOfYear + 1) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_lte_end_time, Toast.LENGTH_SHORT).show();
						startPicked = false;
					} else if (endYear == year 
							&& endMonth == monthOfYear + 1) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_of_month, Toast.LENGTH_SHORT).show();
						startPicked = false;
					}
					if (startPicked) {
						startTimeSet = true;
						startYear = year;
						startMonth = monthOfYear + 1;
						
						pickerStartYear = year;
						pickerStartMonth = monthOfYear;
						
						startTimeView.setText(startYear + "-" + startMonth);
						startTimeView.setTextColor(Color.BLACK);
					}
				}
			}, pickerStartYear, pickerStartMonth, 1);
			
			// On API levels above 11 the picker cannot go beyond one month before today; the
			// checks in onDateSet still apply to whatever is picked.
			if(Build.VERSION.SDK_INT > 11){//日期选择器，最大值为当前日期的前一个月
				Calendar c=Calendar.getInstance();
				c.setTime(new Date());
				c.add(Calendar.MONTH, -1);
				startDatePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
			}
			
			startDatePicker.show();
		}
	}
	
	/**
	 * Mirrors showStartDatePicker for the end month but sets no maximum date and never touches
	 * startTimeSet.
	 */
	public void showEndDatePicker() {
		if (endDatePicker == null || !endDatePicker.isShowing()) {
			endCalendar = Calendar.getInstance();
			endCalendar.setTime(new Date());

			endDatePicker = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					endPicked = true;
					// The end must fall in a strictly later month than the start: with start month
					// 4 of the same year, month 3 is refused, month 4 is refused as the same
					// month, and month 5 is accepted.
					if (startYear > year) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_gte_end_time, Toast.LENGTH_SHORT).show();
						endPicked = false;
					} else if (startYear == year 
							&& startMonth > monthOfYear + 1) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_gte_end_time, Toast.LENGTH_SHORT).show();
						endPicked = false;
					} else if (startYear == year 
							&& startMonth == monthOfYear + 1) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_of_month, Toast.LENGTH_SHORT).show();
						endPicked = false;
					}
					if (endPicked) {
						endYear = year;
						endMonth = monthOfYear + 1;
						
						pickerEndYear = year;
						pickerEndMonth = monthOfYear;
						
						endTimeView.setText(endYear + "-" + endMonth);
					}
				}
			}, pickerEndYear, pickerEndMonth, 1);
			
			endDatePicker.show();
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before ViewUtils.inject so the @ViewInject fields can be found in it.
        super.setContentView(R.layout.me_job_addoreditor_activity);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        editMode = getIntent().getIntExtra("extra_mejobtype", -1);
		job = (User.TimeRangeWithDetail) getIntent().getSerializableExtra("extra_job_obj");
		presetCompanyName = getIntent().getStringExtra("extra_mejob_companyname");
		currentUser = getCurrentUser();
        
        // initViews must run before loadJob, because loadJob writes into the views that setup has
        // wired.
        initViews();
        loadJob();
    } 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 212 matches the request code used when the industry chooser is opened in onClick.
		case 212:
			if (resultCode == RESULT_OK) {
				// A code that UserIndustryConstant does not recognise leaves the previous industry
				// and label unchanged.
				IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
				if(iuc != null) {
					industryCode = iuc.iuCode;
					industryView.setText(iuc.name);
					industryView.setTextColor(Color.BLACK);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		switch (id) {
		case R.id.company_start_time://开始的时间
			showStartDatePicker();
			break;
		case R.id.company_end_time://结束的时间
			showEndDatePicker();
			break;
			
		case R.id.tx_industry: {
		    Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_chooseType", 2);
			// The chooser is preselected with the user's personal industry code, not with the
			// job's current industryCode.
			intent.putExtra("extra_industryUnionCode", getCurrentUser().personIUCode);
			startActivityForResult(intent, 212);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		    break;
		}
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Kept between clicks so each show method can check isShowing before making a new dialog.
	 */
	DatePickerDialog startDatePicker, endDatePicker;
	
}
