/*
 * Lists the signed-in user's own purchase requests and keeps the list current. loadData asks the
 * app service for the list. purchaseCallback parses the reply into purchaseList in onFinish, then
 * posts itself to mHandler to move those items into the adapter and report completion. A
 * message-centre listener added in onResume raises bid counts. Event handlers reload the list
 * after a publish, mark a purchase's state, or redraw on message-count changes. Tapping a row
 * opens MyPurchaseDetailActivity; the floating publish view and the empty view's button both open
 * PublishPurchaseActivity.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.TabView3Activity;
import com.quadavik.TabView4Activity;
import com.quadavik.app.common.ProductListScrollListener;
import com.quadavik.event.PurchasePublishedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的采购列表（买->我的采购详情）
 *
 */
public class MyPurchaseListActivity extends AbstractListActivity {
    @ViewInject(R.id.publish_purchase)
    private View publishPurchaseView;
    /**
     * Holds the flag of the latest loadData call so that run() knows whether to clear the adapter
     * first.
     */
    private boolean isRefresh;
    /**
     * Buffer between onFinish and run(): filled from the reply, handed to the adapter, then
     * emptied.
     */
    final ArrayList<PurchaseAdapterBean> purchaseList = new ArrayList<PurchaseAdapterBean>();

    private PurchaseListAdapter adapter;

    public final AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PurchaseAdapterBean item = (PurchaseAdapterBean) parent.getItemAtPosition(position);
            if (item != null) {
                final Intent intent = new Intent(MyPurchaseListActivity.this, MyPurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", item.mId);
                startActivity(intent);
                // The analytics event is sent only when the parent activity is TabView3Activity.
                if(TabView3Activity.class.getName().equals(getPACN())) {
                    AnalyticsTracker.trackEvent(getMainActivity(),"Buy_MyPurchaseList_PurchaseOfferPage_v170","\u4e70_\u6211\u7684\u91c7\u8d2d\u5217\u8868_\u91c7\u8d2d\u62a5\u4ef7");
                }
            }
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected View getDefaultEmptyView() {
        // The empty view has its own publish button, wired to the same listener as the floating
        // publish view.
        final View emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        ((TextView)emptyView.findViewById(R.id.text_hint)).setText(R.string.text_my_purchase_list_empty_hint);
        ((ImageView)emptyView.findViewById(R.id.image_hint)).setImageResource(R.drawable.purchase_empty);
        Button btn = (Button)emptyView.findViewById(R.id.btn_hint);
        btn.setText(R.string.text_publish_purchase);
        btn.setOnClickListener(publishClickListener);
        return emptyView;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_my_purchase_list_empty);
    }

    @Override
    protected boolean isNeedLoadMore() {
        // The whole list arrives in one request, so paging is off.
        return false;
    }

    @Override
    public void loadData(final boolean refresh) {
        this.isRefresh = refresh;
        // The base class is prepared before the request; getPage(refresh) picks the page to ask
        // for.
        prepareForLaunchData(refresh);
        getAppService().getMyPurchaseList(getPage(refresh), purchaseCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.purchase_my_list);
        super.onCreate(savedInstanceState);

        // Under TabView4Activity the bar is hidden. Otherwise the title is set, the left button is
        // invisible but still given the back listener, and the right text is set but hidden.
        if(getPACN().equals(TabView4Activity.class.getName())){
            getNavigationBarHelper().navigationBar.setVisibility(View.GONE);
        }else{
            getNavigationBarHelper().titleText.setText(R.string.text_my_purchasing_title);
            getNavigationBarHelper().applyDefaults();
            getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().rightText.setVisibility(View.GONE);
            getNavigationBarHelper().rightText.setText(getString(R.string.text_my_purchasing_title_right));
            getNavigationBarHelper().leftButton.setOnClickListener(getActivityHelper().backClickListener);
        }

        adapter = new PurchaseListAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);
        // The scroll listener is handed the floating publish view.
        setOnScrollListener(new ProductListScrollListener(this, publishPurchaseView));
        publishPurchaseView.setOnClickListener(publishClickListener);
    }

    private final ServiceCallback<JSONObject> purchaseCallback = new JsonCallback<JSONObject>() {
        @Override
        public void onFinish(JSONObject response, ResponseInfo info)
                throws Exception {
            JSONObject json_request = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray data = JSONUtils.getJSONArray(json_request, "data", JSONUtils.EMPTY_JSONARRAY);
            // Cleared before addAll so entries from an earlier reply are not added twice.
            purchaseList.clear();
            purchaseList.addAll(PurchaseAdapterBean.fromJSONArray(data, 0));
            // Posting the callback runs its run() through mHandler, where the adapter is changed.
            mHandler.post(this);
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        public void run() {
            // The floating publish button is hidden when the reply is empty, because the empty
            // view then offers its own publish button.
            publishPurchaseView.setVisibility(purchaseList.isEmpty() ? View.GONE : View.VISIBLE);
            if(isRefresh) {
                adapter.clearItems();
            }
            adapter.addItems(purchaseList);
            adapter.notifyDataSetChanged();
            // The empty flag lets the base class decide whether to show the empty view.
            notifyLaunchDataCompleted(isRefresh, purchaseList.isEmpty());
            purchaseList.clear();
        }
    };

	private final View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			final Intent intent = new Intent(getMainActivity(), PublishPurchaseActivity.class);
			startActivity(intent);
		}
	};
	
    /**
     * Reloads the list from the first page after a purchase is published.
     */
    public void onEventMainThread(PurchasePublishedEvent evt) {
        if (evt != null){
        	postRefresh();
        }
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
        // Undoes the addListener made in onResume.
        getMessageCentreCallback().removeListener(messageCallback);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		getMessageCentreCallback().addListener(messageCallback);
		notifyAdapterChanged();
	}
	
    public void onEventMainThread(MessageCountEvent msgCountEvent) {
        if (msgCountEvent != null){
    		notifyAdapterChanged();
	    }
    }

    /**
     * Sets state 1 on every item whose id equals the posted Integer; for example, posting 42 marks
     * each item with mId 42. A null Integer changes nothing, but the list is still redrawn.
     */
    public void onEventMainThread(Integer purchaseId) {
        for(PurchaseAdapterBean purchase : adapter.getItems()) {
            if(purchase != null && purchaseId != null && purchase.mId == purchaseId) {
                purchase.mPurchaseState = 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

	
	/**
	 * 接受的消息动态更新列表
	 */
	private final ServiceCallback<JSONObject> messageCallback = new JsonCallback<JSONObject>() {

	    @Override
	    public void onFinish(JSONObject response, ResponseInfo info) throws Exception {
	    	
	        // Both values default to 0 when missing. For type 9, the first item whose mId matches
	        // id has its mBidSum raised by one, and the break stops at that item.
	        final int type = JSONUtils.getInt(response, "type", 0);
	        final int purchaseId = JSONUtils.getInt(response, "id", 0);
	        if(type == 9){
	        	for(PurchaseAdapterBean purchase : adapter.getItems()) {
	        	    if(purchase != null && purchase.mId == purchaseId) {
	                    // 数量加1
	                    purchase.mBidSum++;
	                    break;
	                }
	        	}
			}

	        // The count is changed in onFinish, but the redraw is posted to mHandler.
	        mHandler.post(new Runnable() {
				@Override
				public void run() {
                    notifyAdapterChanged();
				}
			});
	    }
	};

    /** 更新adapter */
    private void notifyAdapterChanged(){
        adapter.notifyDataSetChanged();
    }
	

}
