// Stand-in for the networkbench agent's NBSJSONArrayInstrumentation: each call is the plain org.json call it wraps.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public final class NBSJSONArrayInstrumentation {

    private NBSJSONArrayInstrumentation() {
    }

    /** Same as {@code new JSONArray(json)}. */
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    /** Same as {@code jsonArray.toString()}. */
    public static String toString(JSONArray jsonArray) {
        return jsonArray.toString();
    }
}
