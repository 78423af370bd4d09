/*
 * Formats millisecond timestamps as text with SimpleDateFormat, either with a given pattern or by
 * how far back the time lies.
 */
package com.selvetra.ixreto.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间戳按 yyyy-MM-dd HH:mm:ss 格式化
     */
    public static String timeFormat(long time) {
        return timeFormat(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 毫秒时间戳按 pattern 格式化
     */
    public static String timeFormat(long time, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // Times come out in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 消息列表的时间：今天显示 HH:mm，昨天显示 "昨天 HH:mm"，今年的显示 MM-dd，更早的显示 yyyy-MM-dd
     */
    public static String getHomeMsgTimeStr(long time) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return timeFormat(time, "yyyy-MM-dd");
        }
        // Days are counted by calendar day within one year, so 23:50 yesterday counts as 1 even
        // when it was ten minutes ago. A later day in the same year gives a negative count and
        // falls through to MM-dd.
        int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return timeFormat(time, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + timeFormat(time, "HH:mm");
        }
        return timeFormat(time, "MM-dd");
    }
}
