/*
 * Wraps a Date so tables show it as day-month-year with 24-hour time and sort it by time. A null
 * passed to the Date constructor becomes DateUtils.YEAR1900, so such rows print and sort as that
 * fixed date.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.DateUtils;

public class FormatedDate implements Comparable {

    private static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    private final Date _date;

    public Date getDate() {
        return _date;
    }

    public FormatedDate() {
        _date = null;
    }

    public FormatedDate(Date date) {
        if (date == null) {
            date = new Date(DateUtils.YEAR1900);
        }
        _date = date;
    }

    @Override
    public String toString() {
        return dateFormat.format(getDate());
    }

    /**
     * The argument must be another FormatedDate; ordering follows the wrapped dates.
     */
    public int compareTo(Object object) {
        FormatedDate otherDate = (FormatedDate)object;
        return _date.compareTo(otherDate.getDate());
    }
}
