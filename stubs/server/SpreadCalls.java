// Stand-in for the app's backend: product spreading, trade charts, purchase messages and industry news messages.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A product spread to people is a "productSpread" record {productId, uid, toUid}; views of a
 * supply/demand post are "sdrVisit" records {sdrId, uid, ownerUid, time} (getSupplyDemandDetail).
 * Purchase demand messages are the "promotion" records sent to the caller (read: 1 once listed);
 * industry news messages are the operators' "article" records of the caller's industry, read once
 * the caller opens one ("sqtRead" {uid, articleId}).
 */
final class SpreadCalls {

    private SpreadCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("getSpreadProductList", c -> Call.ok(Rec.of("productList", spreadItems(c,
                Store.newestFirst(c.store.where("product", "uid", c.uid()))))));
        s.signedIn("getSpreadProductDetail", c -> {
            Rec p = c.store.get("product", c.num("productId", 0));
            if (p == null || p.num("uid", 0) != c.uid()) {
                return Call.fail("产品不存在或已删除");
            }
            Set<Long> uids = new LinkedHashSet<Long>();
            for (Rec r : Store.newestFirst(c.store.where("productSpread", "productId", p.id()))) {
                uids.add(r.num("toUid", 0));
            }
            return Call.ok(Rec.of("product", spreadItems(c, java.util.Collections.singletonList(p)).get(0),
                    "users", SocialCalls.profiles(c.store, uids)));
        });
        s.signedIn("spreadProduct", c -> {
            Rec p = c.store.get("product", c.num("productId", 0));
            if (p == null || p.num("uid", 0) != c.uid()) {
                return Call.fail("产品不存在或已删除", Rec.of("result", 0));
            }
            Set<Long> targets = new LinkedHashSet<Long>();
            for (String id : c.list("uidArray")) {
                long to = StartCalls.parseLong(id);
                if (to > 0 && to != c.uid() && c.store.get("user", to) != null) {
                    targets.add(to);
                }
            }
            // Each user reached costs 10 points (8 for members), as the choose screens count it.
            int cost = (c.user.integer("member", 0) > 0 ? 8 : 10) * targets.size();
            if (cost > c.user.integer("integral", 0)) {
                return Call.ok(Rec.of("result", -2, "count", 0));
            }
            c.user.put("integral", c.user.integer("integral", 0) - cost);
            Set<Long> sent = new LinkedHashSet<Long>();
            for (long to : targets) {
                if (sent.add(to)) {
                    c.store.add("productSpread", Rec.of("productId", p.id(), "uid", c.uid(), "toUid", to));
                    MiscCalls.notice(c.store, to, c.user.str("chineseName") + " 向您推荐了产品：" + p.str("productName"),
                            Rec.of("productId", p.id()));
                }
            }
            return Call.ok(Rec.of("result", sent.isEmpty() ? -1 : 1, "count", sent.size()));
        });
        s.signedIn("getProductPromotionRecords", c -> {
            // One record per spreading of the product: the day, how many it reached, what was paid (nothing).
            Rec p = c.store.get("product", c.num("productId", 0));
            List<Rec> list = new ArrayList<Rec>();
            if (p != null && p.num("uid", 0) == c.uid()) {
                Rec last = null;
                for (Rec r : c.store.where("productSpread", "productId", p.id())) {
                    if (last == null || r.num("createTime", 0) - last.num("createTime", 0) > 1000) {
                        last = Rec.of("id", r.id(), "productId", p.id(), "productName", p.get("productName"),
                                "amount", 0, "count", 0, "createTime", r.get("createTime"));
                        list.add(last);
                    }
                    last.put("count", last.num("count", 0) + 1);
                }
            }
            return Call.ok(Store.newestFirst(list));
        });
        s.signedIn("getProductChartData", c -> chart(c, "productVisit", r -> r.num("ownerUid", 0) == c.uid()));
        s.signedIn("getSDRChartData", c -> chart(c, "sdrVisit", r -> r.num("ownerUid", 0) == c.uid()));
        s.signedIn("getPurchaseDemandMessages", c -> {
            List<Rec> list = PurchaseCalls.items(c, demandMessages(c, false));
            for (Rec r : c.store.where("promotion", "toUid", c.uid())) {
                r.put("read", 1);
            }
            return Call.ok(Rec.of("data", list));
        });
        s.signedIn("getPurchaseBatchList", c -> {
            // A batch is the purchases whose ids batchId lists.
            List<Rec> list = new ArrayList<Rec>();
            for (String id : c.list("batchId")) {
                Rec p = c.store.get("purchase", StartCalls.parseLong(id));
                if (p != null) {
                    list.add(p);
                }
            }
            return Call.ok(Rec.of("PurchaseInfoArray", PurchaseCalls.items(c, list)));
        });
        s.signedIn("getSqtNewsMessages", c -> {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec a : Records.page(c, sqtNews(c, false))) {
                list.add(Rec.of("id", a.id(), "inId", a.get("industryId"), "sid", a.id(), "webSiteId", a.get("websitId"),
                        "title", a.get("articleName"), "pic", a.get("pic"), "url", a.get("url"),
                        "sendTime", a.get("createTime")));
            }
            return Call.ok(Rec.of("list", list));
        });
        s.signedIn("readSqtNewsMessage", c -> {
            Rec a = c.store.get("article", c.num("messageId", 0));
            if (a == null) {
                return Call.fail("消息不存在");
            }
            if (c.store.where("sqtRead", r -> r.num("uid", 0) == c.uid() && r.num("articleId", 0) == a.id()).isEmpty()) {
                c.store.add("sqtRead", Rec.of("uid", c.uid(), "articleId", a.id()));
            }
            return Call.ok(Rec.of("result", "success"));
        });
    }

    /** The caller's products with how many people each was spread to. */
    static List<Rec> spreadItems(Call c, List<Rec> products) {
        List<Rec> out = ProductCalls.items(c, products);
        for (Rec item : out) {
            item.put("promoteNo", c.store.where("productSpread", "productId", item.id()).size());
        }
        return out;
    }

    /** Visits per day of the last seven days: {data:[{date, vCount}]}, as getVisitorChartData. */
    static Rec chart(Call c, String kind, Predicate<Rec> mine) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Rec> visits = c.store.where(kind, mine);
        List<Rec> data = new ArrayList<Rec>();
        long now = System.currentTimeMillis();
        for (int i = 6; i >= 0; i--) {
            String date = day.format(new Date(now - i * 24L * 3600 * 1000));
            int count = 0;
            for (Rec v : visits) {
                count += date.equals(day.format(new Date(v.num("time", v.num("createTime", 0))))) ? 1 : 0;
            }
            data.add(Rec.of("date", date, "vCount", count));
        }
        return Call.ok(Rec.of("data", data, "total", visits.size()));
    }

    /** The purchases promoted to the caller, newest first (only those not yet listed when unread). */
    static List<Rec> demandMessages(Call c, boolean unread) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : Store.newestFirst(c.store.where("promotion", "toUid", c.uid()))) {
            Rec p = c.store.get("purchase", r.num("purchaseId", 0));
            if (p != null && !(unread && r.flag("read"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** The articles of the caller's industry (all when it has none), newest first; unread: not opened yet. */
    static List<Rec> sqtNews(Call c, boolean unread) {
        String code = c.user.str("personIUCode");
        return Store.newestFirst(c.store.where("article", a -> (code.isEmpty() || a.str("industryCode").isEmpty()
                || code.startsWith(a.str("industryCode")))
                && !(unread && !c.store.where("sqtRead", r -> r.num("uid", 0) == c.uid()
                        && r.num("articleId", 0) == a.id()).isEmpty())));
    }
}
