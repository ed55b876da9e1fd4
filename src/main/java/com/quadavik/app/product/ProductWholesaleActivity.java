/*
 * Lets the user create or edit one product specification with a name, a stock count, a unit and up
 * to three wholesale tiers, each pairing a price with a minimum purchase quantity. The first tier
 * lives in fixed inputs. Up to two more tiers are inflated rows whose PriceRow holders are stored
 * as view tags, so updatePriceLabels, refreshPriceHints and the confirm handler all reach them by
 * walking minSalePriceContainer. On confirm the tiers are validated, ordered by quantity and
 * returned as a ProductSpec through setResult, while deleting posts a ProductSpecDeleteEvent on
 * the EventBus and finishes without a result.
 */
package com.quadavik.app.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.ProductSpec;
import com.quadavik.event.ProductSpecDeleteEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductWholesaleActivity extends AbstractBaseActivity {
	
	/**
	 * Spec passed in through "extra_product_spec"; null means a new spec is being created, which
	 * hides the delete button and makes the returned id -1.
	 */
	public ProductSpec editingSpec;
	
	private boolean allowEditUnit;
	@ViewInject(R.id.edit_product_spec_name)
	private EditText specNameInput;
	@ViewInject(R.id.edit_product_price_1)
	private EditText priceInput;
	@ViewInject(R.id.edit_product_min_sale_num_1)
	private EditText minSaleNumInput;
	@ViewInject(R.id.image_arrows)
	private View arrowsImage;
	@ViewInject(R.id.text_product_unit)
	private TextView productUnitText;
	@ViewInject(R.id.text_product_unit_2)
	private TextView productUnitText2;
	@ViewInject(R.id.text_product_unit_3)
	private TextView productUnitText3;
	@ViewInject(R.id.ln_add_min_sale_price_container)
	private ViewGroup minSalePriceContainer;
	@ViewInject(R.id.ln_add_product_min_sale_price)
	private View addMinSalePriceButton;
	@ViewInject(R.id.edit_product_store)
	private EditText storeInput;
	@ViewInject(R.id.btn_delete)
	private Button deleteButton;
	
	/**
	 * Unit shown beside every quantity label and stored in the returned spec. It starts from an
	 * industry-dependent default, is replaced by a non-empty EXTRA_PRODUCT_UNIT, and can later be
	 * changed by the unit picker.
	 */
	private String unit;
	private boolean isFabricIndustry = false;
	/**
	 * Trimmed, non-empty titles taken from the caller's JSON array; a confirmed name equal to any
	 * of them is rejected.
	 */
	private final HashSet<String> existingSpecNames = new HashSet<String>();
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_product_wholesale);
		super.onCreate(savedInstanceState);
		
		JSONArray jsonArrayExistsProductSpec = JSONUtils.newJSONArray(getIntent().getStringExtra("extra_JsonArrayExistsProductSpec"));
		int size = jsonArrayExistsProductSpec.length();
		for (int i=0; i<size; i++) {
			JSONObject productSpecJson = jsonArrayExistsProductSpec.optJSONObject(i);
			String specName = JSONUtils.getString(productSpecJson, "title", "").trim();
			if (StringUtils.isNotEmpty(specName)) {
				existingSpecNames.add(specName);
			}
		}
		
		isFabricIndustry = getIntent().getBooleanExtra("extra_is_fabric_industry", false);
		Serializable serializableExtra = getIntent().getSerializableExtra("extra_product_spec");
		if (serializableExtra!=null && serializableExtra instanceof ProductSpec) {
			editingSpec = (ProductSpec) serializableExtra;
		}
		
		initView();
	}

	/**
	 * Numbers the extra rows from 2 because the fixed inputs form tier 1: the child at index 0
	 * gets the price text plus 2, the one at index 1 gets plus 3. It also pushes the current unit
	 * into every row, so it must run again after a row is added or removed and after the unit
	 * changes.
	 */
	private void updatePriceLabels() {
		final int n = minSalePriceContainer.getChildCount();
		for (int i=0; i<n; ++i) {
			View childAt = minSalePriceContainer.getChildAt(i);
			Object tag = childAt.getTag();
			if (tag==null || !(tag instanceof PriceRow)) {
				continue;
			}
			
			PriceRow row = (PriceRow)tag;
			row.setPriceLabel(getString(R.string.text_price) + (i + 2));
			row.setUnit(unit);
		}
	}
	
	public void initView() {
		getNavigationBarHelper().titleText.setText(R.string.text_product_stand_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivityHelper().hideSoftInput(specNameInput);
				finish();
			}
		});
		
		getNavigationBarHelper().setRightButton(getString(R.string.text_ok), confirmClickListener);
		
		priceInput.addTextChangedListener(new com.quadavik.app.util.InputTextWatcher(priceInput));
		
		unit = isFabricIndustry ? getString(R.string.frabric_industry_default_unit) : getString(R.string.not_frabric_industry_default_unit);
		final String extraProductUnit = getIntent().getStringExtra("EXTRA_PRODUCT_UNIT");
		if (StringUtils.isNotEmpty(extraProductUnit)) {
			unit = extraProductUnit;
		}
		allowEditUnit = getIntent().getBooleanExtra("extra_is_allow_edit_product_unit", false);
		// The unit is tappable only when the caller allows it; the blue colour and the arrow mark
		// it as such.
		if (allowEditUnit) {
			productUnitText.setOnClickListener(unitClickListener);
			productUnitText.setTextColor(getResources().getColor(R.color.light_blue_color));
			arrowsImage.setVisibility(View.VISIBLE);
		}
		
		if (editingSpec!=null) {
			specNameInput.setText(editingSpec.getName());
			specNameInput.setSelection(specNameInput.getText().toString().length());
			storeInput.setText(editingSpec.getStore()+"");
			
			final LinkedHashMap<Double, Long> prices = editingSpec.getPrices();
			int index = 0;
			// Tiers are read in map insertion order: the first fills the fixed inputs, the next
			// two become extra rows, and anything past the third is dropped. Confirm writes the
			// map sorted by quantity, so a spec saved here reopens in ascending-quantity order.
			for (Double price : prices.keySet()) {
				if (index>=3) {
					break;
				}
				
				if (index==0) {
					priceInput.setText(NumberUtils.toString(price.doubleValue()));
					minSaleNumInput.setText(prices.get(price)+"");
				} else {
					addPriceRow(price.doubleValue(), prices.get(price).longValue());
				}
				
				index++;
			}
		}
		
		productUnitText.setText(unit);
		productUnitText2.setText(unit);
		productUnitText3.setText(unit);
		
		updatePriceLabels();
		
		// Three stored tiers already fill every slot, so the add button starts hidden.
		addMinSalePriceButton.setVisibility(editingSpec!=null && editingSpec.getPrices().size()>=3 ? View.GONE : View.VISIBLE);
		addMinSalePriceButton.setOnClickListener(addPriceClickListener);
		
		deleteButton.setVisibility(editingSpec!=null ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(deleteClickListener);
	}
	
	/**
	 * Appends one tier row. Price and quantity are written only when positive, so addPriceRow(0,
	 * 0) gives an empty row that shows hints instead of values.
	 */
	public void addPriceRow(double price, long minSaleNum) {
		//数据行
		View inflaterView = getLayoutInflater().inflate(R.layout.item_add_product_min_sale_price, null);
		minSalePriceContainer.addView(inflaterView);
		
		PriceRow row = new PriceRow();
		// Fills the PriceRow's annotated fields from the inflated row; the tag ties the view to
		// its holder so every container walk can reach it.
		com.lidroid.xutils.ViewUtils.inject(row, inflaterView);
		inflaterView.setTag(row);
		row.bindValues(price, minSaleNum);
		
		// Runs after addView so the new row is counted and gets its number.
		updatePriceLabels();
		
		//删除按钮
		row.setDeleteListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MessageDialogBuilder(ProductWholesaleActivity.this)
					.setMessage(R.string.text_is_delete)
					.showConfirm(null, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// Removing the view drops its holder from later walks. Labels and
							// hints are recomputed because a remaining row may have moved from
							// index 1 to 0.
							minSalePriceContainer.removeView(inflaterView);
							
							updatePriceLabels();
							refreshPriceHints();
							
							addMinSalePriceButton.setVisibility(View.VISIBLE);
						}
					});
			}
		});
		
		//不能超过3条数据
		if (minSalePriceContainer.getChildCount()>=2) {
			// Two extra rows plus the fixed tier make three, the maximum, so adding is disabled.
			addMinSalePriceButton.setVisibility(View.GONE);
		}
		
		refreshPriceHints();
	}
	
	/**
	 * Sets placeholder hints on the first two extra rows so that each tier suggests a lower price
	 * and a higher minimum quantity than the tier before it. Row one is hinted from the fixed
	 * inputs; row two uses row one's values and falls back to the fixed inputs when row one is
	 * blank. Example: fixed price 10 and quantity 5 with row one empty gives both rows the hints
	 * <10 and >5, and typing 8 as row one's price changes row two's price hint to <8. Values that
	 * are not positive produce the plain please-fill prompts.
	 */
	public void refreshPriceHints() {
		if (minSalePriceContainer.getChildCount()>0) {
			double price = 0;
			long minSaleNum = 0;
			//第一层数据，显示根输入的价格和最小起售量的对应提示信息
			String value = priceInput.getText().toString().trim();
			if (StringUtils.isNotEmpty(value)) {
				price = NumberUtils.getDouble(value, 0);
			}
			value = minSaleNumInput.getText().toString().trim();
			if (StringUtils.isNotEmpty(value)) {
				minSaleNum = NumberUtils.getLong(value, 0);
			}
			
			// Every child is expected to carry a PriceRow tag, as rows from addPriceRow do. With a
			// single row getChildAt(1) is null, which leaves nextRow null.
			PriceRow row = (PriceRow)minSalePriceContainer.getChildAt(0).getTag();
			View childAt = minSalePriceContainer.getChildAt(1);
			PriceRow nextRow = childAt==null ? null : (PriceRow)childAt.getTag();
			if (row != null) {
				if (price>0) {
					row.setPriceHint(getString(R.string.text_price_hint, "<" + NumberUtils.toThousandString(price)));
				} else {
					row.setPriceHint(getString(R.string.text_please_write_product_price));
				}
				if (minSaleNum>0) {
					row.setMinSaleNumHint(getString(R.string.text_min_sale_num_hint, ">" + minSaleNum));
				} else {
					row.setMinSaleNumHint(getString(R.string.text_please_write_product_min_sale_num));
				}
				
				//对于剩余根据数据提示信息
				if (nextRow != null) {
					double nextPrice = row.getPrice();
					long nextMinSaleNum = row.getMinSaleNum();
					if (nextPrice>0) {
						nextRow.setPriceHint(getString(R.string.text_price_hint, "<" + NumberUtils.toThousandString(nextPrice)));
					} else if (price>0) {
						nextRow.setPriceHint(getString(R.string.text_price_hint, "<" + NumberUtils.toThousandString(price)));
					} else {
						nextRow.setPriceHint(getString(R.string.text_please_write_product_price));
					}
					
					if (nextMinSaleNum>0) {
						nextRow.setMinSaleNumHint(getString(R.string.text_min_sale_num_hint, ">" + nextMinSaleNum));
					} else if (minSaleNum>0) {
						nextRow.setMinSaleNumHint(getString(R.string.text_min_sale_num_hint, ">" + minSaleNum));
					} else {
						nextRow.setMinSaleNumHint(getString(R.string.text_please_write_product_min_sale_num));
					}
				}
			}
		}
	}
	
	/**
	 * After a unit is picked, copies it to the three fixed unit labels and, through
	 * updatePriceLabels, into every extra row. The picker's dialog is read as a CityPickerDialog
	 * to get the selected text.
	 */
	private final View.OnClickListener unitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getActivityHelper().showProductUnitPicker(v, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String selectedText = ((CityPickerDialog)dialog).getPickerView().getSelectedText();
					
					unit = selectedText;
					productUnitText.setText(unit);
					productUnitText2.setText(unit);
					productUnitText3.setText(unit);

					updatePriceLabels();
				}
			}, isFabricIndustry);
		}
	};
	
	private final View.OnClickListener addPriceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			addPriceRow(0, 0);
		}
	};
	
	/**
	 * Validates the inputs, stops at the first problem with a toast, and otherwise returns the
	 * finished spec. Text that is blank or does not parse counts as 0 and then fails the
	 * positivity checks.
	 */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String errorMsg = "";
			
			final String specName = specNameInput.getText().toString().trim();
			final double price = NumberUtils.getDouble(priceInput.getText().toString().trim(), 0);
			final long minSaleNum = NumberUtils.getLong(minSaleNumInput.getText().toString().trim(), 0);
			final int storeNum = NumberUtils.getInt(storeInput.getText().toString().trim(), 0);
			
			// The duplicate-name check comes first, so a name found in the caller's list is
			// reported as taken before emptiness is checked. Stock and every price must stay below
			// 100000000.
			if (existingSpecNames.contains(specName)) {
				errorMsg = getString(R.string.text_tips_exists_product_spec_name_please_edit);
			} else if (StringUtils.isEmpty(specName)) {
				errorMsg = getString(R.string.text_please_write_product_spec_name);
			} else if (price <= 0) {
				errorMsg = getString(R.string.text_please_write_product_price);
			} else if (minSaleNum <= 0) {
				errorMsg = getString(R.string.text_please_write_product_min_sale_num);
			} else if (storeNum>=100000000) {
				errorMsg = getString(R.string.text_tips_product_store_number_is_large);
			} else if (price >= 100000000) {
				errorMsg = getString(R.string.text_tips_product_price_is_large);
			}
			
			if (StringUtils.isNotEmpty(errorMsg)) {
				getActivityHelper().showToast(errorMsg);
				return;
			}
			
			// Keys are prices and values are minimum quantities; the fixed tier goes in first.
			final LinkedHashMap<Double, Long> prices = new LinkedHashMap<Double, Long>();
			prices.put(price, minSaleNum);
			
			final int n = minSalePriceContainer.getChildCount();
			for (int i=0; i<n; ++i) {
				View childAt = minSalePriceContainer.getChildAt(i);
				Object tag = childAt.getTag();
				if (tag==null || !(tag instanceof PriceRow)) {
					continue;
				}
				
				PriceRow row = (PriceRow)tag;
				
				if (row.getPrice()<=0) {
					getActivityHelper().showToastResource(R.string.text_please_write_product_price);
					return;
				}
				if (row.getPrice()>=100000000) {
					getActivityHelper().showToastResource(R.string.text_tips_product_price_is_large);
					return;
				}
				if (row.getMinSaleNum()<=0) {
					getActivityHelper().showToastResource(R.string.text_please_write_product_min_sale_num);
					return;
				}
				// Rejecting a repeated price or quantity keeps the tiers distinct; a repeated
				// price would otherwise overwrite the earlier entry.
				if (prices.containsKey(row.getPrice())) {
					getActivityHelper().showToastResource(R.string.text_price_repetition);
					return;
				}
				if (prices.containsValue(row.getMinSaleNum())) {
					getActivityHelper().showToastResource(R.string.text_min_sale_num_repetition);
					return;
				}
				
				prices.put(row.getPrice(), row.getMinSaleNum());
			}
			
			if (storeNum<=0) {
				getActivityHelper().showToastResource(R.string.text_please_write_product_store);
				return;
			}
			
			//按最小起购量递增排序，价格须随之递减
			if (prices.size()>1) {
				// Sorting by quantity and then requiring each price to be no lower than the next
				// one makes larger orders cheaper. Example: (10, 5), (8, 20) and (9, 10) sort to
				// quantities 5, 10, 20 with prices 10, 9, 8 and pass, while (8, 10) with (9, 20)
				// fails because 8 is below 9.
				ArrayList<Map.Entry<Double, Long>> arrayList = 
						new ArrayList<Map.Entry<Double, Long>>(prices.entrySet());
				Collections.sort(arrayList, new Comparator<Map.Entry<Double, Long>>() {
					public int compare(Map.Entry<Double, Long> o1,
							Map.Entry<Double, Long> o2) {
						return o1.getValue().compareTo(o2.getValue());
					}
				});
				
				for (int i=0; i<arrayList.size()-1; ++i) {
					if (arrayList.get(i).getKey() < arrayList.get(i+1).getKey()) {
						getActivityHelper().showToastResource(R.string.text_price_error);
						return;
					}
				}
				
				// Rebuilding the map in sorted order turns insertion order into the tier order
				// that initView relies on when the spec is reopened.
				prices.clear();
				for (Map.Entry<Double, Long> entry : arrayList) {
					prices.put(entry.getKey(), entry.getValue());
				}
			}
			
			getActivityHelper().hideSoftInput(specNameInput);
			
			// The result uses the same extra key as the incoming spec.
			ProductSpec spec = new ProductSpec(editingSpec==null ? -1 : editingSpec.getId(), 
					specName, storeNum, prices, unit);
			Intent intent = new Intent();
			intent.putExtra("extra_product_spec", spec);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * After confirmation, announces the deletion on the default EventBus with the edited spec's
	 * id, or -1 without one, and closes without setting a result.
	 */
	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new MessageDialogBuilder(ProductWholesaleActivity.this)
				.setMessage(R.string.text_is_delete_wholesale)
				.showConfirm(null, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventBus.getDefault().post(
								new ProductSpecDeleteEvent(editingSpec==null ? -1 : editingSpec.getId()));
						finish();
					}
				});
		}
	};
	
	/**
	 * Holder for the injected views of one extra tier row, stored as that row's view tag.
	 */
	public class PriceRow {
		@ViewInject(R.id.text_price_label)
		private TextView priceLabel;
		@ViewInject(R.id.edit_product_price)
		private EditText priceEdit;
		@ViewInject(R.id.edit_product_min_sale_num)
		private EditText minSaleNumEdit;
		@ViewInject(R.id.text_product_unit)
		private TextView unitText;
		@ViewInject(R.id.text_product_unit_2)
		private TextView unitText2;
		@ViewInject(R.id.image_delete)
		private ImageView deleteImage;
		
		/**
		 * Returns 0 for blank text; otherwise parses with 0 as the fallback for text that is not a
		 * number.
		 */
		public double getPrice() {
			String value = priceEdit.getText().toString().trim();
			return StringUtils.isNotEmpty(value) ? NumberUtils.getDouble(value, 0) : 0;
		}
		/**
		 * Focus changes in either field, gaining or losing, call refreshPriceHints, so the hints
		 * follow the user from field to field. Only positive values are written, so an empty row
		 * keeps showing its hints.
		 */
		public void bindValues(double price, long minSaleNum) {
			if (priceEdit != null) {
				priceEdit.addTextChangedListener(new com.quadavik.app.util.InputTextWatcher(priceEdit));
				priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						refreshPriceHints();
					}
				});
				
				if (price>0) {
					priceEdit.setText(NumberUtils.toString(price));
				}
			}
			if (minSaleNumEdit != null) {
				minSaleNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						refreshPriceHints();
					}
				});
				
				if (minSaleNum>0) {
					minSaleNumEdit.setText(""+minSaleNum);
				}
			}
		}
		public void setDeleteListener(View.OnClickListener listener) {
			if (deleteImage != null) {
				deleteImage.setOnClickListener(listener);
			}
		}
		public void setPriceHint(String hint){ 
			if (priceEdit != null) {
				priceEdit.setHint(hint);
			}
		}
		
		/**
		 * Same rule as getPrice: blank or unparseable text gives 0.
		 */
		public long getMinSaleNum() {
			String value = minSaleNumEdit.getText().toString().trim();
			return StringUtils.isNotEmpty(value) ? NumberUtils.getLong(value, 0) : 0;
		}
		public void setMinSaleNumHint(String hint){ 
			if (minSaleNumEdit != null) {
				minSaleNumEdit.setHint(hint);
			}
		}
		
		public void setPriceLabel(String label){ 
			if (priceLabel != null) {
				priceLabel.setText(label);
			}
		}
		public void setUnit(String unit){ 
			if (unitText != null) {
				unitText.setText(unit);
			}
			if (unitText2 != null) {
				unitText2.setText(unit);
			}
		}
		
	}
}
