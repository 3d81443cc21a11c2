/*
 * Receives the grid display selection as one call: time series headers, monitoring source, period,
 * data version, geodatum and class breaks.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.geodatum.GeoDatum;

public interface GridDisplaySelectionConsumer {

    public void setGridDisplaySelection(FewsTimeSeriesHeaders gridTimeSeries,
    		TimeSeriesSets monitoringDataSource, Period period, long dataVersion, GeoDatum geoDatum, ClassBreaks classBreaks);

}
