// Stand-in for the app's backend: meetings (listed, searched, shown, checked in to, marked favourite).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Meetings are "meeting" records the operators put in the store {meetingName, meetingPlace,
 * StartDateTime, EndDateTime, industryCode, ...}; check-ins are "checkin" records {meetingId, uid}
 * and favourites "meetingFavorite" records {meetingId, uid}. Lists answer {MeetingArray, data}.
 */
final class MeetingCalls {

    private MeetingCalls() {
    }

    static void register(BackendServer s) {
        s.signedIn("getMeetingList", c -> {
            String code = c.str("industryCode", "iuCode");
            // the paged list by industry (pageSize, meetingType): 0 the meetings already over, 1 those not over yet;
            // the list by sort and filter (meetingType): 0 the recent ones (not over yet), 1 the past ones, 2 all;
            // filterType 1: only those the caller favourited (addMeetingFavorite)
            int kind = c.integer("meetingType", -1);
            int type = c.has("pageSize") ? kind : kind == 0 || kind == 1 ? 1 - kind : -1;
            boolean favourites = c.integer("filterType", 0) == 1;
            long now = System.currentTimeMillis();
            return list(c, c.store.where("meeting", m -> (!favourites || favorite(c, m.id()) != null)
                    && (code.isEmpty() || m.str("industryCode").isEmpty()
                    || m.str("industryCode").startsWith(code) || code.startsWith(m.str("industryCode")))
                    && (type < 0 || time(m, "EndDateTime") <= 0 || (type == 0) == (time(m, "EndDateTime") < now))));
        });
        s.signedIn("getHotMeetings", c -> {
            List<Rec> all = c.store.all("meeting");
            all.sort(Comparator.comparingInt((Rec m) -> checkins(c.store, m.id()).size()).reversed());
            return list(c, all);
        });
        s.signedIn("searchMeetings", c -> {
            String key = c.str("keyword", "key");
            return list(c, c.store.where("meeting", m -> !key.isEmpty() && (m.str("meetingName").contains(key)
                    || m.str("meetingPlace").contains(key))));
        });
        s.signedIn("getIndustryMeetingCount", c -> {
            String code = c.str("industryCode", "firstIndustryCode", "iuCode");
            return Call.ok(c.store.where("meeting", m -> !code.isEmpty() && m.str("industryCode").startsWith(code)).size());
        });
        s.signedIn("getMeetingDetail", MeetingCalls::detail);
        s.signedIn("getMeetingInfo", MeetingCalls::detail);
        s.signedIn("checkinMeeting", MeetingCalls::checkin);
        s.signedIn("checkInMeeting", MeetingCalls::checkin);
        s.signedIn("getMeetingCheckinUserList", c -> {
            Rec m = meeting(c);
            if (m == null) {
                return Call.fail("会议不存在");
            }
            return Call.ok(Rec.of("data", Records.page(c, users(c.store, m.id()))));
        });
        s.signedIn("getMeetingCheckinUsers", c -> {
            Rec m = meeting(c);
            if (m == null) {
                return Call.fail("会议不存在");
            }
            List<Rec> page = Records.page(c, users(c.store, m.id()));
            return Call.ok(Rec.of("data", page, "CheckinArray", page));
        });
        s.signedIn("addMeetingFavorite", c -> {
            Rec m = meeting(c);
            if (m == null) {
                return Call.ok(Rec.of("back", -1));
            }
            if (favorite(c, m.id()) == null) {
                c.store.add("meetingFavorite", Rec.of("meetingId", m.id(), "uid", c.uid()));
            }
            return Call.ok(Rec.of("back", 0));
        });
        s.signedIn("removeMeetingFavorite", c -> {
            Rec m = meeting(c);
            Rec f = m == null ? null : favorite(c, m.id());
            if (f == null) {
                return Call.ok(Rec.of("back", 0));
            }
            c.store.remove("meetingFavorite", f.id());
            return Call.ok(Rec.of("back", 1));
        });
    }

    /** A time of the meeting ("yyyy-MM-dd HH:mm" text, or milliseconds) in milliseconds; 0 when not set. */
    static long time(Rec m, String key) {
        String v = m.str(key).trim().replace('T', ' ').replace('/', '-');
        if (v.isEmpty()) {
            return 0L;
        }
        if (v.matches("\\d{11,}")) {
            return Long.parseLong(v);
        }
        String pattern = v.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA).parse(v).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    static Rec meeting(Call c) {
        return c.store.get("meeting", c.num("meetingId", c.num("id", 0)));
    }

    static List<Rec> checkins(Store store, long meetingId) {
        return store.where("checkin", "meetingId", meetingId);
    }

    static Rec favorite(Call c, long meetingId) {
        List<Rec> f = c.store.where("meetingFavorite", r -> r.num("meetingId", 0) == meetingId
                && r.num("uid", 0) == c.uid());
        return f.isEmpty() ? null : f.get(0);
    }

    static List<Rec> users(Store store, long meetingId) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec ci : checkins(store, meetingId)) {
            Rec u = store.get("user", ci.num("uid", 0));
            if (u != null) {
                Rec p = AccountCalls.profile(u);
                out.add(Rec.of("userInfo", p, "uid", p.get("uid"), "avatar", p.get("avatar"),
                        "chineseName", p.get("chineseName"), "checkinTime", ci.get("createTime")));
            }
        }
        return out;
    }

    static Rec item(Call c, Rec m) {
        Rec item = new Rec(m);
        item.put("meetingId", m.id());
        if (!item.containsKey("name")) {
            item.put("name", m.get("meetingName"));
        }
        if (!item.containsKey("place")) {
            item.put("place", m.get("meetingPlace"));
        }
        item.put("meetingTime", time(m, "StartDateTime"));
        item.put("meetingEndTime", time(m, "EndDateTime"));
        item.put("checkinCount", checkins(c.store, m.id()).size());
        item.put("isCheckin", c.store.where("checkin", r -> r.num("meetingId", 0) == m.id()
                && r.num("uid", 0) == c.uid()).isEmpty() ? 0 : 1);
        item.put("isFavorite", favorite(c, m.id()) != null ? 1 : 0);
        return item;
    }

    static Rec list(Call c, List<Rec> meetings) {
        List<Rec> items = new ArrayList<Rec>();
        for (Rec m : Records.page(c, meetings)) {
            items.add(item(c, m));
        }
        return Call.ok(Rec.of("MeetingArray", items, "data", items, "list", items, "total", meetings.size()));
    }

    static Rec detail(Call c) {
        Rec m = meeting(c);
        if (m == null) {
            return Call.fail("会议不存在");
        }
        Rec info = item(c, m);
        info.put("checkinUserInfoList", users(c.store, m.id()));
        return Call.ok(Rec.of("MeetingInfo", info));
    }

    static Rec checkin(Call c) {
        Rec m = meeting(c);
        if (m == null) {
            return Call.ok("会议不存在", Rec.of("back", -1));
        }
        if (c.store.where("checkin", r -> r.num("meetingId", 0) == m.id() && r.num("uid", 0) == c.uid()).isEmpty()) {
            c.store.add("checkin", Rec.of("meetingId", m.id(), "uid", c.uid()));
        }
        return Call.ok(Rec.of("back", 0, "checkinCount", checkins(c.store, m.id()).size()));
    }
}
