/*
 * Shows the signed-in user's own products as a sell centre list, with a top row of shortcuts
 * (potential buyers, purchase opportunities, promotion) and per-row buttons that push a product to
 * potential buyers or share it. loadData asks the app service for the list. Its callback parses
 * the JSON, fills a local list and the shared hasPromotedProduct flag, then posts itself to
 * mHandler so that run() updates the adapter and views there. The last tapped row's name, id,
 * picture URL and uid are kept in fields so that a later ShareEvent can share that product. OK
 * results for request codes 220, 253 and 247, product deletion events and onResume all end in
 * postRefresh, and message count events and onResume redraw the bid and purchase badges.
 */
package com.quadavik.app.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.SpreadProductListActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.event.ProductDeletedEvent;
import com.quadavik.event.ShareEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.dialog.TipsDialog;
import com.bellatro.client.android.adapter.MyProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 买卖中心
 */
public class MyWantSaleActivity extends AbstractListActivity {
    
    // 商品列表中是否有推广中的商品
    private boolean hasPromotedProduct = false;
    
    /**
     * Holds the flag from the latest loadData call; it is passed on to prepareForLaunchData and
     * getPage.
     */
    private boolean isRefreshing;
    private LinearLayout topLayout;
    private RelativeLayout buyerLayout;
    private ImageView bidIcon;
    private ImageView purchaseIcon;
    private RelativeLayout spreadLayout;
    private TextView purchaseNumberView;
    private TextView bidNumberView;

    /**
     * Injected through the xUtils ViewInject annotation; run() shows it only while the adapter
     * holds at least one product.
     */
    @ViewInject(R.id.publish_product)
    private View publishProductView;
    
    protected MyProductListAdapter productAdapter;
    
    /**
     * These four fields are overwritten from whichever row button was tapped last, and the
     * ShareEvent handler reads them, so a share always refers to that row; before any tap they
     * hold Java defaults (null and 0).
     */
    private String productName;
    private int productId;
    private String productPicUrl;
    private long productUid;
    
    /**
     * Stays non-null once built, so within one activity instance the tip is created at most once,
     * on top of the stored preference flag.
     */
    private TipsDialog noStoreTipsDialog;
    private UserSharedPrefferencesConstant userSharedPreferences;

    /**
     * Set in onCreate and cleared after the first loadData, so prepareForLaunchData runs once per
     * creation of the activity.
     */
    private boolean needsLaunchDataPrepare = false;
    
    public MyWantSaleActivity() {
    }
    
    /**
     * Compared with the R.id.tag_type tag of the clicked view to choose which analytics event
     * topClickListener records; postNavControlsInvalidate puts this value on the navigation bar's
     * left button.
     */
    private final String topOnclickTag = "topOnclick";

	private final String middleOnclickTag = "middleOnclick";

    /**
     * Whatever the tag, this always opens ProductEditActivityV2 with request code 220, and
     * onActivityResult refreshes the list when that returns RESULT_OK; a view with no tag or an
     * unknown tag just skips the analytics call.
     */
    final OnClickListener topClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			String topOnclick = (String) v.getTag(R.id.tag_type);
			
			if (StringUtils.isNotEmpty(topOnclick) && topOnclick.equals(topOnclickTag)) {
				AnalyticsTracker.onEvent(getMainActivity(), "PublishedGoodsclick", "开微店首页左上角发布商品点击");
			}
			else if (StringUtils.isNotEmpty(topOnclick) && topOnclick.equals(middleOnclickTag)) {
				AnalyticsTracker.onEvent(getMainActivity(), "PublishedGoodsclick", "开微店首页中间发布商品点击");
			}
			
			Intent intent = new Intent(getMainActivity(), ProductEditActivityV2.class);
			startActivityForResult(intent, 220);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Dispatches on the clicked view's id; ids without a case fall to default and only the trace
	 * enter and exit calls run.
	 */
	final OnClickListener middleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.product_buyer:// 潜在买家点击

				AnalyticsTracker.onEvent(getMainActivity(), "Potentialbuyerclicks", "潜在买家点击");
				intent.setClass(MyWantSaleActivity.this, PotentialUserListChooseActivity.class);
				// True when the adapter holds at least one product, so the buyer list knows
				// whether the user has anything to offer.
				intent.putExtra("extra_is_has_product", productAdapter.isEmpty() ? false : true);
				intent.putExtra("extra_is_choose", false);
				startActivityForResult(intent, 247);
				
				AnalyticsTracker.onEvent(getMainActivity(), "Sell_MyCommodityList_PotentialSeller_v170", "卖_我的商品_潜在买家");
				break;
			case R.id.product_icon_purchase:// 采购机会点击
				AnalyticsTracker.onEvent(getMainActivity(), "Clickprocurementopportunities", "采购机会点击");
				intent = new Intent(getMainActivity(), PurchasePlazaActivity.class);
				startActivity(intent);
				break;
			case R.id.product_spread:// 我要推广点击
				AnalyticsTracker.onEvent(getMainActivity(), "Iwanttopromoteclick", "我要推广点击");
				AnalyticsTracker.onEvent(getMainActivity(), "Sell_MyCommodityList_Extend_v170", "卖_我的商品_我要推广");
				
				// Uses the flag from the most recent load: with a promoted product the list of
				// promoted products opens, otherwise the product picker opens in spreading mode
				// with code 253, whose OK result triggers a refresh.
				if (hasPromotedProduct) {// 已推广的商品
					intent.setClass(MyWantSaleActivity.this, SpreadProductListActivity.class);
					intent.putExtra("extra_is_choose", false);
					startActivity(intent);
				} else {// 待选择推广的商品
					intent.setClass(MyWantSaleActivity.this, MyProductsListActivity.class);
					intent.putExtra("extra_isspreading", true);
					startActivityForResult(intent, 253);
				}
				break;
			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Handles the buttons inside a list row; each button carries its row position in the
	 * R.id.tag_position tag, which selects the bean from the adapter.
	 */
	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			int pos = ((Integer) v.getTag(R.id.tag_position)).intValue();
			
			ProductAdapterBean productBean = productAdapter.getProductBean(pos);
			
	    	// These are set before the id check, so a push click also changes which product a
	    	// later ShareEvent will share.
	    	productName = productBean.mName;
	    	productId = productBean.mId;
	    	productPicUrl = productBean.mPicUrl;
	    	productUid = productBean.mUid;
			
			if (v.getId() == R.id.product_item_push) {// 向潜在买家推送商品
				
				// Only products with mIsDelete equal to 0 can be pushed; any other value shows a
				// toast and starts nothing.
				if (productBean.mIsDelete == 0) {
					
			    	// Keywords are the tag, name and clear image description joined by commas,
			    	// skipping empty parts; for example tag "shoes", name "Runner" and an empty
			    	// description give "shoes,Runner", and an empty tag with name "Runner" gives
			    	// ",Runner".
			    	StringBuilder keyWords = new StringBuilder();
			    	// 生成搜索关键词
			    	// 首先判断标签是否为空，不是则添加到关键词中
			    	if (StringUtils.isNotEmpty(productBean.mTag)) {
			    		keyWords.append(productBean.mTag);
			    	}
			    	
			    	if (StringUtils.isNotEmpty(productBean.mName)) {
			    		keyWords.append(",").append(productBean.mName);
			    	}

			    	if (StringUtils.isNotEmpty(productBean.mClearImageDesc)) {
			    		keyWords.append(",").append(productBean.mClearImageDesc);
			    	}

			    	Intent intent = new Intent(MyWantSaleActivity.this, PotentialUserListChooseActivity.class);
			    	intent.putExtra("extra_productId", productBean.mId);
			    	intent.putExtra("extra_key_word", keyWords.toString());
			    	// Shares code 253 with the promotion picker, so an OK result from either one
			    	// refreshes the list.
			    	startActivityForResult(intent, 253);

			    	AnalyticsTracker.onEvent(getMainActivity(), "Clicktopushpotentialbuyers", "推送潜在买家点击");
			    	AnalyticsTracker.onEvent(getMainActivity(), "Sell_MyCommodityList_PushPotentialSeller_v170", "卖_我的商品_推送潜在买家");
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.text_product_spread_no_check_mes, Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == R.id.product_item_spread) {// 外面一键微营销
				AnalyticsTracker.onEvent(getMainActivity(), "Clickabuttonmicromarketingout", "外面一键微营销点击");
				AnalyticsTracker.onEvent(getMainActivity(), "Sell_MyCommodityList_Share_v170", "卖_我的商品_一键微营销");
				
				// The share data uses the fields just copied from the bean, plus the bean's clear
				// image description as the text.
				PublishShareHelper shareHelper = new PublishShareHelper(MyWantSaleActivity.this, getMainActivity());
				shareHelper.setShareData("product", productName, productBean.mClearImageDesc, productId, productUid,
						productPicUrl);
				new ShareDialog(getMainActivity(), shareHelper).show();
				
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

    @Override
    protected View getDefaultEmptyView() {
        // Inflated with no parent; its button uses publishClickListener, which starts the editor
        // without a result code, so the list is reloaded by onResume when the user comes back.
        View view = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        ((TextView) view.findViewById(R.id.text_hint)).setText(R.string.text_my_product_list_empty);
        ((ImageView) view.findViewById(R.id.image_hint)).setImageResource(R.drawable.product_empty);
        Button btnHint = (Button) view.findViewById(R.id.btn_hint);
        btnHint.setText(R.string.text_publish_product);
        btnHint.setOnClickListener(publishClickListener);
        return view;
    }

    /**
     * 返回最外层的父Activity（最多向上查找三层）
     */
    @Override
    public Activity getMainActivity() {
        // Climbs at most three parent levels; for an activity nested two deep it returns the top
        // one, and a fourth ancestor would never be reached.
        Activity result = this;
        
        if (getParent() != null) {
            result = getParent();
        }
        
        if (result.getParent() != null) {
            result = result.getParent();
        }
        
        if (result.getParent() != null) {
            result = result.getParent();
        }
        
        return result;
    }
    
    @Override
    public void loadData(boolean isRefresh) {
        isRefreshing = isRefresh;
        
        // 是否需要启动数据准备流程
        if (needsLaunchDataPrepare) {
            prepareForLaunchData(isRefreshing);
            needsLaunchDataPrepare = false;
        }

        getPage(isRefreshing);
        final boolean refresh = isRefresh;
        // The anonymous callback also serves as the Runnable posted at the end of handleResponse,
        // so parsing and UI updates share the productBeans field.
        getAppService().getMyProductList(new JsonCallback() {

            ArrayList<ProductAdapterBean> productBeans = new ArrayList<ProductAdapterBean>();

            public void handleResponse(JSONObject jo, ServiceCallback.ResponseInfo ri) throws Exception {
                // A missing Result object or productList array falls back to the empty defaults,
                // so that case runs the same path as an empty list.
                JSONObject resultObj = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray productArray = JSONUtils.getJSONArray(resultObj, "productList", JSONUtils.EMPTY_JSONARRAY);
                
                // The top shortcut row is shown or hidden only on a refresh; loading a later page
                // leaves it as it was.
                if (refresh) {
                	final boolean isEmpty = productArray.length() == 0;
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                        	topLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        }
                    });
                }
                
                // The buffer is cleared on each response, so run() adds only the products from
                // this response.
                productBeans.clear();
                
                if (JSONUtils.isNotEmpty(productArray)) {
                    List<ProductAdapterBean> datas = ProductAdapterBean.parseList(getMainActivity(), -1L, productArray, 2);
                    productBeans.addAll(datas);
                }
                
                for (ProductAdapterBean p : productBeans) {
                    // A uid of -1 or 0 is replaced with the current user's uid, so sharing later
                    // passes a real owner id.
                    if (p.mUid == -1 || p.mUid == 0) {
                        p.mUid = getCurrentUser().uid;
                    }
                }
                
                // The flag is reset only on refresh, so once any loaded page has a product with
                // mPromoteNo above 0 it stays true; for example page one with mPromoteNo 3 sets
                // it, and a page two with none keeps it true.
                if (refresh) {
                    hasPromotedProduct = false;
                }
                for (ProductAdapterBean p : productBeans) {
                    if (p.mPromoteNo > 0) {
                    	hasPromotedProduct = true;
                        break;
                    }
                }

                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                // On failure only the base class is notified; the adapter and views keep their
                // current contents.
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo resultData) throws Exception {
                // The raw result is cast to JSONObject and handed to handleResponse.
                handleResponse((JSONObject) result, resultData);
            }

            @Override
            public void run() {
                // A refresh replaces the adapter's contents; otherwise the new page is appended.
                if (refresh) {
                    productAdapter.clearData();
                }
                
                productAdapter.addData(productBeans);
                
                if (!productAdapter.isEmpty()) {
                	publishProductView.setVisibility(View.VISIBLE);
                } else {
                	publishProductView.setVisibility(View.GONE);
                }
                
                productAdapter.notifyDataSetChanged();

                notifyLaunchDataCompleted(refresh, true);
                
                // 第一次进入我的商品列表看到不需要交易或者没有上架的商品时，弹出提示对话框
                if (!productBeans.isEmpty()) {// 商品列表不为空
                    // The tip appears only when this response had products, the stored flag is
                    // false and no dialog exists yet; the flag is saved under the current uid
                    // right after showing, so later launches skip it.
                    if (!userSharedPreferences.mTipsMyProductList2NoStoreTipsDialogIsShowned && noStoreTipsDialog == null) {

                        noStoreTipsDialog = new TipsDialog(getActivityHelper(), getMainActivity());
                        noStoreTipsDialog.setMessageText(R.string.text_tips_proudct_is_no_store_go_to_edit_to_up);
                        noStoreTipsDialog.setPositiveButton(R.string.text_i_know_less, null);
                        noStoreTipsDialog.setNegativeButtonVisible(false);
                        noStoreTipsDialog.setCancelable(false);
                        noStoreTipsDialog.setCanceledOnTouchOutside(false);
                        noStoreTipsDialog.show();
                        userSharedPreferences.mTipsMyProductList2NoStoreTipsDialogIsShowned = true;
                        userSharedPreferences.saveInstance(getMainActivity(), getCurrentUser().uid);
                    }
                }
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three request codes refresh on RESULT_OK; a cancelled result or any other code only
        // reaches super.
        if (requestCode == 220) {
            if (resultCode == Activity.RESULT_OK) {
            	postRefresh();
            }
        }
        else if (requestCode == 253) {
            if (resultCode == Activity.RESULT_OK) {
                postRefresh();
            }
        }
        else if (requestCode == 247) {
        	if (resultCode == Activity.RESULT_OK) {
                postRefresh();
            }
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化布局
        super.setContentView(R.layout.product_trade_center);
        
        // The layout is set before super.onCreate, so its views already exist while the base class
        // initialises.
        super.onCreate(savedInstanceState);
        
        needsLaunchDataPrepare = true;
        
        // Loaded for the current uid; run() writes the tip flag back under the same uid.
        userSharedPreferences = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);
        
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        // Hidden until a refresh returns a non-empty list.
        topLayout.setVisibility(View.GONE);
        
        bidIcon = (ImageView) findViewById(R.id.product_icon_bid);
        buyerLayout = (RelativeLayout) findViewById(R.id.product_buyer);
        purchaseIcon = (ImageView) findViewById(R.id.product_icon_purchase);
        spreadLayout = (RelativeLayout) findViewById(R.id.product_spread);
        purchaseNumberView = (TextView) findViewById(R.id.product_purchase_number);
        bidNumberView = (TextView) findViewById(R.id.product_bid_number);
        
        // All four views share one listener; the bid icon's id has no case in its switch, so
        // tapping it records no analytics and opens nothing.
        bidIcon.setOnClickListener(middleClickListener);
        buyerLayout.setOnClickListener(middleClickListener);
        purchaseIcon.setOnClickListener(middleClickListener);
        spreadLayout.setOnClickListener(middleClickListener);
        
        productAdapter = new MyProductListAdapter(getMainActivity(), getListView());
        productAdapter.setOnButtonClickListener(itemClickListener);
        setListAdapter(productAdapter);
        // Taps on a row go to the activity helper's listener, while buttons inside the row go to
        // itemClickListener.
        getListView().setOnItemClickListener(getActivityHelper().onListItemClickListener);
        
        publishProductView.setOnClickListener(publishClickListener);
    }
    
    // *********************************************************************
    // 事件及生命周期相关函数
    // *********************************************************************
	
	public void onEventMainThread(ProductDeletedEvent productDeletedEvent) {
		// 当删除商品的时候
		postRefresh();
	}

	public void onEventMainThread(ShareEvent shareEvent) {
        if (shareEvent != null) {
            // The product is shared only when the event names this class as its source, using the
            // fields saved from the last row tap.
            if (shareEvent != null && shareEvent.sourceClass != null && shareEvent.sourceClass == getClass()) {
                getThirdPartShareTools().shareProductToLinkedIn("product", productName, productId, productPicUrl, productUid, null);
            }
        }
    }
	
	public void onEventMainThread(MessageCountEvent messageCountEvent) {
		if (messageCountEvent != null) {
			// The event object is used only as a trigger; the counts are read again from the
			// message centre.
			refreshMessageBadges();
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen becomes visible, the badges and the list are both reloaded.
        refreshMessageBadges();
        postRefresh();
    }

    // *********************************************************************
    // 业务相关函数
    // *********************************************************************
    
    private final OnClickListener publishClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Opens the editor without a request code, unlike topClickListener, so
            // onActivityResult never sees this launch.
            startActivity(new Intent(getMainActivity(), ProductEditActivityV2.class));
            NBSEventTraceEngine.onClickEventExit();
        }
    };

	/**
	 * 刷新消息界面
	 */
	private final void refreshMessageBadges() {
		// A count above 0 shows its number on the badge; 0 or a negative count hides the badge.
		int bids = getMessageCentre().getBidCount();
		int notices = getMessageCentre().getPurchaseCount();
		
		if (bids > 0) {
			bidNumberView.setVisibility(View.VISIBLE);
			bidNumberView.setText(String.valueOf(bids));
		} else {
			bidNumberView.setVisibility(View.GONE);
		}

		if (notices > 0) {
			purchaseNumberView.setVisibility(View.VISIBLE);
			purchaseNumberView.setText(String.valueOf(notices));
		} else {
			purchaseNumberView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns the navigation bar's left button into a publish button tagged with topOnclickTag, so
	 * topClickListener records the top-left analytics event; the right controls are set INVISIBLE,
	 * so they keep their space in the bar.
	 */
	public final void postNavControlsInvalidate() {
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftIcon.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftText.setVisibility(View.VISIBLE);
        
        getNavigationBarHelper().leftIcon.setBackgroundResource(R.drawable.icon_add);
        getNavigationBarHelper().leftText.setText(getString(R.string.text_publish_product));
        getNavigationBarHelper().leftButton.setTag(R.id.tag_type, topOnclickTag);
        getNavigationBarHelper().leftButton.setOnClickListener(topClickListener);
        getNavigationBarHelper().titleText.setText(getString(R.string.text_sale));
        
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().rightIcon.setVisibility(View.INVISIBLE);
    }
    
}
