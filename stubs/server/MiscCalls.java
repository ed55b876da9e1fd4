// Stand-in for the app's backend: feedback, reports, delivery addresses, system notices and favourite products.
package server;

import java.util.List;

/**
 * Feedback ("feedback"), reports ("report"), addresses ("address" {consignee, phone, address,
 * areaId}), system notices ("notice" {toUid, content, about, sendTime, read}, written by other
 * handlers, e.g. when a friend request is accepted; marked read once fetched) and favourite products ("favorite" {uid, productId}).
 */
final class MiscCalls {

    private MiscCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("sendFeedback", c -> {
            String text = c.str("feedbackText");
            if (text.isEmpty()) {
                return Call.fail("反馈内容不能为空");
            }
            Rec f = Records.create(c, "feedback");
            return Call.ok("感谢您的反馈", Rec.of("id", f.id()));
        });
        s.on("doFeedback", c -> {
            Rec f = Records.create(c, "feedback");
            return Call.ok("感谢您的反馈", Rec.of("id", f.id(), "updateState", 1));
        });
        s.signedIn("report", MiscCalls::report);
        s.signedIn("reportUser", MiscCalls::report);
        s.signedIn("addAddress", c -> {
            Rec a = address(c);
            if (a.str("consignee").isEmpty() || a.str("phone").isEmpty() || a.str("address").isEmpty()) {
                return Call.fail("请填写收货人、电话和地址");
            }
            a.remove("id");
            a.put("uid", c.uid());
            a.put("userId", c.uid());
            c.store.add("address", a);
            return Call.ok("保存成功", a);
        });
        s.signedIn("updateAddress", c -> {
            Rec a = address(c);
            Rec old = c.store.get("address", a.num("id", 0));
            if (old == null || old.num("uid", 0) != c.uid()) {
                return Call.fail("地址不存在");
            }
            for (String k : new String[] {"consignee", "phone", "address", "areaId"}) {
                if (a.containsKey(k)) {
                    old.put(k, a.get(k));
                }
            }
            return Call.ok("保存成功", old);
        });
        s.signedIn("deleteAddress", c -> {
            Rec a = address(c);
            Rec old = c.store.get("address", a.num("id", c.num("id", 0)));
            if (old == null || old.num("uid", 0) != c.uid()) {
                return Call.fail("地址不存在");
            }
            c.store.remove("address", old.id());
            return Call.ok("删除成功", Rec.of("id", old.id()));
        });
        s.signedIn("getAddressList", c -> Call.ok(c.store.where("address", "uid", c.uid())));
        s.signedIn("getSysNotifyMessages", c -> {
            long since = c.num("lastLoadTime", 0);
            List<Rec> notices = Store.newestFirst(c.store.where("notice", r -> r.num("toUid", 0) == c.uid()
                    && r.num("sendTime", 0) > since));
            List<Rec> page = Records.page(c, notices);
            List<Rec> out = new java.util.ArrayList<Rec>();
            for (Rec n : page) {
                out.add(noticeItem(n));
                n.put("read", 1);
            }
            return Call.ok(Rec.of("messageArray", out, "tMark", System.currentTimeMillis()));
        });
        s.signedIn("addFavoriteProduct", c -> {
            Rec p = c.store.get("product", c.num("productId", c.num("id", 0)));
            if (p == null) {
                return Call.fail("产品不存在");
            }
            if (c.store.where("favorite", r -> r.num("uid", 0) == c.uid() && r.num("productId", 0) == p.id()).isEmpty()) {
                c.store.add("favorite", Rec.of("uid", c.uid(), "productId", p.id()));
            }
            return Call.ok(Rec.of("back", 1));
        });
        s.signedIn("removeFavoriteProduct", c -> {
            long id = c.num("productId", c.num("id", 0));
            for (Rec f : c.store.where("favorite", r -> r.num("uid", 0) == c.uid()
                    && (r.num("productId", 0) == id || r.id() == id))) {
                c.store.remove("favorite", f.id());
            }
            return Call.ok(Rec.of("back", 1));
        });
        s.signedIn("getFavoriteProducts", c -> {
            java.util.ArrayList<Rec> products = new java.util.ArrayList<Rec>();
            for (Rec f : Store.newestFirst(c.store.where("favorite", "uid", c.uid()))) {
                Rec p = c.store.get("product", f.num("productId", 0));
                if (p != null) {
                    products.add(p);
                }
            }
            return Call.ok(Rec.of("productList", ProductCalls.items(c, Records.page(c, products)),
                    "data", ProductCalls.items(c, Records.page(c, products)),
                    "FavoriteArray", ProductCalls.items(c, Records.page(c, products))));
        });
    }

    /** Sends a system notice to a user (used by other handlers). */
    static void notice(Store store, long toUid, String content, Object about) {
        store.add("notice", Rec.of("toUid", toUid, "title", "系统通知", "content", content, "about", about,
                "sendTime", System.currentTimeMillis()));
    }

    /** A notice as the list reads it: what it is about at the top, with the flag of the screen it opens. */
    static Rec noticeItem(Rec n) {
        Rec item = new Rec(n);
        Object about = n.get("about");
        if (about instanceof java.util.Map) {
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) about).entrySet()) {
                item.put(String.valueOf(e.getKey()), e.getValue());
            }
            item.put("isUser", item.containsKey("uid"));
            item.put("isMeeting", item.containsKey("meetingId"));
            item.put("isGroup", item.containsKey("groupId"));
        }
        return item;
    }

    /** The address a call carries: one JSON object field, or plain fields. */
    static Rec address(Call c) {
        for (String f : c.fields.keySet()) {
            Rec o = c.object(f);
            if (!o.isEmpty()) {
                return o;
            }
        }
        return Records.fromForm(c);
    }

    static Rec report(Call c) {
        Rec r = Records.create(c, "report");
        r.put("call", c.name);
        return Call.ok("举报已提交，我们会尽快处理", Rec.of("id", r.id()));
    }
}
