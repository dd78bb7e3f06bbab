/*
 * Formats a date in the resources' current locale as day, full month name and year, with a 24-hour
 * time added when asked.
 */
package ro.bravatra.radio.unique.utils;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kit.radio.core.common.helpers.Logger;

/**
 * Dates as the details screens show them, in the app's language.
 */
public class DateFormatter {

    public DateFormatter() {
    }

    public String format(Resources resources, Date date, boolean withTime) {
        try {
            if (date == null) {
                return null;
            }
            Locale locale = resources.getConfiguration().locale;
            String pattern = withTime ? "d MMMM yyyy, HH:mm" : "d MMMM yyyy";
            // A new formatter is created on each call, so no SimpleDateFormat instance is shared
            // between callers.
            return new SimpleDateFormat(pattern, locale).format(date);
        } catch (Throwable e) {
            Logger.error("DateFormatter", "format", e);
        }
        // Null comes back both for a null date and for any failure, so callers must handle null.
        return null;
    }
}
