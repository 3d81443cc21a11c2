/*
 * Holds one observed-data import over OpenDAP for an archive record, with the time series keys and
 * headers it covers. The period comes from the record's start and end times. The time step,
 * ensemble id and value type all come from the first header. The one-argument constructor starts
 * with empty keys and headers, and with no headers every method that reads the first header throws
 * IndexOutOfBoundsException.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.requestimporter.SingleOpenArchiveImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public class SingleObservedDataOpenDapImportRequest implements SingleOpenArchiveImportRequest {
	private final ArchiveTimeSeriesRecord observedMetaDataRecord;
	private final TimeSeriesKeys timeSeriesKeys;
	private final ArrayList<FewsTimeSeriesHeader> headers;

	public SingleObservedDataOpenDapImportRequest(ArchiveTimeSeriesRecord observedMetaDataRecord) {
		this.observedMetaDataRecord = observedMetaDataRecord;
		this.timeSeriesKeys = new TimeSeriesKeys();
		this.headers = new ArrayList<>();
	}

	public SingleObservedDataOpenDapImportRequest(ArchiveTimeSeriesRecord observedMetaDataRecord,
												  Box<TimeSeriesKeys, ArrayList<FewsTimeSeriesHeader>> timeSeriesHeaderKeysBox) {
		this.observedMetaDataRecord = observedMetaDataRecord;
		// The box carries the keys as its first object and the headers list as its second. The
		// list is kept as given.
		this.timeSeriesKeys = timeSeriesHeaderKeysBox.getObject0();
		this.headers = timeSeriesHeaderKeysBox.getObject1();
	}

	@Override
	public List<FewsTimeSeriesHeader> getHeaders() {
		// A read-only view: callers cannot change the headers, but changes made through the stored
		// list show through.
		return Collections.unmodifiableList(headers);
	}

	public ArchiveTimeSeriesRecord getObservedMetaDataRecord() {
		return observedMetaDataRecord;
	}

	public TimeSeriesKeys getTimeSeriesKeys(){
		return timeSeriesKeys;
	}

	@Override
	public Period period() {
		return new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
	}

	@Override
	public TimeStep getTimeStep() {
		return headers.get(0).getTimeStep();
	}

	@Override
	public String getEnsembleId() {
		return headers.get(0).getEnsembleId();
	}

	public TimeSeriesValueType getTimeSeriesValueType() {
		return headers.get(0).getTimeSeriesSet().getValueType();
	}

	@Override
	public boolean isScalar() {
		return headers.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR;
	}

	@Override
	public ArchiveTimeSeriesRecord getArchiveTimeSeriesRecord() {
		// Same record as getObservedMetaDataRecord returns.
		return observedMetaDataRecord;
	}

}
