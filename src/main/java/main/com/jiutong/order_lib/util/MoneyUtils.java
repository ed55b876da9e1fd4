/*
 * Formats amounts as two-decimal text for display.
 */
package main.com.jiutong.order_lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额显示.
 */
public final class MoneyUtils {

    private MoneyUtils() {
    }

    /** 保留两位小数 (四舍五入) 的金额文字, 如 12 -> "12.00", 3.456 -> "3.46". */
    public static String formatMoney2Show(double money) {
        // String.valueOf keeps 2.675 as written, so HALF_UP gives 2.68; NaN or infinity throws
        // NumberFormatException.
        return new BigDecimal(String.valueOf(money)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
