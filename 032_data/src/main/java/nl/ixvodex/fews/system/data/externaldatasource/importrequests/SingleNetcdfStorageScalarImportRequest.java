/*
 * Holds one scalar import from a NetCDF storage file described by a metadata record, together with
 * the time series sets, import period and id map to use. The constructor rejects a null record,
 * null or empty sets, and a null period or one that is the ANY_TIME or NEVER constant. The id map
 * is stored unchecked.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import nl.ixvodex.archive.util.metadata.NetcdfStorageMetaDataRecord;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;

public class SingleNetcdfStorageScalarImportRequest implements SingleNetcdfStorageDataImportRequest {

	private final NetcdfStorageMetaDataRecord netcdfStorageMetaDataRecord;
	private final TimeSeriesSets timeSeriesSets;
	private final Period period;
	private final IdMap idMap;

	public SingleNetcdfStorageScalarImportRequest(NetcdfStorageMetaDataRecord netcdfStorageMetaDataRecord,
										   TimeSeriesSets timeSeriesSets,
										   Period period,
										   IdMap idMap) {
		Arguments.require
				.notNull(netcdfStorageMetaDataRecord)
				.notNull(timeSeriesSets)
				.not(timeSeriesSets.isEmpty())
				.notNull(period)
				.not(period == Period.ANY_TIME)
				.not(period == Period.NEVER)
		;
		this.netcdfStorageMetaDataRecord = netcdfStorageMetaDataRecord;
		this.timeSeriesSets = timeSeriesSets;
		this.period = period;
		this.idMap = idMap;
	}

	public NetcdfStorageMetaDataRecord getNetcdfStorageMetaDataRecord() {return netcdfStorageMetaDataRecord;	}

	@Override
	public IdMap getIdMap() {
		return idMap;
	}

	@Override
	public Period period() {
		return period;
	}

	@Override
	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	@Override
	public long getStartTime() {
		// Taken from the metadata record rather than from the period, so the two can differ.
		return netcdfStorageMetaDataRecord.getStartTime();
	}

	@Override
	public String getUrl() {
		// The record's relative file path serves as the URL.
		return netcdfStorageMetaDataRecord.getRelativePathNetcdfFile();
	}
}
