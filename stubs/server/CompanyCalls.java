// Stand-in for the app's backend: companies (profile, members, joining by name, leaving) and company validation requests.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Companies are "company" records {name, profile fields}; a user belongs to the company whose id
 * is in the user's companyId (set when the user saves a company name). Validation requests are
 * "companyApply" records {uid, email, companyName, industryCode, cardUrl, verified: 0 waiting for
 * the mail, 2 mail verified (colleagues to invite), 3 completed, as the app reports it}; the mail to
 * the company address carries a link (GET /confirmCompanyEmail?applyId=..&code=..) that verifies it.
 * Writes answer messageCode 2 when done.
 */
final class CompanyCalls {

    private CompanyCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("saveCompanyInfo", c -> {
            String name = c.str("company");
            if (name.isEmpty()) {
                return Call.fail("请填写公司名称", Rec.of("messageCode", 0, "back", -1));
            }
            c.user.put("company", name);
            c.user.put("job", c.str("job"));
            c.user.put("majorBusiness", c.str("majorBusiness"));
            Rec company = c.store.first("company", "name", name);
            if (company == null) {
                company = c.store.add("company", Rec.of("name", name, "founderUid", c.uid()));
            }
            c.user.put("companyId", company.id());
            return Call.ok(Rec.of("messageCode", 2, "back", 0, "companyId", company.id()));
        });
        s.signedIn("getCompanyProfile", c -> {
            Rec company = c.store.get("company", c.num("companyId", 0));
            if (company == null) {
                return Call.fail("公司不存在");
            }
            List<Rec> members = members(c, company.id());
            // the page reads the company's name as its title
            Rec profile = new Rec(company).with("title", company.str("title").isEmpty() ? company.str("name") : company.str("title"));
            return Call.ok(Rec.of("profile", profile, "members", Store.page(members, 1, 5), "memberCount", members.size()));
        });
        s.signedIn("uploadCompanyLogo", c -> {
            Rec company = c.store.get("company", c.num("companyId", 0));
            if (company == null || company.id() != c.user.num("companyId", 0)) {
                return Call.fail("您还没有加入公司", Rec.of("messageCode", 0));
            }
            String url = ProfileCalls.saveImage(c, c.str("logoData"));
            if (url == null) {
                return Call.fail("图片为空", Rec.of("messageCode", 0));
            }
            company.put("logo", url);
            return Call.ok(Rec.of("messageCode", 2, "logo", url));
        });
        s.signedIn("getCompanyMembers", c -> Call.ok(Rec.of("members",
                Records.page(c, members(c, c.num("companyId", 0))))));
        s.signedIn("updateCompanyProfile", c -> {
            Rec company = c.store.get("company", c.user.num("companyId", 0));
            if (company == null) {
                return Call.fail("您还没有加入公司", Rec.of("messageCode", 0));
            }
            Object sent = c.json("companyJson");
            if (sent instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) sent).entrySet()) {
                    String k = String.valueOf(e.getKey());
                    if (!"id".equals(k) && !"founderUid".equals(k)) {
                        company.put(k, e.getValue());
                    }
                    if ("title".equals(k)) {
                        company.put("name", e.getValue());
                    }
                }
            }
            return Call.ok(Rec.of("messageCode", 2, "profile", company));
        });
        s.signedIn("exitCompany", c -> {
            if (c.user.num("companyId", 0) <= 0) {
                return Call.fail("您还没有加入公司", Rec.of("messageCode", 0));
            }
            c.user.put("companyId", 0);
            c.user.put("mIsCompanyAuth", false);
            return Call.ok(Rec.of("messageCode", 2));
        });
        s.signedIn("requestCompanyValidate", c -> {
            String email = c.str("email");
            if (!AccountCalls.isEmail(email)) {
                return Call.fail("请输入正确的公司邮箱", Rec.of("messageCode", 0));
            }
            if (!c.store.where("companyApply", "uid", c.uid()).isEmpty()) {
                // the app then reads the earlier request (getCompanyValidateApplyInfo) and goes on from its state
                return Call.fail("您的企业认证申请正在审核中，请耐心等待", Rec.of("messageCode", 1100005));
            }
            Rec apply = c.store.add("companyApply", Rec.of("uid", c.uid(), "email", email,
                    "companyName", c.str("companyName"), "industryCode", c.str("industryCode"),
                    "cardUrl", c.str("cardUrl"), "verified", 0));
            AccountCalls.sendCode(c.store, email, "companyValidate");
            return Call.ok(Rec.of("messageCode", 2, "applyInfo", apply));
        });
        s.signedIn("getCompanyValidateApplyInfo", c -> {
            List<Rec> applies = c.store.where("companyApply", "uid", c.uid());
            return Call.ok(Rec.of("applyInfo", applies.isEmpty() ? new Rec() : applies.get(applies.size() - 1)));
        });
        s.on("confirmCompanyEmail", c -> {
            Rec apply = c.store.get("companyApply", c.num("applyId", 0));
            if (apply == null || !AccountCalls.codeMatches(c.server, apply.str("email"), c.str("code"))) {
                return Call.fail("验证链接无效");
            }
            apply.put("verified", 2);
            Rec user = c.store.get("user", apply.num("uid", 0));
            if (user != null) {
                user.put("mIsCompanyAuth", true);
            }
            return Call.ok("公司邮箱验证成功", Rec.of("applyInfo", apply));
        });
        s.signedIn("updateCompanyApplyStatus", c -> {
            Rec apply = c.store.get("companyApply", c.num("applyId", 0));
            if (apply == null || apply.num("uid", 0) != c.uid()) {
                return Call.fail("申请不存在", Rec.of("messageCode", 0));
            }
            apply.put("verified", c.integer("status", 0));
            return Call.ok(Rec.of("messageCode", 2));
        });
    }

    static List<Rec> members(Call c, long companyId) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec u : c.store.where("user", u -> companyId > 0 && u.num("companyId", 0) == companyId)) {
            Rec p = AccountCalls.profile(u);
            p.put("UID", u.id());
            out.add(p);
        }
        return out;
    }
}
