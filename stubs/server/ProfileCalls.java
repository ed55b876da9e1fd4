// Stand-in for the app's backend: profile extras (bindings, work and education history, city, uploads, counts).
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Work and education entries are "job" and "education" records {uid, ...as sent}; the profile
 * carries them as experienceArray and educationArray. Uploaded pictures are "image" records
 * (bytes in base64), served back at {@code /image/<id>}. Binding calls set the user's openId
 * fields, which the loginBy* calls look up.
 */
final class ProfileCalls {

    private ProfileCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("bindWeChat", c -> bind(c, "weChatOpenId", c.str("openId", "openid")));
        s.signedIn("bindWeChatOpenId", c -> bind(c, "weChatOpenId", c.str("openId", "openid")));
        s.signedIn("bindTencentQQ", c -> bind(c, "qqOpenId", c.str("openId")));
        s.signedIn("bindQQOpenId", c -> bind(c, "qqOpenId", c.str("openId")));
        s.signedIn("bindQqOpenId", c -> bind(c, "qqOpenId", c.str("openId")));
        s.signedIn("bindSinaWeibo", c -> bind(c, "sinaWeiboId", c.str("sinaWeiboId")));
        s.signedIn("bindSinaWeiboId", c -> bind(c, "sinaWeiboId", c.str("sinaWeiboId")));
        s.signedIn("updateSinaWeiboId", c -> bind(c, "sinaWeiboId", c.str("sinaWeiboId")));
        s.signedIn("updateJobExperiences", c -> entries(c, "job", "experienceArray", "addJobs", "updateJobs", "deleteJobs"));
        s.signedIn("updateEducationExperiences", c -> entries(c, "education", "educationArray",
                "addedEducations", "editedEducations", "deletedEducations"));
        s.signedIn("updateUserCity", c -> {
            Rec nearest = c.user.containsKey("longitude") ? StartCalls.nearestWithCity(c.store,
                    StartCalls.parse(c.user.str("longitude")), StartCalls.parse(c.user.str("latitude")), c.uid()) : null;
            String city = c.str("city", "cityName");
            if (!city.isEmpty()) {
                c.user.put("city", city);
                c.user.put("province", c.str("province"));
            } else if (nearest != null) {
                c.user.put("city", nearest.get("city"));
                c.user.put("province", nearest.get("province"));
            } else {
                return Call.ok(Rec.of("back", 0));
            }
            return Call.ok(Rec.of("back", 1, "city", c.user.get("city"), "province", c.user.get("province")));
        });
        s.signedIn("getDiscoveryCounts", c -> {
            String code = c.user.str("personIUCode");
            long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
            return Call.ok(Rec.of(
                    "acProduct", c.store.where("product", p -> p.num("createTime", 0) > dayAgo).size(),
                    "acSDR", c.store.where("sdr", p -> p.num("createTime", 0) > dayAgo
                            && (code.isEmpty() || p.str("industryCode").startsWith(code.length() > 2 ? code.substring(0, 2) : code))).size()));
        });
        s.signedIn("uploadAvatar", c -> {
            String url = saveImage(c, c.str("avatarBytes"));
            if (url == null) {
                return Call.fail("图片为空", Rec.of("back", -1));
            }
            c.user.put("avatar", url);
            return Call.ok(Rec.of("back", 0, "avatar", url));
        });
        // Each upload call and the field holding its pictures (base64, one or a JSON array).
        String[][] uploads = {{"uploadImages", "imageDatas"}, {"uploadProductImages", "newImages"},
                {"uploadNameCardImage", "imageData"}};
        for (String[] upload : uploads) {
            final String field = upload[1];
            s.signedIn(upload[0], c -> {
                List<Object> urls = new ArrayList<Object>();
                Object v = c.json(field);
                List<?> items = v instanceof List ? (List<?>) v : java.util.Collections.singletonList(c.str(field));
                for (Object o : items) {
                    String url = saveImage(c, o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("file")) : String.valueOf(o));
                    if (url != null) {
                        urls.add(url);
                    }
                }
                Rec product = c.store.get("product", c.num("productId", 0));
                if ("uploadProductImages".equals(c.name) && product != null && product.num("uid", 0) == c.uid()) {
                    // The pictures become the product's (after those kept), the chosen one first.
                    List<Object> all = new ArrayList<Object>();
                    if (product.get("urls") instanceof List) {
                        all.addAll((List<?>) product.get("urls"));
                    }
                    all.removeIf(u -> c.list("deleteImageIds").contains(String.valueOf(u))
                            || c.list("deleteImageIds").contains(u.toString().substring(u.toString().lastIndexOf('/') + 1)));
                    all.addAll(urls);
                    int cover = c.integer("selectedImageIndex", 0);
                    if (cover > 0 && cover < urls.size()) {
                        all.remove(urls.get(cover));
                        all.add(0, urls.get(cover));
                    }
                    product.put("urls", all);
                    product.put("pic", all.isEmpty() ? "" : all.get(0));
                    return Call.ok(Rec.of("productId", product.id(), "urls", all));
                }
                return urls.isEmpty() ? Call.fail("图片为空", urls) : Call.ok(urls);
            });
        }
    }

    static Rec bind(Call c, String key, String value) {
        if (value.isEmpty() || "0".equals(value)) {
            return Call.fail("授权信息无效", Rec.of("back", 0));
        }
        Rec other = c.store.first("user", key, value);
        if (other != null && other.id() != c.uid()) {
            return Call.fail("该账号已绑定其他用户", Rec.of("back", 2, "messageCode", 0));
        }
        c.user.put(key, value);
        return Call.ok(Rec.of("back", 1, "messageCode", 2));
    }

    /** Adds, updates and deletes the caller's entries of a kind from three JSON arrays; back 0 when done. */
    @SuppressWarnings("unchecked")
    static Rec entries(Call c, String kind, String profileKey, String added, String updated, String deleted) {
        for (Object o : array(c, added)) {
            if (o instanceof Map) {
                Rec r = new Rec((Map<String, Object>) o);
                r.remove("id");
                r.remove("UID");
                r.put("uid", c.uid());
                c.store.add(kind, r);
            }
        }
        for (Object o : array(c, updated)) {
            if (o instanceof Map) {
                Rec sent = new Rec((Map<String, Object>) o);
                Rec r = c.store.get(kind, sent.num("id", 0));
                if (r != null && r.num("uid", 0) == c.uid()) {
                    sent.remove("UID");
                    r.putAll(sent);
                    r.put("uid", c.uid());
                }
            }
        }
        for (Object o : array(c, deleted)) {
            long id = o instanceof Map ? new Rec((Map<String, Object>) o).num("id", 0) : StartCalls.parseLong(String.valueOf(o));
            Rec r = c.store.get(kind, id);
            if (r != null && r.num("uid", 0) == c.uid()) {
                c.store.remove(kind, id);
            }
        }
        List<Rec> mine = c.store.where(kind, "uid", c.uid());
        c.user.put(profileKey, mine);
        return Call.ok(Rec.of("back", 0, profileKey, mine));
    }

    static List<?> array(Call c, String field) {
        Object v = c.json(field);
        return v instanceof List ? (List<?>) v : new ArrayList<Object>();
    }

    /** Stores base64 picture bytes and gives the URL they are served at, or null when there are none. */
    static String saveImage(Call c, String base64) {
        if (base64 == null || base64.trim().isEmpty() || "null".equals(base64)) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }
        Rec image = c.store.add("image", Rec.of("uid", c.uid(), "data", Base64.getEncoder().encodeToString(bytes)));
        return "http://127.0.0.1:" + c.server.port() + "/image/" + image.id();
    }
}
