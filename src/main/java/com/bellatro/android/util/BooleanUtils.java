/*
 * Turns an object into a boolean: a Boolean passes through, the texts true and false match
 * ignoring case and outer spaces, and anything else, including null, "1" or "yes", gives
 * defaultValue.
 */
package com.bellatro.android.util;

/**
 * Boolean 转换
 */
public final class BooleanUtils {

    private BooleanUtils() {
    }

    /** Boolean 或 "true"/"false" 文本转成 boolean，其他情况返回 defaultValue */
    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text))
                return true;
            if ("false".equalsIgnoreCase(text))
                return false;
        }
        return defaultValue;
    }
}
