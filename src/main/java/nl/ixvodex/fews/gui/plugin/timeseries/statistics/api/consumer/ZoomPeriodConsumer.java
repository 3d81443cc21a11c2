/*
 * Takes a zoom period as a Period through one setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.util.Period;

public interface ZoomPeriodConsumer {

     public void setZoomPeriod( Period zoomPeriod );
}
