/*
 * Runs the screen for publishing a new purchase request or editing an existing one, with edit mode
 * chosen by an intent flag plus a serialized purchase. onCreate calls initViews, which fills the
 * region, the images, the saved industry choices and a default phone. It then replays the industry
 * choice through the IndustryChooseEvent handler, so labels, units and the product name are all
 * derived in one place. Publishing needs a verified phone: the phone text watcher and the
 * validation-code dialogs keep phoneVerified current, and hasInvalidInput gates the request. On
 * success the choices are stored per user, the purchase is reloaded from the server and a share or
 * push dialog is shown.
 */
package com.quadavik.app.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.event.ProductDeletedEvent;
import com.quadavik.event.PurchasePublishedEvent;
import com.quadavik.event.PromoteRefreshEvent;
import com.quadavik.event.BindEvent;
import com.quadavik.event.IndustryChooseEvent;
import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.cache.CacheKeyUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PasswordInputDialog;
import com.bellatro.client.android.dialog.PublishSuccessDialog;
import com.bellatro.client.android.dialog.PublishPushDialog;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.adapter.ImageGridAdapter;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 采购发布页
 * </pre>
 */
@NBSInstrumented
public class PublishPurchaseActivity extends AbstractBaseActivity
		implements View.OnFocusChangeListener {
	/**
	 * Product-name row. It is hidden when the first industry is fabric but not material, because
	 * the name is then generated from the industry label.
	 */
	@ViewInject(R.id.ln_product)
	private LinearLayout productLayout;
	@ViewInject(R.id.editText_mrocurement_name)
	private EditText productNameEdit;
	@ViewInject(R.id.editText_mrocurement_count)
	private EditText countEdit;
	/**
	 * Shows the chosen unit. hasUnsavedChanges treats "件" as the untouched default in new mode,
	 * and industry changes switch it between "米" and "件".
	 */
	@ViewInject(R.id.tx_mrocurement_unit)
	private TextView unitText;
	@ViewInject(R.id.editText_mrocurement_info)
	private EditText infoEdit;
	@ViewInject(R.id.editText_mrocurement_phone)
	private EditText phoneEdit;

	/**
	 * Shows the industry label built by the IndustryChooseEvent handler. Its first text becomes
	 * originalIndustry, which the edit-mode change check compares against.
	 */
	@ViewInject(R.id.tx_send_to_industry)
	private TextView industryText;

	/**
	 * Shows the region. The text set in initRegion or loadPurchaseData is also kept in regionFull,
	 * which hasInvalidInput requires to be non-empty.
	 */
	@ViewInject(R.id.tx_mrocurement_complete_region)
	private TextView regionText;
	@ViewInject(R.id.editText_brand_name)
	private EditText brandEdit;

	/**
	 * Either offers to send a validation code or shows an inert "already validated" state;
	 * refreshValidateButton switches between the two.
	 */
	@ViewInject(R.id.button_mobile_validate)
	private Button validateButton;
	@ViewInject(R.id.gridview)
	private ExpandGridView imageGrid;
	@ViewInject(R.id.bt_publish_purchase)
	Button publishButton;

	/**
	 * Promotion banner that showPromoteToast slides in and hides again after three seconds.
	 */
	@ViewInject(R.id.purchase_toast)
	View toastView;
	@ViewInject(R.id.text_top_tips_1)
	private TextView promoteText;

	/**
	 * Trimmed form values cached by the click handler, the focus handler and the phone watcher.
	 * hasInvalidInput and publishPurchase read these fields, not the views.
	 */
	private String productName, countText, unit = "", infoText, phone,
			brandName;
	/**
	 * Set when a picture is added from the camera or gallery. In edit mode it alone counts as an
	 * unsaved change, even if the text fields are untouched.
	 */
	private boolean imagesChanged;
	private String industryLabel = "";
	private String province = "";
	private String city = "";
	/**
	 * Display form of the region: a single name when province and city match, otherwise
	 * "province,city". Only the city field is sent to the server.
	 */
	private String regionFull = "";
	private Animation enterAnimation;
	private Animation exitAnimation;
	private boolean slideFromBottom;
	/**
	 * Static so that onActivityResult reads the capture path even when a different instance of
	 * this activity receives the camera result within the same process.
	 */
	private static File cameraFile;
	private static Uri cameraUri;
	/**
	 * Baselines for the phone, industry and region. Each is filled only while it is still empty,
	 * so later edits never move the baseline.
	 */
	private String originalPhone = "";
	private String originalIndustry = "";
	private String originalRegion = "";
	/**
	 * Whether the current phone may be used for publishing. It is recomputed by checkPhoneVerified
	 * and can also be forced true by the send-code response.
	 */
	private boolean phoneVerified = false;
	private boolean isEditMode;
	PurchaseAdapterBean editedPurchase;
	private ImageGridAdapter imageAdapter;
	ArrayList<String> industryList = new ArrayList<String>();
	public String ingredientData;
	public String craftData;
	public String categoryData;
	public String savedIngredients;
	public String savedCrafts;
	/**
	 * Copied from "hasRejectedAccPushOrder" in the publish response, defaulting to -1. The value 1
	 * selects the share dialog in savePurchase; any other value selects the push dialog.
	 */
	public int rejectedAccPushFlag;
	/* 代码 */
	JSONArray ingredientCodes = new JSONArray();
	JSONArray craftCodes = new JSONArray();

	/**
	 * The last phone number that passed code verification, so checkPhoneVerified accepts it
	 * without consulting authCode.
	 */
	private String verifiedPhone;

	/**
	 * Publish button handler. The clicking flag drops taps while a publish is in progress. It is
	 * cleared at once when validation fails and 750 ms after the request is sent otherwise, which
	 * stops double submissions from rapid taps.
	 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		boolean clicking;

		@Override
		public void onClick(View view) {
			if (clicking)
				return;
			clicking = true;

			// Reads every field fresh here because the focus handler only updates a field when it
			// loses focus, and the field being edited may still hold focus.
			productName = productNameEdit.getText().toString().trim();
			countText = countEdit.getText().toString().trim();
			infoText = infoEdit.getText().toString().trim();
			phone = phoneEdit.getText().toString().trim();
			brandName = brandEdit.getText().toString().trim();
			unit = unitText.getText().toString().trim();

			if (hasInvalidInput()) {
				clicking = false;
				return;
			}
			// A fabric-type first industry also needs at least one picture. This check runs only
			// after the general validation has passed.
			if (industryList != null && industryList.size() > 0) {
				if (ProductIndustryConstantNew.isFabricIndustry(industryList
						.get(0)) && imageAdapter.getImageCount() == 0) {// 面辅料行业行需要上图。
					Toast.makeText(getMainActivity(),
							R.string.tips_purchase_picture_can_not_be_empty,
							Toast.LENGTH_SHORT).show();
					clicking = false;
					return;
				}
			}

			publishPurchase();

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					clicking = false;
				}
			}, 750);
		}
	};

	View.OnClickListener unitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The unit picker gets a flag saying whether the first industry is fabric, so it can
			// offer a different unit set; with no industry chosen the flag is false.
			getActivityHelper().showUnitPickerDialog(v,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							unit = ((CityPickerDialog) dialog).getFirstWheelView()
									.getSelectedText();
							unitText.setText(unit);
						}
					},
					industryList.size() > 0 ? ProductIndustryConstantNew
							.isFabricIndustry(industryList.get(0)) : false);
		}
	};

	/**
	 * Closes the screen directly when nothing has changed. Otherwise it asks first, and only the
	 * abandon button finishes the activity.
	 */
	public final View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (hasUnsavedChanges()) {
				new MessageDialogBuilder(getMainActivity())
						.setMessage(R.string.text_purchasing_publish_iscancel_message)
						.setNegativeButton(R.string.text_cancel,
								DialogClickListeners.BUTTON_CANCEL)
						.setPositiveButton(R.string.text_abandon,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				finish();
			}

		}
	};

	final View.OnClickListener validateClickListener = new View.OnClickListener() {
		// Shared between the send-code callback, which fills it, and errorCallback, which shows it
		// on the UI thread. An empty message shows no dialog.
		String errorMessage;

		@Override
		public void onClick(View view) {
			getActivityHelper().showLoadingDialog(R.string.text_sending_validate_code);
			sendValidateCode();
		}

		void sendValidateCode() {
			// Sends a code to the phone currently cached in the phone field. Response messageCode
			// 2 opens the code-entry dialog, 1010004 marks the phone verified without a code, and
			// any other value becomes an error message.
			getAppService().sendMobileValidateCode(2, phone, new JsonCallback() {

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(JSONObject response,
						ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultJSONObject = JSONUtils.getJSONObject(
							response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int code = JSONUtils.getInt(resultJSONObject,
							"messageCode", -1);
					getActivityHelper().dismissLoadingDialog();
					if (code == 2) {
						runOnUiThread(codeInputDialogRunnable);
					} else if (code == 1010004) {
						// Set directly without calling checkPhoneVerified, so the button flips to
						// "already validated" even though verifiedPhone is not updated on this
						// path.
						phoneVerified = true;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshValidateButton();
							}
						});
					} else {
						// Starts from the generic ErrorCode text, then replaces it for two codes
						// with screen-specific wording: invalid number and phone already bound.
						errorMessage = ErrorCode.getMessage(code);

						if (code == 1010001) {
							errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
						} else if (code == 1010002) {
							errorMessage = "你的手机已被绑定，请重新输入。";
						}

						runOnUiThread(errorCallback);
					}
				}
			});
		}

		final Runnable errorCallback = new Runnable() {

			@Override
			public void run() {
				if (StringUtils.isNotEmpty(errorMessage)) {
					MessageDialogBuilder dialog = new MessageDialogBuilder(
							getMainActivity());
					dialog.setMessageText(errorMessage)
							.setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS)
							.setCancelable(true).show();
				}
			}
		};

		final Runnable codeInputDialogRunnable = new Runnable() {

			@Override
			public void run() {
				// Numeric-only code dialog. An empty entry only toasts and leaves the dialog open;
				// a non-empty entry starts verification and dismisses it.
				new PasswordInputDialog(getMainActivity())
						.setTitleText(getMainActivity().getString(
								R.string.text_input_your_validate_code))
						.setPositiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String code = ((PasswordInputDialog) dialog)
										.getInputText().trim();
								if (StringUtils.isNotEmpty(code)) {
									getActivityHelper()
											.showLoadingDialog(R.string.text_validating);
									verifyCode(code);
									dialog.dismiss();
								} else {
									getActivityHelper().showToast("请输入验证码");
								}
							}
						}).setInputType(InputType.TYPE_CLASS_NUMBER).show();
			}
		};

		void verifyCode(String code) {
			// Checks the entered code against the phone field as it is now. Response messageCode 2
			// records that phone in verifiedPhone before posting verifyCallback to the main
			// thread.
			getAppService().checkMobileValidateCode(code, phone, new JsonCallback() {

				@Override
				public void onFinish(JSONObject response,
						ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject resultJSONObject = JSONUtils.getJSONObject(
							response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int code = JSONUtils.getInt(resultJSONObject,
							"messageCode", -1);
					getActivityHelper().dismissLoadingDialog();
					if (code == 2) {
						verifiedPhone = phone;
						mHandler.post(verifyCallback);
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getMainActivity(),
										R.string.text_validate_failure_please_try_again,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}

		final Runnable verifyCallback = new Runnable() {
			@Override
			public void run() {
				// Recomputing here, rather than setting the flag, lets checkPhoneVerified compare
				// the live phone with verifiedPhone, so editing the number afterwards drops the
				// verification again.
				checkPhoneVerified();
				refreshValidateButton();
			}
		};
	};

	/**
	 * The image grid mixes picture cells and an add cell. Tapping a picture opens a read-only
	 * browser at that index; tapping the add cell offers camera, gallery or cancel.
	 */
	private final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final String[] items = new String[] {
					getString(R.string.text_take_photo_by_camera),
					getString(R.string.text_take_photo_by_gallery),
					getString(R.string.text_cancel), };
			if (imageAdapter.isImageItem(position)) {
				Intent imageBrowseIntent = new Intent(PublishPurchaseActivity.this,
						ImageBrowseChooseActivity.class);
				imageBrowseIntent.putStringArrayListExtra(
						"extra_images",
						imageAdapter.getImagePaths());
				imageBrowseIntent.putExtra(
						"extra_index", position);
				imageBrowseIntent.putExtra(
						"extra_show_bottom", false);
				startActivity(imageBrowseIntent);
			} else if (imageAdapter.isAddItem(position)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getMainActivity());
				builder.setItems(items, new DialogInterface.OnClickListener() {

					void takePhoto() {
						// Writes the capture to a timestamped file in the app cache so that each
						// shot gets a distinct name. The static fields keep the path for the
						// request-200 result.
						cameraFile = new File(
								getAppService().getCacheDir() + "/take_"
										+ System.currentTimeMillis() + ".jpg");
						cameraUri = Uri.fromFile(cameraFile);

						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								cameraUri);
						cameraIntent
								.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY,
										1);
						cameraIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(cameraIntent, 200);
					}

					void pickFromGallery() {
						Intent intent = new Intent(PublishPurchaseActivity.this,
								MainActivity.class);
						// Limits the gallery pick to the free slots out of four. For example, with
						// one picture already added, max_count is 3.
						intent.putExtra("max_count",
								4 - imageAdapter.getImageCount());
						startActivityForResult(intent,
								202);
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 2 (cancel) matches no case and only dismisses the dialog.
						switch (which) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickFromGallery();
							break;
						}

						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		// Picks the base-class finish animation code: 3 when the screen was opened with the
		// slide-from-bottom extra, otherwise 2.
		return slideFromBottom ? 3
				: 2;
	}

	@Override
	public Activity getMainActivity() {
		// When this activity is hosted inside a parent activity, dialogs and toasts are created
		// against the parent so they attach to the visible window.
		return getParent() != null ? getParent() : this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the chosen paths arrive in "gallery_list". Each becomes an image bean on
		// a worker thread, and the adapter is refreshed on the main thread through mHandler.
		if (requestCode == 202) {// 从相册选
			if (resultCode == Activity.RESULT_OK) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getActivityHelper()
								.showLoadingDialog(R.string.text_loading_image);
						ArrayList<String> list = data
								.getStringArrayListExtra("gallery_list");
						if (list != null && list.size() > 0) {
							for (String path : list) {
								PublishPurchaseImageAdapterBean imageAdapterBean = new PublishPurchaseImageAdapterBean(
										getMainActivity(), path);
								imageAdapter.addImage(imageAdapterBean);
								imagesChanged = true;
							}
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								imageAdapter.notifyDataSetChanged();
								getActivityHelper().dismissLoadingDialog();
							}
						});
					}
				}).start();
			}
		} else if (requestCode == 200) {
			// Camera result: the picture is read from the stored cameraFile. If the file was not
			// written, a toast reports that the photo was not saved.
			if (resultCode == RESULT_OK) {
				if (cameraFile != null) {
					if (cameraFile.exists()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								getActivityHelper()
										.showLoadingDialog(R.string.text_loading_image);
								PublishPurchaseImageAdapterBean imageAdapterBean = new PublishPurchaseImageAdapterBean(
										PublishPurchaseActivity.this, cameraFile.getPath());
								imageAdapter.addImage(imageAdapterBean);
								imagesChanged = true;
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										imageAdapter.notifyDataSetChanged();
										getActivityHelper().dismissLoadingDialog();
									}
								});
							}
						}).start();

					} else {
						Toast.makeText(PublishPurchaseActivity.this,
								R.string.error_system_camera_take_photo_no_saved,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is already in place when the base class
		// runs its own onCreate.
		super.setContentView(R.layout.purchase_publish);
		super.onCreate(savedInstanceState);
		slideFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
		editedPurchase = (PurchaseAdapterBean) getIntent()
				.getSerializableExtra("extra_purchase_obj");
		// Edit mode requires this flag. loadPurchaseData additionally requires the serialized
		// purchase to be present before it copies any of its values.
		isEditMode = getIntent().getBooleanExtra("extra_is_redeploypurchase", false);

		if (isEditMode) {
			getNavigationBarHelper().titleText
					.setText(R.string.text_edit_purchasing_info);
		} else {
			getNavigationBarHelper().titleText
					.setText(R.string.text_purchasing_publish_title);
		}
		getNavigationBarHelper().initialize();
		getNavigationBarHelper().leftButton.setOnClickListener(cancelClickListener);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		initViews();

		// The promotion banner appears only for a new purchase, never when editing.
		if (!isEditMode) {
			showPromoteToast();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;

		// Back press follows the same rule as the navigation cancel button and always consumes the
		// event, so the default back handling never runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (hasUnsavedChanges()) {
				new MessageDialogBuilder(getMainActivity())
						.setMessage(R.string.text_purchasing_publish_iscancel_message)
						.setNegativeButton(R.string.text_cancel,
								DialogClickListeners.BUTTON_CANCEL)
						.setPositiveButton(R.string.text_abandon,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
				returnValue = true;
			} else {
				finish();
				returnValue = true;
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void onEventMainThread(PromoteRefreshEvent promoteRefreshEvent) {
		if (promoteRefreshEvent == null) {
			return;
		}

		showPromoteToast();
	}

	/**
	 * Only bind events of type 1 are applied. Setting the phone text fires the phone watcher,
	 * which rechecks verification and refreshes the button.
	 */
	public void onEventMainThread(BindEvent bindEvent) {
		if (bindEvent == null || bindEvent.type != 1) {
			return;
		}

		phoneEdit.setText(bindEvent.value);
	}

	public void onEventMainThread(IndustryChooseEvent industryChooseEvent) {
		// Events from other screens are ignored by comparing the source with this class's name.
		// The choice also resets the category and saved ingredient and craft strings before
		// rebuilding them.
		if (industryChooseEvent == null || !getClass().getName().equals(industryChooseEvent.source)) {
			return;
		}
		categoryData = "";
		savedIngredients = "";
		savedCrafts = "";
		if (industryChooseEvent == null || industryChooseEvent.industryCodes == null || !getClass().getName().equals(industryChooseEvent.source))
			return;
		boolean isBeforeFabric = false;
		// Tracks whether the previous first industry was fabric. Leaving fabric clears the
		// generated product name and switches the unit back to "件"; entering fabric sets "米".
		if(!industryList.isEmpty() && ProductIndustryConstantNew.isFabricIndustry(industryList.get(0))) {// 已经是面辅料
			isBeforeFabric = true;
			productNameEdit.setText("");
		}
		industryList = industryChooseEvent.industryCodes;
		if(industryList != null && industryList.size() > 0) {
			boolean isAfterFabric = ProductIndustryConstantNew.isFabricIndustry(industryList.get(0));
			if(!isBeforeFabric && isAfterFabric) {// 该行业行是面辅料
				unitText.setText("米");// 设置默认单位为"米"
			}else if(isBeforeFabric && !isAfterFabric) {// 该行业行已经不是面辅料
				unitText.setText("件");// 默认单位设置为 '件'
			}
			industryLabel = "";
			ingredientData = "";
			craftData = "";
			// Names are joined with "、" for display and with "," for storage. For example, "A,B"
			// is shown as "A、B" and saved as "A,B"; the codes are copied into the JSON array sent
			// with the request.
			if (industryChooseEvent.ingredientCodes.size() > 0) {
				ingredientData = ProductIndustryConstantNew.getIngredientCodesName(industryChooseEvent.ingredientCodes);
				if (StringUtils.isNotEmpty(ingredientData)) {
					ingredientData = ingredientData.replace(',', '、');
					savedIngredients = ingredientData.replace('、', ',');
					ingredientCodes = new JSONArray();
					for (String code : industryChooseEvent.ingredientCodes) {
						ingredientCodes.put(code);
					}
				}
			}
			if (industryChooseEvent.craftCodes.size() > 0) {
				craftData = ProductIndustryConstantNew.getIngredientCodesName(industryChooseEvent.craftCodes);
				if (StringUtils.isNotEmpty(craftData)) {
					craftData = craftData.replace(',', '、');
					savedCrafts = craftData.replace("、", ",");
					craftCodes = new JSONArray();
					for (String code : industryChooseEvent.craftCodes) {
						craftCodes.put(code);
					}
				}
			}
			// Builds the bracketed suffix. For example, ingredients "A、B" and craft "C" give
			// "(A、B、C)"; with only one side present, just that side is bracketed.
			if (StringUtils.isNotEmpty(ingredientData)
					&& StringUtils.isNotEmpty(craftData)) {
				industryLabel = "(" + ingredientData + "、"
						+ craftData + ")";
			} else if (StringUtils.isNotEmpty(ingredientData)) {
				industryLabel = "(" + ingredientData + ")";
			} else if (StringUtils.isNotEmpty(craftData)) {
				industryLabel = "(" + craftData + ")";
			}
			String label = ProductIndustryConstantNew.getCodesName(industryList, "、");
			// Joins the industry codes with commas. For example, ["x","y"] becomes "x,y"; this is
			// the string stored in preferences and passed back to the chooser.
			for (int i = 0; i < industryList.size(); i++) {
				categoryData += (i == 0 ? "" : ",") + industryList.get(i);
			}
			// Fabric industries other than material get an auto-named product, and the name row is
			// hidden. All other industries show the row and drop ingredient and craft data from
			// both the label and the request.
			if (ProductIndustryConstantNew.isFabricIndustry(industryList
					.get(0)) && !ProductIndustryConstantNew.isMaterialIndustry(industryList.get(0))) {
				productNameEdit.setText(label + industryLabel);
				productLayout.setVisibility(View.GONE);
			} else {
				productLayout.setVisibility(View.VISIBLE);
				ingredientCodes = new JSONArray();
				craftCodes = new JSONArray();
				industryLabel = "";
			}
			industryText.setText(label + industryLabel);
			// The first label set, during startup replay, becomes the baseline that
			// hasUnsavedChanges compares in edit mode.
			if (StringUtils.isEmpty(originalIndustry)) {
				originalIndustry = industryText.getText().toString();
			}
			industryText.setTextColor(Color.BLACK);
		}

	}

	/**
	 * Fetches the saved purchase after a successful publish. The callback is itself the Runnable
	 * posted to mHandler, so savePurchase runs on the main thread with the parsed bean.
	 */
	private void loadPurchase(final int id) {
		JsonCallback callback = new JsonCallback() {
			PurchaseAdapterBean bean;

			@Override
			public void onStart() {
				getActivityHelper().showLoadingDialog(R.string.text_loading);
			}

			@Override
			public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				getActivityHelper().dismissLoadingDialog();
				JSONObject resultJSONObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject dataJSONObject = JSONUtils.getJSONObject(resultJSONObject, "data", JSONUtils.EMPTY_JSONOBJECT);
                bean = new PurchaseAdapterBean(dataJSONObject, -1);

				mHandler.post(this);
			}

			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleException(ex);
				// Only an AppException closes the screen. Other errors are reported by
				// handleException and leave the form open.
				if (ex instanceof AppException) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing()) {
								finish();
							}
						}
					});
				}
			}

			@Override
			public void run() {
				if (bean != null) {
					savePurchase(bean);
				}
			}
		};

		getAppService()
				.getPurchaseDetail(id, callback);
	}

	private void showPublishSuccessDialog(int id, JSONObject shareData) {
		// Opens the push dialog with the purchase id and the share data serialized as a JSON
		// string, and records a statistics event.
		new PublishPushDialog(this, id, 2, shareData.toString()).show();
		getAppService().postStatisticsEvent("click_accpush_after_save_purchase", "发布采购成功后点击立即推送", 0, 0L, 0, null, null);
	}

	private void savePurchase(PurchaseAdapterBean bean) {
		// A value of 1 shows the share-oriented success dialog. Its completion posts
		// ProductDeletedEvent and closes the screen; any other value builds share JSON and opens
		// the push dialog instead.
		if (rejectedAccPushFlag == 1) {
			PublishShareHelper publishShareHelper = new PublishShareHelper(PublishPurchaseActivity.this, getMainActivity());

			String shareKey = "purchase";
			String shareTitle = bean.mProductName;
			int shareId = bean.mId;
			long shareUid = getCurrentUser().uid;
			// The first picture is used as the share image, or an empty string when the purchase
			// has none.
			String sharePic = bean.mPicList.isEmpty() ? "" : bean.mPicList.get(0);
			publishShareHelper.setShareData(shareKey, shareTitle, bean.mPurchaseCount, bean.mUnit, bean.mDescription, shareId, shareUid, sharePic);

			PublishSuccessDialog dialog = new PublishSuccessDialog(getMainActivity(), new PublishSuccessDialog.SuccessCallback() {
				@Override
				public void onComplete() {
					EventBus.getDefault().post(new ProductDeletedEvent());
					PublishPurchaseActivity.this.finish();
				}
			});
			dialog.setTexts(getString(R.string.text_purchase_update_success), getString(R.string.text_purchase_hint_1), getString(R.string.text_purchase_share_hint_2)).setShareHelper(publishShareHelper);
			dialog.show();
		} else {
			JSONObject shareData = new JSONObject();
			try {
				shareData.put("purchaseName", bean.mProductName);
				shareData.put("purchaseCount", bean.mPurchaseCount);
				shareData.put("unit", bean.mUnit);
				shareData.put("purchaseDesc", bean.mDescription);
				shareData.put("pic", bean.mPicList.isEmpty() ? "" : bean.mPicList.get(0));
				shareData.put("purchaseID", bean.mId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showPublishSuccessDialog(bean.mId, shareData);
			// 通过首页发布采购发布成功
			if(getIntent().getBooleanExtra("extra_BooleanIsSpecialTopicOnly", false))
				getAppService().postStatisticsEvent("save_purchase_by_home_fabucaigoou", "通过首页发布采购发布采购成功", 0, bean.mId, 0, null, null);
		}
	}

	private void publishPurchase() {
		JsonCallback callback = new JsonCallback() {
			int code;
			String message;
			int purchaseId;

			/**
			 * 解析数据
			 *
			 * @param response
			 * @throws JSONException
			 */
			void parseResult(JSONObject response) throws JSONException {
				JSONObject resultJSONObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				code = JSONUtils.getInt(resultJSONObject, "code", -1);
				message = JSONUtils.getString(resultJSONObject, "message", "");
				JSONObject dataJSONObject = JSONUtils.getJSONObject(resultJSONObject, "data", JSONUtils.EMPTY_JSONOBJECT);
				rejectedAccPushFlag = JSONUtils.getInt(dataJSONObject, "hasRejectedAccPushOrder", -1);
				if (isEditMode && editedPurchase != null) {
					purchaseId = editedPurchase.mId;
				} else {
					purchaseId = JSONUtils.getInt(resultJSONObject, "data", -1);
				}
			}

			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleException(ex);
			}

			@Override
			public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				getActivityHelper().dismissLoadingDialog();

				parseResult(response);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Code 0 is success. The category, ingredient and craft strings go into a
						// per-user preference file that loadPurchaseData reads for the next new
						// purchase, then the purchase is reloaded. Any other code toasts the
						// server message.
						if (code == 0) {
							EventBus.getDefault().post(new PurchasePublishedEvent());
							// 保存本地已使用的类别以及原料工艺信息
							SharedPreferences sp = getSharedPreferences("_myPurchasePublishCategory__" + getCurrentUser().uid, 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("_myPurchasePublishCategory", categoryData);
							editor.putString("_myPurchasePublishIngredient", savedIngredients);
							editor.putString("_myPurchasePublishCraft", savedCrafts);
							editor.commit();
							loadPurchase(purchaseId);
						} else {
							getActivityHelper().showToast(message);
						}
					}
				});
			}
		};
		JSONArray jsonArray = imageAdapter.getImageJSONArray();
		JSONArray deletedArray = imageAdapter.getDeletedImageJSONArray();
		getActivityHelper().showLoadingDialog(R.string.text_publishing);

		// Updating also sends the adapter's deleted-image ids, alongside a fixed true flag. Both
		// calls send only the city, not the province, as the location.
		if (isEditMode) {
			getAppService().updatePurchase(editedPurchase.mId, ProductIndustryConstantNew.getCodesString(industryList), productName, brandName,
							countText, unit, infoText, city, phone, jsonArray,
							deletedArray, true, craftCodes, ingredientCodes, callback);
		} else {
			getAppService().addPurchase(ProductIndustryConstantNew.getCodesString(industryList),
							productName, brandName,
							countText, unit, infoText, city, phone, jsonArray,
							craftCodes, ingredientCodes, callback);
		}
	}

	private void checkPhoneVerified() {
		// Accepted without a code when the phone is the login account or was just verified.
		// Otherwise each stored phone is accepted only if its authCode bit is set: bit 3 for
		// mobilePhone and bits 4 to 6 for the other phones. For example, authCode 8 gives (8>>3)%2
		// = 1, so mobilePhone passes.
		phoneVerified = phone.equals(getCurrentUser().account)
				|| phone.equals(verifiedPhone);

		if (!phoneVerified) {// 检查手机号下的用户验证码
			if (phone.equals(getCurrentUser().mobilePhone)
					&& ((getCurrentUser().authCode >> 3) % 2 == 1)) {
				phoneVerified = true;
			} else if (phone.equals(getCurrentUser().otherPhone1st)
					&& ((getCurrentUser().authCode >> 4) % 2 == 1)) {
				phoneVerified = true;
			} else if (phone.equals(getCurrentUser().otherPhone2nd)
					&& ((getCurrentUser().authCode >> 5) % 2 == 1)) {
				phoneVerified = true;
			} else if (phone.equals(getCurrentUser().otherPhone3rd)
					&& ((getCurrentUser().authCode >> 6) % 2 == 1)) {
				phoneVerified = true;
			}
		}
	}

	private void refreshValidateButton() {
		// Padding converts 10dp to pixels with the screen density. The unverified state shows the
		// button only when a phone is entered, and keeps it INVISIBLE rather than GONE so the
		// layout does not shift.
		validateButton.setVisibility(View.GONE);
		int paddingValue = DisplayUtil.dip2px(10.0F,
				getResources().getDisplayMetrics().density);

		if (phoneVerified) {
			validateButton.setVisibility(View.VISIBLE);
			validateButton.setEnabled(false);
			validateButton
					.setBackgroundResource(R.color.transparent);
			validateButton.setText(R.string.text_already_validate);
			validateButton.setTextColor(getResources().getColor(
					R.color.gray_t));
			validateButton.setPadding(0, 0, 0, 0);
		} else {
			validateButton
					.setVisibility(StringUtils.isNotEmpty(phone) ? View.VISIBLE
							: View.INVISIBLE);
			validateButton.setEnabled(true);
			validateButton
					.setBackgroundResource(R.drawable.silver_button_3_background);
			validateButton.setText(R.string.text_validate);
			validateButton.setTextColor(getResources().getColor(
					R.color.text_dark_color));
			validateButton.setPadding(paddingValue, 0, paddingValue, 0);
		}
	}

	private boolean hasUnsavedChanges() {
		boolean returnValue;

		// Edit mode compares every field with the loaded purchase and the captured baselines, and
		// the image flag decides too. New mode compares against empty fields, no industry, unit
		// "件", no images, and the baseline region and phone.
		if (isEditMode) {
			returnValue = !((productNameEdit.getText().toString()
					.equals(editedPurchase.mProductName))
					&& (brandEdit.getText().toString()
							.equals(editedPurchase.mBrand))
					&& (industryText.getText().toString()
							.equals(originalIndustry))
					&& (countEdit
							.getText()
							.toString()
							.equals(NumberUtils
									.toString(editedPurchase.mPurchaseCount)))
					&& (unitText.getText().toString()
							.equals(editedPurchase.mUnit))
					&& (infoEdit.getText().toString()
							.equals(editedPurchase.mDescription))
					&& (regionText.getText().toString().equals(originalRegion))
					&& (phoneEdit.getText().toString().equals(originalPhone)) && !imagesChanged);
		} else {
			returnValue = !(StringUtils.isEmpty(productNameEdit.getText().toString())
					&& StringUtils.isEmpty(brandEdit.getText().toString())
					&& (industryList.size() <= 0)
					&& StringUtils.isEmpty(countEdit.getText().toString())
					&& unitText.getText().toString().equals("件")
					&& StringUtils.isEmpty(infoEdit.getText().toString())
					&& (imageAdapter.getImageCount() <= 0)
					&& (regionText.getText().toString().equals(originalRegion))
					&& (phoneEdit.getText().toString().equals(originalPhone)));
		}

		return returnValue;
	}

	/** 用当前用户的省份和城市设置地区 */
	public void initRegion() {
		String userProvince = getCurrentUser().province;
		String userCity = getCurrentUser().city;
		// Applies only when both province and city are known. For example, province "X" with city
		// "X" shows "X", while "X" with "Y" shows "X,Y".
		if (StringUtils.isNotEmpty(userProvince) && StringUtils.isNotEmpty(userCity)) {

			if (userCity.equals(userProvince)) {
				regionText.setText(userProvince);
				regionFull = userProvince;
			} else {
				regionText.setText(userProvince + "," + userCity);
				regionFull = userProvince + "," + userCity;
			}
			city = userCity;
			if (StringUtils.isEmpty(originalRegion)) {
				originalRegion = regionFull;
			}
			regionText.setTextColor(Color.BLACK);
		}
	}

	/** 为控件设置事件和处理确认手机号 */
	public void initViews() {
		if (isEditMode) {
			publishButton.setText(R.string.text_edit_purchasing_info);
		}
		// 发布按钮
		publishButton.setOnClickListener(publishClickListener);
		// The focus listener caches and normalizes the count and phone when these fields lose
		// focus.
		productNameEdit.setOnFocusChangeListener(this);
		countEdit.setOnFocusChangeListener(this);
		infoEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		// 地区选择（省份和城市）
		initRegion();
		// Registered before initPhone, so the default phone set there already triggers the
		// verification check and the button refresh.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phone = s.toString().trim();
				checkPhoneVerified();
				refreshValidateButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		countEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Limits the count to two decimals. For example, "12.345" has three digits after
				// the point at index 2, so it becomes "12.34"; setText re-enters this watcher with
				// the shortened text.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						countEdit.setText(s);
						countEdit.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					countEdit.setText(s);
					countEdit.setSelection(2);
				}

				// A leading zero may only be followed by a point. For example, "05" is cut back to
				// "0".
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						countEdit.setText(s.subSequence(0, 1));
						countEdit.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		unitText.setOnClickListener(unitClickListener);
		regionText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					// Acts only on ACTION_UP and returns false, so the touch still reaches the
					// view. The keyboard is hidden before the province and city wheels open.
					PublishPurchaseActivity.this.getActivityHelper().hideSoftInput((View) regionText);

					getActivityHelper().showCityPickerDialog(v,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									province = ((CityPickerDialog) dialog).getFirstWheelView()
											.getSelectedText();
									city = ((CityPickerDialog) dialog).getSecondWheelView()
											.getSelectedText();
									if (StringUtils.isNotEmpty(province)
											&& StringUtils.isNotEmpty(city)) {

										// The same rule as initRegion: one name when city equals
										// province, otherwise "province,city". The result also
										// goes into regionFull, which validation checks.
										if (city.equals(province)) {
											regionText.setText(province);
											regionFull = province;
										} else {
											regionText.setText(province + ","
													+ city);
											regionFull = province + "," + city;
										}
										regionText.setTextColor(Color.BLACK);
									}
								}
							});
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				default:
					break;

				}
				return false;
			}
		});

		industryText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Passes the current industries, category string and ingredient and craft
					// names so the chooser opens with the existing selection.
					Intent intentChoose = new Intent();
					intentChoose.setClass(getMainActivity(),
							IndustryChooseNewActivity.class);
					intentChoose.putExtra(
							"extra_choose_mode", 2);
					intentChoose.putStringArrayListExtra(
							"extra_industry_list", industryList);
					intentChoose
							.putExtra(
									"extra_is_choose_ingredient",
									true);
					intentChoose.putExtra(
							"extra_need_drawer", true);
					intentChoose.putExtra(
							"extra_choose_one_category",
							categoryData);
					intentChoose.putExtra(
							"extra_ingredient_data",
							ingredientData);
					intentChoose.putExtra(
							"extra_craft_data", craftData);
					startActivityForResult(intentChoose,
							212);
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				default:
					break;
				}
				return false;
			}
		});
		// 获取验证码按钮
		validateButton.setOnClickListener(validateClickListener);
		// 上传图片
		imageAdapter = new ImageGridAdapter(this,
				imageGrid);
		imageGrid.setOnItemClickListener(imageItemClickListener);
		imageGrid.setAdapter(imageAdapter);
		enterAnimation = AnimationUtils.loadAnimation(getMainActivity(),
				R.anim.popupwindow_translucent_enter);
		exitAnimation = AnimationUtils.loadAnimation(getMainActivity(),
				R.anim.popupwindow_translucent_exit);
		loadPurchaseData();
		initPhone();
	}

	/** 处理编辑采购的情况以及读取保存的行业信息 */
	public void loadPurchaseData() {
		// Each existing server picture with a path and a non-zero id is queued as deleted. The
		// pictures are then downloaded again and added as local files, so an update re-sends the
		// current set.
		if (editedPurchase != null && isEditMode) {
			if (editedPurchase.mPicBeans != null
					&& !editedPurchase.mPicBeans.isEmpty()) {
				for (PublishPurchaseImageAdapterBean picBean : editedPurchase.mPicBeans) {
					if (StringUtils.isNotEmpty(picBean.mPath)
							&& picBean.mId != 0) {
								imageAdapter.addDeletedImageId(picBean.mId);
					}
				}
			}
			getActivityHelper().showLoadingDialog(R.string.text_loading);
			if (StringUtils.isNotEmpty(editedPurchase.mPicList)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < editedPurchase.mPicList.size(); i++) {
							String picUrl = editedPurchase.mPicList.get(i);
							if (StringUtils.isNotEmpty(picUrl)) {
								// Uses the app cache first and falls back to fetching the URL,
								// storing any fetched bytes. Adding stops once the adapter holds
								// four images, the same cap used by the gallery picker.
								String cacheKey = CacheKeyUtils.toCacheKey(picUrl);
								byte[] data = getAppService()
										.getCache(cacheKey);
								if (data == null || data.length <= 0) {
									data = IOUtils.getByteArrayData(picUrl);
								}
								if (data != null && data.length > 0) {
									getAppService().putCache(cacheKey,
											data);
									imageAdapter
											.addImage(new PublishPurchaseImageAdapterBean(
															getMainActivity(), 
													getAppService().getCacheFile(
																	cacheKey)
															.getPath()));
									if (imageAdapter.getImageCount() == 4) {
										break;
									}
								}
							}
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								getActivityHelper().dismissLoadingDialog();
								imageAdapter
										.notifyDataSetChanged();
							}
						});
					}
				}).start();
			}

			ingredientData = editedPurchase.mIngredient;
			craftData = editedPurchase.mCraft;
			productNameEdit.setText(editedPurchase.mProductName);
			if (StringUtils.isNotEmpty(editedPurchase.mProductName)) {
				productNameEdit
						.setSelection(editedPurchase.mProductName.length());
			}
			unit = editedPurchase.mUnit;
			unitText.setText(unit);
			brandEdit.setText(editedPurchase.mBrand);

			countEdit.setText(NumberUtils
					.toString(editedPurchase.mPurchaseCount));
			infoEdit.setText(editedPurchase.mDescription);
			province = editedPurchase.mProvince;
			city = editedPurchase.mCity;
			if (StringUtils.isEmpty(city)) {
				city = editedPurchase.mProvince;
			}

			// The final label is the city alone; that text becomes both originalRegion and
			// regionFull.
			if (city.equals(getString(R.string.text_region_all))) {
				regionText.setText(province);
			} else {
				if (province == null) {
					regionText.setText(province + "," + city);
				} else {
					if (province.equalsIgnoreCase(city)) {
						regionText.setText(province);
					} else {
						regionText.setText(province + "," + city);
					}
				}
			}
			regionText.setText(city);
			originalRegion = regionText.getText().toString();
			regionText.setTextColor(Color.BLACK);
			regionFull = regionText.getText().toString();
		}
		// 设置存在保存信息
		if (!isEditMode) {
			// New purchases start from the choices saved after the last successful publish by this
			// user; edit mode starts from the purchase's own category, ingredients and crafts.
			SharedPreferences sp = getSharedPreferences("_myPurchasePublishCategory__" + getCurrentUser().uid, 0);
			categoryData = sp.getString("_myPurchasePublishCategory", "");
			savedIngredients = sp.getString("_myPurchasePublishIngredient", "");
			savedCrafts = sp.getString("_myPurchasePublishCraft", "");
			ingredientData = savedIngredients;
			craftData = savedCrafts;
		} else {
			categoryData = editedPurchase != null ? editedPurchase.mCategory : "";
			savedIngredients = ingredientData;
			savedCrafts = craftData;
		}
		if (StringUtils.isNotEmpty(categoryData)) {
			String[] categorys = categoryData.split(",");
			for (String c : categorys) {
				industryList.add(c);
			}
		}
		ArrayList<String> savedIngredientList = new ArrayList<String>();
		if (StringUtils.isNotEmpty(savedIngredients)) {
			String[] ingredients = savedIngredients.split(",");
			for (String i : ingredients) {
				savedIngredientList.add(i);
			}
		}
		ArrayList<String> savedCraftList = new ArrayList<String>();
		if (StringUtils.isNotEmpty(savedCrafts)) {
			String[] crafts = savedCrafts.split(",");
			for (String c : crafts) {
				savedCraftList.add(c);
			}
		}
		// Replays the loaded choices through the chooser handler, as if the user had just picked
		// them. This derives the labels, the unit, the product name and the industry baseline in
		// one place.
		onEventMainThread(new IndustryChooseEvent(getClass().getName(), industryList, savedIngredientList, savedCraftList));
	}

	/** 默认的的电话和用户电话 */
	public void initPhone() {
		/* 默认的的电话 */
		if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)
				&& getCurrentUser().mobilePhone.equals(getCurrentUser().account)) {
			phone = getCurrentUser().account;
		} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)
				&& ((getCurrentUser().authCode >> 3) % 2 == 1)) {
			phone = getCurrentUser().mobilePhone;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)
				&& ((getCurrentUser().authCode >> 4) % 2 == 1)) {
			phone = getCurrentUser().otherPhone1st;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)
				&& ((getCurrentUser().authCode >> 5) % 2 == 1)) {
			phone = getCurrentUser().otherPhone2nd;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)
				&& ((getCurrentUser().authCode >> 6) % 2 == 1)) {
			phone = getCurrentUser().otherPhone3rd;
		} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)) {
			phone = getCurrentUser().mobilePhone;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)) {
			phone = getCurrentUser().otherPhone1st;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)) {
			phone = getCurrentUser().otherPhone2nd;
		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)) {
			phone = getCurrentUser().otherPhone3rd;
		}
		// Only the first default becomes the baseline used to detect unsaved changes.
		if (StringUtils.isEmpty(originalPhone)) {
			originalPhone = phone;
		}

		if (StringUtils.isNotEmpty(phone)) {
			phoneEdit.setText(phone);
		}

	}

	/** 校验输入，有错误时提示并返回 true */
	public boolean hasInvalidInput() {
		boolean hasError = false;
		String errorMessage = "";

		// Every check runs, and each failure overwrites the message, so the toast shows the last
		// failure in order. For example, with an empty phone and an empty product name, the
		// product-name message is shown.
		if (StringUtils.isEmpty(phone)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_phone_number);
		} else if (!TextValidator.isPhoneNumber(phone)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_phone_number_error);
		} else if (!phoneVerified) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_phone_no_check);
		}

		if (StringUtils.isEmpty(regionFull)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_complete_region);
		}

		if (StringUtils.isEmpty(infoText)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_pruchase_info);
		}

		if (StringUtils.isEmpty(unit)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_unit);
		}

		if (StringUtils.isEmpty(countText)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_count);
		} else {
			// A valid count is normalized through DECIMAL_FORMAT and doubleTrans, and written back
			// to the field even when other checks fail.
			countText = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(countText))));
			countEdit.setText(countText);
		}

		if (industryList == null || industryList.isEmpty()) {
			hasError = true;
			errorMessage = getString(R.string.text_select_industies_title);
		}

		if (StringUtils.isEmpty(productName)) {
			hasError = true;
			errorMessage = getString(R.string.text_purchasing_publish_toast_pruchase_product_name);
		}
		if (hasError) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		return hasError;
	}

	/** 显示推广提示的ToastView */
	public void showPromoteToast() {
		if (toastView != null && toastView.getVisibility() != View.VISIBLE) {
			toastView.startAnimation(enterAnimation);
			toastView.setVisibility(View.VISIBLE);
			Random r = new Random();
			// Keeps a per-user number for the banner. It is redrawn as 10000 plus nextInt(40000),
			// which gives 10000 to 49999, when none is stored or the stored one is older than 12
			// hours (43,200,000 ms).
			SharedPreferences sharedPreferences = getSharedPreferences("________purchase_" + getCurrentUser().uid,
					Context.MODE_PRIVATE);
			int promoteCount = sharedPreferences.getInt("_1_", 0);
			long time = sharedPreferences.getLong("time", 0l);
			if (promoteCount == 0 || (System.currentTimeMillis() - time) > 1000 * 60 * 60 * 12) {
				promoteCount = r.nextInt(1000 * 40) + 1000 * 10;
				sharedPreferences.edit().putInt("_1_", promoteCount).commit();
				sharedPreferences.edit().putLong("time", System.currentTimeMillis()).commit();

			}
			promoteText.setText(getString(R.string.text_purchasing_publish_toast_promote1, promoteCount));

			// Hides the banner after 3000 ms, but only if it is still visible.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (toastView != null && toastView.getVisibility() == View.VISIBLE) {
						toastView.startAnimation(exitAnimation);
						toastView.setVisibility(View.GONE);
						toastView.invalidate();
					}
				}
			}, 3 * 1000);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs only when the field has lost focus. It caches the trimmed value so later reads see
		// it without opening the view again.
		if (!v.hasFocus()) {
			switch (v.getId()) {
			case R.id.editText_mrocurement_name:
				productName = productNameEdit.getText().toString().trim();
				if (StringUtils.isEmpty(productName)) {
				}
				break;
			case R.id.editText_mrocurement_count:
				countText = countEdit.getText().toString().trim();
				// A non-empty count gets the same normalization as in hasInvalidInput, so the
				// field already shows the value that will be sent.
				if (!StringUtils.isEmpty(countText)) {
					countText = StringUtils.doubleTrans(Double
							.valueOf(NumberUtils.DECIMAL_FORMAT
									.format(Double.valueOf(countText))));
					countEdit.setText(countText);
				}
				break;
			case R.id.editText_mrocurement_info:
				infoText = infoEdit.getText().toString().trim();
				if (StringUtils.isEmpty(infoText)) {
				}
				break;
			case R.id.editText_mrocurement_phone:
				phone = phoneEdit.getText().toString().trim();
				// An invalid non-empty phone is reported at once; an empty phone is left for
				// hasInvalidInput to report on publish.
				if (!StringUtils.isEmpty(phone)
						&& !TextValidator.isPhoneNumber(phone)) {
					Toast.makeText(
							this,
							getString(R.string.text_purchasing_publish_toast_phone_number_error),
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	}
}
