/*
 * Lets the user add or edit one email address, shown above a name-card image. The email type sent
 * by the caller is copied into a result intent at creation and returned unchanged next to the
 * trimmed address. Save rejects an empty address with a toast and keeps the screen open. A valid
 * save sets RESULT_OK and slides the screen out.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.cache.FileNameHasher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 编辑邮箱
 */
public class ProfileAddOrEditEmailActivity extends AbstractBaseActivity {

    private EditText emailInput;

    private ImageView cardImage;

    private int cardId;

    private boolean hasEmail;

    private String cardPicUrl;

    /**
     * Built up across two steps: onCreate stores the email type, and the Save handler later adds
     * the address.
     */
    private Intent resultIntent = new Intent();

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.profile_add_or_edit_email);
        super.onCreate(savedInstanceState);

        emailInput = (EditText) findViewById(R.id.input_email);
        cardImage = (ImageView) findViewById(R.id.card_image);

        cardId = getIntent().getIntExtra("extra_editNameCardId", -1);
        cardPicUrl = getIntent().getStringExtra("extra_editNameCardPic");
        String emailText = getIntent().getStringExtra("extra_email");
        resultIntent.putExtra("result_emailType", getIntent().getStringExtra("extra_emailType"));
        // Only a non-empty email counts as existing. Null and "" both select the add title and
        // leave the field blank.
        hasEmail = StringUtils.isNotEmpty(emailText);

        if(hasEmail) {
            emailInput.setText(emailText);
        }

        if(hasEmail) {
            getNavigationBarHelper().titleText.setText(R.string.text_profile_text_edit_email);
        } else {
            getNavigationBarHelper().titleText.setText(R.string.text_add_new_email);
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

                // The input is trimmed before the check, so an input of only spaces is rejected
                // like an empty one.
                String email = emailInput.getText().toString().trim();

                if(StringUtils.isEmpty(email)) {
                    Toast.makeText(ProfileAddOrEditEmailActivity.this, getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
                } else {

                    resultIntent.putExtra("result_email", email);

                    setResult(RESULT_OK, resultIntent);

                    finishWithSlide();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The cast needs R.id.input_email to be an AutoCompleteTextView in the layout; otherwise
        // it throws ClassCastException.
        getActivityHelper().setupEmailAutoComplete((AutoCompleteTextView)emailInput);

        mNameCardImageLoader.loadNameCard(cardImage, R.drawable.namecard, cardId, FileNameHasher.hash(cardPicUrl), -1, -1);
    }
}
