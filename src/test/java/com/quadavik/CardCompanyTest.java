/*
 * Drives the app's card, company, verification, VIP and QR screens under Robolectric against a
 * local BackendServer. Each test first signs up a fresh account through Backend.signUp. It then
 * opens a screen with Screens.open and acts on it with clicks, each followed by Backend.settle so
 * background calls finish and the main looper catches up. Outcomes are read from widgets, the next
 * started intent, toasts, dialogs or the server's record store. Shared helpers build a JPEG card
 * picture, answer the camera intents that screens start, and gather the text of the latest dialog.
 */
package com.quadavik;

import static com.quadavik.Screens.nextScreen;
import static com.quadavik.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.bellatro.client.android.service.User;
import com.quadavik.app.me.MeActivity;
import com.quadavik.app.me.MeBusinessCardActivity;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.quadavik.app.me.auth.UserAuthOcrInfoActivity;
import com.quadavik.app.me.auth.UserAuthReviewFaildActivity;
import com.quadavik.app.me.auth.UserAuthReviewOrSuccessActivity;
import com.quadavik.app.me.auth.UserAuthUpdateChineseNameActivity;
import com.quadavik.app.me.jiayi.YiJiaMeActivity;
import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.qrcode.ScanQRCodeActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.me.vip.VipPayInfoActivity;

import server.Rec;

/** Name cards, company pages, verification, VIP and the QR code card, each through its real screen. */
@RunWith(RobolectricTestRunner.class)
public class CardCompanyTest {

    /**
     * Runs before every test. Reusing an existing server, or moving to a free port when another
     * JVM holds the configured one, it points the app's client at the server whose store the
     * assertions read.
     */
    @org.junit.Before
    public void ownBackend() throws Exception {
        Backend.startOwn();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no such view exists.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * After the click, 1.5 seconds of looper time pass so that any backend call the click started
     * can return before the caller asserts.
     */
    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Backend.settle(1500);
    }

    /** A picture of a card (JPEG), as a camera would write it. */
    private static byte[] jpeg() throws Exception {
        // The size matters: a quarter turn of this 320 by 200 picture gives width 200, which the
        // name card rotation test checks.
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.BLUE);
        g.fillRect(20, 20, 120, 40);
        // The graphics context is released before encoding, so the drawing is complete when
        // ImageIO reads the pixels.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Answers the camera the screen opened: writes a card picture where it asked and returns RESULT_OK. */
    private static void shoot(Activity a) throws Exception {
        // The camera intent must be the next unread started activity. An earlier intent left
        // unconsumed would come first and fail the action check.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen names its output file in EXTRA_OUTPUT. The picture is written at that path so
        // the screen finds it when the result arrives.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream file = new FileOutputStream(new File(out.getPath()));
        file.write(jpeg());
        file.close();
        // The result carries no data intent, so the screen has to read the picture from the file
        // it asked for. The two seconds of settling leave time for the upload and reply that
        // follow.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Backend.settle(2000);
    }

    /**
     * If the latest AlertDialog is still showing, its message is returned. Otherwise the texts of
     * all TextViews in the latest dialog's window are joined, one per line, which also covers
     * custom dialogs without a message. With no dialog the result is the empty string.
     */
    private static String dialogText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) {
            return String.valueOf(shadowOf(alert).getMessage());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.getWindow() != null) {
            collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /**
     * Depth-first in child order. EditTexts and Buttons are collected too, since they extend
     * TextView. Visibility is not checked.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * await gives up after 60 seconds. On a timeout both fields stay null, so this returns null
     * and the caller's next dereference throws. A client error fails the test with the given
     * label.
     */
    private static JSONObject call(String what, Backend.Reply<Object> reply) throws Exception {
        reply.await();
        assertNull(what, reply.error);
        return (JSONObject) reply.result;
    }

    /**
     * The screen is expected to prefill the name and phone of the account just signed up. With the
     * company cleared, submit must start no screen. With company, address and industry filled,
     * submit moves to the picture step and carries the company name on.
     */
    @Test
    public void businessCardEditPrefillsAndChecksCompany() throws Exception {
        User me = Backend.signUp("赵名片", "secret1");
        BusinessCardEditActivity a = open(BusinessCardEditActivity.class, new Intent());
        assertEquals("赵名片", text(a, R.id.business_card_chinese_name));
        assertEquals(me.account, text(a, R.id.business_card_phone));
        ((EditText) a.findViewById(R.id.business_card_company_name)).setText("");
        click(a, R.id.nav_right);
        assertNull(nextScreen(a));
        ((EditText) a.findViewById(R.id.business_card_company_name)).setText("名片科技");
        ((EditText) a.findViewById(R.id.business_card_company_address)).setText("上海市");
        Screens.chooseIndustry(a, R.id.business_card_industry, "0101");
        click(a, R.id.nav_right);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The failure message holds the latest toast and the industry text, so a refused submit
        // shows why it was refused.
        assertNotNull(ShadowToast.getTextOfLatestToast() + "/" + text(a, R.id.business_card_industry), next);
        assertEquals(BusinessCardImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("名片科技", next.getStringExtra("mCompanyName"));
    }

    /**
     * A refused submit marks each missing required field (company, industry) by showing its hint in red, so the
     * user sees what to fill in; the inputs had no hints, so the refusal showed nothing.
     */
    @Test
    public void businessCardEditMarksTheMissingFieldsWhenRefused() throws Exception {
        Backend.signUp("孙名片", "secret1");
        BusinessCardEditActivity a = open(BusinessCardEditActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.business_card_company_name)).setText("");
        click(a, R.id.nav_right);
        assertNull(nextScreen(a));
        // The same colour resource is expected as the hint colour of both required fields.
        int red = a.getResources().getColor(R.color.red_color_for_product_favorited);
        TextView company = (TextView) a.findViewById(R.id.business_card_company_name);
        TextView industry = (TextView) a.findViewById(R.id.business_card_industry);
        assertEquals("", company.getText().toString());
        assertEquals("请输入公司名称", String.valueOf(company.getHint()));
        assertEquals(red, company.getCurrentHintTextColor());
        assertEquals("", industry.getText().toString());
        assertEquals("选择行业", String.valueOf(industry.getHint()));
        assertEquals(red, industry.getCurrentHintTextColor());
        // Both fields must be shown and laid out with a nonzero height, so the red hints can
        // actually be seen.
        assertTrue(company.isShown() && company.getHeight() > 0 && industry.isShown() && industry.getHeight() > 0);
    }

    /**
     * Submitting before any picture is chosen must raise a prompt toast. The picture is then
     * supplied through the chooser, and the second submit must store exactly one card order for
     * this account, carrying the company from the intent extras.
     */
    @Test
    public void businessCardImageAsksForPictureThenSendsCard() throws Exception {
        User me = Backend.signUp("钱印卡", "secret1");
        Intent intent = new Intent().putExtra("mCompanyName", "印卡公司").putExtra("mJob", "经理").putExtra("mIndustryUnionCode", "0101");
        BusinessCardImageActivity a = open(BusinessCardImageActivity.class, intent);
        click(a, R.id.nav_right);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("请"));
        File picture = new File(a.getCacheDir(), "card.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(jpeg());
        out.close();
        click(a, R.id.business_card_layout);
        // Picks the chooser's second entry. The intent it starts is answered below with the
        // picture's file Uri as data, as a picture picker returns it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Backend.settle(500);
        click(a, R.id.nav_right);
        // A count of exactly one also shows that the refused first submit stored no order.
        List<Rec> orders = Backend.start().store().where("businessCardOrder", "uid", me.uid);
        assertEquals(1, orders.size());
        assertEquals("印卡公司", orders.get(0).str("company"));
        assertTrue(dialogText().contains("名片上传成功"));
    }

    @Test
    public void companyAuthScanCardReadsCardThenOpensValidation() throws Exception {
        Backend.signUp("孙扫描", "secret1");
        CompanyAuthScanCardActivity a = open(CompanyAuthScanCardActivity.class, new Intent());
        // No settle here: shoot() settles after it delivers the camera result.
        a.findViewById(R.id.scan_button).performClick();
        shoot(a);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompanyValidateActivity.class.getName(), next.getComponent().getClassName());
        // The next screen receives a URL into the server's image path, which shows the picture was
        // uploaded before validation opened.
        assertTrue(next.getStringExtra("extra_cardUrl").contains("/image/"));
    }

    /**
     * Two accounts save the same company name, so the company has two members when the second
     * account opens its page. The edits made on the page must reach the company record.
     */
    @Test
    public void companyProfileShowsCompanyAndMemberSavesEdits() throws Exception {
        String company = "周氏机床有限公司";
        Backend.signUp("周同事", "secret1");
        Backend.app().saveCompanyInfo(company, "工程师", "机械", new Backend.Reply<Object>());
        // The first save is not awaited. Settling lets it land before the second account signs in
        // and replaces the current user.
        Backend.settle(500);
        Backend.signUp("周老板", "secret1");
        Backend.Reply<Object> saved = new Backend.Reply<Object>();
        Backend.app().saveCompanyInfo(company, "总经理", "机械", saved);
        // The second save's reply gives the companyId that the profile page is opened with.
        int companyId = call("saveCompanyInfo", saved).getJSONObject("Result").getInt("companyId");
        Backend.Reply<Object> refreshed = new Backend.Reply<Object>();
        Backend.app().refreshUserInfo(refreshed);
        call("refreshUserInfo", refreshed);
        // Only after refreshUserInfo does the current user carry the companyId the save assigned.
        assertEquals(companyId, Backend.app().getCurrentUser().companyId);
        CompanyProfileDetailActivity a = open(CompanyProfileDetailActivity.class, new Intent().putExtra("extra_companyId", companyId));
        assertEquals(company, text(a, R.id.text_company));
        assertTrue(text(a, R.id.text_company_member_count).contains("2"));
        ((EditText) a.findViewById(R.id.text_company_profile)).setText("专做机床");
        Screens.chooseIndustry(a, R.id.button_company_industry, "0302");
        click(a, R.id.nav_right);
        Rec stored = Backend.start().store().get("company", companyId);
        // The dialog's text serves as the failure message, so a refused save shows what the screen
        // said.
        assertEquals(dialogText(), "专做机床", stored.str("profile"));
        assertEquals("0302", stored.str("industry"));
    }

    /**
     * An empty company name must show the exact error dialog and send nothing. With name and email
     * filled, a company application holding the email is stored and the email step opens.
     */
    @Test
    public void companyValidateChecksNameThenSendsMail() throws Exception {
        User me = Backend.signUp("吴认证", "secret1");
        CompanyValidateActivity a = open(CompanyValidateActivity.class, new Intent().putExtra("extra_cardUrl", "http://127.0.0.1/image/1"));
        ((EditText) a.findViewById(R.id.input_company_name)).setText("");
        click(a, R.id.button_next);
        assertEquals(a.getString(R.string.error_must_enter_the_company_name), dialogText());
        ((EditText) a.findViewById(R.id.input_company_name)).setText("吴氏贸易");
        ((EditText) a.findViewById(R.id.input_company_email)).setText("wu@wushi.com");
        click(a, R.id.button_next);
        List<Rec> applies = Backend.start().store().where("companyApply", "uid", me.uid);
        assertEquals("wu@wushi.com", applies.get(0).str("email"));
        assertEquals(CompanyValidateEmailActivity.class.getName(), nextScreen(a));
    }

    /**
     * Requests validation straight through the client to get the application id, then checks the
     * email step in order. Before the mail link is followed, next shows the not-validated message.
     * After the link is confirmed over HTTP, next opens the colleague list. Inviting three matched
     * colleagues by SMS completes the request, with three verifications recorded.
     */
    @Test
    public void companyValidateEmailWaitsForTheMailLinkThenInvitesColleagues() throws Exception {
        User me = Backend.signUp("郑邮箱", "secret1");
        Backend.Reply<Object> sent = new Backend.Reply<Object>();
        Backend.app().requestCompanyValidate("zheng@zheng.cn", "郑氏", "0101", "", sent);
        long applyId = call("requestCompanyValidate", sent).getJSONObject("Result").getJSONObject("applyInfo").getLong("id");
        CompanyValidateEmailActivity a = open(CompanyValidateEmailActivity.class, new Intent().putExtra("extra_email", "zheng@zheng.cn"));
        assertTrue(text(a, R.id.text_tips).contains("zheng@zheng.cn"));
        Screens.tap(a, a.findViewById(R.id.button_next));
        assertEquals(a.getString(R.string.text_company_email_unvalidate_please_check_it), dialogText());
        // serverUrl is the address startOwn gave the client, so the link reaches the same server
        // the app talks to.
        java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(com.bellatro.client.android.service.ServerConfig.serverUrl
                + "/confirmCompanyEmail?applyId=" + applyId + "&code=" + Backend.start().lastCode("zheng@zheng.cn")).openConnection();
        assertEquals(200, link.getResponseCode());
        Screens.tap(a, a.findViewById(R.id.button_next));
        Intent contactsStep = shadowOf(a).getNextStartedActivity();
        assertEquals(CompanyLocalContactsListActivity.class.getName(), contactsStep.getComponent().getClassName());
        // three colleagues in the phone book, uploaded as the app uploads it
        String[] colleagues = {"郑同事一", "郑同事二", "郑同事三"};
        RoboCursor book = new RoboCursor();
        book.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER));
        book.setResults(new Object[][] {{1L, colleagues[0], "13911110001"}, {2L, colleagues[1], "13911110002"}, {3L, colleagues[2], "13911110003"}});
        // Queries on the phone contacts Uri now return these three rows. Both the contact upload
        // and the contacts screen read them through the same resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
        Backend.Reply<Object> uploaded = new Backend.Reply<Object>();
        Backend.app().uploadMatchContacts(true, uploaded);
        call("uploadMatchContacts", uploaded);
        CompanyLocalContactsListActivity contacts = open(CompanyLocalContactsListActivity.class, contactsStep);
        ListView list = contacts.getListView();
        for (String name : colleagues) {
            // rowOf gives an adapter position. ListView children exist only for visible rows, so
            // the first visible position is subtracted to get the child index.
            Screens.tap(contacts, list.getChildAt(Screens.rowOf(list, name) - list.getFirstVisiblePosition()));
        }
        Screens.tap(contacts, contacts.findViewById(R.id.button_invite));
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        for (int i = 1; i <= 3; i++) {
            // Each number, the last one included, must be followed by a semicolon; for i = 3 that
            // is "13911110003;".
            assertTrue(sms.getDataString(), sms.getDataString().contains("1391111000" + i + ";"));
        }
        shadowOf(contacts).receiveResult(sms, Activity.RESULT_OK, null);
        Backend.settle(1000);
        assertTrue(dialogText().contains(a.getString(R.string.text_company_validate_completed_and_thanks)));
        // integer falls back to 0 when the record has no verified field.
        assertEquals(3, Backend.start().store().get("companyApply", applyId).integer("verified", 0));
        // the validation, opened again, reads the request completed
        CompanyValidateActivity again = open(CompanyValidateActivity.class, new Intent().putExtra("extra_email", "zheng@zheng.cn"));
        ((EditText) again.findViewById(R.id.input_company_name)).setText("郑氏");
        Screens.tap(again, again.findViewById(R.id.button_next));
        // Reopening validation for the same email must report the request as already completed
        // instead of starting a new one.
        assertEquals(a.getString(R.string.text_company_validate_completed_and_thanks), dialogText());
    }

    /**
     * The keywords passed in prefill the input. An empty input is refused with a toast. New
     * keywords are saved to the user record's supply_keywords, and the screen closes.
     */
    @Test
    public void editorKeywordsRefusesEmptyAndSavesKeywords() throws Exception {
        User me = Backend.signUp("王关键", "secret1");
        // The information type is passed as the enum constant's name.
        Intent intent = new Intent().putExtra("extra_infoType", SDRMethod.SUPPLY_KEYDOWN.name()).putExtra("extra_keywords", "钢材 铝材");
        EditorkeywordsActivity a = open(EditorkeywordsActivity.class, intent);
        assertTrue(text(a, R.id.editText_ketwords).startsWith("钢材 铝材"));
        ((EditText) a.findViewById(R.id.editText_ketwords)).setText("");
        click(a, R.id.nav_right_text);
        assertEquals(a.getString(R.string.tips_can_not_input_empty_supply_demand_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editText_ketwords)).setText("钢材 铜材");
        click(a, R.id.nav_right_text);
        assertEquals("钢材 铜材", Backend.start().store().get("user", me.uid).str("supply_keywords"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void nameCardImageTurnsTheStoredPicture() throws Exception {
        Backend.signUp("冯旋转", "secret1");
        Backend.Reply<Object> up = new Backend.Reply<Object>();
        Backend.app().uploadNameCardImage(1, jpeg(), up);
        String url = call("uploadNameCardImage", up).getJSONArray("Result").getString(0);
        // The image id is the URL's last path segment; for ".../image/42" it is 42. It is used to
        // look up the stored image record.
        long imageId = Long.parseLong(url.substring(url.lastIndexOf('/') + 1));
        HandlerNameCardImageActivity a = open(HandlerNameCardImageActivity.class,
                new Intent().putExtra("extra_nameCardId", 7).putExtra("extra_nameCardImageSrc", url));
        click(a, R.id.rotate_left);
        // A further 1.5 seconds on top of the click's own settling, to leave time for the rotated
        // picture to be stored.
        Backend.settle(1500);
        BufferedImage turned = ImageIO.read(new java.io.ByteArrayInputStream(
                java.util.Base64.getDecoder().decode(Backend.start().store().get("image", imageId).str("data"))));
        assertEquals(200, turned.getWidth());
        // The rotate button must be enabled again once the call has returned.
        assertTrue(a.findViewById(R.id.rotate_left).isEnabled());
    }

    /**
     * The card starts with an empty Chinese name, so the first submit must be refused with a toast
     * naming that field. Once a name is typed, the card is saved under this account and the screen
     * closes.
     */
    @Test
    public void improveScanCardNeedsNameThenSavesCard() throws Exception {
        User me = Backend.signUp("陈名夹", "secret1");
        NameCardAdapterBean card = new NameCardAdapterBean(new JSONObject().put("chineseName", "").put("Company", "卡片公司").put("Job", "销售"));
        ImproveTheScanCardProfileActivity a = open(ImproveTheScanCardProfileActivity.class, new Intent().putExtra("extra_nameCardAdapterBean", card));
        assertEquals("卡片公司", text(a, R.id.input_company));
        click(a, R.id.nav_right);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(a.getString(R.string.text_profile_text_chinese_name)));
        ((EditText) a.findViewById(R.id.input_chinese_name)).setText("褚客户");
        click(a, R.id.nav_right);
        List<Rec> cards = Backend.start().store().where("nameCard", "uid", me.uid);
        assertEquals("褚客户", cards.get(0).str("chineseName"));
        assertTrue(a.isFinishing());
    }

    /**
     * Company and job come from saveCompanyInfo, which is awaited before the screen opens so the
     * screen can show them. The right nav button must open the personal information editor.
     */
    @Test
    public void meBusinessCardShowsProfile() throws Exception {
        Backend.signUp("卫名片", "secret1");
        Backend.Reply<Object> saved = new Backend.Reply<Object>();
        Backend.app().saveCompanyInfo("卫氏电子", "工程师", "芯片", saved);
        saved.await();
        MeBusinessCardActivity a = open(MeBusinessCardActivity.class, new Intent());
        assertEquals("卫名片", text(a, R.id.text_user_name));
        assertEquals("卫氏电子", text(a, R.id.text_company));
        assertEquals("工程师", text(a, R.id.text_job));
        click(a, R.id.nav_right);
        assertEquals(com.quadavik.app.me.MePersonalInformationEditActivity.class.getName(), nextScreen(a));
    }

    /**
     * After the camera result, the next screen must receive the card picture's bytes, non-empty.
     */
    @Test
    public void userAuthReadsCardThenOpensDetails() throws Exception {
        Backend.signUp("蒋认证", "secret1");
        UserAuthActivity a = open(UserAuthActivity.class, new Intent());
        a.findViewById(R.id.pick_picture).performClick();
        shoot(a);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAuthOcrInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getByteArrayExtra("extra_cardData").length > 0);
    }

    /**
     * Submitting without a job must show the job error dialog. With a job filled, an
     * authentication application with that job is stored and the upload success dialog shows.
     */
    @Test
    public void userAuthOcrInfoNeedsJobThenSubmits() throws Exception {
        User me = Backend.signUp("沈加威", "secret1");
        Intent intent = new Intent().putExtra("extra_chineseName", "沈加威").putExtra("extra_company", "沈氏集团")
                .putExtra("extra_mobile", me.account).putExtra("extra_cardData", jpeg());
        UserAuthOcrInfoActivity a = open(UserAuthOcrInfoActivity.class, intent);
        assertEquals("沈氏集团", text(a, R.id.input_company));
        click(a, R.id.button_submit);
        assertTrue(dialogText().contains(a.getString(R.string.error_please_input_job_and_identical)));
        ((EditText) a.findViewById(R.id.input_job)).setText("董事长");
        click(a, R.id.button_submit);
        List<Rec> applies = Backend.start().store().where("authApply", "uid", me.uid);
        assertEquals("董事长", applies.get(0).str("job"));
        assertTrue(dialogText().contains(a.getString(R.string.text_auth_v_upload_photo_ok_2)));
    }

    /**
     * Submits a verification application straight through the client with a fixed industry code.
     * The test fails if the client reports an error.
     */
    private static void applyForV(String name, String company, String job) throws Exception {
        Backend.Reply<Object> r = new Backend.Reply<Object>();
        Backend.app().submitOcrAuthInfo("0101", name, company, job, jpeg(), r);
        call("submitOcrAuthInfo", r);
    }

    /**
     * A rejection is set directly in the store: the application's state and review message, and
     * the user's vAuthState of 2. The home page read after that must open the failed-review
     * screen, showing that message.
     */
    @Test
    public void rejectedVerificationOpensTheReviewMessageFromMe() throws Exception {
        User me = Backend.signUp("韩失败", "secret1");
        applyForV("韩失败", "韩氏", "经理");
        // the reviewer turns the request down
        Rec apply = Backend.start().store().where("authApply", "uid", me.uid).get(0);
        apply.put("state", 2);
        apply.put("reviewMessage", "名片模糊，请重拍");
        Backend.start().store().get("user", me.uid).put("vAuthState", 2);
        // the page is a tab: it starts screens through the activity that hosts it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        org.robolectric.android.controller.ActivityController<MeActivity> page = Robolectric.buildActivity(MeActivity.class);
        // The parent must be set before setup. The tab page starts screens through its host, so
        // the next intent is read from the host.
        shadowOf(page.get()).setParent(host);
        MeActivity home = page.setup().get();
        // Lets the page's load of the user's state return before the verification entry is
        // clicked.
        Backend.settle(1500);
        click(home, R.id.ln_add_v);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserAuthReviewFaildActivity.class.getName(), next.getComponent().getClassName());
        UserAuthReviewFaildActivity a = open(UserAuthReviewFaildActivity.class, next);
        assertEquals("名片模糊，请重拍", text(a, R.id.tx_message));
    }

    /**
     * The review state is set only on the client's current user object, not in the store. The
     * screen must show the submitted name, company and job with the under-review text.
     */
    @Test
    public void userAuthReviewShowsDetailsUnderReview() throws Exception {
        Backend.signUp("杨审核", "secret1");
        applyForV("杨审核", "杨氏物流", "调度");
        Backend.app().getCurrentUser().vAuthState = 1;
        UserAuthReviewOrSuccessActivity a = open(UserAuthReviewOrSuccessActivity.class, new Intent());
        assertEquals("杨审核", text(a, R.id.text_name));
        assertEquals("杨氏物流", text(a, R.id.text_company));
        assertEquals("调度", text(a, R.id.text_job));
        assertEquals(a.getString(R.string.text_me_auth_info_review_1), text(a, R.id.text_v_auth_state));
    }

    /**
     * A Latin name is refused with a toast when the picture is requested. After a Chinese name is
     * typed, the photo is taken and a name change application is stored with the new name.
     */
    @Test
    public void updateChineseNameChecksNameThenSendsCard() throws Exception {
        User me = Backend.signUp("朱旧名", "secret1");
        UserAuthUpdateChineseNameActivity a = open(UserAuthUpdateChineseNameActivity.class, new Intent());
        assertEquals("朱旧名", text(a, R.id.original_chinese_name));
        ((EditText) a.findViewById(R.id.input_chinese_name)).setText("Zhu");
        click(a, R.id.pick_picture);
        assertEquals(a.getString(R.string.error_chinese_name_do_not_input_any_other_words_2), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.input_chinese_name)).setText("朱新名");
        // No click helper here: shoot() settles after it delivers the camera result.
        a.findViewById(R.id.pick_picture).performClick();
        shoot(a);
        List<Rec> applies = Backend.start().store().where("nameChangeApply", "uid", me.uid);
        assertEquals("朱新名", applies.get(0).str("chineseName"));
        assertTrue(dialogText().contains(a.getString(R.string.text_auth_v_upload_photo_ok)));
    }

    /**
     * The home tab must show the account's name and saved company, and open the QR card screen
     * through its host.
     */
    @Test
    public void meHomeShowsProfileAndOpensQrCard() throws Exception {
        Backend.signUp("秦主页", "secret1");
        Backend.Reply<Object> saved = new Backend.Reply<Object>();
        Backend.app().saveCompanyInfo("秦氏食品", "厂长", "食品", saved);
        saved.await();
        // the page is a tab: it starts screens through the activity that hosts it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        org.robolectric.android.controller.ActivityController<YiJiaMeActivity> page = Robolectric.buildActivity(YiJiaMeActivity.class);
        shadowOf(page.get()).setParent(host);
        YiJiaMeActivity a = page.setup().get();
        Backend.settle(1500);
        StringBuilder shown = new StringBuilder();
        collect(a.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("秦主页"));
        assertTrue(shown.toString(), shown.toString().contains("秦氏食品"));
        click(a, R.id.ln_qr_code);
        assertEquals(MeQRCodeCardActivity.class.getName(), nextScreen(host));
    }

    /**
     * The QR code must be drawn as a bitmap. The name and the code must be direct children of the
     * card layout that sharing draws.
     */
    @Test
    public void qrCodeCardShowsNameAndCode() throws Exception {
        Backend.signUp("尤二维", "secret1");
        MeQRCodeCardActivity a = open(MeQRCodeCardActivity.class, new Intent());
        assertEquals("尤二维", text(a, R.id.text_name));
        assertTrue(((ImageView) a.findViewById(R.id.icon_qrcode)).getDrawable() instanceof BitmapDrawable);
        // the card that sharing draws into one picture (buildShareBitmap) holds the name and the code
        ViewGroup card = (ViewGroup) a.findViewById(R.id.qrcode_layout);
        assertTrue(card.indexOfChild(a.findViewById(R.id.text_name)) >= 0 && card.indexOfChild(a.findViewById(R.id.icon_qrcode)) >= 0);
    }

    /**
     * Copies the screen's own QR bitmap into a PNG and returns it from the picker. The screen must
     * decode the code and open this account's profile. A second code holding plain text must
     * instead show that text in a dialog.
     */
    @Test
    public void scanningMyQrCardFromGalleryOpensMyProfile() throws Exception {
        User me = Backend.signUp("许扫码", "secret1");
        MeQRCodeCardActivity card = open(MeQRCodeCardActivity.class, new Intent());
        android.graphics.Bitmap drawn = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.icon_qrcode)).getDrawable()).getBitmap();
        BufferedImage qr = new BufferedImage(drawn.getWidth(), drawn.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Keeps the RGB bytes of each ARGB pixel; for example 0xFF000000 becomes 0x000000.
                qr.setRGB(x, y, drawn.getPixel(x, y) & 0xffffff);
            }
        }
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(qr, "png", file);
        ScanQRCodeActivity a = open(ScanQRCodeActivity.class, new Intent());
        click(a, R.id.nav_right);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(file.getPath());
        // The screen reads the chosen pictures from the gallery_list string list extra, not from
        // the intent's data.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gallery_list", paths));
        Backend.settle(500);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(me.uid, next.getLongExtra("extra_uid", 0));

        // A code that holds plain text, not a link, shows that text to copy.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("钢材报价",
                com.google.zxing.BarcodeFormat.QR_CODE, 300, 300,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage plain = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Dark modules become black pixels (0) and light modules white (0xffffff), one
                // pixel per matrix cell.
                plain.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        // Overwrites the same file, so the paths list built above points at the new code.
        ImageIO.write(plain, "png", file);
        ScanQRCodeActivity second = open(ScanQRCodeActivity.class, new Intent());
        click(second, R.id.nav_right);
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("gallery_list", paths));
        Backend.settle(500);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown != null && shown.isShowing());
        assertEquals("钢材报价", shadowOf(shown).getMessage().toString());
    }

    /**
     * Seeds two prices if the store has none. The pay layout must hold one row per stored price.
     * Its first row must open payment for the longest plan: with the seeded prices, the 12-month
     * one.
     */
    @Test
    public void vipInfoListsPricesAndOpensPayment() throws Exception {
        Backend.signUp("何会员", "secret1");
        if (Backend.start().store().all("vipPrice").isEmpty()) {
            Backend.start().store().add("vipPrice", Rec.of("month", 1, "price", 30, "discount", 0, "desc", "1个月会员"));
            Backend.start().store().add("vipPrice", Rec.of("month", 12, "price", 300, "discount", 60, "desc", "12个月会员"));
        }
        VipInfoActivity a = open(VipInfoActivity.class, new Intent());
        ViewGroup pay = (ViewGroup) a.findViewById(R.id.pay_layout);
        assertEquals(Backend.start().store().all("vipPrice").size(), pay.getChildCount());
        pay.getChildAt(0).findViewById(R.id.item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VipPayInfoActivity.class.getName(), next.getComponent().getClassName());
        int longest = 0;
        for (Rec price : Backend.start().store().all("vipPrice")) {
            longest = Math.max(longest, price.integer("month", 0));
        }
        assertEquals(longest, ((DeadLinePriceBean) next.getParcelableExtra("extra_deadLinePricePayBean")).month);
    }

    /**
     * Seeds a 3-month price if none exists and pays for it. One order must be stored in state 0.
     * The account's member value must stay 0 both in the store and on the client's current user,
     * and the screen must close.
     */
    @Test
    public void vipPaymentByAlipayStaysUnpaid() throws Exception {
        User me = Backend.signUp("吕付款", "secret1");
        if (Backend.start().store().first("vipPrice", "month", 3) == null) {
            Backend.start().store().add("vipPrice", Rec.of("month", 3, "price", 80, "discount", 10, "desc", "3个月会员"));
        }
        DeadLinePriceBean price = new DeadLinePriceBean(new JSONObject().put("month", 3).put("price", 80).put("discount", 10).put("desc", "3个月会员"));
        VipPayInfoActivity a = open(VipPayInfoActivity.class, new Intent().putExtra("extra_deadLinePricePayBean", price));
        assertEquals("3个月会员", text(a, R.id.text_pay_title));
        click(a, R.id.button_pay);
        List<Rec> orders = Backend.start().store().where("order", "uid", me.uid);
        assertEquals(1, orders.size());
        // The fallback of -1 makes a missing state fail the check instead of reading as 0.
        assertEquals(0, orders.get(0).integer("state", -1));
        assertEquals(0, Backend.start().store().get("user", me.uid).integer("member", 0));
        assertEquals(0, Backend.app().getCurrentUser().member);
        assertTrue(a.isFinishing());
    }
}
