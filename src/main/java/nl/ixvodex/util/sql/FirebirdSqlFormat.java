/*
 * Formats date-times as SQL literals: month/day/year with 24-hour time to the second, in single
 * quotes, rendered in the zone given at construction. Date-only and time-only formatting throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.util.sql;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FirebirdSqlFormat implements SqlFormat{
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	public FirebirdSqlFormat(TimeZone timeZone) {
		// All output is rendered in this zone, not in the JVM default.
		dateFormat.setTimeZone(timeZone);
	}

	public String formatDate(Date date) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public String formatTime(Date date) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public String formatDateTime(Date date) {
		return "'" + dateFormat.format(date) + "'";
	}
	
}
