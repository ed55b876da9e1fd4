/*
 * Lets the user add or edit a home-page address, shown above a name-card image. The page starts
 * from the extra_homePage value when that value is non-empty. Save trims the input, rejects an
 * empty result with a toast and otherwise returns it as result_homePage before sliding out. The
 * back button returns no result.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.FileNameHasher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 编辑主页
 */
public class ProfileAddOrEditHomePageActivity extends AbstractBaseActivity {

    private EditText homePageInput;

    private ImageView cardImage;

    private int cardId;

    private boolean hasHomePage;

    private String cardPicUrl;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.profile_add_or_edit_home_page);

        super.onCreate(savedInstanceState);

        homePageInput = (EditText) findViewById(R.id.input_homepage);
        cardImage = (ImageView) findViewById(R.id.card_image);

        // The card id defaults to -1 when it is missing. Like the picture URL, it is used only to
        // load the card image.
        cardId = getIntent().getIntExtra("extra_editNameCardId", -1);
        cardPicUrl = getIntent().getStringExtra("extra_editNameCardPic");
        String homePageText = getIntent().getStringExtra("extra_homePage");

        if(StringUtils.isNotEmpty(homePageText)) {
            // hasHomePage stays false unless the extra is non-empty, and that choice picks between
            // the edit and add titles.
            hasHomePage = true;
            homePageInput.setText(homePageText);
        }

        if(hasHomePage) {
            getNavigationBarHelper().titleText.setText(R.string.text_profile_edit_home_page);
        } else {
            getNavigationBarHelper().titleText.setText(R.string.text_profile_add_new_home_page);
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

                // Trimming means that an input such as "   " becomes empty and is refused. A value
                // like " example.com " is returned as "example.com".
                String homepage = homePageInput.getText().toString().trim();

                if(StringUtils.isEmpty(homepage)) {
                    Toast.makeText(ProfileAddOrEditHomePageActivity.this, R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
                } else {

                    setResult(RESULT_OK, new Intent().putExtra("result_homePage", homepage));

                    finishWithSlide();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mNameCardImageLoader.loadNameCard(cardImage, R.drawable.namecard, cardId, FileNameHasher.hash(cardPicUrl), -1, -1);
    }
}
