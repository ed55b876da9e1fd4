// Stand-in for the app's backend: product search, hot search tags (from what people searched) and search hints.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every search with a keyword is logged as a "searchLog" record {uid, keyword, what: people|product};
 * the hot tags are the keywords searched most. Product lists answer {productsArray:[...]} or
 * {productList:[...]} as their callers read them.
 */
final class SearchCalls {

    private SearchCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("requestCancelProductProxy", c -> {
            List<Rec> mine = c.store.where("proxy", r -> r.num("uid", 0) == c.uid()
                    && r.num("productId", 0) == c.num("productId", 0));
            if (mine.isEmpty()) {
                return Call.fail("您没有代理该产品");
            }
            for (Rec r : mine) {
                c.store.remove("proxy", r.id());
            }
            return Call.ok("已取消代理", Rec.of("productId", c.num("productId", 0)));
        });
        s.signedIn("searchProducts", c -> {
            String key = c.str("keyword");
            log(c, key, "product");
            String code = c.str("industryUniteCode", "productLineIndustryCode", "industryCode");
            double min = StartCalls.parse(c.str("minPrice")), max = StartCalls.parse(c.str("maxPrice"));
            List<Rec> found = Store.newestFirst(c.store.where("product", p -> (key.isEmpty()
                    || p.str("productName").contains(key) || p.str("tag").contains(key) || p.str("productBrand").contains(key))
                    && (code.isEmpty() || p.str("productIUCode").startsWith(code))
                    && (min <= 0 || StartCalls.parse(p.str("price")) >= min)
                    && (max <= 0 || StartCalls.parse(p.str("price")) <= max)));
            if ("1".equals(c.str("priceSortOrder")) || "2".equals(c.str("priceSortOrder"))) {
                boolean up = "1".equals(c.str("priceSortOrder"));
                found.sort((a, b) -> Double.compare(StartCalls.parse(a.str("price")), StartCalls.parse(b.str("price"))) * (up ? 1 : -1));
            }
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (Rec p : found) {
                counts.merge(p.str("productIUCode"), 1, Integer::sum);
            }
            List<Rec> productCount = new ArrayList<Rec>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                productCount.add(Rec.of("codeVal", e.getKey(), "count", e.getValue()));
            }
            return Call.ok(Rec.of("productsArray", ProductCalls.items(c, Records.page(c, found)),
                    "productCount", productCount, "followId", c.str("followId")));
        });
        s.signedIn("getProducts", c -> {
            String code = c.str("industryCode");
            String city = SocialCalls.cityFilter(c.str("cityName"));
            return Call.ok(Rec.of("productsArray", ProductCalls.items(c, Records.page(c, Store.newestFirst(
                    c.store.where("product", p -> (code.isEmpty() || p.str("productIUCode").startsWith(code))
                            && (city.isEmpty() || SocialCalls.sameCity(city, owner(c, p).str("city")))))))));
        });
        s.signedIn("getGlobalProducts", c -> {
            List<Rec> all = Store.newestFirst(c.store.all("product"));
            List<Rec> items = new ArrayList<Rec>();
            for (Rec p : ProductCalls.items(c, Records.page(c, all))) {
                p.put("updateTime", p.num("modifyTime", p.num("createTime", 0)) / 1000);
                items.add(p);
            }
            return Call.ok(Rec.of("productsArray", items));
        });
        s.signedIn("getShopProductList", c -> Call.ok(Rec.of("productList", ProductCalls.items(c,
                Store.newestFirst(c.store.where("product", "uid", c.num("shopUid", 0)))))));
        s.signedIn("loadProducts", c -> Call.ok(Rec.of("productList", ProductCalls.items(c,
                Store.newestFirst(c.store.where("product", "uid", c.uid()))))));
        s.signedIn("requestMyStoreProducts", c -> Call.ok(Rec.of("myProductList", ProductCalls.items(c,
                Store.newestFirst(c.store.where("product", "uid", c.uid()))), "myProxyProductList", ProductCalls.items(c,
                proxied(c)),
                "myShopUrl", "http://127.0.0.1:" + c.server.port() + "/shop/" + c.uid(),
                "myShopShareTitle", c.user.str("chineseName"))));
        s.signedIn("getRecommendProducts", c -> {
            String demand = c.user.str("demand_keywords") + "," + c.user.str("demand");
            List<Rec> found = Store.newestFirst(c.store.where("product", p -> p.num("uid", 0) != c.uid()
                    && TradeCalls.overlaps(demand, p.str("productName"))));
            return Call.ok(Rec.of("productList", ProductCalls.items(c, found), "productsArray", ProductCalls.items(c, found)));
        });
        s.signedIn("getHotSearchTags", c -> Call.ok(Rec.of("tagList", hot(c, null, c.integer("count", 10)))));
        s.signedIn("getHotPeopleSearchTags", c -> Call.ok(Rec.of("tagList", hot(c, "people", 10))));
        s.signedIn("getHotProductSearchTags", c -> Call.ok(Rec.of("tagList", hot(c, "product", 10))));
        s.signedIn("getSearchHints", c -> {
            String key = c.str("editable", "keyword");
            List<String> hints = new ArrayList<String>();
            if (!key.isEmpty()) {
                for (Rec p : c.store.where("product", p -> p.str("productName").contains(key))) {
                    add(hints, p.str("productName"));
                }
                for (Rec u : c.store.where("user", u -> u.str("company").contains(key))) {
                    add(hints, u.str("company"));
                }
                for (Rec l : c.store.where("searchLog", l -> l.str("keyword").startsWith(key))) {
                    add(hints, l.str("keyword"));
                }
            }
            return Call.ok(Rec.of("hintList", hints));
        });
    }

    static Rec owner(Call c, Rec p) {
        Rec u = c.store.get("user", p.num("uid", 0));
        return u == null ? new Rec() : u;
    }

    static void add(List<String> list, String text) {
        if (!text.isEmpty() && !list.contains(text) && list.size() < 10) {
            list.add(text);
        }
    }

    static void log(Call c, String keyword, String what) {
        if (!keyword.isEmpty()) {
            c.store.add("searchLog", Rec.of("uid", c.uid(), "keyword", keyword, "what", what));
        }
    }

    /** The keywords searched most (of one kind, or all), as tags {id, content, keywords, count}. */
    static List<Rec> hot(Call c, String what, int limit) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Rec l : c.store.where("searchLog", l -> what == null || what.equals(l.str("what")))) {
            counts.merge(l.str("keyword"), 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<Rec> tags = new ArrayList<Rec>();
        for (Map.Entry<String, Integer> e : entries) {
            if (tags.size() >= limit) {
                break;
            }
            tags.add(Rec.of("id", tags.size() + 1, "content", e.getKey(), "keywords", e.getKey(), "count", e.getValue()));
        }
        return tags;
    }

    /** The products the caller sells as an agent: "proxy" records {uid, productId} (the operators' data). */
    static List<Rec> proxied(Call c) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : Store.newestFirst(c.store.where("proxy", "uid", c.uid()))) {
            Rec p = c.store.get("product", r.num("productId", 0));
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }
}
