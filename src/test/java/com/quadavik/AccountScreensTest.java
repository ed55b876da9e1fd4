/*
 * Runs the account screens in Robolectric against Backend, a local server whose store keeps
 * records (Rec) that the tests read back. A typical test signs a user up through Backend, opens a
 * screen with open, types into views with type, and presses buttons with click or confirm. It then
 * checks the stored record, the latest toast or dialog text, or the activity the screen started
 * next. The helpers call Backend.settle(1500) after each step that reaches the server, and SMS and
 * mail codes come from Backend.start().lastCode.
 */
package com.quadavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.quadavik.app.me.account.ChangeEmailAccountActivity;
import com.quadavik.app.me.account.ChangePhoneAccountActivity;
import com.quadavik.app.me.account.CheckPasswordActivity;
import com.quadavik.app.me.SuccessActivity;
import com.quadavik.app.reg.ActiveEmailAcountActivity;
import com.quadavik.app.reg.ForgetPasswordActivity;
import com.quadavik.app.reg.ForgetPasswordForEmailActivity;
import com.quadavik.app.reg.ForgetPasswordForEmailSuccessActivity;
import com.quadavik.app.reg.LoginActivity;
import com.quadavik.app.reg.RegisterActivity;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep1Activity;
import com.quadavik.app.reg.ImproveRegistPhoneUserInfoStep2Activity;
import com.quadavik.app.reg.ImproveRegistUserInfoActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.quadavik.app.reg.UploadMatchContactsViewActivity;
import com.quadavik.app.reg.UserAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import server.Rec;

/** The account, password, binding and settings screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Starts Backend before building the screen, so requests made while it is created already
     * reach the server. setup drives the screen to the resumed state, and settle then gives those
     * requests time to answer before the test looks at it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        Backend.start();
        // A null intent becomes an empty one, for screens that need no extras.
        T activity = Robolectric.buildActivity(screen, intent == null ? new Intent() : intent).setup().get();
        Backend.settle(1500);
        return activity;
    }

    /**
     * Reads the user's record by uid from the store on each call, so it reflects what the last
     * click wrote.
     */
    private static Rec account(User user) throws Exception {
        return Backend.start().store().get("user", user.uid);
    }

    /**
     * Sets the text directly; no key events are sent, but text watchers on the view still run.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Backend.settle(1500);
    }

    /** Presses OK on the dialog shown last (the app's MessageDialogBuilder or an AlertDialog). */
    private static void confirm() throws Exception {
        // With no dialog shown this is null, and the else branch then fails the test with a
        // NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            // A dialog that is not an AlertDialog is expected to carry the app's
            // message_dialog_positive button.
            dialog.findViewById(R.id.message_dialog_positive).performClick();
        }
        Backend.settle(1500);
    }

    /** Follows a link of a mail the backend sent (GET on the stand-in). */
    private static void followMailLink(String call, String account) throws Exception {
        // Builds a GET to the server's port. The call name is the path, and the account is
        // URL-encoded, so an @ in a mail account becomes %40. The code is the last one the backend
        // recorded for that account.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.start().port() + "/" + call
                + "?account=" + URLEncoder.encode(account, "UTF-8") + "&code=" + Backend.start().lastCode(account)).openConnection();
        // Only a 200 reply counts as the link being followed.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** A new e-mail account, registered through the app and held (not signed in) by the current user as the sign-up screens leave it. */
    private static String newMailAccount() throws Exception {
        // Building the address from Backend.newPhone keeps each test's mail account different from
        // the others.
        String email = "u" + Backend.newPhone() + "@example.com";
        Backend.Reply<Object> register = new Backend.Reply<Object>();
        Backend.app().register(email, "secret1", register);
        // Blocks until the register reply arrives, so the account exists before any screen opens.
        register.await();
        // Screens that read the current user's account and password now see the new mail account,
        // without a sign-in.
        Backend.app().getCurrentUser().account = email;
        Backend.app().getCurrentUser().password = "secret1";
        return email;
    }

    /** Picks an industry through the screen's industry button and the first identity in the picker. */
    private static String pickIndustryAndIdentity(Activity a) throws Exception {
        // Takes the first industry group and then the first code within it, so the stored code can
        // be compared after saving.
        IndustryUniteCode first = UserIndustryConstant.getFirstIndustryUniteCode();
        String code = UserIndustryConstant.getIndustryCollection(first.iuCode)[0].iuCode;
        Screens.chooseIndustry(a, R.id.button_industry, code);
        // Opens the identity picker and accepts it with OK, leaving its initial choice.
        a.findViewById(R.id.button_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_dialog_ok).performClick();
        return code;
    }

    private static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null both when nothing was started and when the intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void changePasswordSavesTheNewPassword() throws Exception {
        User user = Backend.signUp("改密", "secret1");
        ChangePasswordActivity a = open(ChangePasswordActivity.class, null);
        type(a, R.id.input_old_password, "secret1");
        type(a, R.id.input_new_password, "secret2");
        // The right text button of the navigation bar submits the change, and confirm presses OK
        // on the dialog that follows.
        a.getNavigationBarHelper().rightTextButton.performClick();
        confirm();
        assertEquals("secret2", account(user).str("password"));
    }

    @Test
    public void changePasswordWithAnEmptyFieldSaysSo() throws Exception {
        Backend.signUp("改密空", "secret1");
        ChangePasswordActivity a = open(ChangePasswordActivity.class, null);
        type(a, R.id.input_old_password, "secret1");
        // No settle here: the empty-field toast must appear from the click itself, before any
        // server reply.
        a.getNavigationBarHelper().rightTextButton.performClick();
        assertEquals(a.getString(R.string.text_input_can_not_be_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        User user = Backend.signUp("反馈", "secret1");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        type(a, R.id.feedback_content, "希望增加夜间模式");
        a.getNavigationBarHelper().rightTextButton.performClick();
        confirm();
        assertEquals("希望增加夜间模式", Backend.start().store().first("feedback", "uid", user.uid).str("feedbackText"));
    }

    @Test
    public void privacySettingIsSavedOnLeaving() throws Exception {
        User user = Backend.signUp("隐私", "secret1");
        PrivacySettingActivity a = open(PrivacySettingActivity.class, null);
        // The current state is read first so that the check below expects its opposite, as text:
        // shown true means a stored false.
        boolean shown = ((android.widget.CheckBox) a.findViewById(R.id.check_phone)).isChecked();
        // The tap goes to the row layout, which has to flip the checkbox.
        click(a, R.id.check_phone_layout);
        // The setting is only checked after finish, so it must be sent when the screen closes.
        a.finish();
        Backend.settle(1500);
        assertEquals(String.valueOf(!shown), ((Rec) account(user).get("privacy")).str("showPhone"));
    }

    @Test
    public void messagePushSettingIsSavedOnLeaving() throws Exception {
        User user = Backend.signUp("推送", "secret1");
        MessagePushSettingActivity a = open(MessagePushSettingActivity.class, null);
        boolean voice = ((android.widget.CheckBox) a.findViewById(R.id.check_voice)).isChecked();
        click(a, R.id.check_voice_layout);
        a.finish();
        Backend.settle(1500);
        assertEquals(String.valueOf(!voice), ((Rec) account(user).get("messageSettings")).str("voice"));
        // signed in again on a device that kept nothing: the screen shows the saved setting
        ((com.bellatro.client.android.service.AppUser) Backend.app().getCurrentUser()).msgVoiceNotice = voice;
        // The local flag was just reset to the old value, so the check below passes only if the
        // setting comes from the server.
        Backend.login(user.account, "secret1");
        MessagePushSettingActivity again = open(MessagePushSettingActivity.class, null);
        assertEquals(!voice, ((android.widget.CheckBox) again.findViewById(R.id.check_voice)).isChecked());
    }

    @Test
    public void schemaCallbackGoesOnToTheMainScreenWhenSignedIn() throws Exception {
        Backend.signUp("链接", "secret1");
        SchemaRMTDataCallbackActivity a = open(SchemaRMTDataCallbackActivity.class, null);
        // With a signed-in user and no extras, opening alone must start MainActivity.
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test
    public void userAccountRegistersAndAsksForTheSmsCode() throws Exception {
        // No user is signed up first; the screen registers a new one from the typed phone number.
        UserAccountActivity a = open(UserAccountActivity.class, null);
        String phone = Backend.newPhone();
        type(a, R.id.reg_input_account, phone);
        type(a, R.id.reg_input_pwd, "secret1");
        click(a, R.id.reg_next_step);
        assertNotNull(Backend.start().store().first("user", "account", phone));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImproveRegistPhoneUserInfoStep1Activity.class.getName(), next.getComponent().getClassName());
        // The next screen must be told to ask for the SMS code.
        assertTrue(next.getBooleanExtra("extra_useValidateCode", false));
    }

    @Test
    public void userAccountRefusesAnAccountThatIsNeitherPhoneNorMail() throws Exception {
        UserAccountActivity a = open(UserAccountActivity.class, null);
        // abc is neither a phone number nor a mail address, so a toast refuses it.
        type(a, R.id.reg_input_account, "abc");
        type(a, R.id.reg_input_pwd, "secret1");
        click(a, R.id.reg_next_step);
        assertEquals(a.getString(R.string.text_reg_account_is_miss), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkPasswordOpensThePhoneChangeScreen() throws Exception {
        Backend.signUp("验密", "secret1");
        CheckPasswordActivity a = open(CheckPasswordActivity.class, null);
        // The right password must lead on to the phone change screen.
        type(a, R.id.input_password, "secret1");
        click(a, R.id.button_ok);
        assertEquals(ChangePhoneAccountActivity.class.getName(), next(a));
    }

    @Test
    public void uploadContactsGoesOnToTheRecommendations() throws Exception {
        Backend.signUp("通讯录", "secret1");
        UploadMatchContactsViewActivity a = open(UploadMatchContactsViewActivity.class, null);
        // The screen must move on to the recommendations by itself once opened, with no tap.
        assertEquals(RecommendUserListActivity.class.getName(), next(a));
    }

    @Test
    public void recommendedUsersAreListedAndRequested() throws Exception {
        // The cardExchange check below expects the request to come from the last user signed up
        // (me) and go to the first (other).
        final long other = Backend.signUp("推荐甲", "secret1").uid;
        Backend.signUp("推荐乙", "secret1");
        final long me = Backend.signUp("推荐我", "secret1").uid;
        RecommendUserListActivity a = open(RecommendUserListActivity.class, null);
        assertTrue(a.getListView().getAdapter().getCount() >= 2);
        click(a, R.id.home_list_button);
        // num falls back to 0 for a missing field, so records without uids never match.
        assertTrue(!Backend.start().store().where("cardExchange",
                r -> r.num("fromUid", 0) == me && r.num("toUid", 0) == other).isEmpty());
    }

    @Test
    public void bindEmailSendsTheMailAndOpensTheCheck() throws Exception {
        Backend.signUp("绑邮箱", "secret1");
        // extra_Type 0 is used with a mail address here, and 1 with a phone number in the next
        // test.
        BindAccountGetIpad_BindEmailOrPhoneActivity a = open(BindAccountGetIpad_BindEmailOrPhoneActivity.class,
                new Intent().putExtra("extra_Type", 0));
        String email = "b" + Backend.newPhone() + "@example.com";
        type(a, R.id.input, email);
        click(a, R.id.inputComplete_bt);
        // A code recorded for the address shows that the bind mail was sent.
        assertNotNull(Backend.start().lastCode(email));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindAccountGetIpad_CheckActivity.class.getName(), next.getComponent().getClassName());
        // The check screen gets the address in extra_Content.
        assertEquals(email, next.getStringExtra("extra_Content"));
    }

    @Test
    public void bindPhoneWithAWrongNumberSaysSo() throws Exception {
        Backend.signUp("绑手机错", "secret1");
        BindAccountGetIpad_BindEmailOrPhoneActivity a = open(BindAccountGetIpad_BindEmailOrPhoneActivity.class,
                new Intent().putExtra("extra_Type", 1));
        // 12 is far too short for a mobile number, so the screen must refuse it with a toast.
        type(a, R.id.input, "12");
        click(a, R.id.inputComplete_bt);
        assertEquals(a.getString(R.string.error_must_enter_the_correct_mobile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindCheckBindsThePhoneWithTheSmsCode() throws Exception {
        User user = Backend.signUp("绑手机", "secret1");
        String phone = Backend.newPhone();
        Backend.Reply<Object> sent = new Backend.Reply<Object>();
        // Requests the SMS code through the app service before the check screen opens, so lastCode
        // has one for the number.
        Backend.app().sendMobileCode(1, phone, 1, sent);
        sent.await();
        BindAccountGetIpad_CheckActivity a = open(BindAccountGetIpad_CheckActivity.class,
                new Intent().putExtra("extra_CheckType", 1).putExtra("extra_Content", phone));
        type(a, R.id.input, Backend.start().lastCode(phone));
        click(a, R.id.button_ok);
        // Success shows in the app's message dialog, and the server stores the number as
        // otherPhone1st.
        assertEquals(a.getString(R.string.text_bind_successful),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message)).getText().toString());
        assertEquals(phone, account(user).str("otherPhone1st"));
    }

    @Test
    public void bindCheckWithAnEmptyCodeAsksForTheCode() throws Exception {
        Backend.signUp("空码", "secret1");
        BindAccountGetIpad_CheckActivity a = open(BindAccountGetIpad_CheckActivity.class,
                new Intent().putExtra("extra_CheckType", 1).putExtra("extra_Content", Backend.newPhone()));
        click(a, R.id.button_ok);
        // With no code typed, the prompt must show in the message dialog rather than in a toast.
        assertEquals("请输入验证码",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_message)).getText().toString());
    }

    @Test
    public void changePhoneAccountMovesTheAccountToTheNewNumber() throws Exception {
        User user = Backend.signUp("换手机", "secret1");
        ChangePhoneAccountActivity a = open(ChangePhoneAccountActivity.class, null);
        String phone = Backend.newPhone();
        type(a, R.id.input_phone, phone);
        // getcode has the server record a code for the new number, which is then typed back and
        // validated.
        click(a, R.id.button_getcode);
        type(a, R.id.input_code, Backend.start().lastCode(phone));
        click(a, R.id.button_validate);
        assertEquals(phone, account(user).str("account"));
        // the client's too: the contact screens mark and guard the account's number by it
        assertEquals(phone, Backend.app().getCurrentUser().account);
        assertEquals(SuccessActivity.class.getName(), next(a));
    }

    @Test
    public void changePhoneAccountWithAWrongCodeChangesNothingAndSaysSo() throws Exception {
        User user = Backend.signUp("错码", "secret1");
        ChangePhoneAccountActivity a = open(ChangePhoneAccountActivity.class, null);
        String phone = Backend.newPhone();
        type(a, R.id.input_phone, phone);
        click(a, R.id.button_getcode);
        // Appending 9 makes the typed code one character longer than the real one, so it cannot
        // match.
        type(a, R.id.input_code, Backend.start().lastCode(phone) + "9");
        click(a, R.id.button_validate);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Nothing may change: not the stored account, not the client's mobilePhone, and the screen
        // must start nothing.
        assertEquals(user.account, account(user).str("account"));
        assertTrue(!phone.equals(Backend.app().getCurrentUser().mobilePhone));
        assertEquals(null, next(a));
    }

    @Test
    public void changeEmailAccountMovesTheAccountAfterTheMailLink() throws Exception {
        User user = Backend.signUp("换邮箱", "secret1");
        ChangeEmailAccountActivity a = open(ChangeEmailAccountActivity.class, null);
        String email = "c" + Backend.newPhone() + "@example.com";
        type(a, R.id.input_email, email);
        // Following the mailed link before pressing OK is what lets the account move.
        click(a, R.id.button_getlink);
        followMailLink("confirmAccountChange", email);
        click(a, R.id.button_ok);
        assertEquals(email, account(user).str("account"));
        assertEquals(SuccessActivity.class.getName(), next(a));
    }

    @Test
    public void forgetPasswordSetsANewPasswordWithTheSmsCode() throws Exception {
        User user = Backend.signUp("忘密", "secret1");
        ForgetPasswordActivity a = open(ForgetPasswordActivity.class, null);
        // The account from signUp doubles as the phone number here, since the SMS code is read
        // back for it.
        type(a, R.id.input_phone, user.account);
        click(a, R.id.button_getcode);
        type(a, R.id.input_code, Backend.start().lastCode(user.account));
        type(a, R.id.reg_input_pwd, "secret9");
        click(a, R.id.button_next);
        assertEquals("secret9", account(user).str("password"));
        assertEquals(a.getString(R.string.text_reg_pwd_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgetPasswordRefusesAShortPasswordWithTheRule() throws Exception {
        User user = Backend.signUp("短密", "secret1");
        ForgetPasswordActivity a = open(ForgetPasswordActivity.class, null);
        // Before any request is made, the button shows text_get_validate_code.
        assertEquals(a.getString(R.string.text_get_validate_code), ((TextView) a.findViewById(R.id.button_getcode)).getText().toString());
        type(a, R.id.input_phone, user.account);
        // 1234 was never sent; the five-character password must still bring the six-character
        // rule's toast and leave the stored password as it was.
        type(a, R.id.input_code, "1234");
        type(a, R.id.reg_input_pwd, "12345");
        click(a, R.id.button_next);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", account(user).str("password"));
    }

    @Test
    public void passwordInputsStayHiddenUntilTheEyeIsTapped() throws Exception {
        Backend.signUp("藏密", "secret1");
        // All three screens use the same ids reg_input_pwd and reg_icon_show, and the screen's
        // name labels any failing assertion.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ForgetPasswordActivity.class, LoginActivity.class, RegisterActivity.class)) {
            Activity a = open(screen, null);
            TextView password = (TextView) a.findViewById(R.id.reg_input_pwd);
            assertTrue(screen.getName(), password.getTransformationMethod() instanceof PasswordTransformationMethod);
            click(a, R.id.reg_icon_show);
            // After the eye is tapped, the field must show plain text, so no password
            // transformation may be set.
            assertTrue(screen.getName(), !(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }

    @Test
    public void forgetPasswordForEmailMailsTheCode() throws Exception {
        String email = newMailAccount();
        ForgetPasswordForEmailActivity a = open(ForgetPasswordForEmailActivity.class, null);
        // Mails already sent to the address are counted first, so exactly one new mail is
        // expected.
        int mails = Backend.start().store().where("outbox", "to", email).size();
        type(a, R.id.reg_input_email, email);
        click(a, R.id.button_next);
        assertEquals(mails + 1, Backend.start().store().where("outbox", "to", email).size());
        assertEquals(ForgetPasswordForEmailSuccessActivity.class.getName(), next(a));
    }

    @Test
    public void forgetPasswordForEmailSuccessShowsTheAddressAndResends() throws Exception {
        String email = newMailAccount();
        // No extras are passed, so the address in the tips must come from the current user that
        // newMailAccount set.
        ForgetPasswordForEmailSuccessActivity a = open(ForgetPasswordForEmailSuccessActivity.class, null);
        assertTrue(((TextView) a.findViewById(R.id.text_tips)).getText().toString().contains(email));
        int mails = Backend.start().store().where("outbox", "to", email).size();
        // Resending must add exactly one mail.
        click(a, R.id.button_resent);
        assertEquals(mails + 1, Backend.start().store().where("outbox", "to", email).size());
    }

    @Test
    public void activeEmailSignsInOnceTheMailLinkIsFollowed() throws Exception {
        String email = newMailAccount();
        ActiveEmailAcountActivity a = open(ActiveEmailAcountActivity.class, null);
        assertTrue(((TextView) a.findViewById(R.id.text_tips)).getText().toString().contains(email));
        // The link is followed before OK. OK must then sign the user in with the mail account and
        // go on to ImproveRegistUserInfoActivity.
        followMailLink("activateEmail", email);
        click(a, R.id.button_ok);
        assertEquals(ImproveRegistUserInfoActivity.class.getName(), next(a));
        assertEquals(email, Backend.app().getCurrentUser().account);
    }

    @Test
    public void improveRegistUserInfoCompletesTheAccount() throws Exception {
        String email = newMailAccount();
        // Activates the mail account before the screen opens.
        followMailLink("activateEmail", email);
        ImproveRegistUserInfoActivity a = open(ImproveRegistUserInfoActivity.class, null);
        type(a, R.id.input_chinese_name, "王小明");
        String code = pickIndustryAndIdentity(a);
        click(a, R.id.button_next);
        // The record is found by account, since the test keeps no uid for a user registered this
        // way.
        Rec user = Backend.start().store().first("user", "account", email);
        assertEquals("王小明", user.str("chineseName"));
        assertEquals(code, user.str("personIUCode"));
        assertEquals(UploadMatchContactsViewActivity.class.getName(), next(a));
    }

    @Test
    public void improveStep1SavesTheNameWithTheSmsCode() throws Exception {
        String phone = Backend.newPhone();
        Backend.Reply<Object> register = new Backend.Reply<Object>();
        // registAccount is used for a phone account, where newMailAccount uses register.
        Backend.app().registAccount(phone, "secret1", register);
        register.await();
        Backend.app().getCurrentUser().account = phone;
        Backend.app().getCurrentUser().password = "secret1";
        // true makes the screen show the code field; lastCode(phone) is the last code the server
        // recorded for the number.
        ImproveRegistPhoneUserInfoStep1Activity a = open(ImproveRegistPhoneUserInfoStep1Activity.class,
                new Intent().putExtra("extra_useValidateCode", true));
        type(a, R.id.input_chinese_name, "李四");
        type(a, R.id.input_code, Backend.start().lastCode(phone));
        click(a, R.id.button_next);
        assertEquals("李四", Backend.start().store().first("user", "account", phone).str("chineseName"));
        assertEquals(ImproveRegistPhoneUserInfoStep2Activity.class.getName(), next(a));
    }

    @Test
    public void improveStep1RefusesANameThatIsNotChinese() throws Exception {
        ImproveRegistPhoneUserInfoStep1Activity a = open(ImproveRegistPhoneUserInfoStep1Activity.class,
                new Intent().putExtra("extra_useValidateCode", false));
        // false must hide both the code field and its button.
        assertTrue(!a.findViewById(R.id.input_code).isShown() && !a.findViewById(R.id.button_getcode).isShown());
        // x is one Latin letter, not the 2 to 5 Chinese characters the toast asks for.
        type(a, R.id.input_chinese_name, "x");
        click(a, R.id.button_next);
        assertEquals(a.getString(R.string.text_reg_please_input_2_5_chinese_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void improveStep2SavesIndustryAndIdentityAndSignsIn() throws Exception {
        User user = Backend.signUp("行业", "secret1");
        ImproveRegistPhoneUserInfoStep2Activity a = open(ImproveRegistPhoneUserInfoStep2Activity.class, null);
        String code = pickIndustryAndIdentity(a);
        click(a, R.id.button_next);
        assertEquals(code, account(user).str("personIUCode"));
        // An identityType above 0 shows that the picker's identity was saved along with the
        // industry code.
        assertTrue(account(user).integer("identityType", 0) > 0);
        assertEquals(UploadMatchContactsViewActivity.class.getName(), next(a));
    }

    @Test
    public void linkedInLoginOpensTheAuthorizationPage() throws Exception {
        // Checks only the title and the web view; the authorization page is recognized by
        // oauth2/authorization in the last loaded URL.
        LinkedInLoginActivity a = open(LinkedInLoginActivity.class, null);
        assertEquals(a.getString(R.string.text_bind_linkedin), a.getNavigationBarHelper().titleView.getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl()
                .contains("oauth2/authorization"));
    }

    @Test
    public void toolsPageOpensWithTheSession() throws Exception {
        Backend.signUp("工具", "secret1");
        // snid is the session id that the tools URL must carry.
        String session = Backend.app().getCurrentUser().snid;
        RMTToolsActivity a = open(RMTToolsActivity.class, new Intent().putExtra("extra_url", RMTToolsActivity.URL_LOAN));
        String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        // A non-empty session keeps the check below from passing on a bare _SNID= parameter.
        assertTrue(session.length() > 0);
        assertTrue(url, url.contains("_SNID=" + session));
    }
}
