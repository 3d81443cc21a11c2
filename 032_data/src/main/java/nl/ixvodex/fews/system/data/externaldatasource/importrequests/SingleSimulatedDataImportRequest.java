/*
 * Holds one simulated-data import for an archive record and its headers. The period comes from the
 * record. The time step, ensemble id and scalar check come from the first header, so the list must
 * hold at least one header.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import java.util.List;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.requestimporter.SingleOpenArchiveImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public class SingleSimulatedDataImportRequest implements SingleOpenArchiveImportRequest {

	private final ArchiveTimeSeriesRecord simulatedMetaDataRecord;
	private final List<FewsTimeSeriesHeader> fewsTimeSeriesHeaders;
	private final TimeSeriesKeys keys;

	public SingleSimulatedDataImportRequest(ArchiveTimeSeriesRecord simulatedMetaDataRecord,
											List<FewsTimeSeriesHeader> fewsTimeSeriesHeaders) {
		this.simulatedMetaDataRecord = simulatedMetaDataRecord;
		this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
		// Keys are built once from every header in list order, so headers added to the list later
		// are not in the keys.
		this.keys = new TimeSeriesKeys();
		for (FewsTimeSeriesHeader header : this.fewsTimeSeriesHeaders) {
			keys.add(header);
		}
	}

	@Override
	public Period period() {
		return new Period(simulatedMetaDataRecord.getStartTime(), simulatedMetaDataRecord.getEndTime());
	}

	public TimeSeriesKeys getKeys() {
		return keys;
	}

	public ArchiveTimeSeriesRecord getSimulatedMetaDataRecord() {
		return simulatedMetaDataRecord;
	}

	@Override
	public TimeStep getTimeStep() {
		// Unlike the external forecast request, the time step comes from a header, not from the
		// keys.
		return fewsTimeSeriesHeaders.get(0).getTimeStep();
	}

	@Override
	public List<FewsTimeSeriesHeader> getHeaders() {
		// Returns the stored list itself, so changes made through it affect this request but not
		// its keys.
		return fewsTimeSeriesHeaders;
	}

	@Override
	public String getEnsembleId() {
		return fewsTimeSeriesHeaders.get(0).getEnsembleId();
	}

	@Override
	public boolean isScalar() {
		return fewsTimeSeriesHeaders.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR;
	}

	@Override
	public ArchiveTimeSeriesRecord getArchiveTimeSeriesRecord() {
		return simulatedMetaDataRecord;
	}
}
