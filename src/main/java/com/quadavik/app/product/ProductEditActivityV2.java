/*
 * Drives one screen that creates a new product or edits an existing one; edit mode is chosen when
 * a product JSON extra arrives in the intent. onCreate reads the extras and the cached category
 * preferences, then initViews wires the listeners and loadProductData fills the form. Child
 * screens return descriptions, specs and images through onActivityResult, and industry, label and
 * spec-delete choices arrive as EventBus events. Picked images are decoded and shrunk on a worker
 * thread, then kept as Base64 in imageDataMap and as thumbnails in bitmapCache. submitProduct
 * validates the form, builds productJson and calls saveProduct, whose CallbackUpdateProduct
 * uploads image changes, reloads the detail and shows a share or push dialog.
 */
package com.quadavik.app.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.app.industrycontrols.MoreAppIndustryChooseActivity;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.IndustryChooseEvent;
import com.quadavik.event.ProductChangedEvent;
import com.quadavik.event.ProductDeletedEvent;
import com.quadavik.event.ProductLabelEvent;
import com.quadavik.event.ProductRefreshEvent;
import com.quadavik.event.ProductSpec;
import com.quadavik.event.ProductSpecDeleteEvent;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductImageAdapter;
import com.bellatro.client.android.adapterbean.ProductDetailBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PasswordInputDialog;
import com.bellatro.client.android.dialog.PublishPushDialog;
import com.bellatro.client.android.dialog.PublishSuccessDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.FabricAndAutoPartsCode;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.likebamboo.imagechooser.ICApplication;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品编辑/发布页面
 *
 */
@NBSInstrumented
public class ProductEditActivityV2 extends AbstractBaseActivity {
	
	/**
	 * Static, so the camera target set in openCamera can still be read when onActivityResult
	 * handles the capture, even from another instance of this activity in the same process.
	 */
	private static File captureFile; // 相机拍照保存的文件
	private static Uri captureUri; // 相机拍照保存的文件地址
	
	@ViewInject(R.id.re_layout)
	private View rootLayout;
	@ViewInject(R.id.input_product_name)
	private EditText productNameInput;
	@ViewInject(R.id.tx_product_name_length)
	private TextView productNameLength;
	@ViewInject(R.id.button_product_industry)
	private Button industryButton;
	@ViewInject(R.id.input_product_postage)
	private EditText postageInput;
	@ViewInject(R.id.text_product_label)
	private TextView labelText;
	@ViewInject(R.id.product_label_layout)
	private View labelLayout;
	@ViewInject(R.id.input_product_tel)
	private EditText telInput;
	@ViewInject(R.id.product_intro_layout)
	private View introLayout;
	@ViewInject(R.id.text_product_intro)
	private TextView introText;
	@ViewInject(R.id.button_mobile_validate)
	private Button mobileValidateButton;
	@ViewInject(R.id.button_delete)
	private Button deleteButton;
	
	private ImageView selectedImageView; // 当前选中的图片
	@ViewInject(R.id.gridview)
    private GridView imageGrid;
    private ProductImageAdapter imageAdapter;
    /**
     * Created in onCreate with capacity 9. sizeOf is not overridden, so each entry counts as one:
     * at most nine thumbnails, keyed by image path, are held, and the least recently used one is
     * evicted first.
     */
    private LruCache<String, Bitmap> bitmapCache;
	
	/**
	 * Taken from productData when editing, then overwritten by the stock of each spec returned
	 * from the spec screen. It is sent as productStore on save.
	 */
	private int productStore; // 库存
	
	private boolean openFromBottom; // 是否从下方打开页面
	public int productId; // 商品ID
	public String selectedImageUrl; // 选取图片网络地址
	public String selectedImageData; // 选取图片的数据
	public String firstIndustryCode;
	
	private Double price;
	private int postage;
	
	private long expiryTime;
	private int productStatus;
	
	private View wrapperLayout;
	private boolean hintEditIndustry; // 是否提示编辑行业
	
	public ProductDetailBean productData;
	public boolean isEdit;
	public  String ingredientCode;
	public  String craftCode;
	
	@ViewInject(R.id.ln_product_spec_container)
	private LinearLayout specContainer;
	
	@ViewInject(R.id.product_toast_tips)
	private View toastTips;
	@ViewInject(R.id.text_top_tips_1)
	private TextView topTips1;
	@ViewInject(R.id.text_top_tips_2)
	private TextView topTips2;
	
	
	/**
	 * Comma-separated, e.g. "A,B". After a successful save these go into per-user preferences, and
	 * onCreate reads them back to prefill a new product.
	 */
	public String categoryCodes, ingredientCodes, craftCodes; // 用来保存当前选中的品类
	public String brand = "", yieldly = "", sendAddress = "", pack = "", dynamicAttr = "", customAttr = ""; // 用来保存已填写的描述
	public String intro = ""; // 介绍
	
	/**
	 * Read from hasRejectedAccPushOrder in the save response. A value of 1 shows the share dialog;
	 * any other value, including -1 for a missing key, shows the push dialog.
	 */
	private int accPushFlag; // 立即推送标识
	
	private final NumberFormat numberFormat = NumberFormat.getInstance();
	
	private final int descMaxLength = 60;
	
	private boolean hasValidated = false; // 手机号码是否已经验证
	private String lastValidatedMobile; // 最后已验证的手机号码
	
	/**
	 * Rebuilt from industryCodes before the chooser opens, passed to it as the current selection,
	 * and replaced by the chooser's IndustryChooseEvent.
	 */
	ArrayList<String> industryList = new ArrayList<String>(); // 当前选中的行业编码
	
	/**
	 * Only ever set to true, by checkFormComplete, and never reset. Once any description field has
	 * been seen filled, it stays true and selects the hint and error wording.
	 */
	private boolean hasDesc = false; // 是否已填写过描述
	
	/**
	 * Filled by ViewUtils.inject in addSpecView and stored as the row view's tag. That tag is how
	 * buildSpecJson, updateSpec and refreshSpecIndexes find each row's spec.
	 */
	public class ProductSpecViewHolder {
		@ViewInject(R.id.text_item_label)
		private TextView label;
		@ViewInject(R.id.ln_product_spec)
		private View itemView;
		@ViewInject(R.id.text_product_spec)
		private TextView specText;
		private ProductSpec spec;
		
		/**
		 * Clears the text before rebinding, so a null spec leaves the row blank instead of showing
		 * stale text.
		 */
		public void refresh(){
			specText.setText("");
			bindSpec(spec);
		}
		
		public void setItemClickListener(View.OnClickListener listener){
			if (itemView != null){
				itemView.setOnClickListener(listener);
			}
		}
		
		public void setItemLongClickListener(View.OnLongClickListener listener){
			if (itemView != null){
				itemView.setOnLongClickListener(listener);
			}
		}
		
		/**
		 * Shows the title, then a price suffix built from the keys of the spec's price map,
		 * followed by "/" and the current productUnit. A null spec changes nothing.
		 */
		public void bindSpec(ProductSpec newSpec) {
			if (newSpec == null){
				return;
			}
			
			spec = newSpec;
			String specTextString = spec.getTitle();
			Set<Double> priceSet = spec.getPriceMap().keySet();
			// With a single key, that price is appended in thousand-separated form, e.g. a spec
			// priced 12 shows its title, then 12 per unit.
			if (priceSet.size() == 1){ // 存在有且只有1种价格
			    Double price;
			    Iterator<Double> iterator = priceSet.iterator();
			    if(iterator.hasNext()){
			    	price = iterator.next();
			    	specTextString += "，" + NumberUtils.toThousandSymbolString(price) + "/" + productUnit;
			    }
			} else if (priceSet.size() > 1){ // 存在有2种或以上的报价
				// With several keys only the lowest and highest are shown, e.g. keys 8.5, 10 and
				// 12 give a range from 8.5 to 12 per unit. If either end is 0, only the title is
				// shown.
				Double minPrice = (Double) Collections.min(priceSet);
				Double maxPrice = (Double) Collections.max(priceSet);
				if (minPrice != 0 && maxPrice != 0){
					specTextString += "，" + NumberUtils.toThousandSymbolString(minPrice) + "~" + NumberUtils.toThousandSymbolString(maxPrice) + "/" + productUnit; 
				}
			}
			
			specText.setText(specTextString);
		}
		
		public void setLabel(String labelString){
			if (label != null){
				label.setText(labelString);
			}
		}
		
		public ProductSpec getSpec(){
			return spec;
		}
	}
	
	/**
	 * Starts as the intent value. The industry event replaces it with the chosen codes. After a
	 * save it is used for the detail request when industryCodes is empty.
	 */
	private String industryUnionCode = "";
	
	/**
	 * Comma-separated codes of the chosen industries. The first code feeds the label screen. An
	 * empty value blocks the label screen and saving.
	 */
	private String industryCodes = "";
	
	private String productName = ""; // 产品名称
	
	private String productUnit = ""; // 产品单位
	
	private String productTag = ""; // 产品标签
	
	private String mobile = ""; // 手机
	
	private String originalMobile = "";
	
	/**
	 * Server cover URL. After a save it is compared with selectedImageUrl to decide whether an
	 * image upload is needed, and it is refreshed from the product detail.
	 */
	private String pic = ""; // 产品旧图片
	
	/**
	 * Reused across save attempts. submitProduct adds or removes "id" on it, so a new product
	 * never carries one.
	 */
	private JSONObject productJson = null; // the json before upload
	
	/**
	 * Server image objects with id and url. removeImage and removeImageJson replace it with a
	 * filtered copy instead of editing it in place.
	 */
	private JSONArray imageJsonArray = JSONUtils.EMPTY_JSONARRAY;
	
	/**
	 * Rebuilt by collectFormData on every submit. Each entry holds Base64 file data, format jpg
	 * and an empty description.
	 */
	private JSONArray newImages = new JSONArray(); // 上传到服务器的新图片列表
	
	private JSONArray updateImages = new JSONArray(); // 需要更新的图片列表
	
	/**
	 * Only ids above 0 are added: those of removed, replaced or deselected server images. The list
	 * is sent with the image upload after a successful save.
	 */
	private JSONArray deleteImageIds = new JSONArray(); // 需要删除的图片ID列表
	
	private String description = ""; // 产品描述
	
	/**
	 * Holds server URLs and local file paths together. Only local paths have an imageDataMap
	 * entry, so only they become new uploads. loadImages and openGallery cap the list at 8.
	 */
	private ArrayList<String> selectedImageUrls = new ArrayList<String>(); // 当前已选择的图片
	
	/**
	 * Synchronized because processImage writes it on the loadImages worker thread, while
	 * collectFormData and onActivityResult read it on the main thread.
	 */
	private Map<String, String> imageDataMap = Collections.synchronizedMap(new HashMap<String, String>()); // 图片路径对应的Base64图片数据
	
	private String industryTitle = "";
	/**
	 * Set just before saveProduct. It is also reused as the product description text in the share
	 * and push dialogs.
	 */
	public String descText = ""; // 规格JSON
	
	/**
	 * Position of the cover in selectedImageUrls. After a save it becomes the position of the
	 * matching entry in newImages, and it is passed to uploadProductImages.
	 */
	public int selectedImageIndex = 0; // 封面展示图片index
	
	private final View.OnClickListener validateClickListener = new View.OnClickListener(){
		// A field of the listener so the network callback can set it before posting
		// showErrorDialog, which reads it on the UI thread.
		String errorMessage;
		
		@Override
		public void onClick(View view) {
			// 获取验证码
			getActivityHelper().showProgressDialog(R.string.text_sending_validate_code);
			sendValidateCode();
		}
		
		void sendValidateCode(){ // 发送验证码
			getAppService().sendValidateCode(2, mobile, new JsonCallback() {
				@Override
				public void onFinish(Object jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResponse((JSONObject) jResponse, responseInfo);
				}

				public void handleResponse(JSONObject jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject jResult = JSONUtils.getJSONObject(jResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
					// A missing Result or messageCode yields -1, which falls into the generic
					// error branch below.
					int messageCode = JSONUtils.getInt(jResult, "messageCode", -1);
					getActivityHelper().dismissProgressDialog();
					if (messageCode == 2){ // 发送成功
						runOnUiThread(showCodeDialog);
					} else if (messageCode == 1010004){ // 已经验证过
						hasValidated = true;
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								updateValidateButton();
							}});
					} else { // 其他错误.
						// ErrorCode supplies the default text. Codes 1010001 and 1010002 replace
						// it with their own messages.
						errorMessage = ErrorCode.getMessage(messageCode);
						if (messageCode == 1010001){
							errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
						} else if (messageCode == 1010002){ // 手机已经被绑定
							errorMessage = "你的手机已被绑定，请重新输入。";
						}
						runOnUiThread(showErrorDialog);
					}
				}; 
				
				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}
			});
		}
		
		final Runnable showErrorDialog= new Runnable(){
			@Override
			public void run() {
				// If no message was resolved, nothing is shown.
				if (StringUtils.isNotEmpty(errorMessage)) {
					new MessageDialogBuilder(getMainActivity())
					.setMessage(errorMessage)
					.setPositiveButton(R.string.text_ok, DialogClickListeners.OK_LISTENER)
					.setCancelable(true)
					.show();
				}
			}

		};
		
		final Runnable showCodeDialog = new Runnable() {
			@Override
			public void run() {
				new PasswordInputDialog(getMainActivity())
						.setTitle(R.string.text_input_your_validate_code)
						.setPositiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int whichButton) {
								// Empty input keeps the dialog open and shows a hint. Only a
								// non-empty trimmed code starts verification and closes the
								// dialog.
								String valueString = ((PasswordInputDialog) dialogInterface).getInputText().trim();
								if (StringUtils.isNotEmpty(valueString)) {
									getActivityHelper().showProgressDialog(R.string.text_validating);
									verifyValidateCode(valueString);
									dialogInterface.dismiss();
								} else {
									getActivityHelper().showMessage("请输入验证码");
								}
							}
						})
						.setInputType(InputType.TYPE_CLASS_NUMBER)
						.show();
			}
		};
		
		/**
		 * 验证验证码
		 * 
		 * @param validateCode
		 */
		void verifyValidateCode(String validateCode) {
			getAppService().verifyValidateCode(validateCode, mobile, new JsonCallback() {
				@Override
				public void onFinish(Object jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResponse((JSONObject) jResponse, responseInfo);
				}

				public void handleResponse(JSONObject jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject jResult = JSONUtils.getJSONObject(jResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(jResult, "messageCode", -1);
					getActivityHelper().dismissProgressDialog();
					if (messageCode == 2) { // 验证成功
						// Recording the verified number first lets checkValidatedMobile pass its
						// lastValidatedMobile test, so updateValidateButton shows the verified
						// state.
						lastValidatedMobile = mobile;
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								checkValidatedMobile();
								updateValidateButton();
							}
						});
					} else {
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getMainActivity(), R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
							}});
					}
				};

			});
		}
	};

	private final View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rebuilds industryList from industryCodes so the chooser opens with the current
			// selection. App id 0 opens the full chooser with ingredient, craft and first-category
			// extras; any other app id opens the slide-up chooser. The choice comes back as an
			// IndustryChooseEvent.
			if (StringUtils.isNotEmpty(industryCodes)) {
				industryList.clear();
				String[] industry = industryCodes.split(",");
				for (int i = 0; i < industry.length; i++) {
					String temp = industry[i];
					industryList.add(temp);
				}
			}
			if(App20Utils.getCurrentAppId() == 0){
				Intent intent = new Intent();
				intent.setClass(getMainActivity(), IndustryChooseNewActivity.class);
				intent.putExtra("extra_choose_mode", 2);
				intent.putStringArrayListExtra("extra_industry_list", industryList);
				intent.putExtra("extra_is_choose_ingredient", true);
				intent.putExtra("extra_need_drawer", true);
				intent.putExtra("extra_ingredient_data", ingredientCode);
				intent.putExtra("extra_craft_data", craftCode);
				intent.putExtra("extra_choose_one_category", firstIndustryCode);
				startActivity(intent);
			}else{
				Intent productIndustryIntent = new Intent(getMainActivity(), MoreAppIndustryChooseActivity.class);
				productIndustryIntent.putStringArrayListExtra("extra_industry_list", industryList);
				startSlideUpActivity(productIndustryIntent);
			}
		}
	};

	private final View.OnClickListener exitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			new MessageDialogBuilder(getMainActivity())
			.setMessage(R.string.confirm_are_you_sure_exit_edit_product)
			.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL_LISTENER)
			.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					// Result code 6000 goes back to the caller when the user confirms leaving
					// without saving.
					setResult(6000);
					finish();
				}
			}).show();
		}
	};

	private final View.OnClickListener labelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The label screen needs an industry. It opens only once industryCodes is non-empty
			// and receives its first code plus the current tag.
			if (StringUtils.isEmpty(industryCodes)) {
				getActivityHelper().showTips(R.string.text_please_select_product_iu_code);
			} else {
				Intent labelIntent = new Intent(ProductEditActivityV2.this,ProductEditLabelActivity.class);
				labelIntent.putExtra("extra_product_iu_code",industryCodes.split(",")[0]);
				labelIntent.putExtra("extra_select_label",productTag);
				startActivity(labelIntent);
			}
		}
	};
	
	private final View.OnClickListener descClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Hands every current description field to the description screen. Its answer returns
			// under request code 267 and is read back in onActivityResult.
			Intent intent = new Intent(ProductEditActivityV2.this,ProductEditDescActivity.class);
			intent.putExtra("extra_product_industry",industryCodes);
			intent.putExtra("extra_product_brand",brand);
			intent.putExtra("extra_product_yieldly",yieldly);
			intent.putExtra("extra_product_send_add",sendAddress);
			intent.putExtra("extra_product_pack",pack);
			intent.putExtra("extra_product_dynamic_attr",dynamicAttr);
			intent.putExtra("extra_product_custom_attr",customAttr);
			intent.putExtra("extra_product_intro",intro);
			startActivityForResult(intent, 267);
		}
	};
	
	/**
	 * 保存
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			submitProduct();
		}
	};
	
	/**
	 * 删除
	 */
	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		// Shared between the network callback, which sets it, and onDeleteFinished, which reads it
		// on the UI thread.
		int deleteResult;
		
		@Override
		public void onClick(View view) {
			// A product without a server id has nothing to delete, so the tap is ignored.
			if (productId > 0) {
				new MessageDialogBuilder(getMainActivity())
				.setMessage(R.string.confrim_are_you_sure_delete_product)
				.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL_LISTENER)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						sendDeleteRequest();
					}
				})
				.show();
			}
		}
		
		void sendDeleteRequest(){
			getActivityHelper().showProgressDialog(R.string.text_deleteing);
			getAppService().deleteProduct(productId, new JSONArray(), new JsonCallback() {
				
				@Override
				public void onFinish(Object jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResponse((JSONObject) jResponse, responseInfo);
				}

				public void handleResponse(JSONObject jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject jResult = JSONUtils.getJSONObject(jResponse,"Result", JSONUtils.EMPTY_JSONOBJECT);
					deleteResult = JSONUtils.getInt(jResult, "messageCode", -1);
					// On messageCode 1 the current user's cached product list is emptied and
					// reloaded before the UI is updated.
					if (deleteResult == 1) { // 删除成功
						getCurrentUser().productList = JSONUtils.EMPTY_JSONARRAY.toString();
						getCurrentUser().reloadData();
					}
					runOnUiThread(onDeleteFinished);
				};

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}
			});
		}
		
		final Runnable onDeleteFinished = new Runnable(){
			@Override
			public void run() {
				getActivityHelper().dismissProgressDialog();
				// Only a successful delete toasts, posts ProductDeletedEvent, finishes and
				// refreshes the product list. Any other result only closes the progress dialog.
				if (deleteResult == 1) { // 删除成功
					Toast.makeText(getMainActivity(), R.string.text_delete_ok, Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new ProductDeletedEvent());
					finish();
					getAppService().refreshProductList((ServiceCallback) null);
				}
			}};
			
	};

	/**
	 * 加载图片
	 * 
	 * @param imagePathList
	 */
	private void loadImages(final List<String> imagePathList) {
		if (imagePathList == null || imagePathList.isEmpty()) {
			return;
		}

		// At most 8 images are allowed. With 5 already selected and 6 picked, freeCount is 3, so
		// only the first three paths are used. Each path is added to selectedImageUrls through
		// mHandler, so the list only changes on the main thread. The path is then decoded on this
		// worker thread; a path that fails to decode is removed again by processImage.
		final int freeCount = 8 - selectedImageUrls.size();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getActivityHelper().showProgressDialog(R.string.text_product_load_image);
				int addedCount = 0;
				for (int i = 0; i < imagePathList.size(); i++) {
					if (addedCount < freeCount) {
						addedCount++;
						final String addedPath = imagePathList.get(i);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								selectedImageUrls.add(addedPath);
							}
						});
						processImage(null, imagePathList.get(i), null);
						try {
							// Each image adds at least 500 ms, so six images take three seconds or
							// more.
							Thread.sleep(500L);
						} catch (Exception e) {
						}
					}
				}

				// Posted after the per-image add posts, so the adapter receives every path added
				// on the main thread and is refreshed once.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						imageAdapter.setImageList(selectedImageUrls);
						imageAdapter.notifyDataSetChanged();
						getActivityHelper().dismissProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * 从图片列表中删除与指定图片ID相同的图片
	 * 
	 * @param jImage
	 * @throws JSONException 
	 */
	private final void removeImageJson(JSONObject jImage) throws JSONException {
		// Keeps every item whose id differs from the bean's id. Items without an id read as -1 and
		// so match a bean that also has none. The array is replaced, not edited, so a caller still
		// looping over the old array is unaffected.
		int imageId = JSONUtils.getInt(jImage, "id", -1);
		JSONArray newImageJsonArray = new JSONArray();
		int count = imageJsonArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject itemObject = imageJsonArray.getJSONObject(i);
			int id = JSONUtils.getInt(itemObject, "id", -1);
			if (id != imageId) {
				newImageJsonArray.put(itemObject);
			}
		}
		
		imageJsonArray = newImageJsonArray;
	}

    private JSONArray buildSpecJson(String excludeTitle){
        // Walks the spec rows in display order and writes title, stock and numbered
        // price/saleVolume pairs in map order, e.g. prices 10 then 9 give price1=10 and price2=9.
        // A spec whose title equals excludeTitle is left out; a null or empty excludeTitle keeps
        // all of them.
        JSONArray specJsonArray = new JSONArray();
        try{
            for (int i = 0; i < specContainer.getChildCount(); i ++){
                View itemView = specContainer.getChildAt(i);
                Object tag = itemView.getTag();
                if (tag != null && tag instanceof ProductSpecViewHolder){
                    ProductSpecViewHolder holder = (ProductSpecViewHolder) tag;
                    ProductSpec spec = holder.getSpec();
                    if (spec != null){
                        JSONObject specJsonObject = new JSONObject();
                        specJsonObject.put("title", spec.getTitle());
                        specJsonObject.put("stock", spec.getStock());
                        LinkedHashMap<Double, Long> map = spec.getPriceMap();
                        if (map != null && map.size() > 0){
                            Iterator<Double> iterator = map.keySet().iterator();
                            int index = 1;
                            while (iterator.hasNext()){
                                Double price = iterator.next();
                                specJsonObject.put("price" + index, price);
                                specJsonObject.put("saleVolume" + index, map.get(price));
                                index ++;
                            }
                        }

                        if(StringUtils.isEmpty(excludeTitle) || !excludeTitle.equals(spec.getTitle())) {
                            specJsonArray.put(specJsonObject);
                        }
                    }
                }
            }
        }catch (JSONException e){
            // A JSON error stops the walk, and the specs built so far are returned.
            LogUtils.printStackTrace(e);
        }
        return specJsonArray;
    }
	
	/**
	 * 按地址从图片列表中删除图片，并记录需要删除的图片ID
	 * 
	 * @param targetImageUrl
	 * @throws JSONException 
	 */
	private final void removeImage(String targetImageUrl) throws JSONException {
		// Matches by url rather than id. Matching server images with an id above 0 are queued in
		// deleteImageIds, so the upload after saving deletes them. Called from the adapter's
		// delete button.
		if (StringUtils.isEmpty(targetImageUrl)){
			return;
		}
		
		JSONArray newImageJsonArray = new JSONArray();
		int count = imageJsonArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject itemObject = imageJsonArray.getJSONObject(i);
			String url = JSONUtils.getString(itemObject, "url", "");
			int id = JSONUtils.getInt(itemObject, "id", -1);
			if (!url.equals(targetImageUrl)) {
				newImageJsonArray.put(itemObject);
			} else {
				if (id > 0){
					deleteImageIds.put(id); // 加入删除列表
				}
			}
		}
		
		imageJsonArray = newImageJsonArray;
	}

	/**
	 * the async callback for app network service.
	 * 
	 */
	class CallbackUpdateProduct extends JsonCallback implements Runnable {
		/**
		 * Handles the saveProduct response on the callback side. As a Runnable, run finishes the
		 * flow on the UI thread once the data is settled.
		 */
		int messageCode;

		@Override
		public void onFinish(Object jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			handleResponse((JSONObject) jResponse, responseInfo);
		}

		public void handleResponse(JSONObject jResponse, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			final JSONObject jResult = JSONUtils.getJSONObject(jResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
			
			// Drives which dialog run shows; a missing key gives -1.
			accPushFlag = JSONUtils.getInt(jResult, "hasRejectedAccPushOrder", -1);
			
			int _productId = JSONUtils.getInt(jResult, "productId", -1);
			// Only a product without an id adopts the returned one, so later saves from this
			// screen update that product. The analytics event fires only at that moment.
			if (productId <= 0 && _productId > 0){
				productId = _productId;
				AnalyticsTracker.onEvent(ProductEditActivityV2.this, "FirstReleasedUGC", "发布产品的用户数");
			}
			messageCode = JSONUtils.getInt(jResult, "messageCode", -1);
			
			// 1080100 closes the progress dialog, toasts a save failure and lets the helper handle
			// the publish limit.
			if(messageCode == 1080100){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						getActivityHelper().dismissProgressDialog();
						Toast.makeText(getMainActivity(), R.string.text_save_failure, Toast.LENGTH_SHORT).show();
						getActivityHelper().handlePublishLimit();
					}
				});
			}

			if (messageCode == 1) { // 提交成功
				// When the cover is a local image, its index among newImages is found by matching
				// Base64 data, e.g. a match on the third new image gives selectedImageIndex 2.
				if (StringUtils.isNotEmpty(selectedImageData) && JSONUtils.isNotEmpty(newImages)){
					for (int i = 0; i < newImages.length(); i++){
						JSONObject jImage = newImages.getJSONObject(i);
						String file = JSONUtils.getString(jImage, "file", "");
						if (selectedImageData.equals(file)){
							selectedImageIndex = i;
						}
					}
				}
				// With no added, updated or deleted images and an unchanged cover, the upload is
				// skipped and run is called directly. A null selectedImageUrl never equals pic, so
				// that case always goes through the upload.
				if (!JSONUtils.isNotEmpty(newImages)
						&& !JSONUtils.isNotEmpty(updateImages)
						&& !JSONUtils.isNotEmpty(deleteImageIds)
						&& pic.equals(selectedImageUrl)) {
					runOnUiThread(this);
				} else {
					getAppService().uploadProductImages(productId, newImages, updateImages, deleteImageIds, "", selectedImageUrl,selectedImageIndex, new JsonCallback() {

						@Override
						public void onFinish(Object jImageResponse, ServiceCallback.ResponseInfo image) throws Exception {
							handleUploadResponse((JSONObject) jImageResponse, image);
						}
						
						public void handleUploadResponse(JSONObject jImageResponse, ServiceCallback.ResponseInfo image) throws Exception {
								// After the upload, the detail is fetched with industryCodes, or
								// with industryUnionCode when that is empty. It refreshes pic,
								// description and price before run is posted to the UI thread.
								getAppService().getProductDetail(StringUtils.isEmpty(industryCodes) ? industryUnionCode : industryCodes, productId,-1L, new JsonCallback() {
									@Override
									public void onFinish(Object jResponse,ServiceCallback.ResponseInfo detailResponseInfo) throws Exception {
										handleDetailResponse((JSONObject) jResponse,detailResponseInfo);
									}
									
									public void handleDetailResponse(JSONObject jResponse,ServiceCallback.ResponseInfo detailResponseInfo) throws Exception {
										super.onFinish(jResponse, detailResponseInfo);
										
										JSONObject jResult = JSONUtils.getJSONObject(jResponse, "Result",JSONUtils.EMPTY_JSONOBJECT);
										JSONObject products = JSONUtils.getJSONObject(jResult, "basicInfo",JSONUtils.EMPTY_JSONOBJECT);
										pic = JSONUtils.getString(products, "pic", "");
										description = JSONUtils.getString(products, "description", "");
										price = JSONUtils.getDouble(products, "price", 0.0);
										runOnUiThread(CallbackUpdateProduct.this);
										
										// Sends the extra statistics event only when the screen
										// was launched with Base_Extra_Is_Index set to true.
										if (getIntent().getBooleanExtra("Base_Extra_Is_Index", false)) {
											getAppService().addStatisticsEvent("save_product_by_home_shangxinhuo","通过上新发布商品成功", 0,productId, 0, null,null);
										}

										EventBus.getDefault().post(new ProductChangedEvent());
									}

                                    @Override
                                    public void onError(Exception e) {
                                        getActivityHelper().handleException(e);
                                    }
                                }, getParentExtraSearchListResultBackStatisticsBean());
						}

                        @Override
                        public void onError(Exception e) {
                            getActivityHelper().handleException(e);
                        }
                    });
				}
			} else {
				// A server message is shown as is. Without one, onSaveFailure shows the text
				// mapped from messageCode.
				String message = JSONUtils.getString(jResult,"message", "");
				if (StringUtils.isNotEmpty(message)) {
					getActivityHelper().dismissProgressDialog();
					getActivityHelper().showMessage(message);
				} else {
					runOnUiThread(onSaveFailure);
				}
			}
		}
		
		@Override
		public void onStart() {
			getActivityHelper().showProgressDialog(R.string.text_saving);
		}
		
		@Override
		public void onError(Exception e) {
			getActivityHelper().handleException(e);
		}

		@Override
		public void run() {
			// Saves the chosen category, ingredient and craft codes in a per-user preferences
			// file, which onCreate reads to prefill the next new product. Then it posts a refresh
			// event, and skips all dialogs if the activity is already finishing.
			getActivityHelper().dismissProgressDialog();
			StringBuilder postContent = new StringBuilder();
			if(StringUtils.isNotEmpty(productTag)){
				postContent.append(productTag);
			}
			if (StringUtils.isNotEmpty(productName)) {
				postContent.append(",").append(productName);
			}
			if (StringUtils.isNotEmpty(intro)) {
				postContent.append(",").append(intro);
			}
			
			String coverPic = "";
			if (StringUtils.isEmpty(pic) && JSONUtils.isNotEmpty(imageJsonArray)) {
				JSONObject jImage = imageJsonArray.optJSONObject(0);
				coverPic = JSONUtils.getString(jImage, "url", "");
			}
			
			SharedPreferences sharedPreferences = getSharedPreferences("_myProductPublishCategory__"+ getCurrentUser().uid,0);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("_myProductPublishCategory", categoryCodes);
			edit.putString("_myProductPublishIngredient", ingredientCodes);
			edit.putString("_myProductPublishCraft", craftCodes);
			edit.commit();

			EventBus.getDefault().post(new ProductRefreshEvent(true, true));
			
			if (!isFinishing()){
				if (accPushFlag == 1) {// 显示分享对话框
					PublishShareHelper shareHelper = new PublishShareHelper(ProductEditActivityV2.this,getMainActivity());
					// The first imageJsonArray entry is passed as text through optString, or an
					// empty string when there are no images.
					shareHelper.setShareContent("publish", productName, descText, productId, getCurrentUser().uid, JSONUtils.isEmpty(imageJsonArray) ? "" : imageJsonArray.optString(0));
					PublishSuccessDialog publishSuccessDialog = new PublishSuccessDialog(getMainActivity(), new PublishSuccessDialog.SuccessCallback(){

						@Override
						public void onClose() {
							// Closing the success dialog posts ProductDeletedEvent and finishes
							// the screen.
							EventBus.getDefault().post(new ProductDeletedEvent());
							finish();
						}} );
					publishSuccessDialog.setContent(getString(R.string.text_product_update_success),
							getString(R.string.text_product_hint_1),
							getString(R.string.text_product_share_hint_2))
				  			 .setShareHelper(shareHelper)
				  			 .show();
				} else { // 显示立即推送弹窗
					showPublishPushDialog();
				}
			}	
		}

		final Runnable onSaveFailure = new Runnable() {
			@Override
			public void run() {
				getActivityHelper().dismissProgressDialog();
				getActivityHelper().showErrorMessage(messageCode);
			}
		};
	}
	
	/**
	 * 显示发布后的立即推送弹窗
	 */
	private void showPublishPushDialog(){
		// The message carries the name, the spec JSON from descText, the id and the first image as
		// text. A JSON error only logs, keeping the fields added before it. The dialog opens with
		// mode 1, and a statistics event follows.
		JSONObject msgInfo = new JSONObject();
		
		try {
			msgInfo.put("productName", productName);
			msgInfo.put("productDesc", descText);
			msgInfo.put("productId", productId);
			msgInfo.put("pic", JSONUtils.isEmpty(imageJsonArray) ? "" : imageJsonArray.optString(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PublishPushDialog pushDialog = new PublishPushDialog(this,productId,1,msgInfo.toString());
		pushDialog.show();
		getAppService().addStatisticsEvent("click_accpush_after_save_product", "发布商品成功后点击立即推送", 0, 0L, 0, null, null);
	}

	private void checkValidatedMobile() { // 检查手机号码是否已验证
		// The number counts as verified if it is the login account or the number last verified on
		// this screen. Otherwise each stored phone is paired with one bit of authCode: bit 3 for
		// mobilePhone, bits 4 to 6 for the three other phones. For authCode 80 (binary 1010000),
		// (80 >> 3) % 2 is 0 and (80 >> 4) % 2 is 1, so otherPhone1st counts but mobilePhone does
		// not.
		hasValidated = mobile.equals(getCurrentUser().account)
				|| mobile.equals(lastValidatedMobile);
		
		if (!hasValidated){
			if (mobile.equals(getCurrentUser().mobilePhone) && (getCurrentUser().authCode >> 3) % 2 == 1) {
				hasValidated = true;
			} else if (mobile.equals(getCurrentUser().otherPhone1st) && (getCurrentUser().authCode >> 4) % 2 == 1) {
				hasValidated = true;
			} else if (mobile.equals(getCurrentUser().otherPhone2nd)&& (getCurrentUser().authCode >> 5) % 2 == 1) {
				hasValidated = true;
			} else if (mobile.equals(getCurrentUser().otherPhone3rd) && (getCurrentUser().authCode >> 6) % 2 == 1) {
				hasValidated = true;
			}
		}
	}

	private void updateValidateButton() {
		// Hidden first, then made visible by a branch. An unverified empty number uses INVISIBLE,
		// so the row keeps its space.
		mobileValidateButton.setVisibility(View.GONE);
		// 10 dp in pixels, used as horizontal padding only for the active button.
		int padding = DisplayUtil.dip2px(10, getResources().getDisplayMetrics().density);
		if (hasValidated) {
			mobileValidateButton.setVisibility(View.VISIBLE);
			mobileValidateButton.setEnabled(false);
			mobileValidateButton.setBackgroundResource(R.color.transparent);
			mobileValidateButton.setText(R.string.text_already_validate);
			mobileValidateButton.setTextColor(getResources().getColor(R.color.black));
			mobileValidateButton.setPadding(0, 0, 0, 0);
		} else {
			mobileValidateButton.setVisibility(StringUtils.isNotEmpty(mobile)? View.VISIBLE : View.INVISIBLE);
			mobileValidateButton.setEnabled(true);
			mobileValidateButton.setBackgroundResource(R.drawable.silver_button_3_background);
			mobileValidateButton.setText(R.string.text_validate);
			mobileValidateButton.setTextColor(getResources().getColor(R.color.text_dark_color));
			mobileValidateButton.setPadding(padding, 0, padding, 0);
		}
	}

	public Bitmap getCachedBitmap(String bitmapKey) {
		// Returns null when the path was never cached or has been evicted from the nine-entry
		// cache.
		return bitmapCache.get(bitmapKey);
	}
	
	public void showTopToast(){
                                                // Does nothing if the tip view is missing or already
                                                // shown. Otherwise it animates the tip in, fills
                                                // both texts, and hides it again 3 seconds later.
                                                if (toastTips == null
                                                                                || toastTips.getVisibility() == View.VISIBLE)
                                                                return;

                                                toastTips.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), R.anim.popupwindow_translucent_enter));
                                                toastTips.setVisibility(View.VISIBLE);
                                                
                                                 Random random = new Random();
                                                SharedPreferences sharedPreferences = getSharedPreferences("________product_"+ getCurrentUser().uid, 0);
                                                int value_1 = sharedPreferences.getInt("_1_", 0);
                                                long lastTime = sharedPreferences.getLong("time", 0L);
                                                
                                                // A number from 100000 to 499999 is drawn when none
                                                // is stored or the stored one is older than
                                                // 43,200,000 ms (12 hours). Otherwise the stored
                                                // value is reused, so reopening within that window
                                                // shows the same number.
                                                if(value_1 == 0 || (System.currentTimeMillis() - lastTime) > 12 * 60 * 60 * 1000){ // 12小时内，数值固定
                                                                value_1 = 100000 + random.nextInt(400000);
                                                                sharedPreferences.edit().putInt("_1_", value_1).commit();
                                                                sharedPreferences.edit().putLong("time", System.currentTimeMillis()).commit();
                                                }
                                                
                                                topTips1.setText(getString(R.string.text_product_publish_toast_promote1, value_1));
                                                topTips2.setText(R.string.text_product_publish_toast_promote2);
                                                
                                                mHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                                // Re-checks visibility, because the view may already
                                                                                // be hidden when this delayed task runs.
                                                                                if (toastTips != null && toastTips.getVisibility() == View.VISIBLE) {
                                                                                                toastTips.startAnimation(AnimationUtils.loadAnimation(getMainActivity(),R.anim.popupwindow_translucent_exit));
                                                                                                toastTips.setVisibility(View.GONE);
                                                                                                toastTips.invalidate();
                                                                                }
                                                                }
                                                }, 3000L);
                                }

	/**
	 * 调用相机拍照后，裁剪后的回调方法
	 * 
	 * @param data
	 */
	public void handleCropResult(Intent data) {
		// Uses the bitmap in the result's "data" extra, or reads the file at captureUri when there
		// is none. An OutOfMemoryError there is swallowed and ends in the no-photo toast. The JPEG
		// at quality 90 is kept as Base64 in the view's tag_data.
		Bitmap bitmap = null;
		ByteArrayOutputStream outDefaultByteArrayOutputStream = new ByteArrayOutputStream();
		if (data != null) {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				bitmap = (Bitmap) extras.getParcelable("data");
			}
		}

		if (bitmap == null) {
        	try {
        		bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), captureUri);
        	}catch (Exception e) {
    			LogUtils.printStackTrace(e);
    		}catch (OutOfMemoryError error){}
        }

		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outDefaultByteArrayOutputStream);
			selectedImageView.setVisibility(View.VISIBLE);
			selectedImageView.setImageBitmap(bitmap);
			selectedImageView.setTag(R.id.tag_data, Base64.encodeToString(outDefaultByteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			
			try {
				// If the tapped view showed a server image, its bean is dropped from
				// imageJsonArray and its id queued for deletion, so the new photo replaces it.
				// Clearing the bean tag makes this happen only once.
				if (selectedImageView.getTag(R.id.tag_bean) != null) {
					JSONObject jImage = (JSONObject) selectedImageView.getTag(R.id.tag_bean);
					int imageId = JSONUtils.getInt(jImage, "id", -1);
					removeImageJson(jImage); // 从缓存中删除
					if (imageId > 0){
						deleteImageIds.put(imageId);
					}
					
					selectedImageView.setTag(R.id.tag_bean, null);
				}
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}
		} else {
			Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取图片，缩放、旋转后缓存缩略图和Base64图片数据
	 * 
	 * @param uri
	 * @param imagePath
	 * @param imageToView
	 */
	public void processImage(Uri uri, String imagePath,ImageView imageToView) {
		// Decoding needs either an image path or a Uri.
		if (StringUtils.isNotEmpty(imagePath) || uri != null) 
		{
			// Decoding tries, in order, for a path: sampled decode to 1280, the raw file bytes,
			// then another byte read of the path. For a Uri it tries the helper's bytes, the file
			// at uri.getPath(), a byte read of that path, and finally MediaStore. Exceptions and
			// OutOfMemoryError are logged and leave bitmap null, which leads to the failure branch
			// at the end.
			Bitmap bitmap = null;
			final int MAX_SIZE = 1280;
			ByteArrayOutputStream outDefaultByteArrayOutputStream = new ByteArrayOutputStream();
			try {
				if (StringUtils.isNotEmpty(imagePath)) {
					bitmap = IOUtils.decodeBitmap(imagePath, MAX_SIZE,MAX_SIZE);
					if (bitmap == null) {
						byte[] imageData = IOUtils.toByteArray(new File(imagePath));
						if (imageData == null || imageData.length == 0) {
							imageData = IOUtils.getByteArrayData(imagePath);
						}
						
						if (imageData != null) {
							bitmap = IOUtils.decodeBitmap(imageData, MAX_SIZE,MAX_SIZE);
						}
					}
				} else {
					byte[] imageData = getActivityHelper().getImageBytes(uri, false);
					if (imageData == null || imageData.length == 0) {
						imageData = IOUtils.toByteArray(new File(uri.getPath()));
					}
					
					if (imageData == null || imageData.length == 0) {
						imageData = IOUtils.getByteArrayData(uri.getPath());
					}
					
					if (imageData == null || imageData.length == 0) {
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					} else {
						bitmap = IOUtils.decodeBitmap(imageData, MAX_SIZE,MAX_SIZE);
					}
				}
        	} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} catch (OutOfMemoryError error) {
				LogUtils.printStackTrace(error);
			}
			
			if (bitmap != null) {
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				
				// The long side is brought to 1280, unless that would make the short side smaller
				// than 600; then the short side is set to 600. A 4000x3000 photo gets 0.32
				// (600/3000 is only 0.2) and becomes 1280x960. A 3000x500 strip gets 1.2, which is
				// not below 1, so it keeps its size. A square divides 1280 by its side.
				float scale = 1;
				if (bmpWidth > bmpHeight){
					scale = MAX_SIZE * 1.0f / bmpWidth;
					float t = 600 / (bmpHeight * 1.0f);
					if (scale < t){ // 按短边缩放
						scale = t;
					}
				} else if (bmpWidth < bmpHeight){
					scale = MAX_SIZE * 1.0f / bmpHeight;
					float t = 600 / (bmpWidth * 1.0f);
					if (scale < t){ // 按短边缩放
						scale = t;
					}
				} else {
					scale = MAX_SIZE * 1.0f / bmpWidth;
				}
				
				// Only shrinks. A scale of 1 or more, or a non-positive one, leaves the bitmap as
				// decoded.
				if (scale < 1 && scale >0 ){
					int dstWidth = (int) (bmpWidth * scale);
					int dstHeight = (int) (bmpHeight * scale);
					
					LogUtils.i("产品图片处理", "bmpWidth=" + bmpWidth + ", bmpHeight=" + bmpHeight + "; dstWidth=" + dstWidth + ", dstHeight=" + dstHeight + "; scale=" + scale);
					if (dstWidth > 0 && dstHeight > 0){
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
						// The source is recycled only when createScaledBitmap returned a new
						// object, and the reference then moves to that object.
						if (bitmap != null && !bitmap.isRecycled() && scaledBitmap != bitmap){
							bitmap.recycle();
							bitmap = scaledBitmap;
						}
					}
				}
				
				if (bitmap != null && !bitmap.isRecycled()) {
					int degree = 0;
					// The rotation is read from the same path, or Uri path, that was decoded.
					if (StringUtils.isNotEmpty(imagePath)) {
						degree = BitmapUtils.readPictureDegree(imagePath);
					} else {
						degree = BitmapUtils.readPictureDegree(uri.getPath());
					}

					if (degree != 0) {
						Bitmap rotatedBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
						if (bitmap != null && !bitmap.isRecycled() && rotatedBitmap != bitmap) {
							bitmap.recycle();
							bitmap = rotatedBitmap;
						}
					}
					
					// The upload data is compressed here, before the thumbnail step below. The
					// Base64 data therefore holds the image of up to 1280 pixels, while the cache
					// and the view get the smaller thumbnail.
					bitmap.compress(Bitmap.CompressFormat.JPEG, /*quality*/90, outDefaultByteArrayOutputStream);
					
					/* 缩小上传图片的缩略图的尺寸 */
					final int horizontalExtra = DisplayUtil.dip2px(60, getResources().getDisplayMetrics().density);
					// Thumbnail size is a quarter of the screen width less 60 dp; on a 1080-pixel
					// screen where 60 dp is 180 pixels that gives (1080 - 180) / 4 = 225. The
					// larger of the two ratios wins, so the shorter side becomes 225: 1280x960
					// gets 225/960, about 0.234, and becomes about 300x225.
					final int maxWidth = (getResources().getDisplayMetrics().widthPixels - horizontalExtra) / 4;
					
					float scale1 = maxWidth * 1.0f / bitmap.getHeight(); // 按短边缩放
					float scale2 = maxWidth * 1.0f / bitmap.getWidth(); // 按短边缩放
					if (scale1 < scale2){
						scale1 = scale2;
					}
					
					if (scale1 < 1 && scale1 >0 ){
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale1), (int) (scale1 * bitmap.getHeight()), true);
						if (bitmap != null && !bitmap.isRecycled() && scaledBitmap != bitmap){
							bitmap.recycle(); // reclycle the original image.
							bitmap = scaledBitmap;
						}
					}
					
					// The cache and the data map are keyed by the path, the same string stored in
					// selectedImageUrls, which is how collectFormData later finds the data to
					// upload. cacheBitmap keeps any entry already present.
					cacheBitmap(imagePath, bitmap);
					imageDataMap.put(imagePath, Base64.encodeToString(outDefaultByteArrayOutputStream.toByteArray(), Base64.DEFAULT));
					
					// loadImages passes no view, so this branch serves direct callers only. Like
					// handleCropResult, it replaces a server image the view was showing.
					if (imageToView != null) {
						imageToView.setVisibility(View.VISIBLE);
						imageToView.setImageBitmap(bitmap);
						imageToView.setTag(R.id.tag_data,Base64.encodeToString(outDefaultByteArrayOutputStream.toByteArray(), Base64.DEFAULT));
						try {
							if (imageToView.getTag(R.id.tag_bean) != null) {
								JSONObject jImage = (JSONObject) imageToView.getTag(R.id.tag_bean);
								int imageId = JSONUtils.getInt(jImage, "id", -1);
								removeImageJson(jImage); // 从缓存中删除
								if (imageId > 0){
									deleteImageIds.put(imageId);
								}
								
								imageToView.setTag(R.id.tag_bean, null);
							}
						} catch (JSONException e) {
							LogUtils.printStackTrace(e);
						}
					}
					
				}
			} else { 
				// 处理成bitmap出错
				// 如果读取图片出错，就把当前图片从列表中删除
				final String failedPath = imagePath;
				// Posted to the main thread, where loadImages posted the add before decoding, so
				// the removal runs after that add.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						selectedImageUrls.remove(failedPath);
						Toast.makeText(getApplicationContext(), "没有获取到图片", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * add or update product spec.
	 * @param spec
	 */
	public void updateSpec(ProductSpec spec){
		// A negative index marks a new spec and appends a row. An index inside the container
		// rebinds that row. An index at or beyond the child count is ignored.
		if (spec != null){
			if (spec.getIndex() < 0){ // add a new product spec.
				addSpecView(spec);
			}else{
				if (spec.getIndex() < specContainer.getChildCount())
				{
					// existing spec.
					View view = specContainer.getChildAt(spec.getIndex());
					Object tag = view.getTag();
					if (tag != null && tag instanceof ProductSpecViewHolder){
						ProductSpecViewHolder holder = (ProductSpecViewHolder) tag;
						holder.bindSpec(spec);
					}
				}
			}
		}
	}
	
	/**
     * cache the selected bitmap to reduce the compress action more times.
	 * @param imagePath
	 * @param bitmap
	 */
	public void cacheBitmap(String imagePath, Bitmap bitmap){
		// An entry already cached for the path is kept, so the first processed bitmap for a path
		// stays.
		if (getCachedBitmap(imagePath) == null){
			bitmapCache.put(imagePath, bitmap);
		}
	}

	/**
	 * 添加产品规格信息
	 * @param view
	 */
	@OnClick(R.id.ln_add_product_spec)
	public void addProductSpec(View view){
		// The unit may only be edited while no spec rows exist. The existing specs go along as
		// JSON, and the result returns under request code 268, where updateSpec places it.
		Intent intent = new Intent(this, ProductWholesaleActivity.class);
		intent.putExtra("extra_is_fabric_industry", ProductIndustryConstantNew.isFabricIndustry(firstIndustryCode)); // 是否是面辅料行业
		intent.putExtra("EXTRA_PRODUCT_UNIT", productUnit);
		intent.putExtra("extra_is_allow_edit_product_unit", specContainer.getChildCount() == 0);
		JSONArray specJsonArray = buildSpecJson((String)null);
		intent.putExtra("extra_JsonArrayExistsProductSpec", specJsonArray.toString());
		startActivityForResult(intent, 268);
	}
	
	public void initViews(){
		// The title and right button text differ between publish and edit, and the left icon
		// follows openFromBottom.
		if (!isEdit) {
			getNavigationBarHelper().titleTextView.setText(R.string.text_publish_product); // 发布商品
			getNavigationBarHelper().rightButton.setText(R.string.text_release); // 发布
		}else{
			getNavigationBarHelper().titleTextView.setText(R.string.text_edit_product); // 修改产品
			getNavigationBarHelper().rightButton.setText(R.string.text_save); // 保存
		}
		
		if (openFromBottom){
			getNavigationBarHelper().showCloseIcon();
		}else{
			getNavigationBarHelper().showBackIcon();
		}
		getNavigationBarHelper().leftButtonLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
		getNavigationBarHelper().backButton.setOnClickListener(exitClickListener);
		getNavigationBarHelper().rightButton.setOnClickListener(saveClickListener);
		
		productNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String inputText = s.toString();
				// Shows the current length against 60, e.g. "12/60"; the input itself is not cut
				// here.
				productNameLength.setText(inputText.length() + "/60");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		industryButton.setOnClickListener(industryClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		
		imageGrid = (GridView) findViewById(R.id.gridview);
		imageAdapter = new ProductImageAdapter(this, this, imageGrid);
		// Taps are routed to imageItemClickListener, which treats a position equal to the number
		// of selected images as a cell without an existing image.
		imageGrid.setOnItemClickListener(imageItemClickListener);
		imageGrid.setAdapter(imageAdapter);
		
		mobileValidateButton.setOnClickListener(validateClickListener);
		telInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke trims the number and re-evaluates verification, so changing a
				// verified number to an unverified one re-enables the button at once.
				mobile = s.toString().trim();
				
				checkValidatedMobile();
				updateValidateButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		introLayout.setOnClickListener(descClickListener);
		
		labelLayout.setOnClickListener(labelClickListener);
		
		// Shows the industry names joined with "、". When no name resolves and hintEditIndustry is
		// set, it shows the re-edit hint instead.
		String industryName = ProductIndustryConstantNew.getCodesName(industryCodes, "、");
		if (StringUtils.isEmpty(industryName))
		{
			if (hintEditIndustry){
				industryButton.setHint(R.string.text_edit_industry_again_publish);
				industryButton.setHintTextColor(getResources().getColor(R.color.trend_name_color));
			}
		}else{
			industryButton.setText(industryName);
		}
		
		// Delete is offered only for a saved product whose status is not 1.
		if (productId > 0 && productStatus != 1){
			deleteButton.setVisibility(View.VISIBLE);
		}else{
			deleteButton.setVisibility(View.GONE);
		}
		
		// With no number yet, the default is chosen in this order. First, mobilePhone when it
		// equals the login account. Then the first of mobilePhone and the three other phones whose
		// authCode bit (3 to 6) is set. Then the first non-empty of those four. If all are empty,
		// mobile stays empty.
		if (StringUtils.isEmpty(mobile))
		{
			if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && getCurrentUser().mobilePhone.equals(getCurrentUser().account))
			{ // 如果主要手机号登录的号码
				mobile = getCurrentUser().account;
			}else{
				if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && (getCurrentUser().authCode >> 3) % 2 == 1){ // 如果主要手机号已认证
					mobile = getCurrentUser().mobilePhone;
				}else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st) && (getCurrentUser().authCode >> 4) % 2 == 1){
					mobile = getCurrentUser().otherPhone1st;
				}else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd) && (getCurrentUser().authCode >> 5) % 2 == 1){
					mobile = getCurrentUser().otherPhone2nd;
				}else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd) && (getCurrentUser().authCode >> 6) % 2 == 1){
					mobile = getCurrentUser().otherPhone3rd;
				}else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)){
					mobile = getCurrentUser().mobilePhone;
				}else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)){
					mobile = getCurrentUser().otherPhone1st;
				}else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)){
					mobile = getCurrentUser().otherPhone2nd;
				}else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)){
					mobile = getCurrentUser().otherPhone3rd;
				}
			}
		}
		
		// Setting the text also fires the phone TextWatcher, which runs checkValidatedMobile and
		// updateValidateButton for this value.
		telInput.setText(mobile); // update telphone input.
		
		// originalMobile keeps only the first number shown on this screen.
		if (StringUtils.isEmpty(originalMobile)){
			originalMobile = mobile; 
		}
		
		wrapperLayout.setVisibility(View.VISIBLE);
		wrapperLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	}
	
	/**
	 * add a new ProductSpec to the container.
	 * @param spec
	 */
	public void addSpecView(ProductSpec spec){
		// The row's spec index is its position in the container. A click opens the spec editor
		// with this spec, the other specs' JSON (this title excluded), and unit editing allowed
		// only for the first row. A long click offers delete, which removes the row and renumbers
		// the rest.
		final View view = getLayoutInflater().inflate(R.layout.item_add_product_spec, null);
        specContainer.addView(view);
        final ProductSpecViewHolder holder = new ProductSpecViewHolder();
        ViewUtils.inject(holder, view);
        spec.setIndex(specContainer.indexOfChild(view)); // indexOf.
        holder.bindSpec(spec);
        view.setTag(holder);
        // Renumbering here also relabels every row, e.g. a newly added third row is labelled with
        // suffix 3.
        refreshSpecIndexes();
        holder.setItemClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductEditActivityV2.this, ProductWholesaleActivity.class);
				intent.putExtra("extra_is_fabric_industry", ProductIndustryConstantNew.isFabricIndustry(firstIndustryCode)); // 是否是面辅料行业
				intent.putExtra("extra_product_spec", holder.spec);
				intent.putExtra("EXTRA_PRODUCT_UNIT", productUnit);
				intent.putExtra("extra_is_allow_edit_product_unit", holder.spec.getIndex() == 0);
                JSONArray specJsonArray = buildSpecJson(holder.spec.getTitle());
                intent.putExtra("extra_JsonArrayExistsProductSpec", specJsonArray.toString());
				startActivityForResult(intent, 268);
			}
		});
        
        holder.setItemLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String[] menus = new String[] { getString(R.string.text_delete), getString(R.string.text_cancel) };
				new AlertDialog.Builder(ProductEditActivityV2.this).setItems(menus,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							specContainer.removeView(view);
							refreshSpecIndexes();
							break;
						default:
							break;
						}

						dialog.dismiss();
					}
				}).create().show();
				return true;
			}
		});
	}
	
	/**
	 * refresh all of the created ProductSpec's position and label.
	 */
	private void refreshSpecIndexes(){
        // Gives each row a label of the spec text plus its position + 1, rebinds it, and resets
        // its spec index to its position. After the second of three rows is removed, the old third
        // row gets index 1 and suffix 2.
        int childCount = specContainer.getChildCount();
        for (int i = 0; i < childCount; i ++){
        	View itemView = specContainer.getChildAt(i);
        	Object tag = itemView.getTag();
        	if (tag != null && tag instanceof ProductSpecViewHolder){
        		ProductSpecViewHolder holder = (ProductSpecViewHolder) tag;
        		String label = getString(R.string.text_product_spec) + (i+1);
        		holder.setLabel(label);
        		holder.refresh();
        		if (holder.spec != null){
        			holder.spec.setIndex(i);
        		}
        	}
        } 
	}

	/**
	 * 加载发布的产品数据
	 */
	public void loadProductData() {
		if (!isEdit) { // 初始化
			// In publish mode the form is prefilled from cached categoryCodes, and the commas in
			// the ingredient and craft codes become "、" for the title. For example, ingredients
			// "a,b" and craft "c" give "(a、b、c)".
			if (StringUtils.isNotEmpty(categoryCodes)){ // 如果已经为默认添加缓存的品类数据
				String[] codes = categoryCodes.split(",");
				firstIndustryCode = codes[0];
				String industryName = ProductIndustryConstantNew.getCodesName(categoryCodes, "、");
				if (StringUtils.isEmpty(industryName)) {
					if (hintEditIndustry) {
						industryButton.setHint(R.string.text_edit_industry_again_publish);
						industryButton.setHintTextColor(getResources().getColor(R.color.trend_name_color));
					}
				} else {
					String industryTitle = "";
					
					if (StringUtils.isNotEmpty(ingredientCodes) && StringUtils.isNotEmpty(craftCodes)) {
						industryTitle = "(" + ingredientCodes.replace(",", "、") + "、" + craftCodes.replace(",", "、") + ")";
					} else if (StringUtils.isNotEmpty(ingredientCodes)) {
						industryTitle = "(" + ingredientCodes.replace(",", "、") + ")";
					} else if (StringUtils.isNotEmpty(craftCodes)) {
						industryTitle = "(" + craftCodes.replace(",", "、") + ")";
					}
					industryButton.setText(industryName + industryTitle);
				}
				
				industryList.clear();
				for (int i = 0; i < codes.length; i++) {
					industryList.add(codes[i]);
				}
				
				industryCodes = categoryCodes;
				ingredientCode = ingredientCodes;
				craftCode = craftCodes;
			}
		} else { // 修改就需要加载产品信息
			// Edit mode. Pictures may be JSON objects with a url or plain strings, and blank URLs
			// are skipped.
			imageJsonArray = JSONUtils.newJSONArray(productData.picsJson);
			if (StringUtils.isNotEmpty(imageJsonArray)) {
				selectedImageUrls.clear();
				for (int i = 0; i < imageJsonArray.length(); i++) {
					JSONObject jImage = imageJsonArray.optJSONObject(i);
					String imageUrl;
					
					if (jImage == null){ // 兼容旧的格式
						imageUrl = imageJsonArray.optString(i, "").trim();
					}else{
						imageUrl = JSONUtils.getString(jImage, "url", "").trim();
					}
					
					if (StringUtils.isNotEmpty(imageUrl)) {
						selectedImageUrls.add(imageUrl);
					}
				}

				imageAdapter.setImageList(selectedImageUrls);
				imageAdapter.notifyDataSetChanged();
			}

			industryCodes = productData.productIUCode;
			// Only the first industry code drives the fabric check and the spec screen.
			firstIndustryCode = industryCodes.split(",")[0];
			productNameInput.setText(productData.productName);
			productTag = productData.tag;
			// Tags are stored space-separated and shown with "，" between them.
			labelText.setText(productTag.replaceAll(" ", "，"));
			postageInput.setText(String.valueOf(productData.postage));
			String industryName = ProductIndustryConstantNew.getCodesName(productData.productIUCode, "、");
			String[] industry = productData.productIUCode.split(",");
			industryList.clear();
			for (int i = 0; i < industry.length; i++) {
				String temp = industry[i];
				industryList.add(temp);
			}
			
			ingredientCode = productData.ingredient;
			craftCode = productData.craft;
			if (StringUtils.isEmpty(industryName)) {
				if (hintEditIndustry) {
					industryButton.setHint(R.string.text_edit_industry_again_publish);
					industryButton.setHintTextColor(getResources().getColor(R.color.trend_name_color));
				}
			} else {
				String industryTitle = "";
				
				if (StringUtils.isNotEmpty(ingredientCode) && StringUtils.isNotEmpty(craftCode)) {
					industryTitle = "(" + ingredientCode + "、" + craftCode + ")";
				} else if (StringUtils.isNotEmpty(ingredientCode)) {
					industryTitle = "(" + ingredientCode + ")";
				} else if (StringUtils.isNotEmpty(craftCode)) {
					industryTitle = "(" + craftCode + ")";
				}
				
				industryButton.setText(industryName + industryTitle);
			}

			// Copies the loaded codes into the category fields so a later save writes them to
			// preferences.
			categoryCodes = industryCodes;
			craftCodes = craftCode;
			ingredientCodes = ingredientCode;
			
			checkFormComplete();
			
			loadSpecsFromData(); // 通过productData加载产品的规格
		}
	}
	
	public boolean checkFormComplete() {
		// Returns true only when every required field is filled, and sets hasDesc for each filled
		// field found. Brand is required only outside the fabric industry. Origin, ship-from
		// address, pack and intro are always required.
		boolean hasDescEnough = true;
		if(!ProductIndustryConstantNew.isFabricIndustry(industryCodes)){
			if(StringUtils.isEmpty(brand)){
				hasDescEnough = false;
			}else {
				hasDesc = true;
			}
		}
		
		// 产地
		if(StringUtils.isEmpty(yieldly)){
			hasDescEnough = false;
		}else{
			hasDesc = true;
		}
		
		// 发货地
		if(StringUtils.isEmpty(sendAddress)){
			hasDescEnough = false;
		}else {
			hasDesc = true;
		}

		// 包装
		if(StringUtils.isEmpty(pack)){
			hasDescEnough = false;
		}else {
			hasDesc = true;
		}

		// 简介
		if(StringUtils.isEmpty(intro)){
			hasDescEnough = false;
		}else {
			hasDesc = true;
		}

		// An intro without an "<img src=" tag counts as written but never as complete.
		if (StringUtils.isNotEmpty(intro) && !intro.contains("<img src=")) {
			hasDesc = true;
			hasDescEnough = false;
		}

		// 动态参数
		FabricAndAutoPartsCode fabricAndAutoPartsCode = ProductFabricAndAutoPartsConstant.getFabricAndAutoPartsCode(industryCodes);
		if(fabricAndAutoPartsCode != null){
			for(int j = 0; j < fabricAndAutoPartsCode.fabricAutoparts.size(); j++){
					FabricAndAutoPartsCode.FabricAndAutoParts fabricAutoParts = fabricAndAutoPartsCode.fabricAutoparts.get(j);
					if(!fabricAutoParts.paramValue.equals("productName") && !fabricAutoParts.paramValue.equals("productUnit") &&
							!fabricAutoParts.paramValue.equals("productPrice") && !fabricAutoParts.paramValue.equals("productStore") &&
							!fabricAutoParts.paramValue.equals("brandCode") && fabricAutoParts.valueType.equals("required")){
						if(StringUtils.isNotEmpty(dynamicAttr) ){
							JSONObject jsonObject = JSONUtils.newJSONObject(dynamicAttr);
							String attrstring = JSONUtils.getString(jsonObject, fabricAutoParts.paramValue, "");
							if(StringUtils.isEmpty(attrstring)){
								hasDescEnough = false;
							}else{
								hasDesc = true;
							}
						}else{
							// With no dynamicAttr at all the check ends early as incomplete, after
							// updating the hint and text the same way as the normal end.
							hasDescEnough = false;
							introText.setHint(hasDesc?R.string.text_perfect_intro:R.string.text_not_write);
							introText.setText(hasDescEnough?getString(R.string.text_already_full_write):"");
							return hasDescEnough;
						}
					}
				}
		}
		
		// The hint switches once anything was written. The text shows the full-write label only
		// when the check passed.
		introText.setHint(hasDesc?R.string.text_perfect_intro:R.string.text_not_write);
		introText.setText(hasDescEnough?getString(R.string.text_already_full_write):"");
		return hasDescEnough;
	}
	
	private final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

		boolean existingImage;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Becomes the target that handleCropResult later writes into.
			selectedImageView = (ImageView) view.findViewById(R.id.image);

			// A tap on an existing image opens the image browser under request 246 to reorder and
			// pick a cover. Any other cell offers camera or gallery.
			existingImage = position != selectedImageUrls.size();
			String[] menus = new String[existingImage ? 4 : 3];
			menus[0] = getString(R.string.text_take_photo_by_camera);
			menus[1] = getString(R.string.text_take_photo_by_gallery);
			if (existingImage) {
				menus[2] = getString(R.string.text_delete);
				menus[3] = getString(R.string.text_cancel);
			} else {
				menus[2] = getString(R.string.text_cancel);
			}

			if (existingImage)  // 点击的是图片，现在是可以进行选取图片封面的操作
			{
				Intent i = new Intent(ProductEditActivityV2.this , ImageBrowseChooseActivity.class);
				i.putStringArrayListExtra("extra_images", selectedImageUrls);
				i.putExtra("extra_index", position);
				i.putExtra("front_index", selectedImageIndex);
				startActivityForResult(i, 246);

			} else {
				new AlertDialog.Builder(getMainActivity()).setItems(menus,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: { // take photo by camera.
							openCamera();
							break;
						}
						case 1: { // take photo by image.
							openGallery();
							break;
						}
						}

						dialog.dismiss();
					}

					/**
					 * 使用相机拍照
					 *
					 */
					void openCamera() {
						// Each capture gets a new timestamped file in the app cache directory, so
						// earlier captures are not overwritten.
						captureFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
						captureUri = Uri.fromFile(captureFile);
						Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
						takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						takePhotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(takePhotoIntent, 200);
					}

					/**
					 * 打开相册
					 *
					 */
					void openGallery() {
						Intent localIntent = new Intent(ProductEditActivityV2.this, MainActivity.class);
						// The gallery may return at most the remaining slots, e.g. 3 when 5 images
						// exist.
						localIntent.putExtra("max_count", 8 - selectedImageUrls.size());
						startActivityForResult(localIntent, 202);
					}
				}).show();
			}
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		// 3 when opened with slide-from-bottom, otherwise 2.
		return openFromBottom ? 3 : 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 202) { // 来自图库, 利用第三方modules进行选图
			if (resultCode == RESULT_OK) {
				// Gallery paths go through loadImages, which also applies the 8-image cap.
				ArrayList<String> imagePathList = data.getStringArrayListExtra("gallery_list");
				loadImages(imagePathList);
			}
		} else if (requestCode == 267 ) { // 修改商品描述
			if(resultCode == RESULT_OK){
				// These replace the description fields outright, so a missing extra leaves the
				// field null.
				brand = data.getStringExtra("extra_product_brand");
				yieldly = data.getStringExtra("extra_product_yieldly");
				sendAddress = data.getStringExtra("extra_product_send_add");
				pack = data.getStringExtra("extra_product_pack");
				dynamicAttr = data.getStringExtra("extra_product_dynamic_attr");
				customAttr = data.getStringExtra("extra_product_custom_attr");
				intro = data.getStringExtra("extra_product_intro");
				
				checkFormComplete();
			}
		} else if (requestCode == 268){ // 修改商品规格完成
			if (resultCode == RESULT_OK){
				Serializable serializable = data.getSerializableExtra("extra_product_spec");
				if (serializable != null && serializable instanceof ProductSpec){
					ProductSpec productSpec = (ProductSpec) serializable;
					
					// The returned spec's unit and stock become the product-level unit and store,
					// so the last edited spec wins.
					productUnit = productSpec.getUnit();
					productStore = (int)productSpec.getStock();
					updateSpec(productSpec);
					refreshSpecIndexes();
				}
			}
		}else if (requestCode == 246 ) { // 图片预览
			if(resultCode == RESULT_OK){
				// The browser returns the full new order and the cover index. The cover is moved
				// to the front and the index reset to 0, so [a,b,c] with cover 2 becomes [c,a,b].
				selectedImageUrls = data.getStringArrayListExtra("gallery_list");
				selectedImageIndex = data.getIntExtra("front_index", 0);
				if(!selectedImageUrls.isEmpty()){
					String temp = selectedImageUrls.get(selectedImageIndex);
					// A string containing "http" is a server image and becomes selectedImageUrl.
					// Otherwise its Base64 data from imageDataMap becomes selectedImageData.
					if(temp.contains("http")){
						selectedImageUrl = temp;
						selectedImageData = "";
					}else{
						selectedImageData = imageDataMap.get(temp);
						selectedImageUrl = "";
					}
					//再把选中的提到第一个显示
					String temps = selectedImageUrls.get(selectedImageIndex);
					
					selectedImageUrls.remove(selectedImageIndex);
					selectedImageUrls.add(0, temps);
					selectedImageIndex = 0;
				}
				
				try {
					if(JSONUtils.isNotEmpty(imageJsonArray)){
						// Loops over a saved reference because removeImageJson replaces
						// imageJsonArray. Any server image missing from the returned list is
						// dropped and its id queued for deletion.
						JSONArray oldImageJsonArray = imageJsonArray;
						for(int i = 0 ; i < oldImageJsonArray.length(); i++){
							JSONObject jImage = oldImageJsonArray.getJSONObject(i);
							String imageurl = JSONUtils.getString(jImage, "url", "");
							boolean del = true;
							for(int p = 0 ; p < selectedImageUrls.size();p++ ){
								if(imageurl.equals(selectedImageUrls.get(p))){
									del = false;
									
								}
							}
							if(del){ //删除
								removeImageJson(jImage);
								int imageId = JSONUtils.getInt(jImage, "id", -1);
								if (imageId > 0){
									deleteImageIds.put(imageId);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				imageAdapter.setImageList(selectedImageUrls);
				imageAdapter.notifyDataSetChanged();
			}
		}else if (requestCode == 200) { // 来自系统相机拍照
			if (resultCode == RESULT_OK) {
				// Only a capture file that exists is loaded, through the path of captureUri.
				if (captureFile != null) {
					if (captureFile.exists()) {
						List<String> imagePathList = new ArrayList<String>();
						imagePathList.add(captureUri.getPath());
						loadImages(imagePathList);
					} else {
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (requestCode == 201) { // 处理图片裁剪
			if (resultCode == RESULT_OK) {
				try {
					handleCropResult(data);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		} else if (requestCode == 220) {
			// Request 220 finishes the screen with RESULT_OK, whatever its result code.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and injected fields such as rootLayout are used
		// right after it returns.
		setContentView(R.layout.product_edit_v2);
		
		super.onCreate(savedInstanceState);
		
		String productJsonString = getIntent().getStringExtra("extra_product_json");
		if (StringUtils.isNotEmpty(productJsonString)){
			try{
				// A parse failure leaves productData null, so the screen falls back to publish
				// mode.
				final JSONObject jRootObject = NBSJSONObjectInstrumentation.init(productJsonString);
				final Activity mainActivity = getMainActivity();
				productData = new ProductDetailBean(mainActivity, jRootObject);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		rootLayout.setFocusable(false);
		rootLayout.clearFocus();
		
		// Edit mode depends only on productData having parsed. The description fields, price, unit
		// and store are then taken from it.
		isEdit = productData != null;
		if(productData != null){
			brand = productData.productBrand;
			yieldly = productData.productArea;
			sendAddress = productData.postArea;
			pack = productData.pack;
			dynamicAttr = productData.dynamicAttr;
			customAttr = productData.customAttr;
			intro = productData.description;
			price = productData.price;
			productUnit = productData.supportUnit;
			productStore = productData.productStore;
		}
		
		numberFormat.setGroupingUsed(false);
		
		openFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
		// The default -1 marks a new product. Both 0 and -1 show the top tip at the end.
		productId = getIntent().getIntExtra("extra_productId", -1);
		industryUnionCode = getIntent().getStringExtra("extra_industryUnionCode");
		
		industryCodes = getIntent().getStringExtra("extra_product_industryUnionCode");
        hintEditIndustry = getIntent().getBooleanExtra("extra_is_hint_edit_industry", false);
		if (industryUnionCode == null) {
			industryUnionCode = "";
		}
		if (industryCodes == null) {
			industryCodes = "";
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences("_myProductPublishCategory__"+ getCurrentUser().uid,0);
		categoryCodes = sharedPreferences.getString("_myProductPublishCategory", "");
		ingredientCodes = sharedPreferences.getString("_myProductPublishIngredient", "");
		craftCodes = sharedPreferences.getString("_myProductPublishCraft", "");
		
		wrapperLayout = findViewById(R.id.wrapper_layout);
		// Created before initViews and loadProductData, so it exists before any image can be
		// processed.
		bitmapCache = new LruCache<String, Bitmap>(9);
		// initViews creates imageAdapter, which loadProductData and the lines below use, so it
		// must run first.
		initViews();
		loadProductData();
		updateValidateButton();
		imageAdapter.notifyDataSetChanged();
		
		// The adapter's delete button carries the image URL in tag_image_url. removeImage drops it
		// from imageJsonArray and queues its id.
		imageAdapter.setOnDeleteClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag(R.id.tag_image_url);
				try {
				     removeImage(tag);
				} catch (JSONException e) {
				     e.printStackTrace();
				}
			}});
		
		ICApplication.setContext(getApplication());
		if(productId == 0 || productId == -1) showTopToast();
	}
	
	/**
	 * 当选择完行业之后，需要处理。
	 */
	public void onEventMainThread(IndustryChooseEvent event) {
		// Ignored unless the event names this class as its sender and carries codes.
		if (event != null && this.getClass().getName().equals(event.fromClassName) && event.industryCodes != null) {
			this.industryList.clear();
			this.industryList.addAll(event.industryCodes);
			if (industryList != null && industryList.size() > 0) {
				String industryName = ProductIndustryConstantNew.getCodesName(industryList, "、");
				
				this.industryTitle = "";
				// Ingredient and craft names are kept, joined with "、", only when the first
				// industry is fabric; any other industry clears them.
				if(ProductIndustryConstantNew.isFabricIndustry(industryList.get(0))){ // 属于面辅料行业
					ingredientCode = "";
					craftCode = "";
					if (event.ingredientCodes.size() > 0) {
						ingredientCode = ProductIndustryConstantNew.getIngredientCodesName(event.ingredientCodes); //成分
						if (StringUtils.isNotEmpty(ingredientCode)) {
							ingredientCode = ingredientCode.replace(',', '、');
						}
					}
					if (event.craftCodes.size() > 0) {
						craftCode = ProductIndustryConstantNew.getIngredientCodesName(event.craftCodes); //工艺
						if (StringUtils.isNotEmpty(craftCode)) {
							craftCode = craftCode.replace(',', '、');
						}
					}
					
					if(StringUtils.isNotEmpty(ingredientCode) && StringUtils.isNotEmpty(craftCode)){
						this.industryTitle = "("+ingredientCode+"、"+craftCode+")";//显示标题
					} else if(StringUtils.isNotEmpty(ingredientCode)){
						this.industryTitle = "("+ingredientCode+")";//显示标题
					} else if(StringUtils.isNotEmpty(craftCode)){
						this.industryTitle = "("+craftCode+")";//显示标题
					}
				} else {
					ingredientCode = "";
					craftCode = "";
				}
				
				this.industryUnionCode = ProductIndustryConstantNew.getCodesString(industryList);
				String industryCodeString = ProductIndustryConstantNew.getCodesString(industryList);
				// A changed industry set clears the label, dynamic attributes and, for auto parts,
				// the brand, then re-checks the form.
				if(!industryCodes.equals(industryCodeString)){ // 行业重改。
					industryCodes = industryCodeString;
					productTag = "";
					labelText.setText(productTag);
					dynamicAttr = "";
					if(ProductIndustryConstantNew.isAutoPartsIndustry(industryCodes)){
						brand = "";
					}
					
					checkFormComplete();
				}
				
				industryButton.setText(industryName + this.industryTitle);
				firstIndustryCode = industryList.get(0);
				
				// 记录品类编码
				categoryCodes = "";
				// Rebuilt comma-joined, e.g. codes A and B give "A,B".
				for (int i = 0; i < industryList.size(); i++) {
					categoryCodes += (i == 0) ? industryList.get(i) : ("," + industryList.get(i));
				}
				craftCodes = craftCode;
				ingredientCodes = ingredientCode;
			}
		}
	}

	public void onEventMainThread(ProductSpecDeleteEvent event){
        if (event != null){
        	// Out-of-range indexes are ignored. A removal renumbers the remaining rows.
        	if (event.getIndex() >= 0 && event.getIndex() < specContainer.getChildCount()){
        		specContainer.removeViewAt(event.getIndex());
        		refreshSpecIndexes();
        	}
        }
	}
	
	public void onEventMainThread(ProductLabelEvent event) {
		if (event != null) {
			// Kept with spaces as received and shown with "，" between tags.
			productTag = event.label;
			labelText.setText(productTag.replaceAll(" ", "，"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press asks for confirmation and returns 6000 as the result on OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 后退键 
			new MessageDialogBuilder(getMainActivity())
			.setMessage(R.string.confirm_are_you_sure_exit_edit_product)
			.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL_LISTENER)
			.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					setResult(6000);
					finish();
				}
			}).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Every back-key down is consumed here and routed to the exit confirmation. All other key
		// events pass through to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// show the exit confirm dialog.
			exitClickListener.onClick(getNavigationBarHelper().backIconView);
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	public void loadSpecsFromData(){
		// Needs productData. Reads up to three price/saleVolume pairs per spec and keeps a pair
		// only when both values are above 0. Equal prices collapse into one map key, holding the
		// later volume. The index 0 passed to ProductSpec is overwritten with the row position by
		// addSpecView.
		if(productData.specs != null && productData.specs.length() > 0) {
			for (int i = 0; i < productData.specs.length(); i ++){
                try{
					JSONObject item = (JSONObject) productData.specs.get(i);
					String title = JSONUtils.getString(item, "title", "");
					long stock = JSONUtils.getLong(item, "stock", 0);
					double price1 = JSONUtils.getDouble(item, "price1", 0);
					long saleVolume1 = JSONUtils.getLong(item, "saleVolume1", 0);
					double price2 = JSONUtils.getDouble(item, "price2", 0);
					long saleVolume2 = JSONUtils.getLong(item, "saleVolume2", 0);
					double price3 = JSONUtils.getDouble(item, "price3", 0);
					long saleVolume3 = JSONUtils.getLong(item, "saleVolume3", 0);
                    LinkedHashMap<Double, Long> map = new LinkedHashMap<Double, Long>();
                    if (price1 > 0 && saleVolume1 > 0){
                        map.put(price1, saleVolume1);
                    }
                    if (price2 > 0 && saleVolume2 > 0){
                        map.put(price2, saleVolume2);
                    }
                    if (price3 > 0 && saleVolume3 > 0){
                        map.put(price3, saleVolume3);
                    }
                    addSpecView(new ProductSpec(0, title, stock, map, productUnit));
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}

	void collectFormData() {
		// collect the input informations.
		productName = productNameInput.getText().toString().trim();
		mobile = telInput.getText().toString().trim();
		// Empty or non-numeric postage becomes -1, which submitProduct rejects.
		postage = NumberUtils.getInt(postageInput.getText().toString().trim(),-1);
		
		// Only paths with Base64 data in imageDataMap become new images. Server URLs have none and
		// are skipped.
		newImages = new JSONArray();
		try {
			for (int i = 0; i < selectedImageUrls.size(); i++) {
				String data = imageDataMap.get(selectedImageUrls.get(i));
				if (StringUtils.isNotEmpty(data)) {
					JSONObject jImage = new JSONObject();
					jImage.put("file", data);
					jImage.put("format", "jpg");
					jImage.put("description", "");
					newImages.put(jImage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交商品
	 */
	void submitProduct() { // 提交商品
		collectFormData();
		// Checks stop at the first failure, in this order: name present and at least 10
		// characters, industry, description, at least one spec, postage, images, phone, verified
		// phone. A new product needs new images; an existing one needs kept server images or new
		// ones.
		if (StringUtils.isEmpty(productName)) {
			Toast.makeText(getMainActivity(), R.string.tips_product_name_can_not_be_empty,Toast.LENGTH_SHORT).show();
		} else if (productName.length() < 10) {
			getActivityHelper().showTips(R.string.tips_product_name_length_error);
		} else if (StringUtils.isEmpty(industryCodes)) {
			Toast.makeText(getMainActivity(),R.string.tips_product_industry_can_not_be_empty,Toast.LENGTH_SHORT).show();
		} else if (!checkFormComplete()){ // 描述未填写完整
			getActivityHelper().showTips(hasDesc?R.string.tips_product_desc_write_full:R.string.tips_product_desc_can_not_be_emtpy);
		} else if (specContainer.getChildCount() <= 0){
			getActivityHelper().showTips(R.string.text_please_add_product_spec);
		}else if (postage < 0) {
			Toast.makeText(getMainActivity(), R.string.tips_input_postage,Toast.LENGTH_SHORT).show();
		} else if (productId <= 0 && JSONUtils.isEmpty(newImages)) {
			Toast.makeText(getMainActivity(),R.string.tips_product_picture_can_not_be_empty,Toast.LENGTH_SHORT).show();
		} else if (productId > 0 && JSONUtils.isEmpty(imageJsonArray) && JSONUtils.isEmpty(newImages)) {
			Toast.makeText(getMainActivity(),R.string.tips_product_picture_can_not_be_empty,Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(getMainActivity(),R.string.tips_product_mobile_can_not_be_emtpy,Toast.LENGTH_SHORT).show();
		} else if (!hasValidated) {
			Toast.makeText(getMainActivity(),R.string.tips_product_please_validate_your_mobile,Toast.LENGTH_SHORT).show();
		} else {
			if(productJson == null){
				productJson = new JSONObject();
			}
			
			try{
				if (productId > 0){ // 更新时，需要记录产品ID
					productJson.put("id", productId);
				}else{ // 添加时不能带产品ID
					productJson.remove("id");
				}
				
				productJson.remove("industryUnionCode");
				productJson.put("productIUCode", industryCodes);
				JSONArray gongyiAry = new JSONArray();
				JSONArray chengfenAry = new JSONArray();
				// The craft and ingredient display strings are split on "、" into arrays, e.g.
				// "a、b" gives ["a","b"].
				if(StringUtils.isNotEmpty(craftCode)){
					String craft[] = craftCode.split("、");
					for(String gongyi : craft){
						gongyiAry.put(gongyi);
					}
				}
				
				if(StringUtils.isNotEmpty(ingredientCode)){
					String ingredient[] = ingredientCode.split("、");
					for(String chengfen : ingredient){
						chengfenAry.put(chengfen);
					}
				}
				productJson.put("gongyiAry", gongyiAry);
				productJson.put("chengfenAry", chengfenAry);
				
				productJson.put("productName", productName); // 产品名称
				productJson.put("tag", productTag); // 产品标签
				productJson.put("productBrand", brand); // 产品品牌
				productJson.put("productArea", yieldly); // 产品产地
				productJson.put("postArea", sendAddress); // 产品发货地
				productJson.put("pack", pack); // 包装
				productJson.put("description", intro);
				
				// Only a unit starting with "/" is changed, and replace then removes every "/", so
				// "/kg" is sent as "kg".
				if(productUnit.startsWith("/")){
					productUnit = productUnit.replace("/", "");
				}
				
				productJson.put("supportUnit", productUnit); // 产品单位
				productJson.put("productStore", productStore);
				productJson.put("postage", postage);
				productJson.put("expiryTime", expiryTime);
				productJson.put("mobile", mobile);
				// dynamicAttr is sent as a JSON object, an empty one when nothing was entered.
				productJson.put("dynamicAttr", StringUtils.isEmpty(dynamicAttr) ? new JSONObject() : NBSJSONObjectInstrumentation.init(dynamicAttr)); // 动态参数
				
				JSONArray specJsonArray = buildSpecJson((String)null);
				// The spec JSON goes out as descText and is reused later by the share and push
				// dialogs.
				descText = specJsonArray.toString();
			}catch(JSONException e){
				LogUtils.printStackTrace(e);
			}

			// -1 equals Activity.RESULT_OK and is set before the save request is sent.
			setResult(-1);
			getAppService().saveProduct(productJson, "", 0, descText, customAttr, new CallbackUpdateProduct());
		}
	}
	
}
