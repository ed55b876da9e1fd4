/*
 * Lets the user pick industries at two levels: a ListView of first-level industries and a TagView
 * of the chosen row's second-level industries, both filtered by product and purchase counts
 * according to intent extras. onCreate reads the extras and sets up the navigation bar. It then
 * calls initIndustryList, which creates list1Adapter, before showSelectedIndustry, which needs
 * that adapter. The row listener and showSelectedIndustry rebuild the shared newdatas list, and
 * tagSelectListener edits the shared selectedCodes. In single-choice mode a tag tap posts an
 * EventBus event and finishes; otherwise up to maxChoose codes are gathered and posted from the OK
 * button.
 */
package com.quadavik.app.industrycontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.SearchProductListActivity;
import com.quadavik.event.CategoryChangedEvent;
import com.quadavik.event.IndustryChooseEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class BusinessChooseActivity extends AbstractBaseActivity {
    /**
     * Cap on selectedCodes in multi-choice mode; tagSelectListener refuses the eleventh tag.
     */
    public final int maxChoose = 10;

    /**
     * Read from extra_type. The value 2 switches the navigation bar to a cancel text button, makes
     * a single-choice tap post IndustryChooseEvent, and keeps the OK button from posting or
     * finishing.
     */
    public int type;

    private boolean singleChoose;
    private boolean notChoose;
    private String title;
    private boolean showEmptyPurchase = true;
    private boolean showEmptyProduct = true;
    /**
     * Set in onCreate when getPACN() equals SearchProductListActivity's class name. It then adds
     * the 全部 rows and requires a positive count in
     * SearchProductListActivity.industryProductCounts.
     */
    private boolean isSearchProduct = false;

    @ViewInject(R.id.business_tagview)
    private TagView tagView;

    @ViewInject(R.id.list1)
    private ListView list1;

    public boolean needAllIndustry;
	
	private String[] excludedCodes;
    private IndustryListAdapter list1Adapter;
    /**
     * Codes chosen so far, seeded from extra_industry_list; the first code also picks which
     * first-level row is highlighted at the start.
     */
    ArrayList<String> selectedCodes = new ArrayList<String>();
    /**
     * Second-level entries currently shown in the tag view; rebuilt on each row change and reused
     * whenever tagSelectListener refreshes the tags.
     */
    ArrayList<IndustryUniteCodeNew> newdatas = new ArrayList<IndustryUniteCodeNew>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.setContentView(R.layout.business_choose);
        super.onCreate(savedInstanceState);

        isSearchProduct = SearchProductListActivity.class.getName().equals(getPACN());
        singleChoose = getIntent().getBooleanExtra("extra_single_choose", false);
        notChoose = getIntent().getBooleanExtra("extra_not_choose", false);
        title = getIntent().getStringExtra("extra_title");
        type = getIntent().getIntExtra("extra_type", 0);
        showEmptyPurchase = getIntent().getBooleanExtra("extra_is_show_empty_purchase_count_industry_data", true);
        showEmptyProduct = getIntent().getBooleanExtra("extra_is_show_empty_product_count_industry_data", true);
        needAllIndustry = getIntent().getBooleanExtra("extra_is_need_all_industry", false);

        // A missing extra yields null, which is replaced by an empty list so the later size()
        // calls work.
        selectedCodes = getIntent().getStringArrayListExtra("extra_industry_list");
        if (selectedCodes == null) {
            selectedCodes = new ArrayList<String>();
        }

        // Single choice has no OK button because a tag tap itself finishes the screen.
        if(singleChoose) {
            getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().rightTextButton.setVisibility(View.INVISIBLE);
        }else{
            getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
            getNavigationBarHelper().rightTextButton.setOnClickListener(finishClickListener);
        }

        if(type == 2){
        	getNavigationBarHelper().leftTextButton.setText(R.string.text_cancel);
        	getNavigationBarHelper().titleView.setText(R.string.text_industry_title);

        	getNavigationBarHelper().leftButton.setVisibility(View.GONE);
        	getNavigationBarHelper().leftTextButton.setVisibility(View.VISIBLE);
        	getNavigationBarHelper().leftTextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else{
            getNavigationBarHelper().showBackButton();
            if(StringUtils.isNotEmpty(title)){
            	getNavigationBarHelper().titleView.setText(title);
            }else{
            	getNavigationBarHelper().titleView.setText(R.string.text_business_title);
            }
        }

        initIndustryList();
        showSelectedIndustry();
    }

    public void initIndustryList() {
        
        // 一级ListView
    	list1Adapter = new IndustryListAdapter(getMainActivity());
        list1.setAdapter(list1Adapter);
        list1.setSelection(0);

        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The highlight moves at once; the tag list is then rebuilt from the tapped row's
                // children.
                list1Adapter.selectedPosition = position;
                list1Adapter.notifyDataSetChanged();

                IndustryUniteCodeNew uiDesc = (IndustryUniteCodeNew)parent.getAdapter().getItem(position);

                newdatas.clear();
                if(null != uiDesc && StringUtils.isNotEmpty(uiDesc.iuCode)){
					// Unlike showSelectedIndustry, this filter ignores excludedCodes. It applies
					// the search-product count whatever the show flags are.
					for (IndustryUniteCodeNew subUiDesc : ProductIndustryConstantNew.list(uiDesc.iuCode)) {
						if(isSearchProduct && ProductIndustryConstantNew.getProductCount(SearchProductListActivity.industryProductCounts, subUiDesc.iuCode) <= 0) continue;
						// With both show flags true, every child is kept. With one flag false, a
						// child needs a positive count of that kind; for example,
						// showEmptyPurchase false keeps only children whose getPurchaseCount is
						// above zero. With both flags false, a child needs both counts.
						if(showEmptyProduct && showEmptyPurchase) {
		            		if(isSearchProduct){
		            			// 查询有产品的行业
		            			if(ProductIndustryConstantNew.getProductCount(SearchProductListActivity.industryProductCounts, subUiDesc.iuCode) > 0){
		            				newdatas.add(subUiDesc);
		            			}
		            		}else{
		            			newdatas.add(subUiDesc);
		            		}
		            	}else if(showEmptyProduct && !showEmptyPurchase){
		            		// 只查询有求购的行业
		            	    	if(ProductIndustryConstantNew.getPurchaseCount(subUiDesc.iuCode) > 0){
		            	    		newdatas.add(subUiDesc);
		            	    	}
		            	}else if(!showEmptyProduct && showEmptyPurchase){
		            	    	// 查询有产品的行业
		            	    	if(ProductIndustryConstantNew.getProductCount(subUiDesc.iuCode) > 0){
		            	    		newdatas.add(subUiDesc);
		            	    	}
		            	}else if(!showEmptyProduct && !showEmptyPurchase){
		            	        // 查询有产品并且有求购的行业
		            	    	if((ProductIndustryConstantNew.getPurchaseCount(subUiDesc.iuCode) > 0) && (ProductIndustryConstantNew.getProductCount(subUiDesc.iuCode) > 0)){
		            	    		newdatas.add(subUiDesc);
		            	    	}
		            	}
					}
                }
				// Prepends a 全部 tag that carries the parent's own code. In search mode, tapping
				// row 0, whose code is empty, yields no children, so the only tag is that 全部 entry
				// with an empty code.
				if (needAllIndustry || isSearchProduct) {
					IndustryUniteCodeNew uiDesc2 = new IndustryUniteCodeNew(
							uiDesc.iuCode, 0, "全部", uiDesc.iuCode, "0", 100,
							100);
					newdatas.add(0, uiDesc2);
				}
				// Unlike showSelectedIndustry, this passes selectedCodes even when notChoose is
				// set.
				tagView.addBusinessData(newdatas, selectedCodes, tagSelectListener);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Restores the screen from selectedCodes: it picks the first-level row from the first selected
     * code, fills the tags, and updates the OK label.
     */
    public void showSelectedIndustry() {
        list1Adapter.updateSelectedPosition();
        // An empty first-level list leaves count at 0 while selectedPosition is 0, so the method
        // returns without touching the tags or the button.
        if(list1Adapter.selectedPosition < 0 || list1Adapter.selectedPosition >= list1Adapter.getCount()){
            return;
        }
        IndustryUniteCodeNew uiDesc = list1Adapter.getIndustry(list1Adapter.selectedPosition);

        newdatas.clear();
        if(null != uiDesc && StringUtils.isNotEmpty(uiDesc.iuCode)){
			for (IndustryUniteCodeNew subUiDesc : ProductIndustryConstantNew.list(uiDesc.iuCode)) {
            	boolean isInsert = true;
					// A child whose code appears in excludedCodes is not inserted.
					if(excludedCodes != null && excludedCodes.length > 0 && subUiDesc.iuCode != null){
						for(String json : excludedCodes){
							if(subUiDesc.iuCode.equals(json)){
								isInsert = false;
							}
						}
					}

            	// A child is kept only when it passes both flags: a true flag keeps it regardless
            	// of that count, a false flag needs a positive count. Search mode adds the
            	// search-count test.
            	if(showEmptyPurchase || ProductIndustryConstantNew.getPurchaseCount(subUiDesc.iuCode) > 0){
            		if(showEmptyProduct || ProductIndustryConstantNew.getProductCount(subUiDesc.iuCode) > 0){
            			if(isInsert){
            				if(isSearchProduct){
            					// 查询有产品的行业
            					if(ProductIndustryConstantNew.getProductCount(SearchProductListActivity.industryProductCounts, subUiDesc.iuCode) > 0){
            						newdatas.add(subUiDesc);
            					}
            				}else{
            					newdatas.add(subUiDesc);
            				}
            			}
            		}
            	}
            }
        }
        if(needAllIndustry || isSearchProduct){
		    IndustryUniteCodeNew uiDesc2 = new IndustryUniteCodeNew(uiDesc.iuCode, 0,  "全部", uiDesc.iuCode, "0", 100, 100);
		    newdatas.add(0,uiDesc2);
        }

        // notChoose passes no selection, so no tag appears chosen.
        if(notChoose){
            tagView.addBusinessData(newdatas, null, tagSelectListener);
        }else{
            tagView.addBusinessData(newdatas, selectedCodes, tagSelectListener);
        }

        // Posted to mHandler so the focus and scroll run later from the message queue rather than
        // inline.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                list1.requestFocusFromTouch();
                list1.setSelection(list1Adapter.selectedPosition);
            }
        });
        // With three codes chosen, the label reads text_ok followed by (3).
        if(selectedCodes.size() > 0 ){
        	getNavigationBarHelper().rightTextButton.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(selectedCodes.size()) + ")");
        }else{
        	getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
        }
    }

    TagView.OnTagSelectListener tagSelectListener = new TagView.OnTagSelectListener() {

        @Override
        public void onTagSelect(String tagCode, boolean selected) {
        	
        	// Single choice ends the screen on the first tap. Type 2 posts IndustryChooseEvent and
        	// sets extra_industry_code as the OK result; other types post CategoryChangedEvent
        	// with the tapped code.
        	if(singleChoose){
        		if (type == 2)
				{
					ArrayList<String> list = new ArrayList<String>();
					list.add(tagCode);
        			EventBus.getDefault().post(new IndustryChooseEvent(getPACN(), list, StringUtils.EMPTY_LIST_ARRAY, StringUtils.EMPTY_LIST_ARRAY));

					Intent intent = new Intent();
					// list always holds tagCode here, so the extra is that code.
					intent.putExtra("extra_industry_code", list.isEmpty() ? "" : list.get(0));
					setResult(Activity.RESULT_OK, intent);
        		} else {
        			EventBus.getDefault().post(new CategoryChangedEvent(type, tagCode, StringUtils.EMPTY_LIST_ARRAY));
        		}
        		finish();
        	}else{
           	
        		// A tag that isSimilarOneIndustry does not match with the first chosen code drops
        		// the whole selection, so all codes stay in one group. This runs before the cap
        		// check: with ten codes from one industry, a tag from another still gets in,
        		// because the list is cleared and then holds just that code.
        		if(selectedCodes.size() > 0){
        		    if(!ProductIndustryConstantNew.isSimilarOneIndustry(selectedCodes.get(0), tagCode)){
        			selectedCodes.clear();
        		    }
        		}

        		if(selected){
    	        if(selectedCodes.size() >= maxChoose){
    	            showToast(R.string.text_max_choose_business,Toast.LENGTH_SHORT);
    	            return;
    	        }

    		    selectedCodes.add(tagCode);
        		}else{
    		    // remove(Object) deletes one matching code and does nothing when the code is
    		    // absent.
    		    selectedCodes.remove(tagCode);
        		}
        		// Redraws the tags so a cleared or changed selection shows.
        		tagView.addBusinessData(newdatas, selectedCodes, tagSelectListener);
        		if(selectedCodes.size() > 0 ){
            			getNavigationBarHelper().rightTextButton.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(selectedCodes.size()) + ")");
            		}else{
            			getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
            		}
        	}
        	
        }
    };

    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // For type 2 the button neither posts nor finishes; other types post the whole
            // selection with an empty single code.
            if(type != 2){
				EventBus.getDefault().post(new CategoryChangedEvent(type, "", selectedCodes));

            finish();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Row holder; ViewUtils.inject fills nameView from R.id.text in getView.
     */
    @SuppressWarnings("unused")
    private class ViewHolder {
    	@ViewInject(R.id.text)
        TextView nameView;
    }

    /**
     * Adapter for the first-level industries. items filters entries as they are inserted, and
     * count caches their number, so getCount reflects only the latest loadItems call.
     */
    public class IndustryListAdapter extends BaseAdapter {
        // 只接收需要显示的行业
        final ArrayList<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>() {
        	// Rejects null, codes in excludedCodes, and entries that fail the purchase and product
        	// flags. In search mode it keeps a row with an empty code or a positive search count.
        	// Only the single-argument add is routed here.
        	public boolean addIfVisible(IndustryUniteCodeNew uiDesc) {
        		boolean isInsert = true;
        		if( uiDesc == null) {
        			return false;
        		}
        	
        	    if(excludedCodes != null && excludedCodes.length > 0 && uiDesc != null ){
        		    for(String json : excludedCodes){
            			if(uiDesc.iuCode.equals(json)){
            				isInsert = false;
            				return false;
            			}
        		    }
        	    }
        	
        		if(showEmptyPurchase || ProductIndustryConstantNew.getPurchaseCount(uiDesc.iuCode) > 0){
        			if(showEmptyProduct || ProductIndustryConstantNew.getProductCount(uiDesc.iuCode) > 0){
        				if(isInsert){
        					if(isSearchProduct){
            					// 查询有产品的行业，编码为空的“全部”项保留
        					    if(!StringUtils.isNotEmpty(uiDesc.iuCode) || ProductIndustryConstantNew.getProductCount(SearchProductListActivity.industryProductCounts, uiDesc.iuCode) > 0){
            			    		return super.add(uiDesc);
            			    	}
            				}else{
        					    return super.add(uiDesc);
            				}
        				}
        			}
        		}
        		return false;
        	}
        	
            @Override
            public boolean add(IndustryUniteCodeNew object) {
                return addIfVisible(object);
            }
        };

        /**
         * The context is not used. Items load at once and read selectedCodes and the show flags,
         * so onCreate must set those before construction.
         */
        public IndustryListAdapter(Context context) {
            loadItems();
        }

        public IndustryUniteCodeNew getIndustry(int position) {
            if(position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        int count;
        int selectedPosition;

        /**
         * Search mode first inserts a 全部 row with an empty code, which the filter keeps, and then
         * every first-level industry that passes.
         */
        final void loadItems() {
            items.clear();

            if(isSearchProduct){
            	 IndustryUniteCodeNew uiDesc = new IndustryUniteCodeNew("",0, "全部" , "","",100,100);
                 items.add(uiDesc);
            }

        	for (IndustryUniteCodeNew industryUniteCode : ProductIndustryConstantNew.getFirstIndustryCollection()) {
                items.add(industryUniteCode);
            }

            count = items.size();
            updateSelectedPosition();
        }

        /**
         * Matches the first two characters of the first selected code against row codes; for
         * example, 0312 selects the row coded 03. No selection, no match, or a code shorter than
         * two characters (whose exception is swallowed) leaves row 0.
         */
        void updateSelectedPosition() {
            String firstSelectedCode = null;
            try {
                 firstSelectedCode = selectedCodes.size() > 0 ? selectedCodes.get(0).substring(0, 2): null;
            } catch (Exception e) {
            }
            selectedPosition = 0;
            if(StringUtils.isNotEmpty(firstSelectedCode)) {
                for(int i = 0; i < items.size(); ++i) {
                    if(items.get(i).iuCode.equals(firstSelectedCode)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }else{
        	       selectedPosition = 0;
               }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getIndustry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse the holder stored in the view's tag instead of injecting again.
            if(convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(
                        R.layout.item_industry_yellow_page_list1, null);
                com.lidroid.xutils.ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Both the background and the text color mark the row at selectedPosition.
            convertView
                    .setBackgroundColor(selectedPosition == position ? BusinessChooseActivity.this
                            .getResources().getColor(
                                    R.color.industry_choose_view_color)
                            : BusinessChooseActivity.this.getResources()
                                    .getColor(
                                            R.color.industry_no_choose_view_color));

            IndustryUniteCodeNew uiDesc = getIndustry(position);
            holder.nameView.setText(uiDesc.name);
            holder.nameView
                    .setTextColor(selectedPosition == position ? BusinessChooseActivity.this
                            .getResources().getColor(
                                    R.color.industry_choose_text_color)
                            : BusinessChooseActivity.this.getResources()
                                    .getColor(
                                            R.color.industry_no_choose_text_color));

            return convertView;
        }
    }

    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }
}
