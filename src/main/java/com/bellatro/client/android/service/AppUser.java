/*
 * The signed-in user, kept in public fields inherited from User plus its own. Values move between
 * JSON and these fields by reflection: bindResult matches keys to the field names without regard
 * to case, and save writes every public non-static, non-final field that is primitive or String as
 * one JSON object in the current_user preferences. A second entry holds the relation lists in
 * UserDetailInfo. load builds an empty user and reads both entries back. signIn binds the server
 * reply, resets the profile when the uid changes, and saves. Relation checks read detailInfo, and
 * every change to it is followed by save. The synchronized methods share the instance lock.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.message.MessageCentre;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * 当前用户。服务层只有这一个实例；它的公有字段连同会话令牌与关系信息
 * 以 JSON 保存在 SharedPreferences（{@link #PREFS}）里，下次启动时读回。
 */
public class AppUser extends User {

    /**
     * Package-visible preference file name; it holds two string entries, KEY_USER and KEY_DETAIL.
     */
    static final String PREFS = "current_user";
    private static final String KEY_USER = "user";
    private static final String KEY_DETAIL = "detail";

    /**
     * Used for the preferences, the cache directory and the MessageCentre.
     */
    private final Context context;

    /** 服务端在登录时给出的会话令牌，随每次调用发送 */
    public String token;

    /**
     * Relation sets for the current uid; replaced whenever the uid changes, at load, signIn and
     * clearSession.
     */
    private UserDetailInfo detailInfo;

    AppUser(Context context) {
        this.context = context;
        this.mMessageCentre = new MessageCentre(context);
        // Starts with uid 0 until load or signIn supplies a real uid.
        this.detailInfo = new UserDetailInfo(0);
        // 新用户的资料字段与退出后的一样是空串，不是 null
        clearUserInfo();
        // 未登录时没有会话号（网页地址里的 _SNID、_ActF 为空）
        snid = "";
        actf = "";
    }

    /** 读出上次保存的当前用户，没有时是一个未登录的用户 */
    static AppUser load(Context context) {
        // The constructor first puts in the logged-out defaults, then readSaved overwrites
        // whatever was stored.
        AppUser user = new AppUser(context);
        user.readSaved();
        return user;
    }

    @Override
    public synchronized void save() {
        JSONObject obj = new JSONObject();
        try {
            // Because userFields takes every public primitive or String field, token and the msg*
            // settings are saved too. Fields that are null are left out, so on reading they keep
            // their constructor value.
            for (Field f : userFields()) {
                Object v = f.get(this);
                if (v != null) {
                    obj.put(f.getName(), v);
                }
            }
        } catch (Exception e) {
            // 字段都是基本类型或字符串
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // both entries go in one edit.
        prefs().edit()
                .putString(KEY_USER, obj.toString())
                .putString(KEY_DETAIL, detailInfo.toJson().toString())
                .apply();
    }

    /** 页面改好资料字段（或退出时的 isLogin）后调用：保存当前字段，随后的请求和下次启动都用它们 */
    @Override
    public synchronized void reloadData() {
        save();
    }

    private synchronized void readSaved() {
        try {
            // A missing entry reads as "{}" and binds nothing. Malformed JSON throws and is
            // caught, which leaves the user logged out.
            bindResult(new JSONObject(prefs().getString(KEY_USER, "{}")));
        } catch (Exception e) {
            // 没有或损坏时保持未登录
        }
        // Built after binding, so the detail info belongs to the uid that was read, or to 0.
        detailInfo = new UserDetailInfo(uid);
        try {
            detailInfo.fromJson(new JSONObject(prefs().getString(KEY_DETAIL, "{}")));
        } catch (Exception e) {
            // 同上
        }
    }

    /** 登录或注册成功：用应答的用户对象更新自己并保存 */
    synchronized void signIn(JSONObject result, String account, String password) {
        // Example: signed in as uid 10, the reply carries uid 20. The first bind sets uid 20;
        // since that differs, clearUserInfo wipes the old profile and a second bind puts the
        // reply's values back.
        long oldUid = uid;
        bindResult(result);
        if (uid != oldUid) {
            clearUserInfo(); // 换了账号：上一个账号的资料不留
            bindResult(result);
        }
        // The passed account only fills an empty account, so an account value from the reply wins.
        if (account != null && (this.account == null || this.account.length() == 0)) {
            this.account = account;
        }
        if (password != null) {
            this.password = password;
        }
        if (result != null && result.has("token")) {
            token = result.optString("token");
        }
        // Relation sets are kept when the same uid signs in again and replaced only on a change of
        // account.
        if (uid != oldUid) {
            detailInfo = new UserDetailInfo(uid);
        }
        updateLoginState(true);
        onLoginStateChanged(true);
        // save comes last so that whatever the two login-state calls changed is in the stored
        // copy.
        save();
    }

    /**
     * 按字段名把 JSON 里的值写进同名的公有字段（不区分大小写，"UID" 对应 uid）。
     * 未出现的字段保持原值。
     */
    synchronized void bindResult(JSONObject result) {
        if (result == null) {
            return;
        }
        // Example: {"UID":5,"foo":1} sets uid to 5 and ignores "foo", which has no matching field.
        // Fields whose keys are absent keep their values.
        Iterator<String> keys = result.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field f = findField(key);
            if (f != null) {
                setField(f, result.opt(key));
            }
        }
        if (result.has("token")) {
            token = result.optString("token");
        }
    }

    @Override
    public synchronized void clearSession() {
        // Nothing is written to the preferences here; the stored copy changes at the next save,
        // such as reloadData.
        updateLoginState(false);
        onLoginStateChanged(false);
        token = null;
        password = null;
        uid = 0;
        clearUserInfo();
        detailInfo = new UserDetailInfo(0);
        // Also closes the message connection of this user's MessageCentre.
        mMessageCentre.getMessageConnection().disconnect();
    }

    @Override
    public boolean isLoggedIn() {
        // Needs both the flag and a positive uid, so a stored isLogin alone is not enough.
        return isLogin && uid > 0;
    }

    @Override
    public UserDetailInfo getDetailInfo() {
        return detailInfo;
    }

    @Override
    public void bindDetails(JSONObject pObj, JSONObject regObj, JSONArray exObj, JSONArray eduObj,
                            JSONArray shopProductObj, JSONArray majorBusinessObj) {
        bindResult(regObj);
        bindResult(pObj);
        if (exObj != null) {
            experienceArray = exObj.toString();
        }
        if (eduObj != null) {
            educationArray = eduObj.toString();
        }
        if (shopProductObj != null) {
            shopProductList = shopProductObj.toString();
        }
        if (majorBusinessObj != null) {
            majorBusiness = majorBusinessObj.toString();
        }
    }

    /** 账号类型：1 邮箱，2 手机号，0 其它 */
    @Override
    public int getAccountType() {
        if (account == null) {
            return 0;
        }
        if (account.contains("@")) {
            return 1;
        }
        return account.matches("\\+?\\d{6,15}") ? 2 : 0;
    }

    @Override
    public boolean isUidFriend(long uid) {
        return detailInfo.friends.contains(uid);
    }

    @Override
    public boolean isUidBlocked(long uid) {
        return detailInfo.blocked.contains(uid);
    }

    @Override
    public boolean isUidFollowed(long uid) {
        return detailInfo.followed.contains(uid);
    }

    @Override
    public boolean isUidVisible(long uid) {
        // Visible unless the uid is in either the blocked or the blacklisted set.
        return !detailInfo.blocked.contains(uid) && !detailInfo.blacklisted.contains(uid);
    }

    @Override
    public boolean isUidBlacklisted(long uid) {
        return detailInfo.blacklisted.contains(uid);
    }

    @Override
    public boolean isUidFavorite(long uid) {
        return detailInfo.favorites.contains(uid);
    }

    @Override
    public boolean isUidMuted(long uid) {
        return detailInfo.muted.contains(uid);
    }

    // ---------------------------------------------------------------- 消息设置

    /** 只接受同行业的名片交换请求 */
    public boolean msgOnlySameIndustryCard;
    /** 只接受同城的名片交换请求 */
    public boolean msgOnlySameCityCard;
    public boolean msgDoNotDisturb;
    /**
     * Public fields, so they are saved and loaded with the other user fields. Centralized push and
     * voice notices default to on, with quiet hours from 22:00 to 08:00.
     */
    public boolean msgCentralizedPush = true;
    public boolean msgVoiceNotice = true;
    public String msgDisturbStartTime = "22:00";
    public String msgDisturbEndTime = "08:00";
    public boolean msgAgreeAnyCardRequest;

    /** updateMessageSettings 成功后记下新的设置 */
    synchronized void applyMessageSettings(java.util.Map<String, String> form) {
        // Boolean.parseBoolean gives false for a missing or non-"true" value, so an absent key
        // turns that setting off; the two times keep their old values when absent.
        msgOnlySameIndustryCard = Boolean.parseBoolean(form.get("cardIndustry"));
        msgOnlySameCityCard = Boolean.parseBoolean(form.get("cardCity"));
        msgDoNotDisturb = Boolean.parseBoolean(form.get("disturb"));
        msgCentralizedPush = Boolean.parseBoolean(form.get("push"));
        msgVoiceNotice = Boolean.parseBoolean(form.get("voice"));
        if (form.get("disturbStartTime") != null) {
            msgDisturbStartTime = form.get("disturbStartTime");
        }
        if (form.get("disturbEndTime") != null) {
            msgDisturbEndTime = form.get("disturbEndTime");
        }
        msgAgreeAnyCardRequest = Boolean.parseBoolean(form.get("cardAgree"));
        save();
    }

    /** updatePrivacySettings 成功后写回 privateSettingValue（0..2 位为“关”表示允许，3..7 位为“开”） */
    synchronized void applyPrivacySettings(java.util.Map<String, String> form) {
        String[] keys = {"allowSearch", "allowStrangerMessage", "allowStrangerView", "allowRecommend",
                "showCompany", "showPhone", "showEmail", "showBirthday"};
        // Example: allowSearch=true, showPhone=true and every other key false gives bits 1 and 2
        // (2+4) and bit 5 (32), so value 38. With every key false, bits 0 to 2 are set and the
        // value is 7.
        int value = 0;
        for (int bit = 0; bit < keys.length; bit++) {
            boolean on = Boolean.parseBoolean(form.get(keys[bit]));
            boolean set = bit <= 2 ? !on : on;
            if (set) {
                value |= 1 << bit;
            }
        }
        privateSettingValue = value;
        save();
    }

    @Override
    public boolean isOnlySameIndustryCardRequest() {
        return msgOnlySameIndustryCard;
    }

    @Override
    public boolean isOnlySameCityCardRequest() {
        return msgOnlySameCityCard;
    }

    @Override
    public boolean isDoNotDisturbEnabled() {
        return msgDoNotDisturb;
    }

    @Override
    public boolean isCentralizedPushEnabled() {
        return msgCentralizedPush;
    }

    @Override
    public boolean isVoiceNoticeEnabled() {
        return msgVoiceNotice;
    }

    @Override
    public String getDisturbStartTime() {
        return msgDisturbStartTime;
    }

    @Override
    public String getDisturbEndTime() {
        return msgDisturbEndTime;
    }

    @Override
    public boolean isAgreeAnyCardRequest() {
        return msgAgreeAnyCardRequest;
    }

    // ---------------------------------------------------------------- 隐私设置

    @Override
    public boolean isAllowSearch() {
        // Bits 0 to 2 mean "allowed" when clear, and bits 3 to 7 mean "on" when set, matching
        // applyPrivacySettings.
        return isPrivateSetting0Off();
    }

    @Override
    public boolean isAllowStrangerMessage() {
        return isPrivateSetting1Off();
    }

    @Override
    public boolean isAllowStrangerView() {
        return isPrivateSetting2Off();
    }

    @Override
    public boolean isAllowRecommend() {
        return isPrivateSetting3On();
    }

    @Override
    public boolean isShowCompany() {
        return isPrivateSetting4On();
    }

    @Override
    public boolean isShowPhone() {
        return isPrivateSetting5On();
    }

    @Override
    public boolean isShowEmail() {
        return isPrivateSetting6On();
    }

    @Override
    public boolean isShowBirthday() {
        return isPrivateSetting7On();
    }

    // ---------------------------------------------------------------- 保存与账号

    @Override
    public void saveToLocal() {
        save();
    }

    @Override
    public void commitChanges() {
        save();
    }

    @Override
    public void clearCache() {
        // Removes cacheDir/data/.u/<uid>, for example .u/42 for uid 42; with uid 0 it targets
        // .u/0.
        deleteTree(new File(new File(context.getCacheDir(), "data"), ".u/" + uid));
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has entries.
     * Failed deletions are ignored.
     */
    private static void deleteTree(File f) {
        // null for a plain file or a missing path, so the recursion ends there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    @Override
    public long getUserId() {
        return uid;
    }

    @Override
    public boolean isSelf(long uid) {
        // uid 0 is never self, even when nobody is logged in.
        return uid > 0 && uid == this.uid;
    }

    @Override
    public boolean hasLoggedIn() {
        return isLoggedIn();
    }

    @Override
    public boolean isRegistered() {
        return uid > 0;
    }

    @Override
    public void markVerified() {
        // An email account sets bit 0 (value 1); any other account sets bit 3 (value 8). Bits
        // already set are kept.
        authCode |= getAccountType() == 1 ? 1 : (1 << 3);
        save();
    }

    @Override
    public boolean hasChatAccount() {
        return isLoggedIn();
    }

    @Override
    public long getChatUserId() {
        return uid;
    }

    @Override
    public String getDisplayName() {
        // Falls back from Chinese name to English name to account, and gives "" when all three are
        // missing.
        if (chineseName != null && chineseName.length() > 0) {
            return chineseName;
        }
        if (englishName != null && englishName.length() > 0) {
            return englishName;
        }
        return account != null ? account : "";
    }

    @Override
    public String getAvatarPath() {
        return avatar;
    }

    @Override
    public int getAvatarStyle() {
        return member > 0 ? 1 : 0;
    }

    @Override
    public JSONObject toJson() {
        // Adds avatar, vAuth, member and account to the base object from toJSONObject.
        JSONObject obj = toJSONObject();
        try {
            obj.put("avatar", avatar);
            obj.put("vAuth", vAuth);
            obj.put("member", member);
            obj.put("account", account);
        } catch (Exception e) {
            // 只含基本值
        }
        return obj;
    }

    @Override
    public JSONArray getMyProducts() {
        try {
            // A null or malformed productList gives an empty array instead of an exception.
            return new JSONArray(productList);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Override
    public boolean hasDefaultPhone() {
        return defaultPhone != null && defaultPhone.trim().length() > 0;
    }

    // ---------------------------------------------------------------- 关系

    @Override
    public boolean isFriend(long uid) {
        return detailInfo.has(detailInfo.friends, uid);
    }

    @Override
    public int getFriendCount() {
        // Reads the friend set's size while holding the detailInfo lock.
        synchronized (detailInfo) {
            return detailInfo.friends.size();
        }
    }

    @Override
    public void addFriendUid(long uid) {
        // Every change to a relation set is saved at once, so it survives a restart.
        detailInfo.put(detailInfo.friends, uid, true);
        save();
    }

    @Override
    public void removeFriendUid(long uid) {
        detailInfo.put(detailInfo.friends, uid, false);
        save();
    }

    @Override
    public boolean isContact(long uid) {
        // Friends count as contacts even when they are not in the contacts set.
        return detailInfo.has(detailInfo.contacts, uid) || detailInfo.has(detailInfo.friends, uid);
    }

    @Override
    public void removeContactUid(long uid) {
        detailInfo.put(detailInfo.contacts, uid, false);
        // Removing a contact also drops the uid from the friends set; otherwise isContact would
        // still be true.
        detailInfo.put(detailInfo.friends, uid, false);
        save();
    }

    @Override
    public boolean isContactRequestSent(long uid) {
        return detailInfo.has(detailInfo.cardRequestsSent, uid);
    }

    @Override
    public boolean hasSentCardExchange(long uid) {
        return detailInfo.has(detailInfo.cardRequestsSent, uid);
    }

    @Override
    public void addCardExchangeRequestUid(long uid) {
        detailInfo.put(detailInfo.cardRequestsSent, uid, true);
        save();
    }

    @Override
    public boolean hasCardExchangeRequest(long uid) {
        return detailInfo.has(detailInfo.cardRequestsSent, uid);
    }

    @Override
    public boolean isCardExchanged(long uid) {
        return detailInfo.has(detailInfo.cardExchanged, uid);
    }

    @Override
    public void addCardExchangedUid(long uid) {
        detailInfo.put(detailInfo.cardExchanged, uid, true);
        // An exchanged card also makes the uid a contact.
        detailInfo.put(detailInfo.contacts, uid, true);
        save();
    }

    @Override
    public void addInviteSentUid(long uid) {
        detailInfo.put(detailInfo.invitesSent, uid, true);
        save();
    }

    @Override
    public void removeInviteSentUid(long uid) {
        detailInfo.put(detailInfo.invitesSent, uid, false);
        save();
    }

    @Override
    public void addInvitedUid(long uid) {
        detailInfo.put(detailInfo.invited, uid, true);
        save();
    }

    @Override
    public void removeInvitedUid(long uid) {
        detailInfo.put(detailInfo.invited, uid, false);
        save();
    }

    // ---------------------------------------------------------------- 行业与文字

    /** 本人行业的上级（大类）编号，取不到时为 0 */
    @Override
    public int getIndustryId() {
        // Example: a code whose entry has parent "12" gives 12. With no parent, the code itself is
        // parsed. A non-numeric code or null gives 0.
        IndustryUniteCode code = UserIndustryConstant.getIndustryUniteCode(personIUCode);
        String parent = code != null && code.parentIUCode != null && code.parentIUCode.length() > 0
                ? code.parentIUCode : personIUCode;
        try {
            return Integer.parseInt(parent);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getPersonIUCodeValue() {
        try {
            // A null or non-numeric personIUCode makes parseInt throw, and the method returns 0.
            return Integer.parseInt(personIUCode);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getIndustryUniteName() {
        return getPersonIndustryName();
    }

    @Override
    public String getProductIUCode() {
        return getFirstPerson2ProductCode();
    }

    @Override
    public IndustryUniteCode getIndustryUniteCode() {
        return UserIndustryConstant.getIndustryUniteCode(personIUCode);
    }

    @Override
    public IndustryUniteCode getDefaultIndustryUniteCode() {
        return getMyProductLatestIndustryUniteCode();
    }

    @Override
    public IndustryUniteCode getProductIndustryUniteCode() {
        return ProductIndustryConstant.getIndustryUniteCode(person2ProductCode);
    }

    /** 城市与行业名，以 " | " 连接 */
    @Override
    public String formatIndustryLabel(String city, String iuCode) {
        // The four city-industry methods give the same result.
        return joinWithSeparator(city, getIndustryName(iuCode));
    }

    @Override
    public String formatCityIndustry(String city, String iuCode) {
        return joinWithSeparator(city, getIndustryName(iuCode));
    }

    @Override
    public String getCityIndustryText(String city, String iuCode) {
        return joinWithSeparator(city, getIndustryName(iuCode));
    }

    @Override
    public String getCityAndIndustryText(String city, String iuCode) {
        return joinWithSeparator(city, getIndustryName(iuCode));
    }

    /** 公司与职位，以 " | " 连接 */
    @Override
    public String formatCompanyJob(String company, String job) {
        return joinWithSeparator(company, job);
    }

    @Override
    public String getCompanyJobText(String company, String job) {
        return joinWithSeparator(company, job);
    }

    /** 二维码内容：链接带上本人的 AppId 参数 */
    @Override
    public String getQRCodeUrl(String link) {
        return appendAppIdParam(link);
    }

    @Override
    public String getQrCodeText(String link) {
        return appendAppIdParam(link);
    }

    // ---------------------------------------------------------------- 资料完整度与会员

    /** 已填的身份项数（姓名、公司、职位、行业、身份），0 到 5 */
    @Override
    public int getCompletionLevel() {
        return countIdentityFields();
    }

    @Override
    public int getProfileItemCount() {
        return countIdentityFields();
    }

    /** 已填的意向人脉项数（上下游行业与身份），0 到 4 */
    @Override
    public int getIntentionContactsCount() {
        return countIndustryFields();
    }

    @Override
    public boolean needsIdentityUpgrade() {
        // True when identityType is unset (0 or less) or personIUCode is null or empty.
        return identityType <= 0 || personIUCode == null || personIUCode.length() == 0;
    }

    @Override
    public boolean isWeiShang() {
        return isWeiShangIndustry();
    }

    @Override
    public boolean isVipMember() {
        return member > 0;
    }

    @Override
    public VipState getVipState() {
        // Active when member > 0 and the expiry is either unset (0 or less) or still in the
        // future. Example: member 1 with an expiry one hour ago is inactive.
        return new VipState(member > 0 && (memberExpipyTime <= 0 || memberExpipyTime > System.currentTimeMillis()));
    }

    @Override
    public boolean shouldShowBusinessCardDialog() {
        // Shown only while the activity is active and the card state is still
        // BUSINESS_CARD_STATE_UNKNOWN.
        return isBusinessCardActivityActive() && _businessCardActivityCardState == BUSINESS_CARD_STATE_UNKNOWN;
    }

    @Override
    public boolean isBusinessCardActivityEnabled() {
        return _isBusinessCardActivityOpen;
    }

    @Override
    public boolean isBusinessCardPromotionEnabled() {
        return _isBusinessCardActivityOpen;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** User 的公有实例字段中可以保存的（基本类型与字符串） */
    private static Iterable<Field> userFields() {
        java.util.List<Field> list = new java.util.ArrayList<Field>();
        // getFields returns public fields, including the ones inherited from User; private fields
        // such as context and detailInfo are left out.
        for (Field f : AppUser.class.getFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && (t.isPrimitive() || t == String.class)) {
                list.add(f);
            }
        }
        return list;
    }

    private static Field findField(String key) {
        for (Field f : userFields()) {
            // Case-insensitive and first match wins, so "UID" and "uid" both reach uid.
            if (f.getName().equalsIgnoreCase(key)) {
                return f;
            }
        }
        return null;
    }

    private void setField(Field f, Object v) {
        try {
            Class<?> t = f.getType();
            // A null or JSON null clears only String fields; primitive fields keep their values.
            if (v == null || v == JSONObject.NULL) {
                if (t == String.class) {
                    f.set(this, null);
                }
            } else if (t == String.class) {
                f.set(this, String.valueOf(v));
            } else if (t == long.class) {
                // Numbers are narrowed as Java does and text is parsed. Example: 12.7 for an int
                // field stores 12, and "123" stores 123.
                f.setLong(this, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString()));
            } else if (t == int.class) {
                f.setInt(this, v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString()));
            } else if (t == double.class) {
                f.setDouble(this, v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString()));
            } else if (t == boolean.class) {
                // Text other than "true" (case-insensitive) stores false.
                f.setBoolean(this, v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString()));
            }
        } catch (Exception e) {
            // 类型不符的值不写入
        }
    }
}
