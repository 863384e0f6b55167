package com.example.administrator.chunhui.myutil;

/**
 * App-wide settings. The server base URL comes from the system property "chunhui.server"
 * (default http://127.0.0.1:8080); every request POSTs to MyURL with a form param Nos, and the
 * SMS code is fetched with a GET of MSG + phone.
 */
public class AppUtil {
    private static final String SERVER = System.getProperty("chunhui.server", "http://127.0.0.1:8080");

    public static String MyURL = SERVER + "/api";
    public static String MSG = SERVER + "/sms?phone=";
    /** Set when the IM connection succeeds; empty until then. */
    public static String rong_yun_UserId = "";

    /** A mainland mobile number: 11 digits, starting with 1 and a second digit of 3 to 9. */
    public static boolean isTelnum(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Turns a server date such as "2018/05/01 10:00:00" into "2018-05-01 10:00:00". */
    public static String tihuan(String date) {
        return date.replace("/", "-");
    }
}
