// Stand-in for the app's backend: supply/demand/recruit posts (SDR) with their comments, and take-business offers.
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * SDR posts are "sdr" records {uid, infoType (SUPPLY, DEMAND, RECRUIT...), content, radioType,
 * industryCode, city, keywords}; the author's latest text of each type is also kept on the user
 * (supply, demand, recruit). Comments on them are "comment" records with sdrId. Take-business
 * offers are "takeBusiness" records holding the fields as sent (extraId: the purchase a bid answers).
 */
final class TradeCalls {

    private TradeCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("publishSDRInfo", c -> {
            String type = c.str("infoType", "type").toUpperCase();
            String content = c.str("content");
            if (content.isEmpty()) {
                // empty content clears the author's text of this type (the publish screen allows it)
                keep(c.user, type, "", "");
                return Call.ok(Rec.of("back", 1, "keyword", ""));
            }
            String keyword = keywords(content);
            c.store.add("sdr", Rec.of("uid", c.uid(), "infoType", type, "content", content,
                    "radioType", c.integer("radioType", 0), "industryCode", c.user.str("personIUCode"),
                    "city", c.user.str("city"), "keywords", keyword));
            keep(c.user, type, content, keyword);
            return Call.ok(Rec.of("back", 1, "keyword", keyword));
        });
        s.signedIn("refreshSDRInfo", c -> {
            int n = 0;
            for (String type : new String[] {"SUPPLY", "DEMAND", "RECRUIT"}) {
                String content = c.str(type.toLowerCase());
                if (!content.isEmpty()) {
                    c.store.add("sdr", Rec.of("uid", c.uid(), "infoType", type, "content", content,
                            "industryCode", c.user.str("personIUCode"), "city", c.user.str("city"),
                            "keywords", keywords(content)));
                    keep(c.user, type, content, keywords(content));
                    n++;
                }
            }
            return n > 0 ? Call.ok("刷新成功", Rec.of("back", 1)) : Call.fail("没有可刷新的供需信息", Rec.of("back", 0));
        });
        s.signedIn("updateSdrKeywords", c -> {
            String type = c.str("infoType", "type").toUpperCase();
            String keywords = c.str("keywords");
            c.user.put(type.startsWith("DEMAND") ? "demand_keywords" : "supply_keywords", keywords);
            return Call.ok(Rec.of("back", 1, "AD", StartCalls.adsFor(c.store, 9, c.user.str("personIUCode"))));
        });
        s.signedIn("getSDRList", c -> {
            String city = SocialCalls.cityFilter(c.str("cityName", "city"));
            String code = c.str("industryUnionCode");
            String type = c.str("infoType").toUpperCase();
            return Call.ok(Rec.of("SDRList", items(c, Records.page(c, Store.newestFirst(c.store.where("sdr",
                    p -> (city.isEmpty() || SocialCalls.sameCity(city, p.str("city")))
                            && (code.isEmpty() || p.str("industryCode").startsWith(code))
                            && (type.isEmpty() || p.str("infoType").startsWith(type))))))));
        });
        // each keyword searches the posts of its own type, within the city and industry asked for
        s.signedIn("searchSDRUsers", c -> {
            String city = SocialCalls.cityFilter(c.str("cityName"));
            String code = c.str("industyunioncode");
            String[][] keys = {{"SUPPLY", c.str("supplyKeyword")}, {"DEMAND", c.str("demandKeyword")},
                    {"RECRUIT", c.str("recruitKeyword")}};
            return Call.ok(Rec.of("SDRList", items(c, Records.page(c, Store.newestFirst(c.store.where("sdr",
                    p -> (city.isEmpty() || SocialCalls.sameCity(city, p.str("city"))) && p.str("industryCode").startsWith(code)
                            && matches(p, keys)))))));
        });
        s.signedIn("getRecommendSDRList", TradeCalls::recommended);
        s.signedIn("getRecommendSDRUsers", TradeCalls::recommended);
        s.signedIn("getSupplyDemandDetail", c -> {
            Rec p = c.store.get("sdr", c.num("trendId", c.num("id", 0)));
            if (p == null) {
                return Call.fail("该信息已删除");
            }
            if (p.num("uid", 0) != c.uid()) {
                c.store.add("sdrVisit", Rec.of("sdrId", p.id(), "uid", c.uid(), "ownerUid", p.get("uid"),
                        "time", System.currentTimeMillis()));
            }
            Rec item = items(c, java.util.Collections.singletonList(p)).get(0);
            return Call.ok(Rec.of("newsInfo", item, "friendInfo", item.get("userInfo")));
        });
        s.signedIn("commentSupplyDemand", c -> comment(c, 0));
        s.signedIn("replySupplyDemandComment", c -> comment(c, c.num("commentId", c.num("replyCommentId", 0))));
        s.signedIn("publishTakeBusiness", c -> {
            if (c.str("productName").isEmpty()) {
                return Call.ok(Rec.of("code", 1, "message", "请填写产品名称"));
            }
            long purchaseId = c.num("extraId", 0);
            Rec purchase = purchaseId > 0 ? c.store.get("purchase", purchaseId) : null;
            if (purchaseId > 0 && (purchase == null || purchase.integer("state", 0) != 0)) {
                return Call.ok(Rec.of("code", 1, "message", "该采购已关闭"));
            }
            if (purchase != null && purchase.num("uid", 0) == c.uid()) {
                return Call.ok(Rec.of("code", 1, "message", "不能给自己的采购报价"));
            }
            Rec t = Records.create(c, "takeBusiness");
            t.put("state", 0);
            List<String> pics = new ArrayList<String>();
            for (Object o : ProfileCalls.array(c, "imageArray")) {
                String url = ProfileCalls.saveImage(c, String.valueOf(o));
                if (url != null) {
                    pics.add(url);
                }
            }
            t.put("imageArray", pics);
            t.put("pic", pics.isEmpty() ? "" : pics.get(0));
            if (purchase != null) {
                MiscCalls.notice(c.store, purchase.num("uid", 0), c.user.str("chineseName") + " 对您的采购报价了",
                        Rec.of("bidId", t.id(), "purchaseId", purchase.id()));
            }
            return Call.ok(Rec.of("code", 0, "data", t.id()));
        });
        // each offer in the bid list shape (bidId, purchaseCount, reviewStatus, ...), with the unit of its purchase's
        // count, as the list and its evaluate button read it
        s.signedIn("getMyTakeBusinessList", c -> Call.ok(Rec.of("data", BidCalls.withPurchaseUnit(c, BidCalls.items(c,
                Records.page(c, Store.newestFirst(c.store.where("takeBusiness", "uid", c.uid()))))))));
    }

    /** Whether the post is of a type whose keyword was given and holds that keyword. */
    static boolean matches(Rec post, String[][] keys) {
        for (String[] key : keys) {
            if (!key[1].isEmpty() && post.str("infoType").startsWith(key[0])
                    && (post.str("content").contains(key[1]) || post.str("keywords").contains(key[1]))) {
                return true;
            }
        }
        return false;
    }

    /** Up to five words of the text, split at spaces and punctuation, as comma separated keywords. */
    static String keywords(String content) {
        List<String> words = new ArrayList<String>();
        for (String w : content.split("[\\s,，。、;；:：!！?？.]+")) {
            if (w.length() >= 2 && !words.contains(w) && words.size() < 5) {
                words.add(w.length() > 8 ? w.substring(0, 8) : w);
            }
        }
        return String.join(",", words);
    }

    static void keep(Rec user, String type, String content, String keyword) {
        if (type.startsWith("SUPPLY")) {
            user.put("supply", content);
            user.put("supply_keywords", keyword);
        } else if (type.startsWith("DEMAND")) {
            user.put("demand", content);
            user.put("demand_keywords", keyword);
        } else if (type.startsWith("RECRUIT")) {
            user.put("recruit", content);
        }
    }

    static List<Rec> items(Call c, List<Rec> posts) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec p : posts) {
            Rec item = Records.withOwner(c.store, p);
            item.put("sdrId", p.id());
            item.put("commentCount", c.store.where("comment", "sdrId", p.id()).size());
            out.add(item);
        }
        return out;
    }

    /** Supply posts matching the caller's demand keywords and demand posts matching the supply ones. */
    static Rec recommended(Call c) {
        final String demand = c.user.str("demand_keywords");
        final String supply = c.user.str("supply_keywords");
        List<Rec> found = c.store.where("sdr", p -> p.num("uid", 0) != c.uid()
                && ((p.str("infoType").startsWith("SUPPLY") && overlaps(p.str("keywords"), demand))
                || (p.str("infoType").startsWith("DEMAND") && overlaps(p.str("keywords"), supply))));
        return Call.ok(Rec.of("SDRList", items(c, Store.newestFirst(found)), "data", items(c, Store.newestFirst(found))));
    }

    static boolean overlaps(String a, String b) {
        for (String w : a.split(",")) {
            if (!w.isEmpty() && b.contains(w)) {
                return true;
            }
        }
        return false;
    }

    static Rec comment(Call c, long replyTo) {
        Rec p = c.store.get("sdr", c.num("trendId", c.num("id", 0)));
        String text = c.str("commentText", "content", "text");
        if (p == null) {
            return Call.fail("该信息已删除");
        }
        if (text.isEmpty()) {
            return Call.fail("评论内容不能为空");
        }
        Rec comment = c.store.add("comment", Rec.of("sdrId", p.id(), "uid", c.uid(), "content", text,
                "newsOwnerUid", p.get("uid"), "replyToCommentId", replyTo));
        comment.put("commentId", comment.id());
        return Call.ok("评论成功", Records.withOwner(c.store, comment));
    }
}
