/*
 * Immutable record of a click on a chart series: the clicked array, the time and value at the
 * click point, and whether Ctrl was held.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ChartClickEvent {
    private final TimeSeriesArray timeSeriesArray;
    private final long time;
    private final float value;
    /**
     * Lets a handler tell a Ctrl-click from a plain click.
     */
    private final boolean ctrlKeyDown;

    public ChartClickEvent(final TimeSeriesArray timeSeriesArray, final long time, final float value, final boolean ctrlKeyDown) {
        this.timeSeriesArray = timeSeriesArray;
        this.time = time;
        this.value = value;
        this.ctrlKeyDown = ctrlKeyDown;
    }

    public TimeSeriesArray getTimeSeriesArray() {
        return timeSeriesArray;
    }

    public long getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }

    public boolean isCtrlKeyDown() {
        return ctrlKeyDown;
    }

}
