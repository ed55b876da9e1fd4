/*
 * Lets the user pick industry codes from two linked lists, plus fabric ingredients and crafts, and
 * posts the picks on the default EventBus when OK is pressed. onCreate reads the starting
 * selection and options from intent extras. setupAdapters then builds the first-level list, whose
 * row clicks set currentIuCode and reload the second-level adapter, and refreshState scrolls both
 * lists to the current selection. The tag listeners edit the shared selection lists and
 * categoryCode under rules chosen by chooseMode, then relabel the OK button with the total count
 * and redraw the second list. Both adapters read the activity's fields directly, so setupAdapters
 * must run after the extras are read.
 */
package com.quadavik.app.industrycontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.IndustryChooseEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryTwoModel;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndustryChooseNewActivity extends AbstractBaseActivity {

    public static final Boolean VALUE_TRUE = true;
    public static final Boolean VALUE_FALSE = false;
    
    private IndustryUniteAdapter listAdapter;
    private IndustryTwoAdapter industryTwoAdapter;
    @ViewInject(R.id.list1)
    private ListView firstListView;
    @ViewInject(R.id.list2)
    private ListView secondListView;
    /**
     * 0 keeps a single industry, 1 keeps up to maxChooseCount similar industries, and any other
     * value applies the material, fabric and other-code rules in industryChangeListener.
     */
    private int chooseMode;
    /**
     * First-level code whose children loadModels lists in the second list; set on each first-list
     * click and in refreshState.
     */
    String currentIuCode;
    private boolean isChooseIngredient;
    /**
     * When true, pressing OK with no industry picked posts empty lists and closes instead of
     * showing a toast.
     */
    private boolean chooseEmpty;
	/**
	 * Used by refreshState to choose the first-list row when no industry is selected; only its
	 * first two characters are matched.
	 */
	private String chooseOneCategory;
    /**
     * Replaced in onCreate by the intent's list, so it is not final. The two- and four-character
     * prefixes of its first entry pick the rows in both lists.
     */
    private ArrayList<String> selectedIndustries = new ArrayList<String>();
    private final ArrayList<String> selectedIngredients = new ArrayList<String>();
    private final ArrayList<String> selectedCrafts = new ArrayList<String>();
    /**
     * Four-character prefix of the group the current picks belong to, e.g. "1234" for "12345678".
     * A pick from another group clears the ingredient and craft lists.
     */
    private String categoryCode;
    /**
     * Each list is checked against this cap on its own, not against their total.
     */
    public final int maxChooseCount = 10;
    /**
     * When false, both adapters drop entries that have no products.
     */
    private boolean showEmptyData = true;
    private boolean needDrawer = false;
    /**
     * Entries joined by the enumeration comma 、, split into the selection lists in onCreate.
     */
    public String ingredientData;
    public String craftData;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    /**
     * Must run after ViewUtils.inject, because it uses the injected ListViews. refreshState at the
     * end needs both adapters to exist.
     */
    public void setupAdapters() {
        listAdapter = new IndustryUniteAdapter(getMainActivity());
        firstListView.setAdapter(listAdapter);
        firstListView.invalidateViews();
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // IndustryUniteAdapter.getView colours rows by selectedPosition, so the notify
                // redraws the highlight.
                listAdapter.selectedPosition = position;
                listAdapter.notifyDataSetChanged();

                IndustryUniteCodeNew uniteCode = (IndustryUniteCodeNew) parent.getAdapter().getItem(position);
                currentIuCode = uniteCode.iuCode;
                // Drawer-mode tags are shown for fabric and auto-parts groups. The ingredient and
                // craft rows are added only for fabric.
                if (ProductIndustryConstantNew.isFabricIndustry(uniteCode.iuCode) || ProductIndustryConstantNew.isAutoPartsIndustry(uniteCode.iuCode)) {
                    industryTwoAdapter.showTags = true;
                } else {
                    industryTwoAdapter.showTags = false;
                }
                
                if (ProductIndustryConstantNew.isFabricIndustry(uniteCode.iuCode)) {
                    industryTwoAdapter.isFabric = true;
                } else {
                    industryTwoAdapter.isFabric = false;
                }
                
                // loadModels rebuilds the second list for the new first-level code and also
                // recomputes its selectedPosition from the current selection.
                industryTwoAdapter.loadModels();
                industryTwoAdapter.notifyDataSetChanged();

                // Scrolls the freshly loaded second list back to the top.
                secondListView.setSelection(0);
                firstListView.invalidate();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        
        // The adapter's instance initializer calls loadModels before refreshState has set
        // currentIuCode. refreshState below loads it again with the right code.
        industryTwoAdapter = new IndustryTwoAdapter(getMainActivity());
        // The listener fields are field initializers, so they already hold objects when they are
        // handed to the adapter here.
        industryTwoAdapter.industryChangeListener = industryChangeListener;
        industryTwoAdapter.expandClickListener = expandClickListener;
        secondListView.setAdapter(industryTwoAdapter);
        refreshState();
    }
    
    
    /**
     * Syncs both lists to selectedIndustries. The first row is chosen by the first selection's
     * two-character prefix and the second row by its four-character prefix; the OK button is then
     * relabelled. Example: a selection of "12345678" picks first-level "12" and second-level
     * "1234".
     */
    public void refreshState() {
        listAdapter.locateSelected();
        IndustryUniteCodeNew selected = listAdapter.getUniteCode(listAdapter.selectedPosition);
        currentIuCode = selected.iuCode;
        if (ProductIndustryConstantNew.isFabricIndustry(selected.iuCode) || ProductIndustryConstantNew.isAutoPartsIndustry(selected.iuCode)) {
            industryTwoAdapter.showTags = true;
        } else {
            industryTwoAdapter.showTags = false;
        }
        
        if (ProductIndustryConstantNew.isFabricIndustry(selected.iuCode)) {
            industryTwoAdapter.isFabric = true;
        } else {
            industryTwoAdapter.isFabric = false;
        }
        
        industryTwoAdapter.loadModels();
        industryTwoAdapter.notifyDataSetChanged();
        industryTwoAdapter.locateSelected();

        // Posted so the scroll positions and expansion are applied after the ListViews have laid
        // out the new data.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                firstListView.requestFocusFromTouch();
                firstListView.setSelection(listAdapter.selectedPosition);
                
                secondListView.requestFocusFromTouch();
                secondListView.setSelection(industryTwoAdapter.selectedPosition);
                
                // Expands the located second-level row only when something is selected. This needs
                // the second list to hold at least one model.
                IndustryTwoModel item = industryTwoAdapter.getModel(industryTwoAdapter.selectedPosition);
                item.isShow = true;
                
                if (selectedIndustries == null || selectedIndustries.isEmpty()) {
                    item.isShow = false;
                }
                industryTwoAdapter.notifyDataSetChanged();
            }
        });

        // Total across all three lists. Example: 2 industries plus 3 ingredients give 5, so the
        // label is the text_ok string followed by "(5)"; a total of zero shows text_ok alone.
        int count = selectedIndustries.size() + selectedIngredients.size() + selectedCrafts.size();
        if (count == 0)
            getNavigationBarHelper().rightButton.setText(R.string.text_ok);
        else
            getNavigationBarHelper().rightButton.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(count) + ")");
        
        // With no industry selected, chooseOneCategory overrides the first-list row picked above.
        // The tag flags are recomputed from it before the second list is reloaded.
        if (selectedIndustries != null && selectedIndustries.size() == 0 && StringUtils.isNotEmpty(chooseOneCategory)) {
        	if (ProductIndustryConstantNew.isFabricIndustry(chooseOneCategory) || ProductIndustryConstantNew.isAutoPartsIndustry(chooseOneCategory)) {
                industryTwoAdapter.showTags = true;
            } else {
                industryTwoAdapter.showTags = false;
            }
            
            if (ProductIndustryConstantNew.isFabricIndustry(chooseOneCategory)) {
                industryTwoAdapter.isFabric = true;
            } else {
                industryTwoAdapter.isFabric = false;
            }

        	listAdapter.selectByCode(chooseOneCategory);
        	currentIuCode = listAdapter.getUniteCode(listAdapter.selectedPosition).iuCode;
        	industryTwoAdapter.loadModels();
        	industryTwoAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.industry_choose);
        super.onCreate(savedInstanceState);

        // Fills the @ViewInject fields from the layout set above, so it must follow
        // setContentView.
        ViewUtils.inject(this);
        // chooseMode defaults to 0, single selection. A missing industry list becomes an empty
        // one, so later size() calls never see null.
        chooseMode = getIntent().getIntExtra("extra_choose_mode", 0);
        selectedIndustries = getIntent().getStringArrayListExtra("extra_industry_list");
        if (selectedIndustries == null)
            selectedIndustries = new ArrayList<String>();
        isChooseIngredient = getIntent().getBooleanExtra("extra_is_choose_ingredient", false);
        chooseEmpty = getIntent().getBooleanExtra("extra_choose_empty", false);
        chooseOneCategory = getIntent().getStringExtra("extra_choose_one_category");
        showEmptyData = getIntent().getBooleanExtra("extra_is_show_empty_data", true);
		needDrawer = getIntent().getBooleanExtra("extra_need_drawer", false);
		ingredientData = getIntent().getStringExtra("extra_ingredient_data");
		craftData = getIntent().getStringExtra("extra_craft_data");
        
		// Only a non-empty string is split, e.g. "A、B" adds A and B.
		if (StringUtils.isNotEmpty(ingredientData)) {
			String[] ingredientsArray = ingredientData.split("、");
			for (String ingredient : ingredientsArray) {
				selectedIngredients.add(ingredient);
			}
		}
		
		if (StringUtils.isNotEmpty(craftData)) {
			String[] craftArray = craftData.split("、");
			for (String craft : craftArray) {
				selectedCrafts.add(craft);
			}
		}
		
        // Derives categoryCode from the first incoming industry, e.g. "12345678" gives "1234"; a
        // code shorter than four characters leaves it unset. A non-fabric first industry discards
        // any incoming ingredients and crafts.
        if (StringUtils.isEmpty(categoryCode) && selectedIndustries != null && !selectedIndustries.isEmpty()) {
        	String iuCode = selectedIndustries.get(0);
        	if (StringUtils.isNotEmpty(iuCode)) {
        		if (iuCode.length() >= 4) {
        			categoryCode = iuCode.substring(0, 4);
        			if (!ProductIndustryConstantNew.isFabricIndustry(iuCode)) {
        				selectedIngredients.clear();
        				selectedCrafts.clear();
        				craftData = "";
        				ingredientData = "";
        			}
        		}
        	}
        }
        
        getNavigationBarHelper().titleView.setText(R.string.text_industry_title);
        getNavigationBarHelper().initLeftButton();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        // The OK button starts without a count; refreshState relabels it once the selection is
        // known.
        getNavigationBarHelper().rightButton.setText(R.string.text_ok);
        getNavigationBarHelper().rightButton.setOnClickListener(okClickListener);
        // Comes last because the adapters read the fields set above.
        setupAdapters();
    }

    /**
     * Called by the industry TagView in each second-list row. The branches keep the selection
     * consistent with chooseMode. Afterwards categoryCode is filled if empty, the OK label is
     * recounted, and the second list is redrawn so the tags reflect the lists.
     */
    TagView.OnIndustryCheckedListener industryChangeListener = new TagView.OnIndustryCheckedListener() {
        @Override
        public void onIndustryChecked(String iuCode, boolean checked) {
            // Mode 0 is single selection. Because the list is cleared first, unchecking always
            // leaves it empty.
            if (chooseMode == 0) {
                selectedIndustries.clear();
                if (checked)
                    selectedIndustries.add(iuCode);
                else
                    selectedIndustries.remove(iuCode);
            } else if (chooseMode == 1) {
                // Mode 1: a code not similar to the current first pick starts a new selection.
                // Within one group at most maxChooseCount codes are kept; when the cap is hit, the
                // toast is shown and the code is not added.
                if (selectedIndustries.size() > 0 && !ProductIndustryConstantNew.isSimilarIndustry(selectedIndustries.get(0), iuCode))
                    selectedIndustries.clear();
                if (checked) {
                    if (selectedIndustries.size() >= maxChooseCount) {
                        showToast(R.string.text_max_choose_industry, 0);
                        return;
                    }

                    selectedIndustries.add(iuCode);
                } else
                    selectedIndustries.remove(iuCode);
            } else {
                // 不同面料不允许选择
                if (ProductIndustryConstantNew.isMaterialIndustry(iuCode)) {
                    // Material codes behave like mode 0: only one is held at a time.
                    selectedIndustries.clear();
                    if (checked)
                        selectedIndustries.add(iuCode);
                    else
                        selectedIndustries.remove(iuCode);
                } else if (ProductIndustryConstantNew.isFabricIndustry(iuCode)) {
                    // 面料
                    if (selectedIndustries != null && !selectedIndustries.isEmpty()) {
                        // A fabric code from a different fabric group than the first pick resets
                        // all three lists and moves categoryCode to this code's prefix.
                        if (!ProductIndustryConstantNew.isFabricIndustry(selectedIndustries.get(0), iuCode)) {
                            selectedIndustries.clear();
                            selectedIngredients.clear();
                            selectedCrafts.clear();
                            categoryCode = iuCode.length() >= 4 ? iuCode.substring(0, 4) : null;
                        }
                    } else {
                    	// With no industry picked, ingredients or crafts may still be held under
                    	// categoryCode. A fabric code with a different four-character prefix drops
                    	// them, while a code shorter than four characters keeps them.
                    	if (iuCode.length() >= 4 && !iuCode.substring(0, 4).equals(categoryCode)) {
                    		selectedIndustries.clear();
                    		selectedIngredients.clear();
                    		selectedCrafts.clear();
                    		categoryCode = iuCode.length() >= 4 ? iuCode.substring(0, 4) : null;
                    	}
                    }

                    if (checked) {
                        // Shares the cap with mode 1; past it, the code is not added.
                        if (selectedIndustries.size() >= maxChooseCount) {
                            showToast(R.string.text_max_choose_industry, 0);
                            return;
                        }

                        selectedIndustries.add(iuCode);
                    } else
                        selectedIndustries.remove(iuCode);
                } else {
                    // Any other code is single selection and resets ingredients, crafts and
                    // categoryCode. categoryCode is refilled from this code just below.
                    selectedIndustries.clear();
                    selectedIngredients.clear();
                    selectedCrafts.clear();
                    categoryCode = null;
                    
                    if (checked) {
                        selectedIndustries.add(iuCode);
                    } else {
                        selectedIndustries.remove(iuCode);
                    }
                }
            }
            // Example: after the reset above, "56781234" sets categoryCode to "5678"; a code
            // shorter than four characters leaves it null.
            if (StringUtils.isEmpty(categoryCode)) {
                categoryCode = iuCode.length() >= 4 ? iuCode.substring(0, 4) : null;
            }

            int count = selectedIndustries.size() + selectedIngredients.size() + selectedCrafts.size();
            if (count == 0)
                getNavigationBarHelper().rightButton.setText(R.string.text_ok);
            else
                getNavigationBarHelper().rightButton.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(count) + ")");

            // Redraws so each row's TagView is rebuilt against the updated selectedIndustries.
            industryTwoAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Called by the ingredient tags with a categoryCode parameter that shadows the activity field,
     * hence the qualified this. The parameter needs at least four characters, or substring throws.
     * Example: with the field at "1234", a parameter starting "5678" clears all three lists first,
     * so the ingredient starts a fresh selection under "5678".
     */
    TagView.OnIngredientOrCraftCheckedListener ingredientChangeListener = new TagView.OnIngredientOrCraftCheckedListener() {
        @Override
        public void onIngredientOrCraftChecked(String iuCode, String categoryCode, boolean checked) {
            if (checked) {
                // This cap counts ingredients only.
                if (selectedIngredients.size() >= maxChooseCount) {
                	showToast(R.string.text_tips_max_choose_ingredient, 0);
                	return;
                }
                String cCode = categoryCode.substring(0, 4);
                if (IndustryChooseNewActivity.this.categoryCode != null && !IndustryChooseNewActivity.this.categoryCode.equals(cCode)) {
                	selectedCrafts.clear();
                	selectedIngredients.clear();
					selectedIndustries.clear();
				}
                selectedIngredients.add(iuCode);
                IndustryChooseNewActivity.this.categoryCode = cCode;
            } else {
                // Unchecking leaves categoryCode unchanged, even when every list becomes empty.
                selectedIngredients.remove(iuCode);
            }
            
            int count = selectedIndustries.size() + selectedIngredients.size() + selectedCrafts.size();
            if (count == 0)
                getNavigationBarHelper().rightButton.setText(R.string.text_ok);
            else
                getNavigationBarHelper().rightButton.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(count) + ")");

            industryTwoAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Mirrors ingredientChangeListener for selectedCrafts, with its own cap and toast message.
     */
    TagView.OnIngredientOrCraftCheckedListener craftChangeListener = new TagView.OnIngredientOrCraftCheckedListener() {
        @Override
        public void onIngredientOrCraftChecked(String iuCode, String categoryCode, boolean checked) {
            if (checked) {
                if (selectedCrafts.size() >= maxChooseCount) {
                	showToast(R.string.text_tips_max_choose_craft, 0);
                	return;
                }
                String cCode = categoryCode.substring(0, 4);
                if (IndustryChooseNewActivity.this.categoryCode != null && !IndustryChooseNewActivity.this.categoryCode.equals(cCode)) {
                	selectedCrafts.clear();
                	selectedIngredients.clear();
					selectedIndustries.clear();
				}
                selectedCrafts.add(iuCode);
                IndustryChooseNewActivity.this.categoryCode = cCode;
            } else {
                selectedCrafts.remove(iuCode);
            }
            
            int count = selectedIndustries.size() + selectedIngredients.size() + selectedCrafts.size();
            if (count == 0)
                getNavigationBarHelper().rightButton.setText(R.string.text_ok);
            else
                getNavigationBarHelper().rightButton.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(count) + ")");

            industryTwoAdapter.notifyDataSetChanged();
        }
    };
    
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // With no industry: if chooseEmpty is set, three empty lists are posted and the screen
            // closes. Otherwise the screen stays open and shows one message when only ingredients
            // or crafts are picked, and another when nothing is.
            if (selectedIndustries.size() == 0) {
                if (chooseEmpty) {
                    EventBus.getDefault().post(new IndustryChooseEvent(getPACN(), StringUtils.EMPTY_LIST_ARRAY, StringUtils.EMPTY_LIST_ARRAY, StringUtils.EMPTY_LIST_ARRAY));
                    finish();
                } else {
                	if (selectedCrafts.size() + selectedIngredients.size() > 0) {
                		Toast.makeText(getMainActivity(), "请选择品名", Toast.LENGTH_SHORT).show();
                	} else {
                		Toast.makeText(getMainActivity(), "请选择分类", Toast.LENGTH_SHORT).show();
                	}
                }
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // Ingredients and crafts are sent only when the caller set extra_is_choose_ingredient;
            // otherwise empty lists take their place.
            if (isChooseIngredient) {
                EventBus.getDefault().post(new IndustryChooseEvent(getPACN(), selectedIndustries, selectedIngredients, selectedCrafts));
            } else {
                EventBus.getDefault().post(new IndustryChooseEvent(getPACN(), selectedIndustries, StringUtils.EMPTY_LIST_ARRAY, StringUtils.EMPTY_LIST_ARRAY));
            }
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    View.OnClickListener expandClickListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		    NBSEventTraceEngine.onClickEventEnter(v, this);
    		    // The tag holds the row position stored by IndustryTwoAdapter.getView. Toggling
    		    // isShow opens or closes that row's tag group and flips its arrow on redraw.
    		    int index = (Integer) v.getTag();
            IndustryTwoModel model = industryTwoAdapter.getModel(index);
            model.isShow = !model.isShow;
            industryTwoAdapter.notifyDataSetChanged();
            NBSEventTraceEngine.onClickEventExit();
    		}
    };

    /**
     * Second-level list with one row per child of currentIuCode. Each row has an industry TagView
     * and, in drawer mode for fabric, ingredient and craft tags.
     */
    private class IndustryTwoAdapter extends BaseAdapter {
        List<IndustryTwoModel> models = new ArrayList<IndustryTwoModel>();
        Context context;
        TagView.OnIndustryCheckedListener industryChangeListener;
        View.OnClickListener expandClickListener;

        {
            // Instance initializers run before the constructor body, so models load before context
            // is assigned; loadModels does not use context.
            loadModels();
        }

        public IndustryTwoAdapter(Context context) {
            this.context = context;
        }

        public IndustryTwoModel getModel(int position) {
            return models.get(position);
        }

        /**
         * Rebuilds models from the children of currentIuCode; when showEmptyData is false,
         * children with a productCount of 0 are skipped. It ends with locateSelected, so
         * selectedPosition is either the found row or 0.
         */
        final void loadModels() {
            models.clear();
            IndustryUniteCodeNew[] subcodes = ProductIndustryConstantNew.list(currentIuCode);
            for (IndustryUniteCodeNew iuc : subcodes) {
                IndustryTwoModel model = new IndustryTwoModel(showEmptyData, iuc.iuCode);
                if (showEmptyData)
                    models.add(model);
                else if (model.productCount > 0)
                    models.add(model);
            }
            locateSelected();
        }
        
        /**
         * selectedPosition is the row scrolled to and expanded. showTags together with needDrawer
         * turns on drawer mode, and isFabric adds the ingredient and craft tags.
         */
        int selectedPosition;
        boolean showTags;
        boolean isFabric;
        /**
         * Matches the first selection's four-character prefix against model codes, e.g. "12345678"
         * finds the row "1234". A shorter code throws inside the try and leaves frc null; that
         * case, and no match, both select row 0.
         */
        void locateSelected() {
            String frc = null;
            try {
            	frc = selectedIndustries.size() > 0 ? selectedIndustries.get(0).substring(0, 4) : null;
            } catch (Exception e) { }

            selectedPosition = 0;
            if (StringUtils.isNotEmpty(frc)) {
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).iuCode.equals(frc)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int index) {
            return getModel(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            IndustryTwoViewHolder holder = null;
            if (convertView == null) {
                holder = new IndustryTwoViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_industry_yellow_page_list2, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (IndustryTwoViewHolder) convertView.getTag();
            }

            IndustryTwoModel model = getModel(position);
            holder.title.setText(model.name);
            // The TagView gets the live selectedIndustries list and industryChangeListener, so
            // each check goes straight through the activity's rules.
            holder.industryTags.addIndustryData(model.mIndustryCodes, selectedIndustries, industryChangeListener);
            // Drawer mode: the title row toggles the tag group through expandClickListener, which
            // reads the position stored in the title row's tag.
            if (needDrawer && showTags) {
                holder.tagGroup.setVisibility(model.isShow ? View.VISIBLE : View.GONE);
                holder.arrowImage.setImageResource(model.isShow ? R.drawable.arrow_up : R.drawable.arrow_down);
                holder.titleLayout.setTag(position);
                holder.titleLayout.setOnClickListener(expandClickListener);
                holder.arrowImage.setVisibility(View.VISIBLE);
                if (isFabric) {
	                // Both tag views get the activity's current categoryCode and the live
	                // selection lists.
	                holder.ingredientTags.addIngredientOrCraftData(categoryCode, model.mIngredientCodes, selectedIngredients, ingredientChangeListener);
	                holder.craftTags.addIngredientOrCraftData(categoryCode, model.mCraftCodes, selectedCrafts, craftChangeListener);
	                if (model.mIngredientCodes.size() == 0) {
	                	holder.ingredientLabel.setVisibility(View.GONE);
						holder.ingredientTags.setVisibility(View.GONE);
	                }
	                if (model.mCraftCodes.size() == 0) {
	                	holder.craftLabel.setVisibility(View.GONE);
	                	holder.craftTags.setVisibility(View.GONE);
	                }
                }
                
                holder.businessName.setVisibility(isFabric ? View.VISIBLE : View.GONE);
                holder.ingredientLabel.setVisibility(isFabric ? View.VISIBLE : View.GONE);
                holder.ingredientTags.setVisibility(isFabric ? View.VISIBLE : View.GONE);
                holder.craftLabel.setVisibility(isFabric ? View.VISIBLE : View.GONE);
                holder.craftTags.setVisibility(isFabric ? View.VISIBLE : View.GONE);
                // These lines run after the isFabric lines, so in drawer mode the ingredient and
                // craft rows end up visible exactly when the model has codes of that kind.
                if (model.mIngredientCodes != null && !model.mIngredientCodes.isEmpty()) {
                	holder.ingredientLabel.setVisibility(View.VISIBLE);
                	holder.ingredientTags.setVisibility(View.VISIBLE);
                } else {
                	holder.ingredientLabel.setVisibility(View.GONE);
                	holder.ingredientTags.setVisibility(View.GONE);
                }
                if (model.mCraftCodes != null && !model.mCraftCodes.isEmpty()) {
                	holder.craftLabel.setVisibility(View.VISIBLE);
                	holder.craftTags.setVisibility(View.VISIBLE);
                } else {
                	holder.craftLabel.setVisibility(View.GONE);
                	holder.craftTags.setVisibility(View.GONE);
                }
            } else {
                // Outside drawer mode the tag group is always open and no ingredient or craft rows
                // are shown.
                holder.arrowImage.setVisibility(View.GONE);
                holder.tagGroup.setVisibility(View.VISIBLE);
                holder.businessName.setVisibility(View.GONE);
                holder.craftLabel.setVisibility(View.GONE);
                holder.craftTags.setVisibility(View.GONE);
                holder.ingredientLabel.setVisibility(View.GONE);
                holder.ingredientTags.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Views from item_industry_yellow_page_list2, injected once per inflated row.
         */
        private class IndustryTwoViewHolder {
            @ViewInject(R.id.tx_title)
            TextView title;
            @ViewInject(R.id.business_tagview)
            TagView industryTags;
            @ViewInject(R.id.ln_business_title)
            LinearLayout titleLayout;
            @ViewInject(R.id.business_arraw)
            ImageView arrowImage;
            @ViewInject(R.id.tagview_group)
            LinearLayout tagGroup;
            @ViewInject(R.id.tx_business_name)
            TextView businessName;
            
            @ViewInject(R.id.text_ingredient)
            TextView ingredientLabel;
            @ViewInject(R.id.ingredient_tagview)
            TagView ingredientTags;
            @ViewInject(R.id.text_craft)
            TextView craftLabel;
            @ViewInject(R.id.craft_tagview)
            TagView craftTags;
        }
    }

    /**
     * First-level list built from getFirstIndustryCollection, with the row at selectedPosition
     * highlighted.
     */
    public class IndustryUniteAdapter extends BaseAdapter {
        /**
         * An ArrayList whose add skips a code without product-bearing subcodes when showEmptyData
         * is false. loadFirstIndustries fills it only through add, so the filter applies to every
         * entry.
         */
        final ArrayList<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>() {

            public boolean addIfVisible(IndustryUniteCodeNew iuc) {
                // 不显示空数据时，跳过没有产品的分类
                List<IndustryUniteCodeNew> pc = getSubCodesWithProducts(iuc);
                if (!showEmptyData && pc.size() <= 0)
                    return false;

                return super.add(iuc);
            }

            @Override
            public boolean add(IndustryUniteCodeNew iuc) {
                return addIfVisible(iuc);
            }
        };
        
        /**
         * Walks two levels down: each child iuc of obj is added once per grandchild with a
         * productCount above 0, so a child can appear several times. addIfVisible only tests
         * whether the result is empty.
         */
        public ArrayList<IndustryUniteCodeNew> getSubCodesWithProducts(IndustryUniteCodeNew obj) {
            ArrayList<IndustryUniteCodeNew> result = new ArrayList<IndustryUniteCodeNew>();
            IndustryUniteCodeNew[] codes = ProductIndustryConstantNew.list(obj.iuCode);
            for (IndustryUniteCodeNew iuc : codes) {
                IndustryUniteCodeNew[] subcodes = ProductIndustryConstantNew.list(iuc.iuCode);
                for (IndustryUniteCodeNew subuc : subcodes) {
                    if (subuc.productCount > 0)
                        result.add(iuc);
                }
            }
            return result;
        }

        /**
         * Set from items.size() on each load and returned by getCount, so it must be updated
         * whenever items changes.
         */
        int count;
        int selectedPosition;

        public IndustryUniteAdapter(Context context) {
            loadFirstIndustries();
        }
        
        final void loadFirstIndustries() {
            items.clear();
            Collection<IndustryUniteCodeNew> firstIndustryCollection = ProductIndustryConstantNew.getFirstIndustryCollection();
            for (IndustryUniteCodeNew iuc : firstIndustryCollection)
                items.add(iuc);
            count = items.size();
        }

        public IndustryUniteCodeNew getUniteCode(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int index) {
            return getUniteCode(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }
        
        /**
         * Selects the row whose code equals the first two characters of code, e.g. "1234" selects
         * "12". Null or empty input, a one-character code that makes substring throw, or no match
         * all select row 0.
         */
        void selectByCode(String code) {
        	String frc = null;
        	try {
        		frc = StringUtils.isNotEmpty(code) ? code.substring(0, 2) : null;
        	} catch (Exception e) {
        		
        	}
        	
        	selectedPosition = 0;
        	if (StringUtils.isNotEmpty(frc)) {
        		for (int i = 0; i < items.size(); i++) {
        			if (items.get(i).iuCode.equals(frc)) {
        				selectedPosition = i;
        				break;
        			}
        		}
        	}
        }

        /**
         * Same lookup as selectByCode, keyed on the first selected industry, with the same
         * fallback to row 0.
         */
        void locateSelected() {
            String frc = null;
            try {
            	frc = selectedIndustries.size() > 0 ? selectedIndustries.get(0).substring(0, 2) : null;
            } catch (Exception e) { }

            selectedPosition = 0;
            if (StringUtils.isNotEmpty(frc)) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).iuCode.equals(frc)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int index, View convertView, ViewGroup parent) {
            IndustryUniteViewHolder holder = null;
            if (convertView == null) {
                holder = new IndustryUniteViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_industry_yellow_page_list1, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (IndustryUniteViewHolder) convertView.getTag();
            }

            convertView.setBackgroundColor(selectedPosition == index ? getResources().getColor(R.color.industry_choose_view_color) : getResources().getColor(R.color.industry_no_choose_view_color));
            holder.text.setText(getUniteCode(index).name);
            holder.text.setTextColor(selectedPosition == index ? getResources().getColor(R.color.industry_choose_text_color) : getResources().getColor(R.color.industry_no_choose_text_color));

            return convertView;
        }

        /**
         * Views from item_industry_yellow_page_list1, injected once per inflated row.
         */
        private class IndustryUniteViewHolder {
            @ViewInject(R.id.text)
            TextView text;
        }
    }
}
