/*
 * Holds one gridded import from a NetCDF storage URL, with the time series sets, id map and period
 * to use. A layer-index flag and an external forecast time are passed through unchanged. The
 * constructor rejects a null URL, id map or sets, empty sets, and the ANY_TIME or NEVER period
 * constants.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;

public class SingleNetcdfStorageGridImportRequest implements SingleNetcdfStorageDataImportRequest {
	private final String url;
	private final TimeSeriesSets timeSeriesSets;
	private final IdMap idMap;
	private final Period period;
	private final boolean useLayerIndexAsLocationId;
	private final long externalForecastTime;

	public SingleNetcdfStorageGridImportRequest(IdMap idMap, String url, TimeSeriesSets timeSeriesSets, Period period, boolean useLayerIndexAsLocationId, long externalForecastTime) {
		Arguments.require
				.notNull(url)
				.notNull(timeSeriesSets)
				.not(timeSeriesSets.isEmpty())
				.notNull(idMap)
				.not(period == Period.ANY_TIME)
				.not(period == Period.NEVER)
		;
		this.url = url;
		this.timeSeriesSets = timeSeriesSets;
		this.idMap = idMap;
		this.period = period;
		this.useLayerIndexAsLocationId = useLayerIndexAsLocationId;
		this.externalForecastTime = externalForecastTime;
	}

	/**
	 * Stored as given; the constructor does not check it.
	 */
	public long getExternalForecastTime() {
		return externalForecastTime;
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
	public IdMap getIdMap() {
		return idMap;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public long getStartTime() {
		// Derived from the period, whereas the scalar request reads its start time from the
		// metadata record.
		return period.getStartTime();
	}

	public boolean isUseLayerIndexAsLocationId() {
		return useLayerIndexAsLocationId;
	}
}
