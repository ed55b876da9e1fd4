// Stand-in for the app's backend: friends, friend (card exchange) requests and recommended people.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Friendships are "friend" records {uid, friendUid}, one per direction. A friend request is a
 * "cardExchange" record {fromUid, toUid, message, state: 0 waiting, 1 accepted, 2 refused}.
 * Lists of people answer {userArray:[profile...]} or {ContactCount, ContactArray:[profile...]}.
 */
final class SocialCalls {

    private SocialCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("addFriends", SocialCalls::addFriends);
        s.signedIn("addFriendById", c -> SettingsCalls.exchange(c, c.store.get("user", c.num("id", 0))));
        s.signedIn("addFriendByServerId", c -> SettingsCalls.exchange(c, c.store.get("user", c.num("serverId", 0))));
        s.signedIn("addFriendByAccount", c -> {
            String account = c.str("account");
            Rec to = AccountCalls.findAccount(c.store, account);
            to = to != null ? to : c.store.first("user", "mobilePhone", account);
            return SettingsCalls.exchange(c, to != null ? to : c.store.first("user", "emailAddress", account));
        });
        s.signedIn("addFriendByPhones", c -> {
            // The member with one of the phones gets a request; a non-member's mobile an invitation.
            List<String> phones = c.list("mobilePhones");
            phones.addAll(c.list("landPhones"));
            for (String phone : phones) {
                Rec member = ContactCalls.member(c.store, ContactCalls.digits(phone));
                if (member != null) {
                    return SettingsCalls.exchange(c, member);
                }
            }
            if (c.list("mobilePhones").isEmpty()) {
                return Call.fail("没有手机号码");
            }
            c.store.add("invite", Rec.of("fromUid", c.uid(), "to", ContactCalls.digits(c.list("mobilePhones").get(0)),
                    "name", c.str("chineseName")));
            return Call.ok("邀请已发送", Rec.of("invited", 1));
        });
        s.signedIn("replyCardExchange", SocialCalls::replyCardExchange);
        s.signedIn("getCardExchangeRequestList", SocialCalls::cardExchangeRequests);
        s.signedIn("deleteCardExchangeRequest", c -> {
            Rec req = c.store.get("cardExchange", c.num("id", c.num("requestId", 0)));
            if (req == null || req.num("toUid", 0) != c.uid()) {
                return Call.fail("请求不存在");
            }
            c.store.remove("cardExchange", req.id());
            return Call.ok(Rec.of("result", "success"));
        });
        s.signedIn("deleteFriend", c -> {
            long other = otherUid(c);
            int removed = 0;
            for (Rec f : c.store.where("friend", r -> (r.num("uid", 0) == c.uid() && r.num("friendUid", 0) == other)
                    || (r.num("uid", 0) == other && r.num("friendUid", 0) == c.uid()))) {
                c.store.remove("friend", f.id());
                removed++;
            }
            return removed > 0 ? Call.ok(Rec.of("result", "success")) : Call.fail("对方不是您的好友");
        });
        s.signedIn("syncFriends", c -> contactList(c, friendIds(c.store, c.uid())));
        s.signedIn("getUserFriendList", c -> contactList(c, friendIds(c.store, otherUid(c))));
        s.signedIn("getCommonFriendList", c -> {
            Set<Long> common = friendIds(c.store, c.uid());
            common.retainAll(friendIds(c.store, otherUid(c)));
            return contactList(c, common);
        });
        s.signedIn("getRecommendUsers", c -> Call.ok(Rec.of("userArray", recommended(c, 0))));
        s.signedIn("getDailyRecommendUsers", c -> Call.ok(Rec.of("userArray", recommended(c, 20))));
        s.signedIn("fetchRecommendUsers", c -> {
            List<Rec> users = recommended(c, 20);
            return Call.ok(Rec.of("switch", users.isEmpty() ? 0 : 1, "userArray", users));
        });
        s.signedIn("getIndustryUserList", c -> {
            String code = c.str("industryCode", "iuCode");
            String city = cityFilter(c.str("cityName", "city"));
            String identity = c.str("userIdentity", "identity", "identityType");
            List<Rec> users = people(c, u -> (code.isEmpty() || u.str("personIUCode").startsWith(code))
                    && (city.isEmpty() || sameCity(city, u.str("city")))
                    && (identity.isEmpty() || identity.equals(u.str("identityType"))));
            return pageOfPeople(c, users, Rec.of("hasActive", c.str("hasActive", "hasActiveState")));
        });
        s.signedIn("getCityUserList", c -> {
            String city = c.user.str("city");
            return pageOfPeople(c, people(c, u -> !city.isEmpty() && city.equals(u.str("city"))), new Rec());
        });
        s.signedIn("getIndustryNewUserList", c -> {
            String code = c.str("industryCode", "iuCode");
            String city = cityFilter(c.str("cityName", "city"));
            List<Rec> users = Store.newestFirst(people(c, u -> (code.isEmpty() || u.str("personIUCode").startsWith(code))
                    && (city.isEmpty() || sameCity(city, u.str("city")))));
            return pageOfPeople(c, users, new Rec());
        });
        s.signedIn("getIndustryNewContacts", c -> {
            String code = c.str("industry", "industryCode");
            return pageOfPeople(c, Store.newestFirst(people(c, u -> code.isEmpty()
                    || u.str("personIUCode").startsWith(code))), new Rec());
        });
        s.signedIn("getRecommendUserList", c -> {
            List<Rec> data = new ArrayList<Rec>();
            for (Rec p : Store.page(recommended(c, 0), c.integer("page", 1), c.integer("pageSize", 20))) {
                data.add(Rec.of("userInfo", p, "reason", p.num("commonFriendCount", 0) > 0 ? "共同好友" : "同行业"));
            }
            return Call.ok(Rec.of("data", data));
        });
        s.signedIn("getMayKnowUsers", c -> pageOfPeople(c, recommended(c, 0), new Rec()));
        s.signedIn("searchUsers", c -> {
            String key = c.str("keyword");
            SearchCalls.log(c, key, "people");
            String code = c.str("industryUniteCode", "industryCode");
            String city = SocialCalls.cityFilter(c.str("cityName"));
            String identity = c.str("identityCode");
            return pageOfPeople(c, people(c, u -> (key.isEmpty() || u.str("chineseName").contains(key)
                    || u.str("company").contains(key) || u.str("job").contains(key))
                    && (code.isEmpty() || u.str("personIUCode").startsWith(code))
                    && (city.isEmpty() || sameCity(city, u.str("city")))
                    && (identity.isEmpty() || "0".equals(identity) || identity.equals(u.str("identityType")))
                    && !(key.isEmpty() && code.isEmpty() && city.isEmpty())), new Rec());
        });
        s.signedIn("getMyVisitors", c -> {
            long seen = c.user.num("visitsSeenTime", 0);
            c.user.put("visitsSeenTime", System.currentTimeMillis());
            Set<Long> uids = new LinkedHashSet<Long>();
            for (Rec v : Store.newestFirst(c.store.where("visit", "uid", c.uid()))) {
                uids.add(v.num("visitorUid", 0));
            }
            List<Rec> list = profiles(c.store, uids);
            return Call.ok(Rec.of("UserArray", Store.page(list, c.integer("page", 1), c.integer("pageSize", 20)),
                    "VisitorNum", list.size(), "ReadVisitorTime", seen));
        });
        s.signedIn("fetchVisitorNum", c -> {
            long since = c.num("_readVisitorTime", c.num("readVisitorTime", 0));
            return Call.ok(Rec.of("VisitorNum", c.store.where("visit", r -> r.num("uid", 0) == c.uid()
                    && r.num("time", 0) > since).size()));
        });
    }

    /** Active, named users other than the caller that pass the test, as profiles. */
    static List<Rec> people(Call c, java.util.function.Predicate<Rec> test) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec u : c.store.where("user", u -> u.id() != c.uid() && u.integer("active", 0) == 1
                && !u.str("chineseName").isEmpty() && test.test(u))) {
            Rec p = AccountCalls.profile(u);
            p.put("isFriend", areFriends(c.store, c.uid(), u.id()));
            out.add(p);
        }
        return out;
    }

    /** "全部"-style city names mean no city filter. */
    static String cityFilter(String city) {
        return city.startsWith("全部") || city.equals("全国") ? "" : city;
    }

    /**
     * Whether two names are one city: the city choosers give short names (上海, 杭州), a location fix and the
     * region data give full ones (上海市, 杭州市; provinces as 浙江省), so a trailing 市 or 省 is left out of both.
     */
    static boolean sameCity(String a, String b) {
        return shortCity(a).equals(shortCity(b));
    }

    private static String shortCity(String name) {
        String n = name.trim();
        return n.length() > 1 && (n.endsWith("市") || n.endsWith("省")) ? n.substring(0, n.length() - 1) : n;
    }

    /** One page (fields page, pageSize; 20 by default) of people: {userArray, total, ...extra}. */
    static Rec pageOfPeople(Call c, List<Rec> users, Rec extra) {
        Rec result = Rec.of("userArray", Store.page(users, c.integer("page", 1), c.integer("pageSize", 20)),
                "total", users.size());
        result.putAll(extra);
        return Call.ok(result);
    }

    /** The uid a call names as the other person (the sign-in uid is the caller's own). */
    static long otherUid(Call c) {
        for (String f : new String[] {"friendUid", "targetUid", "userId", "toUid", "fuid", "serverUid", "serverId", "friendId", "ownerUid"}) {
            long v = c.num(f, 0);
            if (v > 0) {
                return v;
            }
        }
        return c.uid();
    }

    static Set<Long> friendIds(Store store, long uid) {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (Rec f : store.where("friend", "uid", uid)) {
            ids.add(f.num("friendUid", 0));
        }
        return ids;
    }

    static boolean areFriends(Store store, long a, long b) {
        return a != b && friendIds(store, a).contains(b);
    }

    static void makeFriends(Store store, long a, long b) {
        if (!areFriends(store, a, b)) {
            store.add("friend", Rec.of("uid", a, "friendUid", b));
            store.add("friend", Rec.of("uid", b, "friendUid", a));
        }
    }

    static List<Rec> profiles(Store store, Iterable<Long> uids) {
        List<Rec> list = new ArrayList<Rec>();
        for (long uid : uids) {
            Rec u = store.get("user", uid);
            if (u != null) {
                list.add(AccountCalls.profile(u));
            }
        }
        return list;
    }

    /** {ContactCount: all, ContactArray: the page asked for (all when no page is given)}. */
    static Rec contactList(Call c, Set<Long> uids) {
        List<Rec> list = profiles(c.store, uids);
        for (Rec p : list) {
            p.put("isFriend", areFriends(c.store, c.uid(), p.num("uid", 0)));
        }
        List<Rec> page = c.has("page") ? Records.page(c, list) : list;
        return Call.ok(Rec.of("ContactCount", list.size(), "ContactArray", page));
    }

    /**
     * People the caller may know: not the caller, not yet friends, no request waiting; those of
     * the same industry first, then the same city, newest accounts first. A limit of 0 is all.
     */
    static List<Rec> recommended(Call c, int limit) {
        final Rec me = c.user;
        final Set<Long> friends = friendIds(c.store, me.id());
        List<Rec> candidates = c.store.where("user", u -> u.id() != me.id() && !friends.contains(u.id())
                && u.integer("active", 0) == 1 && !u.str("chineseName").isEmpty()
                && c.store.where("cardExchange", r -> r.num("state", 0) == 0
                && ((r.num("fromUid", 0) == me.id() && r.num("toUid", 0) == u.id()))).isEmpty());
        candidates.sort(Comparator.comparingInt((Rec u) -> score(me, u)).reversed()
                .thenComparing(Comparator.comparingLong(Rec::id).reversed()));
        List<Rec> out = new ArrayList<Rec>();
        for (Rec u : candidates) {
            if (limit > 0 && out.size() >= limit) {
                break;
            }
            Rec p = AccountCalls.profile(u);
            p.put("commonFriendCount", commonCount(c.store, friends, u.id()));
            out.add(p);
        }
        return out;
    }

    private static int score(Rec me, Rec u) {
        int s = 0;
        if (!me.str("personIUCode").isEmpty() && me.str("personIUCode").equals(u.str("personIUCode"))) {
            s += 2;
        }
        if (!me.str("city").isEmpty() && me.str("city").equals(u.str("city"))) {
            s += 1;
        }
        return s;
    }

    private static int commonCount(Store store, Set<Long> myFriends, long uid) {
        Set<Long> theirs = friendIds(store, uid);
        theirs.retainAll(myFriends);
        return theirs.size();
    }

    /**
     * Sends friend requests to the chosen users (a request the other side already sent becomes a
     * friendship at once) and records invitations to the chosen local contacts. The callers read a
     * plain "Message" text here: SUCCESS, with Result.Result saying what was done.
     */
    static Rec addFriends(Call c) {
        List<String> uids = c.list("friendIds");
        if (uids.isEmpty()) {
            uids = c.list("uids");
        }
        List<String> contacts = c.list("contactIds");
        String note = c.str("chineseName", "name", "message");
        int requested = 0;
        int befriended = 0;
        for (String text : uids) {
            long to;
            try {
                to = Long.parseLong(text);
            } catch (NumberFormatException e) {
                continue;
            }
            if (to == c.uid() || c.store.get("user", to) == null || areFriends(c.store, c.uid(), to)) {
                continue;
            }
            befriended += request(c, to, note) ? 1 : 0;
            requested++;
        }
        for (String contact : contacts) {
            c.store.add("invite", Rec.of("fromUid", c.uid(), "to", contact));
        }
        Rec reply = new Rec();
        if (requested == 0 && contacts.isEmpty()) {
            reply.put("Message", "FAILURE");
            reply.put("Result", Rec.of("Result", "没有可添加的好友"));
        } else {
            reply.put("Message", "SUCCESS");
            reply.put("Result", Rec.of("Result", "已发送" + requested + "个好友请求，邀请" + contacts.size() + "位联系人",
                    "requested", requested, "befriended", befriended, "invited", contacts.size()));
        }
        return reply;
    }

    /** A friend request; true when it met a waiting request the other way and made friends. */
    static boolean request(Call c, long to, String note) {
        List<Rec> reverse = c.store.where("cardExchange", r -> r.num("fromUid", 0) == to
                && r.num("toUid", 0) == c.uid() && r.num("state", 0) == 0);
        if (!reverse.isEmpty()) {
            for (Rec r : reverse) {
                r.put("state", 1);
            }
            makeFriends(c.store, c.uid(), to);
            return true;
        }
        if (c.store.where("cardExchange", r -> r.num("fromUid", 0) == c.uid() && r.num("toUid", 0) == to
                && r.num("state", 0) == 0).isEmpty()) {
            c.store.add("cardExchange", Rec.of("fromUid", c.uid(), "toUid", to, "message", note, "state", 0,
                    "requestTime", System.currentTimeMillis()));
        }
        return false;
    }

    /** Accepts (1) or refuses (2) the request of friendUid; Result.message 0 when done. */
    static Rec replyCardExchange(Call c) {
        long from = otherUid(c);
        int answer = c.integer("replyType", c.integer("reply", 1));
        List<Rec> waiting = c.store.where("cardExchange", r -> r.num("fromUid", 0) == from
                && r.num("toUid", 0) == c.uid() && r.num("state", 0) == 0);
        if (waiting.isEmpty()) {
            return Call.fail("没有待处理的请求", Rec.of("message", -1));
        }
        for (Rec r : waiting) {
            r.put("state", answer == 1 ? 1 : 2);
            r.put("replyTime", System.currentTimeMillis());
        }
        if (answer == 1) {
            makeFriends(c.store, c.uid(), from);
            MiscCalls.notice(c.store, from, c.user.str("chineseName") + " 接受了您的名片交换请求", Rec.of("uid", c.uid()));
        }
        return Call.ok(Rec.of("message", 0));
    }

    /** Requests received, newest first, older than the cursor time: {ContactsArray:[...]}. */
    static Rec cardExchangeRequests(Call c) {
        long cursor = c.num("pageCursorTime", c.num("time", 0));
        int size = c.integer("pageSize", c.integer("size", 50));
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : Store.newestFirst(c.store.where("cardExchange", "toUid", c.uid()))) {
            if (cursor > 0 && r.num("requestTime", 0) >= cursor) {
                continue;
            }
            Rec from = c.store.get("user", r.num("fromUid", 0));
            if (from == null) {
                continue;
            }
            Rec item = AccountCalls.profile(from);
            item.put("id", r.id());
            item.put("requestId", r.id());
            item.put("message", r.get("message"));
            item.put("state", r.get("state"));
            item.put("typeOf", r.integer("state", 0) == 0 ? 1 : 0);
            item.put("requestTime", r.get("requestTime"));
            list.add(item);
            if (list.size() >= size) {
                break;
            }
        }
        return Call.ok(Rec.of("ContactsArray", list));
    }
}
