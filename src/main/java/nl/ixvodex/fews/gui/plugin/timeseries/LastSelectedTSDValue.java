/*
 * Holds a time series set with one time and value; the fields are set only in the constructor and
 * only read through getters.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class LastSelectedTSDValue {
    private TimeSeriesSet timeSeriesSet;
    private long time;
    private float value;

    public LastSelectedTSDValue(TimeSeriesSet timeSeriesSet, long time, float value) {
        this.timeSeriesSet = timeSeriesSet;
        this.time = time;
        this.value = value;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public long getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }
}
