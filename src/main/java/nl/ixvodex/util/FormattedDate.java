package nl.ixvodex.util;

import java.util.Date;

/**
 * A date that shows itself in the given date format, as a table cell shows it. It compares and
 * equals as a Date, so a table filter can compare it with a parsed Date.
 */
public class FormattedDate extends Date {
    private final transient FastDateFormat dateFormat;

    public FormattedDate(FastDateFormat dateFormat, long time) {
        super(time);
        this.dateFormat = dateFormat;
    }

    @Override
    public String toString() {
        if (dateFormat == null) return super.toString();
        synchronized (dateFormat) {
            return dateFormat.format(this);
        }
    }
}
