package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;

/**
 * ImportRequestBuilder implementations must always return a unique request when the getUrl() method is called
 */
public interface SingleNetcdfStorageDataImportRequest extends SingleExternalDataImportRequest {
	IdMap getIdMap();
	TimeSeriesSets getTimeSeriesSets();
	String getUrl();
	/**
	 * Grid requests return their period start; scalar requests return the metadata record start.
	 */
	long getStartTime();
}
