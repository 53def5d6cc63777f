/*
 * Static date helpers that work out year differences such as ages, build Calendar objects, read
 * today's date parts, and convert between Joda DateTime and the text form stored in SQLite. Both
 * conversion methods use the same millisecond pattern.
 */
package jaldanor.infrastructure;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelpers {

    /**
     * Refilled on every call, so the "today" values follow the date while the process runs.
     */
    static Calendar today = null;

    static Calendar getCalendarToday() {
        Date date = new Date();
        today = new GregorianCalendar();
        today.setTime(date);
        return today;
    }

    /**
     * Retorna la quantitat d'anys de diferencia entre dos calendaris
     */
    public static int getDiffYears(Calendar first, Calendar last) {
        // A year is subtracted when the last date falls before the first date's anniversary. For
        // example, first 2000-05-20 and last 2020-05-19 give 20, the months are equal and 20 > 19,
        // so the result is 19.
        int diff = last.get(Calendar.YEAR) - first.get(Calendar.YEAR);
        if (first.get(Calendar.MONTH) > last.get(Calendar.MONTH) ||
                (first.get(Calendar.MONTH) == last.get(Calendar.MONTH) && first.get(Calendar.DATE) > last.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * The month is zero-based as in Calendar, unlike the 1-based getTodayMonth, and the
     * time-of-day fields keep the current time because only year, month and day are set.
     */
    public static Calendar getCalendar(int year, int month, int day){
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.set(year,month,day);
        return cal;
    }

    public static int getTodayYear(){
        return getCalendarToday().get(Calendar.YEAR);
    }

    public static int getTodayMonth(){
        // Adding 1 turns Calendar's zero-based month into the 1-based form, so January returns 1.
        return getCalendarToday().get(Calendar.MONTH) + 1;
    }

    public static int getTodayDay(){
        return getCalendarToday().get(Calendar.DAY_OF_MONTH);
    }


    public static DateTime getDateTimeFromSqliteValue(String value)
    {
        DateTime time;
        DateTimeFormatter dtf;

        // The parser tries whole seconds first and falls back to milliseconds;
        // "2020-01-02T03:04:05.678" fails the first pattern and parses with the second. If both
        // fail, the second exception propagates to the caller.
        try {
            dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
            time = DateTime.parse(value, dtf);
        }
        catch (Exception ex)
        {
            dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
            time = DateTime.parse(value, dtf);
        }

        return time;
    }

    public static String getSqliteValueFromDateTime(DateTime value)
    {
        // Output always includes milliseconds, and getDateTimeFromSqliteValue reads that form
        // through its fallback pattern.
        return value.toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
    }

}
