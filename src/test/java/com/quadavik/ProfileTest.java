/*
 * Drives the profile screens under Robolectric. Each test signs a user up through Backend, often
 * seeds records in its store or sends data through the app API, and opens a screen with
 * Screens.open. It then types into fields and clicks, and checks one of five things: the stored
 * user record, the latest toast or dialog, the screen's result intent, the text it shows, or an
 * event posted on the default EventBus. Where a click starts a save, Backend.settle runs between
 * the click and the store read. Where a screen reads the app's current user, refreshMe or an
 * awaited API call comes first, so values written straight into the store reach it.
 */
package com.quadavik;

import static com.quadavik.Screens.collect;
import static com.quadavik.Screens.open;
import static com.quadavik.Screens.shown;
import static com.quadavik.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.UserDataDialog;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.view.TagView;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.app.industrycontrols.MoreAppIndustryChooseActivity;
import com.quadavik.app.me.EditPersonalInfomationActivity;
import com.quadavik.app.me.ImproveTheProfileSelectIndustryAndIdentityActivity;
import com.quadavik.app.me.MeActivity;
import com.quadavik.app.me.MeBasicInformationEditActivity;
import com.quadavik.app.me.MeContactActivity;
import com.quadavik.app.me.MeEditorMyPhoneActivity;
import com.quadavik.app.me.MeEditorMyPhotoActivity;
import com.quadavik.app.me.MeEducationAddOrEditorActivity;
import com.quadavik.app.me.MeEducationInformationActivity;
import com.quadavik.app.me.MeEmailValidationActivity;
import com.quadavik.app.me.MeIncomeActivity;
import com.quadavik.app.me.MeJobAddOrEditorActivity;
import com.quadavik.app.me.MeJobInformationActivity;
import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.quadavik.app.me.MePhoneValidationActivity;
import com.quadavik.app.me.MeUpDownIndustryActivity;
import com.quadavik.app.me.SuccessActivity;
import com.quadavik.app.me.WaitEvaluateListActivity;
import com.quadavik.event.CategoryChangedEvent;
import com.quadavik.event.IndustryChooseEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.Rec;

/** My profile: the Me screens, profile editing and industry choice, through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The cast means this only works for screens that extend AbstractBaseActivity; any other
     * activity throws ClassCastException. Tests use its rightTextButton, rightButton or saveButton
     * to fire a screen's confirm or save action.
     */
    private static NavigationBarHelper nav(Activity activity) {
        return ((AbstractBaseActivity) activity).getNavigationBarHelper();
    }

    /**
     * Looks the user up in the backend store by uid. Tests both read fields from the returned
     * record and put fields into it before opening a screen, relying on those puts being visible
     * to the app's later requests.
     */
    private static Rec stored(User user) throws Exception {
        return Backend.start().store().get("user", user.uid);
    }

    @Test
    public void meShowsMyNameAndCompany() throws Exception {
        // The friend signs up first. The tests rely on the most recent sign-up being the account
        // the screens act for, so me must come second.
        long friend = Backend.signUp("王好友", "secret1").uid;
        User me = Backend.signUp("王小明", "secret1");
        // Written straight into the stored record, so MeActivity can only show it if it loads the
        // user from the backend when it opens.
        stored(me).put("company", "明光纺织");
        // a friend whose page I opened counts among my contacts
        Backend.start().store().add("friend", Rec.of("uid", me.uid, "friendUid", friend));
        // The friendship is stored in both directions; with this one pair the contacts count below
        // is expected to read 1.
        Backend.start().store().add("friend", Rec.of("uid", friend, "friendUid", me.uid));
        // The returned screen is not kept; only the visit matters before MeActivity opens.
        open(com.quadavik.UserProfileActivity.class, new Intent().putExtra("extra_uid", friend));
        MeActivity activity = open(MeActivity.class, new Intent());
        String text = text(activity);
        assertTrue(text, text.contains("王小明"));
        assertTrue(text, text.contains("明光纺织"));
        // Expects exactly 1, matching the single friend pair added above.
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.text_me_contacts_count)).getText().toString());
    }

    @Test
    public void basicInformationSavesNameCompanyAndJob() throws Exception {
        User me = Backend.signUp("李四", "secret1");
        // An empty intent; the screen edits the signed-in user.
        MeBasicInformationEditActivity activity = open(MeBasicInformationEditActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.ed_chinese_name)).setText("李思远");
        ((EditText) activity.findViewById(R.id.ed_company_name)).setText("远达五金");
        ((EditText) activity.findViewById(R.id.ed_job_name)).setText("经理");
        // The right text button is the save action; the typed values go to the backend from here.
        nav(activity).rightTextButton.performClick();
        // Gives the save the click started time to reach the store before the record is read.
        Backend.settle(1500);
        // The three fields land under chineseName, company and job in the stored user.
        assertEquals("李思远", stored(me).str("chineseName"));
        assertEquals("远达五金", stored(me).str("company"));
        assertEquals("经理", stored(me).str("job"));
    }

    @Test
    public void basicInformationRefusesAnEmptyName() throws Exception {
        Backend.signUp("赵六", "secret1");
        MeBasicInformationEditActivity activity = open(MeBasicInformationEditActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.ed_chinese_name)).setText("");
        // With the name cleared, saving is refused; the check relies only on the latest toast
        // text.
        nav(activity).rightTextButton.performClick();
        // The toast shows the same string the screen uses as its name hint.
        assertEquals(activity.getString(R.string.hint_input_chinese_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addContactSavesTheTypedHomePhone() throws Exception {
        User me = Backend.signUp("钱七", "secret1");
        MeContactActivity contacts = open(MeContactActivity.class, new Intent());
        // Opens an AlertDialog listing the kinds of contact detail that can be added.
        contacts.findViewById(R.id.ln_me_add_contact).performClick();
        AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
        String homePhone = contacts.getString(R.string.text_me_activity_profile_info8);
        // Matches the item by its text rather than a fixed position, so the test does not depend
        // on where home phone sits in the list. If no item matches, nothing is clicked.
        for (int i = 0; i < items.getListView().getCount(); i++) {
            if (homePhone.equals(items.getListView().getItemAtPosition(i))) {
                shadowOf(items).clickOnItem(i);
            }
        }
        // The item click starts the edit screen; its intent is taken from the contacts screen's
        // queue of started activities and opened for real.
        EditPersonalInfomationActivity activity = open(EditPersonalInfomationActivity.class, shadowOf(contacts).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.edit_basic_info)).setText("02112345678");
        // Submit is enabled once a number is typed.
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        activity.findViewById(R.id.btn_submit).performClick();
        // Lets the save reach the store before homePhone is read.
        Backend.settle(1500);
        assertEquals("02112345678", stored(me).str("homePhone"));
        // an e-mail is typed on the text keyboard
        contacts.findViewById(R.id.ln_me_add_contact).performClick();
        items = ShadowAlertDialog.getLatestAlertDialog();
        // Here the email item is found by indexOf over the dialog's item labels. If the label were
        // missing, indexOf would give -1.
        shadowOf(items).clickOnItem(Arrays.asList(shadowOf(items).getItems()).indexOf(contacts.getString(R.string.text_email)));
        EditPersonalInfomationActivity mail = open(EditPersonalInfomationActivity.class, shadowOf(contacts).getNextStartedActivity());
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags are ignored.
        // For example, TYPE_CLASS_TEXT combined with the email-address variation still compares
        // equal to TYPE_CLASS_TEXT.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT,
                ((EditText) mail.findViewById(R.id.edit_basic_info)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void aSavedHomePhoneIsClearedFromItsRow() throws Exception {
        User me = Backend.signUp("钱八", "secret1");
        // Both numbers are set on the local User object and then pushed with updateUserProfile.
        // Awaiting the reply makes sure the store holds them before the contacts screen loads.
        me.homePhone = "02112345678";
        me.officePhone = "02187654321";
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        Backend.app().updateUserProfile(false, save);
        save.await();
        // Built through a kept ActivityController instead of open, because the test later pauses
        // and resumes this same screen.
        ActivityController<MeContactActivity> screen = Robolectric.buildActivity(MeContactActivity.class, new Intent()).setup();
        // Lets the screen's load of the user finish before its rows are clicked.
        Backend.settle(1500);
        MeContactActivity contacts = screen.get();
        contacts.findViewById(R.id.ln_me_home_phone).performClick();
        // Pausing here mirrors leaving the contacts screen for the edit screen that the row click
        // started.
        screen.pause();
        EditPersonalInfomationActivity activity = open(EditPersonalInfomationActivity.class, shadowOf(contacts).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.edit_basic_info)).setText("");
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        activity.findViewById(R.id.btn_submit).performClick();
        Backend.settle(1500);
        // The cleared phone is stored as an empty string, and the other number is left untouched.
        assertEquals("", stored(me).str("homePhone"));
        assertEquals("02187654321", stored(me).str("officePhone"));
        // back on the contacts screen: the home phone row is gone with its number, the office phone row stays
        screen.resume();
        String shown = shown(contacts);
        assertFalse(shown, shown.contains("02112345678"));
        assertTrue(shown, shown.contains("02187654321"));
    }

    @Test
    public void addHomePageReturnsItAndRefusesEmpty() throws Exception {
        Backend.signUp("孙八", "secret1");
        ProfileAddOrEditHomePageActivity activity = open(ProfileAddOrEditHomePageActivity.class, new Intent());
        // A first save with nothing typed is refused with the empty-input toast.
        nav(activity).rightTextButton.performClick();
        assertEquals(activity.getString(R.string.text_input_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.input_homepage)).setText(" www.example.com ");
        nav(activity).rightTextButton.performClick();
        assertEquals("www.example.com", shadowOf(activity).getResultIntent().getStringExtra("result_homePage"));
    }

    /**
     * Assumes the latest dialog is the DatePickerDialog the screen just opened. The month is
     * zero-based, as in DatePicker, so pickDate(2015, 2) sets March 2015, and the day is always 1.
     */
    private static void pickDate(int year, int month) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, 1);
        // Calling onClick with BUTTON_POSITIVE triggers the dialog's date-set callback, as a tap
        // on its OK button would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Asks the app to reload the current user and blocks until the reply arrives. This way screens
     * that read the app's user see values written straight into the store or sent through the API
     * just before.
     */
    private static void refreshMe() throws Exception {
        Backend.Reply<Object> refresh = new Backend.Reply<Object>();
        Backend.app().refreshCurrentUser(refresh);
        refresh.await();
    }

    @Test
    public void addJobSavesItAndNeedsAStartTime() throws Exception {
        User me = Backend.signUp("周九", "secret1");
        // extra_mejobtype 0 is passed as the screen is opened for adding a new job.
        MeJobAddOrEditorActivity activity = open(MeJobAddOrEditorActivity.class, new Intent().putExtra("extra_mejobtype", 0));
        ((EditText) activity.findViewById(R.id.ed_company_name)).setText("宏达纺织");
        ((EditText) activity.findViewById(R.id.ed_job)).setText("销售经理");
        // The first save has a company and title but no start time, so it is refused with the
        // start-time hint toast.
        nav(activity).saveButton.performClick();
        assertEquals(activity.getString(R.string.hint_input_me_activity_add_job_start_time), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.company_start_time).performClick();
        // Sets a start of March 2015 through the picker, after which the same save goes through.
        pickDate(2015, 2);
        nav(activity).saveButton.performClick();
        Backend.settle(2000);
        // The first job record stored for this uid; the job field is stored as title.
        Rec job = Backend.start().store().first("job", "uid", me.uid);
        assertNotNull(job);
        assertEquals("宏达纺织", job.str("companyName"));
        assertEquals("销售经理", job.str("title"));
    }

    @Test
    public void jobInformationListsMyJobs() throws Exception {
        Backend.signUp("吴十", "secret1");
        // Two jobs are sent as the first of three arrays to updateJobExperiences, with the other
        // two arrays empty.
        JSONArray jobs = new JSONArray()
                .put(new JSONObject().put("id", 0).put("companyName", "恒丰辅料").put("title", "采购").put("startYear", 2010).put("startMonth", 3).put("endYear", 2012).put("endMonth", 5))
                .put(new JSONObject().put("id", 0).put("companyName", "华兴汽配").put("title", "主管").put("startYear", 2012).put("startMonth", 6).put("endYear", 2016).put("endMonth", 1));
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        Backend.app().updateJobExperiences(jobs, new JSONArray(), new JSONArray(), save);
        save.await();
        // Reloads the user so the job list screen has the saved jobs.
        refreshMe();
        String text = text(open(MeJobInformationActivity.class, new Intent()));
        assertTrue(text, text.contains("恒丰辅料"));
        assertTrue(text, text.contains("华兴汽配"));
    }

    @Test
    public void addEducationSavesIt() throws Exception {
        User me = Backend.signUp("郑一", "secret1");
        // The education screen reuses the job layout's ids: ed_company_name holds the school and
        // ed_job the degree.
        MeEducationAddOrEditorActivity activity = open(MeEducationAddOrEditorActivity.class, new Intent().putExtra("extra_mejobtype", 0));
        ((EditText) activity.findViewById(R.id.ed_company_name)).setText("东华大学");
        ((EditText) activity.findViewById(R.id.ed_job)).setText("本科");
        activity.findViewById(R.id.company_start_time).performClick();
        // The month is zero-based, so this sets a start of September 2008.
        pickDate(2008, 8);
        nav(activity).saveButton.performClick();
        Backend.settle(2000);
        Rec education = Backend.start().store().first("education", "uid", me.uid);
        assertNotNull(education);
        // Checks the record's whole text for the school name, so no field name is assumed.
        assertTrue(education.toString(), education.toString().contains("东华大学"));
    }

    @Test
    public void educationInformationListsMySchools() throws Exception {
        Backend.signUp("王二", "secret1");
        // Same pattern as the job list: two schools go in the first array, then the user is
        // reloaded before the list screen opens.
        JSONArray schools = new JSONArray()
                .put(new JSONObject().put("id", 0).put("schoolName", "浙江大学").put("degree", "本科").put("startYear", 2004).put("startMonth", 9).put("endYear", 2008).put("endMonth", 7))
                .put(new JSONObject().put("id", 0).put("schoolName", "复旦大学").put("degree", "硕士").put("startYear", 2008).put("startMonth", 9).put("endYear", 2011).put("endMonth", 7));
        Backend.Reply<Object> save = new Backend.Reply<Object>();
        Backend.app().updateEducationExperiences(schools, new JSONArray(), new JSONArray(), save);
        save.await();
        refreshMe();
        String text = text(open(MeEducationInformationActivity.class, new Intent()));
        assertTrue(text, text.contains("浙江大学"));
        assertTrue(text, text.contains("复旦大学"));
    }

    @Test
    public void incomeListsMyRecords() throws Exception {
        User me = Backend.signUp("陈三", "secret1");
        // The two records differ in status (1 and 0) and in money type (12.5 as a decimal, 30 as a
        // whole number).
        Backend.start().store().add("income", Rec.of("uid", me.uid, "money", 12.5, "title", "推荐奖励", "status", 1));
        Backend.start().store().add("income", Rec.of("uid", me.uid, "money", 30, "title", "交易分成", "status", 0));
        MeIncomeActivity activity = open(MeIncomeActivity.class, new Intent());
        // Header and footer views are subtracted from the adapter count, so only data rows are
        // counted. With a fresh user the result is 2, meaning both records are listed whatever
        // their status.
        assertEquals(2, activity.getListView().getAdapter().getCount() - activity.getListView().getHeaderViewsCount() - activity.getListView().getFooterViewsCount());
    }

    @Test
    public void waitEvaluateListsMyAcceptedBids() throws Exception {
        User me = Backend.signUp("林四", "secret1");
        Rec purchase = Backend.start().store().add("purchase", Rec.of("uid", me.uid, "productName", "涤纶面料", "countText", "100"));
        // The bids come from uid me.uid + 100000, a uid other than mine. They point at my purchase
        // through extraId and have state 1.
        Backend.start().store().add("takeBusiness", Rec.of("uid", me.uid + 100000, "extraId", purchase.id(), "state", 1, "priceText", "12"));
        Backend.start().store().add("takeBusiness", Rec.of("uid", me.uid + 100000, "extraId", purchase.id(), "state", 1, "priceText", "13"));
        WaitEvaluateListActivity activity = open(WaitEvaluateListActivity.class, new Intent());
        // Expects one row per bid, 2, with list headers and footers excluded.
        assertEquals(2, activity.getListView().getAdapter().getCount() - activity.getListView().getHeaderViewsCount() - activity.getListView().getFooterViewsCount());
    }

    @Test
    public void phoneValidationBindsMyPhoneWithTheSmsCode() throws Exception {
        User me = Backend.signUp("黄五", "secret1");
        // A fresh number, so no earlier code or binding for it is found.
        String phone = Backend.newPhone();
        MePhoneValidationActivity activity = open(MePhoneValidationActivity.class, new Intent().putExtra("extra_Content", phone));
        activity.findViewById(R.id.button_getcode).performClick();
        // Lets the code request reach the backend; lastCode then being non-null shows that a code
        // was issued for this number.
        Backend.settle(1000);
        assertNotNull(Backend.start().lastCode(phone));
        ((EditText) activity.findViewById(R.id.input_code)).setText(Backend.start().lastCode(phone));
        // Confirms with the issued code, after which the number is stored as mobilePhone.
        activity.findViewById(R.id.button_ok).performClick();
        Backend.settle(1500);
        assertEquals(phone, stored(me).str("mobilePhone"));
    }

    @Test
    public void addQqPhoneEmailAndAddressReturnWhatWasTyped() throws Exception {
        Backend.signUp("何六", "secret1");
        ProfileAddOrEditQQActivity qq = open(ProfileAddOrEditQQActivity.class, new Intent());
        // Each of these add screens refuses an empty save with the same empty-input toast; this is
        // shown here for the QQ screen.
        nav(qq).rightTextButton.performClick();
        assertEquals(qq.getString(R.string.text_input_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) qq.findViewById(R.id.input_qq)).setText("88886666");
        nav(qq).rightTextButton.performClick();
        assertEquals("88886666", shadowOf(qq).getResultIntent().getStringExtra("result_qq"));

        ProfileAddOrEditEmailActivity email = open(ProfileAddOrEditEmailActivity.class, new Intent());
        ((EditText) email.findViewById(R.id.input_email)).setText("he@example.com");
        nav(email).rightTextButton.performClick();
        assertEquals("he@example.com", shadowOf(email).getResultIntent().getStringExtra("result_email"));

        // Offers the two phone types homePhone and officePhone. No type is picked in the test, and
        // the result carries homePhone, the first of them.
        Intent types = new Intent().putStringArrayListExtra("extra_phoneTypeList", new ArrayList<String>(Arrays.asList("homePhone", "officePhone")));
        ProfileAddOrEditPhoneActivity phone = open(ProfileAddOrEditPhoneActivity.class, types);
        ((EditText) phone.findViewById(R.id.input_phone)).setText("02188886666");
        nav(phone).rightTextButton.performClick();
        assertEquals("02188886666", shadowOf(phone).getResultIntent().getStringExtra("result_phone"));
        assertEquals("homePhone", shadowOf(phone).getResultIntent().getStringExtra("result_phoneType"));

        // The city passed in comes back unchanged as result_city, next to the typed address.
        ProfileAddOrEditAddressActivity address = open(ProfileAddOrEditAddressActivity.class, new Intent().putExtra("extra_city", "上海"));
        ((EditText) address.findViewById(R.id.input_address)).setText("南京路1号");
        nav(address).rightTextButton.performClick();
        assertEquals("上海", shadowOf(address).getResultIntent().getStringExtra("result_city"));
        assertEquals("南京路1号", shadowOf(address).getResultIntent().getStringExtra("result_address"));
    }

    @Test
    public void publishExtraInfoReturnsTheText() throws Exception {
        Backend.signUp("罗七", "secret1");
        Intent intent = new Intent().putExtra("extra_labelTitle", "补充说明").putExtra("extra_inputText", "现货");
        PublishExtraInfoActivity activity = open(PublishExtraInfoActivity.class, intent);
        // The screen starts with the text passed as extra_inputText already in its field.
        assertEquals("现货", ((EditText) activity.findViewById(R.id.text)).getText().toString());
        ((EditText) activity.findViewById(R.id.text)).setText("  现货充足 ");
        // This screen confirms with rightButton, not rightTextButton.
        nav(activity).rightButton.performClick();
        // Leading and trailing spaces are trimmed: "  现货充足 " comes back as "现货充足".
        assertEquals("现货充足", shadowOf(activity).getResultIntent().getStringExtra("result_inputText"));
    }

    /** Catches the choice the pickers post. */
    public static class Choices {
        /**
         * Keeps every event received, in arrival order; tests read it after unregistering.
         */
        public final java.util.List<Object> got = new ArrayList<Object>();

        /**
         * The default EventBus delivers events to onEvent methods according to their parameter
         * type; this one takes industry choices.
         */
        public void onEvent(IndustryChooseEvent event) {
            got.add(event);
        }

        /**
         * Takes category changes posted by the business picker.
         */
        public void onEvent(CategoryChangedEvent event) {
            got.add(event);
        }
    }

    /**
     * Registers a new Choices on the default bus. Callers must unregister it after the click under
     * test, or it stays registered and keeps collecting events posted later.
     */
    private static Choices listen() {
        Choices choices = new Choices();
        EventBus.getDefault().register(choices);
        return choices;
    }

    @Test
    public void businessChoosePostsTheTappedCategory() throws Exception {
        Backend.signUp("苏八", "secret1");
        // Opens the category picker with extra_type 0, a title and an empty preselection.
        Intent intent = new Intent().putExtra("extra_type", 0).putExtra("extra_title", "选择主营分类")
                .putStringArrayListExtra("extra_industry_list", new ArrayList<String>());
        BusinessChooseActivity activity = open(BusinessChooseActivity.class, intent);
        // The category list must have more than one row, and the tag view more than one tag,
        // before index 1 can be tapped.
        assertTrue(((ListView) activity.findViewById(R.id.list1)).getAdapter().getCount() > 1);
        TagView tags = (TagView) activity.findViewById(R.id.business_tagview);
        assertTrue(tags.getChildCount() > 1);
        // Tapped before listen, so only events posted by the confirm click are counted.
        tags.getChildAt(1).performClick();
        Choices choices = listen();
        nav(activity).rightTextButton.performClick();
        EventBus.getDefault().unregister(choices);
        // Exactly one event is expected, and its codes are just the tapped tag's tag value as a
        // string.
        assertEquals(1, choices.got.size());
        assertEquals(Arrays.asList(String.valueOf(tags.getChildAt(1).getTag())), ((CategoryChangedEvent) choices.got.get(0)).codes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void industryChooseNeedsACategoryThenPostsTheChosenOnes() throws Exception {
        Backend.signUp("叶九", "secret1");
        // With an empty preselection, confirming is refused with a toast asking for a category.
        Intent none = new Intent().putExtra("extra_choose_mode", 0).putStringArrayListExtra("extra_industry_list", new ArrayList<String>());
        IndustryChooseNewActivity empty = open(IndustryChooseNewActivity.class, none);
        assertTrue(((ListView) empty.findViewById(R.id.list1)).getAdapter().getCount() > 1);
        nav(empty).rightButton.performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

        // Preselects one code; confirming with no tap posts that code unchanged and finishes the
        // screen.
        Intent preset = new Intent().putExtra("extra_choose_mode", 0)
                .putStringArrayListExtra("extra_industry_list", new ArrayList<String>(Arrays.asList("100101")));
        IndustryChooseNewActivity activity = open(IndustryChooseNewActivity.class, preset);
        Choices choices = listen();
        nav(activity).rightButton.performClick();
        EventBus.getDefault().unregister(choices);
        // Reads the first event received, so the test fails if nothing was posted.
        assertEquals(Arrays.asList("100101"), ((IndustryChooseEvent) choices.got.get(0)).industryCodes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userProfileShowsTheOtherUser() throws Exception {
        long other = Backend.signUp("曹雪", "secret1").uid;
        Backend.start().store().get("user", other).put("company", "雪峰五金");
        // A second account signs up so the profile is viewed by someone other than its owner; its
        // uid is not kept.
        Backend.signUp("鲁迅", "secret1");
        UserProfileActivity activity = open(UserProfileActivity.class, new Intent().putExtra("extra_uid", other));
        String text = text(activity);
        assertTrue(text, text.contains("曹雪"));
        assertTrue(text, text.contains("雪峰五金"));
        // Besides the name and company, the page must show the contact section label.
        assertTrue(text, text.contains("联系方式"));
    }

    @Test
    public void addingAContactWithoutCompanyAsksForItAndSavesIt() throws Exception {
        long other = Backend.signUp("柳青", "secret1").uid;
        User me = Backend.signUp("陶然", "secret1");
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent().putExtra("extra_uid", other));
        // The viewing user has no company, so adding a contact opens a dialog asking for company
        // and job instead of adding straight away.
        profile.findViewById(R.id.ln_bt_add_contact).performClick();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.profile_company_edit)).setText("青然纺织");
        ((EditText) prompt.findViewById(R.id.profile_jobs_edit)).setText("采购经理");
        prompt.findViewById(R.id.button_ok).performClick();
        Backend.settle(1500);
        // The typed values are saved on the viewer's record, not on the profile's owner.
        assertEquals("青然纺织", stored(me).str("company"));
        assertEquals("采购经理", stored(me).str("job"));
    }

    @Test
    public void userProfileTabsShowContactAndTrade() throws Exception {
        long other = Backend.signUp("冯远", "secret1").uid;
        Rec stored = Backend.start().store().get("user", other);
        stored.put("mobilePhone", "13912345678");
        stored.put("supply", "供应棉布");
        stored.put("demand", "求购拉链");
        long me = Backend.signUp("蒋明", "secret1").uid;
        // The friendship is stored both ways, as in meShowsMyNameAndCompany.
        Backend.start().store().add("friend", Rec.of("uid", me, "friendUid", other));
        Backend.start().store().add("friend", Rec.of("uid", other, "friendUid", me));
        Backend.Reply<Object> profile = new Backend.Reply<Object>();
        // The profile is fetched through the app API; its Result object is handed as a JSON string
        // to both tab screens, as a caller would pass it.
        Backend.app().getUserProfile(other, profile, null);
        JSONObject json = ((JSONObject) profile.await().result).getJSONObject("Result");
        String text = text(open(UserProfileBasicInfomationActivity.class,
                new Intent().putExtra("extra_user_profile", json.toString())));
        // The basic tab shows the stored phone, and the trade tab shows the supply and demand
        // texts.
        assertTrue(text, text.contains("13912345678"));
        String trade = text(open(UserProfileBuySaleActivity.class, new Intent().putExtra("extra_user_profile", json.toString())));
        assertTrue(trade, trade.contains("供应棉布"));
        assertTrue(trade, trade.contains("求购拉链"));
    }

    @Test
    public void improveProfileSavesIndustryAndIdentity() throws Exception {
        User me = Backend.signUp("彭飞", "secret1");
        ImproveTheProfileSelectIndustryAndIdentityActivity activity = open(ImproveTheProfileSelectIndustryAndIdentityActivity.class, new Intent());
        // Screens.chooseIndustry sets industry 0102 through the industry button.
        Screens.chooseIndustry(activity, R.id.button_industry, "0102");
        activity.findViewById(R.id.button_identity).performClick();
        // The identity picker is confirmed without moving it, so whatever it starts on is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_dialog_ok).performClick();
        // Done becomes enabled only after both the industry and the identity are set.
        assertTrue(activity.findViewById(R.id.button_done).isEnabled());
        activity.findViewById(R.id.button_done).performClick();
        Backend.settle(1500);
        assertEquals("0102", stored(me).str("personIUCode"));
        // The unchanged picker choice is stored as identityType 2.
        assertEquals(2, stored(me).integer("identityType", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Works on the latest AlertDialog as a choice list. It clicks row 0 using a view made by the
     * list's own adapter, then confirms with the positive button.
     */
    private static void tickFirstAndConfirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the confirm posted before the next step reads the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void upDownIndustrySavesBothSidesAndNeedsIdentities() throws Exception {
        User me = Backend.signUp("韩梅", "secret1");
        MeUpDownIndustryActivity activity = open(MeUpDownIndustryActivity.class, new Intent());
        // Saving with nothing chosen is refused with the company-info hint toast.
        nav(activity).rightTextButton.performClick();
        assertEquals(activity.getString(R.string.hint_input_me_activity_company_info7), ShadowToast.getTextOfLatestToast());
        // The industry picks are delivered straight through onActivityResult, request code 234 for
        // the upstream side and 235 for the downstream side.
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().putExtra("result_industryUnionCode", "0101"));
        activity.onActivityResult(235, Activity.RESULT_OK, new Intent().putExtra("result_industryUnionCode", "0201"));
        // The first identity is ticked on each side; saving needs identities as well as both
        // industries.
        activity.findViewById(R.id.tx_like_up_identity).performClick();
        tickFirstAndConfirm();
        activity.findViewById(R.id.tx_like_down_identity).performClick();
        tickFirstAndConfirm();
        nav(activity).rightTextButton.performClick();
        Backend.settle(1500);
        assertEquals("0101", stored(me).str("upIndustry"));
        assertEquals("0201", stored(me).str("downIndustry"));
        // Only checks that "1" appears in the stored upstream identity string, not its exact form.
        assertTrue(stored(me).str("upIdentityType").contains("1"));
    }

    @Test
    public void emailValidationResendsTheMailAndConfirmsTheClickedLink() throws Exception {
        User me = Backend.signUp("马良", "secret1");
        // The nanoTime suffix keeps the address unlikely to match one bound by an earlier run.
        String email = "maliang" + System.nanoTime() + "@example.com";
        MeEmailValidationActivity activity = open(MeEmailValidationActivity.class, new Intent().putExtra("extra_Content", email));
        // Pressed before any confirmation, the OK button makes a dialog tell the user to go and
        // check the mailbox.
        activity.findViewById(R.id.button_ok).performClick();
        Backend.settle(1000);
        assertTrue(latestDialogText().contains(activity.getString(R.string.text_please_goto_check_auth_your_email)));
        // The resend click below comes after 31 seconds of idled main-looper time; the test
        // depends on that wait having passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        activity.findViewById(R.id.button_resent).performClick();
        Backend.settle(1000);
        // The code the backend issued for this address with the resent mail.
        String code = Backend.start().lastCode(email);
        // Opens the confirmation link over HTTP against the app's configured server path, as
        // following the mailed link would.
        java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(serverUrl() + "/confirmEmailBind?account="
                + java.net.URLEncoder.encode(email, "UTF-8") + "&code=" + code).openConnection();
        assertEquals(200, link.getResponseCode());
        // After the link is confirmed, OK reports a successful binding and the address is stored
        // as emailAddress.
        activity.findViewById(R.id.button_ok).performClick();
        Backend.settle(1000);
        assertTrue(latestDialogText().contains(activity.getString(R.string.text_bind_successful)));
        assertEquals(email, stored(me).str("emailAddress"));
    }

    /**
     * The base address the confirmation link is built on, read from the application's server_path
     * string resource.
     */
    private static String serverUrl() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.server_path);
    }

    /**
     * Gathers the text of the latest dialog's whole view tree through Screens.collect, so
     * assertions can search it with contains.
     */
    private static String latestDialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    @Test
    public void successConfirmReturnsOk() throws Exception {
        Backend.signUp("宋江", "secret1");
        SuccessActivity activity = open(SuccessActivity.class, new Intent());
        assertTrue(text(activity).contains(activity.getString(R.string.text_me_check_succeed_title)));
        // Confirming sets RESULT_OK and finishes the screen.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactShowsMyPhonesAndEmail() throws Exception {
        User me = Backend.signUp("孔明", "secret1");
        stored(me).put("officePhone", "02155556666");
        stored(me).put("emailAddress", "kongming@example.com");
        // The phone and email were written straight into the store, so the user is reloaded before
        // the contacts screen opens.
        refreshMe();
        String text = text(open(MeContactActivity.class, new Intent()));
        assertTrue(text, text.contains("02155556666"));
        assertTrue(text, text.contains("kongming@example.com"));
    }

    @Test
    public void editMyPhonesSavesThemAndRefusesRepeats() throws Exception {
        User me = Backend.signUp("关羽", "secret1");
        stored(me).put("homePhone", "02111112222");
        stored(me).put("officePhone", "02133334444");
        refreshMe();
        MeEditorMyPhoneActivity activity = open(MeEditorMyPhoneActivity.class, new Intent());
        // Only rows with a stored number are shown at first: office is shown, fax is not.
        assertTrue(activity.findViewById(R.id.ed_officephone).isShown());
        assertFalse(activity.findViewById(R.id.ed_faxphone).isShown());
        ((EditText) activity.findViewById(R.id.ed_officephone)).setText("02111112222");
        nav(activity).rightButton.performClick();
        assertEquals(activity.getString(R.string.error_add_or_edit_my_phone_repeat), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.ed_officephone)).setText("02177778888");
        // A distinct number saves; the home phone keeps its value.
        nav(activity).rightButton.performClick();
        Backend.settle(1500);
        assertEquals("02177778888", stored(me).str("officePhone"));
        assertEquals("02111112222", stored(me).str("homePhone"));

        // 添加新电话 offers the rows not shown yet, and the one chosen shows
        Screens.tap(activity, activity.findViewById(R.id.ln_add_phone));
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offered != null && offered.isShowing());
        // Picks the fax row from the offered list by its label.
        shadowOf(offered).clickOnItem(Arrays.asList(shadowOf(offered).getItems()).indexOf(activity.getString(R.string.text_profile_fax_phone)));
        // Gives the choice time to take effect before the fax field's visibility is checked.
        Backend.settle(300);
        assertTrue(activity.findViewById(R.id.ed_faxphone).isShown());
    }

    @Test
    public void personalInformationSavesTheEditedFields() throws Exception {
        User me = Backend.signUp("张飞", "secret1");
        MePersonalInformationEditActivity activity = open(MePersonalInformationEditActivity.class, new Intent());
        // Edits arrive through onActivityResult with request code 263: edit type 3 carries the
        // company and type 4 the job, as the store checks below show.
        activity.onActivityResult(263, Activity.RESULT_OK, new Intent().putExtra("extra_edit_type", 3).putExtra("extar_edit_info", "天虹纺织"));
        activity.onActivityResult(263, Activity.RESULT_OK, new Intent().putExtra("extra_edit_type", 4).putExtra("extar_edit_info", "厂长"));
        // One save sends both edited fields.
        nav(activity).rightTextButton.performClick();
        Backend.settle(1500);
        assertEquals("天虹纺织", stored(me).str("company"));
        assertEquals("厂长", stored(me).str("job"));
    }

    @Test
    public void userDataDialogSavesCompanyAndJobAndMarksEmptyOnes() throws Exception {
        User me = Backend.signUp("刘备", "secret1");
        SuccessActivity host = open(SuccessActivity.class, new Intent());
        // The dialog is shown over a SuccessActivity only so that it has a host activity.
        new UserDataDialog(host, "完善资料").show();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with both fields empty saves nothing; instead it writes the dialog_comp_text marker
        // into the company field.
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals(host.getString(R.string.dialog_comp_text), ((EditText) dialog.findViewById(R.id.profile_company_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.profile_company_edit)).setText("蜀汉织造");
        ((EditText) dialog.findViewById(R.id.profile_jobs_edit)).setText("总经理");
        // With real values typed, OK saves company and job to the signed-in user.
        dialog.findViewById(R.id.button_ok).performClick();
        Backend.settle(1500);
        assertEquals("蜀汉织造", stored(me).str("company"));
        assertEquals("总经理", stored(me).str("job"));
    }

    /**
     * Makes an 8 by 8 bitmap filled with one color and encodes it as PNG. PNG is lossless, so the
     * quality of 100 has no effect on the bytes.
     */
    private static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void editMyPhotoUploadsTheCroppedAvatar() throws Exception {
        User me = Backend.signUp("赵云", "secret1");
        MeEditorMyPhotoActivity activity = open(MeEditorMyPhotoActivity.class, new Intent());
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes back with request code 201 under the extra "data".
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        nav(activity).rightTextButton.performClick();
        Backend.settle(1500);
        assertEquals(activity.getString(R.string.text_update_user_photo_successful), ShadowToast.getTextOfLatestToast());
        // The avatar saved after upload is a URL path that contains /image/.
        assertTrue(stored(me).str("avatar").contains("/image/"));
    }

    @Test
    public void lookImageShowsTheUploadedPictures() throws Exception {
        Backend.signUp("黄忠", "secret1");
        // Two pictures of different colors, sent as Base64 strings without line breaks.
        JSONArray pictures = new JSONArray().put(android.util.Base64.encodeToString(picture(0xffff0000), android.util.Base64.NO_WRAP))
                .put(android.util.Base64.encodeToString(picture(0xff00ff00), android.util.Base64.NO_WRAP));
        Backend.Reply<Object> upload = new Backend.Reply<Object>();
        Backend.app().uploadImages(pictures, upload);
        // The upload reply's Result array holds one URL per picture, in the order sent.
        JSONArray urls = ((JSONObject) upload.await().result).getJSONArray("Result");
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(urls.getString(0), urls.getString(1)));
        // The screen gets the full list and the second URL as the picture currently shown.
        LookImageActivity activity = open(LookImageActivity.class, new Intent().putStringArrayListExtra("extra_imageUrlArray", list)
                .putExtra("extra_imageUrl", list.get(1)));
        // Gives the screen time to load the pictures before its save button is pressed.
        Backend.settle(1500);
        nav(activity).rightTextButton.performClick();
        // Only the start of the save toast is compared.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存至手机sd卡"));
    }

    @Test
    public void moreAppIndustryChoosePostsTheTappedIndustry() throws Exception {
        Backend.signUp("邱十", "secret1");
        MoreAppIndustryChooseActivity activity = open(MoreAppIndustryChooseActivity.class, new Intent()
                .putStringArrayListExtra("extra_industry_list", new ArrayList<String>()));
        ListView list = (ListView) activity.findViewById(R.id.list1);
        assertTrue(list.getAdapter().getCount() > 1);
        // Builds the first row's view from the list adapter to reach its tag view.
        TagView tags = (TagView) list.getAdapter().getView(0, null, list).findViewById(R.id.business_tagview);
        // Listening starts before the tap, because on this screen tapping a tag posts the choice
        // and finishes the screen without any confirm click.
        Choices choices = listen();
        tags.getChildAt(0).performClick();
        EventBus.getDefault().unregister(choices);
        // The posted codes are just the tapped tag's tag value as a string.
        assertEquals(Arrays.asList(String.valueOf(tags.getChildAt(0).getTag())), ((IndustryChooseEvent) choices.got.get(0)).industryCodes);
        assertTrue(activity.isFinishing());
    }
}
