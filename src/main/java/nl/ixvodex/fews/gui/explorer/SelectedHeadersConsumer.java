package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;

/**
 * A display that follows the time series selected in another display; sourceTitle is the docking
 * title of the display the headers were selected in.
 */
public interface SelectedHeadersConsumer {
    void setSelectedHeaders(FewsTimeSeriesHeaders headers, String sourceTitle);
}
