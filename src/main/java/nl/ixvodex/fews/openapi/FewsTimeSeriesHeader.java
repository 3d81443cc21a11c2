/*
 * Extends the generic TimeSeriesHeader with its time series set, parameter, location, module
 * instance id, and historical and external flags.
 */
package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public interface FewsTimeSeriesHeader extends TimeSeriesHeader {

    TimeSeriesSet getTimeSeriesSet();

    boolean isHistorical();

    boolean isExternal();

    String getModuleInstanceId();

    Parameter getParameter();

    Location getLocation();
}
