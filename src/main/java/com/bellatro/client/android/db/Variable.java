/*
 * Reads and writes string values in the private SharedPreferences file "local_variables". It
 * reaches that file through the current Application, which it obtains by reflection.
 */
package com.bellatro.client.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地保存的键值 (strings), kept across starts. */
public final class Variable {
    private static final String PREFS_NAME = "local_variables";

    private Variable() {
    }

    private static SharedPreferences prefs() {
        try {
            // Calls ActivityThread.currentApplication by reflection so that callers do not need a
            // Context; any failure surfaces as IllegalStateException.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static String getValue(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setValue(String key, String value) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs().edit().putString(key, value).apply();
    }
}
