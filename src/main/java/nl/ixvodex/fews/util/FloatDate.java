/*
 * Holds a date both as a float and as an int, where the int reads as YYYY or YYYYMMDD, and splits
 * it into year, month and day. Each constructor derives the other representation and then parses
 * the int. Calendar conversion, formatting and validation all work from intDate and the parsed
 * fields.
 */
package nl.ixvodex.fews.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastGregorianCalendar;

/**
 * Encapsulates a float date in the format [year][month][day] = YYYYMMDD or
 * [year] = YYYY
 */
public class FloatDate {
    private int intDate = 0;
    private float floatDate = 0;
    /**
     * Month and day stay 1 when the value is a bare year.
     */
    private int year, month = 1, day = 1;

    private void parseYearMonthDay() {
        // Any value up to 9999, including zero and negatives, is treated as a year. For example,
        // 20170215 gives year 2017, rest 215, month 2 and day 15.
        if (intDate <= 9999) {
            year = intDate;
        } else {
            year = intDate / 10000;
            final int rest = intDate - (year * 10000);
            month = rest / 100;
            day = rest % 100;
        }
    }

    public FloatDate(final float floatDate) {
        this.floatDate = floatDate;
        // the float could be in two formats. In the year format = YYYY the float
        // would just be the year which would come out as an integer.
        if (floatDate >= 1000 && floatDate <= 9999) {
            intDate = (int) floatDate;
        } else {
            intDate = Float.floatToIntBits(floatDate);
        }
        parseYearMonthDay();
    }

    public FloatDate(final int intDate) {
        this.intDate = intDate;
        // Mirrors the float constructor: a year is stored as the same float value, and anything
        // else is reinterpreted from its bits.
        if (intDate >= 1000 && intDate <= 9999) {
            floatDate = intDate;
        } else {
            floatDate = Float.intBitsToFloat(intDate);
        }
        parseYearMonthDay();
    }

    public int getIntDate() {
        return intDate;
    }

    public float getFloatDate() {
        return floatDate;
    }

    public FastGregorianCalendar getDate(final FastGregorianCalendar fal) {
        // Sets fields on a duplicate so the passed calendar is not modified. Month is reduced by
        // one because Calendar.MONTH counts from zero.
        final FastGregorianCalendar fastCalendar = fal.duplicate();
        if (intDate <= 9999) {
            fastCalendar.set(Calendar.YEAR, year);
        } else {
            fastCalendar.set(Calendar.YEAR, year);
            fastCalendar.set(Calendar.MONTH, month -1 );
            fastCalendar.set(Calendar.DAY_OF_MONTH, day);
        }
        return fastCalendar;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getFormattedDate() {
        // A year gives, for example, "2017-01-01". Values from 100000 to 999999999 give a full
        // date such as "2017-02-15", or "-" when invalid. Values from 10000 to 99999 and from
        // 1000000000 upwards give "".
        if (intDate <= 9999) {
            return String.format("%04d", year) + "-01-01";
            // represent a full date
        } else if (intDate >= 100000 && intDate < 1000000000) {
            if (!isValidFloatDate()) {
                return "-";
            }
            return String.format("%04d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
        } else {
            return "";
        }
    }

    public boolean isValidFloatDate() {
        // Uses a non-lenient calendar so that out-of-range fields are not rolled over. Any
        // exception while computing the time counts as invalid.
        final FastGregorianCalendar fal = FastGregorianCalendar.getInstance( TimeZone.getDefault(), Locale.getDefault(), null );
        fal.setLenient( false );
        final FastGregorianCalendar calendar = getDate( fal );
        try {
            calendar.getTime();
        } catch ( final Exception e ) {
            return false;
        }
        return true;
    }

}
