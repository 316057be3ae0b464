package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the app's values and their text forms.
 */
public class Formatter {

    /**
     * Formats the date with the pattern in the device locale. No date gives "", so requests send
     * an unset date as an empty field.
     */
    public static String fromCalendarToString(Calendar calendar, String pattern) {
        if (calendar == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Parses a server date. The server writes US dates whatever the device locale; a null time
     * zone means the device's. Text that does not parse gives null.
     */
    public static Calendar fromStringToCalendar(String value, String pattern, TimeZone timeZone) {
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        try {
            Calendar calendar = Calendar.getInstance(zone);
            calendar.setTime(format.parse(value));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }


    /**
     * Formats amounts in the currency of the ISO code, the way the device locale writes money.
     */
    public static NumberFormat getCurrencyFormatter(String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        return format;
    }

    /**
     * Whether the device's date format puts the day before the month.
     */
    public static boolean useDMYForDateFormat(Context context) {
        String order = new String(DateFormat.getDateFormatOrder(context));
        return order.indexOf('d') < order.indexOf('M');
    }

}
