/*
 * An XY data item that also records the time of the observation behind the point, returned
 * unchanged by getTime.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import org.jfree.data.xy.XYDataItem;

public class ScatterPlotXYDataItem extends XYDataItem {

    private final long time;

    ScatterPlotXYDataItem(long time, double x, double y) {
        super(x,y);
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }
}
