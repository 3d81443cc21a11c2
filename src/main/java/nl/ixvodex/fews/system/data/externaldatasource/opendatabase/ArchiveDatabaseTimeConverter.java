package nl.ixvodex.fews.system.data.externaldatasource.opendatabase;

import java.util.TimeZone;

/**
 * This interface defines the methods that must be implemented by the client
 * application that wants to convert the date times of a time series array in UTC to local time
 */
public interface ArchiveDatabaseTimeConverter {
    /**
     * Converts time stamps from UTC to localized time stamps
     * @param utcTimes  the time stamps in UTC
     * @return  the converted time stamps
     */
    public long[] convert(long[] utcTimes);

    /**
     * Returns the local time zone
     * @return the local time zone
     */
    public TimeZone getLocalTimeZone();
}
