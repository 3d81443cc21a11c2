/*
 * Adapts a log-file metadata record to the dataset table's row interface, passing area, size,
 * times, creation time and URLs through and reporting the log-messages type.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.logs.LogFileMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class LogMessagesDataSetTableRecord implements DataSetRecord {

	private LogFileMetaDataRecord logFileMetaDataRecord;

	public LogMessagesDataSetTableRecord(LogFileMetaDataRecord logFileMetaDataRecord) {
		this.logFileMetaDataRecord = logFileMetaDataRecord;
	}

	@Override
	public String getSourceId() {
		// Log records report no source id, so the source column stays null.
		return null;
	}

	@Override
	public String getAreaId() {
		return logFileMetaDataRecord.getAreaId();
	}

	@Override
	public float getFileSize() {
		return logFileMetaDataRecord.getFileSize();
	}

	@Override
	public Period getPeriod() {
		return new Period(logFileMetaDataRecord.getStartTime(), logFileMetaDataRecord.getEndTime());
	}

	@Override
	public long getForecastTime() {
		// Long.MIN_VALUE marks the forecast time as absent, and the date renderer shows it as
		// "--".
		return Long.MIN_VALUE;
	}

	@Override
	public long getDataSetCreationTime() {
		return logFileMetaDataRecord.getDataSetCreationTime();
	}

	@Override
	public OpenArchiveMetaDataWrapper.MetaDataType getType() {
		return OpenArchiveMetaDataWrapper.MetaDataType.log_messages;
	}

	@Override
	public ArrayList<String> getRelativeUrls() {
		return logFileMetaDataRecord.getRelativeUrls();
	}

	@Override
	public String getDataSetDescription() {
		// Prefixes the lower-cased log level when it is present. For example, level "ERROR" gives
		// "error " followed by the URL-based description; with no level the result starts with the
		// lone space.
		final StringBuilder builder = new StringBuilder();
		if (logFileMetaDataRecord.getLevel() != null)
			builder.append(logFileMetaDataRecord.getLevel().toLowerCase());
		return builder.append(" ").append(ArchiveModuleUtils.getDataSetDescription(logFileMetaDataRecord.getRelativeUrls())).toString();
	}
}
