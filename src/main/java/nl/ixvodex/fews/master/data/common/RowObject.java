package nl.ixvodex.fews.master.data.common;

import java.util.Date;

import nl.ixvodex.fews.master.common.util.StringUtils;

/**
 * Base class for tabel wrappers
 */
public abstract class RowObject {
    /**
     * Returns array form of this object's data
     */
    public abstract String[] getValuesAsStringList();

    /**
     * Utility method, formats a date-time as a string
     * @param theDateTime date-time to format
     * @return formatted date-time
     */
    public String formatDateTime(Date theDateTime) {
        // All row objects share the text date-time format of StringUtils.formatTime, so formatted
        // values match those written elsewhere through it.
        return StringUtils.formatTime(theDateTime);
    }
}
