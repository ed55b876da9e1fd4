// Stand-in for the app's backend: paid services (VIP, message recharge, red packets, accurate push, timeline tops), income and orders.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no payment service here: an order is an "order" record {uid, kind, amount, payWay,
 * title, state: 0 unpaid} that stays unpaid, and each new order leaves the buyer an "orderMessage"
 * {toUid, orderId, msgType, title, content, sendTime, read}. Only what costs nothing, or what the
 * caller's balance covers (payWay 2, or payType 0 for accurate push), is done at once.
 * Income is "income" records {uid, money, title, type, status} (none arise without payments);
 * the balance is the income less what was paid from it. Goods orders are "shopOrder" records
 * {buyerUid, sellerUid, state: 0 unpaid, 1 paid, 2 shipped, 3 finished, 4 refund asked, totalPrice,
 * productId, price, count, addressId}; productName/unit missing on an order come from its "product",
 * consignee/phone/address from its "address".
 * Operators' data: "vipPrice" {month, price, discount, desc}, "vipService" {text}, "rechargeItem"
 * {desc, time, price, count}, "topPosition" {position, text, industryCode, paymentList}, config
 * "accuratePushSinglePrice"; a paid timeline top is a "timelineTop" {uid, newsId, position, industryCode, price, topTime, endTime}.
 */
final class PayCalls {

    static final int ALIPAY = 0, WECHAT = 1, BALANCE = 2;

    private PayCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("getVipPriceInfo", c -> {
            Map<String, Object> prices = new LinkedHashMap<String, Object>();
            for (Rec p : c.store.all("vipPrice")) {
                prices.put(p.str("month"), p);
            }
            List<Object> desc = new ArrayList<Object>();
            for (Rec r : c.store.all("vipService")) {
                desc.add(r.str("text"));
            }
            return Call.ok(Rec.of("deadLinePrice", prices, "serviceDesc", desc, "member", c.user.integer("member", 0)));
        });
        s.signedIn("getRechargeMessagePrices", c -> {
            Map<String, Object> items = new LinkedHashMap<String, Object>();
            for (Rec r : c.store.all("rechargeItem")) {
                items.put(String.valueOf(r.id()), r);
            }
            return Call.ok(Rec.of("deadLinePrice", items));
        });
        s.signedIn("createVipOrder", c -> {
            Rec price = c.store.first("vipPrice", "month", c.integer("month", 0));
            if (price == null) {
                return Call.fail("没有这种会员期限", Rec.of("order", ""));
            }
            Rec o = order(c, "vip", money(price, "price") - money(price, "discount"), c.integer("payWay", ALIPAY),
                    "会员" + price.str("month") + "个月", Rec.of("month", price.get("month")));
            return Call.ok(Rec.of("order", payOrder(o), "orderId", o.id()));
        });
        s.signedIn("createRechargeMessageOrder", c -> {
            Rec item = c.store.get("rechargeItem", c.num("itemId", 0));
            if (item == null) {
                return Call.fail("没有这种充值项", Rec.of("order", ""));
            }
            Rec o = order(c, "recharge", money(item, "price"), c.integer("payWay", ALIPAY),
                    "短信充值 " + item.str("desc"), Rec.of("itemId", item.id(), "count", item.get("count")));
            return Call.ok(Rec.of("order", payOrder(o), "orderId", o.id()));
        });
        s.signedIn("setProductRedPacket", c -> {
            Rec p = c.store.get("product", c.num("productId", 0));
            double total = number(c, "payTotal");
            if (p == null || p.num("uid", 0) != c.uid()) {
                return Call.fail("产品不存在或已删除", Rec.of("order", ""));
            }
            if (total <= 0 || number(c, "minRedPacket") <= 0 || number(c, "minRedPacket") > number(c, "maxRedPacket")
                    || number(c, "maxRedPacket") > total) {
                return Call.fail("红包金额不正确", Rec.of("order", ""));
            }
            int payType = c.integer("payType", ALIPAY);
            if (payType != ALIPAY && payType != WECHAT) {
                return Call.fail("余额不足", Rec.of("order", ""));
            }
            Rec o = order(c, "redPacket", total, payType, "产品红包：" + p.str("productName"), Rec.of("productId", p.id(),
                    "minRedPacket", number(c, "minRedPacket"), "maxRedPacket", number(c, "maxRedPacket")));
            return Call.ok(Rec.of("order", payOrder(o), "orderId", o.id()));
        });
        s.signedIn("setProductSellMoney", c -> {
            Rec p = c.store.get("product", c.num("productId", 0));
            if (p == null || p.num("uid", 0) != c.uid()) {
                return Call.fail("产品不存在或已删除", Rec.of("result", 0));
            }
            p.put("bonus", number(c, "bonus"));
            p.put("bonusRate", number(c, "bonusRate"));
            return Call.ok(Rec.of("result", 1, "bonus", p.get("bonus"), "bonusRate", p.get("bonusRate")));
        });
        s.signedIn("getAccuratePushUserList", PayCalls::pushUsers);
        s.signedIn("submitAccuratePushOrder", PayCalls::submitPush);
        s.signedIn("updateAccuratePush", c -> {
            Rec push = Records.own(c, "accuratePush", "pushEditId");
            if (push == null) {
                return Call.fail("推送不存在");
            }
            for (String k : new String[] {"smsContent", "smsLink", "emailTitle", "emailContent", "emailLink",
                    "xmsContent", "xmsLink"}) {
                if (c.has(k)) {
                    push.put(k, c.str(k));
                }
            }
            if (c.has("joinedImageUrls")) {
                push.put("emailImages", c.str("joinedImageUrls"));
            }
            return Call.ok(Rec.of("id", push.id()));
        });
        s.signedIn("getAccuratePushHistory", c -> {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec p : Records.page(c, Store.newestFirst(c.store.where("accuratePush", "uid", c.uid())))) {
                Rec item = new Rec(p);
                item.put("type", p.integer("pushType", 0));
                item.put("content", p.str("smsContent").isEmpty() ? p.str("emailContent") : p.str("smsContent"));
                list.add(item);
            }
            return Call.ok(Rec.of("list", list));
        });
        s.signedIn("getAccuratePushResultUsers", c -> {
            Rec push = Records.own(c, "accuratePush", "pushId");
            List<Long> uids = new ArrayList<Long>();
            if (push != null && push.integer("state", 0) == 1) {
                for (Object id : push.get("sentUids") instanceof List ? (List<?>) push.get("sentUids") : new ArrayList<Object>()) {
                    uids.add(((Number) id).longValue());
                }
            }
            return Call.ok(Rec.of("data", Records.page(c, SocialCalls.profiles(c.store, uids)), "total", uids.size()));
        });
        s.signedIn("getIncomeList", c -> Call.ok(Rec.of("list",
                Records.page(c, Store.newestFirst(c.store.where("income", "uid", c.uid()))), "balance", balance(c.store, c.uid()))));
        s.signedIn("requestMyIncome", c -> {
            double mine = income(c.store, c.uid());
            int rank = 0;
            for (Rec r : ranking(c.store)) {
                if (r.num("uid", 0) == c.uid()) {
                    rank = r.integer("rank", 0);
                }
            }
            return Call.ok(Rec.of("myIncome", mine, "myIncomeRank", rank));
        });
        s.signedIn("getTopEarningRankList", c -> Call.ok(Rec.of("list", ranking(c.store))));
        s.signedIn("getBuyerOrderCounts", c -> Call.ok(orderCounts(c, "buyerUid")));
        s.signedIn("getSellerCenterStats", c -> {
            Rec stats = orderCounts(c, "sellerUid");
            double sold = 0;
            List<Rec> finished = c.store.where("shopOrder", r -> r.num("sellerUid", 0) == c.uid() && r.integer("state", 0) == 3);
            for (Rec r : finished) {
                sold += money(r, "totalPrice");
            }
            stats.putAll(Rec.of("balance", balance(c.store, c.uid()), "finishedOrderCount", finished.size(),
                    "finishedOrderTotalPrice", sold));
            return Call.ok(stats);
        });
        s.signedIn("getOrderDetail", PayCalls::orderDetail);
        s.signedIn("loadOrderMessages", c -> {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec m : Store.newestFirst(c.store.where("orderMessage", "toUid", c.uid()))) {
                list.add(new Rec(m));
                m.put("read", 1);
            }
            return Call.ok(list);
        });
        s.signedIn("getTimelineTopPositions", c -> {
            String code = c.str("personIUCode");
            long now = System.currentTimeMillis();
            List<Rec> list = new ArrayList<Rec>();
            for (Rec p : c.store.where("topPosition", r -> code.isEmpty() ? r.str("industryCode").isEmpty()
                    : code.startsWith(r.str("industryCode")))) {
                Rec item = new Rec(p);
                item.put("canTop", c.store.where("timelineTop", t -> t.integer("position", 0) == p.integer("position", 0)
                        && t.str("industryCode").equals(p.str("industryCode"))
                        && t.num("endTime", 0) > now).isEmpty() ? 1 : 0);
                list.add(item);
            }
            return Call.ok(list);
        });
        s.signedIn("getMyTimelineTopRecords", c -> {
            // Each top with the text of the post it tops.
            List<Rec> list = new ArrayList<Rec>();
            for (Rec t : Records.page(c, Store.newestFirst(c.store.where("timelineTop", "uid", c.uid())))) {
                Rec post = c.store.get("news", t.num("newsId", 0));
                list.add(new Rec(t).with("content", post == null ? "" : post.str("content")));
            }
            return Call.ok(Rec.of("list", list));
        });
    }

    static double number(Call c, String field) {
        try {
            return Double.parseDouble(c.str(field));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    static double money(Rec r, String key) {
        Object v = r.get(key);
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** A new unpaid order of the caller, and its message. */
    static Rec order(Call c, String kind, double amount, int payWay, String title, Rec about) {
        Rec o = new Rec(about);
        o.putAll(Rec.of("uid", c.uid(), "kind", kind, "amount", amount, "payWay", payWay, "title", title, "state", 0));
        c.store.add("order", o);
        c.store.add("orderMessage", Rec.of("toUid", c.uid(), "orderId", o.id(), "msgType", 0, "title", "订单待支付",
                "content", title + " ￥" + amount, "sendTime", System.currentTimeMillis()));
        return o;
    }

    /** What the pay SDK is handed: WeChat a JSON {retcode, retmsg: Base64 of the pay request}, Alipay the Base64 of the order text. */
    static String payOrder(Rec o) {
        if (o.integer("payWay", ALIPAY) == WECHAT) {
            // The WeChat request carries empty appid, partnerid, appkey and sign values, so this
            // stub never hands the pay SDK a signed request; WeChat Pay needs a registered app id
            // and a valid signature before it starts a payment.
            String request = Json.write(Rec.of("appid", "", "partnerid", "", "appkey", "", "prepayid", "order" + o.id(),
                    "noncestr", Long.toHexString(o.num("createTime", 0)), "timestamp", o.num("createTime", 0) / 1000,
                    "sign", ""));
            return Json.write(Rec.of("retcode", 0, "retmsg", base64(request)));
        }
        return base64("out_trade_no=\"" + o.id() + "\"&subject=\"" + o.str("title") + "\"&total_fee=\""
                + o.get("amount") + "\"");
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static double income(Store store, long uid) {
        double sum = 0;
        for (Rec r : store.where("income", "uid", uid)) {
            sum += money(r, "money");
        }
        return sum;
    }

    /** Income less what was paid from the balance. */
    static double balance(Store store, long uid) {
        double sum = income(store, uid);
        for (Rec o : store.where("order", r -> r.num("uid", 0) == uid && r.integer("payWay", 0) == BALANCE
                && r.integer("state", 0) == 1)) {
            sum -= money(o, "amount");
        }
        return sum;
    }

    /** Members with income, highest first: [{uid, chineseName, avatar, earning, rank}]. */
    static List<Rec> ranking(Store store) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec u : store.all("user")) {
            double earning = income(store, u.id());
            if (earning > 0) {
                list.add(Rec.of("uid", u.id(), "chineseName", u.get("chineseName"), "avatar", u.get("avatar"),
                        "earning", earning));
            }
        }
        list.sort((a, b) -> Double.compare(money(b, "earning"), money(a, "earning")));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("rank", i + 1);
        }
        return list;
    }

    /** The caller's goods orders by state, as a buyer or a seller. */
    static Rec orderCounts(Call c, String side) {
        int[] n = new int[5];
        for (Rec r : c.store.where("shopOrder", side, c.uid())) {
            int state = r.integer("state", 0);
            if (state >= 0 && state < n.length) {
                n[state]++;
            }
        }
        return Rec.of("noPayOrderListCount", n[0], "payWaitDeliveryOrderListCount", n[1],
                "waitGoodsReceiptOrderListCount", n[2], "applicationRefundOrderListCount", n[4]);
    }

    static final String[] ORDER_STATES = {"待付款", "待发货", "待收货", "已完成", "申请退款"};

    /** One goods order of the caller, seen as its buyer ("buyer" true) or its seller. */
    static Rec orderDetail(Call c) {
        Rec o = c.store.get("shopOrder", c.num("orderId", 0));
        boolean buyer = Boolean.parseBoolean(c.str("buyer")) || c.str("buyer").equals("1");
        if (o == null || o.num(buyer ? "buyerUid" : "sellerUid", 0) != c.uid()) {
            return Call.fail("订单不存在");
        }
        Rec product = c.store.get("product", o.num("productId", 0));
        Rec address = c.store.get("address", o.num("addressId", 0));
        Rec buyerUser = c.store.get("user", o.num("buyerUid", 0));
        Rec sellerUser = c.store.get("user", o.num("sellerUid", 0));
        int state = o.integer("state", 0);
        double price = money(o.containsKey("price") || product == null ? o : product, "price");
        long count = o.num("count", 1);
        return Call.ok(Rec.of("id", o.id(), "state", state,
                "statusText", state >= 0 && state < ORDER_STATES.length ? ORDER_STATES[state] : "",
                "productName", either(o, product, "productName"), "price", price, "count", count,
                "unit", either(o, product, "unit"),
                "totalPrice", o.containsKey("totalPrice") ? money(o, "totalPrice") : price * count,
                "buyerName", buyerUser == null ? "" : buyerUser.str("chineseName"),
                "sellerName", sellerUser == null ? "" : sellerUser.str("chineseName"),
                "consignee", either(o, address, "consignee"), "phone", either(o, address, "phone"),
                "address", either(o, address, "address"), "createTime", o.num("createTime", 0)));
    }

    /** The order's own value of the key, else the linked record's. */
    static String either(Rec order, Rec linked, String key) {
        return !order.str(key).isEmpty() || linked == null ? order.str(key) : linked.str(key);
    }

    static double singlePrice(Store store) {
        Rec r = store.first("config", "name", "accuratePushSinglePrice");
        return r == null ? 0d : money(r, "value");
    }

    /**
     * Members a push can reach: others of one of the industries, the city and one of the provinces asked for (each
     * comma separated, as the target chooser sends them), with a phone (sms) or mail.
     */
    static List<Rec> pushTargets(Call c) {
        List<String> industries = c.list("industry");
        String city = c.str("city", "area");
        List<String> provinces = c.list("province");
        int way = c.integer("smsOrEmail", 0);
        return c.store.where("user", u -> u.id() != c.uid()
                && (industries.isEmpty() || industries.stream().anyMatch(u.str("personIUCode")::startsWith))
                && (city.isEmpty() || SocialCalls.sameCity(city, u.str("city")))
                && (provinces.isEmpty() || provinces.contains(u.str("province")))
                && (way == 1 ? !u.str("mobilePhone").isEmpty() : way == 2 ? !u.str("emailAddress").isEmpty()
                        : !u.str("mobilePhone").isEmpty() || !u.str("emailAddress").isEmpty()));
    }

    static Rec pushUsers(Call c) {
        List<Rec> users = new ArrayList<Rec>();
        for (Rec u : pushTargets(c)) {
            users.add(AccountCalls.profile(u));
        }
        return Call.ok(Rec.of("data", Rec.of("userList", Records.page(c, users), "count", users.size(),
                "singlePrice", singlePrice(c.store), "balance", Math.round(balance(c.store, c.uid()) * 100))));
    }

    /** Stores the push; paid from the balance (payType 0) it goes out at once, otherwise an unpaid order waits. */
    static Rec submitPush(Call c) {
        List<Long> chosen = new ArrayList<Long>();
        for (String id : c.list("chosenUids")) {
            chosen.add(StartCalls.parseLong(id));
        }
        if (chosen.isEmpty()) {
            for (Rec u : pushTargets(c)) {
                if (!c.list("excludedUids").contains(String.valueOf(u.id())) && chosen.size() < c.integer("chosenCount", 0)) {
                    chosen.add(u.id());
                }
            }
        }
        if (chosen.isEmpty()) {
            return Call.fail("请选择推送对象");
        }
        double cost = chosen.size() * singlePrice(c.store);
        Rec push = Records.fromForm(c);
        push.putAll(Rec.of("uid", c.uid(), "state", 0, "sendCount", 0));
        c.store.add("accuratePush", push);
        if (c.integer("payType", 0) != 0) {
            Rec o = order(c, "accuratePush", cost, c.integer("payType", 0) == 1 ? ALIPAY : WECHAT, "精准推送",
                    Rec.of("pushId", push.id()));
            return Call.ok(Rec.of("payParams", payOrder(o), "orderId", o.id(), "pushId", push.id()));
        }
        if (cost > balance(c.store, c.uid())) {
            return Call.fail("余额不足");
        }
        Rec o = order(c, "accuratePush", cost, BALANCE, "精准推送", Rec.of("pushId", push.id()));
        o.put("state", 1);
        for (Long to : chosen) {
            MiscCalls.notice(c.store, to, c.user.str("chineseName") + " 向您推送了信息", Rec.of("pushId", push.id()));
        }
        push.putAll(Rec.of("state", 1, "sendCount", chosen.size(), "sentUids", chosen, "pushTime", System.currentTimeMillis()));
        return Call.ok(Rec.of("pushId", push.id(), "payParams", "",
                "pushTimeString", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
    }
}
