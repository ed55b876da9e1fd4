/*
 * Shows one promoted product: it reads the product id and creation time from the launching intent,
 * asks the app service for that product's detail, and fills the product card and a row of promoter
 * avatars once the reply arrives. The reply is parsed into the product and users fields inside the
 * callback, and only then is a Runnable posted to the UI thread that reads those fields.
 * Separately, an embedded WebView loads a fixed server page and hides itself if loading fails.
 * Tapping the avatar row opens the promoter list for the same product, passing on the same two
 * extras.
 */
package com.quadavik.app.product.spread;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.imageloader.ImageUrls;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadProductDetailActivity  extends AbstractBaseActivity {

    /**
     * productId and productCreateTime together name the product; both go to the detail request and
     * are forwarded to the user list screen.
     */
    private int productId;
    private long productCreateTime;

    private SimpleDraweeView productImage;
    private TextView nameText;
    private TextView priceText;
    private TextView stateOrDescText;
    private TextView storeText;
    private ImageView chooseButton;
    private TextView promoteCountText;
    private ImageView bestIcon;
    private ViewGroup userIconLayout;
    private WebView webView;

    /**
     * Set in onCreate as 60 dp converted to pixels with the screen density, e.g. a density of 2.0
     * gives 120 px.
     */
    private int iconSize;

    /**
     * Both stay null until a reply with a non-empty product object or users array is parsed, which
     * is why the UI Runnable checks them before use.
     */
    private ProductAdapterBean product;
    private List<UserAdapterBean> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.product_spread_detail);
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 and 0L, and the detail request is still sent with those
        // values.
        productId = getIntent().getIntExtra("extra_productId", 0);
        productCreateTime = getIntent().getLongExtra("extra_productCreateTime", 0L);

        productImage = (SimpleDraweeView) findViewById(R.id.image);
        nameText = (TextView) findViewById(R.id.text_name);
        priceText = (TextView) findViewById(R.id.text_price);
        stateOrDescText = (TextView) findViewById(R.id.text_state_or_desc);
        storeText = (TextView) findViewById(R.id.text_store);
        chooseButton = (ImageView) findViewById(R.id.choose_button);
        bestIcon = (ImageView) findViewById(R.id.ic_you);
        promoteCountText = (TextView) findViewById(R.id.text_promoteCount);
        userIconLayout = (ViewGroup) findViewById(R.id.user_icon_layout);
        webView = (WebView) findViewById(R.id.webview);

        // The arrow, the choose button and the promote count are hidden on this screen, and only
        // the avatar row gets a click listener.
        findViewById(R.id.arrow_right).setVisibility(View.GONE);
        userIconLayout.setOnClickListener(userListClickListener);
        chooseButton.setVisibility(View.GONE);
        iconSize = DisplayUtil.dip2px(60.0F, getResources().getDisplayMetrics().density);
        promoteCountText.setVisibility(View.GONE);

        // Only the back button shows; the right button is INVISIBLE so it keeps its space, while
        // the action button is GONE.
        getNavigationBarHelper().titleText.setText(R.string.text_spread_product_detail);
        getNavigationBarHelper().reset();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightActionButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // The detail request is sent before the WebView is configured; the two loads do not depend
        // on each other.
        loadProductDetail();
        setupWebView();

    }

    /**
     * Missing "Result", "product" or "users" keys fall back to empty JSON values, so a partial
     * reply skips the matching assignment instead of throwing, and the field keeps whatever it
     * held before.
     */
    private final void parseResult(JSONObject jsonObj) throws JSONException {
        JSONObject resultObj = JSONUtils.getJSONObject(jsonObj, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject productObj = JSONUtils.getJSONObject(resultObj, "product", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray usersArray = JSONUtils.getJSONArray(resultObj, "users", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(productObj)) {
            product = new ProductAdapterBean(getMainActivity(), productObj);
        }
        if (JSONUtils.isNotEmpty(usersArray)) {
            users = UserAdapterBean.createList(SpreadProductDetailActivity.this, usersArray, false);
        }
    }

    private void loadProductDetail() {
        getAppService().getSpreadProductDetail(productId, productCreateTime, new JsonCallback() {

            @Override
            public void onFinish(JSONObject jsonObj, ServiceCallback.ResponseInfo info) throws Exception {
                // Parsing runs on the callback's thread; only the view changes are moved to the UI
                // thread with runOnUiThread.
                parseResult(jsonObj);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (product != null) {
                            FrescoUtils.setImageUrl(productImage, ImageUrls.getImageUrl(product.mPicUrl));
                            nameText.setText(product.mName);
                            // The formatted price is joined to the unit and coloured in two spans,
                            // e.g. if the price formats as "1,200" and the unit is "kg", the text
                            // is "1,200/kg" with the first 5 characters orange and "/kg" gray.
                            String price = NumberUtils.toThousandSymbolString(product.mPrice);
                            String priceWithUnit = price+"/"+product.mSupportUnit;
                            SpannableString spannable = new SpannableString(priceWithUnit);
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_t)), price.length(), priceWithUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceText.setText(spannable);
                            // An empty description is replaced by a fixed placeholder text.
                            stateOrDescText.setText(StringUtils.isEmpty(product.mClearImageDesc)?"暂无描述":product.mClearImageDesc);
                            // The best icon shows only when mBestCode is exactly 1.
                            bestIcon.setVisibility(product.mBestCode==1? View.VISIBLE : View.GONE);
                            storeText.setText("库存 "+product.mStore+product.mSupportUnit);
                            // The stock line is hidden when the stock is 0 or below.
                            storeText.setVisibility(product.mStore>0? View.VISIBLE : View.GONE);
                        }

                        // The row is emptied first so a repeated reply does not stack icons;
                        // avatars are drawn even when no product was parsed.
                        userIconLayout.removeAllViews();
                        if (users != null && users.size() > 0) {
                            int userSize = users.size();
                            // At most seven avatars are shown, e.g. with 12 users only the first 7
                            // are inflated.
                            userSize = userSize>7 ? 7 : userSize;
                            for (int i = 0; i < userSize; i++) {
                                long uid = users.get(i).mUid;
                                String avatar = users.get(i).mAvatar;
                                View view1 = getLayoutInflater().inflate(R.layout.user_icon_29, userIconLayout, false);
                                SimpleDraweeView imageIcon = (SimpleDraweeView) view1.findViewById(R.id.user_icon);
                                // Each icon carries its user's uid as a view tag under
                                // tag_user_uid.
                                imageIcon.setTag(R.id.tag_user_uid, uid);
                                FrescoUtils.setImageUrl(imageIcon, AvatarUrls.getAvatarUrl(uid, avatar));
                                userIconLayout.addView(view1);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * The page is never served from cache, zoom is off, and the WebView sends the same user agent
     * as the app's own HTTP requests.
     */
    public void setupWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);// 支持图片自动加载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUserAgentString(getAppService().getAppDefaultHttpUserAgent());

        // The URL is the server base URL plus a fixed path, and no product id is added to it.
        webView.loadUrl(ServerConfig.baseUrl+"/jsp/pushProductDetail.jsp");

        WebViewClient webViewClient = new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.println("onPageFinished url="+url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.println("onPageStarted url="+url);
                super.onPageStarted(view, url, favicon);
            }

            // On a load error the whole WebView is hidden, leaving only the native product card.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.println("onReceivedError errorCode="+errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.setVisibility(View.GONE);
            }
        };

        webView.setWebViewClient(webViewClient);
    }

    /**
     * Sends the same id and creation time this screen was opened with, so the list screen asks
     * about the same product.
     */
    View.OnClickListener userListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(SpreadProductDetailActivity.this, SpreadProductUserListActivity.class);
            intent.putExtra("extra_productId", productId);
            intent.putExtra("extra_productCreateTime", productCreateTime);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

}
