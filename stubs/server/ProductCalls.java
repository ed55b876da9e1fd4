// Stand-in for the app's backend: products (publish, my list, industry list, detail, delete) and special topics.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Products are "product" records: the product JSON the app sends (productName, productIUCode,
 * description, price, pic...) plus uid and productId. Special topics are "special" records
 * {position, industryCode, title, ...} put in the store by the operators.
 */
final class ProductCalls {

    private ProductCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("saveProduct", ProductCalls::save);
        // with how many people each was spread to (promoteNo), as the spread lists give it
        s.signedIn("getMyProductList", c -> Call.ok(Rec.of("productList",
                SpreadCalls.spreadItems(c, Store.newestFirst(c.store.where("product", "uid", c.uid()))))));
        s.signedIn("loadProductList", ProductCalls::industryList);
        s.signedIn("getProductList", ProductCalls::industryList);
        s.signedIn("getProductDetail", c -> {
            Rec p = c.store.get("product", c.num("productId", c.num("id", 0)));
            if (p == null) {
                return Call.fail("该产品不存在或已删除");
            }
            if (p.num("uid", 0) != c.uid()) {
                p.put("pageView", p.num("pageView", 0) + 1);
                c.store.add("productVisit", Rec.of("productId", p.id(), "uid", c.uid(), "ownerUid", p.get("uid"),
                        "time", System.currentTimeMillis()));
            }
            Rec item = items(c, java.util.Collections.singletonList(p)).get(0);
            return Call.ok(Rec.of("basicInfo", item, "userInfo", item.get("userInfo")));
        });
        s.signedIn("deleteProduct", ProductCalls::delete);
        s.signedIn("deleteProducts", ProductCalls::delete);
        s.signedIn("requestDeleteProduct", ProductCalls::delete);
        s.signedIn("loadSpecialTopicBanners", ProductCalls::specials);
        s.signedIn("loadSpecialTopicList", ProductCalls::specials);
        s.signedIn("getSpecialList", ProductCalls::specials);
    }

    /** Publishes a new product or updates the caller's own (when the JSON holds its id). */
    @SuppressWarnings("unchecked")
    static Rec save(Call c) {
        Rec json = null;
        for (String field : c.fields.keySet()) {
            Object v = c.json(field);
            if (v instanceof Map && ((Map<String, Object>) v).containsKey("productName")) {
                json = new Rec((Map<String, Object>) v);
                break;
            }
        }
        if (json == null || json.str("productName").isEmpty()) {
            return Call.fail("请填写产品名称", Rec.of("messageCode", 0));
        }
        long id = json.num("id", 0);
        json.remove("id");
        Rec product;
        if (id > 0) {
            product = c.store.get("product", id);
            if (product == null || product.num("uid", 0) != c.uid()) {
                return Call.fail("只能修改自己的产品", Rec.of("messageCode", 0));
            }
            product.putAll(json);
            product.put("modifyTime", System.currentTimeMillis());
        } else {
            product = json;
            product.put("uid", c.uid());
            c.store.add("product", product);
        }
        product.put("productId", product.id());
        for (String f : new String[] {"desc", "descText", "customAttr"}) {
            if (c.has(f)) {
                product.put(f, c.json(f) != null ? c.json(f) : c.str(f));
            }
        }
        // The edit screen sends the prices in the specs (descText [{title, stock, price1, saleVolume1, price2, ...}]):
        // the product's price is the lowest of them.
        double lowest = 0;
        for (Object spec : c.json("descText") instanceof List ? (List<?>) c.json("descText") : new ArrayList<Object>()) {
            for (int i = 1; spec instanceof Map && ((Map<?, ?>) spec).get("price" + i) instanceof Number; i++) {
                double price = ((Number) ((Map<?, ?>) spec).get("price" + i)).doubleValue();
                lowest = price > 0 && (lowest == 0 || price < lowest) ? price : lowest;
            }
        }
        if (lowest > 0) {
            product.put("price", lowest);
        }
        return Call.ok("保存成功", Rec.of("productId", product.id(), "messageCode", 1, "hasRejectedAccPushOrder", 0));
    }

    static Rec delete(Call c) {
        List<String> ids = new ArrayList<String>(c.list("productIds"));
        if (c.num("productId", 0) > 0) {
            ids.add(String.valueOf(c.num("productId", 0)));
        }
        if (c.num("id", 0) > 0) {
            ids.add(String.valueOf(c.num("id", 0)));
        }
        int deleted = 0;
        for (String text : ids) {
            Rec p = c.store.get("product", StartCalls.parseLong(text));
            if (p != null && p.num("uid", 0) == c.uid()) {
                c.store.remove("product", p.id());
                deleted++;
            }
        }
        return deleted > 0 ? Call.ok(Rec.of("back", 1, "deleted", deleted)) : Call.fail("产品不存在", Rec.of("back", 0));
    }

    /** Products of an industry code (all when none), newest first, with that industry's ads. */
    static Rec industryList(Call c) {
        String code = c.str("industryCode");
        String key = c.str("keyword");
        List<Rec> all = Store.newestFirst(c.store.where("product", p -> (code.isEmpty()
                || p.str("productIUCode").startsWith(code) || code.startsWith(p.str("productIUCode")))
                && (key.isEmpty() || p.str("productName").contains(key) || p.str("tag").contains(key))));
        int size = c.integer("pageSize", c.integer("size", 20));
        List<Rec> page = Store.page(all, c.integer("pageIndex", c.integer("page", 1)), size);
        List<Rec> purchases = Store.newestFirst(c.store.all("purchase"));
        List<String> loop = new ArrayList<String>();
        for (Rec p : Store.page(purchases, 1, 5)) {
            loop.add(p.str("title").isEmpty() ? p.str("productName") : p.str("title"));
        }
        return Call.ok(Rec.of("productsArray", items(c, page),
                "adBannerArray", StartCalls.adsFor(c.store, 2, code),
                "insertADArray", StartCalls.adsFor(c.store, 12, code),
                "promoteArray", new ArrayList<Object>(),
                "purchaseAndBidLoopText", loop, "total", all.size()));
    }

    static List<Rec> items(Call c, List<Rec> products) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec p : products) {
            Rec item = new Rec(p);
            // The names the product lists read, beside those the edit screen sends.
            item.put("name", p.get("productName"));
            item.put("brand", p.get("productBrand"));
            item.put("store", p.get("productStore"));
            item.put("isFavorited", !c.store.where("favorite", r -> r.num("uid", 0) == c.uid()
                    && r.num("productId", 0) == p.id()).isEmpty() ? 1 : 0);
            item.put("favoriteCount", c.store.where("favorite", "productId", p.id()).size());
            Rec owner = c.store.get("user", p.num("uid", 0));
            if (owner != null) {
                item.put("userInfo", AccountCalls.profile(owner));
                item.put("chineseName", owner.get("chineseName"));
                item.put("company", owner.get("company"));
                item.put("avatar", owner.get("avatar"));
            }
            out.add(item);
        }
        return out;
    }

    /** Special topics of a position for an industry: Result is the array. */
    static Rec specials(Call c) {
        int position = c.integer("type", c.integer("position", 0));
        String code = c.str("industryCode", "iuCode");
        return Call.ok(c.store.where("special", r -> (!r.containsKey("position") || r.integer("position", 0) == position)
                && (r.str("industryCode").isEmpty() || code.startsWith(r.str("industryCode")))));
    }
}
