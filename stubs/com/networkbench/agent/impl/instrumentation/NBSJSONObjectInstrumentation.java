// Stand-in for the networkbench agent's NBSJSONObjectInstrumentation: each call is the plain org.json call it wraps.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class NBSJSONObjectInstrumentation {

    private NBSJSONObjectInstrumentation() {
    }

    /** Same as {@code new JSONObject(json)}. */
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    /** Same as {@code jsonObject.toString()}. */
    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
