package nl.ixvodex.fews.gui.plugin.consumers;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;

/**
 * A display that shows information on the time series currently selected in the explorer.
 */
public interface TimeSeriesInfoConsumer {
    void setTimeSeriesInfos(ArrayList<TimeSeriesInfo> timeSeriesInfos);
}
