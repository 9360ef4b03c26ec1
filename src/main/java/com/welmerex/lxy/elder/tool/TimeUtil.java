package com.welmerex.lxy.elder.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * A millisecond timestamp as "MM-dd". Throws NumberFormatException for text that is no number.
     */
    public static String stampToDate(String stamp) {
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(Long.parseLong(stamp.trim())));
    }
}
