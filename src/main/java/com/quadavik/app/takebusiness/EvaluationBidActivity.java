/*
 * Screen for rating a bid. It displays the bid's price, supply type, description and contact
 * details, offers five preset feedback choices plus a free-text box, and sends the rating to the
 * app service. onCreate takes the bid from one of two intent extras, closes at once if both are
 * absent, and otherwise wires the listeners and fills the views. The type listener and the submit
 * listener share selectedType, which stays -1 until a choice is tapped. A reply whose Result.data
 * is 1 lowers the user's waiting-to-evaluate count, posts a purchase-submitted event and a
 * bid-changed event, and closes the screen.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.BidChangedEvent;
import com.quadavik.event.PurchaseSubmittedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.WaitEvaluateBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价报价
 */
public class EvaluationBidActivity extends AbstractBaseActivity {

    /**
     * Set to the activity itself in onCreate before the listeners are wired; both listeners read
     * colors through it.
     */
    private Context context;

    /**
     * Bid read from the "extra_bid_obj" extra. When set, it takes priority over waitEvaluateBean
     * for display, for the submitted id and for the posted event.
     */
    BidAdapterBean bidBean;
    
    /**
     * Fallback source read from "extra_wait_evaluate_obj". It is used only when bidBean is null,
     * and onCreate guarantees that at least one of the two is non-null.
     */
    WaitEvaluateBean waitEvaluateBean;
    
    /**
     * Read from "extra_id", defaulting to 0 when the extra is missing, and sent unchanged with
     * every submission.
     */
    private int requestId;
    
    @ViewInject(R.id.tx_price_unit)
    TextView priceUnitText;
    
    @ViewInject(R.id.tx_content)
    TextView contentText;
    
    @ViewInject(R.id.tx_desc)
    TextView descText;
    
    @ViewInject(R.id.tx_name)
    TextView nameText;
    
    @ViewInject(R.id.tx_phone)
    TextView phoneText;
    
    @ViewInject(R.id.tx_company)
    TextView companyText;
    
    @ViewInject(R.id.ed_evaluation)
    EditText evaluationInput;
    
    @ViewInject(R.id.button1)
    private Button typeButton1;
    
    @ViewInject(R.id.button2)
    private Button typeButton2;
    
    @ViewInject(R.id.button3)
    private Button typeButton3;
    
    @ViewInject(R.id.button4)
    private Button typeButton4;
    
    @ViewInject(R.id.button5)
    private Button typeButton5;
    
    @ViewInject(R.id.bt_submit)
    private Button submitButton;
    
    @ViewInject(R.id.img_evaluation_type)
    private ImageView typeImage;
    
    //反馈类型
    private int selectedType = -1;
    
    /**
     * Single-choice handler shared by the five type buttons. It first restores every button to the
     * unselected look, then highlights only the tapped one, so at most one appears selected.
     * Tapping button1 through button5 stores 0 through 4 in selectedType; for example, tapping
     * button3 leaves selectedType at 2.
     */
    OnClickListener typeClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            resetTypeButtons();
            switch (v.getId()) {
            case R.id.button1:
                typeButton1.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                typeButton1.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 0;
                break;
            case R.id.button2:
                typeButton2.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                typeButton2.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 1;
                break;
            case R.id.button3:
                typeButton3.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                typeButton3.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 2;
                break;
            case R.id.button4:
                typeButton4.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                typeButton4.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 3;
                break;
            case R.id.button5:
                typeButton5.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                typeButton5.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 4;
                break;
            }
        }
    };
    
    /**
     * Submission is blocked only when no type was chosen and the trimmed text is empty, so either
     * one alone is enough. Type 2 with blank text passes, and so does typed text with selectedType
     * still -1, which is then sent as -1.
     */
    OnClickListener submitClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String content = evaluationInput.getText().toString().trim();
            if(selectedType == -1 && StringUtils.isEmpty(content)){
                Toast.makeText(getMainActivity(), "请填写评价信息", Toast.LENGTH_SHORT).show();
                return;
            }
            JsonCallback callback = new JsonCallback() {
                
                // Written by parseResult before the posted runnable reads it; a value of 1 means
                // the rating was accepted.
                int result;
                
                // Reads Result.data from the reply, with an empty object and -1 as the defaults.
                // Any value other than 1 is handled as a failure below.
                final void parseResult(JSONObject response) throws JSONException {
                    JSONObject baseJson = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    this.result = JSONUtils.getInt(baseJson, "data", -1);
                }
                
                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog(R.string.text_submint);
                }

                // Dismisses the progress dialog and parses the reply, then posts the toast and the
                // follow-up work to mHandler instead of running them inside the callback.
                public void onSuccess(JSONObject response, ServiceCallback.ResponseInfo ri) throws Exception {
                    getActivityHelper().dismissProgressDialog();
                    parseResult(response);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed result only the failure toast appears; the screen stays
                            // open and the chosen type and text keep their values.
                            Toast.makeText(
                                    getMainActivity(), 
                                    result == 1 ? R.string.text_evaluation_submit_successful : R.string.text_evaluation_submit_failure, 
                                    Toast.LENGTH_SHORT).show();
                            if(result == 1){
                                // The guard keeps the saved count from going below zero. A count
                                // of 1 becomes 0 and is saved, while a count of 0 is left alone
                                // and not saved.
                                if(getCurrentUser().waitEvaluateCount > 0) {
                                    getCurrentUser().waitEvaluateCount--;
                                    getCurrentUser().save();
                                }
                                EventBus.getDefault().post(new PurchaseSubmittedEvent());
                                // The event carries the same id that was submitted: the bid's id,
                                // or the waiting entry's id when no bid was passed.
                                if(bidBean != null) {
                                    EventBus.getDefault().post(new BidChangedEvent(bidBean.mId));
                                } else {
                                    EventBus.getDefault().post(new BidChangedEvent(waitEvaluateBean.mId));
                                }
                                EvaluationBidActivity.this.finish();
                            }
                        }
                    });
                }

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo ri) throws Exception {
                    // Sends the finished reply through the same handling as onSuccess, after
                    // casting it to JSONObject.
                    onSuccess((JSONObject) response, ri);
                }

                @Override
                public void onError(Exception e) {
                    // Errors are passed to the helper's exception handling; no toast is shown and
                    // the screen is not finished here.
                    getActivityHelper().handleException(e);
                }

            };
            // Picks the id source by the same bidBean-first rule used in bindData and in the
            // success handler.
            if(bidBean != null) {
                getAppService().submitBidEvaluation(requestId, bidBean.mId, selectedType, content, callback);
            } else {
                getAppService().submitBidEvaluation(requestId, waitEvaluateBean.mId, selectedType, content, callback);
            }
            
            // Logged as soon as the request is issued, before any reply arrives, so it counts
            // submit taps that passed validation rather than accepted ratings.
            AnalyticsTracker.trackEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_EvaluatePage_Evaluate_v170", 
                    "买_我的采购列表_采购报价_评价_提交评价");
        }
    };
    
    /**
     * Must run after the views are injected. All five type buttons share one listener, and the
     * submit button has its own.
     */
    public void initClickListeners() {
        typeButton1.setOnClickListener(typeClickListener);
        typeButton2.setOnClickListener(typeClickListener);
        typeButton3.setOnClickListener(typeClickListener);
        typeButton4.setOnClickListener(typeClickListener);
        typeButton5.setOnClickListener(typeClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }
    
    /**
     * Fills the header from bidBean when present, otherwise from waitEvaluateBean, reading the
     * same fields from each. The price line joins the formatted price, "元", "/" and the unit. A
     * supply type of 0 picks the spot text; any other value, not only 1, picks the pre-order text.
     */
    public void bindData() {
        
        if(bidBean != null) {
            priceUnitText.setText(NumberUtils.toThousandSymbolString(bidBean.mBidPrice)+"元"+"/"+bidBean.mUnit);
            //0:现货，1预购
            contentText.setText(bidBean.mSupportType == 0 ? R.string.text_offer_spot_2 : R.string.text_offer_booking_2);
            descText.setText(bidBean.mDescription);
            nameText.setText(bidBean.mUName);
            phoneText.setText(bidBean.mContactTel);
            companyText.setText(bidBean.mCompany);
        } else {
            priceUnitText.setText(NumberUtils.toThousandSymbolString(waitEvaluateBean.mBidPrice)+"元"+"/"+waitEvaluateBean.mUnit);
            //0:现货，1预购
            contentText.setText(waitEvaluateBean.mSupportType == 0 ? R.string.text_offer_spot_2 : R.string.text_offer_booking_2);
            descText.setText(waitEvaluateBean.mDescription);
            nameText.setText(waitEvaluateBean.mUName);
            phoneText.setText(waitEvaluateBean.mContactTel);
            companyText.setText(waitEvaluateBean.mCompany);
        }
        
        //加载图片
        typeImage.setImageResource(R.drawable.img_evaluation_offer);
        // Labels use content strings 1 to 5 in button order, so button1 to button5 line up with
        // selectedType values 0 to 4.
        typeButton1.setText(R.string.text_evaluation_content_1);
        typeButton2.setText(R.string.text_evaluation_content_2);
        typeButton3.setText(R.string.text_evaluation_content_3);
        typeButton4.setText(R.string.text_evaluation_content_4);
        typeButton5.setText(R.string.text_evaluation_content_5);
    }
    
    /**
     * Returns all five buttons to the unselected background and text color. The type listener
     * calls it before highlighting the tapped button.
     */
    public void resetTypeButtons() {
        typeButton1.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        typeButton2.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        typeButton3.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        typeButton4.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        typeButton5.setBackgroundResource(R.drawable.shape_blue_button_2_background);

        typeButton1.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        typeButton2.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        typeButton3.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        typeButton4.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        typeButton5.setTextColor(context.getResources().getColor(R.color.trend_name_color));
    }
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs. The injected views are used only after
        // both calls, in initClickListeners and bindData.
        super.setContentView(R.layout.evaluation_bid_activity);
        super.onCreate(savedInstanceState);
        
        context = this;
        
        getNavigationBarHelper().titleText.setText(R.string.text_evaluation_title);
        getNavigationBarHelper().initNavigationBar();
        getNavigationBarHelper().rightView.setVisibility(View.GONE);
        
        bidBean = (BidAdapterBean) getIntent().getSerializableExtra("extra_bid_obj");
        waitEvaluateBean = (WaitEvaluateBean) getIntent().getSerializableExtra("extra_wait_evaluate_obj");
        requestId = getIntent().getIntExtra("extra_id", 0);
        // Without either bean there is nothing to display or submit, so the screen closes at once.
        // The return skips wiring and binding, whose else branches rely on waitEvaluateBean being
        // set whenever bidBean is null.
        if(bidBean == null && waitEvaluateBean == null) {
            finish();
            return;
        }
        
        initClickListeners();

        bindData();
    }
    
    @Override
    protected void onResume() {
        // Adds nothing beyond the base class, as does onActivityResult below.
        super.onResume();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
