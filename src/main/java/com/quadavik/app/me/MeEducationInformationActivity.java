/*
 * Shows the current user's education entries as a list and lets the user add, edit or delete them.
 * loadEducations copies the user's education array into educationList, and refreshEducationList
 * posts refreshEducationViews, which builds one row per entry. Tapping a row or the add button
 * opens MeEducationAddOrEditorActivity with request code 238, and a RESULT_OK reply reloads the
 * list. A confirmed long press sends the entry id through updateEducationExperiences, then
 * refreshes the current user and reloads. finish always returns RESULT_OK to the caller.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.IndustryChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的--教育经历界面
 */
@NBSInstrumented
public class MeEducationInformationActivity extends AbstractBaseActivity implements View.OnClickListener{
	private  LinearLayout addEducationButton;
	private  LinearLayout educationListLayout;
	private LayoutInflater layoutInflater;
	private User currentUser;
	/**
	 * Rebuilt from the current user by loadEducations; its order is the row order.
	 */
	List<User.TimeRangeWithText> educationList = new ArrayList<User.TimeRangeWithText>();
	private ImageView divider; 
	/**
	 * deletedEducations holds only the id confirmed for the current delete.
	 * Every delete sends the whole array along with the other two, which this screen never fills.
	 */
	public JSONArray addedEducations;
	public JSONArray editedEducations;
	public JSONArray deletedEducations;
	
	@SuppressWarnings("deprecation")
	public void setupNavigationBar(){
		getNavigationBarHelper().titleText.setText(R.string.text_education_experience);
		getNavigationBarHelper().setupDefaultStyle();
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		switch (id) {
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * 单击item
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The row's plain tag holds the whole entry, which is passed as the serializable extra
			// together with edit mode 1.
			final User.TimeRangeWithText education = (User.TimeRangeWithText) v.getTag();
			Intent intent = new Intent(getMainActivity(), MeEducationAddOrEditorActivity.class);
			//修改教育经历
			intent.putExtra("extra_mejobtype", 1);
			intent.putExtra("extra_job_obj", education);
			// The add button uses the same request code 238, so onActivityResult handles both
			// replies the same way.
			startActivityForResult(intent, 238);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * 点击“+”号  增加教育经历
	 */
	private final View.OnClickListener addClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			//设置 "+"号 到 跳到 增加教育经历详情
			Intent intent = new Intent(getMainActivity(), MeEducationAddOrEditorActivity.class);
			//添加教育经历
			intent.putExtra("extra_mejobtype", 0);
			// Add mode sends no entry object, and the editor creates a new one.
			startActivityForResult(intent, 238);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * 长按删除教育经历
	 */
	private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Reads the entry id from the tag_id slot; returning true consumes the press, so the
			// tap listener does not also fire.
			int educationIndex = (Integer) v.getTag(R.id.tag_id);
			showDeleteDialog(v, educationIndex);
			return true;
		}
		
	};
	
	private void refreshEducationViews() {
		// Removes all old rows first, so repeated calls never duplicate entries.
		educationListLayout.removeAllViews();
		for (final User.TimeRangeWithText job: educationList) {
			LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.me_item_job_and_education_view, null);
			TextView nameView = (TextView) itemView.findViewById(R.id.item_job_name);
			TextView timeView = (TextView) itemView.findViewById(R.id.item_job_time);
			nameView.setText(job.label);
			timeView.setText(job.toYearRangeText());
			// Each row carries two tags: the entry object for the tap handler and its id under
			// R.id.tag_id for the long-press handler.
			itemView.setTag(job);
			itemView.setTag(R.id.tag_id, job.index);
			itemView.setOnClickListener(itemClickListener);
			itemView.setOnLongClickListener(itemLongClickListener);
			educationListLayout.addView(itemView);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_educationinformation_activity);
		super.onCreate(savedInstanceState);
		// The inflater, the user and the arrays are set, and initViews finds the divider, before
		// loadEducations runs, because it uses both the user and the divider.
		layoutInflater = LayoutInflater.from(this);
		currentUser=getCurrentUser();
		addedEducations = new JSONArray();
		editedEducations = new JSONArray();
		deletedEducations = new JSONArray();
		initViews();
		loadEducations();
		refreshEducationList();
	}
	
	public void  initViews() {
		setupNavigationBar();
		addEducationButton=(LinearLayout) findViewById(R.id.ln_add_education);
		educationListLayout=(LinearLayout) findViewById(R.id.ln_education);
		divider=(ImageView) findViewById(R.id.reg_line);
		addEducationButton.setOnClickListener(addClickListener);
		
	}
	/**
	 * 弹出删除对话框
	 * @param v
	 * @param educationIndex
	 */
	public void showDeleteDialog(View v, final int  educationIndex){
		// 弹出选择菜单
		new MessageDialogBuilder(getMainActivity())
				.setTitle(R.string.text_me_activity_delete_education_title)
				.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel leaves the array as it was; only the positive button rebuilds it
						// and starts the delete.
						deletedEducations = new JSONArray();
						deletedEducations.put(educationIndex);
						deleteEducation();
					}
				}).show();
	
	}

	//加载教育经历
	public void loadEducations(){
		educationList.clear();
		try {

		JSONArray educations=currentUser.getEducationArray();
		// The divider shows only when the array has at least one entry.
		divider.setVisibility(JSONUtils.isEmpty(educations)?View.GONE : View.VISIBLE);
			for (int i = 0, count=educations.length(); i < count; i++) {
			JSONObject jsonObject = educations.getJSONObject(i);			
			User.TimeRangeWithText educationLabel = new User.TimeRangeWithText();
			// Missing keys fall back to id -1, empty strings, and 0 for years and months; the
			// editor later replaces a 0 month with its default month.
			educationLabel.index = JSONUtils.getInt(jsonObject,"id", -1);
			educationLabel.label = JSONUtils.getString(jsonObject, "schoolName", "");
			educationLabel.detail = JSONUtils.getString(jsonObject, "degree", "");
			educationLabel.startYear = JSONUtils.getInt(jsonObject, "startYear", 0);
			educationLabel.endYear = JSONUtils.getInt(jsonObject, "endYear", 0);	
			educationLabel.startMonth =  JSONUtils.getInt(jsonObject, "startMonth", 0);
			educationLabel.endMonth =JSONUtils.getInt(jsonObject, "endMonth", 0);
			educationList.add(educationLabel);

			}
		} catch (JSONException e) {
			// A JSONException stops the loop, and the entries parsed before it stay in the list.
			LogUtils.printStackTrace(e);
			}
		
	}
	
	public void refreshEducationList() {
	      // Posting through mHandler defers the rebuild to that handler's thread, which lets the
	      // service callbacks call this method.
	      mHandler.post(new Runnable() {
				public void run() {
					refreshEducationViews();
				}
			});
		}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void finish() {
		// Every way of leaving this screen reports RESULT_OK.
		setResult(Activity.RESULT_OK);
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 238:
			// Any other result code leaves the list as it is.
			if (resultCode == Activity.RESULT_OK) {
				loadEducations();
				refreshEducationList();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 删除
	 */
	public void deleteEducation() {
		// addedEducations and editedEducations stay the empty arrays from onCreate, so the request
		// carries only the deletion.
		getAppService().updateEducationExperiences(addedEducations, editedEducations, deletedEducations,
				new JsonCallback() {

					@Override
					public void onError(Exception ex) {
						getActivityHelper().handleException(ex);
					}

					@Override
					public void onStart() {
						getActivityHelper().showProgressDialog(R.string.text_saving);
					}

					public void handleResponse(JSONObject responseObject,
											   ServiceCallback.ResponseInfo responseInfo) throws Exception {
						// Runs for every completed response: it closes the progress dialog and
						// posts IndustryChangedEvent, then on mHandler shows the toast and
						// refreshes the current user.
						getActivityHelper().dismissProgressDialog();
						EventBus.getDefault().post(
								new IndustryChangedEvent());
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(getMainActivity(),
										getString(R.string.text_delete_ok),
										Toast.LENGTH_SHORT).show();
								getAppService().refreshCurrentUser(new JsonCallback() {

									public void handleResponse(JSONObject responseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
										// Reloads from the refreshed user, so the deleted entry no
										// longer appears.
										loadEducations();
										refreshEducationList();
									}

									@Override
									public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
										handleResponse((JSONObject) result, responseInfo);
									}

								});
							}

						});
					}

					@Override
					public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						handleResponse((JSONObject) result, responseInfo);
					}

				});

	}
}
