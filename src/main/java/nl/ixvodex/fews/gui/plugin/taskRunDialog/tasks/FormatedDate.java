/*
 * Wraps a Date that may be null so that it prints as day-month-year with time, or as an empty
 * string when null, and sorts with null dates first.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatedDate implements Comparable
{
    private static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private final Date _date;

    public Date getDate() {
        return _date;
    }

    public FormatedDate(){
        _date = null;
    }

    public FormatedDate(Date date){
        _date = date;
    }

    @Override
    public String toString(){
        return getDate() == null ? "" : dateFormat.format(getDate());
    }

    @Override
    public int compareTo(Object object)
    {
        FormatedDate otherDate = (FormatedDate)object;
        Date otherValue = otherDate.getDate();
        if (_date == null || otherValue == null) {
            // Two null dates compare equal and a null date sorts before any date; comparing with a
            // non-FormatedDate throws ClassCastException.
            return _date == otherValue ? 0 : (_date == null ? -1 : 1);
        }
        return _date.compareTo(otherValue);
    }
}
