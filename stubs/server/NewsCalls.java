// Stand-in for the app's backend: the industry news service (industry tree, article lists and pages, praise, saving).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * News comes from the operators: "newsIndustry" records (the industry tree) and "article" records
 * {industryId, websitId, plateId, articleName, url, pic, content, publishTime, isTop}. Praise is
 * counted on the article; saved articles are "savedArticle" records {uid, contentId}; error
 * reports "newsError" records. Lists answer {links:[...], industryId}, the paged ones with rc, their whole count.
 */
final class NewsCalls {

    private NewsCalls() {
    }

    static void register(BackendServer s) {
        s.on("doGetIndustryTree", c -> Call.ok(Rec.of("industryTree", c.store.all("newsIndustry"))));
        s.on("doGetTopAticles", c -> {
            long industry = c.num("industryId", 0);
            List<Rec> top = c.store.where("article", a -> a.num("industryId", 0) == industry);
            top.sort(Comparator.comparingLong((Rec a) -> a.num("isTop", 0)).reversed()
                    .thenComparing(Comparator.comparingLong((Rec a) -> a.num("praiseCount", 0)).reversed()));
            return Call.ok(Rec.of("links", links(Store.page(top, 1, 10)), "industryId", industry));
        });
        s.on("doGetSiteNews", c -> {
            long industry = c.num("industryId", 0);
            long site = c.num("siteId", c.num("websitId", 0));
            List<Rec> all = c.store.where("article",
                    a -> a.num("industryId", 0) == industry && (site <= 0 || a.num("websitId", 0) == site));
            return Call.ok(Rec.of("links", links(Records.page(c, Store.newestFirst(all))), "industryId", industry,
                    "rc", all.size()));
        });
        s.on("doGetCommonAticles", c -> {
            // the whole industry's articles: the site the screen sends is only its default
            long industry = c.num("industryId", 0);
            long plate = c.num("plateId", 0);
            List<Rec> all = c.store.where("article",
                    a -> a.num("industryId", 0) == industry && (plate <= 0 || a.num("plateId", 0) == plate));
            return Call.ok(Rec.of("links", links(Records.page(c, Store.newestFirst(all))), "industryId", industry,
                    "rc", all.size()));
        });
        s.on("doGetNewsContent", c -> {
            Rec a = article(c);
            if (a == null) {
                return Call.fail("该资讯不存在");
            }
            a.put("readCount", a.num("readCount", 0) + 1);
            return Call.ok(item(a));
        });
        s.on("doPraiseNew", c -> {
            Rec a = article(c);
            if (a == null) {
                return Call.fail("该资讯不存在");
            }
            a.put("praiseCount", a.num("praiseCount", 0) + 1);
            return Call.ok(Rec.of("praiseCount", a.get("praiseCount")));
        });
        s.signedIn("doSaveArticle", c -> {
            long contentId = c.num("contentId", c.num("newsId", 0));
            if (c.store.where("savedArticle", r -> r.num("uid", 0) == c.uid() && r.num("contentId", 0) == contentId).isEmpty()) {
                c.store.add("savedArticle", Rec.of("uid", c.uid(), "contentId", contentId,
                        "industryId", c.num("industryId", 0)));
            }
            return Call.ok(Rec.of("messageCode", 1));
        });
        s.on("doReportNewsErrorInfo", c -> {
            Rec r = Records.fromForm(c);
            r.put("reporterUid", c.uid());
            c.store.add("newsError", r);
            return Call.ok(Rec.of("messageCode", 1));
        });
    }

    static Rec article(Call c) {
        long id = c.num("newsId", c.num("id", c.num("contentId", 0)));
        Rec a = c.store.get("article", id);
        if (a == null) {
            a = c.store.first("article", "contentId", id);
        }
        return a;
    }

    static Rec item(Rec a) {
        Rec item = new Rec(a);
        if (!item.containsKey("contentId")) {
            item.put("contentId", a.id());
        }
        // the date as the app reads it, yyyyMMdd, from a record's yyyy-MM-dd[ HH:mm:ss] (or yyyyMMdd)
        String digits = a.str("publishTime").replaceAll("\\D", "");
        item.put("publishTime", digits.substring(0, Math.min(8, digits.length())));
        return item;
    }

    static List<Rec> links(List<Rec> articles) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec a : articles) {
            Rec item = item(a);
            item.remove("content");
            out.add(item);
        }
        return out;
    }
}
