// Stand-in for the app's backend: the common steps of record calls (create from the form, update, own, list pages).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps most record calls share, so a new kind of record needs only a few lines of handler. */
final class Records {

    private Records() {
    }

    /** The form fields of a call as record values: JSON text parsed, the sign-in fields left out. */
    static Rec fromForm(Call c, String... skip) {
        Rec rec = new Rec();
        outer:
        for (Map.Entry<String, String> e : c.fields.entrySet()) {
            String k = e.getKey();
            if ("uid".equals(k) || "token".equals(k)) {
                continue;
            }
            for (String s : skip) {
                if (s.equals(k)) {
                    continue outer;
                }
            }
            String v = e.getValue();
            String t = v.trim();
            Object parsed = null;
            if (t.startsWith("{") || t.startsWith("[")) {
                parsed = c.json(k);
            }
            rec.put(k, parsed != null ? parsed : v);
        }
        return rec;
    }

    /** Stores a new record of the caller made from the call's fields. */
    static Rec create(Call c, String kind, String... skip) {
        Rec rec = fromForm(c, skip);
        rec.put("uid", c.uid());
        return c.store.add(kind, rec);
    }

    /** The caller's own record of the kind whose id is in one of the fields, or null. */
    static Rec own(Call c, String kind, String... idFields) {
        for (String f : idFields) {
            Rec r = c.store.get(kind, c.num(f, 0));
            if (r != null && r.num("uid", 0) == c.uid()) {
                return r;
            }
        }
        return null;
    }

    /** Copies the call's fields onto a record (id and owner kept). */
    static Rec update(Call c, Rec rec, String... skip) {
        long id = rec.id();
        Object owner = rec.get("uid");
        rec.putAll(fromForm(c, skip));
        rec.put("id", id);
        rec.put("uid", owner);
        rec.put("modifyTime", System.currentTimeMillis());
        return rec;
    }

    /** A record with its owner's profile as userInfo (and the owner's name fields beside it). */
    static Rec withOwner(Store store, Rec rec) {
        Rec item = new Rec(rec);
        Rec owner = store.get("user", rec.num("uid", 0));
        if (owner != null) {
            Rec p = AccountCalls.profile(owner);
            item.put("userInfo", p);
            for (String k : new String[] {"chineseName", "avatar", "company", "job", "vAuth", "member"}) {
                if (!item.containsKey(k) && p.get(k) != null) {
                    item.put(k, p.get(k));
                }
            }
        }
        return item;
    }

    static List<Rec> withOwners(Store store, List<Rec> recs) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : recs) {
            out.add(withOwner(store, r));
        }
        return out;
    }

    /** The page asked for (fields page or pageIndex from 1, pageSize or size; 20 by default). */
    static List<Rec> page(Call c, List<Rec> list) {
        return Store.page(list, c.integer("page", c.integer("pageIndex", 1)),
                c.integer("pageSize", c.integer("size", 20)));
    }

    /** Records created before the time cursor (0: from the newest), newest first, at most 20. */
    static List<Rec> before(Call c, List<Rec> list, long cursor) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : Store.newestFirst(list)) {
            if (cursor <= 0 || r.num("createTime", 0) < cursor) {
                out.add(r);
                if (out.size() >= c.integer("pageSize", 20)) {
                    break;
                }
            }
        }
        return out;
    }
}
