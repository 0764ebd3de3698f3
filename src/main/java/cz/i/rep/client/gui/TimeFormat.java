/*
 * Converts between java.sql date and time values and display strings. Formatting methods turn null
 * into an empty string and use pattern formatters built once and shared. Parse methods return null
 * when the text does not parse. parseTime and parseTimestamp use the locale's default styles
 * rather than these patterns, so their accepted input can differ from what the formatters produce.
 */
package cz.i.rep.client.gui;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * method for date and time manipulation
 */

public class TimeFormat
{
    private static final String EMPTY_STR = "";

    // some common formats
    private static final SimpleDateFormat formatter_ts_long = new SimpleDateFormat("d.M.yyyy H:mm E");
    /**
     * Hour, day and month are not zero-padded, but minutes are, so 9:05 prints as "9:05".
     */
    private static final SimpleDateFormat formatter_ts_short = new SimpleDateFormat("d.M.yyyy H:mm");
    private static final SimpleDateFormat formatter_time = new SimpleDateFormat("H:mm");
    private static final SimpleDateFormat formatter_date = new SimpleDateFormat("d.M.yyyy");
    /**
     * Two-digit year, month and day run together as six digits.
     */
    private static final SimpleDateFormat formatter_date_short = new SimpleDateFormat("yyMMdd");

    private TimeFormat () {}

    public static String getTSStringShort (Timestamp aTimestamp)
    {
        if (null == aTimestamp) return EMPTY_STR;
        return formatter_ts_short.format(aTimestamp);
    }

    public static String getTSStringLong (Timestamp aTimestamp)
    {
        if (null == aTimestamp) return EMPTY_STR;
        return formatter_ts_long.format(aTimestamp);
    }

    public static String getTimeString (Time aTime)
    {
        if (null == aTime) return EMPTY_STR;
        return formatter_time.format(aTime);
    }

    public static String getDateString (Date aDate)
    {
        if (null == aDate) return EMPTY_STR;
        return formatter_date.format(aDate);
    }

    public static String getDateStringShort (Date aDate)
    {
        if (null == aDate) return EMPTY_STR;
        return formatter_date_short.format(aDate);
    }

    /**
     * Uses the same pattern as getDateString, so that method's output parses back. Text that does
     * not parse gives null.
     */
    public static Date parseDate (String aDateStr)
    {
        java.sql.Date value = null;
        try
        {
            value = new java.sql.Date (formatter_date.parse(aDateStr).getTime());
        }
        catch (ParseException e)
        {
            return null;
        }
        return value;
    }

    public static Time parseTime (String aTimeStr)
    {
        Time value = null;
        // TODO: correct formats?
        DateFormat df = DateFormat.getTimeInstance();
        try
        {
            value = new Time (df.parse(aTimeStr).getTime());
        }
        catch (ParseException e)
        {
            return null;
        }
        return value;
    }

    public static Timestamp parseTimestamp (String aTimestampStr)
    {
        Timestamp value = null;
        // TODO: correct formats?
        DateFormat df = DateFormat.getDateTimeInstance();
        try
        {
            value = new Timestamp (df.parse(aTimestampStr).getTime());
        }
        catch (ParseException e)
        {
            return null;
        }
        return value;
    }

    /**
     * Builds a new formatter on each call. Fields are zero-padded, milliseconds are included, and
     * a literal T separates the date and time, with no zone.
     */
    public static String getLongDateTimeString (java.util.Date date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat (
            "yyyy-MM-dd'T'HH:mm:ss.SSS" );
        return formatter.format (date);
    }

    /**
     * Prints four of the formatters applied to the current moment, for manual checking.
     */
    public static void main (String args[])
    {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        Time t = new Time(System.currentTimeMillis());
        java.sql.Date d = new java.sql.Date(System.currentTimeMillis());

        System.out.println("getTSStringShort: " + TimeFormat.getTSStringShort(ts));
        System.out.println("getTSStringLong: " + TimeFormat.getTSStringLong(ts));
        System.out.println("getTimeString: " + TimeFormat.getTimeString(t));
        System.out.println("getDateString: " + TimeFormat.getDateString(d));
    }
}
