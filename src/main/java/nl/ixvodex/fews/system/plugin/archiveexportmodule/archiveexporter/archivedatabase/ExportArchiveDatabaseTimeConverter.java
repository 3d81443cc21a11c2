package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import java.util.TimeZone;

import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeConverter;
import nl.ixvodex.util.Arguments;

/**
 * {@link ArchiveDatabaseTimeConverter} used while exporting. Timezone in which output data
 * needs to be exported is taken into account.
 *
 * @see ArchiveDatabaseTimeConverter
 */
public class ExportArchiveDatabaseTimeConverter implements ArchiveDatabaseTimeConverter {

	private final TimeZone localTimeZone;

	public ExportArchiveDatabaseTimeConverter(final TimeZone localTimeZone) {
		Arguments.require.notNull(localTimeZone);
		this.localTimeZone = localTimeZone;
	}

	/**
	 * Shifts each UTC millisecond time by the offset valid at that instant, so daylight-saving
	 * changes apply per element. For a UTC+1 zone, 0 becomes 3600000. A new array is returned.
	 */
	@Override
	public long[] convert(final long[] times) {
		final long[] result = new long[times.length];
		for (int i = 0; i < times.length; i++) {
			result[i] = times[i] + localTimeZone.getOffset(times[i]);
		}
		return result;
	}

	public TimeZone getLocalTimeZone() {
		return localTimeZone;
	}
}
