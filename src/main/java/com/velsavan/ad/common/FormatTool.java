/*
 * Formatting helpers pinned to Locale.US, so digits and separators come out the same whatever the
 * device language.
 */
package com.velsavan.ad.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatTool {
    /** Two decimals, e.g. 2.5 gives "2.50". */
    public static final NumberFormat twoPointFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /** Local date and time of the given epoch milliseconds; "-" for 0 (never). */
    public static String formatDate(long millis) {
        // Negative values also count as never.
        if (millis <= 0) {
            return "-";
        }
        // A new SimpleDateFormat is made per call and uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
