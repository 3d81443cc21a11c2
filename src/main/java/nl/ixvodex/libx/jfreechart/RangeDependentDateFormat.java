/*
 * Picks a shorter date format as the displayed time span grows, using copies of the given format.
 * The copies are cloned, so later changes to the caller's format have no effect here.
 */
package nl.ixvodex.libx.jfreechart;

import java.text.DateFormat;

import nl.ixvodex.util.DateFormatUtils;

import org.jfree.data.Range;

public class RangeDependentDateFormat {
    private final DateFormat originalDateFormat;
    private final DateFormat secondsRemovedDateFormat;
    private final DateFormat hoursRemovedDateFormat;

    public RangeDependentDateFormat(DateFormat dateFormat) {
        secondsRemovedDateFormat = DateFormatUtils.removeSeconds((DateFormat) dateFormat.clone());
        hoursRemovedDateFormat = DateFormatUtils.removeHours((DateFormat) dateFormat.clone());
        originalDateFormat = (DateFormat) dateFormat.clone();
    }

    public DateFormat getDateFormatForRange(Range range) {
        // Range lengths are in milliseconds: 744 hours (31 days) and 1 hour. A derived format that
        // is null falls through to the next choice.
        if (range.getLength() > 744 * 60 * 60 * 1e3 && hoursRemovedDateFormat != null) {
            return hoursRemovedDateFormat;
        } else if (range.getLength() > 1 * 60 * 60 * 1e3 && secondsRemovedDateFormat != null) {
            return secondsRemovedDateFormat;
        } else {
            return originalDateFormat;
        }
    }
}
