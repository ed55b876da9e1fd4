/*
 * Adds a new education entry or edits an existing one, chosen by an integer intent extra that
 * onCreate reads: 0 means add, and any other value edits the serialized entry passed with it.
 * onCreate injects the views, reads both extras and resets the three JSON arrays, then runs
 * setupNavigationBar and initData in that order, so the title and listeners exist before the
 * fields are filled. Two month pickers write the shared year and month fields, and each checks its
 * pick against the other end of the range. Saving validates the form and sends a one-entry array
 * to updateEducationExperiences; on success it refreshes the current user and finishes with
 * RESULT_OK.
 */
package com.quadavik.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.IndustryChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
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
 *   教育经历增加修改页面
 */

@NBSInstrumented
public class MeEducationAddOrEditorActivity extends AbstractBaseActivity implements View.OnClickListener{
	
    @ViewInject(R.id.company_start_time)
    private  TextView startTimeText;
    @ViewInject(R.id.company_end_time)
    private  TextView endTimeText;
    
    @ViewInject(R.id.ed_company_name)
    private  EditText schoolNameEdit;
    @ViewInject(R.id.ed_job)
    private  EditText degreeEdit;
    
	/**
	 * Both are reassigned each time a picker opens; in add mode they also produce the default
	 * range.
	 */
	private Calendar startCalendar = null;
	private Calendar endCalendar = null;
	
	//添加教育经历,修改教育经历标志
	private int jobType;
	//作为添加教育经历的 id
	private int educationId;
	/**
	 * Year and 1-based month, the values that are displayed and saved.
	 */
	int startYear;
	int startMonth;
	/**
	 * The picker fields hold the same dates with 0-based months, as DatePickerDialog expects, and
	 * each picker opens at them.
	 */
	int pickerStartYear;
	int pickerStartMonth;
	
	int endYear;
	int endMonth;
	int pickerEndYear;
	int pickerEndMonth;
	
	/**
	 * The valid flags are recomputed on every pick; startDateSelected turns true only after an
	 * accepted start pick, and saveEducation checks it in add mode.
	 */
	boolean startDateValid;
	boolean endDateValid;	
	boolean startDateSelected;
	User.TimeRangeWithText education;
    DatePickerDialog startDatePickerDialog;
    DatePickerDialog endDatePickerDialog;
    /**
     * Rebuilt on every save: exactly one of addedEducations or editedEducations gets the entry,
     * and deletedEducations keeps the empty array created in onCreate.
     */
    public JSONArray addedEducations;
    public JSONArray editedEducations;
    public JSONArray deletedEducations;
	
	@SuppressWarnings("deprecation")
	public void setupNavigationBar(){
		// Add mode gets the add title; any other jobType gets the edit title.
		getNavigationBarHelper().titleText.setText(jobType == 0 ?
				R.string.text_me_activity_add_education_title : 
					R.string.text_me_activity_editor_education_title);
		getNavigationBarHelper().setupDefaultStyle();
		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		// The right text button becomes the save action, and the two time labels open their
		// pickers through onClick below.
		getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);
		
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		switch (id) {
		case R.id.company_start_time:
			showStartDatePicker();
			break;
		case R.id.company_end_time:
			showEndDatePicker();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public void initData() {
		//根据标志区分是增加,还是修改
		if (jobType == 0) {
			education = new User.TimeRangeWithText();
			educationId = 0;
			startCalendar=Calendar.getInstance();
			startCalendar.setTime(new Date());
			// The default start is September of last year. Calendar months are 0-based, so index 8
			// is September: if the current year is Y, startYear is Y-1, startMonth is 9 and
			// pickerStartMonth is 8.
			startCalendar.add(Calendar.YEAR, -1);
			startCalendar.set(Calendar.MONTH, 8);
			startYear = startCalendar.get(Calendar.YEAR);
			//Calendar的month从0开始
			startMonth = startCalendar.get(Calendar.MONTH) + 1;
			pickerStartYear = startCalendar.get(Calendar.YEAR);
			pickerStartMonth = startCalendar.get(Calendar.MONTH);
			
			endCalendar=Calendar.getInstance();
			endCalendar.setTime(new Date());
			// The default end is June of the current year (index 5, so endMonth is 6), which keeps
			// the default start before the default end.
			endCalendar.set(Calendar.MONTH, 5);
			endYear = endCalendar.get(Calendar.YEAR);
			endMonth = endCalendar.get(Calendar.MONTH)  + 1;
			pickerEndYear = endCalendar.get(Calendar.YEAR);
			pickerEndMonth = endCalendar.get(Calendar.MONTH);
		}else{
			 // If no entry object arrived, every date field keeps its int default of 0.
			 if (education != null) {
				 educationId = education.index;
				  startYear = education.startYear;
				  // A stored month of 0, which loadEducations in the list screen gives when the
				  // key is missing, falls back to 6 for the start and 9 for the end; the picker
				  // months use the matching 0-based values, 5 and 8.
				  startMonth = education.startMonth == 0 ? 6 : education.startMonth;
				  endYear = education.endYear;
				  endMonth = education.endMonth == 0 ? 9 : education.endMonth;
				  pickerStartYear = education.startYear;
				  pickerStartMonth = education.startMonth == 0 ? 5 : education.startMonth - 1;
				  pickerEndYear= education.endYear;
				  pickerEndMonth = education.endMonth == 0 ? 8 : education.endMonth - 1;
				  
				  startTimeText.setText(startYear + "-"
						  +startMonth);
				  startTimeText.setTextColor(android.graphics.Color.BLACK);
				  endTimeText.setText(endYear + "-"
						  +endMonth);
				  schoolNameEdit.setText(education.label);
				  degreeEdit.setText(education.detail);
			 }
		}
	
	}
	 
	    //保存
	public void saveEducation() {
		String schoolName=schoolNameEdit.getText().toString();
		String degree=degreeEdit.getText().toString();
		//设置：内容不能为空
		if ((!startDateSelected)&&(jobType==0)) {
			Toast.makeText(getMainActivity(), getString(R.string.hint_input_me_activity_add_education_start_time),
					Toast.LENGTH_SHORT).show();

		}else  if(StringUtils.isEmpty(schoolName)){
			Toast.makeText(getMainActivity(), getString(R.string.hint_input_me_activity_add_education_schoolname),
					Toast.LENGTH_SHORT).show();
			
		}else if(StringUtils.isEmpty(degree)){
			Toast.makeText(getMainActivity(), getString(R.string.hint_input_me_activity_add_education_degreename),
					Toast.LENGTH_SHORT).show();
		}else{
			
			// Writes the form values back into the entry object, then copies them into the JSON
			// keys the server call receives.
			education.index=educationId;
			education.detail=degree;
			education.label=schoolName;
			education.startYear=startYear;
			education.startMonth=startMonth;
			education.endYear=endYear;
			education.endMonth=endMonth;
			
			JSONObject jsonEducations = new JSONObject();
			try {
				jsonEducations.put("id", educationId);
				jsonEducations.put("schoolName", education.label);
				jsonEducations.put("degree", education.detail);
				jsonEducations.put("startYear", education.startYear);
				jsonEducations.put("endYear", education.endYear);
				jsonEducations.put("startMonth", education.startMonth);
				jsonEducations.put("endMonth", education.endMonth);
				// Both arrays are recreated here, so a repeated save sends only this one entry and
				// nothing from an earlier attempt.
				addedEducations = new JSONArray();
				editedEducations = new JSONArray();
				if (jobType == 0) {
					addedEducations.put(jsonEducations);
				}else {
					editedEducations.put(jsonEducations);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getAppService().updateEducationExperiences(addedEducations, editedEducations, deletedEducations,
					new JsonCallback() {
						int result;
						// Takes the status code from the "back" field of the "Result" object; a
						// missing object or field gives -1, which counts as failure.
						final void parseResult(JSONObject jsonData) throws JSONException{
							final JSONObject jsonStatus = JSONUtils.getJSONObject(jsonData,
									"Result", JSONUtils.EMPTY_JSONOBJECT);
							result = JSONUtils.getInt(jsonStatus, "back", -1);
						}
						public void handleResponse(JSONObject responseObject,
								ServiceCallback.ResponseInfo responseInfo) throws Exception {
							parseResult(responseObject);
							// Only code 0 is success; the current user is then reloaded, so the
							// list screen, which reads its entries from that user, sees the change
							// before this screen closes.
							if (result == 0) {
								getAppService().refreshCurrentUser(new JsonCallback<JSONObject>() {
									@Override
									public void onComplete() {
										getActivityHelper().dismissProgressDialog();
										EventBus.getDefault().post(
												new IndustryChangedEvent());
										// The toast, the result and finish are posted through
										// mHandler, so they run on that handler's thread after the
										// refresh callback.
										mHandler.post(new Runnable() {
											public void run() {
												Toast.makeText(
														getMainActivity(),
														getString(R.string.text_save_successfully),
														Toast.LENGTH_SHORT).show();
												// RESULT_OK tells the list screen to reload its
												// entries.
												setResult(Activity.RESULT_OK);
												finish();
											}
										});

									}
								});

							} else {
								getActivityHelper().dismissProgressDialog();
								getActivityHelper().showToast(R.string.text_save_failure);
							}
						}
											
						@Override
						public void onError(Exception ex) {
							getActivityHelper().handleException(ex);

						}

						@Override
						public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
							// Casts the raw result to JSONObject and passes it to handleResponse.
							handleResponse((JSONObject) result, responseInfo);
						}

						@Override
						public void onStart() {
							// Both outcome branches of handleResponse dismiss this progress
							// dialog.
							getActivityHelper().showProgressDialog(R.string.text_saving);
						}

					});	
		}
	}   
    
	@SuppressLint("NewApi") 
	public void showStartDatePicker(){
				// A new dialog is built on every open unless one is already showing, so it always
				// starts at the last accepted date, on day 1.
				if (startDatePickerDialog == null || !startDatePickerDialog.isShowing()){				
					startCalendar =  Calendar.getInstance();
					startCalendar.setTime(new Date());
					startDatePickerDialog = new DatePickerDialog(getMainActivity(),
							new DatePickerDialog.OnDateSetListener() {
								
								@SuppressWarnings("deprecation")
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
										
										startDateValid = true;
										 // A start is rejected unless it falls in an earlier month
										 // than the end: a later year, a later month in the same
										 // year and the same month each show a toast and leave the
										 // fields unchanged. With the end at year Y month 6,
										 // picking Y month 6 (monthOfYear 5) hits the third
										 // branch.
										 if (endYear < year) { 
											 Toast.makeText(getMainActivity(),
														R.string.tips_start_time_must_be_lte_end_time,
														Toast.LENGTH_SHORT).show();
												startDateValid =false;
										 }else if ((endYear == year) && (endMonth < monthOfYear + 1)) {
											 Toast.makeText(getMainActivity(),
														R.string.tips_start_time_must_be_lte_end_time,
														Toast.LENGTH_SHORT).show();
												startDateValid =false;
										 }else if ((endYear == year) && (endMonth == monthOfYear + 1)) {
											 Toast.makeText(getMainActivity(),
														R.string.tips_start_time_must_be_of_month,
														Toast.LENGTH_SHORT).show();
												startDateValid =false;
										 }		
										if (startDateValid) {
											startDateSelected = true;
											startYear = year;
											startMonth = monthOfYear + 1;//monthOfYear是从0开始
											pickerStartYear = year;
											 pickerStartMonth = monthOfYear;
											startTimeText.setText(startYear + "-"
														+startMonth);
											startTimeText.setTextColor(android.graphics.Color.BLACK);
									    }
				
								}
							},pickerStartYear,pickerStartMonth,1);
					
		            // On API levels above 11, the latest start that can be picked is one month
		            // before today.
		            if (Build.VERSION.SDK_INT > 11) {
		            	//最大可选日期为一个月前
		            	Calendar calendarDatePicker = Calendar.getInstance();
		            	calendarDatePicker.setTime(new Date());
		            	calendarDatePicker.add(Calendar.MONTH, -1);
		    			long  setDate = calendarDatePicker.getTimeInMillis();
		            	startDatePickerDialog.getDatePicker().setMaxDate(setDate);
		            }
					startDatePickerDialog.show();
				}
				
			}
	public void showEndDatePicker(){
				// Works like the start picker: the end must fall in a later month than the start,
				// and an accepted pick updates the 1-based fields, the 0-based fields and the
				// label. No maximum date is set here.
				if (endDatePickerDialog == null || !endDatePickerDialog.isShowing()){
					endCalendar =  Calendar.getInstance();
					endCalendar.setTime(new Date());
					endDatePickerDialog = new DatePickerDialog(getMainActivity(),
							new DatePickerDialog.OnDateSetListener() {
								
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
										endDateValid =true;
										 if (startYear > year) { 
											 Toast.makeText(getMainActivity(),
														R.string.tips_start_time_must_be_gte_end_time,
														Toast.LENGTH_SHORT).show();
												endDateValid =false;
										 }else if ((startYear == year) && (startMonth > monthOfYear + 1)) {
											 Toast.makeText(getMainActivity(),
														R.string.tips_start_time_must_be_gte_end_time,
														Toast.LENGTH_SHORT).show();
												endDateValid =false;
										 }else if ((startYear == year) && (startMonth == monthOfYear + 1)) {
											 Toast.makeText(getMainActivity(),
														R.string.tips_start_time_must_be_of_month,
														Toast.LENGTH_SHORT).show();
												endDateValid =false;
										 }
										if (endDateValid) {
											endYear = year;
											endMonth = monthOfYear+1;//monthOfYear是从0开始
											pickerEndYear = year;
											 pickerEndMonth = monthOfYear;
											endTimeText.setText(endYear + "-"
														+endMonth);
										}
										
									}},pickerEndYear,pickerEndMonth,1);
					endDatePickerDialog.show();
				}
			}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/**
	 * The save button handler, wrapped in the same trace enter and exit calls as onClick.
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			saveEducation();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and before ViewUtils.inject, which binds the
		// @ViewInject fields to views in that layout.
		super.setContentView(R.layout.me_education_addoreditor_activity);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Both extras must be read before setupNavigationBar and initData, which branch on jobType
		// and fill the form from education.
		jobType=getIntent().getIntExtra("extra_mejobtype",-1);
		education=(User.TimeRangeWithText) getIntent().getSerializableExtra("extra_job_obj");
		addedEducations=new JSONArray();
		editedEducations=new JSONArray();
		deletedEducations=new JSONArray();		
		setupNavigationBar();
		initData();

	}
}
