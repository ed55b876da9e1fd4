/*
 * Lets the signed-in user choose an upstream and a downstream industry and two sets of identity
 * types (upstream and downstream), then saves them to the profile. onCreate fetches the current
 * user and wires the views. It then queues loadCurrentUserData, which fills the labels, the
 * checked arrays and the code strings from that user. Industry labels open a picker activity whose
 * answer returns through onActivityResult. Identity labels open a multi-choice dialog that
 * rewrites the matching code string. Save copies the chosen codes onto the user and sends the
 * profile, and saveCallback closes the screen with RESULT_OK on success.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class MeUpDownIndustryActivity extends AbstractBaseActivity implements 
		View.OnClickListener {

	private User user;
	
	/**
	 * Comma-joined display names built by the identity dialog on OK; it is cleared each time a
	 * dialog opens and used for whichever list, up or down, that dialog edits.
	 */
	private String upIdentityText = "";
	/**
	 * Industry codes start from the user's stored values in initViews and change only on a
	 * resolvable picker result; save copies them back onto the user.
	 */
	private String upIndustryCode;
	private String downIndustryCode;
	private TextView upIndustryView;
	private TextView downIndustryView;
	private TextView upIdentityView;
	private TextView downIdentityView;
	/**
	 * Comma-joined identity codes for each list, written to the user on save. An empty string
	 * means nothing is chosen, and save then stops with a hint instead of sending.
	 */
	private String upIdentityCodes = "";
	private String downIdentityCodes = "";
	/**
	 * Type flags passed to showIdentityDialog; any value other than upChoice is handled as the
	 * downstream list.
	 */
	private final int upChoice = 0;
	private final int downChoice = 1;
	/**
	 * Codes parsed from the user's stored identity strings by loadCurrentUserData and used to tick
	 * the matching dialog entries.
	 */
	final ArrayList<Integer> upIdentityIds = new ArrayList<Integer>();
	final ArrayList<Integer> downIdentityIds = new ArrayList<Integer>();
	/**
	 * Indexed like ALL_IDENTITY. The dialog edits a copy of this array and writes it back on OK, so
	 * confirmed ticks carry over from one opening to the next.
	 */
	boolean [] upIdentityChecked = new boolean[UserIdentityConstant.ALL_IDENTITY.size()];
	boolean [] downIdentityChecked = new boolean[UserIdentityConstant.ALL_IDENTITY.size()];
	
	/**
	 * 初始化UI
	 */
	public void initViews() {
		getNavigationBarHelper().titleView.setText(R.string.text_choose_up_down_industry_title);
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);
		
		upIndustryView = (TextView) findViewById(R.id.tx_like_up_industry);
		upIdentityView = (TextView) findViewById(R.id.tx_like_up_identity);
		downIndustryView = (TextView) findViewById(R.id.tx_like_down_industry);
		downIdentityView = (TextView) findViewById(R.id.tx_like_down_identity);
		
		upIndustryView.setOnClickListener(this);
		downIndustryView.setOnClickListener(this);
		upIdentityView.setOnClickListener(this);
		downIdentityView.setOnClickListener(this);
		
		// Read here so the picker opens on the stored industry and an untouched industry is saved
		// as it was; user must already be set, which onCreate does before calling this.
		upIndustryCode = user.upIndustry;
		downIndustryCode = user.downIndustry;
	}
	
	/**
	 * 上下游职位选择Dialog
	 */
	public void showIdentityDialog(final int type,final boolean [] choicelItems) {
		upIdentityText = "";
		final List<Integer> selected = new ArrayList<Integer>();
		// Ticks are made on checkedCopy, so Cancel or dismissing the dialog leaves choicelItems,
		// and with it the caller's saved selection, unchanged.
		final boolean [] checkedCopy = choicelItems.clone();
		AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
		String title = "请选择你感兴趣的上游供应链(多选)";
		if(type != upChoice) {
			title = "请选择你感兴趣的下游供应链(多选)";
		}
		builder.setTitle(title);
		builder.setMultiChoiceItems(UserIdentityConstant.getIdentityStrings(), checkedCopy,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Only the copy changes while the dialog is open.
						checkedCopy[which] = isChecked;
					}
				});
		builder.setPositiveButton(getString(R.string.text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Commit the ticks, then rebuild the code string from scratch so unticked
						// entries drop out. Example: ticks at indexes 0 and 2 give names "n0,n2"
						// and codes "c0,c2", each code looked up from the name at that index.
						System.arraycopy(checkedCopy, 0, choicelItems, 0, choicelItems.length);
						if(type == upChoice){
							upIdentityCodes = "";
						}else{
							downIdentityCodes = "";
						}
						for (int i = 0; i < choicelItems.length; i++) {
							if (choicelItems[i]) {
								selected.add(i);
							}
						}
						// The first entry is added bare and each later one after a comma, so no
						// separator leads or trails; with nothing ticked both strings stay empty.
						for (int i = 0; i < selected.size(); i++) {
							if (i == 0) {
								upIdentityText += UserIdentityConstant.getIdentityStrings()[selected
										.get(i)];
								if(type == upChoice){
									upIdentityCodes += UserIdentityConstant
											.getIdentityCode(UserIdentityConstant
													.getIdentityStrings()[selected
													.get(i)]).code;
								}else{
									downIdentityCodes += UserIdentityConstant
											.getIdentityCode(UserIdentityConstant
													.getIdentityStrings()[selected
													.get(i)]).code;
								}
								
							} else {
								upIdentityText += "," + UserIdentityConstant.getIdentityStrings()[selected
										.get(i)];
								if(type == upChoice){
									upIdentityCodes += ","
											+ UserIdentityConstant
													.getIdentityCode(UserIdentityConstant
															.getIdentityStrings()[selected
															.get(i)]).code;
								}else{
									downIdentityCodes += ","
											+ UserIdentityConstant
													.getIdentityCode(UserIdentityConstant
															.getIdentityStrings()[selected
															.get(i)]).code;
								}
								
							}
						}
						// Only the label of the list being edited is updated and darkened.
						if(type == upChoice){
							upIdentityView.setText(upIdentityText);
							upIdentityView.setTextColor(Color.BLACK);
						}else{
							downIdentityView.setText(upIdentityText);
							downIdentityView.setTextColor(Color.BLACK);
						}
						
					}
				});
		builder.setNegativeButton(getString(R.string.text_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing is copied back, so ticks made during this opening are dropped.
						return;
					}
				});
		builder.create().show();
	}
	
	/**
	 * 加载当前登录用户数据
	 */
	public void loadCurrentUserData() {
		// The work is queued through mHandler rather than run inline; the views it fills were
		// found by initViews, which onCreate calls first.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(StringUtils.isNotEmpty(getCurrentUser().upIndustry)){
					IndustryUniteCode industryUniteCode = UserIndustryConstant
							.getIndustryUniteCode(getCurrentUser().upIndustry);
					// An industry code that does not resolve leaves the label at its layout
					// default.
					if (industryUniteCode != null) {
						upIndustryView.setText(industryUniteCode.name);
						upIndustryView.setTextColor(Color.BLACK);
					}
				}
				if(StringUtils.isNotEmpty(getCurrentUser().upIdentityType)){
					String[] array = getCurrentUser().upIdentityType
							.split(",");
					for (String s : array) {
						s = s.trim();
						// isDigitsOnly accepts an empty string, so the emptiness test keeps
						// Integer.valueOf from seeing one. Example: "3, 5,x" yields 3 and 5, and
						// "x" is skipped.
						if (StringUtils.isNotEmpty(s)
								&& TextUtils.isDigitsOnly(s)) {
							upIdentityIds.add(Integer.valueOf(s));
						}
					}
					String infoStr = "";
					// The label uses each code's remark text and the code string uses the codes
					// themselves, both comma-joined in stored order.
					for (int i = 0; i < upIdentityIds.size(); i++) {
						if(i == 0){
							infoStr += UserIdentityConstant.getIdentityCodeTextRemark(upIdentityIds.get(i));
							upIdentityCodes += String.valueOf(upIdentityIds.get(i));
						}else{
							upIdentityCodes += "," + String.valueOf(upIdentityIds.get(i));
							infoStr += "," +  UserIdentityConstant.getIdentityCodeTextRemark(upIdentityIds.get(i));
						}
						
					}
					
					// Ticks every ALL_IDENTITY entry whose code was stored, so the dialog opens on
					// the saved choice; stored codes absent from ALL_IDENTITY tick nothing.
					for (int i = 0; i < UserIdentityConstant.ALL_IDENTITY.size(); i++) {
						upIdentityChecked[i] = false;
						if (upIdentityIds
								.contains(UserIdentityConstant.ALL_IDENTITY
										.get(i).code)) {
							upIdentityChecked[i] = true;
						}
					}
					
					upIdentityView.setText(infoStr);
					upIdentityView.setTextColor(Color.BLACK);
				}
				
				
				if(StringUtils.isNotEmpty(getCurrentUser().downIndustry)){
					IndustryUniteCode industryUniteCode = UserIndustryConstant
							.getIndustryUniteCode(getCurrentUser().downIndustry);
					if (industryUniteCode != null) {
						downIndustryView.setText(industryUniteCode.name);
						downIndustryView.setTextColor(Color.BLACK);
					}
				}
				// Same parsing as the upstream block, writing the downstream fields.
				if(StringUtils.isNotEmpty(getCurrentUser().downIdentityType)){
					String[] array = getCurrentUser().downIdentityType
							.split(",");
					for (String s : array) {
						s = s.trim();
						if (StringUtils.isNotEmpty(s)
								&& TextUtils.isDigitsOnly(s)) {
							downIdentityIds.add(Integer.valueOf(s));
						}
					}
					String infoStr = "";
					for (int i = 0; i < downIdentityIds.size(); i++) {
						if(i == 0){
							infoStr += UserIdentityConstant.getIdentityCodeTextRemark(downIdentityIds.get(i));
							downIdentityCodes += String.valueOf(downIdentityIds.get(i));
						}else{
							infoStr += "," + UserIdentityConstant.getIdentityCodeTextRemark(downIdentityIds.get(i));
							downIdentityCodes += "," + String.valueOf(downIdentityIds.get(i));
						}
						
					}
					
					for (int i = 0; i < UserIdentityConstant.ALL_IDENTITY.size(); i++) {
						downIdentityChecked[i] = false;
						if (downIdentityIds
								.contains(UserIdentityConstant.ALL_IDENTITY
										.get(i).code)) {
							downIdentityChecked[i] = true;
						}
					}
					
					downIdentityView.setText(infoStr);
					downIdentityView.setTextColor(Color.BLACK);
				}
			}
		});
	}
	
	public void save(){
		// Industry codes are copied onto user before the checks; the upstream list is checked
		// first, so at most one hint shows.
		user.upIndustry = upIndustryCode;
		user.downIndustry = downIndustryCode;
		if(StringUtils.isEmpty(upIdentityCodes)){
			Toast.makeText(this, R.string.hint_input_me_activity_company_info7, Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtils.isEmpty(downIdentityCodes)){
			Toast.makeText(this, R.string.hint_input_me_activity_company_info8, Toast.LENGTH_SHORT).show();
			return;
		}
		// Both lists are non-empty here; reloadData runs on the updated user before the request
		// goes out with saveCallback.
		user.upIdentityType = upIdentityCodes;
		user.downIdentityType = downIdentityCodes;
		user.reloadData();
		getAppService().saveUserProfile(false, saveCallback);
	}

	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			save();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * 保存对象事件监听器
	 */
	final ServiceCallback<JSONObject> saveCallback = new JsonCallback<JSONObject>() {

		@Override
		public void onStart() {
			getActivityHelper().showProgressDialog(R.string.text_me_activity_profile_toast_info3);
		}

		@Override
		public void onFinish(JSONObject object,
				ServiceCallback.ResponseInfo info) throws Exception {
			// A missing Result becomes an empty object and a missing back becomes -2, so either
			// counts as failure; only 0 means success.
			JSONObject result = JSONUtils.getJSONObject(object, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int resultCode = JSONUtils.getInt(result, "back", -2);
			// A server message is looked for at the top level first, then inside Result, and shown
			// only when non-empty, after the progress dialog from onStart is closed.
			JSONObject messageJsonObject = JSONUtils.getJSONObject(object,	"Message", null);
			getActivityHelper().dismissProgressDialog();
			if(messageJsonObject == null){
				messageJsonObject = JSONUtils.getJSONObject(result,	"Message", null);
			}
			if(JSONUtils.isNotEmpty(messageJsonObject)) {
				getActivityHelper().showMessage(messageJsonObject);
			}
			if(resultCode == 0){
				showToast(getString(R.string.text_save_successfully),Toast.LENGTH_SHORT);
				// Subscribers to IndustryChangedEvent learn of the change before RESULT_OK and
				// finish return to the caller.
				EventBus.getDefault().post(new IndustryChangedEvent());
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showToast(getString(R.string.text_save_failure),Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleException(e);
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 234 and 235 match the upstream and downstream picker launches in onClick;
		// a code that does not resolve keeps the current choice and label.
		if(requestCode == 234){
			if(resultCode == Activity.RESULT_OK){
				String iuCode = data.getStringExtra("result_industryUnionCode");
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
				if(industryUniteCode != null){
					this.upIndustryCode = industryUniteCode.iuCode;
					upIndustryView.setText(industryUniteCode.name);
					upIndustryView.setTextColor(Color.BLACK);
				}
			}
		}else if(requestCode == 235){
			if(resultCode == Activity.RESULT_OK){
				String iuCode = data.getStringExtra("result_industryUnionCode");
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
				if(industryUniteCode != null){
					this.downIndustryCode = industryUniteCode.iuCode;
					downIndustryView.setText(industryUniteCode.name);
					downIndustryView.setTextColor(Color.BLACK);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch(v.getId()){
			case R.id.tx_like_up_industry:
				Intent startIntent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				// The picker gets choose type 2 and the current code, and its answer comes back to
				// onActivityResult.
				startIntent.putExtra("extra_chooseType", 2);
				startIntent.putExtra("extra_industryUnionCode", upIndustryCode);
				startActivityForResult(startIntent, 234);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom,R.anim.no_anim);
				break;
			case R.id.tx_like_down_industry:
				startIntent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				startIntent.putExtra("extra_chooseType", 2);
				startIntent.putExtra("extra_industryUnionCode", downIndustryCode);
				startActivityForResult(startIntent, 235);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom,R.anim.no_anim);
				break;
			case R.id.tx_like_up_identity:
				// Each label passes its own checked array, which the dialog updates in place on
				// OK.
				showIdentityDialog(upChoice,upIdentityChecked);
				break;
			case R.id.tx_like_down_identity:
				showIdentityDialog(downChoice,downIdentityChecked);
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_up_down_industry_activity);
		super.onCreate(savedInstanceState);
		
		// user is set before initViews, which reads its industries, and loadCurrentUserData runs
		// after the views exist.
		user = getCurrentUser();
		
		initViews();
		loadCurrentUserData();
	}
}
