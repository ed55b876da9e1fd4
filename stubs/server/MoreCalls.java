// Stand-in for the app's backend: industry news and specials lists, comment/praise notices, visitor charts, identity review, purchase promotion.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Identity review requests are "authApply" records {uid, personIuCode, chineseName, company, job,
 * cardUrl, state: 0 waiting}; purchase promotions "promotion" records {purchaseId, uid, toUid}.
 */
final class MoreCalls {

    private MoreCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("loadIndustryNews", c -> {
            String code = c.str("industryUniteCode");
            List<Rec> articles = Store.newestFirst(c.store.where("article", a -> code.isEmpty()
                    || a.str("industryCode").isEmpty() || code.startsWith(a.str("industryCode"))));
            return Call.ok(Rec.of("links", NewsCalls.links(Records.page(c, articles)),
                    "UserNewsArray", new ArrayList<Object>(), "RecommendNewsArray", new ArrayList<Object>()));
        });
        s.signedIn("loadIndustrySpecials", c -> specials(c, c.str("industryUniteCode")));
        s.signedIn("requestSpecials", c -> specials(c, c.str("personIUCode")));
        s.signedIn("getCommentPraiseSpreadList", c -> {
            // Comments and praises others left on the caller's posts, newest first.
            c.user.put("commentsSeenTime", System.currentTimeMillis());
            c.user.put("praisesSeenTime", System.currentTimeMillis());
            List<Rec> all = new ArrayList<Rec>();
            for (Rec r : c.store.where("comment", r -> r.num("newsOwnerUid", 0) == c.uid() && r.num("uid", 0) != c.uid())) {
                Rec item = Records.withOwner(c.store, r);
                item.put("type", "comment");
                all.add(item);
            }
            for (Rec r : c.store.where("praise", r -> r.num("newsOwnerUid", 0) == c.uid() && r.num("uid", 0) != c.uid())) {
                Rec item = Records.withOwner(c.store, r);
                item.put("type", "praise");
                all.add(item);
            }
            all.sort((a, b) -> Long.compare(b.num("createTime", 0), a.num("createTime", 0)));
            return Call.ok(Rec.of("notifyArray", Records.page(c, all)));
        });
        s.signedIn("getVisitorChartData", c -> {
            // Visits to the caller's profile on each of the last seven days.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            List<Rec> data = new ArrayList<Rec>();
            long now = System.currentTimeMillis();
            for (int i = 6; i >= 0; i--) {
                String date = day.format(new Date(now - i * 24L * 3600 * 1000));
                int count = c.store.where("visit", v -> v.num("uid", 0) == c.uid()
                        && date.equals(day.format(new Date(v.num("time", 0))))).size();
                data.add(Rec.of("date", date, "vCount", count));
            }
            return Call.ok(Rec.of("data", data));
        });
        s.signedIn("submitOcrAuthInfo", c -> {
            if (c.str("chineseName").isEmpty() || c.str("company").isEmpty()) {
                return Call.fail("请填写姓名和公司", Rec.of("messageCode", 0));
            }
            Rec apply = c.store.add("authApply", Rec.of("uid", c.uid(), "personIuCode", c.str("personIuCode"),
                    "chineseName", c.str("chineseName"), "company", c.str("company"), "job", c.str("job"),
                    "cardUrl", ProfileCalls.saveImage(c, c.str("cardData")), "state", 0));
            c.user.put("vAuthState", 1);
            return Call.ok(Rec.of("messageCode", 1, "id", apply.id()));
        });
        s.signedIn("getUserAuthInfo", c -> {
            // The review page reads the details under review at the top of Result (the profile's, before any request).
            List<Rec> applies = c.store.where("authApply", "uid", c.uid());
            Rec a = applies.isEmpty() ? c.user : applies.get(applies.size() - 1);
            return Call.ok(Rec.of("id", c.uid(), "chineseName", a.get("chineseName"), "UName", c.user.get("account"),
                    "job", a.get("job"), "company", a.get("company"), "mobilePhone", c.user.get("mobilePhone"),
                    "pic", a.get("cardUrl"), "state", applies.isEmpty() ? -1 : a.get("state")));
        });
        s.signedIn("uploadChineseNameCard", c -> {
            // A new Chinese name waits for review beside the card that shows it.
            String name = c.str("inputName");
            String url = ProfileCalls.saveImage(c, c.str("cardImageData"));
            if (!name.matches("[\u4e00-\u9fa5]{2,}") || url == null) {
                return Call.fail("请填写中文名并上传名片", Rec.of("messageCode", 0));
            }
            Rec apply = c.store.add("nameChangeApply", Rec.of("uid", c.uid(), "chineseName", name, "cardUrl", url, "state", 0));
            return Call.ok(Rec.of("messageCode", 1, "id", apply.id()));
        });
        s.signedIn("loadAuthReviewMessage", MoreCalls::authInfo);
        s.signedIn("findPurchasePromoteUsers", c -> {
            // People whose demand, supply, business or company texts mention a word of the keyword (the screen
            // sends "name,description"), or, without one, who deal in the caller's industry.
            List<String> keys = new java.util.ArrayList<String>();
            for (String k : c.str("keyword").split(",")) {
                if (!k.trim().isEmpty() && !"null".equals(k.trim())) {
                    keys.add(k.trim());
                }
            }
            String code = c.user.str("personIUCode");
            Rec reply = SocialCalls.pageOfPeople(c, SocialCalls.people(c, u -> keys.isEmpty()
                    ? !code.isEmpty() && u.str("personIUCode").startsWith(code.length() > 2 ? code.substring(0, 2) : code)
                    : keys.stream().anyMatch(key -> u.str("supply").contains(key) || u.str("demand").contains(key)
                            || u.str("majorBusiness").contains(key) || u.str("company").contains(key))), new Rec());
            // The promote screen reads the page as "result".
            Rec page = (Rec) reply.get("Result");
            page.put("result", page.get("userArray"));
            return reply;
        });
        s.signedIn("promotePurchaseToUsers", c -> {
            Rec p = c.store.get("purchase", c.num("purchaseId", 0));
            if (p == null || p.num("uid", 0) != c.uid()) {
                return Call.fail("采购不存在", Rec.of("res", 0));
            }
            Set<Long> sent = new LinkedHashSet<Long>();
            for (String id : c.list("uidArray")) {
                long to = StartCalls.parseLong(id);
                if (to > 0 && to != c.uid() && c.store.get("user", to) != null && sent.add(to)) {
                    c.store.add("promotion", Rec.of("purchaseId", p.id(), "uid", c.uid(), "toUid", to));
                    MiscCalls.notice(c.store, to, c.user.str("chineseName") + " 邀请您为采购报价：" + p.str("productName"),
                            Rec.of("purchaseId", p.id()));
                }
            }
            return sent.isEmpty() ? Call.fail("请选择推送对象", Rec.of("res", 0)) : Call.ok(Rec.of("res", 1, "count", sent.size()));
        });
        for (String name : new String[] {"getPotentialBuyers", "getPotentialUsers"}) {
            s.signedIn(name, c -> potential(c, ""));
        }
        for (String name : new String[] {"getPotentialBuyersByKeyword", "searchPotentialUsers"}) {
            s.signedIn(name, c -> potential(c, c.str("keyWord")));
        }
    }

    static Rec specials(Call c, String code) {
        int type = c.integer("type", 0);
        return Call.ok(c.store.where("special", r -> (!r.containsKey("position") || r.integer("position", 0) == type)
                && (r.str("industryCode").isEmpty() || code.startsWith(r.str("industryCode")))));
    }

    /** The caller's latest identity review request as a card (with the User.toJSONObject names). */
    static Rec authInfo(Call c) {
        List<Rec> applies = c.store.where("authApply", "uid", c.uid());
        if (applies.isEmpty()) {
            return Call.ok(Rec.of("card", new Rec(), "state", -1));
        }
        Rec a = applies.get(applies.size() - 1);
        Rec card = Rec.of("chineseName", a.get("chineseName"), "Company", a.get("company"), "Job", a.get("job"),
                "MobilePhone", c.user.get("mobilePhone"), "personIUCode", a.get("personIuCode"), "cardPic", a.get("cardUrl"));
        return Call.ok(Rec.of("card", card, "state", a.get("state"), "message", a.get("reviewMessage")));
    }

    /**
     * People whose demand matches the caller's products (names) or a word of the keyword (the spreading screens send
     * the product's tag, name and description joined by commas, e.g. ",驼绒736手套"): {userArray, result}.
     */
    static Rec potential(Call c, String keyword) {
        final List<String> words = new ArrayList<String>();
        if (!keyword.trim().isEmpty()) {
            for (String w : keyword.split("[,，]")) {
                if (!w.trim().isEmpty()) {
                    words.add(w.trim());
                }
            }
        } else {
            for (Rec p : c.store.where("product", "uid", c.uid())) {
                words.add(p.str("productName"));
            }
        }
        Rec reply = SocialCalls.pageOfPeople(c, SocialCalls.people(c, u -> {
            for (String w : words) {
                if (!w.isEmpty() && (u.str("demand").contains(w) || u.str("demand_keywords").contains(w))) {
                    return true;
                }
            }
            return false;
        }), new Rec());
        Rec result = (Rec) reply.get("Result");
        result.put("result", result.get("userArray")); // the choose screens read the page of people as Result.result
        return reply;
    }
}
