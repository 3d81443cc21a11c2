/*
 * Declares a single void operation that takes time series arrays together with a table name and a
 * location id.
 */
package nl.ixvodex.fews.system.data.externaldatasource.opendatabase;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface OpenDatabase {
  void insertTimeSeries(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, String tableName, String locationId);
}
