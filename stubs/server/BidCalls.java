// Stand-in for the app's backend: bids (offers answering a purchase), their review by the buyer and the evaluations after.
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * A bid is a "takeBusiness" record whose extraId is the purchase it answers (publishTakeBusiness);
 * the buyer reviews it (state 0 waiting, 1 accepted, 2 refused). Evaluations are "evaluation"
 * records {bidId, uid, role: buyer|seller, evaluationType, content}.
 */
final class BidCalls {

    private BidCalls() {
    }

    static void register(BackendServer s) {
        // the caller's bids as purchase rows: the count is the purchase's, so its unit is too
        s.signedIn("getMyBidList", c -> Call.ok(Rec.of("BidInfoArray", withPurchaseUnit(c, items(c, Store.page(
                Store.newestFirst(c.store.where("takeBusiness", r -> r.num("uid", 0) == c.uid() && r.num("extraId", 0) > 0)),
                c.integer("startPage", 1), 20))))));
        s.signedIn("getBidDetail", c -> {
            Rec bid = bid(c);
            if (bid == null) {
                return Call.fail("报价不存在");
            }
            Rec purchase = c.store.get("purchase", bid.num("extraId", 0));
            if (purchase == null || (purchase.num("uid", 0) != c.uid() && bid.num("uid", 0) != c.uid())) {
                return Call.fail("报价不存在");
            }
            bid.put("read", 1);
            Rec seller = c.store.get("user", bid.num("uid", 0));
            // BidInfo in the list shape too (bidPrice, description...), as the detail screen reads it.
            Rec info = items(c, java.util.Collections.singletonList(bid)).get(0);
            info.put("price", bid.get("priceText"));
            // the bid's own product, sales area, description and pictures, under the names the detail screen reads
            info.put("name", bid.get("productName"));
            info.put("salesArea", bid.get("region"));
            info.put("clearImageDesc", bid.get("info"));
            info.put("urls", bid.get("imageArray"));
            // data: the same bid with its owner's userInfo, as the take-business bid screen reads it
            return Call.ok(Rec.of("BidInfo", info, "UserInfo", seller == null ? new Rec() : AccountCalls.profile(seller),
                    "PurchaseInfo", purchase, "data", info));
        });
        s.signedIn("getMySendBidDetail", c -> {
            Rec bid = bid(c);
            if (bid == null || bid.num("uid", 0) != c.uid()) {
                return Call.fail("报价不存在");
            }
            Rec purchase = c.store.get("purchase", bid.num("extraId", 0));
            Rec buyer = purchase == null ? null : c.store.get("user", purchase.num("uid", 0));
            // the bid as stored (its own product name and pictures), with the buyer's review as the screen reads it
            Rec info = new Rec(bid);
            info.put("reviewStatus", reviewStatus(bid));
            return Call.ok(Rec.of("BidInfo", info, "PurchaseInfo", purchase == null ? new Rec() : PurchaseCalls.item(c, purchase),
                    "BuyerInfo", buyer == null ? new Rec() : AccountCalls.profile(buyer)));
        });
        s.signedIn("reviewBid", c -> {
            Rec bid = bid(c);
            Rec purchase = bid == null ? null : c.store.get("purchase", bid.num("extraId", 0));
            if (purchase == null || purchase.num("uid", 0) != c.uid()) {
                return Call.fail("报价不存在", Rec.of("ResCode", 404));
            }
            int answer = c.integer("response", 1);
            bid.put("state", answer == 1 ? 1 : 2);
            bid.put("reviewTime", System.currentTimeMillis());
            MiscCalls.notice(c.store, bid.num("uid", 0), c.user.str("chineseName")
                    + (answer == 1 ? " 接受了您的报价" : " 没有采纳您的报价"), Rec.of("bidId", bid.id()));
            return Call.ok(Rec.of("ResCode", 200, "state", bid.get("state")));
        });
        s.signedIn("getNewBidMessages", c -> {
            List<Rec> fresh = c.store.where("takeBusiness", r -> {
                Rec p = c.store.get("purchase", r.num("extraId", 0));
                return p != null && p.num("uid", 0) == c.uid() && !r.flag("read");
            });
            return Call.ok(Rec.of("data", items(c, Store.newestFirst(fresh))));
        });
        s.signedIn("submitBidEvaluation", c -> evaluate(c, "buyer"));
        s.signedIn("submitPurchaseEvaluation", c -> evaluate(c, "seller"));
        s.signedIn("getWaitEvaluateList", c -> {
            // Accepted bids the caller took part in and has not yet evaluated.
            List<Rec> waiting = c.store.where("takeBusiness", r -> r.integer("state", 0) == 1 && involved(c, r)
                    && c.store.where("evaluation", e -> e.num("bidId", 0) == r.id() && e.num("uid", 0) == c.uid()).isEmpty());
            return Call.ok(Rec.of("list", items(c, Records.page(c, Store.newestFirst(waiting)))));
        });
    }

    static Rec bid(Call c) {
        return c.store.get("takeBusiness", c.num("bidId", 0));
    }

    static boolean involved(Call c, Rec bid) {
        Rec p = c.store.get("purchase", bid.num("extraId", 0));
        return bid.num("uid", 0) == c.uid() || (p != null && p.num("uid", 0) == c.uid());
    }

    static Rec evaluate(Call c, String role) {
        Rec bid = bid(c);
        if (bid == null || !involved(c, bid) || bid.integer("state", 0) != 1) {
            return Call.fail("该报价不能评价", Rec.of("data", 0));
        }
        c.store.add("evaluation", Rec.of("bidId", bid.id(), "uid", c.uid(), "role", role,
                "evaluationType", c.integer("evaluationType", 0), "content", c.str("content")));
        return Call.ok(Rec.of("data", 1));
    }

    /** The buyer's review of the bid as the app reads it: 0 waiting, 1 accepted, -1 refused. */
    static int reviewStatus(Rec bid) {
        return bid.integer("state", 0) == 2 ? -1 : bid.integer("state", 0);
    }

    /** Rows of items() whose count is their purchase's count, given in the purchase's unit (not the bid's price unit). */
    static List<Rec> withPurchaseUnit(Call c, List<Rec> rows) {
        for (Rec row : rows) {
            Rec purchase = c.store.get("purchase", row.num("extraId", 0));
            if (purchase != null) {
                row.put("unit", purchase.get("unit"));
            }
        }
        return rows;
    }

    static List<Rec> items(Call c, List<Rec> bids) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec b : bids) {
            Rec item = Records.withOwner(c.store, b);
            Rec p = c.store.get("purchase", b.num("extraId", 0));
            if (p != null) {
                item.put("PurchaseInfo", p);
                item.put("purchaseId", p.id());
            }
            item.put("bidId", b.id());
            item.put("bidPrice", b.get("priceText"));
            item.put("supportType", b.get("spotOrBooking"));
            item.put("contactTel", b.get("phone"));
            item.put("description", b.get("info"));
            item.put("city", b.get("region"));
            item.put("reviewStatus", reviewStatus(b));
            if (p != null) {
                item.put("purchaseCount", p.get("countText"));
                item.put("productName", p.get("productName"));
            }
            out.add(item);
        }
        return out;
    }
}
