// Stand-in for the app's backend: one stored record (an account, a friendship, a product, a message...).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of the in-memory store: named values, written to JSON as an object.
 */
public final class Rec extends LinkedHashMap<String, Object> {

    public Rec() {
    }

    public Rec(Map<String, ?> values) {
        super(values);
    }

    /** Builds a record from key, value pairs. */
    public static Rec of(Object... keyValues) {
        Rec r = new Rec();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            r.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return r;
    }

    /** Sets a value and returns this record. */
    public Rec with(String key, Object value) {
        put(key, value);
        return this;
    }

    public long id() {
        return num("id", 0L);
    }

    public String str(String key) {
        Object v = get(key);
        return v == null ? "" : v.toString();
    }

    public long num(String key, long def) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        try {
            return v == null ? def : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int integer(String key, int def) {
        return (int) num(key, def);
    }

    public boolean flag(String key) {
        return num(key, 0L) != 0L;
    }

    /** A copy holding only the given keys (those present). */
    public Rec pick(String... keys) {
        Rec r = new Rec();
        for (String k : keys) {
            if (containsKey(k)) {
                r.put(k, get(k));
            }
        }
        return r;
    }
}
