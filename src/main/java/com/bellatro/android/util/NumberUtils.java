/*
 * Converts loose values to numbers, does decimal arithmetic without binary rounding noise, and
 * formats prices, amounts and view counts for display. The arithmetic builds each BigDecimal from
 * Double.toString, so each operand is the short decimal that the double prints as. The formatting
 * methods create a new DecimalFormat on each call instead of using the shared DECIMAL_FORMAT.
 */
package com.bellatro.android.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字的转换、运算与显示格式
 */
public final class NumberUtils {

    /** 最多两位小数，无千分位 */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");

    private NumberUtils() {
    }

    public static int getInt(Object value, int defaultValue) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value != null) {
            try {
                // Integer text is parsed first; "3.9" fails there and is truncated to 3 through
                // double.
                return Integer.parseInt(value.toString().trim());
            } catch (Exception e) {
                try {
                    // Values past the int range saturate, so "3e9" gives 2147483647.
                    return (int) Double.parseDouble(value.toString().trim());
                } catch (Exception e2) {
                    // fall through
                }
            }
        }
        return defaultValue;
    }

    public static long getLong(Object value, long defaultValue) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value != null) {
            try {
                // Plain integer text is parsed as long so values above 2^53 keep every digit.
                return Long.parseLong(value.toString().trim());
            } catch (Exception e) {
                try {
                    return (long) Double.parseDouble(value.toString().trim());
                } catch (Exception e2) {
                    // fall through
                }
            }
        }
        return defaultValue;
    }

    public static double getDouble(Object value, double defaultValue) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (Exception e) {
                // fall through
            }
        }
        return defaultValue;
    }

    public static double add(double v1, double v2) {
        // Converting through Double.toString makes 0.1 + 0.2 give 0.3 instead of
        // 0.30000000000000004.
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        // 1.1 * 3 gives 3.3 here, where plain double multiplication gives 3.3000000000000003.
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * 除法
     * @param scale 保留的小数位
     * @param roundingMode {@link BigDecimal} 的舍入方式，如 4 为四舍五入
     */
    public static double div(double v1, double v2, int scale, int roundingMode) {
        // A zero divisor throws ArithmeticException; scale and rounding apply to the quotient, so
        // 10, 3, 2, 4 gives 3.33.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, roundingMode)
                .doubleValue();
    }

    /** 四舍五入保留两位小数 */
    public static double getTwoDecimals(double value) {
        // 2.345 rounds to 2.35 because the BigDecimal starts from the text 2.345, not from the
        // binary value just below it.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** 最多两位小数，去掉末尾的 0，例如 2500.0 得 "2500" */
    public static String toString(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /** 千分位，最多两位小数，例如 12345.5 得 "12,345.5" */
    public static String toThousandString(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }

    /** 千分位，整数不带小数，否则保留两位小数，例如 12345 得 "12,345"，3.5 得 "3.50" */
    public static String toThousandStringWithEndZero(double value) {
        // Math.rint equality finds whole values, so 12345.0 takes the integer pattern and 12345.5
        // the two-decimal one.
        if (value == Math.rint(value))
            return new DecimalFormat("#,##0").format(value);
        return new DecimalFormat("#,##0.00").format(value);
    }

    /** 千分位，最多两位小数，例如 2500.0 得 "2,500" */
    public static String toThousandSymbolString(double value) {
        return toThousandString(value);
    }

    /** 千分位，固定两位小数，例如 2500 得 "2,500.00" */
    public static String toThousandSymbolStringWithZero(double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }

    /** 价格显示：价格大于 0 时为 "12.5元/吨"（无单位时 "12.5元"），否则为 "面议" */
    public static CharSequence toCommonPriceStyle(double price, String unit) {
        // Zero and negative prices both show the negotiable text.
        if (price <= 0)
            return "面议";
        StringBuilder builder = new StringBuilder(toString(price)).append("元");
        // A blank unit is left out, and a real one is trimmed before it is appended.
        if (unit != null && unit.trim().length() > 0)
            builder.append('/').append(unit.trim());
        return builder.toString();
    }

    /** 浏览数显示：一万以上显示为 "1.2万" */
    public static String toBrowseCountStyle(long count) {
        // 12345 becomes 1.2345 and the one-decimal pattern prints 1.2万; exactly 10000 prints 1万
        // with no decimal.
        if (count >= 10000)
            return new DecimalFormat("0.#").format(count / 10000.0) + "万";
        return String.valueOf(count);
    }
}
