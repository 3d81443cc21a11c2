/*
 * Callback contract through which other code supplies an object and a caption for one time series
 * and its location.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface TimeSeriesObjectListener
{
    public Object getSeriesObject(Object location, TimeSeriesArray timeSeries);
    public String getSeriesObjectCaption(Object location, TimeSeriesArray timeSeries);
}
