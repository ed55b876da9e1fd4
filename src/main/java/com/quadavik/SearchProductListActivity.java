/*
 * Shows product search results for a keyword with four tabs: a default-sort dropdown, a price-sort
 * toggle, popularity sort, and a category-and-price filter popup. Each tab handler changes
 * sortType, priceSortOrder, minPrice, maxPrice or industryCode, then calls postRefresh and
 * updateTabStyles. loadData sends that state to searchProducts and parses the reply on the
 * callback. The parsed products are then handed to the list adapter through mHandler. Each reply's
 * followId is stored in ServerConfig.SearchState, and the industry counts go into the static
 * industryProductCounts map, keyed by code prefix.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.IndustryChooseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PopupFix70Window;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the tabs, the search key text and the nav_left view all go to the single onClick
 * below, which branches on the view id.
 */
@NBSInstrumented
public class SearchProductListActivity extends AbstractListActivity implements OnClickListener{
    
    /**
     * Read from the launching intent in onCreate and passed unchanged to every searchProducts
     * call; nothing here changes it.
     */
    public String productLineIndustryCode;
    
    /**
     * 按行业代码（前4位）统计的产品数量。
     */
    public static final HashMap<String, Integer> industryProductCounts = new HashMap<String, Integer>();
    
    /**
     * The tab1 to tab4 ids map to the default, price, popularity and filter tabs, and onClick
     * tells them apart by these same ids.
     */
    @ViewInject(R.id.tab1)
    private View defaultSortTab;
    @ViewInject(R.id.tab2)
    private View priceSortTab;
    @ViewInject(R.id.tab3)
    private View popularitySortTab;
    @ViewInject(R.id.tab4)
    private View filterTab;
    
    @ViewInject(R.id.tab1_text)
    private TextView defaultSortText;
    @ViewInject(R.id.tab2_text)
    private TextView priceSortText;
    @ViewInject(R.id.tab3_text)
    private TextView popularitySortText;
    @ViewInject(R.id.tab4_text)
    private TextView filterText;
    
    @ViewInject(R.id.text_search_key)
    private TextView searchKeyText;
	/**
	 * Created in onCreate; a refresh clears its data before appending, while a page load only
	 * appends.
	 */
	protected ProductListAdapter productListAdapter;
	
	/**
	 * Holds the followId from the last reply; it stays null until the first reply arrives.
	 */
	private String followId;
	
	/**
	 * Copied from the loadData argument, and read later by the callback's run to choose between
	 * clearing and appending.
	 */
	private boolean refreshing;
	
	/**
	 * Taken from the intent extra; shown in searchKeyText and sent as the search keyword.
	 */
	private String searchKeyWord;
	
	/**
	 * Built on the first tab1 click and reused afterwards; its option labels are restyled each
	 * time it opens.
	 */
	private PopupWindow defaultFilterPopup;
	/**
	 * Built on the first tab4 click and reused; its listeners are attached once, at creation.
	 */
	private PopupWindow categoryFilterPopup;
	
	/**
	 * 排序方式：0默认、1销售奖金、2推广红包、3价格、4人气
	 */
	private int sortType = 0;
	/**
	 * 价格排序：升序0、降序1
	 */
	private int priceSortOrder = 0;
	/**
	 * 价格区间
	 */
	private double minPrice = 0, maxPrice = 0;
	
	/**
	 * An empty string means no industry filter; every assignment here keeps at most the first 4
	 * characters of the chosen code.
	 */
	private String industryCode = "";
	
	private int highlightColor = Color.parseColor("#48ABFF");
	
	/**
	 * Resets all four tab labels to gray with their default text and arrows, then highlights only
	 * the tab that matches sortType. The filter tab is highlighted separately whenever a price
	 * bound or an industry is set. For example, sortType 3 with priceSortOrder 1 turns the price
	 * tab blue with the down-blue arrow, while the default tab stays gray with its black arrow.
	 */
	private void updateTabStyles() {
		int defaultSortTextColor =  getResources().getColor(R.color.text_dark_gray_color);
		defaultSortText.setTextColor(defaultSortTextColor);
		priceSortText.setTextColor(defaultSortTextColor);
		popularitySortText.setTextColor(defaultSortTextColor);
		filterText.setTextColor(defaultSortTextColor);
		
		defaultSortText.setText(R.string.text_sort_product_default);
		priceSortText.setText(R.string.text_sort_product_price);
		popularitySortText.setText(R.string.text_sort_product_popularity);
		filterText.setText(R.string.text_sort_product_filter);

		setRightDrawable(defaultSortText, R.drawable.icon_jiantou_solid_down_black);
		setRightDrawable(priceSortText, R.drawable.icon_jiantou_solid_dk_up_gray_down);
		setRightDrawable(filterText, R.drawable.screen_out_a_2x);

		// Sort types 0 to 2 all come from the tab1 dropdown, so the tab1 label shows which of the
		// three is chosen.
		if (sortType == 0) {
			defaultSortText.setTextColor(highlightColor);
			defaultSortText.setText(R.string.text_sort_product_default);
			setRightDrawable(defaultSortText, R.drawable.icon_jiantou_solid_down_blue);
		} else if (sortType == 1) {
			defaultSortText.setTextColor(highlightColor);
			defaultSortText.setText("销售奖金…");
			setRightDrawable(defaultSortText, R.drawable.icon_jiantou_solid_down_blue);
		} else if (sortType == 2) {
			defaultSortText.setTextColor(highlightColor);
			defaultSortText.setText("推广红包…");
			setRightDrawable(defaultSortText, R.drawable.icon_jiantou_solid_down_blue);
		} else if (sortType == 3) {
			priceSortText.setTextColor(highlightColor);
			priceSortText.setText(R.string.text_sort_product_price);
			if (priceSortOrder == 0) {
				setRightDrawable(priceSortText, R.drawable.icon_jiantou_solid_dk_up_blue_down_gray);
			} else if (priceSortOrder == 1) {
				setRightDrawable(priceSortText, R.drawable.icon_jiantou_solid_dk_up_gray_down_blue);
			} else {
				// A priceSortOrder other than 0 or 1 removes the arrow entirely.
				setRightDrawable(priceSortText, 0);
			}
		} else if (sortType == 4) {
			popularitySortText.setTextColor(highlightColor);
			popularitySortText.setText(R.string.text_sort_product_popularity);
		}
		
		// A price of 0 means that bound is unset, so the filter counts as active only for a
		// positive bound or a non-empty industry code.
		if (minPrice > 0 || maxPrice > 0 || StringUtils.isNotEmpty(industryCode)) {
			filterText.setTextColor(highlightColor);
			setRightDrawable(filterText, R.drawable.screen_out_b_2x);
		} else {
			filterText.setTextColor(defaultSortTextColor);
			setRightDrawable(filterText, R.drawable.screen_out_a_2x);
		}
	}
	
	/**
	 * Passing 0 clears all compound drawables. setCompoundDrawables draws with the drawable's own
	 * bounds, so the bounds are set to its minimum size first.
	 */
	private void setRightDrawable(TextView target, int drawableId) {
		if (drawableId == 0) {
			target.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable drawable = target.getResources().getDrawable(drawableId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			target.setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public Activity getMainActivity() {
		return this.getPowerMainActivity();
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
	    return getString(R.string.text_product_not_found);
	}
	
	@Override
	public void loadData(final boolean refresh) {
		// Stored in the field before the request starts, because the callback reads the field
		// rather than the parameter.
		this.refreshing = refresh;
		prepareForLaunchData(refreshing);
		
		// Sent as the first search argument: 1 when the hosting parent activity is the combined
		// search-all screen, 0 otherwise.
		boolean isComeFromMainTab = false;
		if(getParent() instanceof AdvancedPeopleOrGroupOrProductSearchAllListActivity) {
			isComeFromMainTab = true;
	    }
		// Requests pages of 20; getPage(refreshing) chooses the page number for a refresh or for
		// the next page.
		getAppService().searchProducts(isComeFromMainTab ? 1 : 0, industryCode,productLineIndustryCode, searchKeyWord, sortType, priceSortOrder, minPrice, maxPrice, getPage(refreshing), 20, new JsonCallback() {
			
			// Belongs to this one callback instance: parseResponse fills it and run later hands it
			// to the adapter.
			final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
			
			@Override
			public void onFinish(Object responseData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				parseResponse((JSONObject)responseData, responseInfo);
			}

			public void parseResponse(JSONObject respondJson,
					ServiceCallback.ResponseInfo extraInfo) throws Exception {
				// Missing keys fall back to empty objects and arrays, so a reply without Result
				// simply yields no products and no counts.
				JSONObject result = JSONUtils.getJSONObject(respondJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray productsJsonArray = JSONUtils.getJSONArray(result, "productsArray", JSONUtils.EMPTY_JSONARRAY);
				JSONArray industryJsonArray = JSONUtils.getJSONArray(result, "productCount", JSONUtils.EMPTY_JSONARRAY);
				followId = JSONUtils.getString(result, "followId", "").trim();
				
				// Published to the shared search state as soon as a reply is parsed; onResume
				// publishes it again.
				ServerConfig.SearchState.followId = followId;
				
				products.clear();
				if (JSONUtils.isNotEmpty(productsJsonArray)) {
					final List<ProductAdapterBean> adapterBeans = ProductAdapterBean.fromJsonArray(SearchProductListActivity.this, -1L, productsJsonArray,4);
					products.addAll(adapterBeans);
				}
				
				// The count map is replaced only when the reply has a non-empty productCount
				// array; otherwise the earlier counts stay.
				if (JSONUtils.isNotEmpty(industryJsonArray)) {
					industryProductCounts.clear();
					final int size = industryJsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = industryJsonArray.optJSONObject(i);
						if (JSONUtils.isNotEmpty(obj)) {
							String codeVal = JSONUtils.getString(obj, "codeVal", "").trim();
							int count = JSONUtils.getInt(obj, "count", 0);
							if (StringUtils.isNotEmpty(codeVal) && count > 0) {
								// Each comma-separated code is cut to 4 characters and its count
								// is added. For example, codeVal "123456,1234" with count 3 adds 3
								// to "1234" twice, giving 6. Entries with a blank codeVal or a
								// count of 0 or less are skipped.
								String[] codeValTemp = codeVal.split(",");
								for (String c : codeValTemp) {
									if (StringUtils.isNotEmpty(c)) {
										if (c.length() > 4) {
											c = c.substring(0, 4);
										}
										Integer count0 = industryProductCounts.get(c);
										if (count0 == null) {
											industryProductCounts.put(c, count);
										} else {
											industryProductCounts.put(c, count0 + count);
										}
									}
								}
							}
						}
					}
				}
				
				// The callback is also the Runnable, so its run method below applies the parsed
				// products on the thread that owns mHandler.
				mHandler.post(this);
			}
			
			@Override
			public void run() {
				// A refresh clears the old rows first; a page load appends to the rows already
				// shown.
				if (refreshing) {
					productListAdapter.clearData();
				}
				productListAdapter.appendData(products);
				productListAdapter.notifyDataSetChanged();
				// The emptiness flag tells the base class whether this load returned any rows.
				notifyLaunchDataCompleted(refreshing, products.isEmpty());
				
				// Restyles the tabs after each successful load.
				updateTabStyles();
			}
			
			@Override
			public void onError(Exception e) {
				// Failures go to the base class's failure handling; the tab state is left as it
				// was.
				notifyLaunchDataFail(e);
			}
			
		});
	}

	
	@Override
	public void onClick(View v) {
		//回调打点方法
		NBSEventTraceEngine.onClickEventEnter(v,this);
		// Despite its name, this holds a color value, used as the gray text color for the dropdown
		// options.
		final int resId = getResources().getColor(R.color.text_dark_gray_color);
		if (v == null) {
			//结束回调打点方法
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		final int id = v.getId();
		// Tapping the shown keyword closes this screen.
		if(id == R.id.text_search_key) {
			finish();
			//结束回调打点方法
			NBSEventTraceEngine.onClickEventExit();
		}else if (id == R.id.nav_left) {
			// Posts an ActionEvent on the default EventBus before finishing.
			EventBus.getDefault().post(new ActionEvent(10));
			finish();
			//结束回调打点方法
			NBSEventTraceEngine.onClickEventExit();
		} else {
			// Tab clicks are rejected with a toast while a load is still running, so the sort and
			// filter state cannot change mid-request.
			if (isLoading()) {
				getActivityHelper().showToast(R.string.text_wait_for_data_load_complete);
				//结束回调打点方法
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			if (id == R.id.tab1) {
				if (defaultFilterPopup == null) {
					defaultFilterPopup = new PopupFix70Window(getLayoutInflater().inflate(R.layout.popup_view_product_default_filter, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					defaultFilterPopup.setFocusable(true);
					defaultFilterPopup.setOutsideTouchable(true);
					
					// An empty background is set, which lets a PopupWindow dismiss on outside
					// touches and the back key on older Android versions.
					defaultFilterPopup.setBackgroundDrawable(new BitmapDrawable());
					// Dismissing the popup re-applies updateTabStyles, so any temporary highlight
					// matches the real state again.
					defaultFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							updateTabStyles();
						}
					});
					defaultFilterPopup.setAnimationStyle(0);
					// The empty area around the options closes the popup without changing the
					// sort.
					defaultFilterPopup.getContentView().findViewById(R.id.empty).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//回调打点方法
							NBSEventTraceEngine.onClickEventEnter(v,this);
							defaultFilterPopup.dismiss();
							//结束回调打点方法
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
				
				// The three options are restyled on every open so that the one matching the
				// current sortType shows as blue with a check mark.
				final TextView tx1 = (TextView) defaultFilterPopup.getContentView().findViewById(R.id.text1);
				final TextView tx2 = (TextView) defaultFilterPopup.getContentView().findViewById(R.id.text2);
				final TextView tx3 = (TextView) defaultFilterPopup.getContentView().findViewById(R.id.text3);
				
				tx1.setTextColor(resId);
				tx2.setTextColor(resId);
				tx3.setTextColor(resId);
				
				setRightDrawable(tx1, 0);
				setRightDrawable(tx2, 0);
				setRightDrawable(tx3, 0);
				
				if (sortType == 0) {
					tx1.setTextColor(highlightColor);
					setRightDrawable(tx1, R.drawable.icon_tran_blue_right);
				} else if (sortType == 1) {
					tx2.setTextColor(highlightColor);
					setRightDrawable(tx2, R.drawable.icon_tran_blue_right);
				} else if (sortType == 2) {
					tx3.setTextColor(highlightColor);
					setRightDrawable(tx3, R.drawable.icon_tran_blue_right);
				}
				
				OnClickListener onClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						//回调打点方法
						NBSEventTraceEngine.onClickEventEnter(v,this);
						int id = v.getId();
						if (id == R.id.text1) {
							// Choosing the sort that is already active only closes the popup; no
							// reload is posted.
							if (sortType != 0) {
								sortType = 0;
								postRefresh();
								updateTabStyles();
							}
						} else if (id == R.id.text2) {
							if (sortType != 1) {
								sortType = 1;
								postRefresh();
								updateTabStyles();
							}
						} else if (id == R.id.text3) {
							if (sortType != 2) {
								sortType = 2;
								postRefresh();
								updateTabStyles();
							}
						}
						defaultFilterPopup.dismiss();
						//结束回调打点方法
						NBSEventTraceEngine.onClickEventExit();
					}
					
				};
				
				tx1.setOnClickListener(onClickListener);
				tx2.setOnClickListener(onClickListener);
				tx3.setOnClickListener(onClickListener);
				
				defaultFilterPopup.showAsDropDown(v);
			} else if (id == R.id.tab2) {
				// Switching to price sort from another sort starts at order 0. Each further tap
				// toggles the order: 0, then 1, then 0.
				if (sortType != 3) {
					priceSortOrder = 0;
				} else {
					priceSortOrder = priceSortOrder == 0 ? 1 : 0;
				}
				sortType = 3;
				postRefresh();
				updateTabStyles();
			} else if (id == R.id.tab3) {
				// Popularity sort resets the price order, so the next price tap starts again at 0.
				priceSortOrder = 0;
				sortType = 4;
				postRefresh();
				updateTabStyles();
			} else if (id == R.id.tab4) {
				if (categoryFilterPopup == null) {
					categoryFilterPopup = new PopupFix70Window(getLayoutInflater().inflate(R.layout.popup_view_product_category_and_price_filter, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					categoryFilterPopup.setFocusable(true);
					categoryFilterPopup.setOutsideTouchable(true);
					
					categoryFilterPopup.setBackgroundDrawable(new BitmapDrawable());
					categoryFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							updateTabStyles();
						}
					});
					categoryFilterPopup.setAnimationStyle(0);
					categoryFilterPopup.getContentView().findViewById(R.id.empty).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//回调打点方法
							NBSEventTraceEngine.onClickEventEnter(v,this);
							categoryFilterPopup.dismiss();
							//结束回调打点方法
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
					final View categoryView = categoryFilterPopup.getContentView().findViewById(R.id.cell_category);
					// When getCurrentAppId is positive, the category is chosen in an in-place
					// picker. Otherwise the choice happens in BusinessChooseActivity and is
					// applied in onEventMainThread.
					if (App20Utils.getCurrentAppId() > 0) {
					    //V20应用
					    final ArrayList<String> industryNames = ProductIndustryConstantNew.getProductIndustryCodeNames(ProductIndustryConstantNew.getProductSecondLevelIndustryCode(MultiAppConfigInfo.getProductIUCodeArray()));
					    // The category row is hidden when the list offers at most one name, since
					    // there is nothing to choose from.
					    categoryView.setVisibility(industryNames.size() > 1 ? View.VISIBLE : View.GONE);
					    categoryView.setOnClickListener(new OnClickListener() {
					        
					         @Override
					         public void onClick(View v) {
					             //回调打点方法
					             NBSEventTraceEngine.onClickEventEnter(v,this);
					             final CityPickerDialog cityPickerDialog = new CityPickerDialog(getMainActivity());
					             final IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew.getIndustryUniteCode(industryCode);
					             // The picker opens on the currently filtered industry when its
					             // name is in the list, and on the first entry otherwise.
					             int index = 0;
					             if(industryUniteCode != null) {
					                 int findIndex = industryNames.indexOf(industryUniteCode.name);
					                 if(findIndex != -1) {
					                     index = findIndex;
					                 }
					             }
					             cityPickerDialog.setItems(industryNames, index, null);
					             
					             cityPickerDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
					                 
					                 @Override
					                 public void onClick(DialogInterface dialog, int which) {
					                     final CityPickerDialog cityPickerDialog = (CityPickerDialog) dialog;
					                     final String selectedText = cityPickerDialog.getPicker().getSelectedText();
					                     final String code = ProductIndustryConstantNew.getProductIUCode(selectedText);
					                     
					                     // A selection takes effect and reloads at once, without
					                     // waiting for OK; a name that maps to no code changes
					                     // nothing.
					                     if (StringUtils.isNotEmpty(code)) {
					                         ((TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category)).setText(selectedText);
					                         String productIndustryCode = code.length() > 4 ? code.substring(0, 4) : code;
					                         industryCode = productIndustryCode;
					                         
					                         updateTabStyles();
					                         postRefresh();
					                     }
					                 }
					             });
					             cityPickerDialog.show();
					             //结束回调打点方法
					             NBSEventTraceEngine.onClickEventExit();
					         }
					    });
	                  
					} else {
					    //普通应用
					    categoryView.setOnClickListener(new OnClickListener() {

					         @Override
					         public void onClick(View v) {
					             //回调打点方法
					             NBSEventTraceEngine.onClickEventEnter(v,this);
					             Intent intent = new Intent(getMainActivity(),
					                     BusinessChooseActivity.class);
					             // Asks for a single choice and preselects the current industry
					             // code when one is set.
					             intent.putExtra("extra_single_choose", true);
					             ArrayList<String> codes = new ArrayList<String>();
					             if (StringUtils.isNotEmpty(industryCode)) {
					                 codes.add(industryCode);
					             }
					             intent.putStringArrayListExtra("extra_industry_list",
					                     codes);
					             intent.putExtra("extra_is_show_empty_product_count_industry_data", true);
					             intent.putExtra("extra_type", 2);
					             startSlideUpActivity(intent);
					             //结束回调打点方法
					             NBSEventTraceEngine.onClickEventExit();
					         }
					    });
					}
					
					
					categoryFilterPopup.getContentView().findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//回调打点方法
							NBSEventTraceEngine.onClickEventEnter(v,this);
							final TextView categoryTextView  = (TextView)categoryFilterPopup.getContentView().findViewById(R.id.text_category);
							final EditText minEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_min);
							final EditText maxEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_max);
							
							final String minString = minEditText.getText().toString().trim();
							final String maxString = maxEditText.getText().toString().trim();
							
							// Empty or unparsable input becomes 0.0, which means that bound is not
							// set.
							double min = NumberUtils.getDouble(minString, 0.0);
							double max = NumberUtils.getDouble(maxString, 0.0);
							
							boolean industryCleared = false;
							// A category label of "all category" clears the filter;
							// industryCleared is true only if an industry was set before.
							if(categoryTextView.getText().equals(getString(R.string.text_all_category))) {
								industryCleared = StringUtils.isNotEmpty(industryCode);
								industryCode = "";
							}
							
							// A max of 0 means no upper bound, so the order check only applies to
							// a positive max. For example, min 50 with max 20 shows the message
							// and leaves the popup open.
							if (max > 0 && max < min) {
								getActivityHelper().showMessage("最高价必须大于最低价");
							} else {
								getActivityHelper().hideSoftInput(maxEditText);
								
								categoryFilterPopup.dismiss();
								// A reload is posted only when a price bound changed or the industry filter was cleared.
								if (minPrice != min || maxPrice != max || industryCleared) {
									minPrice = min;
									maxPrice = max;
									
									postRefresh();
								}
								
								updateTabStyles();
							}
							//结束回调打点方法
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
					categoryFilterPopup.getContentView().findViewById(R.id.button_reset).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							//回调打点方法
							NBSEventTraceEngine.onClickEventEnter(v,this);
							
							final TextView categoryTextView  = (TextView)categoryFilterPopup.getContentView().findViewById(R.id.text_category);
							final EditText minEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_min);
							final EditText maxEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_max);
							
							categoryTextView.setText(R.string.text_all_category);
							minEditText.setText("");
							maxEditText.setText("");
							
							minEditText.setSelection(minEditText.length());
							//结束回调打点方法
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
				}
				
				// The fields are refilled from the current state on every open, so edits that were
				// never applied are dropped; a bound of 0 shows as an empty field.
				final TextView categoryTextView  = (TextView)categoryFilterPopup.getContentView().findViewById(R.id.text_category);
				final EditText minEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_min);
				final EditText maxEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_max);
				IndustryUniteCodeNew industryUnite = ProductIndustryConstantNew.getIndustryUniteCode(industryCode);
				if(industryUnite != null && StringUtils.isNotEmpty(industryUnite.name)) {
					categoryTextView.setText(industryUnite.name);
				} else {
				    categoryTextView.setText(R.string.text_all_category);
				}
				minEditText.setText(minPrice > 0 ? NumberUtils.toString(minPrice) : "");
				maxEditText.setText(maxPrice > 0 ? NumberUtils.toString(maxPrice) : "");
				
				minEditText.setSelection(minEditText.length());
				
				// The filter tab is highlighted while its popup is open; the dismiss listener then
				// restores the style that matches the state.
				filterText.setTextColor(highlightColor);
				setRightDrawable(filterText, R.drawable.screen_out_b_2x);
				
				categoryFilterPopup.showAsDropDown(v);
			}
			//结束回调打点方法
			NBSEventTraceEngine.onClickEventExit();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.search_product_list);
		
		super.onCreate(savedInstanceState);
		searchKeyWord = getIntent().getStringExtra("extra_searchKeyWord");
		productLineIndustryCode = getIntent().getStringExtra("extra_product_line_industry_code");
		// A parent activity means this screen is embedded in a host screen, so its own navigation
		// bar is hidden.
		if(getParent() != null) {
			getNavigationBarHelper().navigationBar.setVisibility(View.GONE);
		}

		// The search usage event is tracked only when getPACN names the advanced search screen and
		// a keyword is present.
		if (AdvancedPeopleOrGroupOrProductSearchActivity.class.getName().equals(getPACN()) && StringUtils.isNotEmpty(searchKeyWord)) {
			getAppService().trackEvent("click_search", "搜索功能使用", 0, 0L, 0, null, null);
		}
		
		productListAdapter = new ProductListAdapter(this.getMainActivity(), getListView());
		setListAdapter(productListAdapter);
		productListAdapter.setSearchMode(true);
		
		getListView().setOnItemClickListener(getActivityHelper().listItemClickListener);
		
		findViewById(R.id.nav_left).setOnClickListener(this);
		
		searchKeyText.setOnClickListener(this);
		
		searchKeyText.setText(searchKeyWord);
		
		defaultSortTab.setOnClickListener(this);
		priceSortTab.setOnClickListener(this);
		popularitySortTab.setOnClickListener(this);
		filterTab.setOnClickListener(this);
		
		// Applies the initial styles, with sortType 0 and no filter set.
		updateTabStyles();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The count map is static and outlives this activity, so it is emptied when the activity
		// is destroyed.
		if (industryProductCounts != null) {
		    industryProductCounts.clear();
        }
	}
	
	public void onEventMainThread(IndustryChooseEvent event) {
		// Only events whose className names this class are handled. An empty code list clears the
		// industry filter, and the label falls back to "all category".
		if (event != null && getClass().getName().equals(event.className)) {
			final String code = event.industryCodes.size() == 0 ? "" : event.industryCodes.get(0);
			IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew.getIndustryUniteCode(code);
			((TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category)).setText(industryUniteCode != null && StringUtils.isNotEmpty(industryUniteCode.name) ? industryUniteCode.name : getString(R.string.text_all_category));
			industryCode = code.length() > 4 ? code.substring(0, 4) : code;
			updateTabStyles();
			postRefresh();
		}
	}
	
	@Override
	protected void onResume() {
	    // Writes this screen's followId back into the shared search state each time it resumes; it
	    // is null until the first reply arrives.
	    ServerConfig.SearchState.followId = followId;
		super.onResume();
	}
}
