/*
 * Holds one observed metadata record together with the time series keys to import for it; both
 * fields are final. The one-argument constructor supplies a new, empty TimeSeriesKeys, so the
 * importer registers no groups for such a request. Each getPeriod call builds a new Period from
 * the record's current start and end times.
 */
package nl.ixvodex.fews.system.data.requestimporter.opendap;

import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Period;

public class SingleObservedDataOpenDapImportRequest implements SingleExternalDataImportRequest {
	private final ObservedMetaDataRecord observedMetaDataRecord;
	private final TimeSeriesKeys timeSeriesKeys;

	public SingleObservedDataOpenDapImportRequest(final ObservedMetaDataRecord observedMetaDataRecord) {
		this.observedMetaDataRecord = observedMetaDataRecord;
		this.timeSeriesKeys = new TimeSeriesKeys();
	}

	public SingleObservedDataOpenDapImportRequest(final ObservedMetaDataRecord observedMetaDataRecord, TimeSeriesKeys timeSeriesKeys) {
		this.observedMetaDataRecord = observedMetaDataRecord;
		this.timeSeriesKeys = timeSeriesKeys;
	}

	public ObservedMetaDataRecord getObservedMetaDataRecord() {
		return observedMetaDataRecord;
	}

	public TimeSeriesKeys getTimeSeriesKeys() {
		return timeSeriesKeys;
	}

	public Period getPeriod() {
		return new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
	}
}
