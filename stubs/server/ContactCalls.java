// Stand-in for the app's backend: the phone contacts a user uploads and which of them are members or friends.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploaded contacts are "contact" records {uid (owner), contactId (its id in the phone book), name,
 * mobile}; an upload replaces the owner's earlier ones. Relations answer maps from a contact's
 * phone-book id to the uid of the member with its number: rmtUsersArray (all members),
 * rmtFriendsArray (friends).
 */
final class ContactCalls {

    private ContactCalls() {
    }

    static void register(BackendServer s) {
        // The friends of a Weibo or LinkedIn account live with those services, which are not reachable here.
        s.signedIn("getWeiboFriends", c -> Call.fail("无法连接新浪微博", Rec.of("userArray", new ArrayList<Object>())));
        s.signedIn("getLinkedInContacts", c -> Call.fail("无法连接领英", Rec.of("userArray", new ArrayList<Object>())));
        s.signedIn("uploadMatchContacts", c -> {
            Object sent = c.json("contacts");
            if (!(sent instanceof List)) {
                return Call.fail("通讯录为空");
            }
            for (Rec old : c.store.where("contact", "uid", c.uid())) {
                c.store.remove("contact", old.id());
            }
            for (Object o : (List<?>) sent) {
                if (o instanceof Map) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    String mobile = digits(String.valueOf(m.get("mobile")));
                    if (!mobile.isEmpty()) {
                        c.store.add("contact", Rec.of("uid", c.uid(), "contactId", m.get("id"), "name", m.get("name"),
                                "mobile", mobile));
                    }
                }
            }
            Rec result = relations(c);
            List<Rec> users = new ArrayList<Rec>();
            for (Object uid : ((Rec) result.get("rmtUsersArray")).values()) {
                Rec u = c.store.get("user", ((Number) uid).longValue());
                if (u != null) {
                    users.add(AccountCalls.profile(u));
                }
            }
            result.put("userArray", users);
            result.put("matchCount", users.size());
            return Call.ok(result);
        });
        s.signedIn("loadContactRelations", c -> Call.ok(relations(c)));
        s.signedIn("getLocalContacts", c -> {
            List<Rec> list = new ArrayList<Rec>();
            for (Rec contact : c.store.where("contact", "uid", c.uid())) {
                Rec item = new Rec(contact);
                Rec member = member(c.store, contact.str("mobile"));
                if (member != null) {
                    item.put("userInfo", AccountCalls.profile(member));
                    item.put("memberUid", member.id());
                }
                list.add(item);
            }
            return Call.ok(Rec.of("contactArray", list, "ContactArray", list));
        });
        s.signedIn("reportMobileInvite", c -> {
            String mobile = digits(c.str("mobile"));
            if (mobile.isEmpty()) {
                return Call.fail("手机号为空");
            }
            c.store.add("invite", Rec.of("fromUid", c.uid(), "to", mobile, "inviteType", c.integer("inviteType", 0)));
            return Call.ok(Rec.of("result", "success"));
        });
    }

    static String digits(String text) {
        String d = text == null ? "" : text.replaceAll("\\D", "");
        return d.length() > 11 && d.startsWith("86") ? d.substring(d.length() - 11) : d;
    }

    /** The member whose account or mobile phone is this number, or null. */
    static Rec member(Store store, String mobile) {
        if (mobile.isEmpty()) {
            return null;
        }
        Rec u = store.first("user", "account", mobile);
        return u != null ? u : store.first("user", "mobilePhone", mobile);
    }

    static Rec relations(Call c) {
        Rec users = new Rec();
        Rec friends = new Rec();
        for (Rec contact : c.store.where("contact", "uid", c.uid())) {
            Rec member = member(c.store, contact.str("mobile"));
            if (member != null && member.id() != c.uid()) {
                users.put(contact.str("contactId"), member.id());
                if (SocialCalls.areFriends(c.store, c.uid(), member.id())) {
                    friends.put(contact.str("contactId"), member.id());
                }
            }
        }
        return Rec.of("rmtUsersArray", users, "rmtFriendsArray", friends);
    }
}
