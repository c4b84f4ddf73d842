/*
 * Returns the current year from a calendar in the default time zone.
 */
package com.cg.cgsw.utilities.date;

import java.util.Calendar;

public final class SystemDate {

    private SystemDate() {
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
