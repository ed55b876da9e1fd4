// Stand-in for the app's backend: phone codes and binding, privacy/message settings, message blocks, card exchange by id or account.
package server;

import java.util.List;

/**
 * Phone and e-mail codes go to the outbox like the registration codes (messageCode 2 when sent
 * or matched, 0 when not); a matched code marks that phone or address verified (authCode bits as
 * User reads them). Changing the account: "accountChange" records {uid, newAccount, confirmed},
 * confirmed by the mailed link (GET /confirmAccountChange?account=..&code=..) or, for a phone,
 * by bindNewPhoneNumber with the SMS code. Settings are kept on the user record ("privacy", "messageSettings");
 * message blocks are "block" records {uid, targetUid}.
 */
final class SettingsCalls {

    private SettingsCalls() {
    }

    static void register(BackendServer s) {
        for (String name : new String[] {"sendValidateCode", "requestValidateCode", "sendMobileCode",
                "sendMobileValidateCode", "sendVerifyCode"}) {
            s.signedIn(name, c -> {
                String phone = phone(c);
                if (!AccountCalls.isPhone(phone)) {
                    return Call.fail("请输入正确的手机号", Rec.of("messageCode", 0));
                }
                AccountCalls.sendCode(c.store, phone, c.name);
                return Call.ok(Rec.of("messageCode", 2));
            });
        }
        for (String name : new String[] {"sendEmailCode", "sendEmailValidation"}) {
            s.signedIn(name, c -> {
                String email = c.str("email");
                if (!AccountCalls.isEmail(email)) {
                    return Call.fail("请输入正确的邮箱", Rec.of("messageCode", 0));
                }
                AccountCalls.sendCode(c.store, email, c.name);
                // both mails carry the link (confirmEmailBind) that verifies the address
                c.store.add("emailBind", Rec.of("uid", c.uid(), "email", email));
                return Call.ok(Rec.of("messageCode", 2));
            });
        }
        for (String name : new String[] {"verifyValidateCode", "checkValidateCode", "checkMobileValidateCode",
                "checkVerifyCode"}) {
            s.signedIn(name, c -> {
                String target = phone(c);
                if (!AccountCalls.codeMatches(c.server, target, code(c))) {
                    return Call.fail("验证码错误", Rec.of("messageCode", 0));
                }
                markVerified(c.user, target);
                return Call.ok(Rec.of("messageCode", 2, "authCode", c.user.integer("authCode", 0)));
            });
        }
        s.signedIn("requestChangeAccountValidation", c -> {
            String target = c.str("phone");
            if (!AccountCalls.isPhone(target) && !AccountCalls.isEmail(target)) {
                return Call.ok(Rec.of("result", "error"));
            }
            if (target.equalsIgnoreCase(c.user.str("account"))) {
                return Call.ok(Rec.of("result", "identical"));
            }
            if (AccountCalls.findAccount(c.store, target) != null) {
                return Call.ok(Rec.of("result", "checked"));
            }
            c.store.add("accountChange", Rec.of("uid", c.uid(), "newAccount", target, "confirmed", 0));
            AccountCalls.sendCode(c.store, target, "changeAccount");
            return Call.ok(Rec.of("result", "success"));
        });
        s.on("confirmAccountChange", c -> {
            // The link in the mail sent to the new address: account and code.
            String target = c.str("account");
            for (Rec change : c.store.where("accountChange", r -> r.str("newAccount").equals(target)
                    && r.integer("confirmed", 0) == 0)) {
                Rec user = c.store.get("user", change.num("uid", 0));
                if (user != null && AccountCalls.codeMatches(c.server, target, c.str("code"))) {
                    change.put("confirmed", 1);
                    changeAccount(user, target);
                    return Call.ok("账号修改成功", Rec.of("result", "success"));
                }
            }
            return Call.fail("链接无效或已过期");
        });
        s.signedIn("verifyChangedAccount", c -> {
            List<Rec> done = c.store.where("accountChange", r -> r.num("uid", 0) == c.uid() && r.integer("confirmed", 0) == 1);
            if (done.isEmpty()) {
                return Call.fail("请先点击邮件中的验证链接");
            }
            return Call.ok(AccountCalls.profile(c.user));
        });
        for (String name : new String[] {"bindMobilePhone", "bindNewPhoneNumber"}) {
            s.signedIn(name, c -> {
                String phone = phone(c);
                if (!AccountCalls.codeMatches(c.server, phone, code(c))) {
                    return Call.fail("验证码错误", Rec.of("messageCode", 0));
                }
                c.user.put("mobilePhone", phone);
                c.user.put("authCode", c.user.integer("authCode", 0) | (1 << 3));
                // A pending change of a phone account to this number completes with the code.
                for (Rec change : c.store.where("accountChange", r -> r.num("uid", 0) == c.uid()
                        && r.str("newAccount").equals(phone) && r.integer("confirmed", 0) == 0)) {
                    change.put("confirmed", 1);
                    changeAccount(c.user, phone);
                }
                return Call.ok(Rec.of("messageCode", 2, "Profile", AccountCalls.profile(c.user)));
            });
        }
        // Binding one more phone or address: the SMS code (verifyBindCode), or the link in the mail sent by
        // sendEmailCode (GET /confirmEmailBind?account=..&code=..), puts it in a free field of the account, verified.
        s.signedIn("verifyBindCode", c -> {
            String target = phone(c);
            if (!AccountCalls.codeMatches(c.server, target, code(c))) {
                return Call.fail("验证码错误", Rec.of("messageCode", 0));
            }
            bind(c.user, target);
            return Call.ok(Rec.of("messageCode", 2, "authCode", c.user.integer("authCode", 0)));
        });
        s.on("confirmEmailBind", c -> {
            String target = c.str("account");
            Rec pending = c.store.first("emailBind", "email", target);
            Rec user = pending == null ? null : c.store.get("user", pending.num("uid", 0));
            if (user == null || !AccountCalls.codeMatches(c.server, target, c.str("code"))) {
                return Call.fail("链接无效或已过期");
            }
            c.store.remove("emailBind", pending.id());
            bind(user, target);
            return Call.ok("邮箱绑定成功", Rec.of("result", "success"));
        });
        s.signedIn("checkBindStatus", c -> Call.ok(Rec.of("emailAddress", c.user.str("emailAddress"),
                "email2nd", c.user.str("email2nd"), "email3rd", c.user.str("email3rd"),
                "authCode", c.user.integer("authCode", 0),
                "mobilePhone", c.user.str("mobilePhone"), "phoneBound", (c.user.integer("authCode", 0) >> 3) % 2 == 1
                        || AccountCalls.isPhone(c.user.str("account")),
                "emailBound", AccountCalls.isEmail(c.user.str("account")) || (c.user.integer("authCode", 0) & 1) == 1,
                "weChatBound", c.user.containsKey("weChatOpenId"), "qqBound", c.user.containsKey("qqOpenId"),
                "weiboBound", c.user.containsKey("sinaWeiboId"))));
        s.signedIn("updatePrivacySettings", c -> {
            c.user.put("privacy", Records.fromForm(c));
            return Call.ok(Rec.of("back", 1));
        });
        s.signedIn("updateMessageSettings", c -> {
            c.user.put("messageSettings", Records.fromForm(c));
            return Call.ok(Rec.of("back", 1));
        });
        s.signedIn("setMessageBlock", c -> {
            long target = target(c);
            int state = c.integer("blockState", c.integer("state", 1));
            for (Rec b : blocks(c, target)) {
                c.store.remove("block", b.id());
            }
            if (state != 0) {
                c.store.add("block", Rec.of("uid", c.uid(), "targetUid", target));
            }
            return Call.ok(Rec.of("back", 1, "blockInfo", blocks(c, target).isEmpty() ? 0 : 1));
        });
        s.signedIn("getMessageBlockInfo", c -> Call.ok(Rec.of("blockInfo", blocks(c, target(c)).isEmpty() ? 0 : 1)));
        s.signedIn("requestNameCardExchangeById", c -> exchange(c, c.store.get("user", c.num("id", 0))));
        s.signedIn("requestNameCardExchangeByAccount", c -> {
            String account = c.str("account");
            Rec to = AccountCalls.findAccount(c.store, account);
            if (to == null) {
                to = c.store.first("user", "mobilePhone", account);
            }
            if (to == null) {
                to = c.store.first("user", "emailAddress", account);
            }
            return exchange(c, to);
        });
    }

    /** Sets the authCode bit of the user's phone or e-mail field that holds this value. */
    static void markVerified(Rec user, String target) {
        String[] keys = {"emailAddress", "email2nd", "email3rd", "mobilePhone", "otherPhone1st", "otherPhone2nd",
                "otherPhone3rd"};
        for (int bit = 0; bit < keys.length; bit++) {
            if (target.equalsIgnoreCase(user.str(keys[bit]))) {
                user.put("authCode", user.integer("authCode", 0) | (1 << bit));
            }
        }
    }

    /**
     * The saved privacy and message settings, under the names of the app's user fields: privateSettingValue
     * (bits 0..2 set mean "not allowed", bits 3..7 set mean "shown") and msg*; empty when never saved.
     */
    static Rec settings(Rec user) {
        Rec out = new Rec();
        if (user.get("privacy") instanceof Rec) {
            Rec p = (Rec) user.get("privacy");
            String[] keys = {"allowSearch", "allowStrangerMessage", "allowStrangerView", "allowRecommend",
                    "showCompany", "showPhone", "showEmail", "showBirthday"};
            int value = 0;
            for (int bit = 0; bit < keys.length; bit++) {
                boolean on = "true".equals(p.str(keys[bit]));
                value |= (bit <= 2 ? !on : on) ? 1 << bit : 0;
            }
            out.put("privateSettingValue", value);
        }
        if (user.get("messageSettings") instanceof Rec) {
            Rec m = (Rec) user.get("messageSettings");
            String[][] names = {{"cardIndustry", "msgOnlySameIndustryCard"}, {"cardCity", "msgOnlySameCityCard"},
                    {"disturb", "msgDoNotDisturb"}, {"push", "msgCentralizedPush"}, {"voice", "msgVoiceNotice"},
                    {"cardAgree", "msgAgreeAnyCardRequest"}};
            for (String[] n : names) {
                out.put(n[1], "true".equals(m.str(n[0])));
            }
            out.put("msgDisturbStartTime", m.str("disturbStartTime"));
            out.put("msgDisturbEndTime", m.str("disturbEndTime"));
        }
        return out;
    }

    /** Puts a phone or address the account does not hold yet in its first free field, and marks it verified. */
    static void bind(Rec user, String target) {
        String[] keys = AccountCalls.isEmail(target) ? new String[] {"emailAddress", "email2nd", "email3rd"}
                : new String[] {"mobilePhone", "otherPhone1st", "otherPhone2nd", "otherPhone3rd"};
        boolean held = false;
        for (String k : keys) {
            held |= target.equalsIgnoreCase(user.str(k));
        }
        for (int i = 0; !held && i < keys.length; i++) {
            if (user.str(keys[i]).isEmpty()) {
                user.put(keys[i], target);
                held = true;
            }
        }
        markVerified(user, target);
    }

    static void changeAccount(Rec user, String target) {
        user.put("account", target);
        if (AccountCalls.isEmail(target)) {
            user.put("emailAddress", target);
            markVerified(user, target);
        } else {
            user.put("mobilePhone", target);
            markVerified(user, target);
        }
    }

    static String phone(Call c) {
        return c.str("phone", "mobile", "phoneNumber", "mobileNumber", "content");
    }

    static String code(Call c) {
        return c.str("code", "validateCode", "checkCode");
    }

    static long target(Call c) {
        return c.num("targetUserUid", 0);
    }

    static List<Rec> blocks(Call c, long target) {
        return c.store.where("block", r -> r.num("uid", 0) == c.uid() && r.num("targetUid", 0) == target);
    }

    /** A friend request to the user found; the caller reads a success level or Tips. */
    static Rec exchange(Call c, Rec to) {
        if (to == null) {
            return Call.fail("该用户不存在");
        }
        if (to.id() == c.uid()) {
            return Call.fail("不能和自己交换名片");
        }
        if (SocialCalls.areFriends(c.store, c.uid(), to.id())) {
            return Call.fail("你们已经是好友了");
        }
        boolean friends = SocialCalls.request(c, to.id(), c.str("message"));
        return Call.ok(friends ? "你们已成为好友" : "名片交换请求已发送", Rec.of("befriended", friends));
    }
}
