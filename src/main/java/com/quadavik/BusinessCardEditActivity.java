/*
 * Collects the fields for a new business card and hands them to BusinessCardImageActivity.
 * onCreate sets up the navigation bar, whose right button reaches submitCard through onClick, and
 * initViews binds the views and prefills them from the current user's profile. submitCard copies
 * the edit texts into the String fields, runs validateInput and, if validation passes, launches
 * the next screen with request code 233; an OK result from that screen finishes this one too. The
 * industry codes are never typed: they come from the profile or arrive through onActivityResult
 * with request code 212. The express toggle decides whether a mailing address is collected and
 * sent.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 创建名片
 */
@NBSInstrumented
public class BusinessCardEditActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Edit texts whose trimmed contents submitCard copies into the matching String fields before
     * validation.
     */
    private EditText chineseNameEdit, englishNameEdit, companyNameEdit, jobEdit, phoneEdit, companyAddressEdit,
            emailEdit, addressEdit;
    private ImageView expressImage, arrowImage;
    private ViewGroup addressLayout;
    /**
     * These form values mirror the edit texts after submitCard. industryParentCode and
     * industryCode are the exception: they come from the profile or the industry picker and are
     * never read from a view.
     */
    private String chineseName, englishName, companyName, companyAddress, industryParentCode, industryCode, job,
            phone, email, address;
    /**
     * Starts true, with the address section hidden. Mailing is requested, and an address required,
     * only while this is false.
     */
    private boolean expressChecked = true;

    /** 行业按钮 **/
    private Button industryButton;

    /**
     * Must run after the content view is set, because every lookup reads the business_card_edit
     * layout.
     */
    public void initViews() {
        chineseNameEdit = (EditText) findViewById(R.id.business_card_chinese_name);
        englishNameEdit = (EditText) findViewById(R.id.business_card_english_name);
        companyNameEdit = (EditText) findViewById(R.id.business_card_company_name);
        industryButton = (Button) findViewById(R.id.business_card_industry);
        jobEdit = (EditText) findViewById(R.id.business_card_job);
        phoneEdit = (EditText) findViewById(R.id.business_card_phone);
        companyAddressEdit = (EditText) findViewById(R.id.business_card_company_address);
        emailEdit = (EditText) findViewById(R.id.business_card_emaill);
        addressEdit = (EditText) findViewById(R.id.business_card_address);

        // 快递按钮
        expressImage = (ImageView) findViewById(R.id.business_card_express);
        addressLayout = (ViewGroup) findViewById(R.id.business_card_address_layout);
        arrowImage = (ImageView) findViewById(R.id.business_card_arrow);
        // The arrow uses a shared click listener from the activity helper rather than this
        // activity's onClick.
        arrowImage.setOnClickListener(getActivityHelper().onClickListener);
        // The Chinese-name field always gets this listener, but onClick shows its toast only after
        // fillFromUser has made the field non-focusable.
        chineseNameEdit.setOnClickListener(this);
        expressImage.setOnClickListener(this);
        // 默认隐藏邮寄地址
        addressLayout.setVisibility(View.GONE);
        // This initial state matches expressChecked being true: the address is hidden and
        // icon_open is shown.
        expressImage.setBackgroundResource(R.drawable.icon_open);

        // 绑定监听事件
        industryButton.setOnClickListener(getActivityHelper().industryClickListener);

        // 从用户信息读取默认值
        fillFromUser();
    }

    /**
     * Copies each non-empty profile value into both its String field and its view and leaves the
     * other fields untouched. A Chinese name taken from the profile is locked against editing.
     */
    public void fillFromUser() {
        if (StringUtils.isNotEmpty(getCurrentUser().chineseName)) {
            chineseName = getCurrentUser().chineseName;
            chineseNameEdit.setText(getCurrentUser().chineseName);
            chineseNameEdit.setFocusable(false);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().englishName)) {
            englishName = getCurrentUser().englishName;
            englishNameEdit.setText(getCurrentUser().englishName);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            companyName = getCurrentUser().company;
            companyNameEdit.setText(getCurrentUser().company);
        }
        // Only the code is prefilled here. industryParentCode stays null until an industry is
        // picked, and the button keeps its default text when the code is not found.
        if (StringUtils.isNotEmpty(getCurrentUser().personIUCode)) {
            industryCode = getCurrentUser().personIUCode;
            // 获取行业联合码显示
            final IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryCode);
            if (industryUniteCode != null) {
                industryButton.setText(industryUniteCode.name);
            }
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            job = getCurrentUser().job;
            jobEdit.setText(getCurrentUser().job);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().companyAddress)) {
            companyAddress = getCurrentUser().companyAddress;
            companyAddressEdit.setText(getCurrentUser().companyAddress);
        }
        // Takes the first non-empty number in this order: mobile, home, office, fax, then the
        // three other slots. For a profile with an empty mobile and a home number, the home number
        // is shown and the rest are ignored.
        if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone)) {
            phone = getCurrentUser().mobilePhone;
            phoneEdit.setText(getCurrentUser().mobilePhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().homePhone)) {
            phone = getCurrentUser().homePhone;
            phoneEdit.setText(getCurrentUser().homePhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().officePhone)) {
            phone = getCurrentUser().officePhone;
            phoneEdit.setText(getCurrentUser().officePhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().faxPhone)) {
            phone = getCurrentUser().faxPhone;
            phoneEdit.setText(getCurrentUser().faxPhone);
        } else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st)) {
            phone = getCurrentUser().otherPhone1st;
            phoneEdit.setText(getCurrentUser().otherPhone1st);
        } else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd)) {
            phone = getCurrentUser().otherPhone2nd;
            phoneEdit.setText(getCurrentUser().otherPhone2nd);
        } else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd)) {
            phone = getCurrentUser().otherPhone3rd;
            phoneEdit.setText(getCurrentUser().otherPhone3rd);
        }
        // The same first-non-empty rule applies across the three email slots.
        if (StringUtils.isNotEmpty(getCurrentUser().emailAddress)) {
            email = getCurrentUser().emailAddress;
            emailEdit.setText(getCurrentUser().emailAddress);
        } else if (StringUtils.isNotEmpty(getCurrentUser().email2nd)) {
            email = getCurrentUser().email2nd;
            emailEdit.setText(getCurrentUser().email2nd);
        } else if (StringUtils.isNotEmpty(getCurrentUser().email3rd)) {
            email = getCurrentUser().email3rd;
            emailEdit.setText(getCurrentUser().email3rd);
        }
        // A phone or email equal to the account is made non-focusable and given a click listener,
        // so tapping it shows a cannot-change toast instead of editing. submitCard also leaves
        // such values out of the intent.
        if (StringUtils.isNotEmpty(phone) && phone.equals(getCurrentUser().account)) {
            phoneEdit.setFocusable(false);
            phoneEdit.setOnClickListener(this);
        }

        if (StringUtils.isNotEmpty(email) && email.equals(getCurrentUser().account)) {
            emailEdit.setFocusable(false);
            emailEdit.setOnClickListener(this);
        }
    }

    /**
     * Re-reads every text field from its view, trimmed, so edits made after the prefill take
     * effect. The industry codes are not re-read.
     */
    public void submitCard() {
        chineseName = chineseNameEdit.getText().toString().trim();
        englishName = englishNameEdit.getText().toString().trim();
        companyName = companyNameEdit.getText().toString().trim();
        job = jobEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        companyAddress = companyAddressEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        address = addressEdit.getText().toString().trim();
        // validateInput returns true when something is missing or invalid, so false means the form
        // may be submitted.
        if (validateInput() == false) {
            Intent intent = new Intent(this, BusinessCardImageActivity.class);
            intent.putExtra("mChineseName", chineseName);
            intent.putExtra("mEnglishName", englishName);
            intent.putExtra("mCompanyName", companyName);
            intent.putExtra("mCompanyAddress", companyAddress);
            intent.putExtra("mIndustry", industryParentCode);
            intent.putExtra("mIndustryUnionCode", industryCode);
            intent.putExtra("mJob", this.job);
            // Values equal to the account are left out. phone and email cannot be null here
            // because they were just set from toString().
            if (!phone.equals(getCurrentUser().account)) {
                intent.putExtra("mPhone", phone);
            }
            if (!email.equals(getCurrentUser().account)) {
                intent.putExtra("mEmaill", email);
            }
            // The flag works inversely to its name: mIsExpress 1 and the address are added only
            // when expressChecked is false.
            if (!expressChecked) {
                intent.putExtra("mIsExpress", 1); // 1是邮寄
                intent.putExtra("mAddress", address);
            }
            // onActivityResult matches 233, and a RESULT_OK there closes this screen as well.
            this.startActivityForResult(intent, 233);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }

    }

    /**
     * Returns true on any problem. Company name, industry, phone and company address are required;
     * English name and email are optional but must pass format checks; the mailing address is
     * required only when expressChecked is false.
     */
    public boolean validateInput() {
        boolean isNotInput = false;
        if (StringUtils.isEmpty(companyName)) {
            // Clearing the text, which may still hold whitespace, lets the red hint show, because
            // a hint is only drawn on an empty field.
            companyNameEdit.setText("");
            companyNameEdit.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
            isNotInput = true;
        }

        // Format failures return at once with a toast, so required fields checked further down are
        // not highlighted in that pass.
        if (StringUtils.isNotEmpty(englishName) && !TextValidator.isEnglishName(englishName)) {
            Toast.makeText(this, R.string.text_business_card_info23, Toast.LENGTH_SHORT).show();
            return true;
        }

        // The industry is required but only settable through the picker or the profile, so the
        // button itself is cleared to show the red hint.
        if (StringUtils.isEmpty(industryCode)) {
            industryButton.setText("");
            industryButton.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
            isNotInput = true;

        }
        // An empty phone is highlighted and checking continues. A non-empty but malformed phone
        // stops validation with a toast.
        if (StringUtils.isEmpty(phone)) {
            phoneEdit.setText("");
            phoneEdit.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
            isNotInput = true;
        } else {
            if (!TextValidator.isPhoneNumber(phone)) {
                Toast.makeText(getApplicationContext(), R.string.text_business_card_info22, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // 校验邮箱
        if (StringUtils.isNotEmpty(email) && !TextValidator.isEmail(email)) {
            // The email, company address and mailing address checks form one else-if chain, so at
            // most one of them reports per pass. With an invalid email and an empty company
            // address, only the email toast appears.
            Toast.makeText(getApplicationContext(), R.string.text_business_card_info8, Toast.LENGTH_SHORT).show();
            return true;

        } else if (StringUtils.isEmpty(companyAddress)) {
            companyAddressEdit.setText("");
            companyAddressEdit.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
            isNotInput = true;
            // Unlike the format checks, this highlights the field, shows a toast and still falls
            // through to the final return.
            Toast.makeText(this, R.string.text_business_card_info7, Toast.LENGTH_SHORT).show();

        } else if (!expressChecked && StringUtils.isEmpty(address)) {
            addressEdit.setText("");
            addressEdit.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
            isNotInput = true;
            Toast.makeText(this, R.string.text_business_card_info11, Toast.LENGTH_SHORT).show();
        }

        // Reached with true when only required fields were empty, each of them highlighted.
        return isNotInput;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 212 carries the picked industry. An unknown code leaves the previous selection
        // unchanged.
        if (requestCode == 212) {
            if (resultCode == Activity.RESULT_OK) {
                // 获取行业联合码显示
                final IndustryUniteCode industryUniteCode = UserIndustryConstant
                        .getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
                if (industryUniteCode != null) {
                    industryParentCode = industryUniteCode.parentIUCode;
                    industryCode = industryUniteCode.iuCode;
                    industryButton.setText(industryUniteCode.name);
                }
            }
        } else if (requestCode == 233) {
            // An OK result from the screen launched with 233 finishes this one too.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The trace enter and exit calls bracket the whole switch. Every case ends in break, so
        // the exit call is reached on each click.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Both right-side navigation ids submit the card.
            case R.id.nav_right:
            case R.id.nav_right_text:
                submitCard();
                break;
            case R.id.business_card_express: {
                // Flipping the flag shows or hides the address section and swaps the icon, keeping
                // them consistent with what submitCard sends.
                expressChecked = !expressChecked;
                if (expressChecked) {
                    addressLayout.setVisibility(View.GONE);
                    expressImage.setBackgroundResource(R.drawable.icon_open);
                } else {
                    addressLayout.setVisibility(View.VISIBLE);
                    expressImage.setBackgroundResource(R.drawable.icon_close);
                }
                break;
            }
            case R.id.business_card_chinese_name:
                // 新建名片时候中文名不可修改
                if (!chineseNameEdit.isFocusable()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_business_card_info12),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // This listener is attached only when the phone equals the account, so the toast
            // refers to a locked field.
            case R.id.business_card_phone:
                // 新建名片时手机号码不可修改
                Toast.makeText(getApplicationContext(), getString(R.string.text_business_card_info13),
                        Toast.LENGTH_SHORT).show();
                break;
            // The email case reuses info13, the same message as the phone case.
            case R.id.business_card_emaill:
                // 新建名片时邮箱号码不可修改
                Toast.makeText(getApplicationContext(), getString(R.string.text_business_card_info13),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView precedes super.onCreate, and initViews runs last so the layout exists for
        // its findViewById calls.
        super.setContentView(R.layout.business_card_edit);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleView.setText(R.string.text_business_card_info0);
        getNavigationBarHelper().resetNavigation();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().middleButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_ok);
        getNavigationBarHelper().cancelButton.setText(R.string.text_close);
        // Routes the right button to onClick, where its id leads to submitCard.
        getNavigationBarHelper().rightButton.setOnClickListener(this);
        initViews();
    }
}
