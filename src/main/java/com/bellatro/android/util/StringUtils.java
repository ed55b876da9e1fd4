/*
 * Emptiness tests for text, collections, maps, arrays and JSON arrays, plus equality that
 * tolerates null and trimming of number text for display. Text counts as empty when it is null or
 * only whitespace, and the Object overloads apply the same rule to toString(). doubleTrans turns
 * numbers or numeric text into their shortest plain decimal form.
 */
package com.bellatro.android.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 字符串工具
 */
public final class StringUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /** 空列表（只读使用，不可往里添加） */
    @SuppressWarnings("rawtypes")
    public static final ArrayList EMPTY_LIST_ARRAY = new ArrayList(0);

    private StringUtils() {
    }

    /** null、长度为0或只含空白时为空 */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /** 全部为空时返回 true */
    public static boolean isEmpty(CharSequence... texts) {
        // A null array and a call with no arguments both count as all empty.
        if (texts != null) {
            for (CharSequence text : texts) {
                if (!isEmpty(text))
                    return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** 全部不为空时返回 true */
    public static boolean isNotEmpty(CharSequence... texts) {
        // A null array gives false, but a call with no arguments skips the loop and returns true.
        if (texts == null)
            return false;
        for (CharSequence text : texts) {
            if (isEmpty(text))
                return false;
        }
        return true;
    }

    /** 对象为 null 或其文本为空 */
    public static boolean isEmpty(Object value) {
        // So 0 is not empty, while a StringBuilder that holds only spaces is.
        return value == null || isEmpty(value.toString());
    }

    /** 对象的文本不为空 */
    public static boolean isNotEmpty(Object value) {
        return value != null && !isEmpty(value.toString());
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isEmpty(org.json.JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isNotEmpty(org.json.JSONArray array) {
        return !isEmpty(array);
    }

    /** 两个字符串相等（都为 null 也算相等） */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** 对象转字符串，null 时返回 defaultValue */
    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /** 数字文本去掉小数末尾多余的 0；不是数字时原样返回 */
    public static String doubleTrans(String value) {
        // Blank input, null included, is returned as it is.
        if (isEmpty(value))
            return value;
        try {
            // Text such as "NaN" parses but then fails the BigDecimal step, and that
            // NumberFormatException also leads back to the original text.
            return doubleTrans(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** 去掉小数末尾多余的 0，例如 2.50 得 "2.5"，3.0 得 "3" */
    public static String doubleTrans(double value) {
        // Whole values print through long, so 3.0 gives "3"; infinities skip this branch.
        if (value == Math.rint(value) && !Double.isInfinite(value))
            return String.valueOf((long) value);
        // toPlainString keeps small values out of exponent form, so 1.0E-5 prints as 0.00001.
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
