/*
 * Static checks on settings text: whether a backslash appears in the first two characters, and
 * whether the text mentions localhost.
 */
package com.cg.cgsw.addon.db.gui;

public class SettingsValdiation {

    /**
     * True only for strings of two or more characters whose first or second character is a
     * backslash. A lone "\\" of length one returns false, and null throws.
     */
    public static boolean beginnsWithBackslash(final String text) {
        if ((text.length() > 1) && ((text.charAt(0) == '\\') || (text.charAt(1) == '\\'))) {
            return true;
        }
        return false;
    }

    /**
     * Null yields false. The match is a case-sensitive substring test, so "db.localhost:1527"
     * gives true and "LOCALHOST" gives false.
     */
    public static boolean isLocalhost(final String text) {
        boolean result = false;
        if (text != null) {
            result = text.contains("localhost");
        }
        return result;
    }
}
