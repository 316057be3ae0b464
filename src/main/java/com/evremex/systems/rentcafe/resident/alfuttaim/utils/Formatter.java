package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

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
     * "City, ST 12345": the city, then the state and ZIP code; missing parts are left out.
     */
    public static String buildAddressCityLine(String city, String state, String zipCode) {
        String stateZip = (state + " " + zipCode).trim();
        return city + (city.length() > 0 && stateZip.length() > 0 ? ", " : "") + stateZip;
    }

    /**
     * A narrative as one paragraph of plain text: HTML decoded, trimmed, and followed by a blank
     * line so that narratives joined one after another stay apart.
     */
    public static String formatCustomNarrative(String narrative) {
        String text = Common.fromHtml(narrative).toString().trim();
        return text.length() > 0 ? text + "\n\n" : "";
    }

    /**
     * The device locale's numeric date pattern with a four-digit year, for example MM/dd/yyyy.
     */
    public static String getLocalizedDatePattern(Activity activity) {
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMddyyyy");
    }

    /**
     * A day of the month as an English ordinal: 1st, 2nd, 3rd, 4th, ..., 11th to 13th, 21st.
     */
    public static String getOrdinalNumberForDateOfMonth(Activity activity, int day) {
        String suffix = "th";
        if (day % 100 < 11 || day % 100 > 13) {
            if (day % 10 == 1) {
                suffix = "st";
            } else if (day % 10 == 2) {
                suffix = "nd";
            } else if (day % 10 == 3) {
                suffix = "rd";
            }
        }
        return day + suffix;
    }

    public static String fromUBStatementTypeToString(Context context, Common.ProfileUBStatementType type) {
        switch (type) {
            case Paper:
                return context.getString(R.string.profile_ub_paper);
            case Electronic:
                return context.getString(R.string.profile_ub_electronic);
            default:
                return context.getString(R.string.profile_not_selected);
        }
    }

    public static String fromUBRefundTypeToString(Context context, Common.ProfileUBRefundType type) {
        switch (type) {
            case Check:
                return context.getString(R.string.profile_ub_refund_check);
            case DirectDeposit:
                return context.getString(R.string.profile_ub_refund_direct_deposit);
            default:
                return context.getString(R.string.profile_not_selected);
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
