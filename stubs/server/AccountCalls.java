// Stand-in for the app's backend: accounts, registration, sign-in and profile calls.
package server;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts are "user" records (id = uid) holding the sign-in data (account, password, active)
 * and the profile, under the names of the app's User fields (chineseName, company, job,
 * personIUCode, identityType, ...). Each sign-in adds a "session" record {uid, token} that
 * logout removes. Codes "sent" by SMS or mail are "outbox" records.
 *
 * Reply shapes (Result):
 * - sign-in (login, checkAccountActive, loginBy*): the user's fields (profile(user)) plus token, account,
 *   active, isNewRegistUser: the client binds them onto its User by field name
 * - the caller's own profile (loadMyInfo, refreshCurrentUser, syncProfile...): the profile fields, flat
 * - register/registAccount: Message Level success|error, Tips why; Result {result:"success", uid}
 * - improveRegister*: {result:"success"|"failure"}; updateUserInfo and the like: the profile, flat, with back 0
 * - forget password calls: {back: -1 not registered, 0 failed, 1 done, 2 wrong code}
 */
final class AccountCalls {

    private AccountCalls() {
    }

    /** Profile fields a user may set (names of the app's User fields). */
    static final String[] PROFILE_KEYS = {"chineseName", "englishName", "avatar", "sex", "birthYear", "birthMonth",
            "birthDay", "job", "department", "company", "companyAddress", "city", "province", "country", "homePage",
            "mobilePhone", "homePhone", "officePhone", "faxPhone", "otherPhone1st", "otherPhone2nd", "otherPhone3rd",
            "emailAddress", "email2nd", "email3rd", "imQq", "weChat", "identityType", "upIndustry", "downIndustry",
            "upIdentityType", "downIdentityType", "personIUCode", "best", "defaultPhone", "summary", "signature",
            "signaturePic", "majorBusiness", "supply", "demand", "recruit", "experienceArray", "educationArray",
            "privacySetting", "areaID", "companyId", "mIsCompanyAuth"};

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) {
        s.on("register", AccountCalls::register);
        s.on("registAccount", AccountCalls::register);
        s.on("login", AccountCalls::login);
        s.on("checkAccountActive", AccountCalls::checkAccountActive);
        s.on("resendActivationCode", AccountCalls::resendActivationCode);
        s.on("sendActiveEmail", AccountCalls::sendActiveEmail);
        s.on("activateEmail", AccountCalls::activateEmail);
        s.on("improveRegisterUserInfo", AccountCalls::improveRegisterUserInfo);
        s.on("improveRegisterIndustryInfo", AccountCalls::improveRegisterIndustryInfo);
        s.on("getVerificationCode", c -> sendResetCode(c, c.str("phone", "account", "mobile")));
        s.on("requestEmailVerificationCode", c -> sendResetCode(c, c.str("email", "account")));
        s.on("retrievePassword", AccountCalls::retrievePassword);
        s.on("loginByWechat", c -> loginByBinding(c, "weChatOpenId", c.str("openId", "openid", "weChatOpenId")));
        s.on("loginByTencentQQ", c -> loginByBinding(c, "qqOpenId", c.str("openId", "openid", "qqOpenId")));
        s.on("loginBySinaWeibo", c -> loginByBinding(c, "sinaWeiboId", c.str("myUid", "weiboUid", "sinaWeiboId")));
        s.on("loginByLinkedIn", c -> loginByBinding(c, "linkedInId", c.str("__quickBindLinkedInId", "linkedInId")));
        s.signedIn("logout", AccountCalls::logout);
        s.signedIn("setRegisterStep", c -> {
            c.user.put("registerStep", c.integer("step", c.integer("registerStep", 0)));
            return Call.ok(Rec.of("registerStep", c.user.get("registerStep")));
        });
        s.signedIn("checkLoginPassword", c -> c.user.str("password").equals(c.str("password", "plainTextPassword"))
                ? Call.ok(Rec.of("result", true)) : Call.fail("登录密码错误", Rec.of("result", false)));
        s.signedIn("changePassword", AccountCalls::changePassword);
        s.signedIn("updateUserInfo", AccountCalls::updateUserInfo);
        for (String name : new String[] {"syncProfile", "loadMyInfo", "refreshCurrentUser", "refreshCurrentUserInfo",
                "requestCurrentUserInfo", "refreshUserInfo", "getUser"}) {
            s.signedIn(name, c -> Call.ok(profile(c.user)));
        }
        for (String name : new String[] {"updateUserProfile", "saveUserProfile", "updateProfile",
                "updateBasicInformation"}) {
            s.signedIn(name, AccountCalls::updateUserInfo);
        }
        s.signedIn("loadWorkCity", AccountCalls::loadWorkCity);
        s.signedIn("fetchProfileStatus", AccountCalls::profileStatus);
        s.signedIn("getUserProfile", AccountCalls::userProfile);
        s.signedIn("getUserProfileByServerId", AccountCalls::userProfile);
    }

    // ---- helpers ----

    static boolean isEmail(String account) {
        return account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isPhone(String account) {
        return account.matches("\\+?\\d{6,15}");
    }

    static Rec findAccount(Store store, String account) {
        return account.isEmpty() ? null : store.first("user", "account", account);
    }

    /** The public profile of a user: the profile fields plus ids and state. */
    static Rec profile(Rec user) {
        Rec p = user.pick(PROFILE_KEYS);
        p.put("id", user.id());
        p.put("uid", user.id());
        p.put("serverId", user.id());
        p.put("vAuth", user.integer("vAuth", 0));
        p.put("vAuthState", user.integer("vAuthState", 0)); // 1 under review (submitOcrAuthInfo), 2 turned down
        p.put("authCode", user.integer("authCode", 0)); // which phones and mail addresses are verified
        p.put("member", user.integer("member", 0));
        p.put("createTime", user.get("createTime"));
        p.put("supplyInfo", user.get("supply"));
        p.put("demandInfo", user.get("demand"));
        p.put("recruitInfo", user.get("recruit"));
        p.put("modifyTime", user.get("modifyTime"));
        return p;
    }

    /** Records a code sent to an account by SMS or mail and returns it. */
    static String sendCode(Store store, String to, String purpose) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        store.add("outbox", Rec.of("to", to, "code", code, "purpose", purpose,
                "via", isEmail(to) ? "mail" : "sms"));
        return code;
    }

    static boolean codeMatches(BackendServer server, String account, String code) {
        String sent = server.lastCode(account);
        return sent != null && !code.isEmpty() && sent.equals(code);
    }

    /** Opens a session: a new token, and the reply the sign-in calls give. */
    static Rec signIn(Store store, Rec user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.add("session", Rec.of("uid", user.id(), "token", token));
        user.put("lastLoginTime", System.currentTimeMillis());
        Rec result = profile(user);
        result.put("token", token);
        result.put("snid", token); // the session id the web pages are opened with
        result.putAll(SettingsCalls.settings(user));
        result.put("integral", user.integer("integral", 0)); // the account's points (spent on spreading products)
        result.put("account", user.get("account"));
        result.put("active", user.integer("active", 0) == 1);
        result.put("isNewRegistUser", user.integer("registerStep", 0) > 0
                && user.num("lastLoginTime", 0) - user.num("createTime", 0) < 24L * 3600 * 1000);
        return Call.ok("登录成功", result);
    }

    // ---- registration ----

    /** register(account, password) or the full form (with chineseName, iuCode, identityType). */
    static Rec register(Call c) {
        String account = c.str("account", "accountName", "userName");
        String password = c.str("password", "accountPassword", "pwd");
        if (!isEmail(account) && !isPhone(account)) {
            return Call.fail("请输入正确的手机号或邮箱");
        }
        if (password.length() < 6) {
            return Call.fail("密码不能少于6位");
        }
        boolean fullForm = c.has("chineseName");
        Rec user = findAccount(c.store, account);
        if (user != null) {
            // The full form may complete an account made earlier with the same password.
            if (!fullForm || !user.str("password").equals(password)) {
                return Call.fail("该账号已被注册");
            }
        } else {
            user = c.store.add("user", Rec.of("account", account, "password", password, "active", 0,
                    "registerStep", 1));
            if (isPhone(account)) {
                user.put("mobilePhone", account);
            } else {
                user.put("emailAddress", account);
            }
        }
        user.put("modifyTime", System.currentTimeMillis());
        if (fullForm) {
            user.put("chineseName", c.str("chineseName"));
            user.put("personIUCode", c.str("iuCode", "personIUCode", "industryCode"));
            user.put("upIndustry", c.str("parentIUCode", "parentCode"));
            user.put("identityType", c.integer("identityCode", c.integer("identityType", 0)));
            if (c.has("sex")) {
                user.put("sex", c.integer("sex", 0));
            }
            user.put("active", 1);
            user.put("registerStep", 3);
            return Call.ok("注册成功", Rec.of("result", "success", "uid", user.id()));
        }
        if (isPhone(account)) {
            sendCode(c.store, account, "register");
        } else {
            sendCode(c.store, account, "activate");
        }
        return Call.ok("", Rec.of("result", "success", "uid", user.id()));
    }

    static Rec resendActivationCode(Call c) {
        String account = c.str("account", "phone");
        Rec user = findAccount(c.store, account);
        if (user == null) {
            return Call.ok("该账号未注册", Rec.of("result", "failure"));
        }
        sendCode(c.store, account, "register");
        return Call.ok(Rec.of("result", "success"));
    }

    static Rec sendActiveEmail(Call c) {
        String account = c.str("email", "account", "accountEmail");
        Rec user = findAccount(c.store, account);
        if (user == null) {
            return Call.fail("该邮箱未注册", Rec.of("result", "failure"));
        }
        sendCode(c.store, account, "activate");
        return Call.ok(Rec.of("result", "success"));
    }

    /** The link in the activation mail: account and code. */
    static Rec activateEmail(Call c) {
        String account = c.str("account", "email");
        Rec user = findAccount(c.store, account);
        if (user == null || !codeMatches(c.server, account, c.str("code"))) {
            return Call.fail("激活链接无效", Rec.of("result", "failure"));
        }
        user.put("active", 1);
        return Call.ok("激活成功", Rec.of("result", "success"));
    }

    static Rec checkAccountActive(Call c) {
        String account = c.str("account", "email", "accountEmail");
        Rec user = findAccount(c.store, account);
        if (user == null || !user.str("password").equals(c.str("password"))) {
            return Call.fail("账号或密码错误");
        }
        if (user.integer("active", 0) == 0) {
            return Call.fail("账号尚未激活，请查收激活邮件", Rec.of("active", false));
        }
        return signIn(c.store, user);
    }

    /** Step 1: the real name, and the SMS code for a phone account not yet verified. */
    static Rec improveRegisterUserInfo(Call c) {
        String account = c.str("account");
        Rec user = findAccount(c.store, account);
        if (user == null) {
            return Call.fail("该账号未注册", Rec.of("result", "failure"));
        }
        if (!user.str("password").equals(c.str("password"))) {
            return Call.fail("密码错误", Rec.of("result", "failure"));
        }
        String chineseName = c.str("chineseName", "name");
        if (chineseName.isEmpty()) {
            return Call.fail("请填写真实姓名", Rec.of("result", "failure"));
        }
        if (isPhone(account) && user.integer("active", 0) == 0) {
            if (!codeMatches(c.server, account, c.str("code", "validateCode", "verifyCode"))) {
                return Call.fail("验证码错误", Rec.of("result", "failure"));
            }
            user.put("active", 1);
        }
        user.put("chineseName", chineseName);
        user.put("registerStep", Math.max(2, user.integer("registerStep", 0)));
        user.put("modifyTime", System.currentTimeMillis());
        return Call.ok(Rec.of("result", "success"));
    }

    /** Step 2: industry and identity. */
    static Rec improveRegisterIndustryInfo(Call c) {
        Rec user = findAccount(c.store, c.str("account"));
        if (user == null) {
            return Call.fail("该账号未注册", Rec.of("result", "failure"));
        }
        if (user.str("chineseName").isEmpty()) {
            return Call.fail("请先完成上一步", Rec.of("result", "failure"));
        }
        String iuCode = c.str("iuCode", "personIUCode", "industryCode", "industryUniteCode");
        int identity = c.integer("identityType", c.integer("identityCode", c.integer("identity", 0)));
        if (iuCode.isEmpty() || identity <= 0) {
            return Call.fail("请选择行业和身份", Rec.of("result", "failure"));
        }
        user.put("personIUCode", iuCode);
        user.put("identityType", identity);
        user.put("registerStep", 3);
        user.put("modifyTime", System.currentTimeMillis());
        return Call.ok(Rec.of("result", "success"));
    }

    // ---- sign-in ----

    static Rec login(Call c) {
        String account = c.str("account", "userName");
        Rec user = findAccount(c.store, account);
        if (user == null) {
            return Call.fail("该账号未注册");
        }
        if (!user.str("password").equals(c.str("password", "pwd"))) {
            return Call.fail("密码错误，请重新输入");
        }
        if (user.integer("active", 0) == 0) {
            // An e-mail account waits for its activation mail (the app then opens the activation
            // screen); a phone account for its SMS code.
            return isPhone(account) ? Call.fail("账号尚未验证，请先完成手机验证")
                    : Call.fail("账号尚未激活，请查收激活邮件", Rec.of("active", false));
        }
        return signIn(c.store, user);
    }

    static Rec loginByBinding(Call c, String key, String value) {
        if (value.isEmpty() || "0".equals(value)) {
            return Call.fail("授权信息无效");
        }
        Rec user = c.store.first("user", key, value);
        if (user == null) {
            return Call.fail("该账号尚未绑定", Rec.of("bound", 0));
        }
        return signIn(c.store, user);
    }

    static Rec logout(Call c) {
        for (Rec session : c.store.where("session", r -> r.num("uid", 0) == c.uid() && r.str("token").equals(c.str("token")))) {
            c.store.remove("session", session.id());
        }
        c.user.put("lastLogoutTime", System.currentTimeMillis());
        return Call.ok("已退出登录", Rec.of("result", "success"));
    }

    // ---- passwords ----

    static Rec sendResetCode(Call c, String account) {
        if (findAccount(c.store, account) == null) {
            return Call.ok(Rec.of("back", -1));
        }
        sendCode(c.store, account, "reset");
        return Call.ok(Rec.of("back", 1));
    }

    static Rec retrievePassword(Call c) {
        String account = c.str("phone", "account", "email");
        Rec user = findAccount(c.store, account);
        if (user == null) {
            return Call.ok(Rec.of("back", -1));
        }
        if (!codeMatches(c.server, account, c.str("code", "verifyCode"))) {
            return Call.ok(Rec.of("back", 2));
        }
        String password = c.str("password", "newPassword");
        if (password.length() < 6) {
            return Call.ok(Rec.of("back", 0));
        }
        user.put("password", password);
        user.put("active", 1);
        for (Rec session : c.store.where("session", "uid", user.id())) {
            c.store.remove("session", session.id());
        }
        return Call.ok(Rec.of("back", 1));
    }

    static Rec changePassword(Call c) {
        String newPassword = c.str("newPassword");
        if (!c.user.str("password").equals(c.str("oldPassword")) || newPassword.length() < 6) {
            return Call.ok("原密码错误或新密码太短", Rec.of("back", 0));
        }
        c.user.put("password", newPassword);
        return Call.ok(Rec.of("back", 1));
    }

    // ---- profile ----

    /** Lower-cases the first letter, so the app's upper-case JSON keys (Job, Company) match the fields. */
    static String fieldName(String key) {
        if ("IMQQ".equals(key)) {
            return "imQq";
        }
        return key.isEmpty() ? key : Character.toLowerCase(key.charAt(0)) + key.substring(1);
    }

    /** Copies the profile fields found in the call (plain fields or a JSON object field) onto the user. */
    static int applyProfile(Call c, Rec user) {
        int changed = 0;
        for (Map.Entry<String, String> e : c.fields.entrySet()) {
            Object v = c.json(e.getKey());
            if (v instanceof Map) {
                for (Map.Entry<?, ?> inner : ((Map<?, ?>) v).entrySet()) {
                    changed += setProfileField(user, fieldName(String.valueOf(inner.getKey())), inner.getValue());
                }
            } else {
                changed += setProfileField(user, fieldName(e.getKey()), e.getValue());
            }
        }
        if (changed > 0) {
            user.put("modifyTime", System.currentTimeMillis());
        }
        return changed;
    }

    private static int setProfileField(Rec user, String key, Object value) {
        for (String k : PROFILE_KEYS) {
            if (k.equals(key)) {
                user.put(k, value);
                return 1;
            }
        }
        return 0;
    }

    static Rec updateUserInfo(Call c) {
        applyProfile(c, c.user);
        if ("true".equals(c.str("vAuthReset", "changed"))) {
            c.user.put("vAuth", 0); // a changed name, company or industry needs a new verification
        }
        Rec result = profile(c.user);
        result.put("back", 0);
        return Call.ok("保存成功", result);
    }

    /** Sets the caller's work city from the last reported position, when a city is known near it. */
    static Rec loadWorkCity(Call c) {
        if (!c.user.containsKey("longitude")) {
            return Call.ok(Rec.of("back", 0));
        }
        Rec nearest = StartCalls.nearestWithCity(c.store, StartCalls.parse(c.user.str("longitude")),
                StartCalls.parse(c.user.str("latitude")), c.uid());
        if (nearest == null) {
            return Call.ok(Rec.of("back", 0));
        }
        c.user.put("province", nearest.get("province"));
        c.user.put("city", nearest.get("city"));
        return Call.ok(Rec.of("back", 1, "province", nearest.get("province"), "city", nearest.get("city")));
    }

    /** The signed-in user's profile fields (flat) with the counts the main screen shows. */
    static Rec profileStatus(Call c) {
        long me = c.uid();
        Rec result = profile(c.user);
        result.putAll(Rec.of("friendCount", SocialCalls.friendIds(c.store, me).size(),
                "productCount", c.store.where("product", "uid", me).size(),
                "purchaseCount", c.store.where("purchase", "uid", me).size(),
                "dynamicCount", c.store.where("news", "uid", me).size(),
                "profileComplete", !c.user.str("personIUCode").isEmpty() && c.user.integer("identityType", 0) > 0));
        return Call.ok(result);
    }

    /** Another user's profile page: {Profile, isFriend, userNewsCount, productCount, purchaseListCount}. */
    static Rec userProfile(Call c) {
        long uid = SocialCalls.otherUid(c);
        Rec user = c.store.get("user", uid);
        if (user == null) {
            return Call.fail("该用户不存在");
        }
        if (uid != c.uid()) {
            c.store.add("visit", Rec.of("uid", uid, "visitorUid", c.uid(), "time", System.currentTimeMillis()));
        }
        List<Rec> news = c.store.where("news", "uid", uid);
        return Call.ok(Rec.of("Profile", profile(user),
                "isFriend", SocialCalls.areFriends(c.store, c.uid(), uid),
                "userNewsCount", news.size(),
                "productCount", c.store.where("product", "uid", uid).size(),
                "purchaseListCount", c.store.where("purchase", "uid", uid).size()));
    }
}
