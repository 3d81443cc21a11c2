package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import org.jfree.data.xy.XYSeriesCollection;

public class ScatterPlotXYSeriesCollection extends XYSeriesCollection {

    ScatterPlotXYSeriesCollection() {

    }

    /**
     * @return the time for the selected series and item.
     */
    public long getTime(int series, int item) {
        // Throws ClassCastException unless the item was added as a ScatterPlotXYDataItem.
        return ((ScatterPlotXYDataItem)super.getSeries(series).getDataItem(item)).getTime();
    }
}
