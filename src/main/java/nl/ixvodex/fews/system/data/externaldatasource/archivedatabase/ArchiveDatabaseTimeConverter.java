/*
 * Converts arrays of Unix epoch milliseconds and reports the local time zone.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.TimeZone;

public interface ArchiveDatabaseTimeConverter {

	long[] convert(long[] unixTimeMillis);

	TimeZone getLocalTimeZone();
}
