/*
 * Screen for rating a purchase request. It shows the product name, description, quantity, city,
 * picture and creation time, offers five preset feedback choices plus a free-text box, and sends
 * the rating to the app service. onCreate takes the purchase from one of two intent extras, closes
 * at once if both are absent, and otherwise wires the listeners and fills the views. The type
 * listener and the submit listener share selectedType, which stays -1 until a choice is tapped. A
 * reply whose Result.data is 1 lowers the user's waiting-to-evaluate count, posts a
 * purchase-submitted event and a bid-changed event, and closes the screen.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.WaitEvaluateBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价采购
 */
public class EvaluationPurActivity extends AbstractBaseActivity {

    /**
     * Set to the activity in onCreate before any listener is wired. The listeners and bindData
     * read colors and strings through it.
     */
    private Context context;

    /**
     * Purchase read from the "extra_purchase_obj" extra. When present, it is preferred over
     * waitEvaluateBean everywhere on this screen.
     */
    PurchaseAdapterBean purchaseBean;
    
    /**
     * Read from the "extra_wait_evaluate" key, which differs from the bid-rating screen's
     * "extra_wait_evaluate_obj", so callers must use this key here. It is used only when
     * purchaseBean is null.
     */
    WaitEvaluateBean waitEvaluateBean;
    
    @ViewInject(R.id.text_time)
    TextView timeText;
    
    @ViewInject(R.id.image)
    ImageView imageView;
    
    @ViewInject(R.id.text_name)
    TextView nameText;
    
    @ViewInject(R.id.text_desc)
    TextView descText;
    
    @ViewInject(R.id.text_count_unit)
    TextView countUnitText;
    
    @ViewInject(R.id.text_city)
    TextView cityText;
    
    @ViewInject(R.id.ed_evaluation)
    EditText evaluationInput;
    
    @ViewInject(R.id.button1)
    private Button typeButton1;
    
    @ViewInject(R.id.button2)
    private Button typeButton2;
    
    @ViewInject(R.id.button3)
    private Button typeButton3;
    
    @ViewInject(R.id.bt_submit)
    private Button submitButton;
    
    /**
     * The two frames act as the fourth and fifth choices. A frame receives the click and the
     * highlight background, while its inner text view takes the text color.
     */
    @ViewInject(R.id.fm_purchase1)
    private FrameLayout purchaseLayout1;
    
    @ViewInject(R.id.fm_purchase2)
    private FrameLayout purchaseLayout2;
    
    /**
     * Labels inside purchaseLayout1 and purchaseLayout2. They hold the option text and its color,
     * while the frames handle the clicks.
     */
    @ViewInject(R.id.tx_purchase1)
    private TextView purchaseText1;
    
    @ViewInject(R.id.tx_purchase2)
    private TextView purchaseText2;
    
    @ViewInject(R.id.img_evaluation_type)
    private ImageView typeImage;
    
    //反馈类型
    private int selectedType = -1;
    
    /**
     * Single-choice handler: resetTypeButtons first returns all five options to the unselected
     * look, then only the tapped one is highlighted. button1 to button3 store 0 to 2, and the two
     * frames store 3 and 4. For example, tapping fm_purchase2 sets selectedType to 4 and turns
     * purchaseText2 white.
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
            case R.id.fm_purchase1:
                purchaseLayout1.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                purchaseText1.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 3;
                break;
            case R.id.fm_purchase2:
                purchaseLayout2.setBackgroundResource(R.drawable.shape_blue_button_1_background);
                purchaseText2.setTextColor(context.getResources().getColor(R.color.white));
                selectedType = 4;
                break;
            }
        }
    };
    
    /**
     * Submission is blocked only when no type was chosen and the trimmed text is empty, so either
     * one is enough. Typed text with no choice is sent with selectedType -1.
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
                // Anything other than 1 is handled as a failure below.
                final void parseResult(JSONObject response) throws JSONException {
                    JSONObject baseJson = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    this.result = JSONUtils.getInt(baseJson, "data", -1);
                }
                
                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog(R.string.text_submint);
                }

                // Dismisses the progress dialog and parses the reply, then posts the toast and the
                // follow-up work to mHandler rather than running them inside the callback.
                public void onSuccess(JSONObject response, ServiceCallback.ResponseInfo ri) throws Exception {
                    getActivityHelper().dismissProgressDialog();
                    parseResult(response);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getMainActivity(), 
                                    result == 1 ? R.string.text_evaluation_submit_successful : R.string.text_evaluation_submit_failure, 
                                    Toast.LENGTH_SHORT).show();
                            // On failure only the toast appears; the screen stays open with the
                            // chosen option and text intact.
                            if(result == 1){
                                // The guard keeps the stored count at zero or above. A count of 0
                                // is neither decremented nor saved.
                                if(getCurrentUser().waitEvaluateCount > 0) {
                                    getCurrentUser().waitEvaluateCount--;
                                    getCurrentUser().save();
                                }
                                EventBus.getDefault().post(new PurchaseSubmittedEvent());
                                // Both branches send the bid id (mBidId) rather than the record's
                                // own id, matching the id used for the submission.
                                if(purchaseBean != null) {
                                    EventBus.getDefault().post(new BidChangedEvent(purchaseBean.mBidId));
                                } else {
                                    EventBus.getDefault().post(new BidChangedEvent(waitEvaluateBean.mBidId));
                                }
                                
                                EvaluationPurActivity.this.finish();
                            }
                        }
                    });
                }

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo ri) throws Exception {
                    // Sends the finished reply through onSuccess after casting it to JSONObject.
                    onSuccess((JSONObject) response, ri);
                }

                @Override
                public void onError(Exception e) {
                    // Errors are left to the helper; nothing is shown and the screen is not
                    // finished here.
                    getActivityHelper().handleException(e);
                }

            };
            // Purchase ratings are keyed by bid id alone. Unlike the bid screen, no request id is
            // read from the intent or sent.
            if(purchaseBean != null) {
                getAppService().submitPurchaseEvaluation(purchaseBean.mBidId, selectedType, content, callback);
            } else {
                getAppService().submitPurchaseEvaluation(waitEvaluateBean.mBidId, selectedType, content, callback);
            }
            
            // Logged right after the request is issued, before any reply arrives, so it counts
            // validated submit taps rather than accepted ratings.
            AnalyticsTracker.trackEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_EvaluatePage_Evaluate_v170", 
                    "卖_抢单报价_我的报价_评价_提交评价");
        }
    };
    
    /**
     * The three buttons and the two frames share one listener, and the submit button has its own.
     * Must run after the views are injected.
     */
    public void initClickListeners() {
        typeButton1.setOnClickListener(typeClickListener);
        typeButton2.setOnClickListener(typeClickListener);
        typeButton3.setOnClickListener(typeClickListener);
        purchaseLayout1.setOnClickListener(typeClickListener);
        purchaseLayout2.setOnClickListener(typeClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }
    
    /**
     * Fills the header from purchaseBean when present, otherwise from waitEvaluateBean. An empty
     * description shows the all-regions string instead. The quantity line is "采购" plus the count
     * plus the unit. Only the purchaseBean branch formats the count with NumberUtils; the other
     * concatenates the raw value. The picture is loaded through mImageLoader with product_icon
     * passed alongside it.
     */
    public void bindData() {
        if(purchaseBean != null) {
            nameText.setText(purchaseBean.mProductName);
            descText.setText(StringUtils.isEmpty(purchaseBean.mDescription) ? context.getString(R.string.text_region_all) : purchaseBean.mDescription);
            countUnitText.setText("采购"+ NumberUtils.toString(purchaseBean.mPurchaseCount)+purchaseBean.mUnit);
            cityText.setText(purchaseBean.mCity);
            mImageLoader.displayImage(imageView, R.drawable.product_icon, purchaseBean.mPic);
            timeText.setText(DateFormatter.formatTime(purchaseBean.mCreateTime));
        } else {
            nameText.setText(waitEvaluateBean.mProductName);
            descText.setText(StringUtils.isEmpty(waitEvaluateBean.mDescription) ? context.getString(R.string.text_region_all) : waitEvaluateBean.mDescription);
            countUnitText.setText("采购"+ waitEvaluateBean.mPurchaseCount+waitEvaluateBean.mUnit);
            cityText.setText(waitEvaluateBean.mCity);
            mImageLoader.displayImage(imageView, R.drawable.product_icon, waitEvaluateBean.mPic);
            timeText.setText(DateFormatter.formatTime(waitEvaluateBean.mCreateTime));
        }
        
        //加载图片
        typeImage.setImageResource(R.drawable.img_evaluation_purchase);
        // Labels follow selectedType order 0 to 4, with the last two set on the frames' inner text
        // views.
        typeButton1.setText(R.string.text_evaluation_content_6);
        typeButton2.setText(R.string.text_evaluation_content_7);
        typeButton3.setText(R.string.text_evaluation_content_8);
        purchaseText1.setText(R.string.text_evaluation_content_9);
        purchaseText2.setText(R.string.text_evaluation_content_10);
    }
    
    /**
     * Background resets go to the three buttons and the two frames, and text-color resets go to
     * the three buttons and the two inner labels.
     */
    public void resetTypeButtons() {
        typeButton1.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        typeButton2.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        typeButton3.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        purchaseLayout1.setBackgroundResource(R.drawable.shape_blue_button_2_background);
        purchaseLayout2.setBackgroundResource(R.drawable.shape_blue_button_2_background);

        typeButton1.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        typeButton2.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        typeButton3.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        purchaseText1.setTextColor(context.getResources().getColor(R.color.trend_name_color));
        purchaseText2.setTextColor(context.getResources().getColor(R.color.trend_name_color));
    }
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs. The injected views are used only after
        // both calls, in initClickListeners and bindData.
        super.setContentView(R.layout.evaluation_pur_activity);
        super.onCreate(savedInstanceState);
        
        context = this;
        
        getNavigationBarHelper().titleText.setText(R.string.text_evaluation_title);
        getNavigationBarHelper().initNavigationBar();
        getNavigationBarHelper().rightView.setVisibility(View.GONE);
        
        purchaseBean = (PurchaseAdapterBean) getIntent().getSerializableExtra("extra_purchase_obj");
        waitEvaluateBean = (WaitEvaluateBean) getIntent().getSerializableExtra("extra_wait_evaluate");
        // With neither source bean there is nothing to show or submit, so the screen closes at
        // once. The return skips wiring and binding, whose else branches rely on waitEvaluateBean
        // being set whenever purchaseBean is null.
        if(purchaseBean == null && waitEvaluateBean == null) {
            finish();
            return;
        }
        
        initClickListeners();

        bindData();
    }
    
    @Override
    protected void onResume() {
        // Only defers to the base class, as does onActivityResult below.
        super.onResume();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
