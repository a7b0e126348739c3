/*
 * Stand-in for the company framework's string helpers (com.talromex.eap, not served): only the
 * members this SDK calls.
 */
package com.talromex.eap.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
