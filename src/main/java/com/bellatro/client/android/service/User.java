/*
 * Holds one user's profile as public fields on a DbEntity and exposes part of it through the
 * ChatUser interface. Several String fields store JSON array text, which getters parse on each
 * call and replace with an empty array when parsing fails. toJSONObject writes a fixed set of
 * those fields back out as JSON. Two int bitmasks, privateSettingValue and authCode, are read with
 * shift-and-mod tests to answer privacy and verification questions. clearUserInfo resets most
 * fields, and subclasses supply session, relationship, detail-binding and reload behaviour through
 * the abstract methods.
 */
package com.bellatro.client.android.service;

import android.graphics.Color;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ChatUser;
import com.bellatro.client.android.message.MessageCentre;
import com.bellatro.client.android.analytics.TextValidator;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public abstract class User extends DbEntity implements ChatUser {

    /**
     * Parses experienceArray again on every call, so each caller gets a new array and later edits
     * to the string show up at once. A null or malformed string throws, and the catch then returns
     * the same JSONUtils.EMPTY_JSONARRAY object every time, so adding items to a returned array
     * could change what other callers see.
     */
    public JSONArray getExperienceArray() {
        JSONArray mExperienceArray;
        try {
            mExperienceArray = NBSJSONArrayInstrumentation.init(experienceArray);
        } catch (Exception e) {
            mExperienceArray = JSONUtils.EMPTY_JSONARRAY;
        }
        return mExperienceArray;
    }

    /**
     * Uses the same parse-or-empty-array rule as getExperienceArray, applied to shopProductList.
     */
    public JSONArray getShopProductArray() {
        JSONArray mShopProductArray;
        try {
            mShopProductArray = NBSJSONArrayInstrumentation.init(shopProductList);
        } catch (Exception e) {
            mShopProductArray = JSONUtils.EMPTY_JSONARRAY;
        }
        return mShopProductArray;
    }

    /**
     * Uses the same parse-or-empty-array rule, applied to majorBusiness, and getMajorBusinessList
     * builds on it.
     */
    public JSONArray getMajorBusinessArray() {
        JSONArray majorBusinessArray;
        try {
            majorBusinessArray = NBSJSONArrayInstrumentation.init(majorBusiness);
        } catch (Exception e) {
            majorBusinessArray = JSONUtils.EMPTY_JSONARRAY;
        }
        return majorBusinessArray;
    }

    /**
     * Builds a new list on each call by reading each element with optString. If parsing fails or
     * the array is empty, the result is an empty list, never null.
     */
    public ArrayList<String> getMajorBusinessList() {
        ArrayList<String> majorBusinessList = new ArrayList<String>();
        final JSONArray majorBusinessArray = getMajorBusinessArray();
        if (JSONUtils.isNotEmpty(majorBusinessArray)) {
            for (int i = 0; i < majorBusinessArray.length(); i++) {
                majorBusinessList.add(majorBusinessArray.optString(i));
            }
        }
        return majorBusinessList;
    }

    /**
     * Uses the same parse-or-empty-array rule, applied to educationArray.
     */
    public JSONArray getEducationArray() {
        JSONArray mEducationArray;
        try {
            mEducationArray = NBSJSONArrayInstrumentation.init(educationArray);
        } catch (Exception e) {
            mEducationArray = JSONUtils.EMPTY_JSONARRAY;
        }
        return mEducationArray;
    }

    /**
     * 将用户基本信息转为 JSON 对象
     */
    public JSONObject toJSONObject() {
        // org.json drops a key whose value is null, so unset String fields such as companyAddress
        // are left out of the output and not written as null. If a put throws, the keys added
        // before it stay, and the partly filled object is still returned.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("UID", uid);
            obj.put("chineseName", chineseName);
            obj.put("englishName", englishName);
            obj.put("Sex", sex);
            obj.put("BirthYear", birthYear);
            obj.put("BirthMonth", birthMonth);
            obj.put("BirthDay", birthDay);
            obj.put("Job", job);
            obj.put("Department", department);
            obj.put("Company", company);
            obj.put("CompanyAddress", companyAddress);
            obj.put("City", city);
            obj.put("Province", province);
            obj.put("Country", country);
            obj.put("HomePage", homePage);
            obj.put("MobilePhone", mobilePhone);
            obj.put("HomePhone", homePhone);
            obj.put("OfficePhone", officePhone);
            obj.put("FaxPhone", faxPhone);
            obj.put("OtherPhone1st", otherPhone1st);
            obj.put("OtherPhone2nd", otherPhone2nd);
            obj.put("OtherPhone3rd", otherPhone3rd);
            obj.put("EmailAddress", emailAddress);
            obj.put("Email2nd", email2nd);
            obj.put("Email3rd", email3rd);
            obj.put("IMQQ", imQq);
            obj.put("weChat", weChat);
            // These four keys are always written as empty strings, whatever the profile holds.
            obj.put("IMMSN", "");
            obj.put("Postal", "");
            obj.put("Specialties", "");
            obj.put("NickName", "");
            obj.put("identityType", identityType);
            obj.put("upIndustry", upIndustry);
            obj.put("downIndustry", downIndustry);
            obj.put("upIdentityType", upIdentityType);
            obj.put("downIdentityType", downIdentityType);
            obj.put("personIUCode", personIUCode);
            obj.put("best", best);
            obj.put("DefaultPhone", defaultPhone);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return obj;
    }

    /**
     * Only the subclasses TimeRangeWithDetail and TimeRangeWithText can be created. A year or
     * month of 0 or less means "not set", and both formatters treat it that way.
     */
    public abstract static class TimeRange implements Serializable {
        public int startYear;
        public int startMonth;
        public int endYear;
        public int endMonth;
        public int index;

        /**
         * A start year of 0 or less skips every other field, even a valid end date, and the result
         * is just "至今". Example: start 12/3 with end 15/0 gives "12年3月到15年". Start 12/0 with end 0
         * gives "12年到至今".
         */
        public final String toYearRangeText() {
            final StringBuilder sb = new StringBuilder();
            if (startYear > 0) {
                sb.append(startYear).append("年");
                if (startMonth > 0) {
                    sb.append(startMonth).append("月");
                }
                sb.append("到");
                if (endYear > 0) {
                    sb.append(endYear).append("年");
                    if (endMonth > 0) {
                        sb.append(endMonth).append("月");
                    }
                } else {
                    sb.append("至今");
                }
            }
            // Reached only when startYear is 0 or less, because any positive start year has
            // already appended at least the year.
            if (sb.length() == 0) {
                sb.append("至今");
            }
            return sb.toString();
        }

        /**
         * Follows the same branches as toYearRangeText but uses dots and a dash. A month of 0
         * leaves the dot with nothing after it. Example: start 12/3 with end 15/0 gives
         * "12.3-15.", and start 12/3 with no end year gives "12.3-至今".
         */
        public final String toDotRangeText() {
            final StringBuilder sb = new StringBuilder();
            if (startYear > 0) {
                sb.append(startYear).append(".");
                if (startMonth > 0) {
                    sb.append(startMonth);
                }
                sb.append("-");
                if (endYear > 0) {
                    sb.append(endYear).append(".");
                    if (endMonth > 0) {
                        sb.append(endMonth);
                    }
                } else {
                    sb.append("至今");
                }
            }
            if (sb.length() == 0) {
                sb.append("至今");
            }
            return sb.toString();
        }
    }

    public static final class UserColors {
        public static final int orangeRedColor = Color.parseColor("#FF7F32");
        /**
         * RGB 205, 149, 69 is hex CD, 95, 45, so this is the same colour that getLevelHexOr
         * returns as the string "#CD9545".
         */
        public static final int goldColor = Color.rgb(205, 149, 69);

        /**
         * Any positive level gets the gold colour. A level of 0 or below gets black, or the
         * fallback the caller passes.
         */
        public static int getLevelColor(int level) {
            return level > 0 ? goldColor : Color.BLACK;
        }

        public static int getLevelColorOr(int level, int color) {
            return level > 0 ? goldColor : color;
        }

        public static String getLevelHexOr(int level, String colorHex) {
            return level > 0 ? "#CD9545" : colorHex;
        }

        /**
         * Both checks return false for every uid.
         */
        public static boolean isFeatureHidden(long uid) {
            return false;
        }

        public static boolean isFeatureEnabled(long uid) {
            return false;
        }
    }

    /**
     * These relationship checks against another uid are left to subclasses.
     */
    public abstract boolean isUidFriend(final long uid);

    public abstract boolean isUidBlocked(final long uid);

    public abstract boolean isUidFollowed(final long uid);

    public abstract boolean isUidVisible(final long uid);

    public abstract boolean isUidBlacklisted(final long uid);

    public abstract boolean isUidFavorite(final long uid);

    public abstract boolean isUidMuted(final long uid);

    public MessageCentre getMessageCentre() {
        return mMessageCentre;
    }

    public abstract void clearSession();

    public boolean isWeiShangIndustry() {
        return UserIndustryConstant.isWeiShang(personIUCode);
    }

    /**
     * 返回 person2ProductCodeNew 中第一个非空的编码
     */
    public String getFirstPerson2ProductCode() {
        // Returns null only when the parsed array is empty. If every element is empty, the loop
        // never breaks, and the result is the last optString value, an empty string, not null.
        String firstIUCode = null;
        final JSONArray array = JSONUtils.newJSONArray(person2ProductCodeNew);
        if (JSONUtils.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                firstIUCode = array.optString(i);
                if (StringUtils.isNotEmpty(firstIUCode)) {
                    break;
                }
            }
        }
        return firstIUCode;
    }

    /**
     * Returns "" when personIUCode maps to no industry code, so callers can show the result
     * without a null check.
     */
    public final String getPersonIndustryName() {
        final IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(personIUCode);
        return industryUniteCode != null ? industryUniteCode.name : "";
    }

    /**
     * 在链接后追加 AppId 参数
     */
    public final String appendAppIdParam(String url) {
        // A '?' anywhere after index 0 means the URL already has a query, so "&" is used.
        // Otherwise "?" starts one. Example with uid 5: "a/b?x=1" becomes "a/b?x=1&AppId=10,15",
        // and "a/b" becomes "a/b?AppId=10,15".
        return url.lastIndexOf("?") > 0 ? url + "&AppId=10," + uid * 3L : url + "?AppId=10," + uid * 3L;
    }

    /**
     * 用 " | " 连接两段文字，均为空时返回 null
     */
    public String joinWithSeparator(String first, String second) {
        // Covers four cases. "A" and "B" give "A | B". Empty and "B" give "B". "A" and empty give
        // "A" unchanged. Two empty values give null.
        if (StringUtils.isNotEmpty(first) && StringUtils.isNotEmpty(second)) {
            first = first + " | " + second;
        } else if (!StringUtils.isNotEmpty(first)) {
            if (StringUtils.isNotEmpty(second)) {
                first = second;
            } else {
                first = null;
            }
        }
        return first;
    }

    public final IndustryUniteCode getMyProductLatestIndustryUniteCode() {
        // Fills the field lazily with the first product industry code and stores it, so later
        // calls reuse that code until the field is changed or cleared.
        if (StringUtils.isEmpty(_myProductLastestIndustryUnionCode)) {
            _myProductLastestIndustryUnionCode = ProductIndustryConstant.getFirstStringUniteCode();
        }
        return ProductIndustryConstant.getIndustryUniteCode(_myProductLastestIndustryUnionCode);
    }

    public String getIndustryName(String code) {
        final IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(code);
        return industryUniteCode != null ? industryUniteCode.name : "";
    }

    /**
     * 生成【前缀•行业名】形式的标签，均无时返回 null
     */
    public String getIndustryLabel(String prefix, String code) {
        String label = null;
        final IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(code);
        // Example: prefix "VIP" and a code whose name is "N" give "【VIP•N】". Prefix only gives
        // "【VIP】". Code only gives "【N】". Neither gives null.
        if (StringUtils.isNotEmpty(prefix) && industryUniteCode != null) {
            label = "【" + prefix + "•" + industryUniteCode.name + "】";
        } else if (StringUtils.isNotEmpty(prefix)) {
            label = "【" + prefix + "】";
        } else if (industryUniteCode != null) {
            label = "【" + industryUniteCode.name + "】";
        }
        return label;
    }

    public boolean isPrivateSetting7On() {
        // Each check shifts bit n to the lowest place and tests it with % 2. Example: a value of
        // 136 (bits 7 and 3 set) makes settings 7 and 3 "On", and setting 0 "Off" is true. For a
        // negative value the arithmetic shift stays negative and % 2 gives -1, so neither an On
        // test nor an Off test comes out true.
        return ((privateSettingValue >> 7) % 2) == 1;
    }

    public boolean isPrivateSetting0Off() {
        return ((privateSettingValue >> 0) % 2) == 0;
    }

    public boolean isPrivateSetting1Off() {
        return ((privateSettingValue >> 1) % 2) == 0;
    }

    public boolean isPrivateSetting2Off() {
        return ((privateSettingValue >> 2) % 2) == 0;
    }

    public boolean isPrivateSetting3On() {
        return ((privateSettingValue >> 3) % 2) == 1;
    }

    public boolean isPrivateSetting4On() {
        return ((privateSettingValue >> 4) % 2) == 1;
    }

    public boolean isPrivateSetting5On() {
        return ((privateSettingValue >> 5) % 2) == 1;
    }

    public boolean isPrivateSetting6On() {
        return ((privateSettingValue >> 6) % 2) == 1;
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public String getChineseName() {
        return chineseName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public int getVAuth() {
        return vAuth;
    }

    @Override
    public int getMember() {
        return member;
    }

    /**
     * Used as the user id in toJSONObject and appendAppIdParam. clearUserInfo does not reset it.
     */
    public long uid;

    public String chineseName = "";

    public String englishName = "";

    public String avatar;

    public int vAuth = 0;

    public int vAuthState = 0;

    public String account;

    public String password;

    public String address;

    /**
     * 消息中心实例
     */
    public MessageCentre mMessageCentre;

    /**
     * 是否认证企业
     */
    public boolean mIsCompanyAuth;

    /**
     * 会员级别
     */
    public int member;

    /**
     * 会员剩余天数
     */
    public int memRemainDay;

    /**
     * 会员到期时间
     */
    public long memberExpipyTime;

    /**
     * 性别
     */
    public int sex;

    /**
     * 出生年
     */
    public int birthYear;

    /**
     * 出生月
     */
    public int birthMonth;

    /**
     * 出生日
     */
    public int birthDay;

    /**
     * 职位
     */
    public String job = "";

    /**
     * 所属部门
     */
    public String department = "";

    /**
     * 所属公司
     */
    public String company = "";

    /**
     * 公司地址
     */
    public String companyAddress;

    /**
     * 省/直辖市
     */
    public String province;

    /**
     * 城市
     */
    public String city;

    /**
     * 国家
     */
    public String country;

    /**
     * 主页地址
     */
    public String homePage;

    /**
     * 手机
     */
    public String mobilePhone;

    /**
     * 住宅电话
     */
    public String homePhone;

    /**
     * 公司电话
     */
    public String officePhone;

    /**
     * 传真
     */
    public String faxPhone;

    /**
     * 用户其它电话一
     */
    public String otherPhone1st;

    /**
     * 用户其它电话二
     */
    public String otherPhone2nd;

    /**
     * 用户其它电话三
     */
    public String otherPhone3rd;

    /**
     * 电子邮箱
     */
    public String emailAddress;

    /**
     * 第二邮箱
     */
    public String email2nd;

    /**
     * 第三邮箱
     */
    public String email3rd;

    public String summary;

    /**
     * 账户创建时间
     */
    public long createTime;

    /**
     * 账户的最后修改时间
     */
    public long modifyTime;

    /**
     * 新浪微博Id
     */
    public long sinaWeiboId;

    public String imQq;

    public String qqOpenId;

    /**
     * 微信号
     */
    public String weChat;

    /**
     * 微信OpenId
     */
    public String weChatOpenId;

    public String snid;

    public String actf;

    public int companyId;

    /**
     * A bitmask of verified contacts. Bits 0–2 mark emailAddress, email2nd and email3rd. Bits 3–6
     * mark mobilePhone and otherPhone1st to otherPhone3rd, as read by hasVerifiedEmail and
     * hasVerifiedPhone.
     */
    public int authCode;

    public boolean isLogin;

    public long syncStatuslastMT = 0L;

    public long lastLoadSysNotifyMessageTMark = 0L;

    /**
     * 私有设置的值，按位存储
     */
    public int privateSettingValue = 0;

    /**
     * 用户工作经历
     */
    public String experienceArray;

    /**
     * 用户教育经历
     */
    public String educationArray;

    /**
     * 用户产品列表
     */
    public String productList;

    /**
     * 店铺商品列表
     */
    public String shopProductList;

    public String purchaseList;

    /**
     * 上次发布生意圈信息时间
     */
    public long lastPublishSDRInfoTime;

    /**
     * 上次发布供方信息时间
     */
    public long lastPublishSupplyInfoTime;

    /**
     * 上次发布需方信息时间
     */
    public long lastPublishDemandInfoTime;

    /**
     * 上次发布招聘信息时间
     */
    public long lastPublishRecruitInfoTime;

    /**
     * 最后登录时间
     */
    public long lastLoginTimeMillis;

    public long loginCountWithProfileNotPerfect = 0L;

    /**
     * LinkedIn用户id
     */
    public String linkedInId;

    public String _latest_longitude = "";

    public String _latest_latitude = "";

    /**
     * 积分
     */
    public int integral;

    /** 签名 */
    public String signature;

    public String signaturePic;

    public long _readVisitorTime = 0L;

    public long _readLogoutExitTime = 0L;

    public boolean __quickBindLinkedInIdNeedSync;

    /**
     * vip用户发送超级消息次数
     */
    public int _vipSentSuperMessageNum;

    /**
     * 供给
     */
    public String supply;

    public int supplyType;

    /**
     * 需求
     */
    public String demand;

    public int demandType;

    /**
     * 招聘
     */
    public String recruit;

    public int recruitType;

    public String supply_keywords;

    public String demand_keywords;

    /**
     * 求购数
     */
    public int purchaseCount;

    /** 竞标数量 */
    public int bidCount;

    public int recommendCount;

    public String person2ProductCode;

    /**
     * Holds JSON array text, which getFirstPerson2ProductCode parses to find the first non-empty
     * code.
     */
    public String person2ProductCodeNew;

    public static final int BUSINESS_CARD_STATE_UNKNOWN = -1;

    public boolean _isBusinessCardActivityOpen = false;

    /**
     * Starts at BUSINESS_CARD_STATE_UNKNOWN (-1), and clearUserInfo sets it back to that value.
     */
    public int _businessCardActivityCardState = BUSINESS_CARD_STATE_UNKNOWN;

    /**
     * An empty value makes getMyProductLatestIndustryUniteCode replace it with the first product
     * industry code.
     */
    public String _myProductLastestIndustryUnionCode;

    /**
     * A concrete TimeRange that adds detail, label and remark text. It cannot be subclassed.
     */
    public static final class TimeRangeWithDetail extends TimeRange {

        public String detail;

        public String label;

        public String remark;
    }

    /**
     * A concrete TimeRange with detail and label text. Unlike TimeRangeWithDetail, it is not
     * final.
     */
    public static class TimeRangeWithText extends TimeRange {

        public String detail;

        public String label;
    }

    public String upIndustry;

    public String downIndustry;

    public String upIdentityType;

    public String downIdentityType;

    public String dynamicIndustry;

    /**
     * Counted by countIdentityFields only when positive.
     */
    public int identityType;

    /**
     * Used for the industry lookups and for getPersonIUSuffix, which reads its last two
     * characters.
     */
    public String personIUCode;

    public int best;

    public long __quickBindSinaWeiboId;

    public String __quickBindWechatOpenId;

    public String __quickBindTencentQQOpenId;

    public String __quickBindLinkedInId;

    /**
     * 是否新注册的用户
     */
    public boolean isNewRegistUser;

    /**
     * 应用退出时间
     */
    public long _appEndExitTime = 0L;

    /** 注册的验证码时间 */
    public long _registerActiveCodeTime = 0L;

    /**
     * gps上次位置的省
     */
    public String _gpsLatestProvince;

    /**
     * gps上次位置的市
     */
    public String _gpsLatestCity;

    /**
     * 提示时间
     */
    public String _lastShowHintTime = "";

    /**
     * 默认电话
     */
    public String defaultPhone;

    /**
     * 主营业务
     */
    public String majorBusiness;

    /** 是否已经设置了支付密码 */
    public boolean hasPaymentPWD;

    /**
     * 地域id
     */
    public int areaID;

    public String lastBidSelectRegion;

    public int dynamicCount;

    public int productCount;

    public int productFavCount;

    public int waitEvaluateCount;

    public int myOrderListCount;

    public int saleCenterListCount;

    public double _myIncome;

    public int _myIncomeRank;

    public int myPromotePushRecordCount;

    public void setHasPaymentPWD(boolean hasPaymentPWD) {
        this.hasPaymentPWD = hasPaymentPWD;
    }

    @Override
    public int getAppId() {
        // The app id comes from App20Utils, not from any field of this user.
        return App20Utils.getCurrentAppId();
    }

    /**
     * 更新登录状态，登录时记录登录时间
     *
     * @return 最后登录时间
     */
    public long updateLoginState(boolean isLogin) {
        // Logging out keeps the earlier lastLoginTimeMillis and returns it unchanged. Only logging
        // in stamps the current time.
        this.isLogin = isLogin;
        if (isLogin) {
            lastLoginTimeMillis = System.currentTimeMillis();
        }
        return lastLoginTimeMillis;
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {

    }

    public abstract void reloadData();

    public void recordAppEndExitTime() {
        _appEndExitTime = System.currentTimeMillis();
    }

    public void recordRegisterActiveCodeTime() {
        _registerActiveCodeTime = System.currentTimeMillis();
    }

    /**
     * 清空用户信息
     */
    public final void clearUserInfo() {
        // Resets strings to "" (not null), numbers to 0 and flags to false. It sets isLogin
        // directly, so lastLoginTimeMillis is not updated. uid, account, password, mMessageCentre,
        // lastLoginTimeMillis, _appEndExitTime, the __quickBind fields and productFavCount keep
        // their values.
        chineseName = "";
        englishName = "";
        avatar = "";
        vAuth = 0;
        mIsCompanyAuth = false;
        member = 0;
        memRemainDay = 0;
        memberExpipyTime = 0;
        sex = 0;
        birthYear = 0;
        birthMonth = 0;
        birthDay = 0;
        job = "";
        department = "";
        company = "";
        companyAddress = "";
        city = "";
        province = "";
        country = "";
        homePage = "";
        mobilePhone = "";
        homePhone = "";
        officePhone = "";
        faxPhone = "";
        otherPhone1st = "";
        otherPhone2nd = "";
        otherPhone3rd = "";
        emailAddress = "";
        email2nd = "";
        email3rd = "";
        summary = "";
        createTime = 0;
        modifyTime = 0;
        sinaWeiboId = 0;
        imQq = "";
        qqOpenId = "";
        weChat = "";
        weChatOpenId = "";
        snid = "";
        actf = "";
        companyId = 0;
        authCode = 0;
        isLogin = false;
        syncStatuslastMT = 0;
        lastLoadSysNotifyMessageTMark = 0;
        // Setting these to "" makes the array getters fail to parse and return the empty array.
        experienceArray = "";
        educationArray = "";
        productList = "";
        shopProductList = "";
        purchaseList = "";
        lastPublishSDRInfoTime = 0;
        lastPublishSupplyInfoTime = 0;
        lastPublishDemandInfoTime = 0;
        lastPublishRecruitInfoTime = 0;
        _latest_longitude = "";
        _latest_latitude = "";
        integral = 0;
        signature = "";
        signaturePic = "";
        _readLogoutExitTime = 0;
        _vipSentSuperMessageNum = 0;
        supply = "";
        demand = "";
        recruit = "";
        supply_keywords = "";
        demand_keywords = "";
        purchaseCount = 0;
        bidCount = 0;
        recommendCount = 0;
        person2ProductCode = "";
        person2ProductCodeNew = "";
        _isBusinessCardActivityOpen = false;
        _businessCardActivityCardState = BUSINESS_CARD_STATE_UNKNOWN;
        _myProductLastestIndustryUnionCode = "";
        identityType = 0;
        upIndustry = "";
        downIndustry = "";
        upIdentityType = "";
        downIdentityType = "";
        best = 0;
        personIUCode = "";
        _registerActiveCodeTime = 0;
        defaultPhone = "";
        majorBusiness = "";
        hasPaymentPWD = false;
        areaID = 0;
        dynamicCount = 0;
        productCount = 0;
        waitEvaluateCount = 0;
        myOrderListCount = 0;
        saleCenterListCount = 0;
        _myIncome = 0;
        _myIncomeRank = 0;
        myPromotePushRecordCount = 0;
    }

    /**
     * 检测是否符合参与商务名片活动：创建时间晚于活动起点、注册不超过三天且活动开启
     */
    public final boolean isBusinessCardActivityActive() {
        // offset is milliseconds since createTime. 259200000 equals 3 × 24 × 3600 × 1000, which is
        // three days. A createTime in the future gives a negative offset, which still passes the
        // <= test. All three conditions must hold.
        final long now = System.currentTimeMillis();
        final long offset = now - createTime;
        return (createTime > 1418313600000L
                && offset <= 259200000L && _isBusinessCardActivityOpen);
    }

    /**
     * 获取用户详情信息
     */
    public abstract UserDetailInfo getDetailInfo();

    public abstract void bindDetails(final JSONObject pObj, final JSONObject regObj, final JSONArray exObj,
                                     final JSONArray eduObj, final JSONArray shopProductObj,
                                     final JSONArray majorBusinessObj);

    /**
     * Parses the last two characters of personIUCode as an integer. Example: "AB0312" gives 12. A
     * null code, a code shorter than two characters, or non-numeric characters throw, and the
     * method returns 0.
     */
    public int getPersonIUSuffix() {
        int iUsuffix = 0;
        try {
            iUsuffix = Integer.valueOf(personIUCode.substring(personIUCode.length() - 2));
        } catch (Exception e) {
            // 解析失败时保持 0
        }
        return iUsuffix;
    }

    /**
     * Counts the non-empty industry and identity-type strings, so the result is 0 to 4.
     */
    public int countIndustryFields() {
        int score = 0;
        if (StringUtils.isNotEmpty(upIndustry)) {
            score += 1;
        }
        if (StringUtils.isNotEmpty(downIndustry)) {
            score += 1;
        }
        if (StringUtils.isNotEmpty(upIdentityType)) {
            score += 1;
        }
        if (StringUtils.isNotEmpty(downIdentityType)) {
            score += 1;
        }
        return score;
    }

    /**
     * Counts the filled core profile items: three strings, personIUCode and a positive
     * identityType. The result is 0 to 5.
     */
    public int countIdentityFields() {
        int score = 0;
        if (StringUtils.isNotEmpty(chineseName)) {
            score += 1;
        }
        if (StringUtils.isNotEmpty(company)) {
            score += 1;
        }
        if (StringUtils.isNotEmpty(job)) {
            score += 1;
        }
        if (StringUtils.isNotEmpty(personIUCode)) {
            score += 1;
        }
        if (identityType > 0) {
            score += 1;
        }
        return score;
    }

    /**
     * These message-state answers are constant: never unread, count 0, never muted.
     */
    @Override
    public boolean hasUnreadMessages() {
        return false;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean isMessageMuted() {
        return false;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public String getDefaultPhone() {
        return defaultPhone;
    }

    @Override
    public String getWeChat() {
        return weChat;
    }

    public final boolean hasDefaultPhoneMatch() {
        // A non-empty defaultPhone must exactly equal one of the seven stored phone strings. The
        // email fields are not compared.
        return StringUtils.isNotEmpty(defaultPhone)
                && (defaultPhone.equals(mobilePhone) || defaultPhone.equals(homePhone) || defaultPhone.equals(faxPhone)
                || defaultPhone.equals(officePhone) || defaultPhone.equals(otherPhone1st) || defaultPhone
                .equals(otherPhone2nd) || defaultPhone.equals(otherPhone3rd));
    }

    @Override
    public String getJob() {
        return job;
    }

    @Override
    public String getCompany() {
        return company;
    }

    public final boolean hasVerifiedEmail() {
        // An account that is an email address counts on its own. Each other address counts only
        // when it is a valid email and its authCode bit (0, 1 or 2) is set. Example: authCode 9
        // sets bit 0, so a valid emailAddress counts.
        return TextValidator.isEmail(account)
                || (TextValidator.isEmail(emailAddress) && ((authCode >> 0) % 2) == 1)
                || (TextValidator.isEmail(email2nd) && ((authCode >> 1) % 2) == 1)
                || (TextValidator.isEmail(email3rd) && ((authCode >> 2) % 2) == 1);
    }

    public final boolean hasVerifiedPhone() {
        // An account that is a phone number counts on its own. Each other number counts only when
        // its authCode bit (3 to 6) is set. homePhone, officePhone and faxPhone are never checked.
        // Example: authCode 9 sets bit 3, so a valid mobilePhone counts.
        return TextValidator.isPhoneNumber(account)
                || (TextValidator.isPhoneNumber(mobilePhone) && ((authCode >> 3) % 2) == 1)
                || (TextValidator.isPhoneNumber(otherPhone1st) && ((authCode >> 4) % 2) == 1)
                || (TextValidator.isPhoneNumber(otherPhone2nd) && ((authCode >> 5) % 2) == 1)
                || (TextValidator.isPhoneNumber(otherPhone3rd) && ((authCode >> 6) % 2) == 1);
    }

    public abstract int getAccountType();
}
