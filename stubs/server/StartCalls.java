// Stand-in for the app's backend: the calls the start makes (ads, version, counts, config, location, events, sync).
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Handlers for what WelcomeActivity, MainActivity and the first tabs load. Ads ("ad" records
 * {position, industryCode, imgHref, url, mediaType, skipSeconds, startTime, endTime...}), app versions ("version" records {v, t, d}) and the
 * business configuration ("config" records {name, value}) are data the operators put in the
 * store; the rest comes from what the app's own calls stored.
 */
final class StartCalls {

    private StartCalls() {
    }

    static void register(BackendServer s) {
        s.on("getMarketAds", StartCalls::marketAds);
        s.on("loadMarketAds", StartCalls::marketAds);
        s.on("getMarketAdList", StartCalls::marketAds);
        s.on("reportAdExposure", c -> {
            Rec ad = c.store.get("ad", c.num("adId", c.num("id", 0)));
            if (ad == null) {
                return Call.fail("广告不存在");
            }
            ad.put("exposure", ad.num("exposure", 0) + 1);
            return Call.ok(Rec.of("id", ad.id(), "exposure", ad.get("exposure")));
        });
        s.on("fetchVersionInfo", StartCalls::versionInfo);
        s.on("fetchBusinessConfig", c -> {
            Rec config = new Rec();
            for (Rec r : c.store.all("config")) {
                config.put(r.str("name"), r.get("value"));
            }
            return Call.ok(config);
        });
        s.on("reportEvent", StartCalls::event);
        s.on("addStatisticsEvent", StartCalls::event);
        s.on("postStatisticsEvent", StartCalls::event);
        s.on("addServerStatistics", StartCalls::event);
        s.on("addActionLog", StartCalls::event);
        s.on("addUserActionLog", StartCalls::event);
        s.on("logAction", StartCalls::event);
        s.on("logEvent", StartCalls::event);
        s.on("trackEvent", StartCalls::event);
        s.on("saveClickLog", StartCalls::event);
        s.on("saveAdShowLog", StartCalls::event);
        s.on("recordShare", StartCalls::event);
        s.on("reportNewsShare", StartCalls::event);
        s.signedIn("recordDirectContact", StartCalls::event);
        s.signedIn("recordBidPhoneCall", StartCalls::event);
        s.signedIn("addBidContactCount", StartCalls::event);
        s.signedIn("reportLocation", StartCalls::location);
        s.signedIn("updateLocation", StartCalls::location);
        s.signedIn("uploadLocation", StartCalls::location);
        s.signedIn("fetchCityByLocation", c -> {
            location(c);
            // The city of the nearest user who gave one with a position: the stand-in has no map.
            Rec nearest = nearestWithCity(c.store, parse(c.str("longitude")), parse(c.str("latitude")), c.uid());
            if (nearest == null) {
                return Call.fail("无法确定所在城市");
            }
            return Call.ok(Rec.of("province", nearest.get("province"), "city", nearest.get("city")));
        });
        s.signedIn("requestMessageCount", c -> Call.ok(messageCounts(c)));
        s.signedIn("syncBaseData", StartCalls::sync);
        s.signedIn("refreshAppData", StartCalls::sync);
        s.signedIn("syncData", StartCalls::sync);
        s.signedIn("refreshData", StartCalls::sync);
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The ads of a position, for an industry code or for all: {AD:[{id, imgHref, url, mediaType, skipSeconds...}]}. */
    static Rec marketAds(Call c) {
        int position = c.integer("position", c.integer("type", 0));
        String code = c.str("personIuCode", "industryIUCode", "industryUniteCode", "industryCode", "personIUCode");
        return Call.ok(Rec.of("AD", adsFor(c.store, position, code)));
    }

    /** The ads running now at a position, for an industry code (ads without a code show everywhere). */
    static List<Rec> adsFor(Store store, int position, String code) {
        final long now = System.currentTimeMillis();
        return store.where("ad", ad -> ad.integer("position", 0) == position
                && (ad.str("industryCode").isEmpty() || code.startsWith(ad.str("industryCode")))
                && (ad.num("endTime", 0) == 0 || ad.num("endTime", 0) > now)
                && ad.num("startTime", 0) <= now);
    }

    /** The user nearest to a position among those with a city and a reported position, or null. */
    static Rec nearestWithCity(Store store, double lng, double lat, long exceptUid) {
        Rec nearest = null;
        double best = Double.MAX_VALUE;
        for (Rec u : store.where("user", u -> u.id() != exceptUid && !u.str("city").isEmpty()
                && u.containsKey("longitude"))) {
            double d = Math.pow(parse(u.str("longitude")) - lng, 2) + Math.pow(parse(u.str("latitude")) - lat, 2);
            if (d < best) {
                best = d;
                nearest = u;
            }
        }
        return nearest;
    }

    /** The newest version record: {v, t, d} at the top level, as the callers read them. */
    static Rec versionInfo(Call c) {
        List<Rec> versions = c.store.all("version");
        Rec reply = Call.ok(new Rec());
        if (!versions.isEmpty()) {
            Rec latest = versions.get(versions.size() - 1);
            reply.put("v", latest.str("v"));
            reply.put("t", latest.str("t"));
            reply.put("d", latest.str("d"));
            reply.put("Result", latest);
        }
        return reply;
    }

    /** Usage events, kept as "event" records. */
    static Rec event(Call c) {
        Rec e = new Rec(c.fields);
        e.remove("token");
        e.put("call", c.name);
        if (c.num("uid", 0) != c.uid()) {
            e.put("targetUid", c.num("uid", 0)); // the call's own uid: the person contacted
        }
        e.put("uid", c.uid());
        c.store.add("event", e);
        return Call.ok(Rec.of("id", e.id()));
    }

    static Rec location(Call c) {
        c.user.put("longitude", c.str("longitude", "longitudeTemp"));
        c.user.put("latitude", c.str("latitude", "latitudeTemp"));
        c.user.put("locationTime", System.currentTimeMillis());
        return Call.ok(Rec.of("result", "success"));
    }

    /** Unread system notices to the caller plus friend requests waiting for an answer. */
    static int unreadCount(Call c) {
        int messages = c.store.where("notice", r -> r.num("toUid", 0) == c.uid() && !r.flag("read")).size();
        int requests = c.store.where("cardExchange", r -> r.num("toUid", 0) == c.uid()
                && r.num("state", 0) == 0).size();
        return messages + requests;
    }

    /**
     * The counts the app's MessageCentre reads, by its names, from what the store holds: unread notices,
     * waiting friend requests and group invitations, new topics in the caller's groups, unread bids on
     * the caller's purchases, unanswered price requests, others' purchases published since the caller last listed
     * them, unread order and news messages, and comments,
     * praises and visits newer than the caller last looked at them ("group:ID", "bid:ID", "bargain:ID"
     * count per thing).
     */
    static Rec messageCounts(Call c) {
        long me = c.uid();
        Rec n = new Rec();
        int notices = c.store.where("notice", r -> r.num("toUid", 0) == me && !r.flag("read")).size();
        int requests = c.store.where("cardExchange", r -> r.num("toUid", 0) == me && r.num("state", 0) == 0).size();
        int comments = c.store.where("comment", r -> r.num("uid", 0) != me && (r.num("newsOwnerUid", 0) == me
                || r.num("replyToUid", 0) == me) && r.num("createTime", 0) > c.user.num("commentsSeenTime", 0)).size();
        int praises = c.store.where("praise", r -> r.num("uid", 0) != me && r.num("newsOwnerUid", 0) == me
                && r.num("createTime", 0) > c.user.num("praisesSeenTime", 0)).size();
        int visits = c.store.where("visit", r -> r.num("uid", 0) == me
                && r.num("time", 0) > c.user.num("visitsSeenTime", 0)).size();
        int applies = 0;
        for (Rec r : c.store.where("notice", "toUid", me)) {
            // Applications to join a group the caller runs whose applicant is not in the group yet.
            Rec about = MiscCalls.noticeItem(r);
            if (about.flag("isApply") && GroupCalls.role(c.store, about.num("groupId", 0), me) >= GroupCalls.MANAGER
                    && GroupCalls.role(c.store, about.num("groupId", 0), about.num("uid", 0)) == GroupCalls.STRANGER) {
                applies++;
            }
        }
        int bids = 0;
        for (Rec bid : c.store.where("takeBusiness", r -> !r.flag("read") && r.num("extraId", 0) > 0)) {
            Rec p = c.store.get("purchase", bid.num("extraId", 0));
            if (p != null && p.num("uid", 0) == me) {
                n.put("bid:" + p.id(), n.num("bid:" + p.id(), 0) + 1);
                bids++;
            }
        }
        int groups = 0;
        for (Rec m : c.store.where("groupMember", "uid", me)) {
            // Topics others posted in the caller's groups since the caller last opened the group's topics.
            int fresh = c.store.where("groupTopic", t -> t.num("groupId", 0) == m.num("groupId", 0)
                    && t.num("uid", 0) != me && t.num("createTime", 0) > m.num("readTime", m.num("createTime", 0))).size();
            n.put("group:" + m.num("groupId", 0), fresh);
            groups += fresh;
        }
        int bargains = 0;
        for (Rec b : c.store.where("bargain", r -> r.num("sellerUid", 0) == me && r.num("state", 0) == 0)) {
            n.put("bargain:" + b.id(), 1);
            bargains++;
        }
        // Purchase chances: open purchases of other users published since the caller last opened the purchase list
        // (or, before that, since the caller signed up).
        int purchases = c.store.where("purchase", r -> r.num("uid", 0) != me && r.integer("state", 0) == 0
                && r.num("createTime", 0) > c.user.num("purchasesSeenTime", c.user.num("createTime", 0))).size();
        int orders = c.store.where("orderMessage", r -> r.num("toUid", 0) == me && !r.flag("read")).size();
        int news = SpreadCalls.sqtNews(c, true).size();
        int total = notices + requests + comments + praises + groups + bids + bargains + orders + news;
        for (String k : new String[] {"newSystemMessageCount", "sysNotifyMessageCount", "newNoticeCount",
                "noticeCount", "unreadNoticeCount", "pendingNoticeCount"}) {
            n.put(k, notices);
        }
        n.put("cardExchangeRequestCount", requests);
        for (String k : new String[] {"newCommentCount", "unreadCommentCount", "commentNoticeCount", "commentCount"}) {
            n.put(k, comments);
        }
        for (String k : new String[] {"newPraiseCount", "unreadLikeCount", "praiseNoticeCount", "praiseCount"}) {
            n.put(k, praises);
        }
        n.put("newPraiseCommentCount", comments + praises);
        n.put("unreadVisitCount", visits);
        n.put("groupApplyCount", applies);
        n.put("bidCount", bids);
        n.put("newBidMessageCount", bids);
        n.put("purchaseMessageCount", bids);
        n.put("purchaseCount", purchases);
        n.put("bargainUnreadCount", bargains);
        n.put("orderMessageCount", orders);
        n.put("unreadOrderCount", orders);
        n.put("sqtNewsMessageCount", news);
        n.put("purchaseDemandMessageCount", SpreadCalls.demandMessages(c, true).size());
        for (String k : new String[] {"messageCount", "unreadMessageCount", "unreadCount", "unreadTotal"}) {
            n.put(k, total);
        }
        n.put("redPointCount", total > 0 ? 1 : 0);
        n.put("count", total);
        return n;
    }

    /** What a sync brings: the caller's profile fields (flat), friends' uids and counts. */
    static Rec sync(Call c) {
        List<Long> friends = new ArrayList<Long>(SocialCalls.friendIds(c.store, c.uid()));
        Rec result = AccountCalls.profile(c.user);
        result.putAll(Rec.of("friendUids", friends,
                "messageCount", unreadCount(c),
                "cardExchangeRequestCount", c.store.where("cardExchange", r -> r.num("toUid", 0) == c.uid()
                        && r.num("state", 0) == 0).size(),
                "serverTime", System.currentTimeMillis()));
        return Call.ok(result);
    }
}
