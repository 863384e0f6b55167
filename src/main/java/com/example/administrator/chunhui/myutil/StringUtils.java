package com.example.administrator.chunhui.myutil;

public class StringUtils {
    /** True for null, "" and text of spaces only. "[]" or "null" are not empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
