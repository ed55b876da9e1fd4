/*
 * Lets the user pay for the membership tier passed in as extra_deadLinePricePayBean, using Alipay
 * or WeChat Pay. onCreate fills in the title and amounts and wires two radio buttons that uncheck
 * each other. payClickListener stores the choice in payWay and asks createVipOrder for an order.
 * payCallback then either runs Alipay's PayTask and forwards its result through paymentHandler, or
 * decodes the WeChat parameters, stores the prepay id in mWxPrepayId and sends the pay request.
 * The Alipay path always posts ActionEvent(16) and finishes; the WeChat result arrives later in
 * onEventMainThread, which does the same only for errCode 0 and a matching prepay id.
 */
package com.quadavik.app.me.vip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.alipay.sdk.app.PayTask;
import com.quadavik.R;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.event.WeiXinRespEvent;
import com.bellatro.client.android.helper.ShareManager;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;

import payment.PayResult;

public class VipPayInfoActivity extends AbstractBaseActivity {

	@ViewInject(R.id.text_pay_title)
	private TextView payTitle;
	
	@ViewInject(R.id.text_pay)
	private TextView payAmount;
	
	@ViewInject(R.id.text_discount_pay)
	private TextView discountPayAmount;
	
	@ViewInject(R.id.radio_alipay)
	private RadioButton alipayRadio;

	@ViewInject(R.id.radio_wechat)
	private RadioButton wechatRadio;
	
	@ViewInject(R.id.pay_way_alipay)
	private View alipayWayLayout;

	@ViewInject(R.id.pay_way_wechat)
	private View wechatWayLayout;
	
	@ViewInject(R.id.button_pay)
	private Button payButton;
	
	/**
	 * The tier read from the intent; payClickListener reads its month, and the pay button is wired
	 * only when this is non-null.
	 */
	private DeadLinePriceBean selectedPrice;
	
	/** 支付方式 */
	private int payWay = 0;

	/**
	 * Shared by both payment-way rows: tapping a row checks its radio button, and the change
	 * listeners set in onCreate clear the other one.
	 */
	private final View.OnClickListener alipayWayClickListener = new View.OnClickListener() {
		
		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.pay_way_alipay:
				alipayRadio.setChecked(true);
				break;
			case R.id.pay_way_wechat:
				wechatRadio.setChecked(true);
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final View.OnClickListener payClickListener = new View.OnClickListener() {
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			
			// No order is requested unless a radio is checked; the toast branch covers the case
			// where neither is checked.
			if(wechatRadio.isChecked() || alipayRadio.isChecked()) {
				int month = selectedPrice.month;
	            
	            // Alipay wins if both are checked; payWay 0 means Alipay and 1 means WeChat, and
	            // payCallback later switches on it.
	            if (alipayRadio.isChecked()) {
	                payWay = 0;
	            } else if (wechatRadio.isChecked()) {
	                payWay = 1;
	                // 支付前判断一下微信是否安装了
	                ShareManager shareManager = new ShareManager(VipPayInfoActivity.this);
	                boolean wxEnable = shareManager.isWechatInstalled();
	                // Without WeChat installed the click ends here with no order; the trace exit
	                // call still runs before returning, so enter and exit stay paired.
	                if (!wxEnable) {
	                    NBSEventTraceEngine.onClickEventExit();
	                    return;
	                }
	            }

	            // This spinner is hidden in payCallback.onComplete.
	            getActivityHelper().showLoadingProgress();
	            getAppService().createVipOrder(month, payWay, payCallback);
			} else {
				Toast.makeText(getMainActivity(), R.string.please_select_pay_way, Toast.LENGTH_SHORT).show();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Same base-class hook value as VipInfoActivity.
	 */
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.bellatro.client.android.app.AbstractBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.vip_pay);
		super.onCreate(savedInstanceState);
		// Runs after setContentView so the @ViewInject fields can be found in the layout.
		ViewUtils.inject(this);
		
		// For a non-zero app id the WeChat row is shown only if WXPayEnable is set; with app id 0
		// the layout's own visibility stands.
		if(App20Utils.getCurrentAppId() != 0) {
			wechatWayLayout.setVisibility(MultiAppConfigInfo.WXPayEnable?View.VISIBLE:View.GONE);
		}
		
		selectedPrice = getIntent().getParcelableExtra("extra_deadLinePricePayBean");
		// Without a bean nothing is filled in or wired, so the pay button does nothing.
		if(selectedPrice != null) {
			payTitle.setText(selectedPrice.desc);
			payAmount.setText(getString(R.string.v2_text_pay_money_info, "￥"+selectedPrice.price));
			discountPayAmount.setText(getString(R.string.v2_text_pay_discount_money_info, selectedPrice.discount));
		
			// The discount line shows only for a positive discount.
			discountPayAmount.setVisibility(selectedPrice.discount > 0 ? View.VISIBLE : View.GONE);
		
			alipayWayLayout.setOnClickListener(alipayWayClickListener);
			wechatWayLayout.setOnClickListener(alipayWayClickListener);
			
			// Alipay is the default, checked before the change listeners below are attached, so it
			// fires neither of them.
			alipayRadio.setChecked(true);
			
			payButton.setOnClickListener(payClickListener);
			
			// Together with the listener below, this makes the two radios exclusive: checking one
			// unchecks the other.
			alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						wechatRadio.setChecked(false);
					}
				}
			});
			
			wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						alipayRadio.setChecked(false);
					}
				}
			});
			

			getNavigationBarHelper().titleTextView.setText(R.string.v3_text_vip_pay);
			getNavigationBarHelper().setupBackButton();
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Created with the activity, so Alipay results posted from payCallback are handled on the main
	 * thread; only what == 1 is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler paymentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultMessage();

				// Only the exact success message triggers a user-info refresh, with a null
				// callback; failure or cancel still posts ActionEvent(16) and closes the screen.
				if (resultStatus.equals("操作成功")) {
					getAppService().refreshUserInfo(null);
				} 
                EventBus.getDefault().post(new ActionEvent(16));
                VipPayInfoActivity.this.finish();
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Handles the createVipOrder response; the spinner is hidden in onComplete whatever the
	 * outcome.
	 */
	private final ServiceCallback<JSONObject> payCallback = new JsonCallback() {
		
		@Override
		public void onComplete() {
			getActivityHelper().hideLoadingProgress();
		}
		
		@Override
		public void onFinish(Object rawData, ResponseInfo responseInfo) throws Exception {
			onResult((JSONObject) rawData, responseInfo);
		}
		
		public void onResult(JSONObject rawData, ResponseInfo responseInfo) throws Exception {
			// A missing Result or order yields an empty string, and then nothing happens beyond
			// hiding the spinner.
			JSONObject result = JSONUtils.getJSONObject(rawData, "Result", JSONUtils.EMPTY_JSONOBJECT);
			String payOrder = JSONUtils.getString(result, "order", "");
			if(StringUtils.isNotEmpty(payOrder)) {
				switch (payWay) {
				case 0:
					AnalyticsTracker.onEvent(getMainActivity(), "alipayPay", "通过淘宝支付点击数");
					// For Alipay the order field is Base64 (flag 0 is Base64.DEFAULT) of the UTF-8
					// order string given to PayTask.
					byte[] bin1 = Base64.decode(payOrder, 0);
					String orderInfo1 = new String(bin1, "utf-8");
					VipPayInfoActivity activity = VipPayInfoActivity.this;
					PayTask alipay = new PayTask(activity);
					// pay returns Alipay's result string, which is wrapped in a what == 1 message
					// for paymentHandler to act on.
					String result1 = alipay.pay(orderInfo1, true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result1;
					paymentHandler.sendMessage(msg);
					break;
				case 1:
					//  微信支付
					AnalyticsTracker.onEvent(getMainActivity(), "weChatPay", "通过微信支付点击数");
					// For WeChat the order is itself JSON: a negative or missing retcode (default
					// -1) shows a failure toast and stops; otherwise retmsg holds Base64-encoded
					// JSON with the pay parameters.
					JSONObject object = NBSJSONObjectInstrumentation.init(payOrder);
					String decodeString = JSONUtils.getString(object, "retmsg", "").trim();
					int retcode = JSONUtils.getInt(object, "retcode", -1);
					if (retcode < 0) {
						getActivityHelper().showToastMessage("抱歉，订单创建失败！");
						return;
					}
					byte[] base64Bytes = Base64.decode(decodeString, 0);//解码
					String orderInfoStringEncode = new String(base64Bytes, "utf-8");
					JSONObject data = NBSJSONObjectInstrumentation.init(orderInfoStringEncode);
					
					String signTimeStamp = JSONUtils.getString(data, "timestamp", "").trim();
					String nonceStr = JSONUtils.getString(data, "noncestr", "").trim();
					String appId = JSONUtils.getString(data, "appid", "").trim();
					String partnerId = JSONUtils.getString(data, "partnerid", "").trim();
					String appKey = JSONUtils.getString(data, "appkey", "").trim();
					String prepayId = JSONUtils.getString(data, "prepayid", "").trim();
					// Kept so onEventMainThread can ignore WeChat responses that belong to other
					// payments.
					mWxPrepayId = prepayId;
					String sign = JSONUtils.getString(data, "sign", "").trim();
					WeiXin.sendWeChatPayReq(VipPayInfoActivity.this, appId, appKey, nonceStr, partnerId, prepayId, signTimeStamp, sign);
					break;
				}
			}
		}
		
		@Override
		public void onError(Exception e) {
			getActivityHelper().handleException(e);
		}
	};
	
	/**
	 * Receives WeChat responses through EventBus on the main thread. Anything that isn't a
	 * PayResp, or whose prepay id differs from mWxPrepayId, is ignored, including responses that
	 * arrive before any order exists. errCode 0 posts ActionEvent(16) and closes the screen; any
	 * other code leaves the user here with the pay button still active.
	 */
	public void onEventMainThread(WeiXinRespEvent event) {
		if(event == null || event.resp == null 
				|| !(event.resp instanceof PayResp)) {
			return;
		}
		
		if (mWxPrepayId == null
				|| !mWxPrepayId.equals(((PayResp) event.resp).prepayId)) {
			return;
			}
		
		switch (event.resp.errCode) {
		case 0:
			EventBus.getDefault().post(new ActionEvent(16));
			finish();
			break;
		default:
			break;
		}
	}
}
