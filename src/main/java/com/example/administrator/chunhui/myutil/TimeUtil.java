package com.example.administrator.chunhui.myutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** Milliseconds since the epoch as "yyyy-MM-dd" in the default time zone. */
    public static String getDateToYMDString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
