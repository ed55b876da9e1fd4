/*
 * Lets the user add or edit a postal address made of a country, a city and a street address, shown
 * above a name-card image. Starting values come from intent extras. The Save button returns all
 * three fields in the result intent and finishes the screen. The back button leaves without
 * setting a result.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.FileNameHasher;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 编辑地址
 */
public class ProfileAddOrEditAddressActivity extends AbstractBaseActivity {

    private EditText countryInput;

    private EditText cityInput;

    private EditText addressInput;

    private ImageButton countryClearButton;

    private ImageButton cityClearButton;

    private ImageButton addressClearButton;

    private ImageView cardImage;

    /**
     * The name card whose image is shown; it is -1 when the caller passes no extra_editNameCardId.
     */
    private int cardId;

    private boolean hasExistingAddress;

    private String cardPicUrl;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.profile_add_or_edit_address);

        super.onCreate(savedInstanceState);

        countryInput = (EditText) findViewById(R.id.input_country);
        cityInput = (EditText) findViewById(R.id.input_city);
        addressInput = (EditText) findViewById(R.id.input_address);
        countryClearButton = (ImageButton)findViewById(R.id.country_clear);
        cityClearButton = (ImageButton)findViewById(R.id.city_clear);
        addressClearButton = (ImageButton)findViewById(R.id.address_clear);
        cardImage = (ImageView) findViewById(R.id.card_image);

        // The card id and picture URL are used only to load the card image at the end of onCreate.
        cardId = getIntent().getIntExtra("extra_editNameCardId", -1);
        cardPicUrl = getIntent().getStringExtra("extra_editNameCardPic");

        String country = getIntent().getStringExtra("extra_country");
        String city = getIntent().getStringExtra("extra_city");
        String address = getIntent().getStringExtra("extra_address");
        // Edit mode depends only on whether a country extra was sent at all. An empty country
        // string still selects the edit title, although the empty field is left blank below.
        hasExistingAddress = country != null;

        if(StringUtils.isNotEmpty(country)) {
            countryInput.setText(country);
        }
        if(StringUtils.isNotEmpty(city)) {
            cityInput.setText(city);
        }
        if(StringUtils.isNotEmpty(address)) {
            addressInput.setText(address);
        }

        // Each clear button is tied to its own field, and no extra text watchers are passed.
        DialogClickListeners.bindClearButton(countryInput, countryClearButton, new TextWatcher[0]);
        DialogClickListeners.bindClearButton(cityInput, cityClearButton, new TextWatcher[0]);
        DialogClickListeners.bindClearButton(addressInput, addressClearButton, new TextWatcher[0]);

        if(hasExistingAddress) {
            getNavigationBarHelper().titleText.setText(R.string.text_profile_edit_address);
        } else {
            getNavigationBarHelper().titleText.setText(R.string.text_add_new_address);
        }

        getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftButton.setImageResource(R.drawable.nav_control_back);
        getNavigationBarHelper().leftButton.setOnClickListener(getActivityHelper().backClickListener);

        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
        getNavigationBarHelper().rightTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // Values are returned exactly as typed, without trimming or empty checks. An empty
                // field is sent back as an empty string.
                String country = countryInput.getText().toString();
                String city = cityInput.getText().toString();
                String address = addressInput.getText().toString();


                Intent data = new Intent();
                data.putExtra("result_country", country);
                data.putExtra("result_city", city);
                data.putExtra("result_address", address);

                setResult(RESULT_OK, data);

                // This uses plain finish(), whereas the email and home-page screens finish with
                // the slide transition.
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Loads the card image into cardImage, with R.drawable.namecard as the fallback drawable.
        // The file key is a hash of the picture URL from the intent.
        mNameCardImageLoader.loadNameCard(cardImage, R.drawable.namecard, cardId, FileNameHasher.hash(cardPicUrl), -1, -1);
    }
}
