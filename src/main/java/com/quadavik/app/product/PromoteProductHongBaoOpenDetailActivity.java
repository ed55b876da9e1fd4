/*
 * Shows the outcome of opening a promotion packet from a JSON API response passed in the intent:
 * the product owner's avatar, the product name, a total amount and one list row per received
 * amount. The list is filled once in onCreate. The overrides turn off pull-to-refresh, load-more
 * and automatic loading, and leave loadData empty.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteProductHongBaoOpenDetailActivity extends
		AbstractListActivity {

	@ViewInject(R.id.user_icon)
	private SimpleDraweeView userIconView;
	@ViewInject(R.id.text_product_name)
	private TextView productNameText;
	@ViewInject(R.id.text_sum_money)
	private TextView sumMoneyText;
	@ViewInject(R.id.text_title_tips)
	private TextView titleTipsText;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 3;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	public void loadData(boolean isPullToRefresh) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_open_product_promote_hongbao_detail);
		super.onCreate(savedInstanceState);
		
		// A transparent bar whose only control is a right-hand close button that finishes the
		// activity.
		getNavigationBarHelper().barLayout.setBackgroundColor(0);
		getNavigationBarHelper().leftContainer.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().titleText.setText(R.string.text_red_packet);
		
		getNavigationBarHelper().rightContainer.setVisibility(View.VISIBLE);
		getNavigationBarHelper().backButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setText(R.string.text_close);
		getNavigationBarHelper().rightButton.setOnClickListener(getNavigationBarHelper().finishClickListener);
		getNavigationBarHelper().bind(this);
		
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		
		final String stringOpenHongBaoResponse = getIntent().getStringExtra("extra_stringOpenHongBaoResponse");
		// A missing extra or an unsuccessful response closes the screen without filling any view.
		if (StringUtils.isEmpty(stringOpenHongBaoResponse)) {
			finish();
		} else {
			ApiResponse apiResponse = new ApiResponse(JSONUtils.newJSONObject(stringOpenHongBaoResponse));
			if (!apiResponse.isSuccess()) {
				finish();
			} else {
				String productName = JSONUtils.getString(apiResponse.data, "productName", "").trim();
				long productOwnerUid = JSONUtils.getLong(apiResponse.data, "productOwnerUid", 0L);
				String productOwnerAvatar = JSONUtils.getString(apiResponse.data, "productOwnerAvatar", "").trim();
				double sumMoney = JSONUtils.getDouble(apiResponse.data, "sumMoney", 0d);
				JSONArray incomeList = JSONUtils.getJSONArray(apiResponse.data, "incomeList", JSONUtils.EMPTY_JSONARRAY);
				JSONArray incomeListFail = JSONUtils.getJSONArray(apiResponse.data, "incomeListFail", JSONUtils.EMPTY_JSONARRAY);

				// Each entry becomes a map keyed text1 and text2 for the SimpleAdapter mapping
				// below: a label numbered from 1 and the formatted money, read as 0 when the field
				// is absent.
				int size = incomeList.length();
				for (int i=0; i<size; i++) {
					JSONObject incomeListJsonObject = incomeList.optJSONObject(i);
					Map<String, String> map = new HashMap<String, String>(2);
					
					map.put("text1", "推广红包"+(i+1));
					map.put("text2", NumberUtils.toCommonPriceStyle(JSONUtils.getDouble(incomeListJsonObject, "money", 0d), null).toString());

					list.add(map);
				}
				int sizeFail = incomeListFail.length();
				// The failed list is shown only when the successful list is empty, and the header
				// count follows the same choice.
				if (size <= 0) {
					for (int i=0; i<sizeFail; i++) {
						JSONObject incomeListFailJsonObject = incomeListFail.optJSONObject(i);
						Map<String, String> map = new HashMap<String, String>(2);
						
						map.put("text1", "推广红包"+(i+1));
						map.put("text2", NumberUtils.toCommonPriceStyle(JSONUtils.getDouble(incomeListFailJsonObject, "money", 0d), null).toString());

						list.add(map);
					}
				}
				
				FrescoUtils.setImageUrl(userIconView, AvatarUrls.get(productOwnerUid,
						productOwnerAvatar));
				
				productNameText.setText("商品：" + productName);
				
				SpannableString ss = new SpannableString("￥" + NumberUtils.toThousandStringWithEndZero(sumMoney)+" 元");
				// Enlarges only the number. The span starts after the one-character currency sign
				// and stops before the two-character suffix of a space and the unit. For text
				// ￥12.00 元 of length 8, the span covers indexes 1 to 6, which is 12.00.
				ss.setSpan(new RelativeSizeSpan(1.5f), 1, ss.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sumMoneyText.setText(ss);
				
				int numberText = size<=0 ? sizeFail : size;
				titleTipsText.setText("领取了"+numberText+"个推广红包");
				
				SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.item_hongbao_detail, new String[]{"text1", "text2"}, new int[]{R.id.text1, R.id.text2});
				setListAdapter(simpleAdapter);
			}
		}
	}
}
