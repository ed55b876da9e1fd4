// Stand-in for the app's backend: the timeline (daily posts), as the start and the first tab load it.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Posts are "news" records {uid, content, imgs (URLs of the uploaded pictures), industryCode,
 * praiseCount, commentCount}; an article spread is a "news" record of opCode 33 (the spreader's
 * profile with events [the article]).
 * Feeds answer {UserNewsArray:[post + author fields + userInfo], RecommendNewsArray:[]}:
 * type 0 is the industry feed (posts by people of the industry code given, all when none),
 * any other type the caller's own and friends' posts, supply/demand posts, products and the friends' card exchanges.
 */
final class TimelineCalls {

    private TimelineCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("publishDailyDynamic", c -> {
            String content = c.str("content");
            List<String> imgs = new ArrayList<String>();
            for (Object o : ProfileCalls.array(c, "imageArray")) {
                String url = ProfileCalls.saveImage(c, String.valueOf(o));
                if (url != null) {
                    imgs.add(url);
                }
            }
            if (content.isEmpty() && imgs.isEmpty()) {
                return Call.fail("内容不能为空", Rec.of("back", 0));
            }
            Rec post = c.store.add("news", Rec.of("uid", c.uid(), "content", content, "imgs", imgs,
                    "industryCode", c.user.str("personIUCode"), "praiseCount", 0, "commentCount", 0));
            c.user.put("signature", content);
            // Topping is offered where the operators set top positions: in the poster's industry, or across all.
            String code = c.user.str("personIUCode");
            boolean topIt = !code.isEmpty() && !c.store.where("topPosition", r -> !r.str("industryCode").isEmpty()
                    && code.startsWith(r.str("industryCode"))).isEmpty();
            boolean topAll = !c.store.where("topPosition", r -> r.str("industryCode").isEmpty()).isEmpty();
            long now = System.currentTimeMillis();
            boolean hasTop = !c.store.where("timelineTop", r -> r.num("uid", 0) == c.uid() && r.num("endTime", 0) > now)
                    .isEmpty();
            return Call.ok(Rec.of("back", 1, "newsId", post.id(), "url", "", "canTopIt", topIt ? 1 : 0,
                    "canTopItAll", topAll ? 1 : 0, "hasTop", hasTop ? 1 : 0));
        });
        s.signedIn("spreadNews", c -> {
            // the article spread goes on the caller's timeline (opCode 33), its content as the digest
            Rec post = new Rec(AccountCalls.profile(c.user));
            post.remove("createTime");
            post.putAll(Rec.of("uid", c.uid(), "opCode", 33, "industryCode", c.user.str("personIUCode"),
                    "events", java.util.Collections.singletonList(Rec.of("newsId", c.num("newsId", 0),
                            "industryId", c.num("industryId", 0), "siteId", c.num("siteId", 0),
                            "siteName", c.str("siteName"), "articleName", c.str("articleName"),
                            "articleDigest", c.str("content")))));
            c.store.add("news", post);
            return Call.ok(Rec.of("messageCode", 1));
        });
        s.signedIn("getUserNews", c -> feedOf(c, 0, c.str("personIUCode")));
        s.signedIn("getTimelineList", TimelineCalls::feed);
        s.signedIn("loadTimeline", TimelineCalls::feed);
        s.signedIn("loadFeed", TimelineCalls::feed);
        s.signedIn("getUserTimelineList", c -> {
            long uid = SocialCalls.otherUid(c);
            return Call.ok(Rec.of("UserNewsArray", items(c, Store.page(Store.newestFirst(
                    c.store.where("news", "uid", uid)), c.integer("currentPage", c.integer("page", 1)),
                    c.integer("pageSize", 20)))));
        });
        s.signedIn("getTimelineDetail", c -> {
            Rec post = c.store.get("news", c.num("trendId", c.num("newsId", c.num("id", 0))));
            if (post == null) {
                return Call.fail("该动态已删除");
            }
            Rec item = items(c, java.util.Collections.singletonList(post)).get(0);
            item.put("comments", comments(c, post.id()));
            return Call.ok(Rec.of("newsInfo", item, "friendInfo", item.get("userInfo")));
        });
        s.signedIn("commentTimeline", c -> comment(c, c.store.get("news", c.num("trendId", c.num("newsId", 0))), 0));
        s.signedIn("replyTimelineComment", c -> {
            Rec to = c.store.get("comment", c.num("commentId", 0));
            return comment(c, to == null ? null : c.store.get("news", to.num("newsId", 0)), to == null ? 0 : to.id());
        });
        s.signedIn("getCommentList", c -> {
            long newsId = c.num("trendId", 0);
            List<Rec> list;
            if (newsId > 0 && !"cast".equals(c.str("trendType"))) {
                // Supply/demand comments: the id is the post's or its author's.
                list = Records.withOwners(c.store, c.store.where("comment", r -> {
                    Rec sdr = c.store.get("sdr", r.num("sdrId", 0));
                    return sdr != null && (sdr.id() == newsId || sdr.num("uid", 0) == newsId);
                }));
            } else if (newsId > 0) {
                list = comments(c, newsId);
            } else {
                // The comments on the caller's posts and replies to the caller, newest first.
                c.user.put("commentsSeenTime", System.currentTimeMillis());
                list = new ArrayList<Rec>();
                for (Rec r : Store.newestFirst(c.store.where("comment", r -> r.num("uid", 0) != c.uid()
                        && (r.num("newsOwnerUid", 0) == c.uid() || r.num("replyToUid", 0) == c.uid())))) {
                    list.add(Records.withOwner(c.store, r));
                }
            }
            return Call.ok(Rec.of("CommentArray", Records.page(c, list), "total", list.size()));
        });
        s.signedIn("praiseTimeline", c -> {
            Rec post = c.store.get("news", c.num("trendId", c.num("newsId", c.num("id", 0))));
            if (post == null) {
                return Call.fail("该动态已删除");
            }
            if (c.store.where("praise", r -> r.num("newsId", 0) == post.id() && r.num("uid", 0) == c.uid()).isEmpty()) {
                c.store.add("praise", Rec.of("newsId", post.id(), "uid", c.uid(), "newsOwnerUid", post.get("uid")));
                post.put("praiseCount", post.num("praiseCount", 0) + 1);
            }
            return Call.ok(Rec.of("praiseCount", post.get("praiseCount")));
        });
        s.signedIn("getPraiseList", c -> {
            c.user.put("praisesSeenTime", System.currentTimeMillis());
            List<Rec> list = Records.withOwners(c.store, Store.newestFirst(c.store.where("praise",
                    r -> r.num("newsOwnerUid", 0) == c.uid() && r.num("uid", 0) != c.uid())));
            return Call.ok(Rec.of("PraiseArray", Records.page(c, list), "data", Records.page(c, list)));
        });
        s.signedIn("banUserNews", c -> {
            long other = SocialCalls.otherUid(c);
            if (other == c.uid() || c.store.get("user", other) == null) {
                return Call.fail("用户不存在");
            }
            if (c.store.where("newsBan", r -> r.num("uid", 0) == c.uid() && r.num("bannedUid", 0) == other).isEmpty()) {
                c.store.add("newsBan", Rec.of("uid", c.uid(), "bannedUid", other));
            }
            return Call.ok(Rec.of("back", 1));
        });
        s.signedIn("cancelBanUserNews", c -> {
            long other = SocialCalls.otherUid(c);
            for (Rec r : c.store.where("newsBan", r -> r.num("uid", 0) == c.uid() && r.num("bannedUid", 0) == other)) {
                c.store.remove("newsBan", r.id());
            }
            return Call.ok(Rec.of("back", 1));
        });
    }

    /** A comment on a post (or a reply to one of its comments); Result is the comment. */
    static Rec comment(Call c, Rec post, long replyTo) {
        String text = c.str("commentText");
        if (post == null) {
            return Call.fail("该动态已删除");
        }
        if (text.isEmpty()) {
            return Call.fail("评论内容不能为空");
        }
        long toUid = c.num("replyUid", 0);
        Rec to = c.store.get("user", toUid);
        Rec comment = c.store.add("comment", Rec.of("newsId", post.id(), "uid", c.uid(), "content", text,
                "newsOwnerUid", post.get("uid"), "replyToCommentId", replyTo,
                "replyToUid", toUid, "toUid", toUid, "replyUid", toUid,
                "toName", to == null ? "" : to.str("chineseName"), "replyName", to == null ? "" : to.str("chineseName"),
                "name", c.user.str("chineseName")));
        comment.put("commentId", comment.id());
        post.put("commentCount", post.num("commentCount", 0) + 1);
        return Call.ok("评论成功", Records.withOwner(c.store, comment));
    }

    static List<Rec> comments(Call c, long newsId) {
        return Records.withOwners(c.store, c.store.where("comment", "newsId", newsId));
    }

    /**
     * Card exchanges as the friends' feed shows them (opCode 1): one trend per friend who has exchanged cards,
     * the friend's profile with events [{uid, uName, company, job, avatar}] of the people, newest first; its
     * time is the latest exchange.
     */
    static List<Rec> cardExchanges(Call c, Set<Long> friends) {
        List<Rec> out = new ArrayList<Rec>();
        for (long uid : friends) {
            Rec user = c.store.get("user", uid);
            List<Rec> links = Store.newestFirst(c.store.where("friend", "uid", uid));
            if (user == null || links.isEmpty()) {
                continue;
            }
            List<Rec> events = new ArrayList<Rec>();
            for (Rec f : links) {
                Rec other = c.store.get("user", f.num("friendUid", 0));
                if (other != null) {
                    Rec p = AccountCalls.profile(other);
                    events.add(Rec.of("uid", other.id(), "uName", p.get("chineseName"), "company", p.get("company"),
                            "job", p.get("job"), "avatar", p.get("avatar")));
                }
            }
            Rec item = new Rec(AccountCalls.profile(user));
            item.put("uid", uid);
            item.put("opCode", 1);
            item.put("events", events);
            item.put("createTime", links.get(0).num("createTime", 0));
            out.add(item);
        }
        return out;
    }

    /**
     * Supply, demand and recruit posts of the people given as the feed shows them (opCode 7): the author's
     * profile, the post's id, city and events [{type: 0 supply, 1 demand, 2 recruit, content, recruitType}].
     */
    static List<Rec> supplyDemands(Call c, Set<Long> uids) {
        List<String> types = java.util.Arrays.asList("SUPPLY", "DEMAND", "RECRUIT");
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : c.store.where("sdr", r -> uids.contains(r.num("uid", 0)) && types.contains(r.str("infoType")))) {
            Rec user = c.store.get("user", r.num("uid", 0));
            if (user == null) {
                continue;
            }
            Rec item = new Rec(AccountCalls.profile(user));
            item.putAll(Rec.of("id", r.id(), "uid", user.id(), "opCode", 7, "state", 0, "city", r.str("city"),
                    "createTime", r.get("createTime"), "events", java.util.Collections.singletonList(Rec.of(
                            "type", types.indexOf(r.str("infoType")), "content", r.str("content"),
                            "recruitType", r.integer("radioType", 0)))));
            out.add(item);
        }
        return out;
    }

    /**
     * Products the people given published, as the feed shows them (opCode 10): the owner's profile and
     * events [{id, name, price, url, salesArea, productArea, supportMin, supportUnit}] of the product.
     */
    static List<Rec> productUpdates(Call c, Set<Long> uids) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec p : c.store.where("product", r -> uids.contains(r.num("uid", 0)))) {
            Rec user = c.store.get("user", p.num("uid", 0));
            if (user == null) {
                continue;
            }
            String price = p.str("price");
            Rec item = new Rec(AccountCalls.profile(user));
            item.putAll(Rec.of("id", p.id(), "uid", user.id(), "opCode", 10, "createTime", p.get("createTime"),
                    "events", java.util.Collections.singletonList(Rec.of("id", p.id(), "name", p.str("productName"),
                            "price", price.matches("\\d+(\\.\\d+)?") ? price : "", "url", p.str("pic"),
                            "salesArea", p.str("salesArea"), "productArea", p.str("productArea"),
                            "supportMin", p.str("supportMin"), "supportUnit", p.str("supportUnit")))));
            out.add(item);
        }
        return out;
    }

    static Rec feed(Call c) {
        return feedOf(c, c.integer("feedType", c.integer("listType", 1)), c.str("industryCode", "industryUniteCode"));
    }

    static Rec feedOf(Call c, int type, String code) {
        List<Rec> posts;
        if (type == 0) {
            posts = c.store.where("news", p -> code.isEmpty() || p.str("industryCode").startsWith(code));
        } else {
            final Set<Long> friends = SocialCalls.friendIds(c.store, c.uid());
            posts = c.store.where("news", p -> p.num("uid", 0) == c.uid() || friends.contains(p.num("uid", 0)));
        }
        if (type != 0) {
            posts.addAll(cardExchanges(c, SocialCalls.friendIds(c.store, c.uid())));
            Set<Long> people = SocialCalls.friendIds(c.store, c.uid());
            people.add(c.uid());
            posts.addAll(supplyDemands(c, people));
            posts.addAll(productUpdates(c, people));
            posts.sort((a, b) -> Long.compare(a.num("createTime", 0), b.num("createTime", 0)));
        }
        final List<Rec> bans = c.store.where("newsBan", "uid", c.uid());
        posts.removeIf(p -> bans.stream().anyMatch(b -> b.num("bannedUid", 0) == p.num("uid", 0)));
        List<Rec> page = Store.page(Store.newestFirst(posts), c.integer("page", 1), c.integer("pageSize", 20));
        return Call.ok(Rec.of("UserNewsArray", items(c, page), "RecommendNewsArray", new ArrayList<Object>(),
                "total", posts.size()));
    }

    /**
     * Posts as the lists show them (a daily post is opCode 8): the post with imgs and
     * events [{info: content}], its author's name fields, the author as friendInfo and userInfo,
     * its comments and praises.
     */
    static List<Rec> items(Call c, List<Rec> posts) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec p : posts) {
            if (p.integer("opCode", 8) != 8) {
                out.add(p);
                continue;
            }
            Rec item = new Rec(p);
            item.put("newsId", p.id());
            item.put("opCode", 8);
            item.put("events", java.util.Collections.singletonList(Rec.of("info", p.str("content"))));
            Rec author = c.store.get("user", p.num("uid", 0));
            if (author != null) {
                Rec profile = AccountCalls.profile(author);
                item.put("userInfo", profile);
                item.put("friendInfo", profile);
                item.put("name", profile.get("chineseName"));
                for (String k : new String[] {"chineseName", "avatar", "company", "job", "vAuth", "member",
                        "personIUCode", "identityType", "birthMonth", "birthDay"}) {
                    item.put(k, profile.get(k));
                }
            }
            item.put("comments", comments(c, p.id()));
            item.put("praises", Records.withOwners(c.store, c.store.where("praise", "newsId", p.id())));
            item.put("isPraised", !c.store.where("praise", r -> r.num("newsId", 0) == p.id()
                    && r.num("uid", 0) == c.uid()).isEmpty());
            out.add(item);
        }
        return out;
    }
}
