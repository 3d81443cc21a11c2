package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer;

import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;

/**
 * An editor that shows values with the display options (precisions) of the time series display.
 */
public interface TimeSeriesDisplayOptionsConsumer {
    void setTimeSeriesDisplayOptions(TimeSeriesDisplayOptions timeSeriesDisplayOptions);
}
