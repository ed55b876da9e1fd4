// Stand-in for the app's backend: groups (index, detail, members, join/quit, intro) and their topics and comments.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.model.ChatStore;

/**
 * Groups are "group" records {name, intro, type: official|industry|area|meeting (or 0-3), industryCode,
 * city, founderUid}; membership "groupMember" {groupId, uid, role: 1 member, 2 manager, 3 founder}
 * (0 is a stranger); topics "groupTopic" {groupId, uid, content, ...}; comments "groupComment".
 * Writes answer {messageCode: 2} when done, as the callers expect.
 */
final class GroupCalls {

    static final int STRANGER = 0, MEMBER = 1, MANAGER = 2, FOUNDER = 3;

    private GroupCalls() {
    }

    static void register(BackendServer s) {
        registerEvents(s);
        s.signedIn("createGroup", c -> {
            String name = c.str("name", "groupName");
            if (name.isEmpty()) {
                return Call.fail("请填写群名称", Rec.of("messageCode", 0));
            }
            Rec g = Records.create(c, "group");
            g.put("name", name);
            g.put("founderUid", c.uid());
            if (g.str("type").isEmpty()) {
                g.put("type", "industry");
            }
            c.store.add("groupMember", Rec.of("groupId", g.id(), "uid", c.uid(), "role", FOUNDER));
            chatGroup(c.store, g.id());
            return Call.ok(Rec.of("messageCode", 2, "groupId", g.id()));
        });
        s.signedIn("getGroupIndex", GroupCalls::index);
        s.signedIn("getGroupList", GroupCalls::index);
        s.signedIn("getJoinedGroups", c -> Call.ok(Rec.of("groups", joined(c), "data", joined(c), "joined", joined(c))));
        s.signedIn("loadMyGroupList", c -> Call.ok(Rec.of("myGroupList", Records.page(c, joined(c)))));
        s.signedIn("searchGroups", c -> {
            String key = c.str("keyword", "key");
            List<Rec> found = new ArrayList<Rec>();
            for (Rec g : c.store.where("group", g -> !key.isEmpty() && (g.str("name").contains(key)
                    || g.str("intro").contains(key)))) {
                found.add(item(c, g));
            }
            return Call.ok(Rec.of("groups", found));
        });
        s.signedIn("getGroupDetail", c -> {
            Rec g = group(c);
            if (g == null) {
                return Call.fail("该群不存在");
            }
            List<Rec> events = Store.newestFirst(c.store.where("groupEvent", "groupId", g.id()));
            Rec result = Rec.of("groupInfo", item(c, g), "groupRole", role(c.store, g.id(), c.uid()));
            if (!events.isEmpty()) {
                result.put("eventInfo", event(c.store, events.get(0)));
            }
            return Call.ok(result);
        });
        s.signedIn("applyJoinGroup", c -> {
            Rec g = group(c);
            if (g == null) {
                return Call.fail("该群不存在", Rec.of("messageCode", 0));
            }
            // the application reaches the founder and managers as a notice about the applicant
            Rec p = AccountCalls.profile(c.user);
            for (Rec m : c.store.where("groupMember", r -> r.num("groupId", 0) == g.id() && r.integer("role", 0) >= MANAGER)) {
                MiscCalls.notice(c.store, m.num("uid", 0), p.str("chineseName") + " 申请加入群组 " + g.str("name"),
                        Rec.of("uid", c.uid(), "groupId", g.id(), "chineseName", p.get("chineseName"),
                                "avatar", p.get("avatar"), "isApply", true));
            }
            return Call.ok(Rec.of("messageCode", 2));
        });
        s.signedIn("quitGroup", c -> {
            Rec m = membership(c.store, c.num("groupId", c.num("id", 0)), c.uid());
            if (m == null) {
                return Call.fail("您不是该群成员", Rec.of("messageCode", 0));
            }
            c.store.remove("groupMember", m.id());
            chatGroup(c.store, m.num("groupId", 0));
            return Call.ok(Rec.of("messageCode", 2));
        });
        s.signedIn("saveGroupIntro", c -> {
            Rec bean = c.object("bean");
            long id = bean.num("id", c.num("groupId", 0));
            if (id <= 0) {
                // a group's data saved with no id is a new group, founded by the caller
                Rec g = c.store.add("group", new Rec(bean).with("founderUid", c.uid()).with("type", "industry"));
                c.store.add("groupMember", Rec.of("groupId", g.id(), "uid", c.uid(), "role", FOUNDER));
                chatGroup(c.store, g.id());
                return Call.ok(Rec.of("messageCode", 2, "groupId", g.id()));
            }
            Rec g = c.store.get("group", id);
            if (g == null || role(c.store, id, c.uid()) < MANAGER) {
                return Call.fail("只有群主或管理员可以修改", Rec.of("messageCode", 0));
            }
            for (Map.Entry<String, Object> e : bean.entrySet()) {
                if (!"id".equals(e.getKey()) && !"founderUid".equals(e.getKey())) {
                    g.put(e.getKey(), e.getValue());
                }
            }
            chatGroup(c.store, id);
            return Call.ok(Rec.of("messageCode", 2));
        });
        s.signedIn("getGroupMembers", GroupCalls::members);
        s.signedIn("loadGroupMembers", GroupCalls::members);
        s.signedIn("removeGroupMembers", c -> {
            long groupId = c.num("groupId", 0);
            if (role(c.store, groupId, c.uid()) < MANAGER) {
                return Call.fail("只有群主或管理员可以移除成员", Rec.of("messageCode", 0));
            }
            int removed = 0;
            for (String uid : c.list("memberUids")) {
                Rec m = membership(c.store, groupId, StartCalls.parseLong(uid));
                if (m != null && m.integer("role", 0) != FOUNDER) {
                    c.store.remove("groupMember", m.id());
                    removed++;
                }
            }
            chatGroup(c.store, groupId);
            return Call.ok(Rec.of("messageCode", 2, "removed", removed));
        });
        s.signedIn("inviteUsersToGroup", c -> {
            long groupId = c.num("groupId", 0);
            if (c.store.get("group", groupId) == null || role(c.store, groupId, c.uid()) == STRANGER) {
                return Call.fail("您不是该群成员", Rec.of("messageCode", 0));
            }
            // a member's invitation makes the invited users members at once, as the app's 邀请成功 tells
            int invited = 0;
            for (String uid : c.list("uidArray")) {
                long to = StartCalls.parseLong(uid);
                if (c.store.get("user", to) != null && role(c.store, groupId, to) == STRANGER) {
                    c.store.add("groupMember", Rec.of("groupId", groupId, "uid", to, "role", MEMBER));
                }
                invited++;
            }
            chatGroup(c.store, groupId);
            return Call.ok(Rec.of("messageCode", 2, "invited", invited));
        });
        s.signedIn("inviteMobileToGroup", c -> {
            c.store.add("groupInvite", Rec.of("groupId", c.num("groupId", 0), "fromUid", c.uid(),
                    "mobile", c.str("mobile"), "inviteType", c.str("inviteType")));
            return Call.ok(Rec.of("messageCode", 2));
        });
        s.signedIn("publishGroupTopic", c -> {
            long groupId = c.num("groupId", 0);
            String content = c.str("content");
            if (role(c.store, groupId, c.uid()) == STRANGER) {
                return Call.fail("加入该群后才能发言", Rec.of("messageCode", 0));
            }
            if (content.isEmpty()) {
                return Call.fail("内容不能为空", Rec.of("messageCode", 0));
            }
            Rec t = Records.create(c, "groupTopic");
            t.put("groupId", groupId);
            t.put("praiseCount", 0);
            t.put("commentCount", 0);
            return Call.ok(Rec.of("messageCode", 2, "topicId", t.id()));
        });
        s.signedIn("getGroupTopics", c -> {
            long groupId = c.num("groupId", 0);
            Rec seen = membership(c.store, groupId, c.uid());
            if (seen != null) {
                seen.put("readTime", System.currentTimeMillis());
            }
            List<Rec> items = new ArrayList<Rec>();
            for (Rec t : c.store.where("groupTopic", "groupId", groupId)) {
                Rec item = Records.withOwner(c.store, t);
                List<Rec> replies = c.store.where("groupComment", "topicId", t.id());
                item.put("replyCount", replies.size());
                if (!replies.isEmpty()) {
                    Rec last = Records.withOwner(c.store, replies.get(replies.size() - 1));
                    item.put("lastReplyComment", last.get("content"));
                    item.put("lastReplyUid", last.get("uid"));
                    item.put("lastReplyName", last.get("chineseName"));
                    item.put("lastReplyMember", last.get("member"));
                    item.put("lastReplyVAuth", last.get("vAuth"));
                    item.put("lastReplyTime", last.get("createTime"));
                } else {
                    item.put("lastReplyTime", t.get("createTime"));
                }
                items.add(item);
            }
            // newest activity first; the page cursor is the last reply time of the previous page's last topic
            items.sort((a, b) -> Long.compare(b.num("lastReplyTime", 0), a.num("lastReplyTime", 0)));
            long cursor = c.num("pageCursor", 0);
            List<Rec> page = new ArrayList<Rec>();
            for (Rec item : items) {
                if ((cursor <= 0 || item.num("lastReplyTime", 0) < cursor) && page.size() < c.integer("pageSize", 20)) {
                    page.add(item);
                }
            }
            return Call.ok(Rec.of("list", page));
        });
        s.signedIn("getGroupTopicComments", c -> {
            long topicId = c.num("groupTopicId", c.num("topicId", 0));
            Rec t = c.store.get("groupTopic", topicId);
            if (t == null) {
                return Call.fail("话题不存在");
            }
            // comments with a quoteId are replies under the comment of that id
            List<Rec> all = c.store.where("groupComment", "topicId", topicId);
            List<Rec> top = new ArrayList<Rec>();
            for (Rec comment : all) {
                if (comment.num("quoteId", 0) <= 0) {
                    Rec item = Records.withOwner(c.store, comment);
                    List<Rec> replies = new ArrayList<Rec>();
                    for (Rec r : all) {
                        if (r.num("quoteId", 0) == comment.id()) {
                            Rec reply = Records.withOwner(c.store, r);
                            reply.put("toUid", r.get("receiveUid"));
                            reply.put("toName", r.get("receiveUserName"));
                            replies.add(reply);
                        }
                    }
                    item.put("replies", replies);
                    top.add(item);
                }
            }
            Rec info = Records.withOwner(c.store, t);
            info.put("subject", t.get("content"));
            info.put("mobile", t.get("contactPhone"));
            info.put("email", t.get("contactEmail"));
            info.put("replyCount", all.size());
            return Call.ok(Rec.of("topicInfo", info, "list", Records.page(c, top), "count", top.size()));
        });
        s.signedIn("postGroupTopicComment", c -> {
            Rec t = c.store.get("groupTopic", c.num("groupTopicId", c.num("topicId", 0)));
            if (t == null) {
                return Call.fail("话题不存在", Rec.of("messageCode", 0));
            }
            if (role(c.store, t.num("groupId", 0), c.uid()) == STRANGER) {
                return Call.fail("加入该群后才能发言", Rec.of("messageCode", 0));
            }
            Rec comment = Records.create(c, "groupComment");
            comment.put("topicId", t.id());
            t.put("commentCount", t.num("commentCount", 0) + 1);
            return Call.ok(Rec.of("messageCode", 2, "commentId", comment.id()));
        });
        s.signedIn("praiseGroupTopic", c -> {
            Rec t = c.store.get("groupTopic", c.num("topicId", c.num("id", c.num("groupTopicId", 0))));
            if (t == null) {
                return Call.fail("话题不存在", Rec.of("messageCode", 0));
            }
            if (c.store.where("praise", r -> r.num("groupTopicId", 0) == t.id() && r.num("uid", 0) == c.uid()).isEmpty()) {
                c.store.add("praise", Rec.of("groupTopicId", t.id(), "uid", c.uid()));
                t.put("praiseCount", t.num("praiseCount", 0) + 1);
            }
            return Call.ok(Rec.of("messageCode", 2, "praiseCount", t.get("praiseCount")));
        });
    }

    /** Group events: "groupEvent" records {groupId, uid, name, city, eventTime, description, address}. */
    static void registerEvents(BackendServer s) {
        s.signedIn("loadGroupEvents", c -> {
            List<Rec> events = new ArrayList<Rec>();
            for (Rec e : Records.page(c, Store.newestFirst(c.store.where("groupEvent", "groupId", c.num("groupId", 0))))) {
                events.add(event(c.store, e));
            }
            return Call.ok(Rec.of("events", events));
        });
        s.signedIn("getGroupEventProfile", c -> {
            Rec e = c.store.get("groupEvent", c.num("eventId", 0));
            if (e == null) {
                return Call.fail("活动不存在");
            }
            Rec profile = event(c.store, e);
            profile.put("joinCount", c.store.where("eventMember", "eventId", e.id()).size());
            profile.put("joined", !c.store.where("eventMember", r -> r.num("eventId", 0) == e.id()
                    && r.num("uid", 0) == c.uid()).isEmpty());
            return Call.ok(Rec.of("profile", profile, "eventRole", role(c.store, e.num("groupId", 0), c.uid())));
        });
        s.signedIn("saveGroupEvent", c -> {
            Rec e = c.store.get("groupEvent", c.num("eventId", 0));
            long groupId = e != null ? e.num("groupId", 0) : c.num("groupId", 0);
            if (role(c.store, groupId, c.uid()) < MANAGER) {
                return Call.fail("只有群主或管理员可以发起活动", Rec.of("messageCode", 0));
            }
            if (c.str("name").isEmpty()) {
                return Call.fail("请填写活动名称", Rec.of("messageCode", 0));
            }
            if (e == null) {
                e = c.store.add("groupEvent", Rec.of("groupId", groupId, "uid", c.uid()));
                // who starts an event takes part in it
                c.store.add("eventMember", Rec.of("eventId", e.id(), "uid", c.uid()));
            }
            for (String k : new String[] {"name", "city", "description", "address"}) {
                e.put(k, c.str(k));
            }
            e.put("eventTime", c.num("eventTime", 0));
            return Call.ok(Rec.of("messageCode", 2, "eventId", e.id()));
        });
        s.signedIn("deleteGroupEvent", c -> {
            Rec e = c.store.get("groupEvent", c.num("eventId", 0));
            if (e == null || role(c.store, e.num("groupId", 0), c.uid()) < MANAGER) {
                return Call.fail("只有群主或管理员可以删除活动", Rec.of("messageCode", 0));
            }
            c.store.remove("groupEvent", e.id());
            return Call.ok(Rec.of("messageCode", 2));
        });
        s.signedIn("joinGroupEvent", c -> {
            Rec e = c.store.get("groupEvent", c.num("eventId", 0));
            if (e == null) {
                return Call.fail("活动不存在", Rec.of("messageCode", 0));
            }
            if (role(c.store, e.num("groupId", 0), c.uid()) == STRANGER) {
                return Call.fail("加入该群后才能报名", Rec.of("messageCode", 0));
            }
            if (c.store.where("eventMember", r -> r.num("eventId", 0) == e.id() && r.num("uid", 0) == c.uid()).isEmpty()) {
                c.store.add("eventMember", Rec.of("eventId", e.id(), "uid", c.uid()));
            }
            return Call.ok(Rec.of("messageCode", 2));
        });
    }

    /** An event as the screens read it: with memberCount, memberList (uids joined by ",") and the first five checkins. */
    static Rec event(Store store, Rec e) {
        Rec item = new Rec(e);
        List<Rec> members = store.where("eventMember", "eventId", e.id());
        List<String> uids = new ArrayList<String>();
        List<Rec> checkins = new ArrayList<Rec>();
        for (Rec m : members) {
            uids.add(m.str("uid"));
            Rec u = store.get("user", m.num("uid", 0));
            if (checkins.size() < 5) {
                checkins.add(Rec.of("uid", m.num("uid", 0), "avatar", u == null ? "" : u.str("avatar")));
            }
        }
        item.put("memberCount", members.size());
        item.put("memberList", String.join(",", uids));
        item.put("checkins", checkins);
        return item;
    }

    /** Tells the chat service the group's name and members (chat user name: the uid): the app's server keeps them in step. */
    static void chatGroup(Store store, long groupId) {
        List<String> uids = new ArrayList<String>();
        for (Rec m : store.where("groupMember", "groupId", groupId)) {
            uids.add(String.valueOf(m.num("uid", 0)));
        }
        Rec g = store.get("group", groupId);
        ChatStore.keepGroup(String.valueOf(groupId), g == null ? null : g.str("name"), uids);
    }

    static Rec group(Call c) {
        return c.store.get("group", c.num("groupId", c.num("id", 0)));
    }

    static Rec membership(Store store, long groupId, long uid) {
        List<Rec> m = store.where("groupMember", r -> r.num("groupId", 0) == groupId && r.num("uid", 0) == uid);
        return m.isEmpty() ? null : m.get(0);
    }

    static int role(Store store, long groupId, long uid) {
        Rec m = membership(store, groupId, uid);
        return m == null ? STRANGER : m.integer("role", MEMBER);
    }

    static final String[] TYPES = {"official", "industry", "area", "meeting"};

    /** The group's type as the app counts it: 0 official, 1 industry, 2 area, 3 meeting. */
    static int typeCode(Rec g) {
        Object t = g.get("type");
        if (t instanceof Number) {
            return ((Number) t).intValue();
        }
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(g.str("type"))) {
                return i;
            }
        }
        return (int) g.num("type", 1);
    }

    static Rec item(Call c, Rec g) {
        Rec item = new Rec(g);
        item.put("groupId", g.id());
        item.put("type", typeCode(g));
        if (!g.containsKey("description")) {
            item.put("description", g.get("intro"));
        }
        item.put("uid", g.get("founderUid"));
        item.put("state", role(c.store, g.id(), c.uid()) == STRANGER ? 0 : 1);
        item.put("memberCount", c.store.where("groupMember", "groupId", g.id()).size());
        item.put("topicCount", c.store.where("groupTopic", "groupId", g.id()).size());
        item.put("groupRole", role(c.store, g.id(), c.uid()));
        return item;
    }

    static List<Rec> joined(Call c) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec m : c.store.where("groupMember", "uid", c.uid())) {
            Rec g = c.store.get("group", m.num("groupId", 0));
            if (g != null) {
                out.add(item(c, g));
            }
        }
        return out;
    }

    /** {joined, official, industry, area, meeting}: the caller's groups, then the others by type. */
    static Rec index(Call c) {
        Rec result = Rec.of("joined", joined(c));
        for (String type : TYPES) {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec g : c.store.where("group", g -> type.equals(TYPES[Math.max(0, Math.min(3, typeCode(g)))])
                    && role(c.store, g.id(), c.uid()) == STRANGER
                    && (!"industry".equals(type) || g.str("industryCode").isEmpty()
                        || c.user.str("personIUCode").startsWith(g.str("industryCode")))
                    && (!"area".equals(type) || g.str("city").equals(c.user.str("city"))))) {
                list.add(item(c, g));
            }
            result.put(type, list);
        }
        return Call.ok(result);
    }

    static Rec members(Call c) {
        long groupId = c.num("groupId", 0);
        List<Rec> out = new ArrayList<Rec>();
        for (Rec m : c.store.where("groupMember", "groupId", groupId)) {
            Rec u = c.store.get("user", m.num("uid", 0));
            if (u != null) {
                Rec p = AccountCalls.profile(u);
                p.put("groupRole", m.get("role"));
                out.add(p);
            }
        }
        List<Rec> page = Records.page(c, out);
        return Call.ok(Rec.of("data", page, "userArray", page, "members", page, "total", out.size()));
    }
}
