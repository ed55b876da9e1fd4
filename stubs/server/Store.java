// Stand-in for the app's backend: its in-memory store, records of each kind keyed by id.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Records grouped by kind ("user", "friend", "product", "message", ...), each kind a map from id
 * to record in insertion order. Ids are given per kind, from 1 up (users from 10001 up); the kinds that the
 * timeline lists side by side (posts, supply/demand posts, products) share one sequence, so no two of its entries
 * share an id.
 * The server runs one handler at a time, so callers need no locking of their own.
 */
public final class Store {

    private final Map<String, LinkedHashMap<Long, Rec>> kinds = new HashMap<String, LinkedHashMap<Long, Rec>>();
    private final Map<String, Long> lastIds = new HashMap<String, Long>();
    private static final List<String> TIMELINE_KINDS = java.util.Arrays.asList("news", "sdr", "product");

    private LinkedHashMap<Long, Rec> kind(String kind) {
        LinkedHashMap<Long, Rec> map = kinds.get(kind);
        if (map == null) {
            map = new LinkedHashMap<Long, Rec>();
            kinds.put(kind, map);
        }
        return map;
    }

    /** Stores a new record under a fresh id (also put in its "id" field) and returns it. */
    public synchronized Rec add(String kind, Rec rec) {
        String sequence = TIMELINE_KINDS.contains(kind) ? "news" : kind;
        long next = lastIds.containsKey(sequence) ? lastIds.get(sequence) + 1 : ("user".equals(kind) ? 10001L : 1L);
        lastIds.put(sequence, next);
        rec.put("id", next);
        if (!rec.containsKey("createTime")) {
            rec.put("createTime", System.currentTimeMillis());
        }
        kind(kind).put(next, rec);
        return rec;
    }

    public synchronized Rec get(String kind, long id) {
        return kind(kind).get(id);
    }

    public synchronized Rec remove(String kind, long id) {
        return kind(kind).remove(id);
    }

    /** All records of a kind, oldest first. */
    public synchronized List<Rec> all(String kind) {
        return new ArrayList<Rec>(kind(kind).values());
    }

    /** The records of a kind that pass the test, oldest first. */
    public synchronized List<Rec> where(String kind, Predicate<Rec> test) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec r : kind(kind).values()) {
            if (test.test(r)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The records of a kind whose field equals the value (compared as text). */
    public List<Rec> where(String kind, String key, Object value) {
        final String text = String.valueOf(value);
        return where(kind, r -> r.containsKey(key) && Objects.equals(String.valueOf(r.get(key)), text));
    }

    /** The first record whose field equals the value, or null. */
    public Rec first(String kind, String key, Object value) {
        List<Rec> list = where(kind, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest records first. */
    public static List<Rec> newestFirst(List<Rec> list) {
        List<Rec> copy = new ArrayList<Rec>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** One page of a list: page counts from 1, a size of 0 or less means all. */
    public static List<Rec> page(List<Rec> list, int page, int size) {
        if (size <= 0) {
            return list;
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<Rec>();
        }
        return new ArrayList<Rec>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** Removes every record (tests start from an empty store). */
    public synchronized void clear() {
        kinds.clear();
        lastIds.clear();
    }
}
