/*
 * Shows the user's work-experience list and lets the user add, edit or delete entries. onCreate
 * runs initViews, then loadJobs, which turns currentUser.getExperienceArray() into
 * TimeRangeWithDetail objects, and refreshJobs, which redraws the rows on mHandler. Tapping a row
 * opens MeJobAddOrEditorActivity in edit mode and the add button opens it in add mode, both with
 * request code 238, and a RESULT_OK reply reloads and redraws. A long press asks for confirmation
 * and sends a deletion through updateJobExperiences, after which the user info is refreshed and
 * the list rebuilt.
 */
package com.quadavik.app.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息-->修改工作经历
 */
@NBSInstrumented
public class MeJobInformationActivity extends AbstractBaseActivity implements View.OnClickListener {
	
	private LinearLayout addJobButton;
	private LinearLayout jobListLayout;
	private LayoutInflater layoutInflater;
	private ImageView divider;
	
	/**
	 * Rebuilt from the user's data by loadJobs and read only by renderJobs.
	 */
	List<User.TimeRangeWithDetail> jobs = new ArrayList<User.TimeRangeWithDetail>();
	
	/**
	 * Created empty in initViews; only deleteJobs is ever filled here, so submitChanges sends
	 * deletions alone.
	 */
	public JSONArray addJobs;
	public JSONArray updateJobs;
	public JSONArray deleteJobs;
	
	public void initViews() {
		getNavigationBarHelper().titleView.setText(R.string.text_jobs_experience);
		getNavigationBarHelper().enableBackKey();
		getNavigationBarHelper().actionLayout.setVisibility(View.INVISIBLE);
		
		addJobButton = (LinearLayout) findViewById(R.id.ln_add_job);
		jobListLayout = (LinearLayout) findViewById(R.id.ln_job);
		divider = (ImageView) this.findViewById(R.id.reg_line);
		
		addJobButton.setOnClickListener(addJobClickListener);
		
		addJobs = new JSONArray();
		updateJobs = new JSONArray();
		deleteJobs = new JSONArray();
	}
	
	/**
	 * Clears the container and inflates one row per job, in list order.
	 */
	private void renderJobs() {
		jobListLayout.removeAllViews();
		for (User.TimeRangeWithDetail job : jobs) {
			LinearLayout jobItem = (LinearLayout)layoutInflater.inflate(R.layout.me_item_job_and_education_view, null);
			// An entry with index -2 is drawn as a placeholder showing the user's company and a
			// "not written" note; its tag is the company name, so tapping it opens the add screen
			// with that name preset.
			if (job.index == -2) {
				TextView jobName = (TextView) jobItem.findViewById(R.id.item_job_name);
				TextView jobTime = (TextView) jobItem.findViewById(R.id.item_job_time);
				
				jobName.setText(currentUser.company);
				jobTime.setText(getString(R.string.text_me_activity_job_not_write));
				
				jobItem.setTag(currentUser.company);
				// The tag_id slot holds the index on every row, which the long-click listener
				// unboxes for deletion.
				jobItem.setTag(R.id.tag_id, job.index);
				jobItem.setOnClickListener(addJobClickListener);
				jobItem.setOnLongClickListener(jobLongClickListener);
				
				jobListLayout.addView(jobItem);
			} else {
				TextView jobName = (TextView) jobItem.findViewById(R.id.item_job_name);
				TextView jobTime = (TextView) jobItem.findViewById(R.id.item_job_time);
				
				jobName.setText(job.label);
				jobTime.setText(job.toYearRangeText());
				
				// The whole job object goes in the plain tag, so editJobClickListener can cast it
				// back and pass it to the editor.
				jobItem.setTag(job);
				jobItem.setTag(R.id.tag_id, job.index);
				jobItem.setOnClickListener(editJobClickListener);
				jobItem.setOnLongClickListener(jobLongClickListener);
				
				jobListLayout.addView(jobItem);
			}
		}
	}
	
	private final View.OnClickListener editJobClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
		    User.TimeRangeWithDetail job = (User.TimeRangeWithDetail) v.getTag();
			
			Intent intent = new Intent(getMainActivity(), MeJobAddOrEditorActivity.class);
			intent.putExtra("extra_mejobtype", 1);
			intent.putExtra("extra_job_obj", job);
			startActivityForResult(intent, 238);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final View.OnClickListener addJobClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The tag is null on the add button, since no tag is set on it here, so no preset name
			// is sent; on a placeholder row it is the user's company name.
			String companyName = (String) v.getTag();
			
			Intent intent = new Intent(getMainActivity(), MeJobAddOrEditorActivity.class);
			intent.putExtra("extra_mejobtype", 0);
			intent.putExtra("extra_mejob_companyname", companyName);
			startActivityForResult(intent, 238);
			AnalyticsTracker.trackEvent(getMainActivity(),"Clicktoaddanewworkexperience", "添加新的工作经历点击");
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final View.OnLongClickListener jobLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Every rendered row sets tag_id, so the unboxing has a value to read.
			int index = (Integer) v.getTag(R.id.tag_id);
			
			showDeleteDialog(v, index);
			// Returning true consumes the long press, so the row's click listener does not fire as
			// well.
			return true;
		}
	};
	
	public void showDeleteDialog(final View v, final int index) {
		new MessageDialogBuilder(getMainActivity())
			.setTitle(R.string.text_me_activity_delete_job_title)
			.setNegativeButton(R.string.text_cancel, DialogClickListeners.cancel)
			.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A fresh array makes each confirmation send only the one deletion just
					// chosen.
					deleteJobs = new JSONArray();
					// A negative index means there is no stored record to delete: the deletion is
					// recorded in preferences and the row removed locally, and submitChanges still
					// runs with an empty delete array.
					if (index < 0) {
						setJobDeleted(currentUser, true);
						jobListLayout.removeView(v);
						jobListLayout.invalidate();
					} else {
						deleteJobs.put(index);
					}
					submitChanges();
				}
			})
			.show();
	}
	

	/**
	 * Stores the flag under key "isdelete" in a preference file named "__jobdelete_" plus the
	 * user's uid; commit writes it synchronously.
	 */
	public void setJobDeleted(User user, boolean isDel) {
		String preSign = "__jobdelete_";
		String userName = "" + user.uid;
		String file = preSign + userName;

		SharedPreferences mSharedPreferences = this.getMainActivity()
				.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor mSharedEditor = mSharedPreferences.edit();
		mSharedEditor.putBoolean("isdelete", isDel);
		mSharedEditor.commit();
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		v.getId();
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Missing fields fall back to id -1, empty trimmed strings and 0 for years and months; a
	 * JSONException stops the loop but keeps the entries already added.
	 */
	public void loadJobs() {
		jobs.clear();
		try {
			JSONArray jobsHistoryArray = currentUser.getExperienceArray();//得到用户的工作经历
			// The divider is shown only when the user has at least one stored job.
			divider.setVisibility((!JSONUtils.isEmpty(jobsHistoryArray))?View.VISIBLE:View.GONE);
			for (int i = 0, count = jobsHistoryArray.length(); i < count; i++) {
				JSONObject jobHistory = jobsHistoryArray.getJSONObject(i);
				
				User.TimeRangeWithDetail job = new User.TimeRangeWithDetail();
				job.index = JSONUtils.getInt(jobHistory, "id", -1);
				job.label = JSONUtils.getString(jobHistory, "companyName", "").trim();
				job.detail = JSONUtils.getString(jobHistory, "title", "").trim();
				job.startYear = JSONUtils.getInt(jobHistory, "startYear", 0);
				job.startMonth = JSONUtils.getInt(jobHistory, "startMonth", 0);
				
				job.endYear = JSONUtils.getInt(jobHistory, "endYear", 0);
				job.endMonth = JSONUtils.getInt(jobHistory, "endMonth", 0);
				
				job.remark = JSONUtils.getString(jobHistory, "industry", "").trim();
				
				jobs.add(job);
			}
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
	}
	
	public void refreshJobs() {
		// Rendering is posted to mHandler so it runs on the UI thread even when called from a
		// network callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				renderJobs();
			}
		});
	}
	
	/**
	 * Sends the three arrays in one request; on back code 0 the user info is refreshed, then the
	 * list is reloaded and redrawn from it.
	 */
	public void submitChanges() {
		getAppService().updateJobExperiences(this.addJobs, this.updateJobs, this.deleteJobs, new JsonCallback() {

			int resultCode;

			final void parseResult(JSONObject response)
					throws JSONException {
				// back defaults to -1 when Result or back is missing, which is treated as failure.
				resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "back", -1);
			}

			@Override
			public void onStart() {
				getActivityHelper().showProgressDialog(R.string.text_saving);
			}

			public void handleResponse(final JSONObject response,
					final ServiceCallback.ResponseInfo responseInfo) throws Exception {
				parseResult(response);
				if (resultCode == 0) {
					getAppService().refreshCurrentUserInfo(
							new JsonCallback<JSONObject>() {
								@Override
								public void onComplete() {
				        			getActivityHelper().dismissProgressDialog();
				        			mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											EventBus.getDefault().post(new IndustryChangedEvent());
				        					Toast.makeText(getMainActivity(), 
				        							getString(R.string.text_delete_ok), Toast.LENGTH_SHORT).show();
				        					loadJobs();
				        					refreshJobs();
										}
									});
								}
					});
				} else {
					// On failure only the progress dialog is closed; the list is left as it was
					// and no message is shown.
					getActivityHelper().dismissProgressDialog();
				}
			}

			@Override
			public void onError(Exception error) {
				getActivityHelper().handleException(error);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResponse((JSONObject) result, responseInfo);
			}
		});
	}
	
	@Override
	public void finish() {
		// Always reports RESULT_OK, whatever happened on this screen, so the caller can reload.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views with findViewById.
        super.setContentView(R.layout.me_jobinformation_activity);
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(this);
        currentUser = getCurrentUser();

        initViews();
        loadJobs();
    	refreshJobs();
    } 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 238 matches both editor launches; the editor's setResult(-1) equals RESULT_OK, which
		// triggers the reload.
		case 238:
			if (resultCode == RESULT_OK) {
				loadJobs();
				refreshJobs();
			}
			break;
		}
	}

	private User currentUser;
}
