package nl.ixvodex.archive.util.metadata.netcdf;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Collects what a NetCDF writer wrote to one file, so that the data set's metaData.xml can list it.
 */
public interface NetcdfContentCollector
{
	/**
	 * The arguments are those of NetcdfContent's array constructor: url relative to the export folder, area
	 * id, time series type, the written arrays with their headers, creation time, external
	 * forecast time (Long.MIN_VALUE for none), threshold crossings, export folder and source id.
	 */
	void addNetcdfContent(String url, String areaId, ArchiveTimeSeriesType timeSeriesType, TimeSeriesArrays timeSeriesArrays,
			TimeSeriesHeader[] timeSeriesHeaders, long creationTime, long externalForecastTime,
			ArrayList<ThresholdCrossings> thresholdCrossings, File exportFolder, String sourceId);
}
