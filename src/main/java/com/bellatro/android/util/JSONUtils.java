/*
 * Null-tolerant readers for org.json objects and arrays: the getters return the caller's default
 * when the container, key or index is null, missing or out of range, and otherwise coerce the
 * stored value to the wanted type, parsing text where they can. The keyed object and array getters
 * also parse a JSON text string. The new* factories always return a fresh container the caller can
 * write to, while EMPTY_JSONOBJECT and EMPTY_JSONARRAY are single instances shared by every user,
 * so anything put into them shows up everywhere.
 */
package com.bellatro.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 安全读取：键不存在或类型不符时返回默认值
 */
public final class JSONUtils {

    /** 共享的空对象，不可往里写 */
    public static final JSONObject EMPTY_JSONOBJECT = new JSONObject();

    /** 共享的空数组，不可往里写 */
    public static final JSONArray EMPTY_JSONARRAY = new JSONArray();

    private JSONUtils() {
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for a missing key and for a stored JSONObject.NULL; other values
        // come back through toString, so 12 gives "12".
        if (json == null || key == null || !json.has(key) || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        return value == null ? defaultValue : value.toString();
    }

    public static String getString(JSONArray array, int index, String defaultValue) {
        // Out-of-range indexes, negative ones included, give the default instead of an exception.
        if (array == null || index < 0 || index >= array.length() || array.isNull(index))
            return defaultValue;
        return array.opt(index).toString();
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // A missing key and JSONObject.NULL both fall back to the default through isNull.
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            // Text goes through double, so "12.7" gives 12 and "1e3" gives 1000; values past the
            // int range saturate, so "3e9" gives 2147483647.
            return (int) Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            // Long parsing comes first so large ids such as 9007199254740993 keep every digit;
            // only text that is not a plain integer, such as "12.5", goes through double.
            return Long.parseLong(value.toString().trim());
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(value.toString().trim());
            } catch (Exception e2) {
                return defaultValue;
            }
        }
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            // Surrounding spaces are trimmed first; text that does not parse, such as "abc", gives
            // the default.
            return Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        if (value instanceof Boolean)
            return (Boolean) value;
        // The number is truncated to int before the test, so 0.5 counts as false and 2 as true.
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        String text = value.toString().trim();
        // Only "1" and "0" are taken as numeric text; "2" or "yes" gives the default.
        if ("true".equalsIgnoreCase(text) || "1".equals(text))
            return true;
        if ("false".equalsIgnoreCase(text) || "0".equals(text))
            return false;
        return defaultValue;
    }

    public static Object getObject(JSONObject json, String key, Object defaultValue) {
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        // Returns the raw stored value, which may be any org.json type.
        return json.opt(key);
    }

    /** 读取对象；值是 JSON 文本时也会解析 */
    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        if (value instanceof JSONObject)
            return (JSONObject) value;
        // A string holding object text, such as {"a":1}, is parsed into a new object on each call;
        // other text and other types give the default.
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (Exception e) {
                // not a JSON object text
            }
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONArray array, int index, JSONObject defaultValue) {
        if (array == null || index < 0 || index >= array.length())
            return defaultValue;
        Object value = array.opt(index);
        // Unlike the keyed overload, string elements are not parsed here.
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    /** 读取数组；值是 JSON 文本时也会解析 */
    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        if (json == null || key == null || json.isNull(key))
            return defaultValue;
        Object value = json.opt(key);
        if (value instanceof JSONArray)
            return (JSONArray) value;
        // A string holding array text is parsed into a new array on each call; anything else gives
        // the default.
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (Exception e) {
                // not a JSON array text
            }
        }
        return defaultValue;
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static boolean isNotEmpty(JSONObject json) {
        return !isEmpty(json);
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isNotEmpty(JSONArray array) {
        return !isEmpty(array);
    }

    /** 解析 JSON 对象文本，空或格式错误时返回一个新的空对象 */
    public static JSONObject newJSONObject(String text) {
        if (text != null && text.trim().length() > 0) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        // A new object on each call, so callers can add to it without touching the shared
        // EMPTY_JSONOBJECT.
        return new JSONObject();
    }

    /** 集合转成 JSON 数组；null 为空数组 */
    public static JSONArray newJSONArray(java.util.Collection<?> items) {
        // The JSONArray constructor wraps the collection's elements.
        return items == null ? new JSONArray() : new JSONArray(items);
    }

    /** 解析 JSON 数组文本，空或格式错误时返回一个新的空数组 */
    public static JSONArray newJSONArray(String text) {
        if (text != null && text.trim().length() > 0) {
            try {
                return new JSONArray(text);
            } catch (Exception e) {
                // Malformed text is logged before the empty array is returned.
                LogUtils.printStackTrace(e);
            }
        }
        return new JSONArray();
    }
}
