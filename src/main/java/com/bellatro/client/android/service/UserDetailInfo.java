/*
 * Holds the current user's group roles and, for each kind of relation, a set of user or event ids,
 * and turns them to and from one JSON object for saving. Each instance method locks on the
 * instance, and has and put give package code one locked way to query and change any of the sets.
 * fromJson adds what it reads to what is already held, so loading into a fresh instance gives back
 * exactly what toJson wrote.
 */
package com.bellatro.client.android.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 当前用户的详细关系信息：群组角色、已参加的群活动，以及好友、联系人、名片交换、邀请、屏蔽等用户关系。
 * 随用户一起保存（见 {@link AppUser}）。
 */
public class UserDetailInfo implements GroupInterface {

    /**
     * The uid that hasJoinedGroupEvent looks for in a check-in list; zero or a negative value
     * turns that lookup off.
     */
    private final long ownerUid;
    /**
     * Group id to role; a group with no entry reads as role 0.
     */
    final Map<Long, Integer> groupRoles = new HashMap<Long, Integer>();
    final Set<Long> joinedEvents = new HashSet<Long>();
    final Set<Long> friends = new HashSet<Long>();
    final Set<Long> blocked = new HashSet<Long>();
    final Set<Long> followed = new HashSet<Long>();
    final Set<Long> blacklisted = new HashSet<Long>();
    final Set<Long> favorites = new HashSet<Long>();
    final Set<Long> muted = new HashSet<Long>();
    final Set<Long> contacts = new HashSet<Long>();
    final Set<Long> cardRequestsSent = new HashSet<Long>();
    final Set<Long> cardExchanged = new HashSet<Long>();
    final Set<Long> invitesSent = new HashSet<Long>();
    final Set<Long> invited = new HashSet<Long>();

    UserDetailInfo(long ownerUid) {
        this.ownerUid = ownerUid;
    }

    /**
     * Returns 0 for a group never set, so an unset group and one set to role 0 look the same to
     * callers.
     */
    @Override
    public synchronized int getGroupRole(long groupId) {
        Integer role = groupRoles.get(groupId);
        return role != null ? role : 0;
    }

    /**
     * A later call for the same group replaces the earlier role.
     */
    @Override
    public synchronized void setGroupRole(long groupId, int role) {
        groupRoles.put(groupId, role);
    }

    /**
     * True if the event was recorded locally or the owner's uid is among checkinUids; e.g. owner
     * 42 with checkinUids {7, 42} gives true for an unrecorded event, while with owner 0 only the
     * local set counts.
     */
    @Override
    public synchronized boolean hasJoinedGroupEvent(long eventId, long... checkinUids) {
        if (joinedEvents.contains(eventId)) {
            return true;
        }
        if (checkinUids != null && ownerUid > 0) {
            for (long uid : checkinUids) {
                if (uid == ownerUid) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void addJoinedGroupEvent(long eventId) {
        joinedEvents.add(eventId);
    }

    /**
     * Group ids become decimal string keys because JSON object keys are strings; each set becomes
     * an array of its longs in the set's iteration order.
     */
    synchronized JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            JSONObject roles = new JSONObject();
            for (Map.Entry<Long, Integer> e : groupRoles.entrySet()) {
                roles.put(String.valueOf(e.getKey()), e.getValue());
            }
            o.put("groupRoles", roles);
            o.put("joinedEvents", new JSONArray(joinedEvents));
            o.put("friends", new JSONArray(friends));
            o.put("blocked", new JSONArray(blocked));
            o.put("followed", new JSONArray(followed));
            o.put("blacklisted", new JSONArray(blacklisted));
            o.put("favorites", new JSONArray(favorites));
            o.put("muted", new JSONArray(muted));
            o.put("contacts", new JSONArray(contacts));
            o.put("cardRequestsSent", new JSONArray(cardRequestsSent));
            o.put("cardExchanged", new JSONArray(cardExchanged));
            o.put("invitesSent", new JSONArray(invitesSent));
            o.put("invited", new JSONArray(invited));
        } catch (Exception e) {
            // 只含数字与字符串，不会出错
        }
        return o;
    }

    /**
     * Merges into the current state rather than replacing it: roles read here overwrite entries
     * for the same group and ids are added to the sets, but nothing is removed. A null object
     * changes nothing, and a missing key skips that map or set.
     */
    synchronized void fromJson(JSONObject o) {
        if (o == null) {
            return;
        }
        JSONObject roles = o.optJSONObject("groupRoles");
        if (roles != null) {
            Iterator<String> keys = roles.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                try {
                    // A key that is not a decimal long, such as "abc", is skipped; a value that
                    // cannot be read as a number is stored as 0 by optInt.
                    groupRoles.put(Long.parseLong(k), roles.optInt(k));
                } catch (NumberFormatException e) {
                    // 忽略坏键
                }
            }
        }
        readSet(o.optJSONArray("joinedEvents"), joinedEvents);
        readSet(o.optJSONArray("friends"), friends);
        readSet(o.optJSONArray("blocked"), blocked);
        readSet(o.optJSONArray("followed"), followed);
        readSet(o.optJSONArray("blacklisted"), blacklisted);
        readSet(o.optJSONArray("favorites"), favorites);
        readSet(o.optJSONArray("muted"), muted);
        readSet(o.optJSONArray("contacts"), contacts);
        readSet(o.optJSONArray("cardRequestsSent"), cardRequestsSent);
        readSet(o.optJSONArray("cardExchanged"), cardExchanged);
        readSet(o.optJSONArray("invitesSent"), invitesSent);
        readSet(o.optJSONArray("invited"), invited);
    }

    /**
     * Lets package code read any of the sets under the same instance lock as the other methods.
     */
    synchronized boolean has(Set<Long> set, long uid) {
        return set.contains(uid);
    }

    /**
     * present true adds the uid and false removes it; adding a uid already there or removing one
     * that is absent changes nothing.
     */
    synchronized void put(Set<Long> set, long uid, boolean present) {
        if (present) {
            set.add(uid);
        } else {
            set.remove(uid);
        }
    }

    /**
     * optLong turns an element that is not a number into 0, so such an entry adds 0 to the set; a
     * null array adds nothing.
     */
    static void readSet(JSONArray array, Set<Long> set) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optLong(i));
            }
        }
    }
}
