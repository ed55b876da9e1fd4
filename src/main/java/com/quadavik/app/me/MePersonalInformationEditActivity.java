/*
 * Shows the current user's profile as a list of rows and lets each row be edited. Sex, birthday,
 * location and identity are chosen in dialogs opened in place; the other rows open child
 * activities, whose results come back through onActivityResult or EventBus events. Edits live in
 * the activity's fields and row TextViews until the save button runs saveClickListener. That
 * listener reads the text rows back into fields, may first ask before dropping v authentication,
 * and calls saveProfile, which copies the edits into the shared user object and sends it with
 * updateProfile. saveCallback then reports the result, refreshes the current user, posts industry
 * events and finishes, sometimes after offering to share the profile.
 */
package com.quadavik.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.MainActivity;
import com.quadavik.MySupplyDemandActivity;
import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.IndustryChangedEvent;
import com.quadavik.event.PersonIndustryEvent;
import com.quadavik.event.ShareEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.util.ImageLoadUtils;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.dialog.ConfirmDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.widget.ScrollerNumberPicker;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 编辑个人信息-- 主页面
 */
public class MePersonalInformationEditActivity extends AbstractBaseActivity {



    //==========================================================================
    // Views
    //==========================================================================

    /** 头像 */
    @ViewInject(R.id.img_me_avatar)
    private SimpleDraweeView avatarView;

    /** 真实姓名 */
    @ViewInject(R.id.text_me_chinese_name)
    private TextView chineseNameView;

    /** 英文姓名 */
    @ViewInject(R.id.text_me_english_name)
    private TextView englishNameView;

    /** 性别 */
    @ViewInject(R.id.text_me_sex)
    private TextView sexView;

    /** 出生日期 */
    @ViewInject(R.id.text_me_birthday)
    private TextView birthdayView;

    /** 所在地 */
    @ViewInject(R.id.text_me_location)
    private TextView locationView;

    /** 所在公司 */
    @ViewInject(R.id.text_me_company)
    private TextView companyView;


    /** 职位 */
    @ViewInject(R.id.text_me_job)
    private TextView jobView;

    /** 所属行业 */
    @ViewInject(R.id.text_me_industry)
    private TextView industryView;

    /** 身份 */
    @ViewInject(R.id.text_me_identity)
    private TextView identityView;

    /** 公司或工作室地址 */
    @ViewInject(R.id.text_me_company_address)
    private TextView companyAddressView;

    /** 个人网址 */
    @ViewInject(R.id.text_me_website)
    private TextView websiteView;

    /** 感兴趣的人脉 */
    @ViewInject(R.id.text_me_intention_contacts)
    private TextView intentionContactsView;

    /** 感兴趣的人脉 */
    @ViewInject(R.id.ln_me_intention_contacts_layout)
    private LinearLayout intentionContactsLayout;

    /** 工作经历 */
    @ViewInject(R.id.text_me_work_experience)
    private TextView workExperienceView;

    /** 教育背景 */
    @ViewInject(R.id.text_me_education_background)
    private TextView educationView;

    /** 身份 */
    private int identityType;

    /** 中文名 */
    private String chineseName;

    /** 英文名 */
    private String englishName;

    /** 用户性别(0表示女性，1表示男性) */
    private int sex;

    /** 年份 */
    private int birthYear;

    /** 月份 */
    private int birthMonth;

    /** 日期 */
    private int birthDay;

    /** 省份 */
    private String province;

    /** 城市 */
    private String city;


    /** 工作单位 */
    private String company;

    /** 职位 */
    private String job;

    /** 行业代码 */
    private String personIUCode;

    /** 公司或工作室地址 */
    private String companyAddress;

    /** 个人主页 */
    private String homePage;

    /**
     * Row for the industry setting; initViews hides it when the app id is positive and the
     * multi-app config offers at most one industry code.
     */
    @ViewInject(R.id.personiucode_layout)
    private View personIUCodeLayout;

    /**
     * Event describing an industry change, built in saveProfile only when the code differs from
     * the user's old one; it stays null otherwise, so the refresh callback in saveCallback posts
     * nothing.
     */
    private PersonIndustryEvent personIUCodeChange;

    /**
     * The current user object, taken in onCreate; bindUserInfo reads it, and saveProfile writes
     * the edits into it before sending the update, so it holds the new values even while the
     * request is in flight.
     */
    private User user;


    /**
     * Built once on first use and reused, so its initial selection reflects identityType only as
     * it was when the picker was first opened.
     */
    private CityPickerDialog identityPicker;

    //==========================================================================
    // Activity overrides
    //==========================================================================

    @Override
    public Activity getMainActivity() {
        // Used as the Context for intents, dialogs and analytics throughout this class.
        return this;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    //==========================================================================
    // Others
    //==========================================================================

    private boolean personIUCodeChanged = false;

    /** 修改后是否会将v认证删除 */
    private boolean vAuthReset = false;

    /** 地址的一级菜单 */
    private ArrayList<String> firstCities;

    /**
     * Save button handler, set on the navigation bar's right text button in initViews; it is the
     * only path here that leads to saveProfile.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The onClickEventEnter and onClickEventExit calls bracket the handler body so click
            // tracing sees the whole click.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Text fields are reread from their views because child edit screens and pickers only
            // update the views; the fields are not current until this point.
            chineseName = chineseNameView.getText().toString();
            englishName = englishNameView.getText().toString();
            company = companyView.getText().toString();
            job = jobView.getText().toString();
            companyAddress = companyAddressView.getText().toString();
            homePage = websiteView.getText().toString();

            // Only v-authenticated users (vAuth 1) are warned. Changing the Chinese name, company
            // or job then needs confirmation, since saving will drop that status.
            if (user.vAuth == 1) {
                if (!chineseName.equals(user.chineseName) || !company.equals(user.company) || !job.equals(user.job)) {
                    new MessageDialogBuilder(getMainActivity())
                    .setMessage(R.string.text_delete_v_hint)
                    .setNegativeButton(R.string.text_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.text_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // Both flags change only after the user confirms. vAuthReset
                                    // is passed to updateProfile, and vAuth 0 is set locally so
                                    // the user object matches the expected server state.
                                    vAuthReset = true;
                                    user.vAuth = 0;
                                    // Cancel only dismisses the dialog, so the profile stays
                                    // unsaved and the edited rows remain on screen.
                                    saveProfile();
                                }
                            }).show();
                } else {
                    saveProfile();
                }
            } else {
                saveProfile();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /** 是否需要分享 */
    private boolean showShareAfterSave = false;

    /**
     * Callback for updateProfile. The service calls onStart, then onFinish, which forwards to
     * handleResponse, or onError. On success, handleResponse posts this same object to mHandler,
     * so run() performs the closing UI steps.
     */
    private final ServiceCallback<JSONObject> saveCallback = new JsonCallback() {

        public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo arg1) throws Exception {
            // A missing Result object falls back to an empty one, and a missing back value reads
            // as -2. For example, {"Result":{"back":0}} counts as success, while {} gives -2 and
            // shows the failure toast.
            JSONObject resultResponse = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            int backCode = JSONUtils.getInt(resultResponse, "back", -2);
            // A server message is looked up first at the top level and then inside Result; a
            // non-empty one is shown whether or not the save succeeded.
            JSONObject messageResponse = JSONUtils.getJSONObject(response, "Message", null);

            getActivityHelper().dismissLoadingDialog();
            if (null == messageResponse) {
                messageResponse = JSONUtils.getJSONObject(resultResponse, "Message", null);
            }
            if (JSONUtils.isNotEmpty(messageResponse)) {
                getActivityHelper().showServerMessage(messageResponse);
            }

            if (backCode == 0) {
                // personIUCodeChanged is set in saveProfile only when the new industry code is
                // non-empty and differs from the user's old code.
                if (personIUCodeChanged) {
                    // 弹出Toast
                    getActivityHelper().showIndustryChangedToast();
                }

                // Refreshes the current user from the server. Only when that completes are the
                // MainActivity statics set and the industry event posted, so receivers see the
                // refreshed user.
                getAppService().refreshCurrentUser(new JsonCallback<JSONObject>() {

                    @Override
                    public void onComplete() {
                        if (personIUCodeChange != null) {
                            // The statics are assigned before the post, so subscribers that read
                            // MainActivity.personIuCode during delivery already get the new code.
                            MainActivity.personIuCode = personIUCode;
                            MainActivity.isFirstLaunch = true;
                            EventBus.getDefault().post(personIUCodeChange);
                        }
                    }

                });
                // Posted on every successful save without waiting for the refresh, whether or not
                // the industry changed.
                EventBus.getDefault().post(new IndustryChangedEvent());

                // Runs run() through the handler rather than inline, so the closing toast, result
                // and dialogs happen in a separate handler message after the response is
                // processed.
                mHandler.post(this);
            } else {
                // On any non-zero back code the activity stays open with the edits still on
                // screen; the user object was already modified in saveProfile.
                showToast(getString(R.string.text_me_activity_profile_toast_info2), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFinish(Object response, ServiceCallback.ResponseInfo arg1) throws Exception {
            // The service hands the response as Object; the cast assumes a JSONObject body.
            handleResponse((JSONObject) response, arg1);
        }

        @Override
        public void onError(Exception e) {
            getActivityHelper().handleException(e);
        }

        @Override
        public void onStart() {
            // Paired with dismissLoadingDialog at the start of handleResponse. Error handling goes
            // to handleException in onError.
            getActivityHelper().showLoadingDialog(R.string.text_me_activity_profile_toast_info3);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void run() {
            getActivityHelper().showShortToast(R.string.text_me_activity_profile_toast_info1);
            // Result is set before finish in every branch below, so a caller started for result
            // sees RESULT_OK after a successful save.
            setResult(Activity.RESULT_OK);

            // showShareAfterSave comes from hasUnsavedChanges in saveProfile and is true only when
            // a previously empty field was filled in.
            if (showShareAfterSave) {
                // Shared by the share dialog, so the activity finishes once sharing is dismissed
                // rather than while it is still showing.
                final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                };

                final ConfirmDialog confirmDialog = new ConfirmDialog(getMainActivity());
                confirmDialog.setTexts(R.string.text_modify_successfully, R.string.text_empty, R.string.text_share_to_known_new_person);
                confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog is dismissed before the share dialog opens; finish
                        // waits for the share dialog's dismissal.
                        dialog.dismiss();

                        // 显示分享框
                        final PublishShareHelper publishShareHelper = new PublishShareHelper(MePersonalInformationEditActivity.this,getMainActivity());
                        publishShareHelper.setShareType("profile");

                        final ShareDialog shareDialog = new ShareDialog(getMainActivity(), publishShareHelper);
                        shareDialog.setOnDismissListener(dismissListener);
                        shareDialog.show();
                    }
                });
                confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the share offer closes the editor at once.
                        finish();
                    }
                });
                confirmDialog.show();
            } else {
                // Without the share offer, the editor closes right after the success toast.
                finish();
            }
        }
    };

    //==========================================================================
    // Constructor
    //==========================================================================

    public MePersonalInformationEditActivity() {
    }

    //==========================================================================
    // Initialize methods
    //==========================================================================

    /** Init views */
    private void initViews() {
        // Sets up the navigation bar: back button on the left, image button hidden, and a Save
        // text button wired to saveClickListener.
        this.getNavigationBarHelper().titleView.setText(R.string.text_perfect_person);
        this.getNavigationBarHelper().initLeftBackButton();
        this.getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);

        this.getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);

        this.getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        this.getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
        this.getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);

        // bindUserInfo reads user, so initViews must run after onCreate has assigned it.
        bindUserInfo();

        // When the app id is positive, the interested-contacts row is always hidden, and the
        // industry row is hidden too if there is at most one industry code to choose.
        if (App20Utils.getCurrentAppId() > 0) {
            intentionContactsLayout.setVisibility(View.GONE);

            if (MultiAppConfigInfo.getPersonIUCodes().size() <= 1) {
                personIUCodeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the user's values into both the views and the editable fields. This is what makes an
     * untouched field save back unchanged; text fields left empty in user keep the layout's empty
     * text.
     */
    private final void bindUserInfo() {
        ImageLoadUtils.setImageUrl(avatarView, AvatarUrls.getAvatarUrl(user.uid, user.avatar));

        if (StringUtils.isNotEmpty(user.chineseName)) {
            chineseNameView.setText(user.chineseName);
        }
        if (StringUtils.isNotEmpty(user.englishName)) {
            englishNameView.setText(user.englishName);
        }
        // sex 1 is shown as male and any other value as female, matching the 0/1 item order in
        // showSexPicker.
        sex = user.sex;
        if (sex == 1){
            sexView.setText("男");
        } else {
            sexView.setText("女");
        }
        birthYear = user.birthYear;
        birthMonth = user.birthMonth;
        birthDay = user.birthDay;
        // The date shows only if at least one part is positive, unpadded, e.g. 1990, 5, 7 gives
        // "1990-5-7".
        if (user.birthYear + user.birthMonth + user.birthDay > 0) {
            birthdayView.setText(user.birthYear + "-" + user.birthMonth + "-"+ user.birthDay);
        }
        //位置
        province = user.province;
        city = user.city;
        if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)){
            // Only the province is shown when it equals the "all regions" string or the city
            // repeats it; otherwise the format is "province,city". Nothing is shown unless both
            // are non-empty.
            if (province.equals(getString(R.string.text_region_all)) || city.equals(province)){
                locationView.setText(province);
            } else {
                locationView.setText(province + "," + city);
            }
        }
        if (StringUtils.isNotEmpty(user.company)) {
            companyView.setText(user.company);
        }
        if (StringUtils.isNotEmpty(user.job)) {
            jobView.setText(user.job);
        }
        industryView.setText(user.getIndustryName(user.personIUCode));
        personIUCode = user.personIUCode;

        // Identity text comes from the matching code's remark, or stays empty when the stored type
        // has no code.
        UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(getCurrentUser().identityType);
        identityView.setText(identityCode != null ? identityCode.remark : "");
        identityType = getCurrentUser().identityType;
        if (StringUtils.isNotEmpty(user.companyAddress)) {
            companyAddressView.setText(user.companyAddress);
        }
        if (StringUtils.isNotEmpty(user.homePage)) {
            websiteView.setText(user.homePage);
        }
        // Hints depend on lists held by user, not on any field edited here.
        updateHints();
    }

    /**
     * Identity values are listed by their remark strings. The initial selection is the last entry
     * equal to the current code's remark, or index 1 when there is no match or no current code.
     */
    private final void showIdentityPicker(){
        if (identityPicker == null){
            identityPicker = new CityPickerDialog(this);
            UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(identityType);
            int index = 1;
            ArrayList<String> secondCities = UserIdentityConstant.getIdentityStringArrays();
            if (identityCode != null){
                for (int i = 0; i < secondCities.size(); i ++ ){
                   if (identityCode.remark.equals(secondCities.get(i)))
                       index = i;
                }
            }
            identityPicker.setFirstItems(secondCities, index, null);
            identityPicker.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    // The confirmed choice is mapped back from its display text. If no code
                    // matches, identityType and the row stay unchanged.
                    UserIdentityCode code = UserIdentityConstant.getIdentityCode(((CityPickerDialog)dialog).getFirstPicker().getSelectedText());
                    if (code != null){
                        identityType = code.code;
                        identityView.setText(code.remark);
                    }
                }
            });
        }
        identityPicker.show();
    }

    /** 判断是否填写了原本为空的资料项 */
    private final boolean hasUnsavedChanges() {
        // True when any value that was empty in user now has one in the edited fields. Because &&
        // binds tighter than ||, the location term needs both new province and city and then an
        // empty old province or city. It must run before saveProfile overwrites user, or it would
        // compare the new values with themselves.
        return (StringUtils.isEmpty(user.chineseName) && StringUtils.isNotEmpty(chineseName)) ||
                (StringUtils.isEmpty(user.englishName) && StringUtils.isNotEmpty(englishName)) ||
                (StringUtils.isEmpty(user.sex ) && StringUtils.isNotEmpty(sex))||
                (StringUtils.isEmpty(user.birthYear) && StringUtils.isNotEmpty(birthYear))||
                (StringUtils.isEmpty(user.birthMonth) && StringUtils.isNotEmpty(birthMonth))||
                (StringUtils.isEmpty(user.birthDay) && StringUtils.isNotEmpty(birthDay))||
                (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) &&
                (StringUtils.isEmpty(user.province) && StringUtils.isNotEmpty(province) ||
                        (StringUtils.isEmpty(user.city) && StringUtils.isNotEmpty(city)))||
                (StringUtils.isEmpty(user.company) && StringUtils.isNotEmpty(company))||
                (StringUtils.isEmpty(user.job) && StringUtils.isNotEmpty(job))||
                (StringUtils.isEmpty(user.personIUCode) && StringUtils.isNotEmpty(personIUCode)) ||
                (StringUtils.isEmpty(user.identityType) && StringUtils.isNotEmpty(identityType)) ||
                (StringUtils.isEmpty(user.companyAddress) && StringUtils.isNotEmpty(companyAddress)) ||
                StringUtils.isEmpty(user.homePage) && StringUtils.isNotEmpty(homePage);
    }

    /**
     * Called only from saveClickListener after the text fields were reread. Order matters: change
     * detection and the unsaved-changes check must see the old user values before they are
     * overwritten.
     */
    private void saveProfile() {
        // 检测是否修改了行业
        if (StringUtils.isNotEmpty(personIUCode)) {
            if (!personIUCode.equals(user.personIUCode)) {
                personIUCodeChanged = true;
            }
        }

        // 新填写了资料时，保存后提示分享
        showShareAfterSave = hasUnsavedChanges();

        user.chineseName = chineseName;
        user.englishName = englishName;
        user.sex = sex;
        user.birthYear = birthYear;
        user.birthMonth = birthMonth;
        user.birthDay = birthDay;
        // Province and city are copied only as a pair; if either is empty, the user keeps the old
        // location.
        if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)){
            user.province = province;
            user.city = city;
        }
        user.company = company;
        user.job = job;
        // The change event is built only when the new code differs from the old one. It
        // is kept in personIUCodeChange and posted only after the server save succeeds and the
        // user refresh completes.
        if (user.personIUCode == null ? personIUCode != null : !user.personIUCode.equals(personIUCode))
            personIUCodeChange = new PersonIndustryEvent(user.personIUCode, personIUCode);
        // Assigned only after the change event captured the old code as its first argument.
        user.personIUCode = personIUCode;
        user.identityType = identityType;
        user.companyAddress = companyAddress;
        user.homePage = homePage;
        // The edits are applied to user locally before updateProfile sends vAuthReset; the result
        // arrives in saveCallback.
        user.reloadData();

        getAppService().updateProfile(vAuthReset, saveCallback);

    }

    /**
     * Each of the three rows shows a filled or not-filled hint, based on the intention contacts
     * count and the lengths of the experience and education arrays. It runs from bindUserInfo and
     * from every onResume, so it reflects changes made in child screens.
     */
    public void updateHints() {
        if (user.getIntentionContactsCount() != 0) {
            intentionContactsView.setHint(getString(R.string.text_me_activity_job_have_write));
        } else {
            intentionContactsView.setHint(getString(R.string.text_me_activity_job_not_write));
        }
        if (user.getExperienceArray().length() > 0) {
            workExperienceView.setHint(getString(R.string.text_me_activity_job_have_write));
        } else {
            workExperienceView.setHint(getString(R.string.text_me_activity_job_not_write));
        }
        if (user.getEducationArray().length() > 0) {
            educationView.setHint(getString(R.string.text_me_activity_job_have_write));
        } else {
            educationView.setHint(getString(R.string.text_me_activity_job_not_write));
        }
    }

    //==========================================================================
    // Activity lifecycle
    //==========================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.me_profile_v2);

        // user is taken after super.onCreate, and initViews runs last because bindUserInfo
        // dereferences user.
        super.onCreate(savedInstanceState);
        user = getCurrentUser();

        firstCities = UserImproveCityConstant.getFirstCities(getMainActivity());
        // Drops the whole-country entry from the province list, so showLocationPicker never offers
        // it.
        for (int i = 0; i < firstCities.size(); i++) {
            if (firstCities.get(i).equals(getString(R.string.text_region_all_country))) {
                firstCities.remove(i);
            }
        }
        initViews();
    }

    //==========================================================================
    // Activity custom
    //==========================================================================
    /** 显示性别选择列表 */
    public void showSexPicker() {
        // Item positions double as sex values, 0 for female and 1 for male; the current sex
        // preselects the matching item.
        final CharSequence[] items = {"女","男"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hint_input_me_activity_profile_info1));
        builder.setSingleChoiceItems(items, sex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(getApplicationContext(),items[item], Toast.LENGTH_SHORT).show();
                // Only the field and row change here; the value reaches user in saveProfile.
                sex = item;
                sexView.setText(items[item]);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /** 显示生日选择控件 */
    @SuppressLint("NewApi")
    public void showBirthdayPicker(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
            // One builder slot on the listener, replaced on every date set.
            StringBuilder builder;
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                birthYear = year;
                // DatePicker months are zero-based, so choosing March gives month 2 and stores
                // birthMonth 3.
                birthMonth = ++ month;
                birthDay = day;

                builder = new StringBuilder();
                // Formats as year-month-day without padding, e.g. "1995-3-8".
                builder.append(birthYear > 0 ? birthYear : 2000);
                builder.append("-");
                builder.append((birthMonth > 0 ? birthMonth : 1));
                builder.append("-");
                builder.append(birthDay > 0 ? birthDay : 1);
                birthdayView.setText(builder.toString());
            }
        }, birthYear > 0 ? birthYear : 2000, birthMonth > 0 ? (birthMonth -1) : 0, birthDay > 0 ? birthDay : 1);

        datePickerDialog.show();

        // On SDK levels above 11 the picker's maximum is the current time, so a future birthday
        // cannot be chosen.
        if (Build.VERSION.SDK_INT > 11){
            //不能选择今天之后的日期
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }
    }

    /** 弹出地址选择框*/
    public void showLocationPicker(){
        // A fresh two-column picker each time; nothing is kept between openings.
        final CityPickerDialog cityPicker = new CityPickerDialog(getMainActivity());
        // The first column starts at index 1 and the second is filled for firstCities.get(1), so
        // the province list needs at least two entries after onCreate removed the whole-country
        // item.
        cityPicker.setFirstItems(firstCities, 1, new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // When the province wheel stops, the city column is replaced with that province's
                // cities and reset to the first one.
                cityPicker.setSecondItems(UserImproveCityConstant.getSecondCities(getMainActivity(), text), 0, null);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        cityPicker.setSecondItems(UserImproveCityConstant.getSecondCities(getMainActivity(), firstCities.get(1)), 0, null);
        cityPicker.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // province and city are assigned even when empty; the row updates only if both
                // have text, and saveProfile copies them to user only in that same case.
                province = cityPicker.getFirstPicker().getSelectedText();
                city = cityPicker.getSecondPicker().getSelectedText();
                if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)){
                    if (city.equals(province)){
                        locationView.setText(province);
                    } else {
                        locationView.setText(province + "," + city);
                    }
                }

            }
        });
        cityPicker.show();
    }

    //==========================================================================
    // Views listeners
    //==========================================================================

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 263 comes from the text edit screens. extra_edit_type selects the row (1 Chinese
        // name, 2 English name, 3 company, 4 job, 5 company address, 6 website), and an empty
        // result clears that row.
        if (requestCode == 263) {
            if (resultCode == RESULT_OK && (data != null)) {
                int editType = data.getIntExtra("extra_edit_type", 0);
                // The key must match what the edit launchers put in the intent, "extar_edit_info"
                // exactly as spelled.
                String editResult = data.getStringExtra("extar_edit_info");

                if (StringUtils.isEmpty(editResult)) {
                    editResult = "";
                }

                // Only the row view is updated here; saveClickListener reads it back into the
                // field at save time.
                switch (editType) {
                case 1:
                    chineseNameView.setText(editResult);
                    break;

                case 2:
                    englishNameView.setText(editResult);
                    break;

                case 3:
                    companyView.setText(editResult);
                    break;

                case 4:
                    jobView.setText(editResult);
                    break;

                case 5:
                    companyAddressView.setText(editResult);
                    break;

                case 6:
                    websiteView.setText(editResult);
                    break;

                default:
                    break;
                }
            }
        } else if (requestCode == 212 && resultCode == RESULT_OK) {
            final String iuCode = data.getStringExtra("result_industryUnionCode");
            final IndustryUniteCode unionCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
            if (unionCode != null) {
                personIUCode = unionCode.iuCode;
                industryView.setText(unionCode.name);
            }
        }
    }

    /**
     * Gets industry choices made through the activity helper's chooser. It accepts only events
     * whose owner is this instance and whose value is an IndustryUniteCode, and updates the same
     * state as the 212 result.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event != null && event.owner == this && event.value instanceof IndustryUniteCode) {
            IndustryUniteCode unionCode = (IndustryUniteCode) event.value;
            if (unionCode != null) {
                personIUCode = unionCode.iuCode;
                industryView.setText(unionCode.name);
            }
        }
    }

    public void onEventMainThread(ShareEvent event) {
        // Reacts only to share events tagged with this activity's class, and shares the profile
        // through shareProfileToLinkedIn with no callback.
        if (event != null && event.activityClass != null && event.activityClass == getClass()) {
            getThirdPartShareTools().shareProfileToLinkedIn("profile", (ServiceCallback) null);
        }
    }

    @OnClick(R.id.in_me_buysell)
    public void onBuySellClick(final View v) {
        final Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
        // Opens the supply and demand screen without the bottom slide-in, then logs two analytics
        // events for the click.
        intent.putExtra("extra_openWithSlideFromBottom",false);
        startActivity(intent);
        AnalyticsTracker.onEvent(getMainActivity(), "Clicksaledemand", "买卖需求点击");
        AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalData_Deal_v1635", "我_个人资料_编辑买卖需求");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hints and avatar are refreshed on every resume, which covers returns from the photo,
        // experience, education and contacts screens, none of whose request codes onActivityResult
        // handles.
        updateHints();
        getAppService().refreshCurrentUser(new JsonCallback<JSONObject>() {

            @Override
            public void onComplete() {

                // Posting this callback to mHandler makes run() rebind the avatar there once the
                // refresh completes.
                mHandler.post(this);

            }

            @Override
            public void run() {

                ImageLoadUtils.setImageUrl(avatarView, AvatarUrls.getAvatarUrl(user.uid, user.avatar));

            }

        });
    }

    @OnClick(R.id.inv_me_avatar)
    public void onMeAvatarClick(View v) {
        Intent intent = new Intent(getMainActivity(), MeEditorMyPhotoActivity.class);
        // Request 240 has no branch in onActivityResult; the new avatar appears through the
        // refresh in onResume.
        startActivityForResult(intent, 240);
        AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalData_Picture_v1635", "我_个人资料_编辑我的头像");
    }

    @OnClick(R.id.inl_me_chinese_name)
    public void onMeChineseNameClick(View v) {
        // Each text row opens the same edit screen with a type number, a title and the row's
        // current text; the type comes back in the 263 result to pick the row to update.
        Intent intent = new Intent(getMainActivity(), EditPersonalInfomationActivity.class);
        intent.putExtra("extra_edit_type", 1);
        intent.putExtra("extra_edit_title", getString(R.string.text_me_chinese_name));
        intent.putExtra("extar_edit_info", chineseNameView.getText().toString());
        startActivityForResult(intent, 263);
    }

    @OnClick(R.id.inl_me_english_name)
    public void onMeEnglishNameClick(View v) {
        Intent intent = new Intent(getMainActivity(), EditPersonalInfomationActivity.class);
        intent.putExtra("extra_edit_type", 2);
        intent.putExtra("extra_edit_title", getString(R.string.text_profile_text_english_name));
        intent.putExtra("extar_edit_info", englishNameView.getText().toString());
        startActivityForResult(intent, 263);
    }

    @OnClick(R.id.inl_me_sex)
    public void onMeSexClick(View v) {
        showSexPicker();
    }

    @OnClick(R.id.inl_me_birthday)
    public void onMeBirthdayClick(View v) {
        showBirthdayPicker();
    }

    @OnClick(R.id.inl_me_location)
    public void onMeLocationClick(View v) {
        showLocationPicker();
    }

    @OnClick(R.id.inl_me_company)
    public void onMeCompanyClick(View v) {
        Intent intent = new Intent(getMainActivity(), EditPersonalInfomationActivity.class);
        intent.putExtra("extra_edit_type", 3);
        intent.putExtra("extra_edit_title", getString(R.string.text_profile_text_company));
        intent.putExtra("extar_edit_info", companyView.getText().toString());
        startActivityForResult(intent, 263);
    }

    @OnClick(R.id.inl_me_job)
    public void onMeJobClick(View v) {
        Intent intent = new Intent(getMainActivity(), EditPersonalInfomationActivity.class);
        intent.putExtra("extra_edit_type", 4);
        intent.putExtra("extra_edit_title", getString(R.string.text_profile_jobs));
        intent.putExtra("extar_edit_info", jobView.getText().toString());
        startActivityForResult(intent, 263);
    }

    @OnClick(R.id.inl_me_industry)
    public void onMeIndustryClick(View v) {
        // With a positive app id the activity helper's chooser is used, and its result arrives as
        // an ActionEvent. Otherwise the filter search screen opens with choose type 2 and the
        // current code, slides up from the bottom, and returns through request 212.
        if (App20Utils.getCurrentAppId() > 0) {
            getActivityHelper().industryChooseClickListener.onClick(v);
        } else {
            // 打开选择用户所在行业的Activity
            final Intent intent = new Intent(getMainActivity(),CityAndIndustryFilterSearchActivity.class);
            intent.putExtra("extra_chooseType", 2);
            intent.putExtra("extra_industryUnionCode", personIUCode);
            startActivityForResult(intent, 212);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    }

    @OnClick(R.id.inv_me_identity)
    public void onMeIdentityClick(View v){
        showIdentityPicker();
    }

    @OnClick(R.id.inl_me_company_address)
    public void onMeCompanyAddressClick(View v){
        Intent intent = new Intent(getMainActivity(), EditPersonalInfomationActivity.class);
        intent.putExtra("extra_edit_type", 5);
        intent.putExtra("extra_edit_title", getString(R.string.text_profile_company_address));
        intent.putExtra("extar_edit_info", companyAddressView.getText().toString());
        startActivityForResult(intent, 263);
    }

    @OnClick(R.id.inl_me_website)
    public void onMeWebsiteClick(View v) {
        Intent intent = new Intent(getMainActivity(), EditPersonalInfomationActivity.class);
        intent.putExtra("extra_edit_type", 6);
        intent.putExtra("extra_edit_title", getString(R.string.text_profile_label_home_page));
        intent.putExtra("extar_edit_info", websiteView.getText().toString());
        startActivityForResult(intent, 263);
    }

    @OnClick(R.id.inl_me_contacts)
    public void onMeContactClick(View v) {
        // Plain startActivity: no result is expected from the contacts screen.
        startActivity(new Intent(getMainActivity(), MeContactActivity.class));
    }

    @OnClick(R.id.inl_me_intention_contacts)
    public void onMeIntentionContacts(View v) {
        startActivity(new Intent(getMainActivity(), MeUpDownIndustryActivity.class));
        AnalyticsTracker.onEvent(getMainActivity(), "Clickinterestedcontacts", "感兴趣的人脉点击");
        AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalData_Interest_v1635", "我_个人资料_编辑感兴趣的人脉");
    }

    @OnClick(R.id.inl_me_work_experience)
    public void onMeWorkExperience(View v) {
        // Results for 241 and 245 are not handled; the rows' hints update in onResume through
        // updateHints.
        startActivityForResult(new Intent(getMainActivity(), MeJobInformationActivity.class), 241);
        AnalyticsTracker.onEvent(getMainActivity(), "WorkExperienceClick", "工作经历点击");
        AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalData_WorkExperience_v1635", "我_个人资料_编辑工作经历");
    }

    @OnClick(R.id.inl_me_education_background)
    public void onMeEducationBackground(View v) {
        startActivityForResult(new Intent(getMainActivity(),MeEducationInformationActivity.class), 245);
        AnalyticsTracker.onEvent(getMainActivity(), "Clickeducationalexperience", "教育经历点击");
        AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalData_Educational_v1635", "我_个人资料_编辑教育背景");
    }

}
