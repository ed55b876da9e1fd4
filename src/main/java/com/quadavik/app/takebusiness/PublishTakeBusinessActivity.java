/*
 * Runs the form for publishing a take-business offer: the user types or picks a product, price,
 * unit, spot-or-booking choice, region, phone and up to four pictures, then submits them through
 * getAppService().publishTakeBusiness. initViews wires a listener field to each view. Most
 * listeners write shared fields (region, phone, unit, spotOrBooking, phoneVerified) that
 * validateInput and submitPublish read later. Picking a product arrives as a ProductSelectEvent,
 * which prefills fields and starts LoadProductDescriptionCallback to fetch brand, description,
 * origin and pictures. Publishing needs a verified phone, taken from stored account data or
 * confirmed by an SMS code exchange, and leaving asks for confirmation when hasUnsavedInput finds
 * edits.
 */
package com.quadavik.app.takebusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.event.ProductSelectEvent;
import com.quadavik.event.BidRefreshEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PasswordInputDialog;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.adapter.ImageGridAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.cache.CacheFileNames;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 发布我要接单
 */
public class PublishTakeBusinessActivity extends AbstractBaseActivity implements View.OnFocusChangeListener{
	/**
	 * 选择产品后填充产品信息
	 */
	public void onEventMainThread(ProductSelectEvent event) {
		// A null event or product is ignored. After prefilling, the spot listener is invoked
		// directly, so choosing a product marks it as spot (spotOrBooking 0) and swaps the radio
		// images, even if booking was chosen before.
		if(null != event && null != event.product) {
			fillFromProduct(event.product);
			spotClickListener.onClick(spotImage);
		}
	}
	
	
	/**
	 * Request codes told apart in onActivityResult; each picker launch passes one of them to
	 * startActivityForResult.
	 */
	private static final int REQUEST_PICK_IMAGE_BY_GALLERY = 202;
	private static final int REQUEST_TAKE_PHOTO = 200;
	
	/**
	 * Static, so the file chosen in openCamera is shared by every instance of this activity;
	 * onActivityResult reads it back when the camera returns with REQUEST_TAKE_PHOTO.
	 */
	private static File cameraPhotoFile;
	private static Uri cameraPhotoUri;
	
	@ViewInject(R.id.ln_choose_product)
	private LinearLayout chooseProductLayout;
	
	@ViewInject(R.id.editText_mrocurement_name)
	private EditText nameEdit;
	@ViewInject(R.id.editText_price)
	private EditText priceEdit;
	@ViewInject(R.id.tx_mrocurement_unit)
	private TextView unitText;
	@ViewInject(R.id.editText_mrocurement_info)
	private EditText infoEdit;
	
	@ViewInject(R.id.editText_mrocurement_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.tx_mrocurement_complete_region)
	private TextView regionText;
	@ViewInject(R.id.editText_brand_name)
	private EditText brandEdit;
	
	
    @ViewInject(R.id.img_spot)
    private ImageView spotImage;
    @ViewInject(R.id.img_booking)
    private ImageView bookingImage;
    
	@ViewInject(R.id.bt_publish_purchase)
	Button  publishButton;

	@ViewInject(R.id.button_mobile_validate)
	private Button validateButton;

	@ViewInject(R.id.gridview)
	private ExpandGridView imageGrid;
	/**
	 * Holds both the picked pictures and the add-button cell; created in initViews, so it is null
	 * before then. Its image count drives the four-picture limit and the empty-picture check on
	 * publish.
	 */
	private ImageGridAdapter imageAdapter;
	
	private int extraId;
	/**
	 * Set only by fillFromProduct; stays 0 when the user types the product by hand.
	 */
	private int productId;
	private String productName;
	private String priceText; 	   
	private String info;
	/**
	 * 当前输入的手机号码
	 */
	private String phone;
	/**
	 * Overwritten on publish from unitText and by the unit picker; hasUnsavedInput compares the
	 * unit text against "件" rather than this field.
	 */
	private String unit = "";
	private String brand;
	/**
	 * 已验证的手机号码
	 */
	private String verifiedPhone;
	/**
	 * 默认手机号码
	 */
	private String defaultPhone = "";
	/**
	 * 默认的地区
	 */
	private String defaultRegion = "";
	
	//现货 0；预订 1
	private int  spotOrBooking = -1;
	
	/**
	 * Recomputed by updateVerifiedState on every phone edit and set directly when the server
	 * reports the number as already verified; publishing is refused while it is false.
	 */
	private boolean phoneVerified = false;
	//地区
	private String region = "";
	/**
	 * province and city hold the last picker selection, while region is what gets displayed,
	 * validated and sent: either the province alone or "province,city".
	 */
	private String province = "";
	private String city = "";
	
    /**
     * Back button in the navigation bar: finishes straight away when nothing was edited; otherwise
     * it asks first, and the abandon button finishes.
     */
    public final View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(hasUnsavedInput()) {
				MessageDialogBuilder builder = new MessageDialogBuilder(getMainActivity());
				builder.setMessage(R.string.text_is_abandon_publish_take_business).setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener).setPositiveButton(R.string.text_abandon, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();
			} else {
				finish();
			}
		}
	}; 

    /**
     * 发布
     */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {
		// Guards against double taps. It is set on entry and reset at once on every validation
		// failure. After a submit it is reset 750 ms later, whatever the server answers, so a
		// second tap inside that window is ignored.
		boolean submitting = false;
		@Override
		public void onClick(View v) {
			if(submitting) return;
			submitting = true;
			// Fields are re-read from the views here because validateInput and submitPublish use
			// the fields, not the views; the focus-loss updates alone would miss an edit that
			// still has focus.
			productName = nameEdit.getText().toString().trim();
			priceText = priceEdit.getText().toString().trim();
			info = infoEdit.getText().toString().trim();
			
			phone = phoneEdit.getText().toString().trim();
            brand = brandEdit.getText().toString().trim();
            unit = unitText.getText().toString().trim();
            
			// validateInput returns true when some field fails and has already shown its toast;
			// the picture and verification checks run only after all fields pass.
			if(validateInput()) {
				// 验证参数异常
				submitting = false;
				getActivityHelper().dismissProgress();
			} else if (imageAdapter.getImageCount() == 0) {
				Toast.makeText(getMainActivity(), R.string.tips_product_picture_can_not_be_empty, Toast.LENGTH_SHORT).show();
				submitting = false;
				getActivityHelper().dismissProgress();
			} else if(!phoneVerified) {
				// 检查是否验证手机号码
				new MessageDialogBuilder(getMainActivity()).setMessage(R.string.tips_product_please_validate_your_mobile).setCancelable(true).show();
				submitting = false;
				getActivityHelper().dismissProgress();
			}else {
			    submitPublish();
			    mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						submitting = false;
					}
				}, 750L);
			}
		}
	};
	
	/**
	 * 获取验证码动作
	 */
	final View.OnClickListener validateCodeClickListener = new View.OnClickListener() {
		/**
		 * 发送验证码
		 */
		void sendValidateCode () {
			// Sends the phone field, not the edit text, so it relies on the TextWatcher having
			// copied the latest input. The messageCode under "Result" picks the branch, -1 when
			// missing: 2 opens the code-entry dialog, 1010004 marks the phone verified without a
			// code, and anything else shows an error.
			getAppService().requestValidateCode(2, phone, new JsonCallback() {
				@Override
				public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int code = JSONUtils.getInt(resultObj, "messageCode", -1);
					
					// onClick showed progress before the request; it is dismissed before branching
					// so every outcome clears it.
					getActivityHelper().dismissProgress();
					
					if(code == 2) {//发送验证码成功
						runOnUiThread(showValidateDialog);
					} else if(code == 1010004) {//已经验证
						// Only phoneVerified is set here, not verifiedPhone, so the next edit of
						// the phone field recomputes the state from the account fields and
						// verifiedPhone.
						phoneVerified = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateValidateButton();
							}
						});
					} else {//失败
						// errorMessage is written before the runnable is queued because
						// showErrorDialog reads the shared field; two codes get local texts in
						// place of the ErrorCode lookup.
						errorMessage = ErrorCode.getMessage(code);
						if(code == 1010001) {
							errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
						} else if(code == 1010002) {
							errorMessage = "你的手机已被绑定，请重新输入。";
						}
						runOnUiThread(showErrorDialog);
					}
				}
	
				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}
			});
		}
		
		/**
		 * 检验验证码
		 * @param validateCode 验证码
		 */
		void checkValidateCode (String validateCode) {
			// On messageCode 2 the number is remembered in verifiedPhone; updateVerifiedState then
			// finds phone equal to it and sets phoneVerified, and the button switches to its
			// verified look. Any other code only shows a retry toast and leaves the state
			// unchanged.
			getAppService().checkValidateCode(validateCode, phone, new JsonCallback() {
				@Override
				public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int code = JSONUtils.getInt(resultObj, "messageCode", -1);
					
					getActivityHelper().dismissProgress();
					
					if(code == 2) {//验证成功
						verifiedPhone = phone;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateVerifiedState();
								updateValidateButton();
							}
						});
					} else {//失败
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getMainActivity(), R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
		
		/**
		 * 弹出错误框
		 */
		String errorMessage;
		// Shows nothing unless errorMessage holds text.
		final Runnable showErrorDialog = new Runnable() {
			@Override
			public void run() {
				if(StringUtils.isNotEmpty(errorMessage)) {
					new MessageDialogBuilder(getMainActivity()).setMessage(errorMessage).setPositiveButton(R.string.text_ok, DialogClickListeners.okListener).setCancelable(true).show();
				}
			}
		};
		
		/**
		 * 弹出验证码框
		 */
		final Runnable showValidateDialog = new Runnable() {
			@Override
			public void run() {
				// An empty code keeps the dialog open with a prompt. A non-empty one closes it,
				// shows progress and calls checkValidateCode, whose callback dismisses the
				// progress.
				new PasswordInputDialog(getMainActivity()).setMessage(R.string.text_input_your_validate_code).setPositiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String validateCode = ((PasswordInputDialog) dialog).getInputText().toString().trim();
						if(StringUtils.isNotEmpty(validateCode)) {
							dialog.dismiss();
							getActivityHelper().showProgress(R.string.text_validating);
							checkValidateCode(validateCode);
						} else {
							getActivityHelper().showToast("请输入验证码");
						}
					}
				}).setInputType(2).show();
			}
		};
		
		@Override
		public void onClick(View v) {
			// Progress is shown here and dismissed inside the request callback.
			getActivityHelper().showProgress(R.string.text_sending_validate_code);
			sendValidateCode();
		}
	};
	
	/**
	 * 图片项点击事件
	 */
	private final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {
		/**
		 * 打开摄像头拍摄
		 */
		void openCamera () {
			// Each shot gets a new timestamped file in the app cache dir, so earlier photos are
			// not overwritten. The camera writes to the Uri passed as EXTRA_OUTPUT, and
			// onActivityResult checks that the file exists.
			cameraPhotoFile = new File(getAppService().getCacheDir() + "/take_"+ System.currentTimeMillis() +".jpg");
			cameraPhotoUri = Uri.fromFile(cameraPhotoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
			intent.putExtra("android.intent.extra.videoQuality", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		}
		
		/**
		 * 从相册中选择
		 */
		void openGallery () {
			Intent intent = new Intent(PublishTakeBusinessActivity.this, MainActivity.class);
			//总共最多4张
			intent.putExtra("max_count", 4 - imageAdapter.getImageCount());
			startActivityForResult(intent, REQUEST_PICK_IMAGE_BY_GALLERY);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final String[] pickerItems = new String[] {
					getString(R.string.text_take_photo_by_camera), 
					getString(R.string.text_take_photo_by_gallery),
					getString(R.string.text_cancel)
			};
			
			// An image cell opens the browser at that index over all paths; the add cell offers
			// camera, gallery or cancel. Cancel (index 2) matches no case and only dismisses.
			if (imageAdapter.isImage(position)) {
				Intent intent = new Intent(PublishTakeBusinessActivity.this, ImageBrowseChooseActivity.class);
				intent.putStringArrayListExtra("extra_images", imageAdapter.getImagePaths());
				intent.putExtra("extra_index", position);
				intent.putExtra("extra_show_bottom",false);
				startActivity(intent);
			} else if (imageAdapter.isAddButton(position)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
				builder.setItems(pickerItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openCamera();
							break;
						case 1:
							openGallery();
							break;
						}
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	};
	
	
	/**
	 * 选择产品点击事件
	 */
	
	View.OnClickListener myProductsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the product list; the selection comes back as a ProductSelectEvent handled by
			// onEventMainThread, not through onActivityResult.
			Intent intent =  new Intent(getMainActivity(), MyProductsListActivity.class);
			intent.putExtra("extra_isoffer", true);
			startActivity(intent);
		}
	};
	/**
	 * 提交发布
	 */
	private void submitPublish() {
		// resultCode is parsed from "Result.code" (-1 when missing) before posting, and only 0
		// counts as success. On success the bid list is told to refresh through EventBus, the
		// region is saved as the user's last region for the next form, and the activity finishes.
		// On failure the form stays open for another try.
		JsonCallback callback = new JsonCallback() {
			
			int resultCode;
			@Override
			public void onStart() {
				getActivityHelper().showProgress(R.string.text_publishing);
			}
			
			void parseResultCode (JSONObject response) throws JSONException {
				JSONObject resultObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				resultCode  = JSONUtils.getInt(resultObj, "code", -1);				
			}
			
			@Override
			public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				getActivityHelper().dismissProgress();
				parseResultCode(response);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getMainActivity(), (resultCode == 0 ? R.string.text_takebusiness_successful : R.string.text_takebusiness_failure), Toast.LENGTH_SHORT).show();
						
						if(resultCode == 0) {
							EventBus.getDefault().post(new BidRefreshEvent());
							getCurrentUser().lastBidSelectRegion = region;
							getCurrentUser().save();
							finish();
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

		};
		
		// 如果有市，就添加市，如果没有市就把省的数据传上去
		if (region.contains(",")) {
			// Keeps only the second comma-separated part: "P,C" becomes "C", while a single "P" is
			// sent as is. The field itself is changed, so the lastBidSelectRegion saved on success
			// holds just the city.
			region = region.split(",")[1];
		}
		
		JSONArray imageArray = imageAdapter.getImageArray();
		
		// The request is queued before the analytics events below; they record whether a brand and
		// pictures were present, whatever the request's outcome.
		getAppService().publishTakeBusiness(extraId, productId, productName, brand, priceText, unit, spotOrBooking, info, region, phone, imageArray, callback);
		
		if (StringUtils.isEmpty(brand)) {
			AnalyticsTracker.trackEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_NoBrand_v170", "买_发布采购_让卖家报价_没品牌");
		} else {
			AnalyticsTracker.trackEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_Brand_v170", "买_发布采购_让卖家报价_有品牌");
		}
		
		if (null != imageArray && imageArray.length() > 0) {
			AnalyticsTracker.trackEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_Photo_v170", "买_发布采购_让卖家报价_有图片");
		} else {
			AnalyticsTracker.trackEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_NoPhoto_v170", "买_发布采购_让卖家报价_没图片");
		}
	}
	
	/**
	 * 根据账号及已认证的手机号判断当前号码是否已验证
	 */
	private void updateVerifiedState() {
		// Verified when the phone equals the login account or the number confirmed by code in this
		// session. Otherwise a stored phone counts only when its authCode bit is set, from bit 3
		// for mobilePhone to bit 6 for otherPhone3rd. Example: authCode 24 (binary 11000) shifted
		// by 4 gives 1, which is odd, so otherPhone1st counts. phone must not be null here.
		phoneVerified = phone.equals(getCurrentUser().account) || phone.equals(verifiedPhone);
		if(!phoneVerified) {
			if(phone.equals(getCurrentUser().mobilePhone) && ((getCurrentUser().authCode >> 3) % 2) == 1) {
				phoneVerified = true;
			} else if(phone.equals(getCurrentUser().otherPhone1st) && ((getCurrentUser().authCode >> 4) % 2) == 1) {
				phoneVerified = true;
			} else if(phone.equals(getCurrentUser().otherPhone2nd) && ((getCurrentUser().authCode >> 5) % 2) == 1) {
				phoneVerified = true;
			} else if(phone.equals(getCurrentUser().otherPhone3rd) && ((getCurrentUser().authCode >> 6) % 2) == 1) {
				phoneVerified = true;
			}
		}
	}
	
	/**
	 * 更新验证按钮状态
	 */
	private void updateValidateButton() {
		// Verified: shown but disabled, flat and unpadded, with the already-verified text. Not
		// verified: enabled, with the silver background and side padding. It is INVISIBLE rather
		// than GONE when the phone is empty, so the row keeps its space.
		validateButton.setVisibility(View.GONE);
		
		// Converts 10 dp to pixels using the screen density.
		int hPadding = DisplayUtil.dip2px(10.0F, getResources().getDisplayMetrics().density);
		
		if(phoneVerified) {
			validateButton.setVisibility(View.VISIBLE);
			validateButton.setEnabled(false);
			validateButton.setBackgroundResource(R.color.transparent);
			validateButton.setText(R.string.text_already_validate);
			validateButton.setTextColor(getResources().getColor(R.color.gray_t));
			validateButton.setPadding(0, 0, 0, 0);
		} else {
			validateButton.setVisibility(StringUtils.isNotEmpty(phone) ? View.VISIBLE : View.INVISIBLE);
			validateButton.setEnabled(true);
			validateButton.setBackgroundResource(R.drawable.silver_button_3_background);
			validateButton.setText(R.string.text_validate);
			validateButton.setTextColor(getResources().getColor(R.color.text_dark_color));
			validateButton.setPadding(hPadding, 0, hPadding, 0);
		}
	}
	/**
	 * 判断是否已填写或修改了内容
	 */
	private boolean hasUnsavedInput() {
		// Compares against the starting state. Any of these counts as an edit: any picture; text
		// in name, brand, price or info; a unit other than "件"; a spot/booking choice; or region
		// and phone texts that differ from the defaults captured by fillDefaultRegion and
		// fillDefaultPhone.
		return (imageAdapter.getImageCount() > 0 
			|| StringUtils.isNotEmpty(nameEdit.getText().toString()) 
			|| StringUtils.isNotEmpty(brandEdit.getText().toString())
			|| StringUtils.isNotEmpty(priceEdit.getText().toString())
			|| !unitText.getText().toString().equals("件")
			|| spotOrBooking != -1
			|| StringUtils.isNotEmpty(infoEdit.getText().toString())
			|| !regionText.getText().toString().equals(defaultRegion)
			|| !phoneEdit.getText().toString().equals(defaultPhone)
			);
	}
	
	
	
	/**
	 * 地区控制切换事件
	 */
	public final View.OnClickListener regionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Province and city come from the two picker wheels, and nothing changes unless both
			// are non-empty. Equal wheels give one name, e.g. "A","A" shows "A"; different ones
			// give "A,B", which submitPublish later cuts to "B".
			getActivityHelper().hideKeyboard(regionText);
			getActivityHelper().showPickerDialog(v, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					province = ((CityPickerDialog) dialog).getFirstWheel().getSelectedText();
					city = ((CityPickerDialog) dialog).getSecondWheel().getSelectedText();
					if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
						if (city.equals(province)) {
							regionText.setText(province);
							region = province;
						} else {
							regionText.setText(province + "," + city);
							region = province + "," + city;
						}
						regionText.setTextColor(Color.BLACK);
					}
				}
			});
		}
	};
	
    public void fillDefaultRegion() {
        // The local province and city shadow the fields, and only this.city is copied back.
        // defaultRegion is captured while still empty, so later calls don't move the baseline used
        // by hasUnsavedInput.
        String province = getCurrentUser().province;
        String city = getCurrentUser().city;
        if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
            if (city.equals(province)) {
                regionText.setText(province);
                region = province;
            } else {
                regionText.setText(province + "," + city);
                region = province + "," + city;
            }
            
            if(StringUtils.isEmpty(defaultRegion)) {
            	defaultRegion = region;
            }
            
            this.city = city;
            regionText.setTextColor(Color.BLACK);
        }
    }
    
    /**
     * 现货，预订切换事件
     */
    
    View.OnClickListener spotClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Radio pair: each listener sets spotOrBooking and swaps both images, so one shows as
			// selected. The value is -1 until either is tapped, which validateInput rejects.
			spotOrBooking = 0;
			spotImage.setImageResource(R.drawable.is_radio_ok);
			bookingImage.setImageResource(R.drawable.is_radio_no);
		}
	};
	
	View.OnClickListener bookingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			spotOrBooking = 1;
			bookingImage.setImageResource(R.drawable.is_radio_ok);
			spotImage.setImageResource(R.drawable.is_radio_no);
		}
	};
	
	/**
	 * 单位选择事件
	 */
	View.OnClickListener unitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reuses the picker dialog for units, reading only its first wheel; the chosen text
			// goes to both unit and unitText.
			getActivityHelper().showPickerDialog(v, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unit = ((CityPickerDialog) dialog).getFirstWheel().getSelectedText();
					unitText.setText(unit);
				}
			}, false);
		}
	};
	
	/**
	 * Copies the basic product fields into the views and stores productId, then requests the
	 * product detail. LoadProductDescriptionCallback fills brand, description, region and pictures
	 * when the answer comes.
	 */
	public void fillFromProduct(ProductAdapterBean product) {
		if(product != null) {
			productId = product.mId;
			nameEdit.setText(product.mName);
			priceEdit.setText(String.valueOf(product.mPrice));
			unitText.setText(product.mSupportUnit);
			getActivityHelper().showLoading();
			getAppService().getProductDetail(product.mProductIUCode, this.productId, -1L, new LoadProductDescriptionCallback(), this.getParentExtraSearchListResultBackStatisticsBean());
		}
	}
	
	/**
	 * 加载产品介绍
	 */
	class LoadProductDescriptionCallback extends JsonCallback implements Runnable {
		/**
		 * Gathered in onFinish and applied in run; cleared at the start of each onFinish so a
		 * reused callback doesn't mix pictures.
		 */
		final ArrayList<PublishPurchaseImageAdapterBean> images = new ArrayList<PublishPurchaseImageAdapterBean>();
		private String brand = "";
		private String description = "";
		private String productArea="";
		
		@Override
		public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			// Each level falls back to an empty object or array. A response missing "Result",
			// "basicInfo" or "picList" leaves brand, description and productArea empty and loads
			// no pictures.
			JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject basicInfo = JSONUtils.getJSONObject(result, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray picList = JSONUtils.getJSONArray(result, "picList", JSONUtils.EMPTY_JSONARRAY);
			images.clear();
			if(JSONUtils.isNotEmpty(basicInfo)) {
				brand = JSONUtils.getString(basicInfo, "brand", "").trim();
				String text = JSONUtils.getString(basicInfo, "description", "").trim();
				// Escaped angle brackets are restored so Jsoup sees real tags, and text() then
				// strips them, e.g. "&lt;p&gt;Hi&lt;/p&gt;" becomes "Hi".
				text = text.replaceAll("\\&lt;", "<").replaceAll("\\&gt;", ">").trim();
				productArea=JSONUtils.getString(basicInfo, "productArea", "");
				description=(Jsoup.parseBodyFragment(text).text().trim());
			}
			
			// Each picture is read from the cache under a file name derived from its URL,
			// downloaded when absent or empty, and written back to the cache; pictures with no
			// bytes are skipped. The loop stops once four are kept: six URLs with the second
			// failing keep the first, third, fourth and fifth.
			if(JSONUtils.isNotEmpty(picList)) {
				for (int i = 0; i < picList.length(); i++) {
					JSONObject obj = picList.optJSONObject(i);
					String url = JSONUtils.getString(obj, "url", "").trim();
					if(StringUtils.isNotEmpty(url)) {
						String filename = CacheFileNames.toFileName(url);
						byte[] content = getAppService().getCache(filename);
						if(content == null || content.length <= 0) {
							content = IOUtils.getByteArrayData(url);
						}
						
						if(content != null && content.length > 0) {
							getAppService().putCache(filename, content);
							PublishPurchaseImageAdapterBean image = new PublishPurchaseImageAdapterBean(PublishTakeBusinessActivity.this, getAppService().getCacheFile(filename).getPath());
							images.add(image);
						} else {
							continue;
						}
						
						if(images.size() >= 4) {
							break;
						}
					}
				}
			}
			
            // The callback is its own Runnable, so posting it to mHandler makes run apply the
            // collected values to the views.
            mHandler.post(this);
		}
		
		@Override
		public void onComplete() {
			getActivityHelper().dismissProgress();
		}
		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}
		
		@Override
		public void run() {
			// Brand and description always overwrite their fields, even with empty text. Region
			// changes only when productArea has text, and the grid's pictures are replaced only
			// when at least one loaded, so user-picked pictures survive a product that has none.
			brandEdit.setText(brand);
			infoEdit.setText(description);
			if (StringUtils.isNotEmpty(productArea)) {
				regionText.setText(productArea);
				region = productArea;
				regionText.setTextColor(getResources().getColor(R.color.black));
			}
			
			if(!images.isEmpty()) {
				imageAdapter.clear();
				imageAdapter.addAll(images);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	
	@Override
	public Activity getMainActivity() {
		// When hosted inside a parent activity, dialogs and toasts use the parent as their
		// context.
		return getParent() == null ? this : getParent();
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Gallery results carry paths in "gallery_list", and each one becomes an adapter item on a
		// worker thread. The grid refresh and progress dismissal are posted to mHandler, and a
		// missing or empty list just refreshes.
		if (requestCode == REQUEST_PICK_IMAGE_BY_GALLERY) {
			if(resultCode == RESULT_OK) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getActivityHelper().showProgress(R.string.text_loading_image);
						ArrayList<String> paths = data.getStringArrayListExtra("gallery_list");
						if(paths != null && paths.size() > 0) {
							for(String path : paths) {
								PublishPurchaseImageAdapterBean image = new PublishPurchaseImageAdapterBean(getMainActivity(), path);
								imageAdapter.add(image);
							}
						}
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageAdapter.notifyDataSetChanged();
								getActivityHelper().dismissProgress();
							}
						});
					}
				}).start();
			}
		} else if(requestCode == REQUEST_TAKE_PHOTO) {
			// A camera result is used only when a file was prepared; if the camera did not save
			// it, an error toast is shown.
			if(resultCode == Activity.RESULT_OK && cameraPhotoFile != null) {
				if(cameraPhotoFile.exists()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getActivityHelper().showProgress(R.string.text_loading_image);
							PublishPurchaseImageAdapterBean image = new PublishPurchaseImageAdapterBean(PublishTakeBusinessActivity.this, cameraPhotoFile.getPath());
							imageAdapter.add(image);
							
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									imageAdapter.notifyDataSetChanged();
									getActivityHelper().dismissProgress();
								}
							});
						}
					}).start();
				} else {
					Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initViews runs after it, using the
		// @ViewInject fields.
		super.setContentView(R.layout.take_business_publish);
		super.onCreate(savedInstanceState);
		// extraId is 0 when the intent has no "extra_id".
		extraId = getIntent().getIntExtra("extra_id", 0);
		
		getNavigationBarHelper().titleText.setText(R.string.text_my_purchasing_item_info18);
		getNavigationBarHelper().initNavigation();
		getNavigationBarHelper().backButton.setOnClickListener(exitClickListener);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		initViews();
	}
	
	public void initViews() {
		publishButton.setOnClickListener(publishClickListener);
		
		nameEdit.setOnFocusChangeListener(this);
        priceEdit.setOnFocusChangeListener(this);
		infoEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
        chooseProductLayout.setOnClickListener(myProductsClickListener);
        spotImage.setOnClickListener(spotClickListener);
        bookingImage.setOnClickListener(bookingClickListener);
        
        //没有上次发布的地区时，使用用户所在地区
        if (StringUtils.isEmpty(getCurrentUser().lastBidSelectRegion)) {
        	fillDefaultRegion();
        } else { //填充上次发布地区，作为默认地区
	        // Values saved by submitPublish were already cut to the part after the comma, and they
	        // are used here as the region unchanged.
	        regionText.setText(getCurrentUser().lastBidSelectRegion);
			regionText.setTextColor(Color.BLACK);
			region = getCurrentUser().lastBidSelectRegion;
        }
		
		// Registered before fillDefaultPhone, so that method's setText fires this watcher, which
		// copies the default number into phone and computes the verified state and button for it.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phone = s.toString().trim();
				updateVerifiedState();
				updateValidateButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		
		regionText.setOnClickListener(regionClickListener);
		unitText.setOnClickListener(unitClickListener);
		
		validateButton.setOnClickListener(validateCodeClickListener);
		
		// Created after the other listeners are set and before fillDefaultPhone; every later image
		// operation assumes it exists.
		imageAdapter = new ImageGridAdapter(this, imageGrid);
		imageGrid.setOnItemClickListener(imageItemClickListener);
		imageGrid.setAdapter(imageAdapter);
		
		fillDefaultPhone();
	}
	
	
    /**
     * 填充默认手机号码
     */
    public void fillDefaultPhone() {
        // Picks the default phone in priority order. First the mobile phone when it is the login
        // account, then the first stored number whose authCode bit is set (bits 3 to 6), then the
        // first non-empty stored number. Example: with mobilePhone empty, otherPhone1st set with
        // bit 4 clear, and otherPhone2nd set with bit 5 set, otherPhone2nd is chosen. When none
        // applies, phone keeps its earlier value.
        if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && getCurrentUser().mobilePhone.equals(getCurrentUser().account)) {
            phone = getCurrentUser().account;
        } else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && ((getCurrentUser().authCode >> 3) % 2) == 1) {
            phone = getCurrentUser().mobilePhone;
        } else if(StringUtils.isNotEmpty(getCurrentUser().otherPhone1st) && ((getCurrentUser().authCode >> 4) % 2) == 1) {
            phone = getCurrentUser().otherPhone1st;
        } else if(StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd) && ((getCurrentUser().authCode >> 5) % 2) == 1) {
            phone = getCurrentUser().otherPhone2nd;
        } else if(StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd) && ((getCurrentUser().authCode >> 6) % 2) == 1) {
            phone = getCurrentUser().otherPhone3rd;
        } else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone)) {
            phone = getCurrentUser().mobilePhone;
        } else if(StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)) {
            phone = getCurrentUser().otherPhone1st;
        } else if(StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)) {
            phone = getCurrentUser().otherPhone2nd;
        } else if(StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)) {
            phone = getCurrentUser().otherPhone3rd;
        }
        
        // defaultPhone is captured only while still empty; hasUnsavedInput compares the phone text
        // against it.
        if(StringUtils.isEmpty(defaultPhone)) {
        	defaultPhone = phone;
        }
        
        if(StringUtils.isNotEmpty(phone)) {
            phoneEdit.setText(phone);
        }
    }
	
	
	/**
	 * Returns true when any check fails. Every check runs and each failure overwrites the message,
	 * so the toast names the last failure in the order phone, region, spot/booking, price, name.
	 * For example, an empty phone and an empty name toast the name message. A non-empty price is
	 * normalised and written back to the edit even when other checks fail, and Double.valueOf
	 * throws NumberFormatException for text that is not a number.
	 */
	public boolean validateInput() {
		String message = "";
		boolean result = false;
		
		if(StringUtils.isEmpty(phone)) {
			result = true;
			message = getResources().getString(R.string.text_purchasing_publish_toast_phone_number);
		} else if(!TextValidator.isPhoneNumber(phone)) {
			result = true;
			message = getResources().getString(R.string.text_purchasing_publish_toast_phone_number_error);
		}
		
		if (StringUtils.isEmpty(region)) {
			result = true;
			message = getResources().getString(R.string.text_purchasing_publish_toast_complete_region);
		}
		
		if(spotOrBooking == -1) {
			result = true;
			message = getString(R.string.text_purchasing_publish_toast_spot_booking);
		}
		
		if(StringUtils.isEmpty(priceText)) {
			result = true;
			message = getResources().getString(R.string.text_offer_toast_product_price);
		} else {// 不为空时格式化价格
			priceText = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(priceText))));
			priceEdit.setText(priceText);
		}

		if(StringUtils.isEmpty(productName)) {
			result = true;
			message = getResources().getString(R.string.text_offer_toast_product_name);
		}

		if(result) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on focus loss, read from the view rather than the hasFocus argument. Each case
		// copies its edit into the matching field. Price is normalised as in validateInput, and a
		// non-empty phone that fails TextValidator gets a toast.
		if (!v.hasFocus()) {
			switch (v.getId()) {
			case R.id.editText_mrocurement_name:
				productName = nameEdit.getText().toString().trim();
				if (StringUtils.isEmpty(productName)) {
				}
				break;
			case R.id.editText_price:
				priceText = priceEdit.getText().toString().trim();
				if (StringUtils.isEmpty(priceText)) {
				} else {
					priceText = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(priceText))));
					priceEdit.setText(priceText);
				}
				break;
			case R.id.editText_mrocurement_info:
				info = infoEdit.getText().toString().trim();
				if (StringUtils.isEmpty(info)) {
				}
				break;
			case R.id.editText_mrocurement_phone:
				phone = phoneEdit.getText().toString().trim();
				if (!StringUtils.isEmpty(phone) && !TextValidator.isPhoneNumber(phone)) {
					Toast.makeText(this, getResources().getString(R.string.text_purchasing_publish_toast_phone_number_error), 0).show();
				}
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key like the navigation back button, but with an OK-labelled confirm
		// button; returning true consumes the key so the default back handling doesn't also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(hasUnsavedInput()) {
				MessageDialogBuilder builder = new MessageDialogBuilder(getMainActivity());
				builder.setMessage(R.string.text_is_abandon_publish_take_business).setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();
			} else {
				finish();
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	};


	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
