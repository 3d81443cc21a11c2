/*
 * Carries one external forecast import. The archive record supplies the period, the keys supply
 * the time step, and the headers supply the value type and ensemble id. The first header or first
 * key group stands for all of them, so at least one of each is needed or the index access throws.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.requestimporter.SingleOpenArchiveImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public class SingleExternalForecastImportRequest implements SingleOpenArchiveImportRequest {

	private final ArchiveTimeSeriesRecord archiveTimeSeriesRecord;
	private final TimeSeriesKeys keys;
	private final ArrayList<FewsTimeSeriesHeader> headers;

	public SingleExternalForecastImportRequest(ArchiveTimeSeriesRecord archiveTimeSeriesRecord, TimeSeriesKeys keys, ArrayList<FewsTimeSeriesHeader> headers) {
		this.archiveTimeSeriesRecord = archiveTimeSeriesRecord;
		this.keys = keys;
		this.headers = headers;
	}

	@Override
	public boolean isScalar() {
		// Only the first header's value type is checked.
		return headers.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR;
	}

	@Override
	public ArchiveTimeSeriesRecord getArchiveTimeSeriesRecord() {
		return archiveTimeSeriesRecord;
	}

	public TimeSeriesKeys getKeys(){
		return keys;
	}

	@Override
	public Period period() {
		// Built anew on each call from the record's start and end times.
		return new Period(archiveTimeSeriesRecord.getStartTime(), archiveTimeSeriesRecord.getEndTime());
	}

	@Override
	public TimeStep getTimeStep() {
		return keys.toTimeSeriesGroups()[0].getTimeStep(); // Just take the first one
	}

	@Override
	public List<FewsTimeSeriesHeader> getHeaders() {
		// Returns the list passed to the constructor itself, not a copy.
		return headers;
	}

	@Override
	public String getEnsembleId() {
		return headers.get(0).getEnsembleId();
	}
}
