// Stand-in for the app's backend: asking a seller for a price (bargains) and the seller's quoted bids.
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * A price request is a "bargain" record {productId, buyerUid (also uid), sellerUid,
 * productName, purchaseCount, productUnit, purchaseDesc, mobilePhone, state 0 asked / 1 quoted,
 * price, amount}; an ask that names no product name or unit takes the product's own. Replies
 * carry Result.result: above 0 when done; lists and details put their data under "result" too, as
 * the callers read them.
 */
final class BargainCalls {

    private BargainCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("askProductPrice", c -> {
            Rec product = c.store.get("product", c.num("productId", 0));
            if (product == null) {
                return Call.fail("产品不存在或已删除", Rec.of("result", 0));
            }
            if (product.num("uid", 0) == c.uid()) {
                return Call.fail("不能向自己询价", Rec.of("result", 0));
            }
            Rec b = Records.create(c, "bargain");
            b.put("buyerUid", c.uid());
            b.put("sellerUid", product.get("uid"));
            b.put("productName", c.str("productName").isEmpty() ? product.get("productName") : c.str("productName"));
            b.put("productUnit", c.str("productUnit").isEmpty() ? product.get("supportUnit") : c.str("productUnit"));
            b.put("state", 0);
            MiscCalls.notice(c.store, product.num("uid", 0), c.user.str("chineseName") + " 向您询价：" + b.str("productName"),
                    Rec.of("bargainId", b.id()));
            return Call.ok("询价已发送", Rec.of("result", b.id()));
        });
        s.signedIn("getBargainList", c -> {
            List<Rec> mine = Store.newestFirst(c.store.where("bargain", r -> r.num("sellerUid", 0) == c.uid()
                    || r.num("buyerUid", 0) == c.uid()));
            return Call.ok(Rec.of("result", items(c, Records.page(c, mine))));
        });
        s.signedIn("getBargainBid", c -> {
            Rec b = bargain(c);
            return b == null ? Call.fail("询价不存在", Rec.of("result", new Rec()))
                    : Call.ok(Rec.of("result", items(c, java.util.Collections.singletonList(b)).get(0)));
        });
        s.signedIn("submitBargainBid", c -> {
            Rec b = bargain(c);
            if (b == null || b.num("sellerUid", 0) != c.uid()) {
                return Call.fail("询价不存在", Rec.of("result", 0));
            }
            String price = c.str("price");
            if (price.isEmpty()) {
                return Call.fail("请填写报价", Rec.of("result", 0));
            }
            b.put("price", price);
            b.put("amount", c.str("amount"));
            b.put("state", 1);
            b.put("quoteTime", System.currentTimeMillis());
            MiscCalls.notice(c.store, b.num("buyerUid", 0), c.user.str("chineseName") + " 回复了您的询价：" + price,
                    Rec.of("bargainId", b.id()));
            return Call.ok("报价已发送", Rec.of("result", 1));
        });
    }

    static Rec bargain(Call c) {
        Rec b = c.store.get("bargain", c.num("bargainId", c.num("id", c.num("bargainBidId", 0))));
        return b != null && (b.num("sellerUid", 0) == c.uid() || b.num("buyerUid", 0) == c.uid()) ? b : null;
    }

    static List<Rec> items(Call c, List<Rec> list) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec b : list) {
            Rec item = new Rec(b);
            item.put("unit", b.get("productUnit")); // the asked count's unit, under the name the bargain rows read
            Rec buyer = c.store.get("user", b.num("buyerUid", 0));
            Rec product = c.store.get("product", b.num("productId", 0));
            if (buyer != null) {
                item.put("buyerInfo", AccountCalls.profile(buyer));
                item.put("userInfo", AccountCalls.profile(buyer));
            }
            if (product != null) {
                item.put("productInfo", product);
            }
            out.add(item);
        }
        return out;
    }
}
