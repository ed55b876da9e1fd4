// Stand-in for the app's backend: one call as a handler sees it (form fields, signed-in account, store).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One call: its name, its form fields, the account that made it (null when signed out) and the
 * store. Also builds the reply envelope {"Message":{"Level","Tips"},"Result"}.
 */
public final class Call {

    public final String name;
    public final Map<String, String> fields;
    /** The signed-in account (a "user" record), or null. */
    public final Rec user;
    public final Store store;
    public final BackendServer server;

    Call(String name, Map<String, String> fields, Rec user, Store store, BackendServer server) {
        this.name = name;
        this.fields = fields;
        this.user = user;
        this.store = store;
        this.server = server;
    }

    /** The signed-in account's uid, or 0. */
    public long uid() {
        return user == null ? 0L : user.id();
    }

    public boolean has(String field) {
        return fields.containsKey(field);
    }

    /** The first of the given fields that was sent with a value, trimmed; "" when none was. */
    public String str(String... names) {
        for (String n : names) {
            String v = fields.get(n);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return "";
    }

    public long num(String field, long def) {
        try {
            String v = fields.get(field);
            return v == null || v.trim().isEmpty() ? def : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int integer(String field, int def) {
        return (int) num(field, def);
    }

    /** A field that holds JSON text, parsed; null when absent or not JSON. */
    public Object json(String field) {
        String v = fields.get(field);
        if (v == null) {
            return null;
        }
        try {
            return Json.read(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A field holding a JSON array or a comma separated list, as texts. */
    public List<String> list(String field) {
        List<String> out = new ArrayList<String>();
        Object v = json(field);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o != null) {
                    out.add(o instanceof Double ? String.valueOf(((Double) o).longValue()) : o.toString());
                }
            }
        } else if (fields.get(field) != null) {
            for (String part : fields.get(field).split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    /** A field holding a JSON object, as a record (empty when absent). */
    @SuppressWarnings("unchecked")
    public Rec object(String field) {
        Object v = json(field);
        return v instanceof Map ? new Rec((Map<String, Object>) v) : new Rec();
    }

    // ---- replies ----

    public static Rec reply(String level, String tips, Object result) {
        Rec r = new Rec();
        r.put("Message", Rec.of("Level", level, "Tips", tips == null ? "" : tips));
        r.put("Result", result);
        return r;
    }

    /** A success reply holding the result. */
    public static Rec ok(Object result) {
        return reply("success", "", result);
    }

    /** A success reply with tips. */
    public static Rec ok(String tips, Object result) {
        return reply("success", tips, result);
    }

    /** A refusal, Tips saying why; Result is an empty object. */
    public static Rec fail(String tips) {
        return reply("error", tips, new Rec());
    }

    /** A refusal that still carries a result. */
    public static Rec fail(String tips, Object result) {
        return reply("error", tips, result);
    }
}
