/*
 * Callback from which the table model gets a table object for each series, a column caption, and
 * an optional datum override per series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface TimeSeriesObjectListener {

  Object getSeriesObject(Object header, TimeSeriesArray timeSeriesArray);

  String getColumnCaption(TimeSeriesArray timeSeriesArray, boolean overruleDatum);

  Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray);
}
