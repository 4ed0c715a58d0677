/*
 * True for null, empty or whitespace-only text such as "  ".
 */
package com.valvira.panda.utils;

public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
