/*
 * Shows the details of one purchase request passed in through the intent and lets the user revise
 * it or share it. onCreate reads the purchase bean and two flags from the intent, and closes at
 * once when no bean was passed. It may show a publish-success dialog, then initViews wires the
 * back and edit buttons and showPurchaseInfo fills the text fields and image gallery. The purchase
 * field is shared by the display code, the edit and share listeners and the PurchasePublishedEvent
 * handler, which replaces it with a copy fetched again from the server and shows that copy.
 */
package com.quadavik.app.purchase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.PurchasePublishedEvent;
import com.quadavik.event.ShareEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.ConfirmDialog;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的采购信息（采购详情）
 */
public class MyPurchaseContentActivity extends AbstractBaseActivity{
	
	/**
	 * Kept GONE from onCreate until showPurchaseInfo has filled every field, so a half-filled
	 * screen is never shown.
	 */
	@ViewInject(R.id.main_layout)
	private FrameLayout mainLayout;	
	
	@ViewInject(R.id.tx_count_unit)
	private TextView countUnitText;
	
	@ViewInject(R.id.tx_city)
	private TextView cityText;
	
	@ViewInject(R.id.tx_name)
	private TextView nameText;
	
	@ViewInject(R.id.tx_brand)
	private TextView brandText;
	
	@ViewInject(R.id.tx_desc)
	private TextView descriptionText;

	@ViewInject(R.id.iv_back)
	private ImageView backImage;

	@ViewInject(R.id.bt_edit)
	private Button editButton;
	@ViewInject(R.id.gallery)
	private ViewGroup galleryLayout;
	
	/**
	 * Read from the "extra_purchase_obj" extra, and replaced with a server copy after a publish
	 * event; the edit listener and both share paths read whatever bean is current.
	 */
	PurchaseAdapterBean purchase;
	//是否显示发布成功的Dialog
	private boolean showPublishDialog;
	//是否来自消息中心
	private boolean isFromMessage = false;
	//标题栏
	@ViewInject(R.id.layout_title)
	private View titleLayout;
	/**
	 * Zero alpha makes the custom title bar background fully transparent when the screen opens.
	 */
	private int titleAlpha = 0;
	
	public void initViews(){
		// mutate() gives this view its own drawable state, so the alpha change does not spread to
		// other views drawn from the same resource.
		titleLayout.getBackground().mutate().setAlpha(titleAlpha);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		editButton.setOnClickListener(editClickListener);

	}
	
	public void showPurchaseInfo(){
		//显示图片
	    showPurchaseImages();
	    //基本信息
	    countUnitText.setText(NumberUtils.toString(purchase.mPurchaseCount)+" "+purchase.mUnit);
	    cityText.setText(purchase.mCity);
	    nameText.setText(purchase.mProductName);
	    // An empty or missing brand shows the "unlimited" string resource instead of a blank
	    // field.
	    if(StringUtils.isEmpty(purchase.mBrand)){
	    	brandText.setText(getString(R.string.text_brand_unlimited));
	    }else{
	    	brandText.setText(purchase.mBrand);
	    }
	    descriptionText.setText(purchase.mDescription);

		// The edit button is visible only for state 0; INVISIBLE rather than GONE keeps its space
		// in the layout.
		if(purchase.mPurchaseState != 0){
			editButton.setVisibility(View.INVISIBLE);
		}else{
			editButton.setVisibility(View.VISIBLE);
		}
		mainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the URL list from mPicList, then falls back to the single mPic, then to one empty
	 * string, so the gallery always gets at least one entry. For example, an empty mPicList and
	 * mPic "a.jpg" give ["a.jpg"], and both empty give [""]. The list is a new ArrayList, so these
	 * additions never change purchase.mPicList.
	 */
	void showPurchaseImages(){
		if(purchase != null){
			ArrayList<String> imageUrls = new ArrayList<String>(purchase.mPicList);
			// 图片列表为空时，使用单张图片
			if(imageUrls.isEmpty() && StringUtils.isNotEmpty(purchase.mPic)){
				imageUrls.add(purchase.mPic);
			}
			
			if(imageUrls.isEmpty()){
				imageUrls.add("");
			}

			ImageGalleryViewPagerLayout imageGalleryLayout = null;
			// When the screen is shown again after a fetch, the gallery already added as child 0
			// is reused instead of stacking a second gallery.
			if(galleryLayout.getChildCount()>0){
				imageGalleryLayout = (ImageGalleryViewPagerLayout) galleryLayout.getChildAt(0);
			}else{
				imageGalleryLayout = new ImageGalleryViewPagerLayout(this).init(this);
				galleryLayout.addView(imageGalleryLayout);
			}
			imageGalleryLayout.setImageUrls(imageUrls);
		}
		
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.purchase_my_content);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().titleText.setText(R.string.text_purchasing_detail_info6);
		getNavigationBarHelper().applyDefaults();
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
		// The shared navigation bar is hidden; this screen uses its own layout_title with
		// backImage instead.
		getNavigationBarHelper().navigationBar.setVisibility(View.GONE);
		
		purchase = (PurchaseAdapterBean)getIntent().getSerializableExtra("extra_purchase_obj");
		//是否显示发布对话框
		showPublishDialog = getIntent().getBooleanExtra("extra_is_show_dialog", false);
		isFromMessage = getIntent().getBooleanExtra("extra_booleanPath", false);
		// Checked before any view is touched; finish() plus return keeps showPurchaseInfo from
		// reading a null bean.
		if(purchase == null){
			finish();
			return;
		}
		if(showPublishDialog){
			new ConfirmDialog(getMainActivity())
			.setContent(R.string.text_publish_success, R.string.text_publish_purchase_success_hint_1, R.string.text_publish_purchase_success_hint_2)
			.setPositiveButtonListener(republishListener)
			.show();
		}
		mainLayout.setVisibility(View.GONE);
		initViews();
		showPurchaseInfo();
	}
	
	/**
	 * If the parent activity is MyPurchaseDetailActivity, this screen just closes. Otherwise it
	 * shows the success dialog and fetches the purchase again so the revised fields appear.
	 */
	public void onEventMainThread(PurchasePublishedEvent purchasePublishedEvent){
		if(purchasePublishedEvent != null){
			// 来自采购详情页时结束本活动，否则提示发布成功
			if(getPACN().equals(MyPurchaseDetailActivity.class.getName())){
				finish();
			}else{
				//提示发布采购成功
				new ConfirmDialog(getMainActivity())
						.setContent(R.string.text_publish_success, R.string.text_publish_purchase_success_hint_1, R.string.text_publish_purchase_success_hint_2)
						.setPositiveButtonListener(republishListener)
						.show();
				
				//重新获取采购信息
				ServiceCallback<JSONObject> purchaseCallback = new JsonCallback<JSONObject>() {
					
				    @Override
				    public void onFinish(JSONObject response, ResponseInfo info) throws Exception {
				    	// A missing "Result" or "data" falls back to an empty JSON object, so a
				    	// bean is still built and shown.
				    	JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				    	JSONObject data = JSONUtils.getJSONObject(result, "data", JSONUtils.EMPTY_JSONOBJECT);
				    	purchase = new PurchaseAdapterBean(data, -1);
				    	// Posting the callback itself runs its run() through mHandler, so the
				    	// views are updated from the handler's thread rather than from the thread
				    	// running onFinish.
				    	mHandler.post(this);
				    }
				    
				    public void run(){
				    	//重新显示采购信息
				    	showPurchaseInfo();
				    }
				};
				// Uses the id of the bean still held before the reply replaces it.
				getAppService().getPurchaseDetail(purchase.mId, purchaseCallback);
			}
		}
	}
	
	/**
	 * 重新发布/修改按钮的点击事件
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens PublishPurchaseActivity in republish mode with the current bean;
			// FLAG_ACTIVITY_CLEAR_TOP makes it the top of the task.
			Intent purchaseIntent = new Intent();
			purchaseIntent.setClass(getMainActivity(), PublishPurchaseActivity.class);
			purchaseIntent.putExtra("extra_purchase_obj", purchase);
			purchaseIntent.putExtra("extra_is_redeploypurchase", true);
			purchaseIntent.putExtra("extra_is_tab3_coming", true);
			purchaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(purchaseIntent);

			// The analytics event name depends on whether the screen was opened from the message
			// centre.
			if(isFromMessage) {
				AnalyticsTracker.trackEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_PurchaseDetailsPage_Revise_v170", "\u6d88\u606f_\u65b0\u62a5\u4ef7_\u91c7\u8d2d\u62a5\u4ef7_\u91c7\u8d2d\u62a5\u4ef7\u8be6\u60c5_\u4fee\u6539");
			}else {
				AnalyticsTracker.trackEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_PurchaseDetailsPage_Revise_v170", "\u4e70_\u6211\u7684\u91c7\u8d2d\u5217\u8868_\u91c7\u8d2d\u62a5\u4ef7_\u91c7\u8d2d\u62a5\u4ef7\u8be6\u60c5_\u4fee\u6539");
			}
		}
	};
	
	/**
	 * Positive-button handler for both publish-success dialogs: it closes the dialog and then
	 * opens a share dialog for the current purchase.
	 */
	private final DialogInterface.OnClickListener republishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which){
			dialog.dismiss();
			
    		//提示再次分享
			//弹出分享Dialog
			PublishShareHelper publishHelper = new PublishShareHelper(MyPurchaseContentActivity.this, getMainActivity());
			// The first picture is shared, or an empty string when mPicList is empty, so get(0) is
			// never called on an empty list.
			publishHelper.setShareContent("publish", purchase.mProductName, purchase.mPurchaseCount, purchase.mUnit, purchase.mDescription, purchase.mId, getCurrentUser().uid, purchase.mPicList.isEmpty()?"":purchase.mPicList.get(0));
			ShareDialog shareDialog = new ShareDialog(getMainActivity(), publishHelper);
			shareDialog.show();

		}
	};
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	public void onEventMainThread(ShareEvent event) {
		// Acts only when the event targets exactly this class, so share events aimed at other
		// screens are ignored.
		if(event!=null && event.targetClass!=null && event.targetClass == this.getClass()){
			this.getThirdPartShareTools().shareBuyRequestToLinkedIn("publish",purchase.mProductName, purchase.mPurchaseCount, purchase.mUnit, purchase.mId, purchase.mPicList.isEmpty()?"":purchase.mPicList.get(0), getCurrentUser().uid, null);
		}
	}
}
