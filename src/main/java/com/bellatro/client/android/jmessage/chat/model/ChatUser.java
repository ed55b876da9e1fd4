package com.bellatro.client.android.jmessage.chat.model;

/**
 * 聊天中用到的用户信息
 */
public interface ChatUser {

    boolean isLogin();

    /** 已登录且有有效的 uid */
    boolean isLoggedIn();

    long getUid();

    String getChineseName();

    String getAvatar();

    int getVAuth();

    int getMember();

    int getAppId();

    void onLoginStateChanged(boolean isLogin);

    boolean hasUnreadMessages();

    int getUnreadCount();

    boolean isMessageMuted();

    String getMobilePhone();

    String getDefaultPhone();

    String getWeChat();

    String getJob();

    String getCompany();

    // ---------------------------------------------------------------- 当前用户在应用各处用到的

    /** 本地保存（同 save） */
    void saveToLocal();

    /** 资料修改后保存（同 save） */
    void commitChanges();

    /** 删除本用户的本地缓存文件 */
    void clearCache();

    long getUserId();

    boolean isSelf(long uid);

    boolean hasLoggedIn();

    /** 已有账号（注册过） */
    boolean isRegistered();

    /** 账号已验证：按账号类型置上邮箱或手机的验证位 */
    void markVerified();

    boolean hasChatAccount();

    long getChatUserId();

    String getDisplayName();

    String getAvatarPath();

    /** 头像样式：会员为 1，否则 0 */
    int getAvatarStyle();

    /** 资料 JSON（User.toJSONObject 加上头像、认证与会员） */
    org.json.JSONObject toJson();

    /** 我的商品（productList） */
    org.json.JSONArray getMyProducts();

    boolean hasDefaultPhone();

    // 关系
    boolean isFriend(long uid);

    /** 本地记下的好友数 */
    int getFriendCount();

    void addFriendUid(long uid);

    void removeFriendUid(long uid);

    boolean isContact(long uid);

    void removeContactUid(long uid);

    boolean isContactRequestSent(long uid);

    boolean hasSentCardExchange(long uid);

    void addCardExchangeRequestUid(long uid);

    boolean hasCardExchangeRequest(long uid);

    boolean isCardExchanged(long uid);

    void addCardExchangedUid(long uid);

    void addInviteSentUid(long uid);

    void removeInviteSentUid(long uid);

    void addInvitedUid(long uid);

    void removeInvitedUid(long uid);

    // 行业与文字
    int getIndustryId();

    int getPersonIUCodeValue();

    String getIndustryUniteName();

    String getProductIUCode();

    com.bellatro.client.android.entity.constant.IndustryUniteCode getIndustryUniteCode();

    com.bellatro.client.android.entity.constant.IndustryUniteCode getDefaultIndustryUniteCode();

    com.bellatro.client.android.entity.constant.IndustryUniteCode getProductIndustryUniteCode();

    String formatIndustryLabel(String city, String iuCode);

    String formatCityIndustry(String city, String iuCode);

    String getCityIndustryText(String city, String iuCode);

    String getCityAndIndustryText(String city, String iuCode);

    String formatCompanyJob(String company, String job);

    String getCompanyJobText(String company, String job);

    String getQRCodeUrl(String link);

    String getQrCodeText(String link);

    // 资料完整度与会员
    int getCompletionLevel();

    int getProfileItemCount();

    int getIntentionContactsCount();

    boolean needsIdentityUpgrade();

    boolean isWeiShang();

    boolean isVipMember();

    VipState getVipState();

    boolean shouldShowBusinessCardDialog();

    boolean isBusinessCardActivityEnabled();

    boolean isBusinessCardPromotionEnabled();

    // 隐私设置（privateSettingValue 的 0..7 位，次序同 updatePrivacySettings 的参数）
    boolean isAllowSearch();

    boolean isAllowStrangerMessage();

    boolean isAllowStrangerView();

    boolean isAllowRecommend();

    boolean isShowCompany();

    boolean isShowPhone();

    boolean isShowEmail();

    boolean isShowBirthday();

    // 消息设置（次序同 updateMessageSettings 的参数）
    boolean isOnlySameIndustryCardRequest();

    boolean isOnlySameCityCardRequest();

    boolean isDoNotDisturbEnabled();

    boolean isCentralizedPushEnabled();

    boolean isVoiceNoticeEnabled();

    String getDisturbStartTime();

    String getDisturbEndTime();

    boolean isAgreeAnyCardRequest();

    /** 会员状态 */
    final class VipState {
        private final boolean active;

        public VipState(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }
}
