// Stand-in for the app's backend: purchases (buying requests) published, listed, shown, edited and closed.
package server;

import java.util.List;

/**
 * Purchases are "purchase" records: the fields of addPurchase as sent, plus uid and state
 * (0 open, 1 closed). Replies: addPurchase/updatePurchase {code:0 done, message, data:id};
 * getPurchaseDetail {data:{..., myBidInfo: the caller's bid, bidInfoList: the others'}}; getMyPurchaseList
 * {data:[...]}; getPurchaseList {PurchaseArray:[...], CurrentTime} (time cursor paging).
 */
final class PurchaseCalls {

    private PurchaseCalls() {
    }

    /** Also keeps the form's values under the names the purchase lists read. */
    static void beanNames(Call c, Rec p) {
        p.put("brand", p.get("brandName"));
        p.put("purchaseCount", p.get("countText"));
        p.put("description", p.get("infoText"));
        p.put("productDesc", p.get("infoText"));
        p.put("tel", p.get("phone"));
        p.put("contact", c.user.str("chineseName"));
        p.put("category", p.get("industryCodes"));
        p.put("craft", p.get("craftCodes"));
        p.put("ingredient", p.get("ingredientCodes"));
        List<String> pics = new java.util.ArrayList<String>();
        for (Object o : ProfileCalls.array(c, "imageArray")) {
            String url = ProfileCalls.saveImage(c, String.valueOf(o));
            if (url != null) {
                pics.add(url);
            }
        }
        if (!pics.isEmpty() || !p.containsKey("picList")) {
            p.put("picList", pics);
            p.put("pic", pics.isEmpty() ? "" : pics.get(0));
        }
        p.put("imageArray", p.get("picList"));
        p.put("purchaseId", p.id());
        p.put("purchaseState", p.integer("state", 0));
        if (!p.containsKey("soldOutTime")) {
            p.put("soldOutTime", p.num("createTime", System.currentTimeMillis()) + 30L * 24 * 3600 * 1000); // open 30 days
        }
    }

    /** The purchase with its bid count, and its owner. */
    static Rec item(Call c, Rec p) {
        Rec item = Records.withOwner(c.store, p);
        item.put("bidCount", c.store.where("takeBusiness", "extraId", p.id()).size());
        item.put("bidSum", item.get("bidCount"));
        return item;
    }

    static List<Rec> items(Call c, List<Rec> list) {
        List<Rec> out = new java.util.ArrayList<Rec>();
        for (Rec p : list) {
            out.add(item(c, p));
        }
        return out;
    }

    static void register(BackendServer s) {
        s.signedIn("addPurchase", c -> {
            if (c.str("productName").isEmpty()) {
                return Call.ok(Rec.of("code", 1, "message", "请填写采购的产品名称"));
            }
            Rec p = Records.create(c, "purchase");
            p.put("state", 0);
            beanNames(c, p);
            return Call.ok(Rec.of("code", 0, "message", "发布成功", "data", p.id()));
        });
        s.signedIn("updatePurchase", c -> {
            Rec p = Records.own(c, "purchase", "id", "purchaseId");
            if (p == null) {
                return Call.ok(Rec.of("code", 1, "message", "采购不存在"));
            }
            Records.update(c, p, "id", "purchaseId");
            beanNames(c, p);
            return Call.ok(Rec.of("code", 0, "message", "保存成功", "data", Rec.of("id", p.id(),
                    "hasRejectedAccPushOrder", 0)));
        });
        s.signedIn("closePurchase", c -> {
            Rec p = Records.own(c, "purchase", "id", "purchaseId");
            if (p == null) {
                return Call.fail("采购不存在", Rec.of("back", 0));
            }
            p.put("state", 1);
            p.put("purchaseState", 1);
            p.put("offlineTime", System.currentTimeMillis());
            return Call.ok(Rec.of("back", 1));
        });
        s.signedIn("getPurchaseDetail", c -> {
            Rec p = c.store.get("purchase", c.num("id", c.num("purchaseId", 0)));
            if (p == null) {
                return Call.fail("采购不存在或已删除");
            }
            if (p.num("uid", 0) != c.uid()) {
                p.put("viewCount", p.num("viewCount", 0) + 1);
            }
            // The detail screen reads PurchaseInfo/UserInfo/IsBided/CurrentTime, the others data.
            Rec owner = c.store.get("user", p.num("uid", 0));
            List<Rec> mine = c.store.where("takeBusiness", b -> b.num("extraId", 0) == p.id()
                    && b.num("uid", 0) == c.uid());
            boolean bided = !mine.isEmpty();
            // data.myBidInfo: the caller's own bid on it (empty if none), as the seller's detail screen reads it
            Rec data = item(c, p);
            Rec myBid = bided ? BidCalls.items(c, mine).get(0) : new Rec();
            if (bided) {
                myBid.put("picList", myBid.get("imageArray"));
            }
            data.put("myBidInfo", myBid);
            // data.bidInfoList: the other sellers' bids on it
            data.put("bidInfoList", BidCalls.items(c, Store.newestFirst(c.store.where("takeBusiness",
                    b -> b.num("extraId", 0) == p.id() && b.num("uid", 0) != c.uid()))));
            return Call.ok(Rec.of("data", data, "PurchaseInfo", item(c, p), "UserInfo",
                    owner == null ? new Rec() : AccountCalls.profile(owner), "IsBided", bided,
                    "CurrentTime", System.currentTimeMillis()));
        });
        s.signedIn("getMyPurchaseDetail", c -> {
            Rec p = Records.own(c, "purchase", "id", "purchaseId");
            if (p == null) {
                return Call.fail("采购不存在");
            }
            // The owner's view lists the bids received.
            Rec item = item(c, p);
            item.put("bidInfoList", BidCalls.items(c, Store.newestFirst(c.store.where("takeBusiness", "extraId", p.id()))));
            return Call.ok(Rec.of("data", item));
        });
        s.signedIn("getMyPurchaseList", c -> Call.ok(Rec.of("data", items(c,
                Records.page(c, Store.newestFirst(c.store.where("purchase", "uid", c.uid())))))));
        s.signedIn("getUserPurchaseList", c -> Call.ok(Rec.of("list", items(c,
                Records.page(c, Store.newestFirst(c.store.where("purchase", "uid", c.num("purchaseUid", 0))))))));
        s.signedIn("getPurchaseList", c -> {
            // industryCodes may come as a JSON list of codes (any of them matches; an empty list matches all)
            List<?> codes = c.str("industryCodes").startsWith("[") ? ProfileCalls.array(c, "industryCodes") : null;
            String code = codes != null ? "" : c.str("industryUnionCode", "industryCode", "iuCode", "industryCodes");
            String keyword = c.str("keyword", "key");
            String area = c.str("province", "city", "area");
            List<Rec> open = c.store.where("purchase", p -> p.integer("state", 0) == 0
                    && (codes == null || codes.isEmpty() || codes.stream().anyMatch(k -> p.str("industryCodes").contains(String.valueOf(k))))
                    && (code.isEmpty() || p.str("industryCodes").contains(code) || p.str("industryCode").startsWith(code))
                    && (keyword.isEmpty() || p.str("productName").contains(keyword) || p.str("brandName").contains(keyword))
                    && (area.isEmpty() || p.str("city").contains(area)));
            long cursor = c.num("lastCreateTime", c.num("currentTime", c.num("time", 0)));
            List<Rec> found = items(c, Records.before(c, open, cursor));
            long now = System.currentTimeMillis();
            if (cursor <= 0) {
                c.user.put("purchasesSeenTime", now); // the first page: the caller has seen the purchases until now
            }
            // data: the same page as the take-business list reads it
            return Call.ok(Rec.of("PurchaseArray", found, "CurrentTime", now,
                    "data", Rec.of("purchaseList", found, "currentTime", now)));
        });
    }
}
