/*
 * Formats dates as MS Access date-time literals: MM/dd/yyyy HH:mm:ss in US locale and the given
 * time zone, wrapped in '#' signs. The date-only and time-only methods throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.libx.msaccess;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.sql.SqlFormat;

public class MsAccessSqlFormat implements SqlFormat {
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	public MsAccessSqlFormat(final TimeZone timeZone) {
		dateFormat.setTimeZone(timeZone);
	}

	public String formatDate(final Date date) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public String formatTime(final Date date) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public String formatDateTime(final Date date) {
		return '#' + dateFormat.format(date) + '#';
	}
}
