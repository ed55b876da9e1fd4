/*
 * Lets the user create a shipping address or edit one passed in the intent under "address", where
 * a null extra means create. Save runs validateInput, fills the reused newAddress from the
 * captured text and districtArea's ID, and calls addAddress or updateAddress with an
 * AddressCallback tagged 0 or 1. The callback forwards a Message to handler, which shows a toast
 * and, on success, sets RESULT_OK and finishes. The area is picked in a lazily built three-wheel
 * dialog whose listeners keep provinceArea, cityArea and districtArea in step. Delete confirms in
 * a dialog, then calls deleteAddress.
 */
package com.bellatro.client.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.adapter.bean.AddressModel;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.CityAreaConstant.CityArea;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ScrollerNumberPicker.OnSelectListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.adapter.bean.RecepientAdapterBean;

/** ******************************************************
 * 添加新地址或编辑地址
 * 
 */
@NBSInstrumented
public class AddNewAddressActivity extends AbstractBaseActivity implements View.OnClickListener{

	// buyer address
	private EditText phoneEt,cityEt,addressEt,consigneeEt;
	private Context context;
	/**
	 * Filled by validateInput from the edit texts and read by the save listener right after, so
	 * they hold the text of the latest save attempt.
	 */
	private String consignee,addressText,phone;
	private String cityText;

	/**
	 * Built on the first showCityPicker call and kept, so later opens reuse the same wheels, lists
	 * and listeners.
	 */
	private CityPickerDialog areaPicker;
	/**
	 * The address being edited, or null when creating; its ID is copied into newAddress on update.
	 */
	private AddressModel address;
	/**
	 * Created once in onCreate and refilled on every save, so a second save after a failure sends
	 * the same object again.
	 */
	private AddressModel newAddress;
	/**
	 * Left false unless the "address" extra is absent; initViews and the save listener branch on
	 * it.
	 */
	private boolean isNewAddress;
	private Button deleteButton;				//删除按钮

	/**
	 * Picker selection state; only districtArea's areaID is sent on save, and all three feed the
	 * confirm text.
	 */
	private CityArea provinceArea;
	private CityArea cityArea;
	private CityArea districtArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set layout
		setContentView(R.layout.activity_add_new_address);
		super.onCreate(savedInstanceState);
		context=this;
		newAddress = new AddressModel();
		// getSerializableExtra returns null when no extra was put, which is what marks create
		// mode.
		address = (AddressModel) getIntent().getSerializableExtra("address");
		
		//是否是新增收货地址
		if(address == null){
			isNewAddress = true;
		}
		
		// Must follow the isNewAddress check, because initViews picks the title, prefill and
		// delete button from it.
		initViews();
		
		//如果是新增收货地址
		if(isNewAddress){
			//显示软键盘
			showKeyboard();
		}

	}

	private void initViews(){

		getNavigationBarHelper().titleText.setText(isNewAddress? R.string.text_new_address : R.string.text_edit_address);
		getNavigationBarHelper().showBackButton();

		// set save button
		getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		// Save runs validateInput first, which also copies the four field texts into the fields
		// these setters read.
		getNavigationBarHelper().setRightTextButton(getString(R.string.text_save), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				if (validateInput()){
					// This progress indicator is dismissed by handler on both the response and the
					// error message.
					getActivityHelper().showLoadingProgress();

					newAddress.setConsignee(consignee);
					newAddress.setPhone(phone);
					newAddress.setAddress(addressText);
					// initViews seeds districtArea in both branches, so it is set before this
					// listener can run.
					newAddress.setAreaId(districtArea.areaID);
					
					// 请求类型: 0 新增, 1 修改
					if(isNewAddress){
						getAppService().addAddress(newAddress, new AddressCallback(0));
					}else{
						// Keeping the original ID is what makes the server update the existing
						// record instead of making a new one.
						newAddress.setId(address.getId());
						getAppService().updateAddress(newAddress, new AddressCallback(1));
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		//初始化基本控件
		consigneeEt = (EditText) findViewById(R.id.consignee_et);
		phoneEt = (EditText) findViewById(R.id.phone_tv);
		cityEt = (EditText) findViewById(R.id.city_et);
		addressEt = (EditText) findViewById(R.id.address_et);
		deleteButton = (Button) findViewById(R.id.btn_delete_address);
		deleteButton.setOnClickListener(this);

		// Edit mode fills the fields from the passed address; the city field shows names looked up
		// from its area ID, and districtArea carries only that ID, so saving without opening the
		// picker keeps the original area.
		if (!isNewAddress){
			deleteButton.setVisibility(View.VISIBLE);
			consigneeEt.setText(address.getConsignee());
			phoneEt.setText(address.getPhone());
			cityEt.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(address.getAreaId()));
			addressEt.setText(address.getAddress());
			// 初始化地区信息
			districtArea = new CityArea(address.getAreaId(), 0, null, null);
		}else{
			// 初始化地区信息
			districtArea = new CityArea(getCurrentUser().areaID, 0, null, null);
			deleteButton.setVisibility(View.GONE);
		}

		cityEt.setOnClickListener(this);
	}

	/** 校验输入 */
	private boolean validateInput(){
		consignee = consigneeEt.getText().toString();
		phone = phoneEt.getText().toString();
		cityText = cityEt.getText().toString();
		addressText = addressEt.getText().toString();

		boolean validateInput = false;
		if (TextUtils.isEmpty(consignee)){
			getActivityHelper().showToast(R.string.toast_consignee_cant_empty);

		}else if (TextUtils.isEmpty(phone)){
			getActivityHelper().showToast(R.string.toast_phone_cant_empty);

		}else if (!TextValidator.isPhoneNumber(phone)){
			getActivityHelper().showToast(R.string.toast_phone_error);

		}else if (TextUtils.isEmpty(cityText)){
			getActivityHelper().showToast(R.string.toast_city_cant_empty);

		}else if (TextUtils.isEmpty(addressText)){
			getActivityHelper().showToast(R.string.toast_address_cant_empty);

		} else {
			validateInput = true;
		}
		return validateInput;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	// what: 0 请求返回数据, 1 请求出错; arg1: 0 新增, 1 修改
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is the request type (0 add, 1 update) set by AddressCallback.
			int requestType = msg.arg1;
			switch (msg.what){
			case 0:
				ApiResponse response = (ApiResponse) msg.obj;
				switch (requestType) {
				case 0:
					if (response.isSuccess()){
						getActivityHelper().showToast(R.string.toast_save_address_success);
						setResult(RESULT_OK);
						finish();
					}else{
						getActivityHelper().showToastMessage(response.message);
					}
					break;
				case 1:
					if (response.isSuccess()){
						getActivityHelper().showToast(R.string.toast_update_address_success);
						setResult(RESULT_OK);
						finish();
					}else{
						getActivityHelper().showToastMessage(response.message);
					}
					break;
				}
				// Runs after either result branch, so the progress opened in the save listener is
				// closed even when the server reports failure.
				getActivityHelper().dismissLoadingProgress();
				break;
			// The error message carries no response object, so only a fixed failure toast is
			// shown.
			case 1:
				switch (requestType) {
				case 0:
					getActivityHelper().showToast(R.string.toast_save_address_failed);
					break;
				case 1:
					getActivityHelper().showToast(R.string.toast_update_address_failed);
					break;
				}
				getActivityHelper().dismissLoadingProgress();
				break;
			}
		}
	};
	
	/**
	 * Carries the request type so one handler can tell add from update results.
	 */
	private class AddressCallback extends JsonCallback{
		private int requestType;
		
		public AddressCallback(int requestType) {
			this.requestType = requestType;
		}
		
		/**
		 * Wraps the response as what=0 with the request type in arg1 and hands it to handler.
		 */
		public void onSuccess(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			super.onFinish(response, responseInfo);
			Message message = handler.obtainMessage();
			message.what = 0;
			message.arg1 = requestType;
			message.obj = response;
			message.sendToTarget();
		}
		
		@Override
		public void onError(Exception e) {
			super.onError(e);
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = requestType;
			message.sendToTarget();
		}

		@Override
		public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			onSuccess((ApiResponse) o, responseInfo);
		}
	}
	
	/**
	 * Asks for confirmation, then deletes the original address; the request's onStart shows
	 * progress, and success or error dismisses it.
	 */
	private void showDeleteDialog(){
		new MessageDialogBuilder(getMainActivity())
		.setMessage("确定删除该地址?")
		.setPositiveButton(null, new DialogInterface.OnClickListener() {
			RecepientAdapterBean recipient = new RecepientAdapterBean(address.getId(), address.getUserId(), address.getAreaId(), 
					address.getConsignee(), address.getPhone(), address.getAddress());
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getAppService().deleteAddress(address, new JsonCallback() {
					public void onSuccess(final ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						super.onFinish(response, responseInfo);
						getActivityHelper().dismissLoadingProgress();
						// The outcome is posted through mHandler so the toast, result and finish
						// run as a Runnable on that handler's thread.
						mHandler.post(new Runnable() {
							public void run() {
								if(response.isSuccess()){
									getActivityHelper().showToastMessage("删除成功");
									setResult(RESULT_OK);
									finish();
								}else {
									getActivityHelper().showToastMessage("删除失败");
								}
								
							}
						});
					}
					
					@Override
					public void onError(Exception e) {
						// Errors only close the progress indicator; no toast is shown.
						super.onError(e);
						getActivityHelper().dismissLoadingProgress();
					}

					@Override
					public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						onSuccess((ApiResponse) o, responseInfo);
					}
					
					@Override
					public void onStart() {
						super.onStart();
						getActivityHelper().showLoadingProgress();
					}
				});
			}
		})
		.show();
	}

	/**
	 * Waits 500 ms before asking the input method to show the keyboard for the consignee field,
	 * giving the new window time to be shown and focused first.
	 */
	public void showKeyboard(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) consigneeEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(consigneeEt, 0);
			}
		},500);
	}

	/**
	 * 显示区域选择器
	 */
	public void showCityPicker() {

		// Built once; later calls skip straight to show().
		if (areaPicker == null) {
			areaPicker = new CityPickerDialog(this);
			
			// Positions default to 0, the first entry, when the field is empty or a name finds no
			// match.
			int provincePosition = 0;
			int cityPosition = 0;
			int districtPosition = 0;

			final List<CityArea> provinces = new ArrayList<CityArea>(CityAreaConstant.getFirstCityAreas());
			final List<CityArea> cities = new ArrayList<CityArea>();
			final List<CityArea> districts = new ArrayList<CityArea>();
			
			// The field is expected to read "province city district" separated by single spaces,
			// as the confirm listener writes it; the three parts are matched by name in turn.
			String provinceCityAreaText = cityEt.getText().toString();
			String[] provinceArray = null;
			if(StringUtils.isNotEmpty(provinceCityAreaText.trim())){
				provinceArray = provinceCityAreaText.split(" ");
			}

			if(provinceArray != null){
				// Linear search by name; the first match wins, and no match leaves position 0.
				for (int i = 0; i < provinces.size(); i++) {
					if (provinces.get(i).areaName.equals(provinceArray[0])) {
						provincePosition = i;
						break;
					}
				}
			}
			// Seeds provinceArea from the chosen position and loads that province's cities for the
			// next lookup.
			if(!provinces.isEmpty()){
				provinceArea = provinces.get(provincePosition);
				cities.addAll(CityAreaConstant.getCityAreas(provinces.get(provincePosition).areaID));
			}

			if(provinceArray != null){
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).areaName.equals(provinceArray[1])) {
						cityPosition = i;
						break;
					}
				}
			}
			if(!cities.isEmpty()){
				cityArea = cities.get(cityPosition);
				districts.addAll(CityAreaConstant.getCityAreas(cities.get(cityPosition).areaID));
			}

			if(provinceArray != null){
				for (int i = 0; i < districts.size(); i++) {
					if (districts.get(i).areaName.equals(provinceArray[2])) {
						districtPosition = i;
						break;
					}
				}
			}
			if(!districts.isEmpty()){
				// Opening the picker thus replaces districtArea with the entry at
				// districtPosition, even if the dialog is then closed without confirming.
				districtArea = districts.get(districtPosition);
			}


			// The district wheel's index maps straight into districts; selecting is left empty, so
			// only the final stop updates state.
			final OnSelectListener onDistrictSelectListener = new OnSelectListener() {

				@Override
				public void selecting(int id, String text) {

				}

				@Override
				public void endSelect(int id, String text) {
					districtArea = districts.get(id);
				}
			};

			// Choosing a city reloads its districts, resets the district wheel to 0 and calls the
			// district listener, so districtArea always matches the wheel; e.g. city index 2 gives
			// districtArea = first district of cities[2].
			final OnSelectListener onCitySelectListener = new OnSelectListener() {

				@Override
				public void selecting(int id, String text) {

				}

				@Override
				public void endSelect(int id, String text) {
					cityArea = cities.get(id);
					if (cityArea != null){
						districts.clear();
						districts.addAll(CityAreaConstant.getCityAreas(cityArea.areaID));
						areaPicker.setDistricts(CityAreaConstant.getCityAreaNames(districts), 0, onDistrictSelectListener);
						if (!districts.isEmpty()){
							onDistrictSelectListener.endSelect(0, districts.get(0).areaName);
						}
					}
				}
			};
			
			// Choosing a province cascades: cities reload and reset to 0, and the city listener
			// then reloads districts, so all three areas change together.
			final OnSelectListener onProvinceSelectListener = new OnSelectListener() {
				
				@Override
				public void selecting(int id, String text) {
					
				}
				
				@Override
				public void endSelect(int id, String text) {
					provinceArea = provinces.get(id);
					if (provinceArea != null){
						// The lists are cleared and refilled in place rather than replaced,
						// because the listeners above hold these same list objects.
						cities.clear();
						cities.addAll(CityAreaConstant.getCityAreas(provinceArea.areaID));
						areaPicker.setCities(CityAreaConstant.getCityAreaNames(cities), 0, onCitySelectListener);
						if (!cities.isEmpty()){
							onCitySelectListener.endSelect(0, cities.get(0).areaName);
						}
					}
				}
			};

			// Writes the display text only when all three levels are set; this text is what a
			// later first build would parse back by splitting on spaces.
			DialogInterface.OnClickListener onConfirmClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (provinceArea != null && cityArea != null && districtArea != null){
						cityEt.setText(CityAreaConstant.getShowProvinceCityAreaText(provinceArea, cityArea, districtArea));
						cityEt.setTextColor(Color.BLACK);
					}
				}
			};

			// Wheels start at the positions matched above, so an edited address opens on its saved
			// province, city and district.
			areaPicker.setProvinces(CityAreaConstant.getCityAreaNames(provinces), provincePosition, onProvinceSelectListener);
			areaPicker.setCities(CityAreaConstant.getCityAreaNames(cities), cityPosition, onCitySelectListener);
			areaPicker.setDistricts(CityAreaConstant.getCityAreaNames(districts), districtPosition, onDistrictSelectListener);

			areaPicker.setOnConfirmClickListener(onConfirmClickListener);
		}
		areaPicker.show();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.city_et:
			showCityPicker();
			
			break;
		case R.id.btn_delete_address:
			showDeleteDialog();
			break;			
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
