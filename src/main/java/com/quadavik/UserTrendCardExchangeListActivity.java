/*
 * Shows the contacts fetched for one user, with a profile header above the list. prepareListView
 * builds the header from intent extras and adds it to the list hidden. loadData asks the app
 * service for more contacts, passing profile.contactId and profile.idArray and a callback that
 * carries that request's refresh flag. parseUsers fills the header from Result.contactProfile,
 * posts the title and header update through mHandler, and turns Result.moreContactsArray into list
 * beans. The start-up path and each reply both write to the shared profile header.
 */
package com.quadavik;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.event.CardExchangeSentEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶换卡人列表
 */
public final class UserTrendCardExchangeListActivity extends AbstractUserListActivity {


    /** 用户id */
    public static String extraContactId = "extra_contactId";

    /** 好友用户名 */
    public static String extraUserName = "extra_userName";

    /** 文字描述 */
    public static String extraTextLineInfo = "extra_textLineInfo";

    /** 用户id组 */
    public static String extraIdArray = "extra_idArray";

    /** 用户会员信息 */
    public static String extraUserMemberValue = "extra_userMemberValue";

    /** 档案简述 **/
    private ProfileHeader profile;

    /** 是否刷新 */
    private boolean refresh;

    /**
     * Each loadData makes its own callback, so handleLoadedData gets the refresh flag of the
     * request this reply belongs to.
     */
    private ServiceCallback<JSONObject> dataCallback = newDataCallback(false);

    /**
     * Builds a new callback bound to one request's refresh flag, so a reply reports the flag of
     * the request that made it even if loadData has since stored another one in the field. Replies
     * arrive through onFinish, which casts the data to JSONObject before passing it on.
     */
    private ServiceCallback<JSONObject> newDataCallback(final boolean refresh) {
        return new JsonCallback() {

        // Hands the reply to handleLoadedData and only then reports completion; if
        // handleLoadedData throws, the exception leaves this method and notifyLaunchDataCompleted
        // is not reached.
        public void onDataLoaded(JSONObject json, ServiceCallback.ResponseInfo responseInfo) throws Exception {

            UserTrendCardExchangeListActivity.this.handleLoadedData(refresh, json);

            notifyLaunchDataCompleted(refresh, true);
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object data, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            onDataLoaded((JSONObject) data, responseInfo);
        }
    };
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject json) throws JSONException {

        // A missing Result, contactProfile or moreContactsArray falls back to an empty JSON value,
        // so a bare reply parses an empty profile and yields no users instead of throwing.
        JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject profileJson = JSONUtils.getJSONObject(result, "contactProfile", JSONUtils.EMPTY_JSONOBJECT);
        profile.parseProfile(profileJson);

        // parseProfile first sets hasMachAuth from contactProfile.machAuth; only when that was
        // empty is it set from a machAuth key on Result itself, where any non-null value counts.
        if (!profile.hasMachAuth) {
            profile.hasMachAuth = !result.isNull("machAuth");//是不是有商家认证
        }

        // Title and header changes are posted through mHandler rather than made here, so they run
        // on that handler's thread whatever thread this parse runs on; they read profile when the
        // post runs, not at this point.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getNavigationBarHelper().titleText.setText(getString(R.string.text_n_user_friends, profile.userName));
                profile.updateView();
            }
        });

        //好友JSON
        JSONArray contactsJson = JSONUtils.getJSONArray(result, "moreContactsArray", JSONUtils.EMPTY_JSONARRAY);

        return UserAdapterBean.fromJSONArray(UserTrendCardExchangeListActivity.this, contactsJson, false);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Only one page is loaded, and loadData sends no page or offset with its request.
        return false;
    }

    @Override
    protected void prepareListView() {
        //简述的信息
        profile = new ProfileHeader();
        // Defaults when extras are absent: contactId is -1, memberLevel is 0, and userName,
        // textLineInfo and idArray stay null; idArray is an unchecked cast, so the sender must put
        // an ArrayList of Long.
        profile.contactId = getIntent().getLongExtra(extraContactId, -1L);
        profile.userName = getIntent().getStringExtra(extraUserName);
        profile.memberLevel = getIntent().getIntExtra(extraUserMemberValue, 0);
        profile.textLineInfo = getIntent().getStringExtra(extraTextLineInfo);
        profile.idArray = (ArrayList<Long>) getIntent().getSerializableExtra(extraIdArray);

        //设置profile
        FrescoUtils.setImageUrl(profile.userIcon, AvatarUrls.getAvatarUrl(profile.contactId, profile.avatar));
        // The header is added to the list but stays GONE until updateView, posted from parseUsers,
        // makes it visible.
        getListView().addHeaderView(profile.headerView);
        profile.headerView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and profile is read right after it, so
        // prepareListView must have created profile by the time super.onCreate returns.
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // The title starts with the userName from the intent and is replaced with the parsed name
        // once a reply is handled.
        getNavigationBarHelper().titleText.setText(getString(R.string.text_n_user_friends, profile.userName));
        getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftButton.setImageResource(R.drawable.nav_control_back);
        getNavigationBarHelper().leftButton.setOnClickListener(getActivityHelper().backClickListener);

        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setImageResource(R.drawable.nav_control_people);
        // contactId is stored as a view tag under tag_user_uid before the shared profile click
        // listener is attached.
        getNavigationBarHelper().rightButton.setTag(R.id.tag_user_uid, profile.contactId);
        getNavigationBarHelper().rightButton.setOnClickListener(getActivityHelper().userProfileClickListener);
    }

    @Override
    public void onEventMainThread(CardExchangeSentEvent evt) {
        super.onEventMainThread(evt);
    }

    @Override
    public void loadData(boolean refresh) {
        // This is stored and given to the callback made for this request.
        this.refresh = refresh;
        prepareForLaunchData(this.refresh);

        dataCallback = newDataCallback(this.refresh);
        // profile.idArray is passed as it came from the intent and may be null when that extra was
        // absent.
        getAppService().getMoreContacts(profile.contactId, profile.idArray, dataCallback);
    }

    /** 档案头部简述 **/
    class ProfileHeader {
        private long contactId;
        private String userName;
        private int memberLevel;
        private String textLineInfo;
        private ArrayList<Long> idArray;
        private String company;
        private String jobType;
        private String job;
        private int vAuthType;//是否有个人v认证
        private boolean hasMachAuth;//是不是有商家认证
        private String avatar;//头像
        /**
         * Each header inflates its own view with no parent, and the lookups below run during
         * construction, so a ProfileHeader can only be built once the activity can inflate
         * layouts, as in prepareListView.
         */
        private View headerView = getLayoutInflater().inflate(R.layout.item_trend_card_exchange_head, null);
        private SimpleDraweeView userIcon = (SimpleDraweeView) headerView.findViewById(R.id.user_icon);
        private ImageView vipIcon = (ImageView) headerView.findViewById(R.id.ic_vip);//个人v认证
        private ImageView companyAuthIcon = (ImageView) headerView.findViewById(R.id.ic_company_auth);//商家认证
        private TextView userNameView = (TextView) headerView.findViewById(R.id.text_user_name);
        private ImageView memberVipIcon = (ImageView) headerView.findViewById(R.id.ic_member_vip);
        private TextView companyView = (TextView) headerView.findViewById(R.id.text_user_company);
        private TextView jobView = (TextView) headerView.findViewById(R.id.text_user_job);
        private TextView infoView = (TextView) headerView.findViewById(R.id.text_info);

        /**
         * memberLevel is still 0 while this runs, so the member icon always starts GONE; the text
         * views start empty.
         */
        public ProfileHeader() {
            vipIcon.setVisibility(View.GONE);
            userNameView.setText("");
            memberVipIcon.setVisibility(memberLevel > 0 ? View.VISIBLE : View.GONE);
            companyView.setText("");
            jobView.setText("");
        }

        /**
         * Touches views, so it must run on their thread; parseUsers reaches it through mHandler.
         * Badge rule: vAuthType 1 with hasMachAuth shows only the merchant icon, vAuthType 1 alone
         * shows only the v icon, and neither leaves both INVISIBLE, so they keep their space.
         */
        final void updateView() {
            headerView.setVisibility(View.VISIBLE);
            FrescoUtils.setImageUrl(userIcon, AvatarUrls.getAvatarUrl(contactId, avatar));
            vipIcon.setVisibility(vAuthType == 1 ? View.VISIBLE : View.INVISIBLE);
            companyAuthIcon.setVisibility(hasMachAuth ? View.VISIBLE : View.INVISIBLE);
            if (vAuthType == 1 && hasMachAuth) {
                vipIcon.setVisibility(View.INVISIBLE);
            }
            userNameView.setText(userName);
            memberVipIcon.setVisibility(memberLevel > 0 ? View.VISIBLE : View.GONE);
            companyView.setText(company);
            // parseProfile always resets jobType to empty, so after a parse this shows job alone;
            // a jobType "Sales" with job "Manager" would show "Sales  Manager".
            if (StringUtils.isNotEmpty(jobType)) {
                jobView.setText(jobType + "  " + job);
            } else {
                jobView.setText(job);
            }
            // textLineInfo comes only from the intent and is rendered as HTML with the adapter's
            // image getter; null renders as empty text.
            infoView.setText(Html.fromHtml(textLineInfo == null ? "" : textLineInfo, AdapterHtmlConfig.IMAGE_GETTER, null));
        }

        /** 解析个人简述 */
        void parseProfile(JSONObject profileJson) throws JSONException {
            String chineseName = JSONUtils.getString(profileJson, "chineseName", null);
            String englishName = JSONUtils.getString(profileJson, "englishName", null);
            // Example: chineseName 张三 and englishName Tom give "张三 Tom"; only Tom gives " Tom"
            // with a leading space; neither gives an empty string.
            userName = (chineseName == null ? "" : chineseName) + (englishName != null ? " " + englishName : "");
            // member falls back to the level from the intent when the key is missing; job is
            // trimmed and defaults to empty, while company and avatar stay null when absent.
            memberLevel = JSONUtils.getInt(profileJson, "member", memberLevel);
            company = JSONUtils.getString(profileJson, "company", null);
            jobType = "";
            job = JSONUtils.getString(profileJson, "job", "").trim();
            vAuthType = JSONUtils.getInt(profileJson, "vAuth", 0);
            // hasMachAuth is true only when contactProfile.machAuth is a non-empty object; a
            // missing key falls back to the shared empty object and gives false.
            hasMachAuth = JSONUtils.isNotEmpty(JSONUtils.getJSONObject(profileJson, "machAuth", JSONUtils.EMPTY_JSONOBJECT));
            avatar = JSONUtils.getString(profileJson, "avatar", null);
        }
    }

}
