/*
 * Adapts a messages metadata record to the dataset table's row interface, reporting the
 * forecasterNotes type with no source id and no forecast time.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class MessagesDataSetTableRecord implements DataSetRecord {

	private final MessagesMetaDataRecord messagesMetaDataRecord;

	public MessagesDataSetTableRecord(MessagesMetaDataRecord messagesMetaDataRecord) {
		this.messagesMetaDataRecord = messagesMetaDataRecord;
	}

	public String getSourceId() {
		return null;
	}

	public String getAreaId() {
		return messagesMetaDataRecord.getAreaId();
	}

	public float getFileSize() {
		return messagesMetaDataRecord.getFileSize();
	}

	public Period getPeriod() {
		// A record spanning Long.MIN_VALUE to Long.MAX_VALUE is unbounded, so the shared
		// Period.ANY_TIME is returned instead of a new Period over the extremes.
		if (messagesMetaDataRecord.getStartTime() == Long.MIN_VALUE && messagesMetaDataRecord.getEndTime() == Long.MAX_VALUE)
			return Period.ANY_TIME;
		return new Period(messagesMetaDataRecord.getStartTime(), messagesMetaDataRecord.getEndTime());
	}

	public long getForecastTime() {
		// Long.MIN_VALUE is the absent-time marker that the date renderer shows as "--".
		return Long.MIN_VALUE;
	}

	public long getDataSetCreationTime() {
		return messagesMetaDataRecord.getDataSetCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.forecasterNotes;
	}

	public ArrayList<String> getRelativeUrls() {
		return messagesMetaDataRecord.getRelativeUrls();
	}

	public String getDataSetDescription() {
		// The description is derived from the record's relative URLs, not from its type.
		return ArchiveModuleUtils.getDataSetDescription(messagesMetaDataRecord.getRelativeUrls());
	}

}
