// Stand-in for the app's backend: product statistics and labels, people nearby and by filter, small refresh calls.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Product visits are the "productVisit" records getProductDetail writes; labels are
 * "productLabel" records {productIuCode, label, uid}; the pay password is the user's payPassword,
 * with the flag hasPaymentPWD set once there is one.
 */
final class ExtraCalls {

    private ExtraCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("getProductVisitors", c -> Call.ok(Rec.of("UserArray", Records.page(c, visitors(c)))));
        s.signedIn("getProductPageViewUsers", c -> {
            List<Rec> users = Records.page(c, visitors(c));
            return Call.ok(Rec.of("UserArray", users, "userArray", users, "data", users));
        });
        s.signedIn("getProductStatistics", c -> {
            Rec p = c.store.get("product", c.num("productId", 0));
            if (p == null || p.num("uid", 0) != c.uid()) {
                return Call.fail("产品不存在");
            }
            List<Rec> visits = c.store.where("productVisit", "productId", p.id());
            Set<Long> people = new LinkedHashSet<Long>();
            for (Rec v : visits) {
                people.add(v.num("uid", 0));
            }
            int orders = c.store.where("bargain", "productId", p.id()).size();
            return Call.ok(Rec.of("totalPV", visits.size(), "totalUV", people.size(), "totalOrder", orders,
                    "currentPromoteStatus", 0, "currentPromoteStatusTip", "", "currentPromote", new Rec()));
        });
        s.signedIn("requestNearbyUsers", c -> {
            if (!c.user.containsKey("longitude")) {
                return Call.ok(Rec.of("userArray", new ArrayList<Object>(), "info", 0));
            }
            final double lng = StartCalls.parse(c.user.str("longitude")), lat = StartCalls.parse(c.user.str("latitude"));
            List<Rec> near = c.store.where("user", u -> u.id() != c.uid() && u.containsKey("longitude")
                    && !u.str("chineseName").isEmpty());
            near.sort(Comparator.comparingDouble(u -> Math.pow(StartCalls.parse(u.str("longitude")) - lng, 2)
                    + Math.pow(StartCalls.parse(u.str("latitude")) - lat, 2)));
            List<Rec> users = new ArrayList<Rec>();
            for (Rec u : Records.page(c, near)) {
                users.add(AccountCalls.profile(u));
            }
            return Call.ok(Rec.of("userArray", users, "info", near.size()));
        });
        s.signedIn("getRecommendUsersByIUCode", c -> {
            String code = c.str("personIUCode");
            // newest members first, as a recommendation list shows them
            return SocialCalls.pageOfPeople(c, Store.newestFirst(SocialCalls.people(c, u -> !SocialCalls.areFriends(c.store, c.uid(), u.id())
                    && (code.isEmpty() || u.str("personIUCode").startsWith(code)))), new Rec());
        });
        s.signedIn("getRecommendUsersByFilter", c -> {
            String code = c.str("personIUCodeFilter");
            String up = c.str("upIndustryFilter");
            String down = c.str("downIndustryFilter");
            return SocialCalls.pageOfPeople(c, Store.newestFirst(SocialCalls.people(c, u -> !SocialCalls.areFriends(c.store, c.uid(), u.id())
                    && (code.isEmpty() || u.str("personIUCode").startsWith(code))
                    && (up.isEmpty() || u.str("upIndustry").contains(up))
                    && (down.isEmpty() || u.str("downIndustry").contains(down)))), new Rec());
        });
        s.signedIn("getSpecialRecommendUsers", c -> {
            List<Rec> users = Records.page(c, SocialCalls.recommended(c, 0));
            List<Rec> data = new ArrayList<Rec>();
            for (Rec u : users) {
                data.add(Rec.of("userInfo", u));
            }
            return Call.ok(Rec.of("data", data, "userArray", users, "dataSize", data.size(), "param", c.str("param")));
        });
        s.signedIn("loadProductLabels", c -> {
            String code = c.str("productIuCode");
            List<String> labels = new ArrayList<String>();
            for (Rec l : c.store.where("productLabel", "productIuCode", code)) {
                SearchCalls.add(labels, l.str("label"));
            }
            for (Rec p : c.store.where("product", p -> p.str("productIUCode").equals(code))) {
                for (String t : p.str("tag").split("[,，\\s]+")) {
                    SearchCalls.add(labels, t.trim());
                }
            }
            return Call.ok(Rec.of("list", labels));
        });
        s.signedIn("addProductLabel", c -> {
            String label = c.str("label");
            if (label.isEmpty()) {
                return Call.fail("标签不能为空");
            }
            c.store.add("productLabel", Rec.of("productIuCode", c.str("productIuCode"), "label", label, "uid", c.uid()));
            return Call.ok(Rec.of("label", label));
        });
        s.signedIn("requestProductIndustryCount", c -> {
            // A product counts for its own code and each parent code (2, 4, ... digits).
            Rec counts = new Rec();
            for (Rec p : c.store.all("product")) {
                String code = p.str("productIUCode");
                for (int n = 2; n <= code.length(); n += 2) {
                    counts.put(code.substring(0, n), counts.num(code.substring(0, n), 0) + 1);
                }
            }
            return Call.ok(Rec.of("industryCountArray", counts));
        });
        s.signedIn("loadProductIndustries", c -> {
            // Per industry code: how many products, purchases and special topics it has.
            java.util.Map<String, Rec> codes = new java.util.LinkedHashMap<String, Rec>();
            for (Rec p : c.store.all("product")) {
                count(codes, p.str("productIUCode"), "productCount");
            }
            for (Rec p : c.store.all("purchase")) {
                Object v = p.get("industryCodes");
                for (Object code : v instanceof List ? (List<?>) v : java.util.Arrays.asList(p.str("industryCodes").split(","))) {
                    count(codes, String.valueOf(code).trim(), "purchaseCount");
                }
            }
            for (Rec sp : c.store.all("special")) {
                count(codes, sp.str("industryCode"), "specialTopicCount");
            }
            return Call.ok(new ArrayList<Rec>(codes.values()));
        });
        s.signedIn("refreshMyProducts", ExtraCalls::refreshProducts);
        s.signedIn("refreshProductList", ExtraCalls::refreshProducts);
        s.signedIn("refreshTradeInfo", c -> {
            int n = 0;
            for (Rec p : c.store.where("sdr", "uid", c.uid())) {
                p.put("modifyTime", System.currentTimeMillis());
                n++;
            }
            return n > 0 ? Call.ok("刷新成功", Rec.of("back", 1)) : Call.fail("没有可刷新的信息", Rec.of("back", 0));
        });
        s.signedIn("checkPayPasswordExists", c -> Call.ok(Rec.of("exist", c.user.flag("hasPaymentPWD") ? 1 : 0)));
        s.signedIn("setPayPassword", c -> {
            String payPassword = c.str("payPassword");
            if (!payPassword.matches("\\d{6}")) {
                return Call.fail("支付密码须为6位数字");
            }
            c.user.put("payPassword", payPassword);
            c.user.put("hasPaymentPWD", 1);
            return Call.ok("支付密码已设置", Rec.of("exist", 1));
        });
        s.signedIn("changePayPassword", c -> {
            String payPassword = c.str("payPassword");
            if (!c.user.flag("hasPaymentPWD") || !c.user.str("payPassword").equals(c.str("oldPayPassword"))) {
                return Call.fail("原支付密码错误");
            }
            if (!payPassword.matches("\\d{6}")) {
                return Call.fail("支付密码须为6位数字");
            }
            c.user.put("payPassword", payPassword);
            return Call.ok("支付密码已修改", Rec.of("exist", 1));
        });
        s.signedIn("getMoreContacts", c -> {
            Rec contact = c.store.get("user", c.num("contactId", 0));
            List<Rec> more = new ArrayList<Rec>();
            for (String id : c.list("idArray")) {
                Rec u = c.store.get("user", StartCalls.parseLong(id));
                if (u != null) {
                    more.add(AccountCalls.profile(u));
                }
            }
            return Call.ok(Rec.of("contactProfile", contact == null ? new Rec() : AccountCalls.profile(contact),
                    "moreContactsArray", more));
        });
        s.signedIn("shareNewsToGroup", c -> {
            long groupId = c.num("groupId", 0);
            if (GroupCalls.role(c.store, groupId, c.uid()) == GroupCalls.STRANGER) {
                return Call.fail("加入该群后才能分享", Rec.of("messageCode", 0));
            }
            Rec t = c.store.add("groupTopic", Rec.of("groupId", groupId, "uid", c.uid(), "content", c.str("content"),
                    "imageUrl", c.str("imageUrl"), "linkUrl", c.str("linkUrl"), "praiseCount", 0, "commentCount", 0));
            return Call.ok(Rec.of("messageCode", 2, "topicId", t.id()));
        });
    }

    static List<Rec> visitors(Call c) {
        Rec p = c.store.get("product", c.num("productId", 0));
        Set<Long> uids = new LinkedHashSet<Long>();
        if (p != null && p.num("uid", 0) == c.uid()) {
            for (Rec v : Store.newestFirst(c.store.where("productVisit", "productId", p.id()))) {
                uids.add(v.num("uid", 0));
            }
        }
        return SocialCalls.profiles(c.store, uids);
    }

    static Rec refreshProducts(Call c) {
        int n = 0;
        for (Rec p : c.store.where("product", "uid", c.uid())) {
            p.put("modifyTime", System.currentTimeMillis());
            n++;
        }
        return Call.ok(Rec.of("back", n > 0 ? 1 : 0, "count", n));
    }

    static void count(java.util.Map<String, Rec> codes, String code, String key) {
        Rec r = codes.get(code);
        if (r == null) {
            r = Rec.of("iuCode", code, "productCount", 0, "purchaseCount", 0, "specialTopicCount", 0);
            codes.put(code, r);
        }
        r.put(key, r.num(key, 0) + 1);
    }
}
