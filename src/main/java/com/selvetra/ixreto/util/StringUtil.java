/*
 * Parses integers with a fallback value and formats doubles as text with DecimalFormat.
 */
package com.selvetra.ixreto.util;

import java.text.DecimalFormat;

public class StringUtil {

    /**
     * 转 int，空或不是整数时返回 0
     */
    public static int toInt(String str) {
        return toInt(str, 0);
    }

    /**
     * 转 int，空或不是整数时返回 defValue
     */
    public static int toInt(String str, int defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            // Trimming accepts " 12 " as 12. An empty string, or a value beyond int range such as
            // "3000000000", throws and yields defValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * 保留两位小数，例如 1234.5 显示为 "1234.50"
     */
    public static String getFormatDouble2(double value) {
        // No locale is passed, so the decimal separator follows the device's default locale.
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 金额转文字：不用科学计数法，最多两位小数，去掉末尾的 0，例如 1.0E7 显示为 "10000000"，12.50 显示为 "12.5"
     */
    public static String formatDoubleToString(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
