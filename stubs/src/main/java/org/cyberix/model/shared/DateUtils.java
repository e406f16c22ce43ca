// Stand-in of the Cyberix platform: date helpers; dates as text are yyyy-MM-dd.
package org.cyberix.model.shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static Date parseDate(String dateValue) {
        return parseDateWithPattern(dateValue, DATE_PATTERN);
    }

    public static String formatAsDate(Date value) {
        return formatDateWithPattern(value, DATE_PATTERN);
    }

    /** The date, or null when the text is null or does not follow the pattern. */
    public static Date parseDateWithPattern(String dateValue, String pattern) {
        if (dateValue == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(dateValue);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateWithPattern(Date value, String pattern) {
        return value == null ? null : new SimpleDateFormat(pattern).format(value);
    }

    public static Date addDaysToDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
