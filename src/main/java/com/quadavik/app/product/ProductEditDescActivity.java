/*
 * Lets the user edit a product's brand, yieldly, send address, pack, industry-specific attributes,
 * user-added attributes and rich-text intro, then hands them back to the launching screen as
 * result extras. onCreate copies the launch extras into the public string fields, and setupViews
 * wires the listeners. refreshViews then fills the form and builds the industry-driven and custom
 * attribute rows. Region pickers, child activities and event callbacks update those fields and
 * rows while the form is open. The OK button checks required values in a fixed order, then
 * submitResult serializes the rows to JSON and finishes. existingAttrNames and carModels are
 * shared by the row builders, the child-activity launchers and the submit path.
 */
package com.quadavik.app.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.AddCarForShopActivity;
import com.quadavik.app.product.ddcar.BrandSearchActivity;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.event.BrandSelectedEvent;
import com.quadavik.app.product.ddcar.event.CarModelsSelectedEvent;
import com.quadavik.app.product.ddcar.data.CarModelParser;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.FabricAndAutoPartsCode;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ProductEditDescActivity extends AbstractBaseActivity{
    @ViewInject(R.id.ln_brand)
    private View brandLayout;
    @ViewInject(R.id.brand_cover_view)
    private View brandCoverView;
    @ViewInject(R.id.edit_product_brand)
    private EditText brandEdit;
    @ViewInject(R.id.img_more_arrow_right)
    private View brandArrow;
    @ViewInject(R.id.ln_product_yieldly)
    private View yieldlyLayout;
    @ViewInject(R.id.text_product_yieldly)
    private TextView yieldlyText;
    @ViewInject(R.id.ln_send_address)
    private View sendAddressLayout;
    @ViewInject(R.id.text_product_send_address)
    private TextView sendAddressText;
    @ViewInject(R.id.edit_product_pack)
    private EditText packEdit;
    @ViewInject(R.id.ln_product_dynamic_attr_container)
    private LinearLayout dynamicAttrContainer;
    @ViewInject(R.id.ln_product_custom_attr_container)
    private LinearLayout customAttrContainer;
    @ViewInject(R.id.ln_add_product_attr)
    private View addCustomAttrButton;
    @ViewInject(R.id.ln_intro)
    private View introLayout;
    @ViewInject(R.id.text_product_intro)
    private TextView introText;
    /**
     * Attribute definitions for the current industry, set by buildDynamicAttrViews; when null, no
     * dynamic rows exist and submitResult writes an empty dynamic-attribute object.
     */
    private FabricAndAutoPartsCode fabricCode;
    /**
     * Starts empty so setDynamicAttrValue has a value to restore even if no car model row was
     * built; buildDynamicAttrViews replaces it with that row's placeholder.
     */
    public String carModelPlaceholder = "";
    /**
     * These fields start from the launch extras (null becomes ""), are changed by the pickers and
     * editors, and are sent back unchanged in name by submitResult.
     */
    public String industryCode;
    public String brand;
    public String yieldly;
    public String sendAddress;
    public String pack;
    public String customAttrsJson;
    public String dynamicAttrsJson;
    public String intro;

    /**
     * Every attribute label already in use: the fixed field labels, each dynamic row name and each
     * custom row name; the custom attribute editor receives this list so a new name can be
     * compared against it.
     */
    private final HashSet<String> existingAttrNames = new HashSet<>();
    // Selected car models
    private ArrayList<CarModelsBean> carModels = new ArrayList<>();
    private final View.OnClickListener customAttrClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(ProductEditDescActivity.this, AddProductCustomAttrActivity.class);
            // The set is copied into an array because the extra is sent as a String array.
            intent.putExtra("extra_listExistsNames", existingAttrNames.toArray(new String[0]));
            ProductEditDescActivity.this.startActivityForResult(intent, 266);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener introClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(ProductEditDescActivity.this, EditProductIntroActivity.class);
            // The current intro goes to the editor so it opens with the existing content; the
            // edited text returns through onActivityResult under request code 267.
            intent.putExtra("extra_stringDescriptionIntro", intro);
            ProductEditDescActivity.this.startActivityForResult(intent, 267);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private void updateIntroHint(){
        // Three states: empty gives the "not written" hint, text without an "<img src=" tag gives
        // the "not perfect" hint, and text with such a tag shows "already written". submitResult
        // applies the same image-tag test before it accepts the intro.
        if(StringUtils.isEmpty(intro)){
            introText.setHint(R.string.text_not_write);
            introText.setText("");
        }else if(!intro.contains("<img src=")){
            introText.setHint(R.string.text_not_perfect);
            introText.setText("");
        }else{
            // Only this branch sets text, so a hint set by an earlier call stays behind the text
            // but is hidden by it.
            introText.setText(R.string.text_already_write);
        }
    }

    public void setupViews() {
        getNavigationBarHelper().titleText.setText(getString(R.string.text_product_intro));
        getNavigationBarHelper().showLeftButton();

        getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                new MessageDialogBuilder(ProductEditDescActivity.this).setMessage(R.string.text_abandon_data)
                        .setPositiveButton(null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is closed before finishing so it does not stay on screen
                        // over the previous activity.
                        getActivityHelper().hideSoftInput(brandEdit);
                       finish();
                    }
                }).show();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        getNavigationBarHelper().rightImageButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_ok);
        // The OK button goes through the validation listener, not straight to submitResult.
        getNavigationBarHelper().rightButton.setOnClickListener(submitClickListener);

        yieldlyLayout.setOnClickListener(yieldlyClickListener);
        sendAddressLayout.setOnClickListener(sendAddressClickListener);
        addCustomAttrButton.setOnClickListener(customAttrClickListener);
        introLayout.setOnClickListener(introClickListener);

        // The intro label is set from the launch extra before the rest of the form is filled.
        updateIntroHint();

        refreshViews();
    }


    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // brand and pack are read from their edit fields only here, so typed changes reach the
            // fields only when OK is pressed.
            brand = brandEdit.getText().toString().trim();
            pack = packEdit.getText().toString().trim();

            boolean isDynamicAttrsAllFilled = true; // whether every required dynamic attribute has a value
            String attrTitle = "";
            // Rows without an R.id.edit child are skipped. The loop stops at the first required
            // row with a blank value, so attrTitle ends up naming that row. Example: with rows A
            // (optional, blank) and B (required, blank), it breaks at B and the message names B.
            for (int i = 0; i < dynamicAttrContainer.getChildCount(); i++) {
                LinearLayout dynamicLayout = (LinearLayout) dynamicAttrContainer.getChildAt(i);
                EditText editText = (EditText) dynamicLayout.findViewById(R.id.edit);
                TextView textText = (TextView) dynamicLayout.findViewById(R.id.text);
                if (editText != null) {
                    attrTitle = textText.getText().toString().trim();
                    String valueType = (String) editText.getTag(R.id.tag_type);
                    String attrValue = editText.getText().toString().trim();
                    // The car model row's edit field is hidden, but setDynamicAttrValue or the
                    // restore step puts text in it, so a selection counts as filled here.
                    if (valueType.equals("required") && StringUtils.isEmpty(attrValue)) {
                        isDynamicAttrsAllFilled = false;
                        break;
                    }
                }
            }

            String alertMessage = "";
            // Only the first failing check is reported, in this order: brand, yieldly, send
            // address, pack, then dynamic attributes. The brand check applies only while the brand
            // row is visible, so fabric industries skip it.
            if (brandLayout.getVisibility() == View.VISIBLE && StringUtils.isEmpty(brand)) {
                // A visible cover view means the brand is picked from a list, not typed, so the
                // message asks to select rather than write.
                if (brandCoverView.getVisibility() == View.VISIBLE) {
                    alertMessage = getString(R.string.text_please_select_brand);
                } else {
                    alertMessage = getString(R.string.text_please_write_brand);
                }
            } else if (StringUtils.isEmpty(yieldly)) {
                alertMessage = getString(R.string.text_please_write_yieldly);
            } else if (StringUtils.isEmpty(sendAddress)) {
                alertMessage = getString(R.string.text_please_write_send_add);
            } else if (StringUtils.isEmpty(pack)) {
                alertMessage = getString(R.string.text_please_write_pack);
            } else if (!isDynamicAttrsAllFilled) {
                alertMessage = getString(R.string.text_please_write_custom_attr_content, attrTitle);
            }
            if (StringUtils.isNotEmpty(alertMessage)) {
                getActivityHelper().showMessage(alertMessage);
            } else {
                // Custom attribute values and the intro are checked inside submitResult, so
                // passing here does not yet mean the screen will close.
                submitResult();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener yieldlyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getActivityHelper().hideSoftInput(yieldlyText);
            // Open the region picker
            getActivityHelper().showCityPickerDialog(v, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The pickers only change the value when both the province and the city are
                    // non-empty. A city equal to its province is shown once: province "X" with
                    // city "X" gives "X", and province "X" with city "Y" gives "X Y".
                    String stringProvinceName = ((CityPickerDialog) dialog).getProvinceWheel().getSelectedText();
                    String stringCityName = ((CityPickerDialog) dialog).getCityWheel().getSelectedText();
                    if (StringUtils.isNotEmpty(stringProvinceName) && StringUtils.isNotEmpty(stringCityName)) {
                        if (stringCityName.equals(stringProvinceName)) {
                            yieldlyText.setText(stringProvinceName);
                        } else {
                            yieldlyText.setText(stringProvinceName + " " + stringCityName);
                        }

                        // The stored value is read back from the label, so the field and the
                        // displayed text always match.
                        yieldly = yieldlyText.getText().toString().trim();
                    }
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener sendAddressClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getActivityHelper().hideSoftInput(sendAddressText);
            // Open the region picker
            getActivityHelper().showCityPickerDialog(v, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String stringProvinceName = ((CityPickerDialog) dialog).getProvinceWheel().getSelectedText();
                    String stringCityName = ((CityPickerDialog) dialog).getCityWheel().getSelectedText();
                    if (StringUtils.isNotEmpty(stringProvinceName)&&StringUtils.isNotEmpty(stringCityName)) {
                        if (stringCityName.equals(stringProvinceName)) {
                            sendAddressText.setText(stringProvinceName);
                        } else {
                            sendAddressText.setText(stringProvinceName + " " + stringCityName);
                        }
                        // Same rule as the yieldly picker, writing to sendAddress.
                        sendAddress = sendAddressText.getText().toString().trim();
                    }
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    public void addCustomAttr(String attrName, String attrValue) {
        // The name is recorded before the row is built, so the next launch of the custom attribute
        // editor already lists it.
        existingAttrNames.add(attrName);

        // Inflated with a null parent and then added, so each call appends one row after any
        // existing rows.
        final View itemView = getLayoutInflater().inflate(R.layout.item_custom_product_attr, null);
        customAttrContainer.addView(itemView);

        final CustomAttrHolder holder = new CustomAttrHolder();
        ViewUtils.inject(holder, itemView);
        // The holder stored as the row's tag is how submitResult finds the name and value of each
        // custom row.
        itemView.setTag(holder);

        holder.setName(attrName);
        holder.setValue(attrValue);

        holder.setDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                new MessageDialogBuilder(ProductEditDescActivity.this)
                        .setMessage(getString(R.string.text_delete_custom_attr, holder.getName()))
                        .setPositiveButton(null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the name as well lets the same name be added again later. The
                        // name is read from the row's label when the user confirms, so it is the
                        // trimmed text actually shown.
                        customAttrContainer.removeView(itemView);

                        existingAttrNames.remove(holder.getName());
                    }
                }).show();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Updates the displayed value of a dynamic attribute row.
     * @param stringParamValue key of the attribute row
     * @param stringParamName  text shown in the row after selection
     * @param value            unused
     */
    public void setDynamicAttrValue(String stringParamValue,String stringParamName, String value){
        // Rows are matched by the attribute key stored under R.id.tag_text, not by position. Only
        // rows with an edit field are checked.
        for (int i = 0; i < dynamicAttrContainer.getChildCount(); i++) {
            LinearLayout dynamicLayout = (LinearLayout) dynamicAttrContainer.getChildAt(i);
            EditText editText = (EditText) dynamicLayout.findViewById(R.id.edit);
            TextView fabricHint=(TextView) dynamicLayout.findViewById(R.id.tx_hint);
            if (editText != null) {
                String  tag=(String)editText.getTag(R.id.tag_text);
                if(tag.equals(stringParamValue)){
                    // An empty name puts back the placeholder text and hint color, and clears the
                    // edit field's text.
                    if(StringUtils.isEmpty(stringParamName)){
                        // carModelPlaceholder holds the car model row's placeholder, so the reset
                        // is meant for that row.
                        fabricHint.setText(carModelPlaceholder);
                        fabricHint.setTextColor(editText.getHintTextColors());
                        editText.setText("");
                    }else{
                        fabricHint.setText(stringParamName);
                        fabricHint.setTextColor(getResources().getColor(R.color.black));
                        // The hidden edit field gets the same label text so the required-field
                        // check on submit sees a value.
                        editText.setText(stringParamName);
                    }
                }

            }
        }
    }

    /**
     * Shows or hides the brand field depending on the industry.
     */
    public void updateBrandField() {
        // Fabric industries have no brand, so the row is hidden and brand is cleared; refreshViews
        // then shows that empty value.
        if(ProductIndustryConstantNew.isFabricIndustry(industryCode)){
            brandLayout.setVisibility(View.GONE);
            brandCoverView.setVisibility(View.GONE);
            brand = "";
        }else{
            // By default the brand is a typed field with no cover and no arrow. The branch below
            // turns it into a pick-only field.
            brandLayout.setVisibility(View.VISIBLE);
            brandCoverView.setVisibility(View.GONE);
            brandArrow.setVisibility(View.GONE);
            // Auto-parts industries get the pick-only brand field, except codes starting with
            // "1144" or "1145", which keep the typed field.
            if(ProductIndustryConstantNew.isAutoPartsIndustry(industryCode) && !industryCode.startsWith("1144") && !industryCode.startsWith("1145")){
                // The edit field is made unfocusable and the cover view is shown over it, so taps
                // reach the cover's listener instead of the keyboard.
                brandEdit.setFocusable(false);
                brandEdit.setFocusableInTouchMode(false);
                brandCoverView.setVisibility(View.VISIBLE);
                brandEdit.setHint(R.string.text_please_select);
                brandArrow.setVisibility(View.VISIBLE);
                brandCoverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent=new Intent();
                        intent.setClass(getMainActivity(), BrandSearchActivity.class);
                        intent.putExtra("brand",12);
                        intent.putExtra("code_key",industryCode);
                        // Started without a result request; the chosen brand comes back as a
                        // BrandSelectedEvent.
                        startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

        }
    }

    public void refreshViews() {
        // Runs before brand is written into the edit field because the fabric path resets brand to
        // "".
        updateBrandField();

        brandEdit.setText(brand);
        yieldlyText.setText(yieldly);
        sendAddressText.setText(sendAddress);
        packEdit.setText(pack);

        // buildDynamicAttrViews clears its container first, but loadCustomAttrs only appends rows.
        buildDynamicAttrViews();
        loadCustomAttrs();
    }

    public void loadCustomAttrs(){
        if (StringUtils.isNotEmpty(customAttrsJson)) {
            try {
                // customAttrsJson is expected to be an array of objects with attrTitle and
                // attrValue. For example, [{"attrTitle":"Color","attrValue":"Red"}] produces one
                // row, Color / Red. Missing keys give "".
                JSONArray itemsArray = NBSJSONArrayInstrumentation.init(customAttrsJson);
                if (itemsArray != null) {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject itemObject = itemsArray.getJSONObject(i);

                        String attrName = JSONUtils.getString(itemObject, "attrTitle", "").trim();
                        String attrNValue = JSONUtils.getString(itemObject, "attrValue", "").trim();
                        // addCustomAttr adds the same name again, which does not change the set.
                        existingAttrNames.add(attrName);
                        addCustomAttr(attrName, attrNValue);
                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged. Rows added before the failing item stay on screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the attribute rows defined for the current industry.
     */
    public void buildDynamicAttrViews(){
        // The definitions are looked up from the industry code each time this runs, and fabricCode
        // keeps the result for submitResult.
        fabricCode = ProductFabricAndAutoPartsConstant.getFabricAndAutoPartsCode(industryCode);
        if(fabricCode != null){
            // The container is cleared only when definitions exist; otherwise any existing rows
            // are left in place.
            dynamicAttrContainer.removeAllViews();
            for (int i = 0; i < fabricCode.fabricAutoparts.size(); i++) {
                FabricAndAutoPartsCode.FabricAndAutoParts fabricAutoparts = fabricCode.fabricAutoparts.get(i);
                // These five keys are left out here, and submitResult skips the same five.
                if (!fabricAutoparts.paramValue.equals("productName")&&!fabricAutoparts.paramValue.equals("productUnit")&&!fabricAutoparts.paramValue.equals("productPrice") &&!fabricAutoparts.paramValue.equals("productStore")&&!fabricAutoparts.paramValue.equals("brandCode")) {
                    LinearLayout dynamicLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_attribute, null);
                    TextView fabricName = (TextView) dynamicLayout.findViewById(R.id.text);
                    EditText fabricDetail = (EditText) dynamicLayout.findViewById(R.id.edit);
                    TextView fabricHint=(TextView) dynamicLayout.findViewById(R.id.tx_hint);
                    ImageView fabricDetailArraw=(ImageView) dynamicLayout.findViewById(R.id.arraw);
                    TextView fabricUnit=(TextView) dynamicLayout.findViewById(R.id.text_frbric_width_unit);
                    fabricDetail.setEnabled(true);
                    // Each dynamic attribute name is reserved so a custom attribute cannot be
                    // added under it.
                    existingAttrNames.add(fabricAutoparts.paramName.trim());
                    fabricName.setText(fabricAutoparts.paramName.trim());
                    // Two tags connect the row to the other methods: tag_text holds the JSON key,
                    // used by setDynamicAttrValue and submitResult, and tag_type holds the value
                    // type, which submit checks against "required".
                    fabricDetail.setTag(R.id.tag_text,fabricAutoparts.paramValue.trim());
                    fabricDetail.setTag(R.id.tag_type,fabricAutoparts.valueType.trim());
                    fabricDetail.setHint(fabricAutoparts.placeHolder.trim());
                    fabricDetail.clearFocus();
                    fabricHint.setText(fabricAutoparts.placeHolder.trim());
                    // Prefill reads dynamicAttrsJson as an object keyed by paramValue and parses
                    // it again for each row. A missing key leaves the field empty.
                    if (StringUtils.isNotEmpty(dynamicAttrsJson)) {
                        JSONObject jsonObject = JSONUtils.newJSONObject(dynamicAttrsJson);
                        String value = JSONUtils.getString(jsonObject, fabricAutoparts.paramValue, "");
                        fabricDetail.setText(value);
                    }
                    if(fabricAutoparts.paramValue.equals("fabricWidth")){
                        fabricUnit.setVisibility(View.VISIBLE);
                        // Width takes decimal numbers of at most 11 characters and shows a unit
                        // label next to the field.
                        fabricDetail.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        fabricDetail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    }else if (fabricAutoparts.paramValue.equals("carModelCode") && ProductIndustryConstantNew.isAutoPartsIndustry(industryCode)) {
                        // In auto-parts industries, the car model row is shown as a tappable label
                        // with an arrow. The edit field is hidden but keeps its text.
                        carModelPlaceholder = fabricAutoparts.placeHolder.trim();
                        fabricDetail.setInputType(InputType.TYPE_CLASS_NUMBER);
                        fabricDetail.setVisibility(View.GONE);
                        fabricHint.setVisibility(View.VISIBLE);
                        fabricDetailArraw.setVisibility(View.VISIBLE);
                        // Car model selection
                        fabricHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                Intent intent=new Intent();
                                intent.setClass(getMainActivity(), AddCarForShopActivity.class);
                                // Pass the current selection
                                intent.putExtra("car_data",carModels);
                                startActivity(intent);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });

                        // Restore previously selected car models
                        if(StringUtils.isNotEmpty(dynamicAttrsJson)) {
                            JSONObject jsonObject = JSONUtils.newJSONObject(dynamicAttrsJson);
                            // The stored car model value is a JSON array string of codes, the
                            // format submitResult writes. For example, "[\"a\",\"b\"]" gives two
                            // entries, each built by CarModelParser. If parsing fails, the list
                            // stays empty.
                            carModels.clear();
                            JSONArray jsonArray = new JSONArray();
                            String value = JSONUtils.getString(jsonObject, fabricAutoparts.paramValue, "");
                            if(StringUtils.isNotEmpty(value)) {
                                try {
                                    jsonArray = NBSJSONArrayInstrumentation.init(value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String carModelCode = jsonArray.optString(j);
                                carModels.add(CarModelParser.parse(carModelCode));
                            }

                            if(!carModels.isEmpty()) {
                                // A non-empty selection is shown with a fixed label in black
                                // instead of the placeholder, matching what the
                                // CarModelsSelectedEvent handler sets.
                                fabricHint.setText("\u5df2\u9009\u62e9");
                                fabricHint.setTextColor(getResources().getColor(R.color.black));
                            }
                        }


                    }
                    dynamicAttrContainer.addView(dynamicLayout);
                }
            }
        }
    }

    /**
     * Collects all entered values and returns them to the caller.
     */
    public void submitResult(){
        // Each dynamic row becomes one key/value pair, using its tag_text key and trimmed text.
        JSONObject jsonObject = new JSONObject();
        if(fabricCode!=null) {
            for (int i = 0; i < dynamicAttrContainer.getChildCount(); i++) {
                LinearLayout fabricLayout = (LinearLayout) dynamicAttrContainer.getChildAt(i);
                EditText fabricDetail = (EditText) fabricLayout.findViewById(R.id.edit);
                if (fabricDetail != null) {
                    String key = (String) fabricDetail.getTag(R.id.tag_text);
                    String value = fabricDetail.getText().toString().trim();
                    if (!key.equals("productName")&&!key.equals("productUnit")&&!key.equals("productPrice") &&!key.equals("productStore")&&!key.equals("brandCode")) {
                        // Car models are submitted as an array of codes
                        if(key.equals("carModelCode")){
                            JSONArray car=new JSONArray();
                            for (CarModelsBean carModel:carModels) {
                                car.put(carModel.code);
                            }
                            value=!(car instanceof JSONArray)?car.toString():NBSJSONArrayInstrumentation.toString((JSONArray) car);
                        }
                        try {
                            jsonObject.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        // dynamicAttrsJson is updated here even if a later check below returns without closing the
        // screen.
        dynamicAttrsJson=!(jsonObject instanceof JSONObject)?jsonObject.toString():NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject)    ;

        JSONArray jsonArray = new JSONArray();
        // Custom rows are found through the holder stored as each row's tag, and are written in
        // screen order as attrTitle/attrValue objects.
        for (int i = 0; i < customAttrContainer.getChildCount(); i++) {
            Object tag = customAttrContainer.getChildAt(i).getTag();
            if (tag != null && tag instanceof CustomAttrHolder) {
                CustomAttrHolder holder = (CustomAttrHolder) tag;
                String attrName = holder.getName();
                String attrValue = holder.getValue();
                // The first custom row with a blank value stops submission with a message naming
                // that row; no result is set.
                if(!StringUtils.isNotEmpty(attrValue)) {
                    getActivityHelper().showMessage(getString(R.string.text_please_write_custom_attr_content,attrName));
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("attrTitle",attrName);
                    object.put("attrValue",attrValue);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        customAttrsJson=!(jsonArray instanceof JSONArray)?jsonArray.toString():NBSJSONArrayInstrumentation.toString((JSONArray) jsonArray);


        // The intro must be non-empty and contain an "<img src=" tag, the same rule
        // updateIntroHint displays. Otherwise a toast is shown and the screen stays open.
        if (StringUtils.isEmpty(intro)){
            getActivityHelper().showToast(R.string.text_please_write_intro);
        }else if(StringUtils.isNotEmpty(intro) && !intro.contains("<img src=")){
            getActivityHelper().showToast(R.string.text_please_perfect_intro);
        }else{
            Intent intent = new Intent();
            // The result extras use the same names as the launch extras read in onCreate, except
            // the industry code, which is not returned.
            intent.putExtra("extra_product_brand", brand);
            intent.putExtra("extra_product_yieldly", yieldly);
            intent.putExtra("extra_product_send_add", sendAddress);
            intent.putExtra("extra_product_pack", pack);
            intent.putExtra("extra_product_dynamic_attr", dynamicAttrsJson);
            intent.putExtra("extra_product_custom_attr", customAttrsJson);
            intent.putExtra("extra_product_intro", intro);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 267 is the intro editor and 266 is the custom attribute editor; a result other
        // than RESULT_OK leaves the state unchanged.
        if (requestCode == 267){
            if (resultCode == RESULT_OK){
                intro = data.getStringExtra("result_stringDescriptionIntro");
                updateIntroHint();
            }
        }else if (requestCode == 266) {
            if (resultCode == RESULT_OK) {
                String attrName = data.getStringExtra("request_add_product_custom_attr_name");
                // A newly named custom attribute starts with a blank value, which submitResult
                // will reject until it is filled.
                addCustomAttr(attrName, "");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so it is already in place while the base
        // class's onCreate executes.
        setContentView(R.layout.activity_product_edit_desc);

        super.onCreate(savedInstanceState);

        industryCode=getIntent().getStringExtra("extra_product_industry");
        brand = getIntent().getStringExtra("extra_product_brand");
        yieldly = getIntent().getStringExtra("extra_product_yieldly");
        sendAddress = getIntent().getStringExtra("extra_product_send_add");
        pack = getIntent().getStringExtra("extra_product_pack");
        dynamicAttrsJson = getIntent().getStringExtra("extra_product_dynamic_attr");
        customAttrsJson = getIntent().getStringExtra("extra_product_custom_attr");
        intro = getIntent().getStringExtra("extra_product_intro");

        // Every absent extra becomes "", so later calls such as industryCode.startsWith and
        // intro.contains do not run on null.
        industryCode = industryCode == null ? "" : industryCode;
        brand = brand == null ? "" : brand;
        yieldly = yieldly == null ? "" : yieldly;
        sendAddress = sendAddress == null ? "" : sendAddress;
        pack = pack == null ? "" : pack;
        dynamicAttrsJson = dynamicAttrsJson == null ? "" : dynamicAttrsJson;
        customAttrsJson = customAttrsJson == null ? "" : customAttrsJson;
        intro = intro == null ? "" : intro;

        // Names of the fixed fields, so custom attributes cannot reuse them
        existingAttrNames.add(getString(R.string.text_product_brand_name_to_1));
        existingAttrNames.add(getString(R.string.text_product_yieldly));
        existingAttrNames.add(getString(R.string.text_product_send_address));
        existingAttrNames.add(getString(R.string.text_product_pack));

        // setupViews runs only after all fields and reserved names are set, because refreshViews
        // reads them while building the rows.
        setupViews();
    }

    /**
     * Fills in the brand chosen on the brand search screen.
     */
    public void onEventMainThread(BrandSelectedEvent event) {
        if(event != null){
            // Only the edit field is updated; the brand field picks up the value when OK is
            // pressed.
            brandEdit.setText(event.brandName);
        }
    }

    /**
     * Updates the selected car models.
     */
    public void onEventMainThread(CarModelsSelectedEvent event) {
        // Only events with type 1 are handled. The list is replaced, not merged, and an empty
        // selection puts back the placeholder through setDynamicAttrValue.
        if(event != null && event.type == 1){
            carModels.clear();
            carModels.addAll(event.carModels);
            setDynamicAttrValue("carModelCode",(carModels.isEmpty()? "" : "\u5df2\u9009\u62e9"),"");
        }
    }

    /**
     * Holds one custom attribute row's views, injected by ViewUtils in addCustomAttr. Every
     * accessor checks for a missing view, so the getters return "" when a view is absent.
     */
    class CustomAttrHolder {

        @ViewInject(R.id.text_product_custom_attr_name)
        private TextView nameView;
        @ViewInject(R.id.text_product_custom_attr_value)
        private EditText valueEdit;
        @ViewInject(R.id.img_delete)
        private View deleteButton;

        public String getName() {
            return nameView != null ? nameView.getText().toString().trim() : "";
        }

        public void setName(String attrName) {
            if (nameView != null) {
                nameView.setText(attrName);
            }
        }

        public String getValue() {
            return valueEdit != null ? valueEdit.getText().toString().trim() : "";
        }

        public void setValue(String attrValue) {
            if (valueEdit != null) {
                valueEdit.setText(attrValue.trim());
            }
        }

        public void setDeleteListener(View.OnClickListener l) {
            if (deleteButton != null) {
                deleteButton.setOnClickListener(l);
            }
        }
    }

}
