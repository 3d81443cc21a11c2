/*
 * Adapts an observed-data metadata record to the dataset table's row interface. It passes the
 * single source id, area, size, times and URLs through and reports the observed type.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveModuleUtils;
import nl.ixvodex.util.Period;

public class ObservedDataSetTableRecord implements DataSetRecord {

	private final ObservedMetaDataRecord observedMetaDataRecord;

	public ObservedDataSetTableRecord(ObservedMetaDataRecord observedMetaDataRecord) {
		this.observedMetaDataRecord = observedMetaDataRecord;
	}

	public String getSourceId() {
		return observedMetaDataRecord.getSourceId();
	}

	public String getAreaId() {
		return observedMetaDataRecord.getAreaId();
	}

	public float getFileSize() {
		return observedMetaDataRecord.getFileSize();
	}

	public Period getPeriod() {
		// Both bounds at the long extremes mean an unbounded record, mapped to Period.ANY_TIME.
		// The filter record gives the same value when no start or end is set.
		if (observedMetaDataRecord.getStartTime() == Long.MIN_VALUE && observedMetaDataRecord.getEndTime() == Long.MAX_VALUE)
			return Period.ANY_TIME;
		return new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
	}

	public long getForecastTime() {
		// No forecast time is supplied, so the absent-time marker Long.MIN_VALUE is returned.
		return Long.MIN_VALUE;
	}

	public long getDataSetCreationTime() {
		return observedMetaDataRecord.getDataSetCreationTime();
	}

	public GeoNetworkMetaDataWrapper.MetaDataType getType() {
		return GeoNetworkMetaDataWrapper.MetaDataType.observed;
	}

	public ArrayList<String> getRelativeUrls() {
		return observedMetaDataRecord.getRelativeUrls();
	}

	public String getDataSetDescription() {
		return ArchiveModuleUtils.getDataSetDescription(observedMetaDataRecord.getRelativeUrls());
	}

}
