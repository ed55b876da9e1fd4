/*
 * Lets the user edit a space-separated list of supply or demand keywords, shown as image chips,
 * and saves them to the server. onCreate reads the keyword kind and the current keywords from the
 * launching intent. initViews puts at most five of them in the edit box, renders each as an
 * ImageSpan through showKeywordSpans, and only then attaches keywordsWatcher. The watcher
 * re-renders the chips when a space is typed and trims a leading space or a doubled trailing
 * space. The Save button splits, checks and de-duplicates the words into the keywords field, and
 * saveKeywords sends them; on a positive reply the user's stored keywords are updated, an SdrEvent
 * is posted and the screen closes.
 */
package com.quadavik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.SdrEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供需关键词编辑页
 */
public class EditorkeywordsActivity extends AbstractBaseActivity {

	/** 关键字编辑框 */
	private EditText keywordsEditText;

	/** 关键字 */
	private String keywords;

	private TextView topInfoView;

	/**记录关键词的List*/
	private List<String> keywordList = new ArrayList<String>();

	/** 当前编辑的是供应还是需求的标识 */
	private SDRMethod infoType;

	String tag = "cxs";

	
	/**
	 * 关键字编辑框输入监听器
	 */
	TextWatcher keywordsWatcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires when the first inserted character is a space at a non-zero position and the
			// field is not blank, e.g. typing a space after "ab". showKeywordSpans calls setText,
			// which re-enters this watcher with start 0, so the start != 0 test keeps it from
			// looping.
			if ((!keywordsEditText.getText().toString().trim().equals(""))&&count>=1&&s.charAt(start)==' '&&s.charAt(start)==' '&&start!=0&&(s.length()>start-1||s.charAt(start-1)==' ')) {
				showKeywordSpans();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = keywordsEditText.getSelectionStart();
			selectionEnd = keywordsEditText.getSelectionEnd();
			String inputStr = keywordsEditText.getText().toString();
			// A text made of a single space is cleared, so keywords cannot start with a space; the
			// setText("") re-enters the watcher with empty text and takes neither branch.
			if(inputStr.length() == 1 && s.charAt(0) == ' '){
				keywordsEditText.setText("");
			}else if(inputStr.length() >= 2 && s.charAt(inputStr.length()-1) == ' ' && s.charAt(inputStr.length()-2) == ' '){
				//末尾连续有两个空格出现时，去掉后面一个空格
				s.delete(inputStr.length()-1, inputStr.length());
				// Example: "ab  " (length 4) becomes "ab ", and the cursor goes to index 3, capped
				// at the new length; the new text ends in a single space, so the re-entered
				// watcher deletes nothing more.
				keywordsEditText.setText(s);
				int index = inputStr.length()-1;
				if (index > keywordsEditText.length()) {
					index = keywordsEditText.length();
				}
				keywordsEditText.setSelection(index);
			}
		}
	};
	
	/**
	 * 保存关键字
	 */
	private void saveKeywords(){
		JsonCallback callback = new JsonCallback() {
			
			int backCode;
			MarketAdBeans marketAdBeans;
			
			@Override
			public void onStart() {
				getActivityHelper().showProgressDialog(R.string.text_saving);
			};
			
			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}
			
			final void parseResult(JSONObject result) throws JSONException{
				// A missing Result object or back value leaves backCode at -1, which run() treats
				// as a failure; AD defaults to an empty array.
				JSONObject jResult = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				backCode = JSONUtils.getInt(jResult, "back", -1);				
				marketAdBeans=new MarketAdBeans(JSONUtils.getJSONArray(jResult, "AD", JSONUtils.EMPTY_JSONARRAY));
			}
			
			public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();
				// Parsing happens where the reply is handled; the callback then posts itself to
				// mHandler, so run() does the toast, the user update and finish().
				parseResult(response);
				mHandler.post(this);
			}
			
			@Override
			public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				handleResponse((JSONObject) response, responseInfo);
			}
			
			@Override
			public void run() {
				// Any backCode of zero or less shows the failure toast and keeps the screen open,
				// so the user can save again.
				getActivityHelper().showToast(backCode > 0 ? R.string.text_save_successfully : R.string.text_save_failure);
				if (backCode > 0) {
					// 保存用户属性
					if (SDRMethod.SUPPLY_KEYDOWN.equals(infoType)) {
						AnalyticsTracker.trackEvent(EditorkeywordsActivity.this, "EditUGCTag", "编辑供应关键字");
						getCurrentUser().supply_keywords = keywords;
					} else if (SDRMethod.DEMAND_KEYDOWN.equals(infoType)) {
						AnalyticsTracker.trackEvent(EditorkeywordsActivity.this, "EditUGCTag", "编辑需求关键字");
						getCurrentUser().demand_keywords = keywords;
					}

					// Subscribers on the default EventBus receive the AD beans parsed from the
					// reply, and they are posted before finish().
					EventBus.getDefault().post(new SdrEvent(marketAdBeans));

					finish();
				}
			}
		};
		getAppService().updateSdrKeywords(infoType, keywords, 0, callback);
	}
	
	/**
	 * 将空格分割的每个关键字显示为图片样式
	 */
	private final void showKeywordSpans(){
		// Only one collapsing pass is made: three spaces become two, so split can still return
		// empty tokens; the loop skips them but advances start by one, keeping the offsets in line
		// with the text.
		String keywords = keywordsEditText.getText().toString().replaceAll("  ", " ");
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(keywords);
		int start = 0;
		final String[] keywordsArray = keywords.split(" ");
		for (int i = 0; i < keywordsArray.length; i++) {
			final String eachKeyword = keywordsArray[i];
			if (eachKeyword.length()==0) { start++; continue; }
			// Each keyword is drawn by a standalone TextView measured at its natural size; its
			// drawing cache is copied into a mutable bitmap that backs the span's drawable.
			TextView textView = (TextView) LayoutInflater.from(keywordsEditText.getContext()).inflate(R.layout.keywords_textview, null);
			textView.setText(eachKeyword);
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			textView.measure(spec, spec);
			textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
			Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(bitmap); 
			canvas.translate(-textView.getScrollX(), -textView.getScrollY()); 
			textView.draw(canvas); 
			textView.setDrawingCacheEnabled(true); 
			Bitmap cacheBmp = textView.getDrawingCache(); 
			Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true); 
			textView.destroyDrawingCache();  //释放绘图缓存
	        BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), viewBmp); 
	        bmpDraw.setBounds(0, 0, bmpDraw.getIntrinsicWidth(), bmpDraw.getIntrinsicHeight()); 
			// Example: "ab cd" gets spans [0,2) and [3,5); each span covers only the keyword's
			// characters and the following space stays plain text, hence the +1 below.
			spannableStringBuilder.setSpan(new ImageSpan(bmpDraw), start, start+eachKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start+=(eachKeyword.length()+1); 
		}

			
		// Replaces the field's text with the collapsed, spanned version and moves the cursor to
		// the end, so typing continues after the last chip.
		keywordsEditText.setText(spannableStringBuilder);
		keywordsEditText.setSelection(keywordsEditText.getText().length());
	}
	
	
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			//获取关键字
			keywordList.clear();
			//将两个连续的空格替换为一个
			String noContEmpStr= keywordsEditText.getText().toString().replaceAll("  ", " ");
			//用空格分割，
			String[] keywordArray = noContEmpStr.split(" ");
			
			//将关键字放在keywordList里
			for(int i=0;i<keywordArray.length;i++){
				String keyWord = keywordArray[i];
				if (keyWord.length()==0) continue;
				keywordList.add(keyWord+" ");
			}
			
			//判断关键字是否符合要求
			if(keywordList.isEmpty()){
				Toast.makeText(EditorkeywordsActivity.this,R.string.tips_can_not_input_empty_supply_demand_keyword, Toast.LENGTH_SHORT).show();
				return;
			}else if(keywordList.size()>5){
				// The limits are checked before de-duplication, so "a a a a a a" is rejected as
				// six keywords even though only one is distinct.
				Toast.makeText(EditorkeywordsActivity.this,R.string.tips_supply_demand_keyword_can_over_5_words, Toast.LENGTH_SHORT).show();
				return;
			}else{
				//去除keywordList里面重复的元素
				List<String> keywordListClean = new ArrayList<String>();
			    // Keeps the order of first appearance; because every entry has the same trailing
			    // space, comparing the suffixed strings still matches whole words.
			    for (String keyword : keywordList) {
			        if (!keywordListClean.contains(keyword)) {
			        	keywordListClean.add(keyword);
			        }
			    }
			    // The joined result keeps a trailing space, e.g. input "a b a" yields "a b ".
			    keywords="";
			    for(String keyword:keywordListClean){
			    	keywords=keywords+keyword;
			    }
				saveKeywords();
			}
		}
	};
	
	/**
	 * 初始化视图
	 */
	public void initViews() {
		topInfoView=(TextView)findViewById(R.id.tx_ketwords);
		// If infoType is neither value, the header keeps the text from the layout.
		if (SDRMethod.SUPPLY_KEYDOWN.equals(infoType)){
			topInfoView.setText(getResources().getString(R.string.text_keywords_top_info_s));
		}else if (SDRMethod.DEMAND_KEYDOWN.equals(infoType)){
			topInfoView.setText(getResources().getString(R.string.text_keywords_top_info_d));
		}
		
		keywordsEditText = (EditText) findViewById(R.id.editText_ketwords);
		
		//最多显示前5个关键词
		if(StringUtils.isNotEmpty(keywords)){
			// Only the first five space-separated pieces are kept, each followed by a space; a
			// value with doubled spaces produces empty pieces, and these still count toward the
			// five.
			String[] keywordArr = keywords.split(" ");
			keywords="";
			for(int i=0;i<keywordArr.length&&i<=4;i++){
				keywords=keywords+keywordArr[i]+" ";
			}
			keywordsEditText.setText(keywords);
			showKeywordSpans();
		}
		// Attached after the initial setText and showKeywordSpans calls, so filling in the saved
		// keywords does not trigger the watcher.
		keywordsEditText.addTextChangedListener(keywordsWatcher);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists while the base class's
		// onCreate runs.
		super.setContentView(R.layout.editor_keywords);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra is turned into an SDRMethod with valueOf; the keywords extra is only used to
		// fill the field when StringUtils.isNotEmpty accepts it in initViews.
		infoType = SDRMethod.valueOf(intent.getStringExtra("extra_infoType"));
		keywords = intent.getStringExtra("extra_keywords");
		getNavigationBarHelper().titleText.setText(R.string.text_keywords_title);
		getNavigationBarHelper().refresh();
		getNavigationBarHelper().backButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);
		initViews();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
